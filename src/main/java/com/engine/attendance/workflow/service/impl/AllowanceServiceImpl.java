/*
 * Builds allowance records for employees over a date range and rewrites them into uf_jcl_kq_cqjt.
 * addAllowanceRecords first works out which allowance items apply to which employee. These are the
 * items listed by active rows of uf_jcl_kq_kqfa, plus the items flagged tyxm = 1, which also reach
 * every other hrmresource id. It then works out which shifts each item is tied to through its
 * sydbc list. Matching attendance rows from uf_jcl_kq_cqjg go, with those lookup maps, to
 * createAllowanceInfo, which measures qualifying minutes per row and item and converts them into a
 * quantity by the item's unit and scale. Rows already stored for the same dates, employees and
 * shifts are deleted before the new rows are batch-inserted, so rerunning a range replaces its
 * records. Times are handled as "yyyy-MM-dd HH:mm" strings, whose lexical order matches time
 * order.
 */
package com.engine.attendance.workflow.service.impl;

import com.engine.attendance.enums.AccountingUnitEnum;
import com.engine.attendance.enums.AttendanceItemTypeEnum;
import com.engine.attendance.enums.CheckBoxEnum;
import com.engine.attendance.enums.ClassBelongToEnum;
import com.engine.attendance.enums.ClassSegmentTypeEnum;
import com.engine.attendance.workflow.service.AllowanceService;
import com.engine.common.util.CommonUtil;
import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.engine.common.util.Utils;
import com.engine.core.impl.Service;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import weaver.conn.RecordSet;
import weaver.general.BaseBean;
import weaver.general.Util;

/**
 * Holds no state besides the logger; every lookup table used here is queried again on each call,
 * so configuration changes apply to the next run.
 */
public class AllowanceServiceImpl extends Service implements AllowanceService {

    /**
     * Logger for progress and errors; writeLog records the size of each intermediate result so a
     * run can be traced step by step.
     */
    BaseBean bs = new BaseBean();

