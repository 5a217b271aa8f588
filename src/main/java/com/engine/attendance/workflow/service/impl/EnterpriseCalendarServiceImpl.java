/*
 * Generates one year of daily rows for a calendar record from uf_jcl_kq_rlmc and replaces that
 * year's rows in uf_jcl_kq_rlxx. initCalendar walks every day of the year with one Calendar and
 * lets createDateInfo fill in the solar and lunar dates, weekday index, solar term and festival
 * names, and a day type. It then marks rest days (rqlx 2) by the calendar's dxzsz setting: 0 and 2
 * use fixed weekday lists, and 1 alternates double and single rest weeks. For setting 1 with
 * asynjx checked, checkFirstWeekRest reads the previous year's stored rows to choose the first
 * week's kind; if none are found, the dxzz choice stands.
 */
package com.engine.attendance.workflow.service.impl;

import com.engine.attendance.enums.CheckBoxEnum;
import com.engine.attendance.workflow.service.EnterpriseCalendarService;
import com.engine.common.util.CommonUtil;
import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.engine.common.util.LunarCalendar;
import com.engine.common.util.SolarTermsUtil;
import com.engine.common.util.Utils;
import com.engine.core.impl.Service;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import weaver.general.BaseBean;
import weaver.general.Util;

public class EnterpriseCalendarServiceImpl extends Service implements EnterpriseCalendarService{

    BaseBean bs = new BaseBean();

    /**
     * 日历设置初始化日历本年月信息
     */
    @Override
    public Map<String, Object> initCalendar(Map<String, Object> params) {

        Map<String, Object> result = new HashMap<>();
        String yearStr = Util.null2String(params.get("year"));
        String calendarId = Util.null2String(params.get("calendarId"));
        // Both values are required before any parsing or database access.
        if("".equals(yearStr) || "".equals(calendarId)){
            result.put("status", "false");
            result.put("message", "年份和日历必填！");
            return result;
        }
        // A non-numeric year throws NumberFormatException here.
        int year = Integer.parseInt(yearStr);
            
        String sql = "select * from uf_jcl_kq_rlmc where id = ?";
        Map<String, Object> data = DbTools.getSqlToMap(sql, calendarId);
         // 组织
        // 日历id仅允许数字，后续SQL会拼接该值
        if(data.size()>0 && calendarId.matches("\\d+")) {
            // Every generated row is stamped with this organisation as szjg.
            String org = Util.null2String(data.get("szjg"));
            // 休息日设置
            String restDaySetting = Util.null2String(data.get("dxzsz"));
            // 双休休息日、单休休息日
            String doubleRestDays = Util.null2String(data.get("dzxxr"));
            String singleRestDays = Util.null2String(data.get("xzxxr"));
            // 单双休转换设置，为1时首周为双休
            String restDayTransSetting = Util.null2String(data.get("dxzz"));
            // 上年休息日接续
            String transContinue = Util.null2String(data.get("asynjx"));
            // 当前周是否双休
            boolean doubleRestSign = true;
            // doubleRestSign only matters for setting 1. A checked dxzz starts the year on a
            // double rest week, and with asynjx checked the previous year's rows may override
            // that.
            if(restDaySetting.equals("1")){
                doubleRestSign = restDayTransSetting.equals(CheckBoxEnum.CHECKED.getKey());
                if(transContinue.equals(CheckBoxEnum.CHECKED.getKey())){
                    doubleRestSign = checkFirstWeekRest(year,calendarId,doubleRestSign);
                }
            }
            

            // 日历设置获取表id
            Map<String, String> formModeIdMap = Utils.getFormmodeIdMap();
            String formModeId = formModeIdMap.get("uf_jcl_kq_rlxx");

    		// One instance moves through the whole year: it is set to the first of each month,
    		// then advanced one day per inner iteration, so createDateInfo always sees the current
    		// day.
    		Calendar calendar = Calendar.getInstance();
            List<Map<String, Object>> dateInfoList = new ArrayList<>();

            // 获取每个月的数据
            for (int i = 1; i <= 12; i++) {
                calendar.set(year, i - 1, 1);
                int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                // 获取每天的信息
                for (int day = 0; day < daysInMonth; day++) {
                    // 创建包含各种日历信息的对象
                    Map<String, Object> dateInfo = createDateInfo(calendar);

                    // 添加表单id
                    dateInfo.put("formmodeid",formModeId);

                    // 物理表字段
                    dateInfo.put("modeuuid", UUID.randomUUID().toString());
                    dateInfo.put("modedatacreater", "1");
                    dateInfo.put("modedatacreatertype", "0");
                    dateInfo.put("modedatacreatedate", DateUtil.getCurrentTime().split(" ")[0]);
                    dateInfo.put("modedatacreatetime", DateUtil.getCurrentTime().split(" ")[1]);
                    dateInfo.put("rlmc", calendarId);
                    dateInfo.put("nd", yearStr);
                    dateInfo.put("szjg", org);
            
                    // Weekday lists are matched by substring against the single-digit xq, so a
                    // list like "5,6" marks Saturday and Sunday. Days already typed 1 by
                    // createDateInfo are never turned into rest days.
                    if("0".equals(restDaySetting) && doubleRestDays.contains(dateInfo.get("xq").toString()) && !"1".equals(dateInfo.get("rqlx"))){
                        // 设置所有双休日
                        dateInfo.put("rqlx", "2");
                    }else if ("2".equals(restDaySetting) && singleRestDays.contains(dateInfo.get("xq").toString()) && !"1".equals(dateInfo.get("rqlx"))) {
                        dateInfo.put("rqlx", "2");
                    }else if("1".equals(restDaySetting)){
                        // 交替休息
                        if(doubleRestSign && doubleRestDays.contains(dateInfo.get("xq").toString()) && !"1".equals(dateInfo.get("rqlx"))){
                            dateInfo.put("rqlx", "2");
                        }else if(!doubleRestSign && singleRestDays.contains(dateInfo.get("xq").toString()) && !"1".equals(dateInfo.get("rqlx"))){
                            dateInfo.put("rqlx", "2");
                        }
                        // 周日后切换单双休
                        if("6".equals(dateInfo.get("xq"))){
                            // Weeks run Monday to Sunday. The flag flips after every Sunday (xq
                            // 6), whether or not that day is a holiday, and carries across month
                            // boundaries, so a double first week makes the second week single, the
                            // third double, and so on.
                            doubleRestSign = !doubleRestSign;
                        }
                    }

                    // 将包含日历信息的对象添加到表中
                    dateInfoList.add(dateInfo);
                    // 到下一天
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                }
            }

            // 删除对应年份和日历id的数据，避免多次初始化产生重复数据
            String delSql = "delete from uf_jcl_kq_rlxx where rlmc = " + calendarId +" and nd = " + yearStr;
            // Deleting first means a rerun replaces the year rather than adding to it. The delete
            // result is only logged, and the insert runs either way.
            boolean delSign = DbTools.update(delSql);
            bs.writeLog("delSign : " + delSign + ", delSql : " + delSql);

            String tableName = "uf_jcl_kq_rlxx";
            // 批量添加数据
            if(dateInfoList.size()>0){
                bs.writeLog("入库开始---");
                boolean insertSign = CommonUtil.insertBatch(dateInfoList, tableName);
                bs.writeLog("insertSign : " + insertSign);
                
                result.put("status", String.valueOf(insertSign));
                result.put("message", insertSign ? "初始化成功" : "初始化失败， 插入新数据未成功");
            }else{
                result.put("status", "false");
                result.put("message", "初始化失败, 未生成新数据");
            }   
                
        }else{
            // Reached when no calendar row exists for the id, or the id is not all digits.
            result.put("status", "false");
            result.put("message", "初始化失败, 日历信息不存在");
        }

        return result;
    }

