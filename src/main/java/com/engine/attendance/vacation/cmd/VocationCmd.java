/*
 * Prepares leave generation. For each rule in vocationList, it resolves the user fields named by
 * qsrq, yjzd and ljcrglyfslwz to values from the userList row whose scopeid is "-1", falling back
 * to the first row with a non-empty value. It writes those values and the ids from getUserIds back
 * into the rule. It then passes the whole params map to every HolidayGenerationWay that supports
 * the first rule's edfffs code. The strategies do the work, and execute returns null.
 */
package com.engine.attendance.vacation.cmd;

import com.engine.attendance.vacation.job.holidaygeneration.tactics.HolidayGenerationWay;
import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.common.util.DbTools;
import com.engine.common.util.Utils;
import com.engine.core.interceptor.CommandContext;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

public class VocationCmd extends AbstractCommonCommand<Map<String, Object>> {

    private static final Logger log = LoggerFactory.getLogger(VocationCmd.class);

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    public VocationCmd(Map<String, Object> params) {
        this.params = params;
    }

    /**
     * The strategy list is filled by Utils.getAllClassByInterface each time a command is
     * constructed.
     */
    private List<HolidayGenerationWay> rulers = new Utils<HolidayGenerationWay>().getAllClassByInterface(HolidayGenerationWay.class);

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        List<Map<String, Object>> vocationList = (List<Map<String, Object>>) params.get("vocationList");
        List<Map<String, Object>> userList = (List<Map<String, Object>>) params.get("userList");
        // If no row has scopeid "-1", userMap is empty and every value comes from the fallback
        // scans below.
        List<Map<String, Object>> userfilter = userList.stream().filter(e -> "-1".equals(e.get("scopeid"))).collect(Collectors.toList());
        Map<String, Object> userMap = userfilter.size() > 0 ? userfilter.get(0) : Maps.newHashMap();
        for (Map<String, Object> vocation : vocationList) {
            log.info("qsrq : [{}],yjzd : [{}]", vocation.get("qsrq"), vocation.get("yjzd"));
            // qsrq and yjzd are lowercased before being used as keys into the user rows, while
            // ljcrglyfslwz is used as given.
            String qsrq = Util.null2String(vocation.get("qsrq")).toLowerCase();
            String yjzd = Util.null2String(vocation.get("yjzd")).toLowerCase();
            String ljcrglyfslwz = Util.null2String(vocation.get("ljcrglyfslwz"));

            String qsrqValue = Util.null2String(userMap.get(qsrq));
            String yjzdValue = Util.null2String(userMap.get(yjzd));
            String ljcrglyfslwzValue = Util.null2String(userMap.get(ljcrglyfslwz));

            // The fallback scans userList in order and stops at the first non-empty value; if none
            // is found, the value stays "".
            if ("".equals(qsrqValue)) {
                for (Map<String, Object> map : userList) {
                    qsrqValue = Util.null2String(map.get(qsrq));
                    if (!"".equals(qsrqValue)) {
                        break;
                    }
                }
            }

            if ("".equals(yjzdValue)) {
                for (Map<String, Object> map : userList) {
                    yjzdValue = Util.null2String(map.get(yjzd));
                    if (!"".equals(yjzdValue)) {
                        break;
                    }
                }
            }

            if ("".equals(ljcrglyfslwzValue)) {
                for (Map<String, Object> map : userList) {
                    ljcrglyfslwzValue = Util.null2String(map.get(ljcrglyfslwz));
                    if (!"".equals(ljcrglyfslwzValue)) {
                        break;
                    }
                }
            }

            // The resolved values are written into each rule map, which is the same map the
            // strategies later receive through params.
            vocation.put("qsrqValue", qsrqValue);
            vocation.put("yjzdValue", yjzdValue);
            vocation.put("ljcrglyfslwzValue", ljcrglyfslwzValue);
            //获取执行者id
            vocation.put("zyzValue", getUserIds(vocation));
        }

        log.info("VocationCmd params: [{}]", params);

        // 按第一条规则的发放方式选择生成策略
        String edfffs = Util.null2String(vocationList.get(0).get("edfffs"));
        for (HolidayGenerationWay holidayGenerationWay : rulers) {
            if (holidayGenerationWay.support(Integer.valueOf(edfffs))) {
                holidayGenerationWay.compute(params);
            }
        }

        return null;
    }

    /**
     * 获取受益人
     *
     * @param vocation
     * @return
     */
    public List<String> getUserIds(Map<String, Object> vocation) {
        List<String> userIds = Lists.newArrayList();
        String edyj = Util.null2String(vocation.get("edyj"));
        // Only for edyj "3" or "4" is the zyz text run as a SQL query, after the full-width "ａｎｄ"
        // and "ｏｒ" are replaced with ASCII and/or. The id column of each result row becomes the
        // list. Any other edyj value gives an empty list.
        if (edyj.equals("3") || edyj.equals("4")) {
            String zyz = Util.null2String(vocation.get("zyz"));
            zyz = zyz.replace("ａｎｄ", "and");
            zyz = zyz.replace("ｏｒ", "or");
            List<Map<String, Object>> dataList = DbTools.getSqlToList(zyz);
            userIds = dataList.stream().map(e -> Util.null2String(e.get("id"))).collect(Collectors.toList());
        }
        return userIds;
    }

}