    /**
     * Reads empIds (optional, comma-separated), startDate and endDate from params. The result key
     * holds the batch insert outcome, or false when any step throws; when nothing is inserted the
     * returned map stays empty.
     */
    @Override
    public Map<String, Object> addAllowanceRecords(Map<String, Object> params) {
        Map<String, Object> result = new HashMap<>();
        try{
            String checkEmpIds = Util.null2String(params.get("empIds"));
            List<String> checkEmpIdList = new ArrayList<>();
            // An empty empIds means no restriction; otherwise checkEmpIdList later narrows the
            // employee list to these ids.
            if(!checkEmpIds.equals("")){
                checkEmpIdList = Arrays.asList(checkEmpIds.split(","));
            }

            //获取建模引擎表单
            Map<String,String> formmodeIdMap = Utils.getFormmodeIdMap();
            // The form id of uf_jcl_kq_kqfa is passed with each row id to CommonUtil.getEmpIds to
            // resolve that row's employees; only rows with zt = 0 are read.
            String modeId = formmodeIdMap.get("uf_jcl_kq_kqfa");
            String sql = "select * from uf_jcl_kq_kqfa where zt = 0";
            List<Map<String,Object>> data  = DbTools.getSqlToList(sql);

            //所有通用补贴
            List<String> tyAllowanceIds = new ArrayList<>();
            // Items with tyxm = 1 and xmlx = 7 are the generic allowances: they are added to every
            // employee's list, including employees whom no row of uf_jcl_kq_kqfa covers.
            String tyAllowanceSql = "select * from uf_jcl_kq_kqxm where tyxm = 1 and xmlx = 7";
            List<Map<String,Object>> tyAllowanceData  = DbTools.getSqlToList(tyAllowanceSql);
            for(Map<String,Object> map : tyAllowanceData) {
                tyAllowanceIds.add(map.get("id").toString());
            }
            bs.writeLog("tyAllowanceIds : " + tyAllowanceIds);

            //人员id和补贴id
            Map<String,List<String>> empIdWithAllowanceInfo = new HashMap<>();
            //人员id
            List<String> targetEmpIdList = new ArrayList<>();
            //补贴id
            List<String> targetAllowanceIdList = new ArrayList<>();
            //班次id
            List<String> targetBcIdList = new ArrayList<>();

            //若有通用补贴，则先将其id添加进去
            if(tyAllowanceIds.size() > 0){
                targetAllowanceIdList.addAll(tyAllowanceIds);
            }

            // For each scheme row the covered employees and the row's allowance-type items are
            // collected; a row with no employees or no such items contributes nothing.
            for(Map<String,Object> map : data){
                String dataId = map.get("id").toString();
                //收集所有人员id
                List<String> empIdList = CommonUtil.getEmpIds(dataId,modeId);

                //通过方案id，收集补贴id
                String dtSql = "select * from uf_jcl_kq_kqfa_dt1 a left join uf_jcl_kq_kqxm b on b.id = a.kqxm where a.mainid = " + dataId + " and b.xmlx = " + AttendanceItemTypeEnum.ALLOWANCE.getKey();
                List<Map<String,Object>> dtData = DbTools.getSqlToList(dtSql);

                //方案包含的补贴id
                List<String> allowanceIdList = new ArrayList<>();
                // The same item id can arrive from several rows; this is tolerated because later
                // steps only use contains checks, and the id list is de-duplicated before it is
                // queried.
                dtData.forEach(f-> allowanceIdList.add(f.get("kqxm").toString()));

                //收集补贴信息
                if(allowanceIdList.size() > 0){
                    //收集需要生成补贴的人员和需要计算的补贴id
                    if(empIdList.size() > 0){
                        // targetEmpIdList can hold one employee several times when several rows
                        // cover them; it is only used in IN lists and in contains filtering.
                        targetEmpIdList.addAll(empIdList);
                        targetAllowanceIdList.addAll(allowanceIdList);

                        empIdList.forEach(f->{
                            List<String> valueIdList = new ArrayList<>();
                            // The first row covering an employee seeds a fresh list with that
                            // row's items plus the generic items; each later row appends its items
                            // to that same list. Example: row A gives items 5,6, row B gives 6,
                            // generic is 9, so the list becomes 5,6,9 and then 5,6,9,6.
                            if(empIdWithAllowanceInfo.get(f) == null){
                                empIdWithAllowanceInfo.put(f,new ArrayList<>(allowanceIdList));
                                if(tyAllowanceIds.size() > 0){
                                    valueIdList.addAll(allowanceIdList);
                                    valueIdList.addAll(tyAllowanceIds);
                                    empIdWithAllowanceInfo.put(f,valueIdList);
                                }
                            }else{
                                valueIdList = empIdWithAllowanceInfo.get(f);
                                valueIdList.addAll(allowanceIdList);
                                empIdWithAllowanceInfo.put(f,valueIdList);
                            }
                        });
                    }
                }
            }
            //若存在通用补贴，则收集被排除人员信息
            if(tyAllowanceIds.size() > 0){
                // Every hrmresource id not already targeted gets the generic items only; when no
                // employee was targeted the query returns all employees.
                String empSql = "select id from hrmresource where 1=1 ";
                if(targetEmpIdList.size() > 0){
                    empSql += " and id not in (" + String.join(",",targetEmpIdList) + ")";
                }
                List<Map<String,Object>> empData = DbTools.getSqlToList(empSql);
                for(Map<String,Object> empInfo : empData){
                    targetEmpIdList.add(empInfo.get("id").toString());
                    // All these employees share the one tyAllowanceIds list instance; after this
                    // point it is only read, never appended to.
                    empIdWithAllowanceInfo.put(empInfo.get("id").toString(),tyAllowanceIds);
                }
            }

            //所有待计算补贴的信息
            Map<String,Map<String,Object>> allowanceIdWithKqxmInfo = new HashMap<>();
            //班次信息(班次id和补贴id)
            Map<String,List<String>> bcWithAllowanceInfo = new HashMap<>();

            // Only items with a non-null sydbc reach allowanceIdWithKqxmInfo, so an applicable
            // item tied to no shift never produces a record.
            if(targetAllowanceIdList.size() > 0){
                //补贴id去重
                targetAllowanceIdList = targetAllowanceIdList.stream().distinct().collect(Collectors.toList());
                //查出所有设置发放班次的补贴
                String allowanceWithBcSql = "select * from uf_jcl_kq_kqxm where id in (" + String.join(",",targetAllowanceIdList) + ") and sydbc is not null ";
                List<Map<String,Object>> allowanceWithBcData = DbTools.getSqlToList(allowanceWithBcSql);
                for(Map<String,Object> map : allowanceWithBcData){
                    // sydbc is a comma-separated list of shift ids; each shift id is mapped to
                    // every item naming it. Example: item 5 with sydbc 1,2 and item 6 with 2 give
                    // 1 → [5] and 2 → [5,6].
                    String bcArr = map.get("sydbc").toString();
                    String allowanceId = map.get("id").toString();
                    //保存补贴的项目信息
                    allowanceIdWithKqxmInfo.put(allowanceId,map);

                    //统计班次id所对应的补贴信息
                    List<String> bcList = Arrays.asList(bcArr.split(","));
                    targetBcIdList.addAll(bcList);
                    bcList.forEach(f->{
                        List<String> values = new ArrayList<>();
                        if(bcWithAllowanceInfo.get(f) == null){
                            values.add(allowanceId);
                            bcWithAllowanceInfo.put(f,values);
                        }else{
                            values = bcWithAllowanceInfo.get(f);
                            values.add(allowanceId);
                            bcWithAllowanceInfo.put(f,values);
                        }
                    });
                }
            }

            //日期会拼入sql，按yyyy-MM-dd格式解析后使用
            String startDate = normalizeDate(Util.null2String(params.get("startDate")));
            String endDate = normalizeDate(Util.null2String(params.get("endDate")));
            List<Map<String,Object>> cqData = new ArrayList<>();

            // The empIds restriction is applied after the generic expansion, so it can select
            // employees covered only by generic items; requested ids that no allowance covers are
            // dropped.
            if(checkEmpIdList.size() > 0){
                List<String> finalCheckEmpIdList = checkEmpIdList;
                targetEmpIdList = targetEmpIdList.stream()
                        .filter(f-> finalCheckEmpIdList.contains(f))
                        .collect(Collectors.toList());
            }

            //获取考勤信息
            if(targetEmpIdList.size() > 0 && targetBcIdList.size() > 0){
                targetBcIdList = targetBcIdList.stream().distinct().collect(Collectors.toList());
                // Rows are chosen by employee, an inclusive date range and shift; the dates enter
                // the statement as quoted literals in the normalized yyyy-MM-dd form.
                String cqSql = "select * from uf_jcl_kq_cqjg where ygid in (" + String.join(",",targetEmpIdList) + ")"
                        + " and rq >= '" + startDate + "'"
                        + " and rq <= '" + endDate + "'"
                        + " and bc in ("+ String.join(",",targetBcIdList) +")";
                cqData = DbTools.getSqlToList(cqSql);
            }
            bs.writeLog("cqData_size : " + cqData.size());
            //处理补贴信息
            List<Map<String,String>> allowanceInfoList = createAllowanceInfo(cqData,empIdWithAllowanceInfo,bcWithAllowanceInfo,allowanceIdWithKqxmInfo);
            bs.writeLog("allowanceInfoList_size : " + allowanceInfoList.size());

            //先删除已有数据
            String delSql = "delete from uf_jcl_kq_cqjt" +
                    " where rq >= '" + startDate + "'" +
                    " and rq <= '" + endDate + "'" +
                    " and yg in (" + String.join(",",targetEmpIdList) + ")" +
                    " and bc in ("+ String.join(",",targetBcIdList) + ")";
            // The delete runs even when no new record was computed, so a recalculation that yields
            // nothing leaves the range empty for these employees and shifts.
            boolean delSign = DbTools.update(delSql);
            bs.writeLog("delSign : " + delSign + ", delSql : " + delSql);

            if(allowanceInfoList.size() > 0){
                List<List> dataList = new ArrayList<>();
                // Thirteen placeholders match the thirteen values added per record below, in the
                // same order.
                String insertSql = " insert into uf_jcl_kq_cqjt(formmodeid,modeuuid,modedatacreater,modedatacreatertype,modedatacreatedate,modedatacreatetime,szjg,yg,rq,bc,jtlx,sc,zt)" +
                        " values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
                //建模表单id
                String formmodeId = formmodeIdMap.get("uf_jcl_kq_cqjt");
                for(Map<String,String> map : allowanceInfoList){
                    List<String> list = new ArrayList<>();
                    list.add(formmodeId);
                    // Each record gets a fresh random UUID for modeuuid; the creator fields are
                    // fixed at 1 and 0.
                    list.add(UUID.randomUUID().toString());
                    list.add("1");
                    list.add("0");
                    // getCurrentTime is split on its space into a date part and a time part; it is
                    // called separately for each part, so the two come from two readings of the
                    // clock.
                    list.add(DateUtil.getCurrentTime().split(" ")[0]);
                    list.add(DateUtil.getCurrentTime().split(" ")[1]);
                    list.add(map.get("szjg"));
                    list.add(map.get("yg"));
                    list.add(map.get("rq"));
                    list.add(map.get("bc"));
                    list.add(map.get("jtlx"));
                    list.add(map.get("sc"));
                    list.add(map.get("zt"));
                    dataList.add(list);
                }
                bs.writeLog("dataList_size : " + dataList.size());
                if(dataList.size() > 0){
                    RecordSet rs = new RecordSet();
                    bs.writeLog("津贴数据记录入库开始---");
                    // All records go in through one executeBatchSql call, and result carries its
                    // boolean outcome.
                    boolean insertSign = rs.executeBatchSql(insertSql,dataList);
                    bs.writeLog("insertSign : " + insertSign);
                    result.put("result",insertSign);
                }
            }

        }catch (Exception e){
            // Any exception, such as a date parse failure or a failed query, is logged and
            // reported as result false.
            bs.errorLog("catch error :{}",e);
            result.put("result",false);
        }
        return result;
    }

