package com.api.attendance.summary;

import com.engine.attendance.attendanceanalysis.web.AttendanceSummaryApi;

import javax.ws.rs.Path;

@Path("/attendance/summary")
public class AttendanceSummaryActionApi extends AttendanceSummaryApi {

}
