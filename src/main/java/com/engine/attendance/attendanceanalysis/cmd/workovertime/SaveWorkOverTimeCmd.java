/*
 * Computes how many minutes of overtime a user is credited for one analysis day. It converts those
 * minutes into the overtime item's accounting unit and stores an overtime result row keyed by user
 * and date. execute reads the first configured overtime item and applies a start threshold. When
 * ccclfs is "2", it then trims the minutes against daily, weekly and monthly caps, using the
 * results already recorded for the user in that month. If the item is set to turn overtime into
 * leave, a leave-quota row with expiry, carry-over and overdue dates is written before the
 * overtime row.
 */
package com.engine.attendance.attendanceanalysis.cmd.workovertime;

import com.engine.attendance.enums.AccountingUnitEnum;
import com.engine.attendance.enums.CheckBoxEnum;
import com.engine.attendance.enums.DateTypeEnum;
import com.engine.attendance.enums.DelayTypeEnum;
import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.engine.common.util.Utils;
import com.engine.core.interceptor.CommandContext;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.TimeUtil;
import weaver.general.Util;

/**
 * 加班时长分配
 */
public class SaveWorkOverTimeCmd extends AbstractCommonCommand<Map<String, Object>> {
    private static final Logger log = LoggerFactory.getLogger(SaveWorkOverTimeCmd.class);

    /**
     * Stores the caller's map in the inherited params field; execute and the update helpers read
     * all inputs, including formmodeIdMap, from it.
     */
    public SaveWorkOverTimeCmd(Map<String, Object> params) {
        this.params = params;
    }

    public BizLogContext getLogContext() {
        return null;
    }

    /**
     * Only the first entry of workTimeBeLateItems is used, and jbsc is taken in minutes, so every
     * hour limit below is multiplied by 60 before comparing. It returns early with duration "0"
     * and writes nothing when the minutes fall below the start threshold, end up zero or negative,
     * or either actual start or end time is blank.
     */
    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        List<Map<String, Object>> workTimeBeLateItems = (List<Map<String, Object>>) params.get("workTimeBeLateItems");        //获取植入的加班数据
        double jbsc = Double.valueOf(params.get("jbsc").toString());                                                                                          //实际加班时长(分钟)
        Map<String, Object> scheduleMap = (Map<String, Object>) params.get("scheduleMap");  //日期类型
        Map<String, Object> workOverTimeItems = Maps.newHashMap();                         //返回当前加班考勤项目和折算时长

        String ccclfs = Util.null2String(workTimeBeLateItems.get(0).get("ccclfs"));                   //是否转加班计算
        String rzdjbxss = Util.null2String(workTimeBeLateItems.get(0).get("rzdjbxss"));               //日最大加班小时数(小时)
        String yzdjbxss = Util.null2String(workTimeBeLateItems.get(0).get("yzdjbxss"));               //月最大加班小时数(小时)
        String zzdjbxss = Util.null2String(workTimeBeLateItems.get(0).get("zzdjbxss"));               //周最大加班小时数(小时)

        String jbzdzjqye = Util.null2String(workTimeBeLateItems.get(0).get("jbzdzjqye"));             //加班自动转假期额度
        String jbqsfzs = Util.null2String(workTimeBeLateItems.get(0).get("jbqsfzs"));                 //加班起算阀值
        String ccqszhdhsfzs = Util.null2String(workTimeBeLateItems.get(0).get("ccqszhdhsfzs"));       //超出起算折合到后起算阀值

        // hsl and hsdw are the overtime item's conversion amount and unit; a blank hsl makes
        // Double.valueOf throw, so the item must carry one.
        double workOverTimeHsl = Double.valueOf(Util.null2String(workTimeBeLateItems.get(0).get("hsl")));
        String workOverTimeHsdw = Util.null2String(workTimeBeLateItems.get(0).get("hsdw"));