    /**
     *
     * @param cqData 考勤结果
     * @param empIdWithAllowanceInfo 人员和适用补贴
     * @param bcWithAllowanceInfo 班次和适用补贴
     * @param allowanceIdWithKqxmInfo 可用补贴
     */
    private List<Map<String,String>> createAllowanceInfo(List<Map<String,Object>> cqData,
                                                         Map<String,List<String>> empIdWithAllowanceInfo,
                                                         Map<String,List<String>> bcWithAllowanceInfo,
                                                         Map<String,Map<String,Object>> allowanceIdWithKqxmInfo) {

        // For each attendance row it keeps the items allowed by both the row's shift and the
        // employee. For each of those items it computes qualifying minutes, applies the item's
        // start, step and cap rules, and converts the result to the item's unit. An item with no
        // scale (hsl) yields no record.
        List<Map<String,String>> allowanceInfoList = new ArrayList<>();
        //加班项目id和单位
        Map<String,String> jbKqxmUnitInfo = collectKqxmUnitInfo(AttendanceItemTypeEnum.WORK_OVERTIME.getKey());
        //津贴项目id和单位
        Map<String,String> jtKqxmUnitInfo = collectKqxmUnitInfo(AttendanceItemTypeEnum.ALLOWANCE.getKey());
        //津贴项目id和换算比例
        Map<String,String> jtKqxmCountScaleInfo = collectKqxmCountScaleInfo(AttendanceItemTypeEnum.ALLOWANCE.getKey());
        //班次id和班次详细信息
        Map<String,List<Map<String,Object>>> shiftIdToDetailInfo = collectShiftIdToDetailInfo();
        //班次id和开始时间，开始时间用来判断走前一天还是后一天
        Map<String,String> shiftIdToStartInfo = collectShiftIdToStartInfo();
        //遍历考勤信息，进行计算
        for(Map<String,Object> map : cqData){
            //判断人员和班次是否对应的上津贴，对应不上，则跳过
            String empId = map.get("ygid").toString();
            // A row whose shift or employee has no entry in the lookup maps is skipped below.
            String bc = Util.null2String(map.get("bc"));
            //此班次下的津贴id
            List<String> allowanceIdsByBc = bcWithAllowanceInfo.get(bc);
            //此人员适用的津贴id
            List<String> allowanceIdsByEmp = empIdWithAllowanceInfo.get(empId);

            // Intersection keeps the order of the shift's list. Example: the shift allows 5,6 and
            // the employee has 6,9, so only item 6 is evaluated for this row.
            if(allowanceIdsByBc != null && allowanceIdsByEmp != null){
                allowanceIdsByBc = allowanceIdsByBc.stream().filter(allowanceIdsByEmp::contains).collect(Collectors.toList());
                //过滤完了，若一个也没有了，则跳过
                if(allowanceIdsByBc.size() == 0){
                    continue;
                }
            }else{
                continue;
            }

            //考勤包含的项目id
            List<String> kqxmIdsWithCq = collectKqxmIdsByCq(map);
            //考勤时间
            List<Map<String,String>> jcInfoList = collectJcInfoByCq(map);
            //计算此人在此班次下的加班时长
            Integer overtimeMinutes = collectOvertimeMinutes(map,jbKqxmUnitInfo);
            bs.writeLog("overtimeMinutes : " + overtimeMinutes);
            // countMinutes is assigned on every path that reaches the award rules, so no value
            // carries from one item to the next.
            double countMinutes = 0.0;
            //当天工作时长
            double cqsc = Util.null2String(map.get("cqsc")).equals("") ? 0 : Double.parseDouble(map.get("cqsc").toString());
            //考勤日期
            String cqRq = Util.null2String(map.get("rq"));
            //班次的时间段信息
            List<Map<String,String>> bcTimeRangeList = collectBcTimeRangeInfo(shiftIdToDetailInfo.get(bc),cqRq);

            // Each item is judged on its own against the same row, so one row can yield several
            // records. allowanceInfo is never null here, because both maps were filled from the
            // same query result.
            for(String allowanceId : allowanceIdsByBc){
                //获取此补贴的所有信息
                Map<String,Object> allowanceInfo = allowanceIdWithKqxmInfo.get(allowanceId);
                //补贴适用排除考勤信息
                String banKqxm = Util.null2String(allowanceInfo.get("bxsdxm"));
                // bxsdxm lists excluded item ids; if the row carries any of them, this item is
                // skipped for the row.
                List<String> banKqxmList = new ArrayList<>();
                if(!banKqxm.equals("")){
                    banKqxmList = Arrays.asList(banKqxm.split(","));
                }
                //是否须审核
                String checkSign = Util.null2String(allowanceInfo.get("sfxysh"));
                //累加班次上班时长
                String includeDailyWorkHours = Util.null2String(allowanceInfo.get("ljbcngzsj"));
                //须一次性上班
                String checkOneTimeOnDuty = Util.null2String(allowanceInfo.get("xysjd"));
                //上班点
                String onDutyTime = Util.null2String(allowanceInfo.get("sjd"));
                //上班点所在日期
                String onDutyDate = getOnDutyDate(shiftIdToStartInfo.get(bc),onDutyTime,cqRq);

                //累加每次上班时长（累加上班点以前，上班点以后的上班时长）
                String includeHoursBeforeDutyTime = Util.null2String(allowanceInfo.get("jljxysjdzqdsc"));
                //起算分钟数，未设置时从0起算
                String startMinutes = Util.null2String(allowanceInfo.get("jtqsfzs"));
                // jtqsfzs defaults to 0, so without a threshold any positive countMinutes
                // qualifies.
                if(startMinutes.equals("")){
                    startMinutes = "0";
                }
                //最大分钟数
                String maxMinutes = Util.null2String(allowanceInfo.get("zdhsfzs"));
                //超出后加分钟
                String oneTimeAddMinutes = Util.null2String(allowanceInfo.get("cchsfzs"));

                bs.writeLog("includeDailyWorkHours : " + includeDailyWorkHours + ",checkOneTimeOnDuty : " + checkOneTimeOnDuty + ",onDutyTime : " + onDutyTime
                            + ",includeHoursBeforeDutyTime : " + includeHoursBeforeDutyTime + ",startMinutes : " + startMinutes,
                            "maxMinutes : " + maxMinutes + ",oneTimeAddMinutes : " + oneTimeAddMinutes);

                //判断排除项,若考勤包含排除项，则跳过
                banKqxmList = banKqxmList.stream().filter(kqxmIdsWithCq::contains).collect(Collectors.toList());
                if(banKqxmList.size() > 0){
                    continue;
                }

                //判断是否一次性在上班点以后上班，否，则按照从上班点开始算时长
                if(checkOneTimeOnDuty.equals(CheckBoxEnum.CHECKED.getKey()) && !onDutyTime.equals("")){
                    // With the one-time flag set and a point time given, the point, placed on its
                    // computed date, must fall inside one sign-in/sign-out pair (both ends
                    // inclusive, compared as strings); otherwise the item is skipped. Example:
                    // point 20:00 inside a pair 18:00 to 23:00 on the same date qualifies.
                    boolean onDuty = false;
                    String onDutyTimeWithDate = onDutyDate + " " + onDutyTime;
                    for(Map<String,String> jcInfo : jcInfoList){
                        if(onDutyTimeWithDate.compareTo(jcInfo.get("signIn")) >= 0 && onDutyTimeWithDate.compareTo(jcInfo.get("signOut")) <= 0){
                            onDuty = true;
                            break;
                        }
                    }
                    //若不在上班范围内，则在其他的补贴中判断
                    if(!onDuty){
                        continue;
                    }

                    //判断上班点以前的时长是否也算
                    if(includeHoursBeforeDutyTime.equals(CheckBoxEnum.CHECKED.getKey())) {
                        // When time before the point also counts, the result matches the branch
                        // without a point: overtime minutes, plus cqsc taken as hours times 60
                        // when daily hours are included.
                        countMinutes = overtimeMinutes;
                        //累加工作时长
                        if(includeDailyWorkHours.equals(CheckBoxEnum.CHECKED.getKey())){
                            countMinutes = countMinutes + cqsc * 60;
                        }
                    } else {
                        //得到上班后且上班点以后的冲突时长
                        countMinutes = getMinutesWithAfterPointTime(cqRq, bcTimeRangeList, jcInfoList, overtimeMinutes, onDutyTimeWithDate, includeDailyWorkHours);
                    }
                }else{
                    //直接把加班时长设为计算时长
                    countMinutes = overtimeMinutes;
                    //累加此班次的上班时长
                    if(includeDailyWorkHours.equals(CheckBoxEnum.CHECKED.getKey())){
                        countMinutes = countMinutes + cqsc * 60;
                    }
                }

                //计算要补贴分钟数，
                double allowanceMinutes = 0.0;
                bs.writeLog("countMinutes : " + countMinutes);
                // Only counts strictly above the start qualify; a count equal to the start yields
                // nothing. With a step (cchsfzs), the award is the start plus whole steps of the
                // excess: start 60, step 30 and count 135 give (135−60)/30 = 2.5, floor 2, award
                // 120. With no step, or a step of 0, the award is the start value.
                if(countMinutes > Double.parseDouble(startMinutes)){
                    //分钟数要超过起算分钟数，才需要补贴。累加倍数超出规则，只计算超过起算时长的时长
                    if(!oneTimeAddMinutes.equals("") && !oneTimeAddMinutes.equals("0")){
                        //得到倍数,和超出分钟数，可以为0
                        double multiple = (countMinutes - Double.parseDouble(startMinutes)) / Double.parseDouble(oneTimeAddMinutes);
                        //实际补贴时长
                        allowanceMinutes = Double.parseDouble(startMinutes) + Double.parseDouble(oneTimeAddMinutes)*Math.floor(multiple);
                    }else{
                        allowanceMinutes = Double.parseDouble(startMinutes);
                    }
                    //若超过设置的最大时长，则按照最大时长计算
                    if(!maxMinutes.equals("") && allowanceMinutes > Double.parseDouble(maxMinutes)){
                        // zdhsfzs caps the award, so a cap of 100 turns 120 into 100; an empty cap
                        // sets no limit.
                        allowanceMinutes = Double.parseDouble(maxMinutes);
                    }
                    bs.writeLog("allowanceMinutes : " + allowanceMinutes);

                    // Unit and scale come from the allowance-type maps; an item missing from them
                    // gives empty strings.
                    String allowanceUnit = Util.null2String(jtKqxmUnitInfo.get(allowanceId));
                    String countScale = Util.null2String(jtKqxmCountScaleInfo.get(allowanceId));
                    //根据项目对应的单位计算要补贴的时长
                    if(!countScale.equals("")){
                        double sc = 0.0;
                        if(allowanceUnit.equals(AccountingUnitEnum.DAY.getKey())){
                            // Each unit rounds down to a whole block of scale units. For hours
                            // with scale 0.5, 100 minutes gives 100 % 30 = 10, then (100−10)/60 =
                            // 1.5. A day block is 1440·scale minutes and a minute block is the
                            // scale itself; a unit matching none of the three leaves sc at 0.0.
                            sc = (allowanceMinutes - allowanceMinutes%(1440*Double.parseDouble(countScale)))/1440;
                        }else if(allowanceUnit.equals(AccountingUnitEnum.HOUR.getKey())){
                            sc = (allowanceMinutes - allowanceMinutes%(60*Double.parseDouble(countScale)))/60;
                        }else if(allowanceUnit.equals(AccountingUnitEnum.MINUTES.getKey())){
                            sc = allowanceMinutes - allowanceMinutes%Double.parseDouble(countScale);
                        }
                        bs.writeLog("sc : " + sc);

                        Map<String,String> allowanceInfoItem = new HashMap<>();
                        allowanceInfoItem.put("szjg",Util.null2String(map.get("szjg")));
                        allowanceInfoItem.put("yg",Util.null2String(map.get("ygid")));
                        allowanceInfoItem.put("rq",cqRq);
                        allowanceInfoItem.put("bc",Util.null2String(map.get("bc")));
                        allowanceInfoItem.put("jtlx",allowanceId);
                        // zt is 0 when sfxysh is checked and 1 otherwise.
                        allowanceInfoItem.put("zt",!CheckBoxEnum.CHECKED.getKey().equals(checkSign) ? "1" : "0");
                        //若是一次性，则数量只能是一次，则设置为1
                        if(!allowanceUnit.equals(AccountingUnitEnum.ONCE.getKey())){
                            // A unit equal to the ONCE key stores 1 whatever sc is; any other unit
                            // stores sc with two decimals, e.g. 1.50.
                            allowanceInfoItem.put("sc",String.format("%.2f", sc));
                        }else{
                            allowanceInfoItem.put("sc","1");
                        }

                        allowanceInfoList.add(allowanceInfoItem);
                    }
                }
            }
        }
        return allowanceInfoList;
    }