    // 校验第一个周末
    private boolean checkFirstWeekRest(int year , String calendarId ,boolean doubleRestSign){

        // Decides from the previous year's stored rows whether the new year's first week is a
        // double rest week. If none of the probed dates exist there, the incoming doubleRestSign
        // is returned unchanged.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, 0, 1);
        String firstDayWeek = getWeek(calendar);
        int lastYear = year - 1;
        int firstIndex = Integer.parseInt(firstDayWeek);
        List<String> lastWeekDays = new ArrayList<>();
        // 利用第一个日期的周天数，便于推算上一年对应的日期
        for(int i = 1;i<=7;i++){
            // Builds seven date strings starting at December 31 minus Jan 1's weekday index. For
            // Jan 1 on a Wednesday (index 2) these are days 29 to 35, of which only 29, 30 and 31
            // can match stored dates; a Sunday (index 6) gives 25 to 31.
            lastWeekDays.add(lastYear+"-12-"+(31-firstIndex));
            firstIndex++;
        }
        String sql = "select * from uf_jcl_kq_rlxx where rlmc = "+calendarId +" and nd ="+lastYear
        +" and rq in ('" + String.join("','", lastWeekDays) + "')";
        List<Map<String,Object>> data = DbTools.getSqlToList(sql);
        int restDayNum = 0;
        // Fewer than two rest days (rqlx 2) among the matched rows gives a double first week; two
        // or more gives a single one.
        if(data.size()>0){
            for (Map<String, Object> map : data) {
                if(Util.null2String(map.get("rqlx")).equals("2")){
                    restDayNum ++;
                }
            }
            // 上年最后一周不足两天休息日时，本年首周为双休
            return restDayNum < 2;
        }
        return doubleRestSign;

    }