        String analysisDate = Util.null2String(params.get("analysisDate"));                      //当前加班日期
        String realityStartTime = Util.null2String(params.get("realityStartTime"));
        String realityEndime = Util.null2String(params.get("realityEndime"));
        List<Map<String, Object>> attendanceItems = (List<Map<String, Object>>) params.get("attendanceItems");
        // diffdays is used as the last day number of the analysis month when building the month
        // query range.
        long diffdays = Long.valueOf(Util.null2String(params.get("diffdays")));

        String rqlx = Util.null2String(scheduleMap.get("rqlx"));

        List<Map<String, Object>> workOverTimeResults = null;

        String userId = Util.null2String(params.get("userId"));                           //加班分摊人员
        // With a threshold, e.g. jbqsfzs 30 and jbsc 20, the day counts as no overtime. At or
        // above it, when ccqszhdhsfzs is set, only the minutes above the threshold go through
        // getItemdurationDown with ccqszhdhsfzs as the amount, and the integer result is added
        // back to the threshold; for jbsc 95 that passes 65.
        if (!"".equals(jbqsfzs)) {
            if (jbsc < Integer.valueOf(jbqsfzs)) {
                workOverTimeItems.put("item", workTimeBeLateItems.get(0).get("key"));
                workOverTimeItems.put("itemduration", "0");
                return workOverTimeItems;
            } else if (jbsc >= Integer.valueOf(jbqsfzs) && !"".equals(ccqszhdhsfzs)) {
                jbsc = Double.valueOf(Utils.getItemdurationDown(Integer.valueOf(ccqszhdhsfzs), AccountingUnitEnum.MINUTES.getKey(), (Double.valueOf(jbsc).intValue() - Integer.valueOf(jbqsfzs)), AccountingUnitEnum.MINUTES)).intValue() + Integer.valueOf(jbqsfzs);
            }
        }

        // Checked after the threshold step because that step can change jbsc; both actual times
        // must be present because they are split into date and time for the stored row.
        if (jbsc<=0 || "".equals(realityStartTime) || "".equals(realityEndime)){
            workOverTimeItems.put("item", workTimeBeLateItems.get(0).get("key"));
            workOverTimeItems.put("itemduration", "0");
            return workOverTimeItems;
        }

        // The month's recorded results are loaded once here and shared by the week and month caps.
        // The range runs from day 01 to day diffdays of the analysis month, e.g. analysisDate
        // Y-M-15 with diffdays 31 gives Y-M-01 to Y-M-31.
        if ("2".equals(ccclfs) && workOverTimeResults==null) {                    //是否转加班计算
            String startDate = analysisDate.split("-")[0] + "-" + analysisDate.split("-")[1] + "-01";
            String endDate = analysisDate.split("-")[0] + "-" + analysisDate.split("-")[1] + "-" + diffdays;
            workOverTimeResults = getWorkOverTimeResults(startDate, endDate, userId);
        }

        // The daily cap applies only on work days and shift-change days; e.g. rzdjbxss 2 caps jbsc
        // at 120 minutes.
        if ("2".equals(ccclfs) && !"".equals(rzdjbxss) && (DateTypeEnum.WORK_DAY.getKey().equals(rqlx) || DateTypeEnum.CHANGECLASS.getKey().equals(rqlx))) {
            double maxDayTime = Double.valueOf(rzdjbxss) * 60;
            if (jbsc > maxDayTime) {
                jbsc = maxDayTime;
            }
        }

        // The caps run in order day, week, month, each on the already reduced jbsc. Week example:
        // a cap of 10 hours is 600 minutes; if other days of the week already hold 550 and jbsc is
        // 120, the total of 670 is over the cap, so jbsc becomes 50. It becomes 0 if the week is
        // already full. The week total only sees records loaded for the analysis month.
        if ("2".equals(ccclfs) && !"".equals(zzdjbxss)) {
            double weekTime = getWeekTime(workOverTimeResults, analysisDate);
            double maxWeekTime = Double.valueOf(zzdjbxss) * 60;
            double time = jbsc + weekTime;
            if (time > maxWeekTime) {
                jbsc = Math.max(maxWeekTime - weekTime, 0);
            }
        }