    /**
     * 将日期解析为yyyy-MM-dd格式，空值原样返回
     */
    private String normalizeDate(String value) {
        // Round-trips the value through LocalDate, trimming surrounding spaces first; an empty
        // value is returned as is, and a value in any other layout raises DateTimeParseException.
        if("".equals(value)){
            return value;
        }
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        return LocalDate.parse(value.trim(), formatter).format(formatter);
    }

    /**
     * 取出所有班次id和其开始时间，班次的开始时间用来判断走前一天还是后一天
     */
    private Map<String, String> collectShiftIdToStartInfo() {
        Map<String,String> shiftIdToStartInfo = new HashMap<>();
        // Maps every shift id in uf_jcl_kq_bcxx to its kssj start time, which getOnDutyDate
        // compares against.
        String sql = "select * from uf_jcl_kq_bcxx";
        List<Map<String, Object>> data = DbTools.getSqlToList(sql);
        for(Map<String, Object> item : data){
            shiftIdToStartInfo.put(item.get("id").toString(),item.get("kssj").toString());
        }
        return shiftIdToStartInfo;
    }

    /**
     * 收集所有班次的详细信息
     */
    private Map<String,List<Map<String,Object>>> collectShiftIdToDetailInfo() {
        Map<String,List<Map<String,Object>>> shiftIdToDetailInfo = new HashMap<>();
        // Loads only WORK_TIME segments and groups them by mainid, the owning shift id, keeping
        // the raw rows; a shift with no such segment has no key and later gets an empty range
        // list.
        String sql = "select * from uf_jcl_kq_bcxx_dt1 where bdlx = " + ClassSegmentTypeEnum.WORK_TIME.getKey();
        List<Map<String, Object>> detailList = DbTools.getSqlToList(sql);
        if(detailList.size() > 0){
            //分组，得到班次的所有详细信息
            shiftIdToDetailInfo = detailList.stream()
                    .collect(Collectors.groupingBy(map -> map.get("mainid").toString(),
                            Collectors.mapping(map -> map, Collectors.toList())));
        }

        return shiftIdToDetailInfo;
    }

