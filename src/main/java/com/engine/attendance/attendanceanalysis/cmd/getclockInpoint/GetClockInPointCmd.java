/*
 * Works out, for one analysis day, which segment boundaries need a clock record and which actual
 * clock record each required point uses. execute reads the day's segments, clock records and leave
 * or business-trip periods from params. It clears clock points where planned overtime joins work
 * segments, rewrites the ksdk/jsdk flags of boundaries that leave periods cover, merges and sorts
 * the periods, and builds needClockDateList, the ordered times that need a record. getClockInPoint
 * then picks a record for the required points, applies flexible start/end and flexible rest
 * shifts, and finally splits records claimed by two neighbouring points. The segment maps are
 * mutated in place and returned together with the points.
 */
package com.engine.attendance.attendanceanalysis.cmd.getclockInpoint;

import com.engine.attendance.attendanceanalysis.dto.ClockPointDTO;
import com.engine.attendance.enums.AccountingUnitEnum;
import com.engine.attendance.enums.CheckBoxEnum;
import com.engine.attendance.enums.ClassSegmentTypeEnum;
import com.engine.attendance.enums.ClockPointEnum;
import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.common.util.DateUtil;
import com.engine.common.util.Utils;
import com.engine.core.interceptor.CommandContext;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.ZoneOffset;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

/**
 * 读取签到签退信息
 */
public class GetClockInPointCmd extends AbstractCommonCommand<Map<String,Object>> {

    private static final Logger log = LoggerFactory.getLogger(GetClockInPointCmd.class);