        // Same trimming against the month total, which leaves out records starting on the analysis
        // date.
        if ("2".equals(ccclfs) && !"".equals(yzdjbxss)) {
            double monthTime = getMonthTime(workOverTimeResults, analysisDate);
            double maxMonthTime = Double.valueOf(yzdjbxss) * 60;
            double time = jbsc + monthTime;
            if (time > maxMonthTime) {
                jbsc = Math.max(maxMonthTime - monthTime, 0);
            }
        }
        log.info("最终加班时长: {}", jbsc);
        workOverTimeItems.put("item", workTimeBeLateItems.get(0).get("key"));
        // jbsc is rounded to whole minutes and then converted into the overtime item's unit; this
        // value is both returned and stored as sjjbsc.
        double itemduration = Utils.getItemdurationDown(workOverTimeHsl, workOverTimeHsdw, Long.valueOf(Math.round(jbsc)).intValue(), AccountingUnitEnum.MINUTES);
        workOverTimeItems.put("itemduration", itemduration);
        // The user-date pair serves as lyid for both the overtime and the leave rows, so
        // reanalysing the same day finds the rows written earlier.
        String id = userId + "-" + analysisDate;

        Map<String, Object> insertParam = Maps.newHashMap();
        insertParam.put("jbry", userId);
        insertParam.put("sjksrq", realityStartTime.split(" ")[0]);
        insertParam.put("sjkssj", realityStartTime.split(" ")[1]);
        insertParam.put("sjjsrq", realityEndime.split(" ")[0]);
        insertParam.put("sjjssj", realityEndime.split(" ")[1]);
        insertParam.put("sjjbsc", itemduration);
        insertParam.put("jbjgly", "4");
        insertParam.put("jblx", workTimeBeLateItems.get(0).get("key"));
        insertParam.put("lyid", userId + "-" + analysisDate);
        insertParam.put("zt", "1");
        // These amounts start at zero; they are filled only when overtime is converted to leave,
        // and updateOverTimeResult copies stored used values over them.
        insertParam.put("eddxsc", 0);
        insertParam.put("edjxsc", 0);
        insertParam.put("ydxsc", 0);
        insertParam.put("wdxsc", 0);