    /**
     * 判断上班点是否是次日，是，则此上班点应该在次日的签到签退范围内
     * @param bcStartTime 此班次的开始时间
     * @param onDutyTime 此上班点的时间
     * @param cqRq 考勤日期
     */
    private String getOnDutyDate(String bcStartTime, String onDutyTime, String cqRq) {
        //默认是走次日的
        boolean currentDateSign = false;
        //若上班点为空或不早于班次开始时间，则走当日
        if("".equals(onDutyTime) || onDutyTime.compareTo(bcStartTime) >= 0){
            currentDateSign = true;
        }

        //若走当日
        if(currentDateSign){
            return cqRq;
        }else{
            //走次日
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
            //将原始日期字符串解析为 LocalDate
            LocalDate date = LocalDate.parse(cqRq, formatter);
            //加一天
            LocalDate nextDay = date.plusDays(1);
            //返回次日日期
            return nextDay.format(formatter);
        }
    }

    /**
     *
     * @param cqRq 考勤日期
     * @param bcTimeRangeList 班次的时间范围
     * @param jcInfoList 考勤信息
     * @param overtimeMinutes 加班时长
     * @param onDutyTimeWithDate 带日期的上班点，用来判断统计上班点以后的时长
     * @param includeDailyWorkHours 是否包含上班时长
     */
    private double getMinutesWithAfterPointTime(String cqRq,
                                                List<Map<String, String>> bcTimeRangeList,
                                                List<Map<String, String>> jcInfoList,
                                                Integer overtimeMinutes,
                                                String onDutyTimeWithDate,
                                                String includeDailyWorkHours) {
        //此班次在上班点以后的时长
        double bcOnDutyMinutes = 0.0;
        //加班在上班点以后的时长
        double realOverWorkMinutes = 0.0;

        //若包含上班时长
        if(includeDailyWorkHours.equals(CheckBoxEnum.CHECKED.getKey())){
            /*
            * 若包含班次时长，则先获得班次时长和考勤时长的真实时间范围
            * */
            //班次和考勤的真实时间范围
            List<Map<String,String>> bcRealOnDutyTimeRange = new ArrayList<>();
            // Computes minutes after the point in two parts. The first is the overlap of shift
            // work time with attendance past the point, counted only when daily hours are
            // included. The second is attendance time past the point, capped at overtimeMinutes.
            // It returns their sum.
            String realStartTime = "";
            String realEndTime = "";

            //遍历班次时间范围,拿班次时间段和考勤进行对比，获取真实时间区间
            for(Map<String, String> bcTime : bcTimeRangeList){
                String startTime = bcTime.get("startTime");
                String endTime = bcTime.get("endTime");

                for(Map<String, String> jcTime : jcInfoList) {
                    // Both ends are reset for every pair, so a partial match from the previous
                    // pair is never combined with this one.
                    realStartTime = "";
                    realEndTime = "";
                    String signInTime = jcTime.get("signIn");
                    String signOutTime = jcTime.get("signOut");

                    //主要考虑班次和考勤时间的覆盖关系，若班次和考勤覆盖了，则取真实时间
                    //班次开始时间大于考勤开始时间,且，班次开始时间小于考勤结束时间
                    if(startTime.compareTo(signInTime) >= 0 && startTime.compareTo(signOutTime) <= 0){
                        realStartTime = startTime;
                    }
                    //班次结束时间大于考勤开始时间，且，班次结束时间小于考勤结束时间
                    if(endTime.compareTo(signInTime) >= 0 && endTime.compareTo(signOutTime) <= 0){
                        realEndTime = endTime;
                    }
                    //考勤区间在班次时间范围内，即班次覆盖了考勤
                    if(startTime.compareTo(signInTime) < 0 && endTime.compareTo(signOutTime) > 0){
                        realStartTime = signInTime;
                        realEndTime = signOutTime;
                    }
                    //若开始时间为空，则为考勤区间的开始时间
                    if(realStartTime.equals("") && !realEndTime.equals("")){
                        realStartTime = signInTime;
                    }
                    //若结束时间为空，则为考勤区间的结束时间
                    if(!realStartTime.equals("") && realEndTime.equals("")){
                        realEndTime = signOutTime;
                    }

                    //若班次的时间范围内被考勤覆盖，则保存真实的时间段
                    if(!realStartTime.equals("") && !realEndTime.equals("")){
                        Map<String,String> realItemMap = new HashMap<>();
                        realItemMap.put("startTime",realStartTime);
                        realItemMap.put("endTime",realEndTime);
                        bcRealOnDutyTimeRange.add(realItemMap);
                    }
                }
            }

            //得到所有上班点以后的真实时间段，累加，得到总时长
            for(Map<String, String> bcRealTimeInfo : bcRealOnDutyTimeRange) {
                // A range starting at or after the point counts in full, a range containing the
                // point counts from the point to its end, and a range ending before it counts
                // nothing. Example: point 19:00 and range 18:00 to 21:00 add 120.
                if(onDutyTimeWithDate.compareTo(bcRealTimeInfo.get("startTime")) <= 0){
                    bcOnDutyMinutes += getMinutesByTwo(bcRealTimeInfo.get("startTime"),bcRealTimeInfo.get("endTime"));
                }else if(onDutyTimeWithDate.compareTo(bcRealTimeInfo.get("startTime")) >= 0 && onDutyTimeWithDate.compareTo(bcRealTimeInfo.get("endTime")) <= 0){
                    bcOnDutyMinutes += getMinutesByTwo(onDutyTimeWithDate,bcRealTimeInfo.get("endTime"));
                }
            }
        }

        //取出考勤中所有上班点以后的真实时间段，累加，得到总时长
        for(Map<String,String> jcInfo : jcInfoList){
            //若上班点小于考勤开始时间，则直接累加整个考勤段时长
            if(onDutyTimeWithDate.compareTo(jcInfo.get("signIn")) <= 0){
                // The same rule applied to the raw sign pairs; this total covers all attendance
                // after the point, shift time included.
                realOverWorkMinutes += getMinutesByTwo(jcInfo.get("signIn"),jcInfo.get("signOut"));
            }else if(onDutyTimeWithDate.compareTo(jcInfo.get("signIn")) >= 0 && onDutyTimeWithDate.compareTo(jcInfo.get("signOut")) <= 0){
                //若上班点在此考勤段中，则只累加上班点和结束点的差距
                realOverWorkMinutes += getMinutesByTwo(onDutyTimeWithDate,jcInfo.get("signOut"));
            }
        }

        //若累加的总时长大于设置的总加班时长，则返回总加班时长
        if(realOverWorkMinutes > overtimeMinutes){
            // Example: 300 attendance minutes after the point with 120 overtime minutes give 120;
            // only this part is capped, not bcOnDutyMinutes.
            realOverWorkMinutes = overtimeMinutes;
        }

        return realOverWorkMinutes + bcOnDutyMinutes;
    }


