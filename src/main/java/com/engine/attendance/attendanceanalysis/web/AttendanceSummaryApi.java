/*
 * Exposes attendance-summary operations as JAX-RS endpoints. Each handler resolves the current
 * User from the request and response through HrmUserVarify, gets an AttendanceSummaryService bound
 * to that user, passes it the request parameters flattened into a map by ParamUtil, and serializes
 * the returned map with fastjson. Nothing is kept between requests except the logging bean. Only
 * the export handler catches failures; the others let exceptions reach the framework.
 */
package com.engine.attendance.attendanceanalysis.web;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.engine.attendance.attendanceanalysis.service.AttendanceSummaryService;
import com.engine.attendance.attendanceanalysis.service.impl.AttendanceSummaryServiceImpl;
import com.engine.common.util.ParamUtil;
import com.engine.common.util.ServiceUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import weaver.general.BaseBean;
import weaver.hrm.HrmUserVarify;
import weaver.hrm.User;

public class AttendanceSummaryApi {

	
	/**
	 * Used only by exportExcel, to log a caught exception.
	 */
	BaseBean bs = new BaseBean();
	
    /**
     * The service is looked up again on every call with the current user, so each request runs
     * against an instance obtained for its own user.
     */
    private AttendanceSummaryService getAttendanceSummaryService(User user){
        return ServiceUtil.getService(AttendanceSummaryServiceImpl.class, user);
    }
    
    @POST
    @Path("/getCqSummarySearchCondition")
    @Produces(MediaType.TEXT_PLAIN)
    public String getCqSummarySearchCondition(@Context HttpServletRequest request, @Context HttpServletResponse response) {
    	Map<String, Object> apidatas = new HashMap<String, Object>();
        User user = HrmUserVarify.getUser(request, response);
        
        // The map created above is replaced by the service's result; the reply is exactly what the
        // service returns.
        apidatas = getAttendanceSummaryService(user).getCqSummarySearchCondition(ParamUtil.request2Map(request));
        
        // DisableCircularReferenceDetect makes fastjson write a repeated object in full each time
        // instead of as a $ref pointer, so clients get plain nested JSON; the other handlers keep
        // the default behaviour.
        return JSONObject.toJSONString(apidatas,SerializerFeature.DisableCircularReferenceDetect);
    }
    
    @POST
    @Path("/getCqSummaryReport")
    @Produces(MediaType.TEXT_PLAIN)
    public String getCqSummaryReport(@Context HttpServletRequest request, @Context HttpServletResponse response) {
    	Map<String, Object> apidatas = new HashMap<String, Object>();
        User user = HrmUserVarify.getUser(request, response);
        
        apidatas = getAttendanceSummaryService(user).getCqSummaryReport(ParamUtil.request2Map(request));
        
        return JSONObject.toJSONString(apidatas);
    }
    @POST
    @Path("/addAttendanceSummary")
    @Produces(MediaType.APPLICATION_JSON)
    public String addAttendanceSummary(@Context HttpServletRequest request, @Context HttpServletResponse response) {
    	Map<String, Object> apidatas = new HashMap<String, Object>();
        User user = HrmUserVarify.getUser(request, response);
        
        apidatas = getAttendanceSummaryService(user).addAttendanceSummary(ParamUtil.request2Map(request));
        
        return JSONObject.toJSONString(apidatas);
    }
    
    @POST
    @Path("/exportExcel")
    @Produces(MediaType.TEXT_PLAIN)
    public String exportExcel(@Context HttpServletRequest request, @Context HttpServletResponse response) {
    	Map<String, Object> apidatas = new HashMap<String, Object>();
    	try {
    		 User user = HrmUserVarify.getUser(request, response);
    		 // Unlike the other handlers, the raw request and response are handed to the service
    		 // along with the parameter map.
    		 apidatas = getAttendanceSummaryService(user).exportCqSummaryReport(ParamUtil.request2Map(request),request,response);
        } catch (Exception e) {
        	// On any failure, including user resolution, the reply becomes just {"status":"-1"}
        	// and the exception is logged rather than rethrown.
        	apidatas.put("status", "-1");
        	bs.writeLog(e);
        }
        return JSONObject.toJSONString(apidatas);
        
    }
    
    @GET
    @Path("/refreshViewAttendanceDaily")
    @Produces(MediaType.APPLICATION_JSON)
    public String refreshViewAttendanceDaily(@Context HttpServletRequest request, @Context HttpServletResponse response) {
    	Map<String, Object> apidatas = new HashMap<String, Object>();
        User user = HrmUserVarify.getUser(request, response);
        
        // No request parameters are read; the user only decides which service instance is used.
        apidatas = getAttendanceSummaryService(user).refreshViewAttendanceDaily();
        
        return JSONObject.toJSONString(apidatas);
    }
}
