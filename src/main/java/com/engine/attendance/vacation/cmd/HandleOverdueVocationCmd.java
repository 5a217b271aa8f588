/*
 * Settles leave balance rows that still hold a positive wxsc as of a release date, which defaults
 * to the current date. Rows whose yqsxrq is before that date either have wxsc moved into zfsc, or
 * get yqsxrq pushed to the next whole multiple of their delay period, with wxsc capped so the
 * employee's total for the same jqid stays within yqhedzgxz. The rows are read once, split in
 * memory into cancel, extend and still-valid sets, and then updated in batches of 200 ids.
 * needExtend, getExtendTimes and getMonth count the extensions already granted from the months
 * between jzrq and yqsxrq. The command returns null.
 */
package com.engine.attendance.vacation.cmd;

import com.engine.attendance.enums.BalanceHandleEnum;
import com.engine.attendance.enums.DelayTypeEnum;
import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.common.util.DateUtil;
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

public class HandleOverdueVocationCmd extends AbstractCommonCommand<Map<String, Object>> {

    private static final Logger log = LoggerFactory.getLogger(HandleOverdueVocationCmd.class);

    public HandleOverdueVocationCmd(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        // Every date comparison below goes through DateUtil.getTime on strings, so each row's
        // yqsxrq must be non-null or toString throws.
        String releaseDate = Util.null2String(params.get("releaseDate"));
        if ("".equals(releaseDate)) {
            releaseDate = DateUtil.getCurrentDate();
        }
        // Each row pairs a balance from uf_jcl_kq_jqye with its quota rule's jb, jywxcl, yqsc,
        // edkyqcs and yqhedzgxz, matching lyid to b.id as text. The wxsc>0 filter drops quota rows
        // that have no balance.
        String sql = "select a.id,a.jqid,a.ygid,a.wxsc,a.zfsc,a.sxrq,a.jzrq,a.yqsxrq," +
                "b.jb,b.jywxcl,b.yqsc,b.edkyqcs,b.yqhedzgxz" +
                " from  uf_jcl_kq_jqed b" +
                " left join uf_jcl_kq_jqye a on a.lyid=concat(b.id,'') where a.wxsc>0";
        List<Map<String, Object>> holidayBalanceList = DbTools.getSqlToList(sql);
        // 需要取消的假期
        String finalReleaseDate = releaseDate;
        // A row is cancelled when the release date is after yqsxrq and either jywxcl is "0" or it
        // is the DELAY key with no extensions left; && binds tighter than ||. The extend list
        // takes DELAY rows past yqsxrq that still have extensions left.
        List<String> needCancelHolidayIds = holidayBalanceList.parallelStream().filter(e -> ("0".equals(e.get("jywxcl")) || BalanceHandleEnum.DELAY.getKey().equals(e.get("jywxcl")) && !needExtend(e))
                && DateUtil.getTime(finalReleaseDate).compareTo(DateUtil.getTime(e.get("yqsxrq").toString())) > 0
        ).map(e -> e.get("id").toString()).collect(Collectors.toList());
        // 需要展期的假期
        List<Map<String, Object>> needExtendHolidayList = holidayBalanceList.parallelStream().filter(e -> BalanceHandleEnum.DELAY.getKey().equals(e.get("jywxcl"))
                && DateUtil.getTime(finalReleaseDate).compareTo(DateUtil.getTime(e.get("yqsxrq").toString())) > 0
                && needExtend(e)
        ).collect(Collectors.toList());
        // 剔除过期假期
        holidayBalanceList = holidayBalanceList.parallelStream().filter(e ->
                DateUtil.getTime(finalReleaseDate).compareTo(DateUtil.getTime(e.get("yqsxrq").toString())) <= 0
        ).collect(Collectors.toList());

        // Only rows whose yqsxrq is on or after the release date remain. They are grouped by
        // ygid&jqid so that each extended row is checked against the same employee's valid balance
        // for that jqid.
        Map<String, List<Map<String, Object>>> holidayBalanceGroup = holidayBalanceList.stream().collect(Collectors.groupingBy(e -> e.get("ygid") + "&" + e.get("jqid")));

        // 处理
        // 取消
        sql = "update uf_jcl_kq_jqye set zfsc=wxsc,wxsc=0  where id in (";
        // Ids are joined into an IN list of at most 200 per statement; for example, 450 ids give
        // statements of 200, 200 and 50. zfsc is set to the old wxsc, replacing its previous value
        // rather than adding to it.
        List<List<String>> needCancelPartions = Lists.partition(needCancelHolidayIds, 200);
        for (List<String> list : needCancelPartions) {
            String updateSql = sql + String.join(",", list) + ")";
            log.info("needCancelPartions updateSql : [{}]", updateSql);
            DbTools.update(updateSql);
        }

        // 展期
        Map<String, List<String>> updateData = Maps.newHashMap();
        for (Map<String, Object> needExtendHoliday : needExtendHolidayList) {
            String jzrq = Util.null2String(needExtendHoliday.get("jzrq"));
            String yqsxrq = Util.null2String(needExtendHoliday.get("yqsxrq"));
            double yqhedzgxz = Utils.convertDouble(needExtendHoliday.get("yqhedzgxz"));
            String yqsc = Util.null2String(needExtendHoliday.get("yqsc"));
            double wxsc = Utils.convertDouble(needExtendHoliday.get("wxsc"));
            double zfsc = Utils.convertDouble(needExtendHoliday.get("zfsc"));
            String jqid = Util.null2String(needExtendHoliday.get("jqid"));
            String ygid = Util.null2String(needExtendHoliday.get("ygid"));

            // 计算展期后的失效时间
            int betweenMonths = DateUtil.getBetWeenMonths(jzrq, yqsxrq);
            // The new expiry is the first period multiple after the current one. For example, 7
            // months between jzrq and yqsxrq with a 3-month period gives 7/3+1 = 3, so the expiry
            // becomes 9 months after jzrq. If yqsc matches no key, getMonth returns 0 and the
            // division throws ArithmeticException.
            int nowtimes = betweenMonths / getMonth(yqsc) + 1;
            int needExtendMonth = nowtimes * getMonth(yqsc);
            String finalyqsxrq = DateUtil.nextMonth(jzrq, needExtendMonth, DateUtil.yyyyMMdd);

            // 判断展期之后剩余假期 是否超过最高限制
            List<Map<String, Object>> havedHoliday = holidayBalanceGroup.get(ygid + "&" + jqid);
            double needExtendWxsc = wxsc;
            double needzfsc = zfsc;
            // The cap applies only when the new expiry is not before the release date and other
            // valid rows exist for the same key. For example, with 4 already held, wxsc 5 and
            // yqhedzgxz 6, needExtendWxsc becomes 2 and needzfsc grows by 3.
            if (havedHoliday != null && havedHoliday.size() > 0 && DateUtil.getTime(finalyqsxrq).compareTo(DateUtil.getTime(releaseDate)) >= 0) {
                double havedHolidayTime = havedHoliday.stream().mapToDouble(e -> Utils.convertDouble(e.get("wxsc"))).sum();
                if ((havedHolidayTime + wxsc) > yqhedzgxz) {
                    needExtendWxsc = Utils.subtract(yqhedzgxz, havedHolidayTime);
                    if (needExtendWxsc < 0) {
                        needExtendWxsc = 0.00;
                    }
                    needzfsc += Utils.subtract(wxsc, needExtendWxsc);
                }
            }
            // 展期后的余额计入同假别的有效余额
            if (DateUtil.getTime(finalyqsxrq).compareTo(DateUtil.getTime(releaseDate)) >= 0) {
                // Adding the row to its group with its capped wxsc makes later extended rows for
                // the same employee and jqid count it toward the cap, so list order affects which
                // row is trimmed.
                needExtendHoliday.put("wxsc", needExtendWxsc);
                holidayBalanceGroup.computeIfAbsent(ygid + "&" + jqid, k -> Lists.newArrayList()).add(needExtendHoliday);
            }

            // Rows that share the same expiry, wxsc and zfsc share one update. The values are
            // joined with "&" and split apart again below, with the doubles rendered by string
            // concatenation, such as "2.0".
            String key = finalyqsxrq + "&" + needExtendWxsc + "&" + needzfsc;
            List<String> idList = updateData.get(key);
            if (idList == null) {
                idList = Lists.newArrayList();
                updateData.put(key, idList);
            }
            idList.add(needExtendHoliday.get("id").toString());
        }
        sql = "update uf_jcl_kq_jqye set yqsxrq=?,wxsc=?,zfsc=? where id in (";

        for (Map.Entry<String, List<String>> entry : updateData.entrySet()) {
            String key = entry.getKey();
            List<String> ids = entry.getValue();
            List<List<String>> needExtendPartions = Lists.partition(ids, 200);
            for (List<String> list : needExtendPartions) {
                String updateSql = sql + String.join(",", list) + ")";
                log.info("needExtendPartions updateSql : [{}]", updateSql);
                // The expiry, wxsc and zfsc are bound as strings taken from the split key.
                DbTools.update(updateSql, key.split("&")[0], key.split("&")[1], key.split("&")[2]);
            }
        }

        return null;
    }