            /*
                加班自动转换假期额度
            */
        if (CheckBoxEnum.CHECKED.getKey().equals(jbzdzjqye)) {

            // The leave row is linked to the leave item named by zrdjb and to the same lyid.
            Map<String, Object> insertHoliDayParam = Maps.newHashMap();

            insertHoliDayParam.put("ygid", userId);
            insertHoliDayParam.put("jqid", workTimeBeLateItems.get(0).get("zrdjb"));
            insertHoliDayParam.put("lyid", userId + "-" + analysisDate);

            //获取可转调休时长
            Map<String, Object> holidayItem = getHolidayItem(workTimeBeLateItems.get(0).get("zrdjb").toString(), attendanceItems);
            // Available leave is converted from jbsc truncated to whole minutes, using the leave
            // item's own hsl and hsdw. It can therefore differ from itemduration, which rounds and
            // uses the overtime item's unit. Unused leave (wxsc) starts equal to it.
            double ktsc = Utils.getItemdurationDown(Double.valueOf(holidayItem.get("hsl").toString()), holidayItem.get("hsdw").toString(), Double.valueOf(jbsc).intValue(), AccountingUnitEnum.MINUTES);
            insertHoliDayParam.put("ktsc", ktsc);
            insertHoliDayParam.put("yxsc", 0);
            insertHoliDayParam.put("wxsc", ktsc);

            insertHoliDayParam.put("ztsc", 0);
            insertHoliDayParam.put("jxsc", 0);
            insertHoliDayParam.put("yqsc", 0);
            insertHoliDayParam.put("yqyxsc", 0);
            insertHoliDayParam.put("zfsc", 0);

            // With conversion on, eddxsc and wdxsc on the overtime row both take itemduration.
            insertParam.put("eddxsc", itemduration);
            insertParam.put("wdxsc", itemduration);
            //计算失效日期
            String yesxrq = Util.null2String(workTimeBeLateItems.get(0).get("yesxrq"));   //失效日期
            // yesxrq picks how sxrq is derived from the analysis date; for any other value sxrq
            // stays unset.
            if ("0".equals(yesxrq)) {
                insertHoliDayParam.put("sxrq", DateUtil.lastMonth(analysisDate, DateUtil.yyyyMMdd));
            } else if ("1".equals(yesxrq)) {
                insertHoliDayParam.put("sxrq", DateUtil.lastMonth(analysisDate) + "-01");
            } else if ("2".equals(yesxrq)) {
                insertHoliDayParam.put("sxrq", DateUtil.AfterDay(analysisDate, 1));
            }

            //计算结转日期
            String yekyzq = Util.null2String(workTimeBeLateItems.get(0).get("yekyzq"));
            // jzrq is built from sxrq. Values 0 to 4 add 1, 2, 3, 6 or 12 months; 5 and 6 use the
            // quarter and half-year helpers; 7 takes the year of sxrq followed by -12-31. These
            // branches read sxrq, so it must have been set above.
            if ("0".equals(yekyzq)) {
                insertHoliDayParam.put("jzrq", DateUtil.nextMonth(insertHoliDayParam.get("sxrq").toString(), 1, DateUtil.yyyyMMdd));
            } else if ("1".equals(yekyzq)) {
                insertHoliDayParam.put("jzrq", DateUtil.nextMonth(insertHoliDayParam.get("sxrq").toString(), 2, DateUtil.yyyyMMdd));
            } else if ("2".equals(yekyzq)) {
                insertHoliDayParam.put("jzrq", DateUtil.nextMonth(insertHoliDayParam.get("sxrq").toString(), 3, DateUtil.yyyyMMdd));
            } else if ("3".equals(yekyzq)) {
                insertHoliDayParam.put("jzrq", DateUtil.nextMonth(insertHoliDayParam.get("sxrq").toString(), 6, DateUtil.yyyyMMdd));
            } else if ("4".equals(yekyzq)) {
                insertHoliDayParam.put("jzrq", DateUtil.nextMonth(insertHoliDayParam.get("sxrq").toString(), 12, DateUtil.yyyyMMdd));
            } else if ("5".equals(yekyzq)) {
                insertHoliDayParam.put("jzrq", DateUtil.getCurrentQuarter(insertHoliDayParam.get("sxrq").toString()));
            } else if ("6".equals(yekyzq)) {
                insertHoliDayParam.put("jzrq", DateUtil.getCurrentHalfYear(insertHoliDayParam.get("sxrq").toString()));
            } else if ("7".equals(yekyzq)) {
                insertHoliDayParam.put("jzrq", insertHoliDayParam.get("sxrq").toString().split("-")[0] + "-12-31");
            }


            //计算逾期失效日期
            String zdyqsc = Util.null2String(workTimeBeLateItems.get(0).get("zdyqsc"));
            // yqsxrq adds 1, 2, 3, 6 or 12 months to jzrq according to the delay type; no match
            // leaves it unset.
            if (DelayTypeEnum.ONE_MONTH.getKey().equals(zdyqsc)) {
                insertHoliDayParam.put("yqsxrq", DateUtil.nextMonth(insertHoliDayParam.get("jzrq").toString(), 1, DateUtil.yyyyMMdd));
            } else if (DelayTypeEnum.TWO_MONTH.getKey().equals(zdyqsc)) {
                insertHoliDayParam.put("yqsxrq", DateUtil.nextMonth(insertHoliDayParam.get("jzrq").toString(), 2, DateUtil.yyyyMMdd));
            } else if (DelayTypeEnum.THREE_MONTH.getKey().equals(zdyqsc)) {
                insertHoliDayParam.put("yqsxrq", DateUtil.nextMonth(insertHoliDayParam.get("jzrq").toString(), 3, DateUtil.yyyyMMdd));
            } else if (DelayTypeEnum.HALF_YEAR.getKey().equals(zdyqsc)) {
                insertHoliDayParam.put("yqsxrq", DateUtil.nextMonth(insertHoliDayParam.get("jzrq").toString(), 6, DateUtil.yyyyMMdd));
            } else if (DelayTypeEnum.ONE_YEAR.getKey().equals(zdyqsc)) {
                insertHoliDayParam.put("yqsxrq", DateUtil.nextMonth(insertHoliDayParam.get("jzrq").toString(), 12, DateUtil.yyyyMMdd));
            }
            // The leave row is written before the overtime row, and both use the same id.
            updateholidayResult(id, insertHoliDayParam);
        }
        updateOverTimeResult(id, insertParam);
        return workOverTimeItems;
    }

    /**
     * 当月加班所有记录
     */
    public List<Map<String, Object>> getWorkOverTimeResults(String startDate, String endDate, String userId) {
        // The join brings each record's item unit hsdw, so durations stored in different units can
        // be summed in minutes. Only records whose start and end dates both fall inside the range
        // are returned.
        String sql = "select a.sjjbsc,a.sjksrq,a.sjjsrq,b.hsdw from uf_jcl_kq_jbjg a left join uf_jcl_kq_kqxm b on a.jblx=b.id where a.jbry=? and a.sjksrq>=? and a.sjjsrq<=?";
        List<Map<String, Object>> dataList = DbTools.getSqlToList(sql, userId, startDate, endDate);
        return dataList;
    }

    /**
     * 加班结果的实际加班时长按各自项目的核算单位折算成分钟后合计
     */
    private double totalMinutes(List<Map<String, Object>> list) {
        // Each sjjbsc is converted to minutes with its own hsdw before summing; an empty list
        // gives 0.
        return list.stream().mapToDouble(e -> Utils.converTimeToMinute(Utils.convertDouble(e.get("sjjbsc")), Util.null2String(e.get("hsdw")))).sum();
    }

    /**
     * 当天加班记录
     */
    public double getWorkDayTime(List<Map<String, Object>> dataList, String date) {
        // Matches sjksrq by exact string, so the stored date must use the same format as date.
        List<Map<String, Object>> list = dataList.stream().filter(e -> date.equals(e.get("sjksrq"))).collect(Collectors.toList());
        return totalMinutes(list);
    }

    /**
     * 周加班记录
     */
    public double getWeekTime(List<Map<String, Object>> dataList, String date) {
        // Day 0 is treated as 7, so the window runs from day-1 days before date to 7-day days
        // after, always seven days; e.g. day 3 gives two days back and four forward.
        int day = TimeUtil.getDayOfWeek(date);
        if (day == 0) {
            day = 7;
        }
        String startDate = DateUtil.beforeDay(date, day - 1);
        String endDate = DateUtil.AfterDay(date, 7 - day);
        List<Map<String, Object>> list = dataList.stream().filter(e -> {
            String sjksrq = Util.null2String(e.get("sjksrq"));
            // Records on the analysis date are left out so the day being computed, including its
            // earlier saved result, is not counted twice against the cap.
            if (DateUtil.getTime(sjksrq).compareTo(DateUtil.getTime(startDate)) >= 0 && DateUtil.getTime(sjksrq).compareTo(DateUtil.getTime(endDate)) <= 0 && DateUtil.getTime(sjksrq).compareTo(DateUtil.getTime(date)) != 0) {
                return true;
            } else {
                return false;
            }
        }).collect(Collectors.toList());
        return totalMinutes(list);
    }

    /**
     * 当月加班记录
     */
    public double getMonthTime(List<Map<String, Object>> dataList, String date) {
        // The list is already limited to the month, so this only drops records starting on date;
        // sjksrq must be non-null here.
        List<Map<String, Object>> list = dataList.stream().filter(e -> DateUtil.getTime(e.get("sjksrq").toString()).compareTo(DateUtil.getTime(date)) != 0).collect(Collectors.toList());
        return totalMinutes(list);
    }

    /**
     * 更新员工加班结果
     */
    public void updateOverTimeResult(String lyid, Map<String, Object> insertParam) {
        // When a row for lyid exists, its edjxsc and ydxsc are kept, and wdxsc is recomputed as
        // eddxsc minus ydxsc with two decimals, e.g. 3.5 and 1 give 2.50. Otherwise the zeros set
        // in execute are written.
        if (!"".equals(lyid)) {
            String sql = "select edjxsc,ydxsc from uf_jcl_kq_jbjg where lyid=?";
            List<Map<String, Object>> overTimeResultList = DbTools.getSqlToList(sql, lyid);
            if (overTimeResultList.size() > 0) {
                Map<String, Object> overTimeResult = overTimeResultList.get(0);
                insertParam.put("edjxsc", overTimeResult.get("edjxsc"));
                insertParam.put("ydxsc", overTimeResult.get("ydxsc"));

                double eddxsc = Utils.convertDouble(insertParam.get("eddxsc"));
                double ydxsc = Utils.convertDouble(overTimeResult.get("ydxsc"));
                insertParam.put("wdxsc", String.format("%.2f", eddxsc - ydxsc));
            }
        }
        // The form mode id map from params is passed along with the table name and fields.
        Utils.InsertFormTable("uf_jcl_kq_jbjg", insertParam, (Map<String, Object>) params.get("formmodeIdMap"));
    }

    /**
     * 更新员工假期结果
     */
    public void updateholidayResult(String lyid, Map<String, Object> insertParam) {
        // ktsc is read first because it decides both the remaining balance and whether a row is
        // written at all.
        double ktsc = Utils.convertDouble(insertParam.get("ktsc"));
        if (!"".equals(lyid)) {
            String sql = "select yxsc,ztsc,zfsc,jxsc,yqsc,yqyxsc from uf_jcl_kq_jqye where lyid=?";
            List<Map<String, Object>> holidayList = DbTools.getSqlToList(sql, lyid);
            if (holidayList.size() > 0) {
                Map<String, Object> holidayMap = holidayList.get(0);
                insertParam.put("yxsc", holidayMap.get("yxsc"));
                insertParam.put("ztsc", holidayMap.get("ztsc"));
                insertParam.put("zfsc", holidayMap.get("zfsc"));
                insertParam.put("jxsc", holidayMap.get("jxsc"));
                insertParam.put("yqsc", holidayMap.get("yqsc"));
                insertParam.put("yqyxsc", holidayMap.get("yqyxsc"));

                // Remaining leave is ktsc minus the stored yxsc, ztsc and zfsc, formatted with two
                // decimals; e.g. ktsc 8, yxsc 2, ztsc 1, zfsc 0 give 5.00.
                double wxsc = ktsc - Utils.convertDouble(insertParam.get("yxsc")) - Utils.convertDouble(holidayMap.get("ztsc")) - Utils.convertDouble(holidayMap.get("zfsc"));
                insertParam.put("wxsc", String.format("%.2f", wxsc));
            } else if (ktsc == 0) {
                insertParam.put("lyid", lyid);
            }
            Utils.InsertFormTable("uf_jcl_kq_jqye", insertParam, (Map<String, Object>) params.get("formmodeIdMap"));
        } else if (ktsc != 0) {
            Utils.InsertFormTable("uf_jcl_kq_jqye", insertParam, (Map<String, Object>) params.get("formmodeIdMap"));
        }
    }

    /**
     * 获取加班自动转假期类型信息
     */
    public Map<String, Object> getHolidayItem(String holidayId, List<Map<String, Object>> attendanceItems) {
        // Prefers the attendance items already passed in, matched by key with equals, and queries
        // the database only when none match. The id is expected to exist in one of the two, since
        // the first row is read without a size check.
        List<Map<String, Object>> holidayList = attendanceItems.stream().filter(e -> e.get("key").equals(holidayId)).collect(Collectors.toList());
        if (holidayList.size() > 0) {
            return holidayList.get(0);
        } else {
            String sql = "select hsl,hsdw from uf_jcl_kq_kqxm where id=?";
            holidayList = DbTools.getSqlToList(sql, holidayId);
            return holidayList.get(0);
        }
    }


}
