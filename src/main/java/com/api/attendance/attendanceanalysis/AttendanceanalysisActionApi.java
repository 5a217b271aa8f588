package com.api.attendance.attendanceanalysis;

import com.engine.attendance.attendanceanalysis.web.AttendanceanalysisAction;

import javax.ws.rs.Path;

@Path("/attendance/attendanceanalysis")
public class AttendanceanalysisActionApi extends AttendanceanalysisAction {

}