    /**
     * Stores the inputs in the inherited params map. execute reads analysisDate, scheduleResult,
     * clockInTimeList and askForLeaveAndEvctionSchedule from it, and the three lists must be
     * non-null.
     */
    public GetClockInPointCmd(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    /**
     * Runs the day pipeline in a fixed order, and each step relies on the flags the previous one
     * wrote, so reordering the steps changes which boundaries end up required.
     */
    @Override
    public Map<String,Object> execute(CommandContext commandContext) {
        Map<String,Object> resultMap= Maps.newHashMap();

		String analysisDate = Util.null2String(params.get("analysisDate"));
		List<Map<String, Object>> scheduleResult = (List) params.get("scheduleResult");
		List<Map<String, Object>> clockInTimeList = (List) params.get("clockInTimeList");
		List<Map<String, Object>> askForLeaveAndEvctionScheduleList = (List) params.get("askForLeaveAndEvctionSchedule");
		// Clock segments exclude the three rest types. The list is built from the unsorted input
		// and holds the same maps, so later flag writes show through it.
		List<Map<String, Object>> needClockList = scheduleResult.stream().filter(e -> !ClassSegmentTypeEnum.REST_AND_DINE.getKey().equals(e.get("bdlx")) && !ClassSegmentTypeEnum.REST_PERIOD.getKey().equals(e.get("bdlx"))
				&& !ClassSegmentTypeEnum.DINING_PERIOD.getKey().equals(e.get("bdlx")))
				.collect(Collectors.toList());
		log.info("未重新计算卡点时 老的scheduleResult : [{}],askForLeaveAndEvctionScheduleList:[{}]",scheduleResult,askForLeaveAndEvctionScheduleList);
		//加班计划与相邻上班时段首尾相接时 取消衔接处的打卡
		scheduleResult = adjustWorkOverTimeClock(scheduleResult, analysisDate);
		log.info("经过adjustWorkOverTimeClock 加班调整过后的 的scheduleResult: [{}]", scheduleResult);

		// Set by the leave analysis below and read only when a single required time remains. They
		// record where a leave covering the first clock-in ends, or where one covering the last
		// clock-out begins.
		boolean ifStartNeedClock = false;
		String startNeedClockTime = "";
		boolean ifEndNeedClock = false;
		String endNeedClockTime = "";
		// Runs only when there are clock segments and leave periods. startTime and endTime come
		// from the first and last entries of needClockList in input order, so they span the day
		// only when the input is already ordered. Example: segments 09:00-12:00 and 13:00-18:00
		// with leave 08:00-12:00 give startTime 09:00 and endTime 18:00.
		if (needClockList.size() > 0 && askForLeaveAndEvctionScheduleList.size()>0) {
			String startTime = Utils.getkssjTime(needClockList.get(0),analysisDate);
			String endTime = Utils.getjssjTime(needClockList.get(needClockList.size()-1),analysisDate);
			for (Map<String, Object> askForLeaveAndEvctionSchedule : askForLeaveAndEvctionScheduleList) {
				String dtkssj = Utils.getkssjTime(askForLeaveAndEvctionSchedule,analysisDate);
				String dtjssj = Utils.getjssjTime(askForLeaveAndEvctionSchedule,analysisDate);
				// A leave starting at or before the day's first boundary, or at or after its last,
				// gets its ksdk cleared, so only a leave starting strictly inside the span keeps
				// it. In the example the leave starts at 08:00 and loses ksdk.
				if (DateUtil.getTime(dtkssj).compareTo(DateUtil.getTime(startTime)) <=0 || DateUtil.getTime(dtkssj).compareTo(DateUtil.getTime(endTime)) >= 0) {
					askForLeaveAndEvctionSchedule.put("ksdk",CheckBoxEnum.UNCHECKED.getKey());
				}
				// Likewise, jsdk is kept only when the leave ends strictly inside the span. The
				// example leave ends at 12:00 and keeps it.
				if (DateUtil.getTime(dtjssj).compareTo(DateUtil.getTime(endTime)) >=0 || DateUtil.getTime(dtjssj).compareTo(DateUtil.getTime(startTime))<=0) {
					askForLeaveAndEvctionSchedule.put("jsdk",CheckBoxEnum.UNCHECKED.getKey());
				}
				//如果整个cross needclockin
				if (DateUtil.getTime(dtkssj).compareTo(DateUtil.getTime(startTime))<=0 && DateUtil.getTime(dtjssj).compareTo(DateUtil.getTime(endTime))<0 && DateUtil.getTime(dtjssj).compareTo(DateUtil.getTime(startTime))>0) {
					// The leave starts at or before the first boundary and ends strictly inside
					// the span, so it covers the first clock-in. If a clock-in segment ends at or
					// before the leave end, startNeedClockTime becomes the leave end. In the
					// example the 09:00-12:00 segment qualifies, so it is 12:00.
					for (Map<String, Object> needClockMap : needClockList) {
						String jssj = Utils.getjssjTime(needClockMap,analysisDate);
						if (CheckBoxEnum.CHECKED.getKey().equals(needClockMap.get("ksdk")) && DateUtil.getTime(dtjssj).compareTo(DateUtil.getTime(jssj))  >= 0) {
							ifStartNeedClock = true;
							startNeedClockTime = dtjssj;
						}
					}
				}

				if (DateUtil.getTime(dtkssj).compareTo(DateUtil.getTime(startTime)) >0 && DateUtil.getTime(dtjssj).compareTo(DateUtil.getTime(endTime))>=0 && DateUtil.getTime(dtkssj).compareTo(DateUtil.getTime(endTime))<0) {
					// Mirror case: the leave starts strictly inside the span and runs to or past
					// the last boundary, so it covers the final clock-out. A clock-out segment
					// starting at or after the leave start sets endNeedClockTime to the leave
					// start.
					for (Map<String, Object> needClockMap : needClockList) {
						String kssj = Utils.getkssjTime(needClockMap,analysisDate);
						if (CheckBoxEnum.CHECKED.getKey().equals(needClockMap.get("jsdk")) && DateUtil.getTime(dtkssj).compareTo(DateUtil.getTime(kssj))  <=0) {
							ifEndNeedClock = true;
							endNeedClockTime = dtkssj;
						}
					}
				}

			}
		}


		// Each leave period rewrites the flags of the segment boundaries it covers. The maps are
		// shared with needClockList and the caller, so these writes are visible everywhere.
		for (Map<String, Object> askForLeaveAndEvctionMap : askForLeaveAndEvctionScheduleList) {
			String evctiondtkssj = Utils.getkssjTime(askForLeaveAndEvctionMap,analysisDate);
			String evctionksdk = Util.null2String(askForLeaveAndEvctionMap.get("ksdk"));
			String evctiondtjssj = Utils.getjssjTime(askForLeaveAndEvctionMap,analysisDate);
			String evctionjsdk = Util.null2String(askForLeaveAndEvctionMap.get("jsdk"));
			List<String> lists = Lists.newArrayList();

			// Collects, in segment order, every non-rest boundary inside the leave period (both
			// ends inclusive), encoded as time&pointType&currentFlag. The string is split on '&'
			// later, so no part may contain that character. The example leave 08:00-12:00 collects
			// 09:00 START and 12:00 END, but not 13:00.
			for (int i = 0; i < scheduleResult.size(); i++) {
				String dtkssj = Utils.getkssjTime(scheduleResult.get(i),analysisDate);
				String dtjssj = Utils.getjssjTime(scheduleResult.get(i),analysisDate);
				String bdlx = Util.null2String(scheduleResult.get(i).get("bdlx"));
				// 如果请假/出差时间段包含该时段的开始或结束时间
				if (DateUtil.getTime(evctiondtkssj).compareTo(DateUtil.getTime(dtkssj)) <= 0 && DateUtil.getTime(evctiondtjssj).compareTo(DateUtil.getTime(dtkssj)) >= 0
						&& !ClassSegmentTypeEnum.REST_AND_DINE.getKey().equals(bdlx) && !ClassSegmentTypeEnum.REST_PERIOD.getKey().equals(bdlx) &&
						 !ClassSegmentTypeEnum.DINING_PERIOD.getKey().equals(bdlx)) {
					lists.add(dtkssj + "&" + ClockPointEnum.START.getKey() + "&" + Util.null2String(scheduleResult.get(i).get("ksdk")));
				}
				if (DateUtil.getTime(evctiondtkssj).compareTo(DateUtil.getTime(dtjssj)) <= 0 && DateUtil.getTime(evctiondtjssj).compareTo(DateUtil.getTime(dtjssj)) >= 0
						&& !ClassSegmentTypeEnum.REST_AND_DINE.getKey().equals(bdlx) && !ClassSegmentTypeEnum.REST_PERIOD.getKey().equals(bdlx) &&
						!ClassSegmentTypeEnum.DINING_PERIOD.getKey().equals(bdlx)) {
					lists.add(dtjssj + "&" + ClockPointEnum.END.getKey() + "&" + Util.null2String(scheduleResult.get(i).get("jsdk")));
				}
			}

			List<String> newNeedClockLists = Lists.newArrayList();
			// A single covered boundary is rewritten to the literal flag 0 only when the leave
			// still clocks on the opposite side: a START needs the leave's jsdk checked, an END
			// needs its ksdk checked. Otherwise no entry is produced and the boundary keeps its
			// flag.
			if (lists.size() == 1) {
				String str = lists.get(0);
				if (ClockPointEnum.START.getKey().equals(str.split("&")[1]) && CheckBoxEnum.CHECKED.getKey().equals(evctionjsdk)) {
					newNeedClockLists.add(str.split("&")[0] + "&" + str.split("&")[1] + "&0");
				} else if (ClockPointEnum.END.getKey().equals(str.split("&")[1]) && CheckBoxEnum.CHECKED.getKey().equals(evctionksdk)) {
					newNeedClockLists.add(str.split("&")[0] + "&" + str.split("&")[1] + "&0");
				}
			} else if (lists.size() > 1) {
				// With several covered boundaries, every inner one gets flag 0. The first is
				// rewritten when the leave's ksdk is checked or it is a START, and the last when
				// the leave's jsdk is checked or it is an END. In the example both 09:00 and 12:00
				// get 0.
				for (int i = 0; i < lists.size(); i++) {
					String str = lists.get(i);
					if (i == 0) {
						if (CheckBoxEnum.CHECKED.getKey().equals(evctionksdk) ||  ClockPointEnum.START.getKey().equals(str.split("&")[1])) {
							newNeedClockLists.add(str.split("&")[0] + "&" + str.split("&")[1] + "&0");
						}
					} else if (i == lists.size() - 1) {
						if (CheckBoxEnum.CHECKED.getKey().equals(evctionjsdk)  || ClockPointEnum.END.getKey().equals(str.split("&")[1])) {
							newNeedClockLists.add(str.split("&")[0] + "&" + str.split("&")[1] + "&0");
						}
					} else {
						newNeedClockLists.add(str.split("&")[0] + "&" + str.split("&")[1] + "&0");
					}
				}
			}
			// Writes the new flags back by exact string match on the start or end time, so every
			// segment sharing that time string is updated, not only the one the entry came from.
			for (int i = 0; i < scheduleResult.size(); i++) {
				String dtkssj = Utils.getkssjTime(scheduleResult.get(i),analysisDate);
				String dtjssj = Utils.getjssjTime(scheduleResult.get(i),analysisDate);
				for (String newNeedClock : newNeedClockLists) {
					if (ClockPointEnum.START.getKey().equals(newNeedClock.split("&")[1])) {
						if (newNeedClock.split("&")[0].equals(dtkssj)) {
							scheduleResult.get(i).put("ksdk", newNeedClock.split("&")[2]);
						}
					} else if (ClockPointEnum.END.getKey().equals(newNeedClock.split("&")[1])) {
						if (newNeedClock.split("&")[0].equals(dtjssj)) {
							scheduleResult.get(i).put("jsdk", newNeedClock.split("&")[2]);
						}
					}
				}
			}
		}
		//合并请假、出差时间段后按开始时间重新排序
		if(askForLeaveAndEvctionScheduleList.size()>0) {
			// From here on, leave periods are ordinary entries of scheduleResult with their own
			// ksdk/jsdk. getClockInPoint handles entries whose bdlx is EVECTION or ASK_FOR_LEAVE
			// separately.
			scheduleResult.addAll(askForLeaveAndEvctionScheduleList);
			// The +8 offset is applied to every entry alike, so the order equals that of the local
			// date-times. Entries with equal starts keep their relative order because sorting an
			// ordered stream is stable.
			scheduleResult = scheduleResult.stream()
					.sorted(Comparator.comparing(e -> DateUtil.getTime(Utils.getkssjTime(e,analysisDate)).toInstant(ZoneOffset.of("+8")).toEpochMilli()))
					.collect(Collectors.toList());
		}
		//需要签到、签退的时间
		List<String> needClockDateList = Lists.newArrayList();
		// For every segment in sorted order, its start is added if ksdk is checked and then its
		// end if jsdk is checked. getNextClockTime and getBeforeClockTime navigate this list by
		// exact string match, so its order defines each point's neighbours.
		for(int i=0;i<scheduleResult.size();i++) {
			String dtkssj = Utils.getkssjTime(scheduleResult.get(i),analysisDate);
			String dtjssj = Utils.getjssjTime(scheduleResult.get(i),analysisDate);
			if (CheckBoxEnum.CHECKED.getKey().equals(scheduleResult.get(i).get("ksdk"))) {
				needClockDateList.add(dtkssj);
			}
			if (CheckBoxEnum.CHECKED.getKey().equals(scheduleResult.get(i).get("jsdk"))) {
				needClockDateList.add(dtjssj);
			}
		}
		//需要打卡的时间只有1个时 按请假/出差覆盖的情况补上上班或下班打卡点
		if(needClockDateList.size()==1){
			// With one required time left, the first non-leave segment containing
			// startNeedClockTime in [start, end) gets a start clock, or the first containing
			// endNeedClockTime in (start, end] gets an end clock. The loop stops at the first hit,
			// so at most one point is added.
			for(int i=0;i<scheduleResult.size();i++) {
				String dtkssj = Utils.getkssjTime(scheduleResult.get(i),analysisDate);
				String dtjssj = Utils.getjssjTime(scheduleResult.get(i),analysisDate);
				String bdlx = Util.null2String(scheduleResult.get(i).get("bdlx"));
				if(ifStartNeedClock && DateUtil.getTime(startNeedClockTime).compareTo(DateUtil.getTime(dtkssj)) >=0 && DateUtil.getTime(startNeedClockTime).compareTo(DateUtil.getTime(dtjssj)) <0
						//不调整请假、出差时间段的打卡状态
						&& !ClassSegmentTypeEnum.EVECTION.getKey().equals(bdlx) && !ClassSegmentTypeEnum.ASK_FOR_LEAVE.getKey().equals(bdlx))  {
					String firstKssj = Utils.getkssjTime(scheduleResult.get(0),analysisDate);
					String kssj = Utils.getkssjTime(scheduleResult.get(i),analysisDate);
					scheduleResult.get(i).put("ksdk",CheckBoxEnum.CHECKED.getKey());
					// The early window becomes the minutes from the first sorted entry's start to
					// this segment's start, so a record from the very beginning of the day can
					// count. Example: a first entry at 08:00 and a segment at 13:00 give tqdkfzs
					// 300.
					scheduleResult.get(i).put("tqdkfzs", DateUtil.getBetWeenMinutes(firstKssj,kssj));
					needClockDateList.add(0,dtkssj);
					break;
				}
				if(ifEndNeedClock && DateUtil.getTime(endNeedClockTime).compareTo(DateUtil.getTime(dtkssj)) >0 && DateUtil.getTime(endNeedClockTime).compareTo(DateUtil.getTime(dtjssj)) <=0
						//不调整请假、出差时间段的打卡状态
						&& !ClassSegmentTypeEnum.EVECTION.getKey().equals(bdlx) && !ClassSegmentTypeEnum.ASK_FOR_LEAVE.getKey().equals(bdlx)) {
					String lastjssj = Utils.getjssjTime(scheduleResult.get(scheduleResult.size()-1),analysisDate);
					String jssj = Utils.getjssjTime(scheduleResult.get(i),analysisDate);
					scheduleResult.get(i).put("jsdk",CheckBoxEnum.CHECKED.getKey());
					// Mirror of the start case: the late window is the minutes from this segment's
					// end to the last entry's end.
					scheduleResult.get(i).put("thdkfzs", DateUtil.getBetWeenMinutes(jssj,lastjssj));
					needClockDateList.add(dtjssj);
					break;
				}

			}
		}
		log.info("经过重新计算卡点时 新的scheduleResult : [{}]",scheduleResult);
		//获取一天的打卡信息
		List<ClockPointDTO> clcokInPointList = getClockInPoint(analysisDate,scheduleResult,clockInTimeList,needClockDateList);
		log.info("clcokInPointList :[{}]",clcokInPointList);
		// Callers receive the matched points, the mutated and merged schedule, the required times,
		// and the leave list with its cleared ksdk/jsdk flags.
		resultMap.put("clcokInPointList",clcokInPointList);
		resultMap.put("scheduleResult",scheduleResult);
		resultMap.put("needClockDateList",needClockDateList);
		resultMap.put("askForLeaveAndEvctionScheduleList",askForLeaveAndEvctionScheduleList);

		return resultMap;
	}


	/**
	 * 获取一天的需要考勤打卡信息
	 * @param analysisDate
	 * @param scheduleResult
	 * @param clockInTimeList
	 */
	public List<ClockPointDTO> getClockInPoint(String analysisDate, List<Map<String, Object>> scheduleResult,
                                                List<Map<String, Object>> clockInTimeList,List<String> needClockDateList) {
		//默认打卡时间为60分钟
		List<ClockPointDTO> clcokInTimeData = Lists.newArrayList();
		// Builds one ClockPointDTO per checked boundary. Ordinary segments yield a START at their
		// start and an END at their end, while leave and trip entries yield the reverse: an END at
		// their start and a START at their end. The points are then sorted by time and adjusted
		// for flexible start/end, flexible rest, and records shared by two neighbours.
		for (Map<String, Object> needClockIn : scheduleResult) {
			//上班
			if (CheckBoxEnum.CHECKED.getKey().equals(needClockIn.get("ksdk")) && !ClassSegmentTypeEnum.EVECTION.getKey().equals(needClockIn.get("bdlx")) && !ClassSegmentTypeEnum.ASK_FOR_LEAVE.getKey().equals(needClockIn.get("bdlx")) ) {
				String dtkssj = Utils.getkssjTime(needClockIn, analysisDate);
				String dtjssj = Utils.getjssjTime(needClockIn, analysisDate);
				// Early-clock window in minutes: a configured tqdkfzs wins; when it is blank, the
				// gap back to the previous required time is used, and 60 only when there is no
				// previous time. Example: start 13:00 with previous required time 12:00 and blank
				// tqdkfzs gives 60; tqdkfzs 30 gives 30.
				int tqdkfzs = 60;
				if (Util.null2String(needClockIn.get("tqdkfzs")).equals("") && !"".equals(getBeforeClockTime(needClockDateList,dtkssj))) {
					tqdkfzs = DateUtil.getBetWeenMinutes(getBeforeClockTime(needClockDateList,dtkssj),dtkssj);
				}else{
					tqdkfzs = Util.null2String(needClockIn.get("tqdkfzs")).equals("")?60:Integer.valueOf(needClockIn.get("tqdkfzs").toString());
				}
				//打卡点获取
				Map<ClockPointEnum, Map<String, Object>> ksdkNearestClcokInTime = Utils.getNearestClcokInTimeCmd(dtkssj, clockInTimeList);
				// Match priority is an exact record, then an earlier one, then a later one. EMPTY
				// remains when none qualifies, and clockTime is read from the nearest-record map
				// under whichever key was chosen.
				ClockPointEnum timeType = ClockPointEnum.EMPTY;
				if (ksdkNearestClcokInTime.get(ClockPointEnum.EQUAL) != null) {
					timeType = ClockPointEnum.EQUAL;
				}
				if (ClockPointEnum.EMPTY.equals(timeType) && ksdkNearestClcokInTime.get(ClockPointEnum.BEFORE) != null) {
                    String clockInTime = ksdkNearestClcokInTime.get(ClockPointEnum.BEFORE).get("signdate") + " " + ksdkNearestClcokInTime.get(ClockPointEnum.BEFORE).get("signtime");
					// An earlier record counts only if it lies within tqdkfzs minutes before the
					// start and strictly after the previous required time, so it cannot be one
					// that belongs to the previous point.
					if (DateUtil.getTime(clockInTime).compareTo(DateUtil.getTime(DateUtil.beforeMinutes(dtkssj, tqdkfzs))) >= 0 && (getBeforeClockTime(needClockDateList,dtkssj).equals("") || DateUtil.getTime(clockInTime).compareTo(DateUtil.getTime(getBeforeClockTime(needClockDateList,dtkssj))) > 0)) {
						timeType = ClockPointEnum.BEFORE;
					}
				}
				if (ClockPointEnum.EMPTY.equals(timeType) && ksdkNearestClcokInTime.get(ClockPointEnum.AFTER) != null) {
                    String clockInTime = ksdkNearestClcokInTime.get(ClockPointEnum.AFTER).get("signdate") + " " + ksdkNearestClcokInTime.get(ClockPointEnum.AFTER).get("signtime");
					// A later record for a start has no time window. It only has to come strictly
					// before the next required time, and any later record is taken when there is
					// no next time.
					if (getNextClockTime(needClockDateList,dtkssj).equals("") || DateUtil.getTime(clockInTime).compareTo(DateUtil.getTime(getNextClockTime(needClockDateList,dtkssj))) < 0) {
						timeType = ClockPointEnum.AFTER;
					}
				}
				/** 加入结果集*/
				clcokInTimeData.add(ClockPointDTO.builder().classTime(dtkssj)
						.pointType(ClockPointEnum.START).timeType(timeType).record(true).classSegmentType(needClockIn.get("bdlx").toString())
						.clockTime(ksdkNearestClcokInTime.get(timeType))
						.build());
			}
			//下班
			if (CheckBoxEnum.CHECKED.getKey().equals(needClockIn.get("jsdk"))  && !ClassSegmentTypeEnum.EVECTION.getKey().equals(needClockIn.get("bdlx")) && !ClassSegmentTypeEnum.ASK_FOR_LEAVE.getKey().equals(needClockIn.get("bdlx"))) {
				String dtkssj = Utils.getkssjTime(needClockIn, analysisDate);
				String dtjssj = Utils.getjssjTime(needClockIn, analysisDate);
				// Late window for the clock-out, mirroring tqdkfzs: the configured thdkfzs, else
				// the gap to the next required time, else 60.
				int thdkfzs = 60;
				if (Util.null2String(needClockIn.get("thdkfzs")).equals("") && !"".equals(getNextClockTime(needClockDateList,dtjssj))) {
					thdkfzs = DateUtil.getBetWeenMinutes(dtjssj,getNextClockTime(needClockDateList,dtjssj));
				}else{
					thdkfzs = Util.null2String(needClockIn.get("thdkfzs")).equals("")?60:Integer.valueOf(needClockIn.get("thdkfzs").toString());
				}
				//打卡点获取
				Map<ClockPointEnum, Map<String, Object>> jsdkNearestClcokInTime = Utils.getNearestClcokInTimeCmd(dtjssj, clockInTimeList);
				ClockPointEnum timeType = ClockPointEnum.EMPTY;
				if (jsdkNearestClcokInTime.get(ClockPointEnum.EQUAL) != null) {
					timeType = ClockPointEnum.EQUAL;
				}
				// For a clock-out, a later record is preferred over an earlier one, and it must
				// fall within thdkfzs minutes after the end and strictly before the next required
				// time.
				if (ClockPointEnum.EMPTY.equals(timeType) && jsdkNearestClcokInTime.get(ClockPointEnum.AFTER) != null) {
                    String clockInTime = jsdkNearestClcokInTime.get(ClockPointEnum.AFTER).get("signdate") + " " + jsdkNearestClcokInTime.get(ClockPointEnum.AFTER).get("signtime");
					//在下班打卡浮动时间之内且早于下一个打卡点就算下班打卡时间
					if (DateUtil.getTime(clockInTime).compareTo(DateUtil.getTime(DateUtil.AfterMinutes(dtjssj, thdkfzs))) <= 0 && (getNextClockTime(needClockDateList,dtjssj).equals("") || DateUtil.getTime(clockInTime).compareTo(DateUtil.getTime(getNextClockTime(needClockDateList,dtjssj))) < 0)) {
						timeType = ClockPointEnum.AFTER;
					}
				}
				// An earlier record for an end has no window. It only has to be strictly after the
				// previous required time.
				if (ClockPointEnum.EMPTY.equals(timeType) && jsdkNearestClcokInTime.get(ClockPointEnum.BEFORE) != null) {
                    String clockInTime = jsdkNearestClcokInTime.get(ClockPointEnum.BEFORE).get("signdate") + " " + jsdkNearestClcokInTime.get(ClockPointEnum.BEFORE).get("signtime");
					if (getBeforeClockTime(needClockDateList,dtjssj).equals("") || DateUtil.getTime(clockInTime).compareTo(DateUtil.getTime(getBeforeClockTime(needClockDateList,dtjssj))) > 0) {
						timeType = ClockPointEnum.BEFORE;
					}
				}
				clcokInTimeData.add(ClockPointDTO.builder().classTime(dtjssj)
						.pointType(ClockPointEnum.END).timeType(timeType).record(true).classSegmentType(needClockIn.get("bdlx").toString())
						.clockTime(jsdkNearestClcokInTime.get(timeType))
						.build());
			}

			// A leave or trip entry with ksdk checked is recorded as an END point at its start and
			// is judged with the same AFTER-then-BEFORE rules as a clock-out.
			if (CheckBoxEnum.CHECKED.getKey().equals(needClockIn.get("ksdk"))) {
				//被出差/请假时间段包含的时间段
				if (ClassSegmentTypeEnum.EVECTION.getKey().equals(needClockIn.get("bdlx")) || ClassSegmentTypeEnum.ASK_FOR_LEAVE.getKey().equals(needClockIn.get("bdlx"))) {
					String dtkssj = Utils.getkssjTime(needClockIn, analysisDate);
					// Integer.valueOf requires the leave entry's thdkfzs to be numeric; a blank
					// value throws NumberFormatException.
					int thdkfzs = Integer.valueOf(Util.null2String(needClockIn.get("thdkfzs")));
					if (!"".equals(getNextClockTime(needClockDateList,dtkssj))) {
						int thdkSpace = DateUtil.getBetWeenMinutes(dtkssj,getNextClockTime(needClockDateList,dtkssj));
					}
					//打卡点获取
					Map<ClockPointEnum, Map<String, Object>> jsdkNearestClcokInTime = Utils.getNearestClcokInTimeCmd(dtkssj, clockInTimeList);
					ClockPointEnum timeType = ClockPointEnum.EMPTY;
					Map<String, Object> clickInTime = Maps.newHashMap();
					if (jsdkNearestClcokInTime.get(ClockPointEnum.EQUAL) != null) {
						timeType = ClockPointEnum.EQUAL;
					}
					if (ClockPointEnum.EMPTY.equals(timeType) && jsdkNearestClcokInTime.get(ClockPointEnum.AFTER) != null) {
                        String clockInTime = jsdkNearestClcokInTime.get(ClockPointEnum.AFTER).get("signdate") + " " + jsdkNearestClcokInTime.get(ClockPointEnum.AFTER).get("signtime");
						//在下班打卡浮动时间之内且早于下一个打卡点就算下班打卡时间
						if (DateUtil.getTime(clockInTime).compareTo(DateUtil.getTime(DateUtil.AfterMinutes(dtkssj, thdkfzs))) <= 0 && (getNextClockTime(needClockDateList,dtkssj).equals("") || DateUtil.getTime(clockInTime).compareTo(DateUtil.getTime(getNextClockTime(needClockDateList,dtkssj))) < 0)) {
							timeType = ClockPointEnum.AFTER;
						}
					}
					if (ClockPointEnum.EMPTY.equals(timeType) && jsdkNearestClcokInTime.get(ClockPointEnum.BEFORE) != null) {
                        String clockInTime = jsdkNearestClcokInTime.get(ClockPointEnum.BEFORE).get("signdate") + " " + jsdkNearestClcokInTime.get(ClockPointEnum.BEFORE).get("signtime");
						if (getBeforeClockTime(needClockDateList,dtkssj).equals("") || DateUtil.getTime(clockInTime).compareTo(DateUtil.getTime(getBeforeClockTime(needClockDateList,dtkssj))) > 0) {
							timeType = ClockPointEnum.BEFORE;
						}
					}
					clcokInTimeData.add(ClockPointDTO.builder().classTime(dtkssj)
							.pointType(ClockPointEnum.END).record(true).timeType(timeType).classSegmentType(needClockIn.get("bdlx").toString()).clockTime(jsdkNearestClcokInTime.get(timeType))
							.build());
				}
			}
			// A leave or trip end with jsdk checked becomes a START point, judged with the
			// clock-in rules.
			if (CheckBoxEnum.CHECKED.getKey().equals(needClockIn.get("jsdk"))) {
				//被出差/请假时间段包含的时间段
				if (ClassSegmentTypeEnum.EVECTION.getKey().equals(needClockIn.get("bdlx")) || ClassSegmentTypeEnum.ASK_FOR_LEAVE.getKey().equals(needClockIn.get("bdlx"))) {
					String dtkssj = Utils.getkssjTime(needClockIn, analysisDate);
					String dtjssj = Utils.getjssjTime(needClockIn, analysisDate);
					// The entry's tqdkfzs is parsed first, so it must be numeric, but the gap back
					// to the previous required time replaces it whenever such a time exists.
					int tqdkfzs = Integer.valueOf(Util.null2String(needClockIn.get("tqdkfzs")));
					if (!"".equals(getBeforeClockTime(needClockDateList,dtjssj))) {
						int tqdkSpace = DateUtil.getBetWeenMinutes(getBeforeClockTime(needClockDateList,dtjssj),dtjssj);
						tqdkfzs = tqdkSpace;
					}
					//打卡点获取
					Map<ClockPointEnum, Map<String, Object>> ksdkNearestClcokInTime = Utils.getNearestClcokInTimeCmd(dtjssj, clockInTimeList);
					ClockPointEnum timeType = ClockPointEnum.EMPTY;
					if (ksdkNearestClcokInTime.get(ClockPointEnum.EQUAL) != null) {
						timeType = ClockPointEnum.EQUAL;
					}
					if (ClockPointEnum.EMPTY.equals(timeType) && ksdkNearestClcokInTime.get(ClockPointEnum.BEFORE) != null) {
                        String clockInTime = ksdkNearestClcokInTime.get(ClockPointEnum.BEFORE).get("signdate") + " " + ksdkNearestClcokInTime.get(ClockPointEnum.BEFORE).get("signtime");
						if (DateUtil.getTime(clockInTime).compareTo(DateUtil.getTime(DateUtil.beforeMinutes(dtjssj, tqdkfzs))) >= 0 && (getBeforeClockTime(needClockDateList,dtjssj).equals("") || DateUtil.getTime(clockInTime).compareTo(DateUtil.getTime(getBeforeClockTime(needClockDateList,dtjssj))) > 0)) {
							timeType = ClockPointEnum.BEFORE;
						}
					}
					if (ClockPointEnum.EMPTY.equals(timeType) && ksdkNearestClcokInTime.get(ClockPointEnum.AFTER) != null) {
                        String clockInTime = ksdkNearestClcokInTime.get(ClockPointEnum.AFTER).get("signdate") + " " + ksdkNearestClcokInTime.get(ClockPointEnum.AFTER).get("signtime");
						if (getNextClockTime(needClockDateList,dtjssj).equals("") || DateUtil.getTime(clockInTime).compareTo(DateUtil.getTime(getNextClockTime(needClockDateList,dtjssj))) < 0) {
							timeType = ClockPointEnum.AFTER;
						}
					}
					clcokInTimeData.add(ClockPointDTO.builder().classTime(dtjssj)
							.pointType(ClockPointEnum.START).record(true).timeType(timeType).classSegmentType(needClockIn.get("bdlx").toString())
							.clockTime(ksdkNearestClcokInTime.get(timeType))
							.build());
				}
			}
		}
		//需要打卡时间需要重新按照顺序排序
		clcokInTimeData = clcokInTimeData.stream()
				.sorted(Comparator.comparing(e -> DateUtil.getTime(e.getClassTime()).toInstant(ZoneOffset.of("+8")).toEpochMilli()))
				.collect(Collectors.toList());

		//上班时段（含提前加班）
		List<Map<String, Object>> workScheduleList = scheduleResult.stream().filter(e -> ClassSegmentTypeEnum.WORK_TIME.getKey().equals(e.get("bdlx"))
				|| ClassSegmentTypeEnum.EARLY_OVERTIME.getKey().equals(e.get("bdlx"))
		).collect(Collectors.toList());
		// Flexible start and end apply only when a WORK_TIME or EARLY_OVERTIME segment exists and
		// the first of them has sfdx checked. sfdx, zddxfz, dxhs and ksdk come from that first
		// segment; jsdk and thdkfzs come from the last one.
		if (scheduleResult.size() > 0 && workScheduleList.size() > 0) {
		List<Map<String, Object>> leaveAndEvctionList = scheduleResult.stream().filter(e -> ClassSegmentTypeEnum.ASK_FOR_LEAVE.getKey().equals(e.get("bdlx"))
				|| ClassSegmentTypeEnum.EVECTION.getKey().equals(e.get("bdlx"))
		).collect(Collectors.toList());
			String sfdx = Util.null2String(workScheduleList.get(0).get("sfdx"));
			String ifToWorkClock = Util.null2String(workScheduleList.get(0).get("ksdk"));
			String ifToCloseClock = Util.null2String(workScheduleList.get(workScheduleList.size() - 1).get("jsdk"));
			if (workScheduleList.size() > 0 && CheckBoxEnum.CHECKED.getKey().equals(sfdx)) {
				// zddxfz bounds how far the start may move, and dxhs is the unit passed to the
				// Utils rounding helpers. Both must be numeric once sfdx is checked.
				int zddxfz = Integer.valueOf(Util.null2String(workScheduleList.get(0).get("zddxfz")));
				int dxhs = Integer.valueOf(Util.null2String(workScheduleList.get(0).get("dxhs")));
				Map<String, Object> ksdkMap = workScheduleList.get(0);
				String kssjStart = Utils.getkssjTime(ksdkMap, analysisDate);
				Map<String, Object> jsdkMap = workScheduleList.get(workScheduleList.size() - 1);
				int thdkfzs = Integer.valueOf(Util.null2String(jsdkMap.get("thdkfzs")).equals("") ? "60" : Util.null2String(jsdkMap.get("thdkfzs")));
				String jssjEnd = Utils.getjssjTime(jsdkMap, analysisDate);
				String flexibleWorkTime = "";
				String flexibleOffWorkTime = "";
				//有出差/请假申请 且申请时间开始时间 小于上班时间
				if(leaveAndEvctionList.size()>0){
					// The earliest leave entry (the list keeps sorted order) can fix the flexible
					// start in advance. If it begins no later than start + zddxfz, its start,
					// clamped to no earlier than start - zddxfz, becomes flexibleWorkTime.
					// Example: start 09:00 and zddxfz 30: a leave at 08:20 gives 08:30, while a
					// leave at 09:40 sets nothing.
					Map<String,Object> leaveAndEvctionMap = leaveAndEvctionList.get(0);
					String leaveAndEvctionkssj = Utils.getkssjTime(leaveAndEvctionMap,analysisDate);
					String minkssjStart = DateUtil.beforeMinutes(kssjStart, zddxfz);
					String maxkssjStart = DateUtil.AfterMinutes(kssjStart, zddxfz);
					//如果请假/出差开始时间小于等于最晚弹性上班时间
					if(DateUtil.getTime(leaveAndEvctionkssj).compareTo(DateUtil.getTime(maxkssjStart))<=0){
						flexibleWorkTime = leaveAndEvctionkssj;
						if (DateUtil.getTime(leaveAndEvctionkssj).compareTo(DateUtil.getTime(minkssjStart)) < 0) {
							flexibleWorkTime = minkssjStart;
						}
						// The end moves by the same number of minutes as the start, so the working
						// span keeps its length. Starting at 08:40 moves an 18:00 end to 17:40;
						// starting at 09:15 moves it to 18:15.
						int betweenToWorkTime = DateUtil.getBetWeenMinutes(flexibleWorkTime,kssjStart);
						flexibleOffWorkTime = jssjEnd;
						//如果上班提前了
						if(betweenToWorkTime>=0){
							flexibleOffWorkTime = DateUtil.beforeMinutes(flexibleOffWorkTime,Math.abs(betweenToWorkTime));
						}else if(betweenToWorkTime<=0){
							flexibleOffWorkTime = DateUtil.AfterMinutes(flexibleOffWorkTime,Math.abs(betweenToWorkTime));
						}

					}
				}


				// Walks the sorted points. The first-start point comes before the last-end point,
				// so a flexibleWorkTime derived from the clock record is ready by the time the end
				// is handled.
				for (int i = 0; i < clcokInTimeData.size(); i++) {
					ClockPointDTO clockdto = clcokInTimeData.get(i);
					Map<String, Object> clcokInTime = clockdto.getClockTime();
					String pointTime = clockdto.getClassTime();
					ClockPointEnum pointType = clockdto.getPointType();
					ClockPointEnum timeType = clockdto.getTimeType();
					//弹性时间判断
					if (pointTime.equals(kssjStart) && ClockPointEnum.START.equals(pointType) && clcokInTime != null && CheckBoxEnum.CHECKED.getKey().equals(ifToWorkClock)) {
						// A flexible start is derived only for the first work start when it has a
						// record and ksdk is checked. An EQUAL match sets no elastic time.
						String signTime = clcokInTime.get("signdate") + " " + clcokInTime.get("signtime");
						//如果弹性时间为空
						if ("".equals(flexibleWorkTime)) {
							//往前打卡
							if (ClockPointEnum.BEFORE.equals(timeType)) {
								// An early record within zddxfz minutes moves the start back by
								// the gap rounded down in dxhs units, and the point becomes EQUAL.
								// A record earlier than that caps the move at zddxfz and keeps
								// BEFORE.
								int betWeenTime = DateUtil.getBetWeenMinutes(signTime, kssjStart);
								//小于最大弹性时间
								if (betWeenTime <= zddxfz) {
									//按弹性单位向下取整
                                    betWeenTime = new Double(Utils.getItemdurationDown(dxhs, AccountingUnitEnum.MINUTES.getKey(), betWeenTime, AccountingUnitEnum.MINUTES)).intValue();
									flexibleWorkTime = DateUtil.beforeMinutes(kssjStart, betWeenTime);
									clockdto.setTimeType(ClockPointEnum.EQUAL);
								} else if (betWeenTime > zddxfz) {
									flexibleWorkTime = DateUtil.beforeMinutes(kssjStart, zddxfz);
								}
								clockdto.setElasticTime(flexibleWorkTime);

							} else if (ClockPointEnum.AFTER.equals(timeType)) {
								//在规定时间范围内才有弹性时间
								int betWeenTime = DateUtil.getBetWeenMinutes(kssjStart, signTime);
								//小于最大弹性时间
								if (betWeenTime <= zddxfz) {
									//按弹性单位向上取整
                                    betWeenTime = new Double(Utils.getItemduration(dxhs, AccountingUnitEnum.MINUTES.getKey(), betWeenTime, AccountingUnitEnum.MINUTES)).intValue();
									// A late record within zddxfz moves the start forward by the
									// gap passed through Utils.getItemduration in dxhs units, and
									// the point becomes EQUAL. Beyond zddxfz the start moves by
									// exactly zddxfz and the point stays AFTER.
									flexibleWorkTime = DateUtil.AfterMinutes(kssjStart, betWeenTime);
									clockdto.setTimeType(ClockPointEnum.EQUAL);
								} else if (betWeenTime > zddxfz) {
									flexibleWorkTime = DateUtil.AfterMinutes(kssjStart, zddxfz);
								}
								clockdto.setElasticTime(flexibleWorkTime);

							}
						} else {
							// A start already fixed by a leave entry takes precedence over the
							// clock record.
							clockdto.setElasticTime(flexibleWorkTime);
						}

					}else if(pointTime.equals(jssjEnd) && ClockPointEnum.END.equals(pointType) &&  CheckBoxEnum.CHECKED.getKey().equals(ifToCloseClock)){
						// When no leave set the end, it is derived from the clock-based flexible
						// start with the same shift rule. If neither exists, the end point is left
						// untouched.
						if("".equals(flexibleOffWorkTime) && !"".equals(flexibleWorkTime)){
							int betweenToWorkTime = DateUtil.getBetWeenMinutes(flexibleWorkTime,kssjStart);
							flexibleOffWorkTime = jssjEnd;
							//如果上班提前了
							if(betweenToWorkTime>=0){
								flexibleOffWorkTime = DateUtil.beforeMinutes(flexibleOffWorkTime,Math.abs(betweenToWorkTime));
							}else if(betweenToWorkTime<=0){
								flexibleOffWorkTime = DateUtil.AfterMinutes(flexibleOffWorkTime,Math.abs(betweenToWorkTime));
							}
						}

						if(!"".equals(flexibleOffWorkTime)){
							// The record for the shifted end is searched again around
							// flexibleOffWorkTime: AFTER within thdkfzs minutes of it, else BEFORE
							// strictly after the required time preceding jssjEnd. classTime stays
							// jssjEnd so that later lookups in needClockDateList still match.
							Map<ClockPointEnum, Map<String, Object>> jsdkNearestClcokInTime = Utils.getNearestClcokInTimeCmd(flexibleOffWorkTime, clockInTimeList);
							ClockPointEnum newtimeType = ClockPointEnum.EMPTY;
							if (jsdkNearestClcokInTime.get(ClockPointEnum.EQUAL) != null) {
								newtimeType = ClockPointEnum.EQUAL;
							}
							if (ClockPointEnum.EMPTY.equals(newtimeType) && jsdkNearestClcokInTime.get(ClockPointEnum.AFTER) != null) {
								String clockInTime = jsdkNearestClcokInTime.get(ClockPointEnum.AFTER).get("signdate") + " " + jsdkNearestClcokInTime.get(ClockPointEnum.AFTER).get("signtime");
								//在下班打卡浮动时间之内就算下班打卡时间
								if (DateUtil.getTime(clockInTime).compareTo(DateUtil.getTime(DateUtil.AfterMinutes(flexibleOffWorkTime, thdkfzs))) <= 0) {
									newtimeType = ClockPointEnum.AFTER;
								}
							}
							if (ClockPointEnum.EMPTY.equals(newtimeType) && jsdkNearestClcokInTime.get(ClockPointEnum.BEFORE) != null) {
								String clockInTime = jsdkNearestClcokInTime.get(ClockPointEnum.BEFORE).get("signdate") + " " + jsdkNearestClcokInTime.get(ClockPointEnum.BEFORE).get("signtime");
								if (DateUtil.getTime(clockInTime).compareTo(DateUtil.getTime(getBeforeClockTime(needClockDateList,jssjEnd))) > 0) {
									newtimeType = ClockPointEnum.BEFORE;
								}
							}
							clockdto.setClassTime(jssjEnd);
							clockdto.setPointType(ClockPointEnum.END);
							clockdto.setTimeType(newtimeType);
							clockdto.setElasticTime(flexibleOffWorkTime);
							clockdto.setClockTime(jsdkNearestClcokInTime.get(newtimeType));
						}
					}


				}

			}

		}

		//如果有开启弹性的休息时段 需要判断休息时段的打卡情况
		List<Map<String, Object>> restScheduleList = scheduleResult.stream().filter(e ->

				 (ClassSegmentTypeEnum.REST_AND_DINE.getKey().equals(e.get("bdlx")) || ClassSegmentTypeEnum.REST_PERIOD.getKey().equals(e.get("bdlx"))
						|| ClassSegmentTypeEnum.DINING_PERIOD.getKey().equals(e.get("bdlx"))) && CheckBoxEnum.CHECKED.getKey().equals(e.get("dtsfdx"))

		).collect(Collectors.toList());
		// Flexible rest handling sees the points as they stand after the flexible start/end pass.
		if(restScheduleList.size()>0){
			adjustClockPointDTOByRestClass(restScheduleList, clcokInTimeData,needClockDateList,scheduleResult);

		}

		//最后需要对相邻的打卡点之间的打卡状态进行判断，如果都用了 需要取一个最靠近打卡时间的去使用 时间间隔的一半的来割开 如果时间小于一半使用后面的为好
		if(clcokInTimeData.size()>1){
			// Resolves records claimed by two neighbouring points; identity (==) of the record
			// maps shows that both took the same record. Pairs are handled left to right, so a
			// change made to point i+1 is already in place when it is paired with i+2.
			for(int i=0;i<clcokInTimeData.size()-1;i++){
				ClockPointDTO beforeClcokDTO = clcokInTimeData.get(i);
				ClockPointDTO afterClcokInDTO = clcokInTimeData.get(i+1);
				Map<String,Object> beforeClcokInTimeMap = beforeClcokDTO.getClockTime();
				Map<String,Object> afterClcokInTimeMap = afterClcokInDTO.getClockTime();
				//如果两个是同一个打卡点被使用
				if(beforeClcokInTimeMap != null && beforeClcokInTimeMap == afterClcokInTimeMap){
					String beforeTime = beforeClcokDTO.getClassTime();
					if(beforeClcokDTO.getElasticTime() != null && !"".equals(beforeClcokDTO.getElasticTime())){
						beforeTime = beforeClcokDTO.getElasticTime();
					}
					String afterTime = afterClcokInDTO.getClassTime();
					if(afterClcokInDTO.getElasticTime() != null && !"".equals(afterClcokInDTO.getElasticTime())){
						afterTime = afterClcokInDTO.getElasticTime();
					}
					// The reference times are the elastic times when set, else the class times,
					// and the record stays with the nearer point, ties going to the earlier one.
					// Example: 12:00 and 13:00 give a middle of 12:30, so a record at 12:20 stays
					// with 12:00 and the 13:00 point is reset. A 61-minute gap halves to 30.
					long betWeenMinutes = DateUtil.getBetWeenMinutes(beforeTime,afterTime);
					String middileTime = DateUtil.AfterMinutes(beforeTime,betWeenMinutes/2);
					String signdateTime =  beforeClcokInTimeMap.get("signdate") + " " + beforeClcokInTimeMap.get("signtime");
					ClockPointDTO resetClcokDTO = null;
					if(DateUtil.getTime(signdateTime).compareTo(DateUtil.getTime(middileTime))<=0){
						resetClcokDTO=afterClcokInDTO;
					}else if(DateUtil.getTime(signdateTime).compareTo(DateUtil.getTime(middileTime))>0){
						resetClcokDTO=beforeClcokDTO;
					}
					 String restTime = resetClcokDTO.getClassTime();
					if(resetClcokDTO.getElasticTime() != null && !"".equals(resetClcokDTO.getElasticTime())){
						restTime = resetClcokDTO.getElasticTime();
					}
					Map<ClockPointEnum, Map<String, Object>> nearestClcokInTime =  Utils.getNearestClcokInTimeCmd(restTime, clockInTimeList);
					ClockPointEnum pointType = resetClcokDTO.getPointType();
					ClockPointEnum timeType = resetClcokDTO.getTimeType();
					String time = resetClcokDTO.getClassTime();
					ClockPointEnum newtimeType = null;
					// The reset point looks on the opposite side of its reference time: a BEFORE
					// match tries the nearest later record, and an AFTER match tries the nearest
					// earlier one.
					if(timeType.equals(ClockPointEnum.BEFORE)){
						newtimeType = ClockPointEnum.AFTER;
					}else if(timeType.equals(ClockPointEnum.AFTER)){
						newtimeType = ClockPointEnum.BEFORE;
					}
					if(nearestClcokInTime.get(newtimeType) != null){
						Map<String,Object> newClockTimeMap = nearestClcokInTime.get(newtimeType);
                        String newClockTime = newClockTimeMap.get("signdate") + " " + newClockTimeMap.get("signtime");
						int index = clcokInTimeData.indexOf(resetClcokDTO);
						if(newtimeType.equals(ClockPointEnum.BEFORE) ){
							// A replacement before the point must lie strictly after the previous
							// required time and must not be the record the preceding point already
							// holds.
							if (!getBeforeClockTime(needClockDateList,time).equals("") && DateUtil.getTime(newClockTime).compareTo(DateUtil.getTime(getBeforeClockTime(needClockDateList,time))) <= 0) {
								newClockTimeMap = null;
							}
							if(index-1>=0) {
								ClockPointDTO resetBeforeDTO = clcokInTimeData.get(index - 1);
								Map<String, Object> resetBeforeClcokInTimeMap = resetBeforeDTO.getClockTime();
								if (newClockTimeMap == resetBeforeClcokInTimeMap) {
									newClockTimeMap = null;
								}
							}
						}else if(newtimeType.equals(ClockPointEnum.AFTER)){
							// A replacement after the point must lie strictly before the next
							// required time.
							if (!getNextClockTime(needClockDateList,time).equals("") && DateUtil.getTime(newClockTime).compareTo(DateUtil.getTime(getNextClockTime(needClockDateList,time))) >= 0) {
								newClockTimeMap = null;
							}

						}
						// With no acceptable replacement, the other point of the pair gets a
						// chance to move instead through resetClcokInTimeData, which also enforces
						// the tqdkfzs/thdkfzs windows. If that fails too, the point chosen first
						// takes the opposite timeType with no record, so the shared record stays
						// only with the other point.
						if(newClockTimeMap == null){
							if(resetClcokDTO == beforeClcokDTO){
								resetClcokDTO=afterClcokInDTO;
							}else if(resetClcokDTO == afterClcokInDTO){
								resetClcokDTO=beforeClcokDTO;
							}
							boolean resetFlag = resetClcokInTimeData(analysisDate,resetClcokDTO,clockInTimeList,needClockDateList,clcokInTimeData,scheduleResult);
							if(resetFlag == false){
								if(resetClcokDTO == beforeClcokDTO){
									resetClcokDTO=afterClcokInDTO;
								}else if(resetClcokDTO == afterClcokInDTO){
									resetClcokDTO=beforeClcokDTO;
								}
								resetClcokDTO.setTimeType(newtimeType);
								resetClcokDTO.setClockTime(newClockTimeMap);
							}
						}else{
							resetClcokDTO.setTimeType(newtimeType);
							resetClcokDTO.setClockTime(newClockTimeMap);
						}
					}else{
						// When no record exists on the opposite side at all, the same fallback
						// applies, except that the point chosen first keeps its timeType and only
						// loses its record.
						if(resetClcokDTO == beforeClcokDTO){
							resetClcokDTO=afterClcokInDTO;
						}else if(resetClcokDTO == afterClcokInDTO){
							resetClcokDTO=beforeClcokDTO;
						}
						boolean resetFlag = resetClcokInTimeData(analysisDate,resetClcokDTO,clockInTimeList,needClockDateList,clcokInTimeData,scheduleResult);
						if(resetFlag == false){
							if(resetClcokDTO == beforeClcokDTO){
								resetClcokDTO=afterClcokInDTO;
							}else if(resetClcokDTO == afterClcokInDTO){
								resetClcokDTO=beforeClcokDTO;
							}
							resetClcokDTO.setClockTime(null);
						}
					}

				}

			}
		}

		return clcokInTimeData;
	}

	/**
	 * Returns the required time right after the first exact match of time, or an empty string when
	 * time is missing or last. Example: for [09:00, 12:00, 13:00, 18:00], 12:00 gives 13:00 and
	 * 18:00 gives the empty string, which callers treat as no upper bound.
	 */
	public String getNextClockTime(List<String> needClockDateList,String time){
		int index = 0;
		for(int i = 0;i<needClockDateList.size();i++){
			if(needClockDateList.get(i).equals(time)){
				index = i+1;
				break;
			}
		}
		if(index < needClockDateList.size() && index != 0){
			return needClockDateList.get(index);
		}
		return "";
	}


	/**
	 * Returns the required time right before the first exact match of time, or an empty string
	 * when time is missing or first. For the same list, 13:00 gives 12:00 and 09:00 gives the
	 * empty string, which callers treat as no lower bound.
	 */
	public String getBeforeClockTime(List<String> needClockDateList,String time){
		//未找到时返回空
		int index = -1;
		for(int i = 0;i<needClockDateList.size();i++){
			if(needClockDateList.get(i).equals(time)){
				index = i-1;
				break;
			}
		}
		if(index >= 0){
			return needClockDateList.get(index);
		}
		return "";
	}



	/**
	 * Tries to move one point to the nearest record on the opposite side of its reference time
	 * (the elastic time if set, else the class time) and reports whether it did. On true the DTO's
	 * timeType and clockTime are replaced; on false the DTO is left as is. Unlike the inline
	 * attempt in getClockInPoint, it also enforces the early window for a START moving to BEFORE
	 * and the late window for an END moving to AFTER.
	 */
	public boolean  resetClcokInTimeData(String analysisDate,ClockPointDTO resetClcokDTO,List<Map<String, Object>> clockInTimeList,List<String> needClockDateList,List<ClockPointDTO> clcokInTimeData,List<Map<String, Object>> scheduleResult){
		String restTime = resetClcokDTO.getClassTime();
		if(resetClcokDTO.getElasticTime() != null && !"".equals(resetClcokDTO.getElasticTime())){
			restTime = resetClcokDTO.getElasticTime();
		}
		Map<ClockPointEnum, Map<String, Object>> nearestClcokInTime =  Utils.getNearestClcokInTimeCmd(restTime, clockInTimeList);
		ClockPointEnum pointType = resetClcokDTO.getPointType();
		ClockPointEnum timeType = resetClcokDTO.getTimeType();
		String time = resetClcokDTO.getClassTime();
		ClockPointEnum newtimeType = null;
		if(timeType.equals(ClockPointEnum.BEFORE)){
			newtimeType = ClockPointEnum.AFTER;
		}else if(timeType.equals(ClockPointEnum.AFTER)){
			newtimeType = ClockPointEnum.BEFORE;
		}
		if(nearestClcokInTime.get(newtimeType) != null){
			Map<String,Object> newClockTimeMap = nearestClcokInTime.get(newtimeType);
			String newClockTime = newClockTimeMap.get("signdate") + " " + newClockTimeMap.get("signtime");
			int index = clcokInTimeData.indexOf(resetClcokDTO);
			if(newtimeType.equals(ClockPointEnum.BEFORE) ){
				if(pointType.equals(ClockPointEnum.START)){
					// The segment starting at the point's class time supplies tqdkfzs; with no
					// match an empty map is used, so the window falls back to the gap or 60. The
					// gap is looked up from restTime, so an elastic time absent from
					// needClockDateList yields no gap, and the configured value or 60 applies.
					Map<String,Object> needClockIn = scheduleResult.stream().filter(e -> {
						String dtkssj = Utils.getkssjTime(e,analysisDate);
						if (time.equals(dtkssj)) {
							return true;
						}
						return false;
					}).findFirst().orElse(Maps.newHashMap());
					int tqdkfzs = 60;
					if (Util.null2String(needClockIn.get("tqdkfzs")).equals("") && !"".equals(getBeforeClockTime(needClockDateList,restTime))) {
						tqdkfzs = DateUtil.getBetWeenMinutes(getBeforeClockTime(needClockDateList,restTime),restTime);
					}else{
						tqdkfzs = Util.null2String(needClockIn.get("tqdkfzs")).equals("")?60:Integer.valueOf(needClockIn.get("tqdkfzs").toString());
					}
					// A candidate earlier than restTime minus the window is rejected.
					if (DateUtil.getTime(newClockTime).compareTo(DateUtil.getTime(DateUtil.beforeMinutes(restTime, tqdkfzs))) < 0) {
						newClockTimeMap = null;
					}
				}
				if (!getBeforeClockTime(needClockDateList,time).equals("") && DateUtil.getTime(newClockTime).compareTo(DateUtil.getTime(getBeforeClockTime(needClockDateList,time))) <= 0) {
					newClockTimeMap = null;
				}
				if(index-1>=0) {
					ClockPointDTO resetBeforeDTO = clcokInTimeData.get(index - 1);
					Map<String, Object> resetBeforeClcokInTimeMap = resetBeforeDTO.getClockTime();
					if (newClockTimeMap == resetBeforeClcokInTimeMap) {
						newClockTimeMap = null;
					}
				}
			}else if(newtimeType.equals(ClockPointEnum.AFTER)){
				if(pointType.equals(ClockPointEnum.END)){
					// Mirror for an END moving to AFTER: the segment ending at the class time
					// supplies thdkfzs, and a candidate later than restTime plus the window is
					// rejected.
					Map<String,Object> needClockIn = scheduleResult.stream().filter(e -> {
						String dtjssj = Utils.getjssjTime(e,analysisDate);
						if (time.equals(dtjssj)) {
							return true;
						}
						return false;
					}).findFirst().orElse(Maps.newHashMap());
					int thdkfzs = 60;
					if (Util.null2String(needClockIn.get("thdkfzs")).equals("") && !"".equals(getNextClockTime(needClockDateList,restTime))) {
						thdkfzs = DateUtil.getBetWeenMinutes(restTime,getNextClockTime(needClockDateList,restTime));
					}else{
						thdkfzs = Util.null2String(needClockIn.get("thdkfzs")).equals("")?60:Integer.valueOf(needClockIn.get("thdkfzs").toString());
					}
					if (DateUtil.getTime(newClockTime).compareTo(DateUtil.getTime(DateUtil.AfterMinutes(restTime, thdkfzs))) > 0) {
						newClockTimeMap = null;
					}
				}
				if (!getNextClockTime(needClockDateList,time).equals("") && DateUtil.getTime(newClockTime).compareTo(DateUtil.getTime(getNextClockTime(needClockDateList,time))) >= 0) {
					newClockTimeMap = null;
				}
			}
			if(newClockTimeMap != null){
				resetClcokDTO.setTimeType(newtimeType);
				resetClcokDTO.setClockTime(newClockTimeMap);
				return true;
			}
		}
		return false;
	}




	/**
	 * 加班计划时段与相邻的上班类时段首尾相接且两端都需打卡时 取消衔接处的打卡
	 * @param scheduleResult
	 */
	public List<Map<String,Object>> adjustWorkOverTimeClock(List<Map<String,Object>> scheduleResult,String analysisDate){
		//开始、结束时间进行排序
		scheduleResult = scheduleResult.stream()
				.sorted(Comparator.comparing(e -> DateUtil.getTime(Utils.getkssjTime(e,analysisDate)).toInstant(ZoneOffset.of("+8")).toEpochMilli()))
				.collect(Collectors.toList());
		// Sorts into a new list by start time; the maps are the same objects, so flag changes
		// reach the caller's maps. For each OVERTIME_PLAN segment, the clock pair at a junction
		// with the directly preceding or following segment is cleared when that neighbour is a
		// work-class type, the times meet exactly, and both sides are checked.
		for(int i=0;i<scheduleResult.size();i++){
			Map<String,Object> scheduleMap = scheduleResult.get(i);
			// bdlx, ksdk and jsdk are read by calling equals on the stored value, so every segment
			// in the list, neighbours included, must carry them.
			if(scheduleMap.get("bdlx").equals(ClassSegmentTypeEnum.OVERTIME_PLAN.getKey())) {
				String kssj = Utils.getkssjTime(scheduleMap, analysisDate);
				String jssj = Utils.getjssjTime(scheduleMap,analysisDate);
				Map<String,Object> beforeScheduleMap = (i-1) >=0?scheduleResult.get(i-1):null;
				Map<String,Object> afterScheduleMap = (i+1) <= (scheduleResult.size()-1)?scheduleResult.get(i+1):null;
				if(beforeScheduleMap != null ){
					String beforejssj = Utils.getjssjTime(beforeScheduleMap,analysisDate);
					// Example: WORK_TIME 09:00-18:00 with jsdk checked, followed by OVERTIME_PLAN
					// 18:00-20:00 with ksdk checked: both flags are cleared, leaving 09:00 and
					// 20:00 as the clock points of the combined stretch.
					if(DateUtil.getTime(kssj).compareTo(DateUtil.getTime(beforejssj)) == 0 && ifWorkClassSegment(beforeScheduleMap.get("bdlx").toString()) && scheduleMap.get("ksdk").equals(CheckBoxEnum.CHECKED.getKey()) && beforeScheduleMap.get("jsdk").equals(CheckBoxEnum.CHECKED.getKey())){
						scheduleMap.put("ksdk",CheckBoxEnum.UNCHECKED.getKey());
						beforeScheduleMap.put("jsdk", CheckBoxEnum.UNCHECKED.getKey());
					}
				}
				if(afterScheduleMap != null ){
					String afterkssj = Utils.getkssjTime(afterScheduleMap,analysisDate);
					if(DateUtil.getTime(jssj).compareTo(DateUtil.getTime(afterkssj)) == 0 && ifWorkClassSegment(afterScheduleMap.get("bdlx").toString()) && scheduleMap.get("jsdk").equals(CheckBoxEnum.CHECKED.getKey()) && afterScheduleMap.get("ksdk").equals(CheckBoxEnum.CHECKED.getKey())){
						scheduleMap.put("jsdk", CheckBoxEnum.UNCHECKED.getKey());
						afterScheduleMap.put("ksdk",CheckBoxEnum.UNCHECKED.getKey());
					}
				}
			}
		}
		return scheduleResult;
	}


	/**
	 * Work-class types for the junction rule are WORK_TIME, EXTENDED_OVERTIME, OVERTIME_PLAN,
	 * EARLY_OVERTIME and OVERTIME_IN_CLASS.
	 */
	public boolean ifWorkClassSegment(String  classSegmentType){
		if(classSegmentType.equals(ClassSegmentTypeEnum.WORK_TIME.getKey()) ||
				classSegmentType.equals(ClassSegmentTypeEnum.EXTENDED_OVERTIME.getKey()) ||
				classSegmentType.equals(ClassSegmentTypeEnum.OVERTIME_PLAN.getKey()) ||
				classSegmentType.equals(ClassSegmentTypeEnum.EARLY_OVERTIME.getKey()) ||
				classSegmentType.equals(ClassSegmentTypeEnum.OVERTIME_IN_CLASS.getKey()) ){
			return true;
		}
		return false;
	}


	/***
	 * 如果有开启弹性的休息时段,需要判断休息时段的结束时间需要用哪条打卡信息
	 * @param restScheduleList
	 */
	public void adjustClockPointDTOByRestClass(List<Map<String,Object>> restScheduleList,List<ClockPointDTO> clcokInTimeData,List<String> needClockDateList,List<Map<String,Object>> scheduleResult) {
		//打卡信息
		String analysisDate = Util.null2String(params.get("analysisDate"));
		// analysisDate and the clock records come from params rather than from arguments, so this
		// must run on the same command whose params built clcokInTimeData.
		List<Map<String, Object>> clockInTimeList = (List) params.get("clockInTimeList");
		// For each flexible rest segment, the END point at the rest start (going off for the
		// break) is paired with the START point at the rest end (coming back). The rest window
		// shifts by how far the going-off record strays from its time, within dtzddxfz.
		for (Map<String, Object> restSchedule : restScheduleList) {
			String dtkssj = Utils.getkssjTime(restSchedule,analysisDate);
			String dtjssj = Utils.getjssjTime(restSchedule,analysisDate);
			int dtzddxfz = Integer.valueOf(Util.null2String(restSchedule.get("dtzddxfz")));
			double dtdxhs = Utils.convertDouble(restSchedule.get("dtdxhs"));
			ClockPointDTO toRestClockPointDTO = null;
			ClockPointDTO endRestClockPointDTO = null;
			// If several points share a time and type, the last one in the list wins.
			for (ClockPointDTO clockPointDTO : clcokInTimeData) {
				if (clockPointDTO.getClassTime().equals(dtkssj) && clockPointDTO.getPointType() == ClockPointEnum.END) {
					toRestClockPointDTO = clockPointDTO;
				} else if (clockPointDTO.getClassTime().equals(dtjssj) && clockPointDTO.getPointType() == ClockPointEnum.START) {
					endRestClockPointDTO = clockPointDTO;
				}
			}
			// Segments starting exactly when the rest ends. The first of them supplies tqdkfzs
			// further down, so one must exist whenever the shift is applied.
			List<Map<String, Object>> endRestSchedule = scheduleResult.stream().filter(e -> {
				if (dtjssj.equals(Utils.getkssjTime(e,analysisDate))) {
					return true;
				} else {
					return false;
				}
			}).collect(Collectors.toList());
			if (toRestClockPointDTO != null && endRestClockPointDTO != null) {
				String toRestClassTime = toRestClockPointDTO.getClassTime();
				String endRestClassTime = endRestClockPointDTO.getClassTime();
				Map<String, Object> toRestClockTimeMap = toRestClockPointDTO.getClockTime();
				// Nothing shifts when the going-off point has no record or matched exactly or not
				// at all.
				if (toRestClockTimeMap != null && toRestClockTimeMap.size() != 0 && toRestClockPointDTO.getTimeType() != ClockPointEnum.EQUAL && toRestClockPointDTO.getTimeType() != ClockPointEnum.EMPTY) {
					String toRestClockTime = toRestClockTimeMap.get("signdate") + " " + toRestClockTimeMap.get("signtime");
					int betweenMinute = 0;
					// Early going-off record: beyond dtzddxfz, both ends move back by dtzddxfz and
					// the point stays BEFORE. Within it, only the return moves back, by the gap
					// rounded down in dtdxhs units.
					if (toRestClockPointDTO.getTimeType() == ClockPointEnum.BEFORE) {
						betweenMinute = DateUtil.getBetWeenMinutes(toRestClockTime, toRestClassTime);
						if (betweenMinute > dtzddxfz) {
							toRestClockPointDTO.setElasticTime(DateUtil.beforeMinutes(toRestClassTime, dtzddxfz));
							toRestClockPointDTO.setTimeType(ClockPointEnum.BEFORE);
							endRestClockPointDTO.setElasticTime(DateUtil.beforeMinutes(endRestClassTime, dtzddxfz));
						} else {
                            betweenMinute = new Double(Utils.getItemdurationDown(dtdxhs, AccountingUnitEnum.MINUTES.getKey(), betweenMinute, AccountingUnitEnum.MINUTES)).intValue();
							endRestClockPointDTO.setElasticTime(DateUtil.beforeMinutes(endRestClassTime, betweenMinute));

						}
					} else if (toRestClockPointDTO.getTimeType() == ClockPointEnum.AFTER) {
						// Late going-off record: the return moves forward by the gap rounded down
						// in dtdxhs units. When the rounded gap exceeds dtzddxfz, both points are
						// capped at dtzddxfz.
						betweenMinute = DateUtil.getBetWeenMinutes(toRestClassTime, toRestClockTime);
                        betweenMinute = new Double(Utils.getItemdurationDown(dtdxhs, AccountingUnitEnum.MINUTES.getKey(), betweenMinute, AccountingUnitEnum.MINUTES)).intValue();
						endRestClockPointDTO.setElasticTime(DateUtil.AfterMinutes(endRestClassTime, betweenMinute));

						if (betweenMinute > dtzddxfz) {
							toRestClockPointDTO.setElasticTime(DateUtil.AfterMinutes(toRestClassTime, dtzddxfz));
							toRestClockPointDTO.setTimeType(ClockPointEnum.AFTER);
							endRestClockPointDTO.setElasticTime(DateUtil.AfterMinutes(endRestClassTime, dtzddxfz));
						} else {
                            betweenMinute = new Double(Utils.getItemdurationDown(dtdxhs, AccountingUnitEnum.MINUTES.getKey(), betweenMinute, AccountingUnitEnum.MINUTES)).intValue();
							endRestClockPointDTO.setElasticTime(DateUtil.AfterMinutes(endRestClassTime, betweenMinute));
						}
					}
					// Within dtzddxfz, the going-off point becomes EQUAL at its actual record
					// time. Example: rest 12:00-13:00, dtzddxfz 30, record at 11:50: the gap is
					// 10, the going-off elastic time becomes 11:50, and if rounding leaves 10 the
					// return moves to 12:50.
					if (betweenMinute <= dtzddxfz) {
						toRestClockPointDTO.setElasticTime(toRestClockTime);
						toRestClockPointDTO.setTimeType(ClockPointEnum.EQUAL);

					}
					// The rest segment's own dtkssj/dtjssj are overwritten with the time part
					// after the space, so elastic times must be in date-and-time form. The change
					// is visible in the returned scheduleResult.
					restSchedule.put("dtkssj", toRestClockPointDTO.getElasticTime().split(" ")[1]);
					restSchedule.put("dtjssj", endRestClockPointDTO.getElasticTime().split(" ")[1]);

					int tqdkfzs = 60;
					// Early window for the return point: the following segment's tqdkfzs, else the
					// gap back from the original rest end, else 60.
					if (Util.null2String(endRestSchedule.get(0).get("tqdkfzs")).equals("") && !"".equals(getBeforeClockTime(needClockDateList,dtjssj))) {
						tqdkfzs = DateUtil.getBetWeenMinutes(getBeforeClockTime(needClockDateList,dtjssj),dtjssj);
					}else{
						tqdkfzs = Util.null2String(endRestSchedule.get(0).get("tqdkfzs")).equals("")?60:Integer.valueOf(endRestSchedule.get(0).get("tqdkfzs").toString());
					}
					// The return point's record is searched again around its elastic time with the
					// usual START rules. When that time is not itself in needClockDateList, the
					// previous/next lookups return empty strings and only the tqdkfzs window
					// limits an earlier record.
					Map<ClockPointEnum, Map<String, Object>> ksdkNearestClcokInTime = Utils.getNearestClcokInTimeCmd(endRestClockPointDTO.getElasticTime(), clockInTimeList);
					ClockPointEnum timeType = ClockPointEnum.EMPTY;
					if (ksdkNearestClcokInTime.get(ClockPointEnum.EQUAL) != null) {
						timeType = ClockPointEnum.EQUAL;
					}
					if (ClockPointEnum.EMPTY.equals(timeType) && ksdkNearestClcokInTime.get(ClockPointEnum.BEFORE) != null) {
						String clockInTime = ksdkNearestClcokInTime.get(ClockPointEnum.BEFORE).get("signdate") + " " + ksdkNearestClcokInTime.get(ClockPointEnum.BEFORE).get("signtime");
						if (DateUtil.getTime(clockInTime).compareTo(DateUtil.getTime(DateUtil.beforeMinutes(endRestClockPointDTO.getElasticTime(), tqdkfzs))) >= 0 && (getBeforeClockTime(needClockDateList,endRestClockPointDTO.getElasticTime()).equals("") || DateUtil.getTime(clockInTime).compareTo(DateUtil.getTime(getBeforeClockTime(needClockDateList,endRestClockPointDTO.getElasticTime()))) > 0)) {
							timeType = ClockPointEnum.BEFORE;
						}
					}
					if (ClockPointEnum.EMPTY.equals(timeType) && ksdkNearestClcokInTime.get(ClockPointEnum.AFTER) != null) {
						String clockInTime = ksdkNearestClcokInTime.get(ClockPointEnum.AFTER).get("signdate") + " " + ksdkNearestClcokInTime.get(ClockPointEnum.AFTER).get("signtime");
						if (getNextClockTime(needClockDateList,endRestClockPointDTO.getElasticTime()).equals("") || DateUtil.getTime(clockInTime).compareTo(DateUtil.getTime(getNextClockTime(needClockDateList,endRestClockPointDTO.getElasticTime()))) < 0) {
							timeType = ClockPointEnum.AFTER;
						}
					}
					// classTime is kept and only the record and timeType change. The final
					// neighbour pass therefore compares this point using its elastic time.
					endRestClockPointDTO.setClockTime(ksdkNearestClcokInTime.get(timeType));
					endRestClockPointDTO.setTimeType(timeType);
				}

			}
		}
	}


}
