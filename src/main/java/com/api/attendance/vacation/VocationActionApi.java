package com.api.attendance.vacation;

import com.engine.attendance.vacation.web.VocationAction;

import javax.ws.rs.Path;

@Path("/attendance/vacation")
public class VocationActionApi extends VocationAction {

}