    /**
     * 将输入的带日期的时间字符串处理为标准时间格式后，返回分钟时长
     * 时间格式为 yyyy-MM-dd HH:mm
     */
    private double getMinutesByTwo(String startTime, String endTime) {
        // Splitting on whitespace, '-' and ':' turns yyyy-MM-dd HH:mm into year, month, day, hour
        // and minute; any further field, such as seconds, is ignored.
        List<String> startInfoList = Arrays.asList(startTime.split("\\s+|-|:"));
        List<String> endInfoList = Arrays.asList(endTime.split("\\s+|-|:"));

        // Each field after the year passes through replaceFirstChar, so 08 becomes 8 before
        // parsing.
        LocalDateTime dateTime1 = LocalDateTime.of(
                Integer.parseInt(startInfoList.get(0)),
                Integer.parseInt(replaceFirstChar(startInfoList.get(1),"0")),
                Integer.parseInt(replaceFirstChar(startInfoList.get(2),"0")),
                Integer.parseInt(replaceFirstChar(startInfoList.get(3),"0")),
                Integer.parseInt(replaceFirstChar(startInfoList.get(4),"0")));
        LocalDateTime dateTime2 = LocalDateTime.of(
                Integer.parseInt(endInfoList.get(0)),
                Integer.parseInt(replaceFirstChar(endInfoList.get(1),"0")),
                Integer.parseInt(replaceFirstChar(endInfoList.get(2),"0")),
                Integer.parseInt(replaceFirstChar(endInfoList.get(3),"0")),
                Integer.parseInt(replaceFirstChar(endInfoList.get(4),"0")));

        Duration duration = Duration.between(dateTime1, dateTime2);
        // With no seconds involved the duration is a whole number of minutes; it is negative when
        // endTime is earlier than startTime.
        return duration.toMinutes();
    }

