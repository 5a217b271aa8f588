/*
 * Returns, under the key "data", the calendar day rows (rq, rqlx) that apply to one user between
 * startDate and endDate. execute reads the rows of the calendar assigned to the user as of today.
 * If there is no assignment, or the assigned calendar has no rows in the range, getDefaultDateType
 * walks up from the user's subcompany through its ancestors and returns the default calendar rows
 * of the nearest one that has any.
 */
package com.engine.attendance.workflow.cmd;

import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.common.util.CommonUtil;
import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.engine.common.util.Utils;
import com.engine.core.interceptor.CommandContext;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;
import weaver.hrm.User;
import weaver.hrm.company.SubCompanyComInfo;

public class GetRestDayIntervalCmd extends AbstractCommonCommand<Map<String, Object>> {

    private static final Logger log = LoggerFactory.getLogger(GetRestDayIntervalCmd.class);

    public GetRestDayIntervalCmd(Map<String, Object> params, User user) {
        this.user = user;
        this.params = params;
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {

        Map<String, Object> resultMap = Maps.newHashMap();

        String userId = Util.null2String(params.get("userId"));
        String startDate = Util.null2String(params.get("startDate"));
        String endDate = Util.null2String(params.get("endDate"));

        // 通过请假人和当前日期，找到对应的日历设置数据
        String modeId = Utils.getFormmodeIdMap().get("uf_jcl_kq_rlmc");
        // Both bounds are today's date, so the assignment in force today is used even when the
        // requested range lies in the past or future.
        Set<String> calendarSetIdsSets = CommonUtil.getDataIds(userId, modeId, DateUtil.getCurrentDate(), DateUtil.getCurrentDate());

        if (calendarSetIdsSets.size() > 0) {
            // 找到设定的日期信息
            String sql = "select rqlx,rq from uf_jcl_kq_rlxx where rlmc=? and rq>=? and rq<=?";
            // If several calendars match, only the first element of the set's array view is
            // queried.
            List<Map<String, Object>> dataList = DbTools.getSqlToList(sql, calendarSetIdsSets.toArray()[0], startDate, endDate);

            // An assigned calendar with no rows in the range falls back the same way as having no
            // calendar at all.
            if (dataList.size() == 0) {
                // 没有找到日期设置信息
                dataList = getDefaultDateType(userId, startDate, endDate);
            }

            resultMap.put("data", dataList);
        } else {
            // 没有找到日期信息
            resultMap.put("data", getDefaultDateType(userId, startDate, endDate));
        }

        return resultMap;
    }

    /**
     * 查找默认的日历数据
     *
     * @param userId
     * @param startDate
     * @param endDate
     * @return
     */
    public List<Map<String, Object>> getDefaultDateType(String userId, String startDate, String endDate) {
        List<Map<String, Object>> resultList = Lists.newArrayList();

        // 通过userid，找到分部信息
        String sql = "select subcompanyid1 from hrmresource where id =?";
        Map<String, Object> departMentMap = DbTools.getSqlToMap(sql, userId);
        String subcompanyid1 = departMentMap.get("subcompanyid1").toString();

        // 找到上级分部id
        String parentSubcompanyids = "";
        SubCompanyComInfo subCompanyComInfo;
        try {
            subCompanyComInfo = new SubCompanyComInfo();
            // If this lookup throws, the error is logged and the chain holds only the user's own
            // subcompany.
            parentSubcompanyids = subCompanyComInfo.getAllParentSubcompanyId(subcompanyid1, parentSubcompanyids);
        } catch (Exception e) {
            log.error("getDefaultDateType error:[{}]", e);
        }

        // The own id goes first so the loop below tries it before any ancestor; for example, 5
        // followed by ",3,1" gives "5,3,1".
        parentSubcompanyids = subcompanyid1 + parentSubcompanyids;

        // 根据分部信息和默认日历，查找数据
        sql = "select b.szjg,a.rqlx,a.rq from uf_jcl_kq_rlxx a left join uf_jcl_kq_rlmc b on a.rlmc=b.id " +
                "where b.mrrl=1 and b.szjg in ("+ parentSubcompanyids +") and a.rq>=? and a.rq<=?";
        // One query loads the rows of every default calendar (mrrl=1) owned by any subcompany in
        // the chain.
        List<Map<String,Object>> dataList = DbTools.getSqlToList(sql, startDate, endDate);

        // 按照分部进行分组
        Map<String, List<Map<String, Object>>> dataGroupByOrganzation = dataList
                .stream()
                .collect(Collectors.groupingBy(e -> e.get("szjg").toString()));

        // 先取本分部数据，数据无或为空时，依次获取上级分部数据
        for (int i = 0; i < parentSubcompanyids.split(",").length; i++) {
            String subId = parentSubcompanyids.split(",")[i];

            // The first subcompany in chain order that has rows wins. For chain 5,3,1 with rows
            // only for 3 and 1, the rows of 3 are returned; if none has rows, the result is an
            // empty list.
            resultList = dataGroupByOrganzation.getOrDefault(subId, Lists.newArrayList());
            if (resultList != null && resultList.size() > 0)
                break;

        }

        return resultList;
    }

}
