/*
 * Scheduled job that builds one parameter map from a looked-up form mode id, the release date and
 * the cover value, then passes that same map to vocation generation and afterwards to overdue
 * handling.
 */
package com.engine.attendance.vacation.job.holidaygeneration;

import com.engine.attendance.vacation.service.VocationService;
import com.engine.attendance.vacation.service.impl.VocationServiceImpl;
import com.engine.common.util.ServiceUtil;
import com.engine.common.util.Utils;
import com.google.common.collect.Maps;

import java.util.Map;

import weaver.interfaces.schedule.BaseCronJob;

/**
 * Title HolidayGenerationJob
 *
 * @description: 假期生成定时器
 */

public class HolidayGenerationJob extends BaseCronJob {

    private VocationService vocationService = ServiceUtil.getService(VocationServiceImpl.class);
    /**
     * Both fields stay null unless their setters run before execute; a null is put into the map as
     * is.
     */
    private String cover;
    private String executeDate;

    @Override
    public void execute() {
        Map<String, String> formmodeIdMap = Utils.getFormmodeIdMap();
        // If the lookup map lacks this key, modeId is null and is still passed on.
        String modeId = formmodeIdMap.get("uf_jcl_kq_jqed");
        // Both service calls share this one map, so anything the first call puts into it is seen
        // by the second.
        Map<String, Object> params = Maps.newHashMap();
        params.put("modeId", modeId);
        params.put("releaseDate", executeDate);
        params.put("cover", cover);
        //生成假期
        vocationService.generateVocation(params);

        //处理过期假期
        vocationService.handleOverdueVocation(params);
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setExecuteDate(String executeDate) {
        this.executeDate = executeDate;
    }

}