    // 创建日历信息
    private Map<String, Object> createDateInfo(Calendar calendar) {
        Map<String,Object> dateInfo = new HashMap<>();
        // A new formatter is made per call. rq uses yyyy-MM-dd, the same form checkFirstWeekRest
        // probes for.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // 日期
        String solarDate = sdf.format(calendar.getTime());
        // 农历日期
        LunarCalendar lunarCalendar = new LunarCalendar(calendar);
        String lunarDate = lunarCalendar.traditionLunarDay();

        // 星期
        String weekIndex = getWeek(calendar);
        // specialDay collects the solar term text with spaces removed, then appends festival names
        // with no separator, so two names on one day run together. getDayType searches this text
        // by substring.
        String specialDay = "";
        // 节气
        SolarTermsUtil solarTermsUtil = new SolarTermsUtil(calendar);
        String termInfo = solarTermsUtil.getSolartermsMsg();
        if(!termInfo.equals("")){
            specialDay = termInfo.replace(" ", "");
        }

        // 节日
        String holidayInfo = getHolidayInfo(calendar, lunarCalendar);
        if(!holidayInfo.equals("")){
            specialDay = specialDay + holidayInfo;
        }

        // 设置日期类型
        String dayType = getDayType(weekIndex,specialDay);

        // 设置
        dateInfo.put("rq",solarDate);
        dateInfo.put("nlrq",lunarDate);
        dateInfo.put("xq",weekIndex);
        // Days without any name store null in mc rather than an empty string.
        dateInfo.put("mc",specialDay.equals("") ? null : specialDay);
        dateInfo.put("rqlx",dayType);

        return dateInfo;
    }

    /**
     * 根据节日名称判断日期类型，法定节日为1，其余为0
     * @param weekIndex
     * @param specialDay
     * @return
     */
    private String getDayType(String weekIndex, String specialDay) {
        String dayType = "0";
        List<String> realHolidayList = new ArrayList<>();
        realHolidayList.add("春节");
        realHolidayList.add("元旦节");
        realHolidayList.add("劳动节");
        realHolidayList.add("国庆节");
        realHolidayList.add("端午节");
        realHolidayList.add("中秋节");
        // getHolidayInfo never produces 清明, so this entry can match only through the solar term
        // text.
        realHolidayList.add("清明");
        // Any listed name found anywhere in the text gives 1; otherwise the day stays 0.
        for (String holiday : realHolidayList) {
            if(specialDay.contains(holiday)){
                dayType = "1";
                break;
            }
        }

        return dayType;
    }

    private String getHolidayInfo(Calendar calendar, LunarCalendar lunarCalendar) {
        String holidayInfo = "";

        // Calendar.MONTH is zero-based, so 1 is added to compare with the month numbers below.
        int solarMonth = calendar.get(Calendar.MONTH) + 1;
        int solarDay = calendar.get(Calendar.DAY_OF_MONTH);

        // 输出公历节日
        if (solarMonth == 1 && solarDay == 1) {
            holidayInfo += "元旦节";
        }
        if (solarMonth == 2 && solarDay == 14) {
            holidayInfo += "情人节";
        }
        if (solarMonth == 3 && solarDay == 8) {
            holidayInfo += "妇女节";
        }
        if (solarMonth == 3 && solarDay == 12) {
            holidayInfo += "植树节";
        }
        if (solarMonth == 4 && solarDay == 1) {
            holidayInfo += "愚人节";
        }
        if (solarMonth == 5 && solarDay == 1) {
            holidayInfo += "劳动节";
        }
        if (solarMonth == 5 && solarDay == 4) {
            holidayInfo += "中国青年节";
        }
        if (solarMonth == 6 && solarDay == 1) {
            holidayInfo += "儿童节";
        }
        if (solarMonth == 7 && solarDay == 1) {
            holidayInfo += "建党节";
        }
        if (solarMonth == 8 && solarDay == 1) {
            holidayInfo += "建军节";
        }
        if (solarMonth == 9 && solarDay == 10) {
            holidayInfo += "教师节";
        }
        if (solarMonth == 10 && solarDay == 1) {
            holidayInfo += "国庆节";
        }

        // 输出农历节日
        int lunarMonth = lunarCalendar.getMonth();
        int lunarDay = lunarCalendar.getDay();
        if (lunarMonth == 1 && lunarDay == 1) {
            holidayInfo += "春节";
        }
        if (lunarMonth == 1 && lunarDay == 15) {
            holidayInfo += "元宵节";
        }
        if (lunarMonth == 5 && lunarDay == 5) {
            holidayInfo += "端午节";
        }
        if (lunarMonth == 7 && lunarDay == 7) {
            holidayInfo += "七夕节";
        }
        if (lunarMonth == 8 && lunarDay == 15) {
            holidayInfo += "中秋节";
        }
        if (lunarMonth == 9 && lunarDay == 9) {
            holidayInfo += "重阳节";
        }
        // New Year's Eve is the last day of the twelfth lunar month. It is found by comparing the
        // day with that month's length from LunarCalendar.monthDays, such as 29 or 30.
        if (lunarMonth == 12) {
            int monthDays = LunarCalendar.monthDays(lunarCalendar.getYear(), lunarMonth);
            if (monthDays == lunarDay) {
                holidayInfo += "除夕";
            }
        }
        return holidayInfo;
    }

    //  计算星期几
    public static String getWeek(Calendar cal){
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so subtracting 2 gives Monday 0 through
        // Saturday 5, and Sunday's -1 is moved to 6.
        int weekIndex = cal.get(Calendar.DAY_OF_WEEK) - 2;
        if (weekIndex < 0){
            weekIndex = 6;
        }
        return String.valueOf(weekIndex);
    }

    
}