    /**
     * 处理时间类型，去掉首位的目标字符（"00"除外）
     */
    public static String replaceFirstChar(String original, String target) {
        // Removes the first character only when the target sits at index 0 and the string is not
        // 00: 08 gives 8, while 10 and 00 stay unchanged.
        int index = original.indexOf(target);
        if(!"00".equals(original) && index != -1) {
            if(index == 0) {
                return original.substring(1);
            }
            return original;
        }
        return original;
    }

    /**
     * 收集班次时间范围信息
     * @param bcDetailList 班次明细
     * @param cqRq 考勤日期
     */
    private List<Map<String,String>> collectBcTimeRangeInfo(List<Map<String, Object>> bcDetailList, String cqRq) {
        List<Map<String,String>> timeRangeInfo = new ArrayList<>();
        // A null or empty detail list, as for a shift without work segments, yields an empty list.
        if(bcDetailList != null && bcDetailList.size() > 0){
            //时间段开始日期，用来判断当前时间段是前一天，当天还是后一天
            String bcDate = "";
            for(Map<String, Object> detailItem : bcDetailList){
                // bcDate is reset to the attendance date for each segment, so one segment's day
                // shift never carries into the next.
                bcDate = cqRq;
                //属于哪天
                String belongDayType = Util.null2String(detailItem.get("gsrq"));
                String startTime = Util.null2String(detailItem.get("kssj"));
                String endTime = Util.null2String(detailItem.get("jssj"));

                // gsrq moves the segment start one day back or forward; a NEXTDAY segment for
                // attendance date D starts on D+1.
                if(belongDayType.equals(ClassBelongToEnum.YESTERDAY.getKey())){
                    bcDate = DateUtil.beforeDay(bcDate, 1);
                }else if(belongDayType.equals(ClassBelongToEnum.NEXTDAY.getKey())){
                    bcDate = DateUtil.AfterDay(bcDate, 1);
                }

                if(!"".equals(startTime) && !"".equals(endTime)){
                    Map<String,String> itemMap = new HashMap<>();
                    itemMap.put("startTime",bcDate + " " + startTime);
                    //若开始时间不早于结束时间，则说明此时间段跨天
                    if(startTime.compareTo(endTime) >= 0){
                        itemMap.put("endTime",DateUtil.AfterDay(bcDate, 1) + " " + endTime);
                    }else{
                        itemMap.put("endTime",bcDate + " " + endTime);
                    }
                    timeRangeInfo.add(itemMap);
                }
            }
        }

        return timeRangeInfo;
    }