    /**
     * 判断是否需要展期
     *
     * @param dataMap
     * @return
     */
    public boolean needExtend(Map<String, Object> dataMap) {
        //额度可延期次数
        int edkyqcs = Integer.valueOf(Util.null2String(dataMap.get("edkyqcs")));
        //获取已经展期了多少次
        int times = getExtendTimes(dataMap);
        // edkyqcs must parse as an integer. For example, with edkyqcs 2 and 1 extension already
        // counted, the row can be extended once more.
        return times < edkyqcs;
    }

    /**
     * 获取已经展期次数
     *
     * @param dataMap
     * @return
     */
    public int getExtendTimes(Map<String, Object> dataMap) {
        String jzrq = Util.null2String(dataMap.get("jzrq"));
        String yqsxrq = Util.null2String(dataMap.get("yqsxrq"));
        String yqsc = Util.null2String(dataMap.get("yqsc"));
        int betweenMonths = DateUtil.getBetWeenMonths(jzrq, yqsxrq);
        // For example, 6 months between jzrq and yqsxrq with a 3-month period counts as 2
        // extensions already made.
        int time = betweenMonths / getMonth(yqsc);
        return time;
    }

    /**
     * 返回可以延期的多少个月
     *
     * @param yqsc
     * @return
     */
    public int getMonth(String yqsc) {
        // A yqsc matching none of the DelayTypeEnum keys leaves month at 0, and callers divide by
        // the result.
        int month = 0;
        if (yqsc.equals(DelayTypeEnum.ONE_MONTH.getKey())) {
            //一个月
            month = 1;
        } else if (yqsc.equals(DelayTypeEnum.TWO_MONTH.getKey())) {
            //两个月
            month = 2;
        } else if (yqsc.equals(DelayTypeEnum.THREE_MONTH.getKey())) {
            //三个月
            month = 3;
        } else if (yqsc.equals(DelayTypeEnum.HALF_YEAR.getKey())) {
            //半年
            month = 6;
        } else if (yqsc.equals(DelayTypeEnum.ONE_YEAR.getKey())) {
            //一年
            month = 12;
        }
        return month;
    }

}
