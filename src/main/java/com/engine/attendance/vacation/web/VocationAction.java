/*
 * Exposes a GET endpoint that gathers the request parameters into a map, adds the form mode id
 * registered under uf_jcl_kq_jqed as modeId, and hands the map to the vacation service to generate
 * records. It answers with a success result carrying an empty map, or with an error result if any
 * step throws.
 */
package com.engine.attendance.vacation.web;

import com.engine.attendance.vacation.service.VocationService;
import com.engine.attendance.vacation.service.impl.VocationServiceImpl;
import com.engine.common.util.ApiReturnTools;
import com.engine.common.util.ParamUtil;
import com.engine.common.util.ServiceUtil;
import com.engine.common.util.Utils;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VocationAction {
    private static final Logger log = LoggerFactory.getLogger(VocationAction.class);

    private VocationService vocationService = ServiceUtil
            .getService(VocationServiceImpl.class);

    @Path("/generateVocation")
    @GET
    @Produces("text/plain")
    public String generateVocation(@Context HttpServletRequest request,
                                         @Context HttpServletResponse response) {

        try {
            Map<String, Object> paramMap = ParamUtil.request2Map(request);
            // The service receives the caller's parameters plus modeId; the lookup key is the
            // table name, so a missing registration gives a null modeId rather than an exception
            // under the usual Map contract.
            Map<String , String> formmodeIdMap = Utils.getFormmodeIdMap();
            String modeId = formmodeIdMap.get("uf_jcl_kq_jqed");
            paramMap.put("modeId",modeId);
            vocationService.generateVocation(paramMap);
            return ApiReturnTools.success(Maps.newHashMap());
        } catch (Exception e) {
            log.error("sync fund status fail,catch error: [{}]", e);
            return ApiReturnTools.error("200","查询失败");
        }
    }


}
