/*
 * Generates vacations per person. generateVocation takes a modeId and runs
 * GetPersonDateBySuitOrganzation to get a map from user id to per-item vacation lists. It loads
 * those users' hrmresource and cus_fielddata rows in batches of 50 and groups them by userid. For
 * each user it asks AttendancePlanService for the user's attendance items. It then runs one
 * VocationCmd for each item key that has a non-empty list. handleOverdueVocation hands its whole
 * map to HandleOverdueVocationCmd.
 */
package com.engine.attendance.vacation.service.impl;

import com.engine.attendance.attendanceplan.service.AttendancePlanService;
import com.engine.attendance.attendanceplan.service.impl.AttendancePlanServiceImpl;
import com.engine.attendance.vacation.cmd.HandleOverdueVocationCmd;
import com.engine.attendance.vacation.cmd.VocationCmd;
import com.engine.attendance.vacation.service.VocationService;
import com.engine.common.cmd.GetPersonDateBySuitOrganzation;
import com.engine.common.util.DbTools;
import com.engine.common.util.ServiceUtil;
import com.engine.core.impl.Service;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

/**
 * 生成休假
 */

public class VocationServiceImpl extends Service implements VocationService {

    private static final Logger log = LoggerFactory.getLogger(VocationServiceImpl.class);

    /**
     * Created once per service instance and called once per user inside generateVocation.
     */
    private AttendancePlanService attendancePlanService = ServiceUtil.getService(AttendancePlanServiceImpl.class);


    @Override
    public void generateVocation(Map<String, Object> params) {
        String modeId = Util.null2String(params.get("modeId"));

        Map<String, Object> param = Maps.newHashMap();
        param.put("modeId", modeId);
        // Keys of result are user ids; each value is later read as a map from attendance item key
        // to a list.
        Map<String, Object> result = commandExecutor.execute(new GetPersonDateBySuitOrganzation(param));

        String sql = "select a.id userid,a.*,b.* from hrmresource a left join cus_fielddata b on a.id=b.id where a.id in (";

        List<String> userIds = Lists.newArrayList();

        for (Map.Entry<String, Object> entry : result.entrySet()) {
            userIds.add(entry.getKey());
        }

        // Caps each IN clause at 50 ids, so 120 ids become batches of 50, 50 and 20, which is
        // three queries; an empty result runs none.
        List<List<String>> userPartions = Lists.partition(userIds, 50);
        List<Map<String, Object>> dataList = Lists.newArrayList();
        for (List<String> list : userPartions) {
            String querySql = sql + String.join(",", list) + ")";
            log.info("querySql : [{}]", querySql);
            List<Map<String, Object>> resultList = DbTools.getSqlToListKeySmallLetter(querySql);
            // Keeps only rows whose scope is the literal shown or reads as empty after
            // Util.null2String.
            resultList = resultList.stream().filter(e -> {
                return "HrmCustomFieldByInfoType".equals(e.get("scope")) || "".equals(Util.null2String(e.get("scope")));
            }).collect(Collectors.toList());
            dataList.addAll(resultList);
        }
        // A user can own several joined rows, so values are lists; users with no surviving rows
        // get null from this map.
        Map<String, List<Map<String, Object>>> userIdMap = dataList.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("userid"))));

        for (Map.Entry<String, Object> entry : result.entrySet()) {
            String userId = entry.getKey();
            Map<String, String> vocationMap = (Map<String, String>) entry.getValue();
            Map<String, Object> paramMap = Maps.newHashMap();
            paramMap.put("startDate", "");
            paramMap.put("endDate", "");
            paramMap.put("resourceId", userId);
            Map<String, Object> dataMap = attendancePlanService.getAttendanceItemsByPerson(paramMap);
            // Each item's "key" is matched against the user's vocationMap below.
            List<Map<String, Object>> attendanceItems = (List<Map<String, Object>>) dataMap.get("data");
            Map<String, Object> needGenerateVocationMap = Maps.newHashMap();
            for (Map<String, Object> map : attendanceItems) {
                // Only keys present in both the attendance items and the user's map are kept, so
                // items without a configured list are skipped.
                if (vocationMap.get(map.get("key")) != null) {
                    needGenerateVocationMap.put(Util.null2String(map.get("key")), vocationMap.get(map.get("key")));
                }
            }

            log.info("VocationServiceImpl userId:{}, userList:{}", userId, userIdMap.get(userId));

            for (Map.Entry<String, Object> e : needGenerateVocationMap.entrySet()) {
                // Null or empty lists are skipped; every other entry triggers exactly one
                // VocationCmd, in HashMap order.
                if (e.getValue() != null && ((List<String>) e.getValue()).size() > 0) {
                    Map<String, Object> vocationParam = Maps.newHashMap();
                    vocationParam.put("userId", userId);
                    vocationParam.put("vocationList", e.getValue());
                    vocationParam.put("userList", userIdMap.get(userId));
                    // releaseDate and cover are passed through from the caller's params unchanged.
                    vocationParam.put("releaseDate", params.get("releaseDate"));
                    vocationParam.put("cover", params.get("cover"));
                    commandExecutor.execute(new VocationCmd(vocationParam));
                }
            }
        }
    }

    @Override
    public void handleOverdueVocation(Map<String, Object> params) {
        commandExecutor.execute(new HandleOverdueVocationCmd(params));
    }
}
