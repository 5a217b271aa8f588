package com.engine.attendance.workflow.cmd;

import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.core.interceptor.CommandContext;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import weaver.hrm.User;

/**
 * 考勤汇总报表的搜索条件：日期范围（typeselect，9 本月已汇总、10 上月已汇总，6 时取 fromDate/toDate）、
 * 分部、部门、人员（逗号分隔的 id）和人员状态（8 在职，9 全部），即 getCqSummaryReport 从 data 中读取的字段
 */
public class GetCqSummarySearchConditionCmd extends AbstractCommonCommand<Map<String, Object>> {

    public GetCqSummarySearchConditionCmd(Map<String, Object> params, User user) {
        this.user = user;
        this.params = params;
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        List<Object> items = Lists.newArrayList();
        items.add(item("SELECT", "日期范围", new String[]{"typeselect"}, options("3", "1", "今天", "2", "本周", "3", "本月", "4", "本季",
                "5", "本年", "7", "上个月", "8", "上一年", "6", "指定日期范围", "9", "本月（已汇总）", "10", "上月（已汇总）")));
        items.add(item("RANGEPICKER", "指定日期范围", new String[]{"fromDate", "toDate"}, null));
        items.add(browser("分部", "subCompanyId", "194"));
        items.add(browser("部门", "departmentId", "57"));
        items.add(browser("人员", "resourceId", "17"));
        items.add(item("SELECT", "人员状态", new String[]{"status"}, options("8", "9", "全部", "8", "在职", "0", "试用", "1", "正式",
                "2", "临时", "3", "试用延期", "4", "解聘", "5", "离职", "6", "退休", "7", "无效")));

        Map<String, Object> group = Maps.newHashMap();
        group.put("title", "常用条件");
        group.put("defaultshow", true);
        group.put("items", items);
        Map<String, Object> resultMap = Maps.newHashMap();
        resultMap.put("condition", Lists.newArrayList(group));
        return resultMap;
    }

    private Map<String, Object> item(String conditionType, String label, String[] domkey, List<Object> options) {
        Map<String, Object> item = Maps.newHashMap();
        item.put("conditionType", conditionType);
        item.put("label", label);
        item.put("domkey", domkey);
        if (options != null) {
            item.put("options", options);
        }
        return item;
    }

    /** 多选浏览框：type 为主机浏览框类型（194 分部，57 部门，17 人员） */
    private Map<String, Object> browser(String label, String domkey, String type) {
        Map<String, Object> browserConditionParam = Maps.newHashMap();
        browserConditionParam.put("type", type);
        browserConditionParam.put("isSingle", false);
        Map<String, Object> item = item("BROWSER", label, new String[]{domkey}, null);
        item.put("browserConditionParam", browserConditionParam);
        return item;
    }

    /** 选项：默认值，之后依次为 key、显示名 */
    private List<Object> options(String selected, String... keyAndNames) {
        List<Object> options = Lists.newArrayList();
        for (int i = 0; i < keyAndNames.length; i += 2) {
            Map<String, Object> option = Maps.newHashMap();
            option.put("key", keyAndNames[i]);
            option.put("showname", keyAndNames[i + 1]);
            option.put("selected", keyAndNames[i].equals(selected));
            options.add(option);
        }
        return options;
    }
}