    /**
     * 收集指定类型考勤项目的核算单位
     */
    private Map<String, String> collectKqxmUnitInfo(String kqxmType) {
        Map<String,String> unitInfo = new HashMap<>();
        // Maps every item of the given xmlx type to its hsdw unit; it is called once for overtime
        // items and once for allowance items.
        String sql = "select * from uf_jcl_kq_kqxm where xmlx = " + kqxmType;
        List<Map<String, Object>> data = DbTools.getSqlToList(sql);

        for(Map<String, Object> map : data){
            unitInfo.put(map.get("id").toString(),Util.null2String(map.get("hsdw")));
        }

        return unitInfo;
    }

    /**
     * 收集指定类型考勤项目的换算比例
     */
    private Map<String, String> collectKqxmCountScaleInfo(String kqxmType) {
        Map<String,String> countScaleInfo = new HashMap<>();
        // Same query as collectKqxmUnitInfo but keeps hsl, the scale used for rounding in
        // createAllowanceInfo; a null hsl becomes an empty string, which suppresses the record.
        String sql = "select * from uf_jcl_kq_kqxm where xmlx = " + kqxmType;
        List<Map<String, Object>> data = DbTools.getSqlToList(sql);

        for(Map<String, Object> map : data){
            countScaleInfo.put(map.get("id").toString(),Util.null2String(map.get("hsl")));
        }

        return countScaleInfo;
    }

    /**
     * 收集同一班次下加班的总时长，以分钟为单位
     * @param cqMap 考勤详情
     * @param jbKqxmUnitInfo 加班项目和对应的单位
     */
    private Integer collectOvertimeMinutes(Map<String, Object> cqMap, Map<String, String> jbKqxmUnitInfo) {
        //总加班分钟数
        double minutes = 0.0;
        //考勤项目
        String xm = "";
        //数量
        String sc = "";
        //单位
        String unit = "";
        // Minutes per unit; a quantity in the ONCE unit adds nothing to the overtime total.
        Map<String,Integer> unitToMinutes = new HashMap<>();
        //根据单位类型获取其代表的分钟数
        unitToMinutes.put(AccountingUnitEnum.DAY.getKey(),1440);
        unitToMinutes.put(AccountingUnitEnum.HOUR.getKey(),60);
        unitToMinutes.put(AccountingUnitEnum.MINUTES.getKey(),1);
        unitToMinutes.put(AccountingUnitEnum.ONCE.getKey(),0);


        // Scans slots xm1..xm8 with quantities sc1..sc8; a slot counts only if its item is an
        // overtime item with a unit, and empty slots are skipped rather than ending the scan.
        // Example: 1.5 in an hour item plus 0.5 in a day item give 90 + 720 = 810 minutes, which
        // Math.round then turns into an int.
        for(int i = 1 ; i <= 8; i++) {
            xm = Util.null2String(cqMap.get("xm" + i));
            sc = Util.null2String(cqMap.get("sc" + i));
            unit = Util.null2String(jbKqxmUnitInfo.get(xm));

            //若存在加班项目和时长
            if(!xm.equals("") && !sc.equals("") && !unit.equals("")){
                //统计总分钟数
                minutes += Double.parseDouble(sc) * unitToMinutes.get(unit);
            }
        }

        //取整
        return (int) Math.round(minutes);
    }

    /**
     * 收集此考勤的所有签到签退时间
     * @param cqMap 考勤详情
     */
    private List<Map<String,String>> collectJcInfoByCq(Map<String, Object> cqMap) {
        List<Map<String,String>> jcInfoList = new ArrayList<>();
        //签到
        String signIn = "";
        //签退
        String signOut = "";

        // Pairs j1/c1 to j8/c8 are kept only when both ends are present, cut to their first 16
        // characters (yyyy-MM-dd HH:mm) so they compare with the other range strings. A pair with
        // both ends empty stops the scan; a pair with one end missing is skipped and the scan
        // continues.
        for(int i = 1 ; i <= 8; i++) {
            signIn = Util.null2String(cqMap.get("j" + i));
            signOut = Util.null2String(cqMap.get("c" + i));

            if(!signIn.equals("") && !signOut.equals("")){
                Map<String,String> itemMap = new HashMap<>();
                itemMap.put("signIn",signIn.substring(0,16));
                itemMap.put("signOut",signOut.substring(0,16));
                jcInfoList.add(itemMap);
            }else if(signIn.equals("") && signOut.equals("")){
                break;
            }
        }

        return jcInfoList;
    }

    /**
     * 收集此考勤所包含的考勤项目id
     * @param cqMap 考勤详情
     */
    private List<String> collectKqxmIdsByCq(Map<String, Object> cqMap) {
        List<String> kqxmIdsWithCq = new ArrayList<>();
        //考勤项目id
        String xmId = "";

        // Unlike collectOvertimeMinutes, this scan stops at the first empty xm slot, so items
        // after a gap are not listed and cannot trigger an exclusion.
        for(int i = 1 ; i <= 8; i++) {
            xmId = Util.null2String(cqMap.get("xm" + i));
            if(xmId.equals("")){
                break;
            }else{
                kqxmIdsWithCq.add(xmId);
            }
        }

        return kqxmIdsWithCq;
    }

}
