package com.api.attendance.browser.service.impl;

import com.api.browser.bean.ListHeadBean;
import com.api.browser.bean.SearchConditionItem;
import com.api.browser.bean.SplitTableBean;
import com.api.browser.bean.SplitTableColBean;
import com.api.browser.service.BrowserService;
import com.api.browser.util.BoolAttr;
import com.api.browser.util.BrowserConstant;
import com.api.browser.util.BrowserDataType;
import com.api.browser.util.ConditionFactory;
import com.api.browser.util.ConditionType;
import com.api.browser.util.SplitTableUtil;
import com.api.browser.util.SqlUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import weaver.conn.RecordSet;
import weaver.general.BaseBean;
import weaver.general.Util;
import weaver.systeminfo.SystemEnv;

public class KqxmBrowserService extends BrowserService {

    BaseBean bs = new BaseBean();

    //附加条件只接受"字段 比较符 常量"（数字或不含单引号的字符串）以 and/or 相连，其余不拼入查询
    private static final String VALUE = "(-?\\d+(\\.\\d+)?|'[^']*')";
    private static final String CONDITION = "\\s*[a-z_]\\w*\\s*((=|<>|!=|<=|>=|<|>|\\slike\\s)\\s*" + VALUE
            + "|\\s(not\\s+)?in\\s*\\(\\s*" + VALUE + "(\\s*,\\s*" + VALUE + ")*\\s*\\))\\s*";
    private static final Pattern SQL_WHERE = Pattern.compile("(?i)" + CONDITION + "((and|or)" + CONDITION + ")*");

    @Override
    public Map<String, Object> getBrowserData(Map<String, Object> params) throws Exception {
        Map<String, Object> apidatas = new HashMap<>();
        String kqxmName = Util.null2String(params.get("kqxmName"));
        String sqlWhere = Util.null2String(params.get("sqlWhere"));

        String sqlwhere = " where 1=1 ";

        if (!kqxmName.equals("")) {
            sqlwhere += " and mc like '%";
            //单引号转义，防止拼接的查询条件被篡改
            sqlwhere += Util.fromScreen2(kqxmName, user.getLanguage()).replace("'", "''");
            sqlwhere += "%'";
        }

        if (!sqlWhere.equals("") && SQL_WHERE.matcher(sqlWhere).matches()) {
            sqlwhere += " and (" + sqlWhere + ")";
        }

        sqlwhere = SqlUtils.replaceFirstAnd(sqlwhere);
        String backFields = " id ,mc as kqxmName";
        //要查询的表
        String fromSql = " uf_jcl_kq_kqxm ";

        List<SplitTableColBean> cols = new ArrayList<>();
        cols.add(new SplitTableColBean("true", "id"));
        cols.add(new SplitTableColBean("100%", SystemEnv.getHtmlLabelName(546742, user.getLanguage()), "kqxmName", "kqxmName").setIsInputCol(BoolAttr.TRUE).setShowType(1));
        SplitTableBean tableBean = new SplitTableBean(backFields, fromSql, sqlwhere, "id", "id", "asc", cols);

        bs.writeLog("KqxmBrowserService params : " + params + ", tableBean : " + tableBean);

        apidatas.putAll(SplitTableUtil.makeListDataResult(tableBean));
        return apidatas;
    }

    @Override
    public Map<String, Object> getBrowserConditionInfo(Map<String, Object> params) throws Exception {
        Map<String, Object> apidatas = new HashMap<>();
        List<SearchConditionItem> conditions = new ArrayList<>();
        apidatas.put(BrowserConstant.BROWSER_RESULT_CONDITIONS, conditions);

        ConditionFactory conditionFactory = new ConditionFactory(this.user);
        conditions.add(conditionFactory.createCondition(ConditionType.INPUT, 546742, "kqxmName", true));
        return apidatas;
    }

    @Override
    public Map<String, Object> getMultBrowserDestData(Map<String, Object> params) throws Exception {
        Map<String, Object> apidatas = new HashMap<>();
        List<Map<String, Object>> datas = new ArrayList<>();
        String selectids = Util.null2String(params.get(BrowserConstant.BROWSER_MULT_DEST_SELECTIDS));//已经存在的
        if (this.user == null || "".equals(selectids)) {
            return apidatas;
        }

        RecordSet recordSet = new RecordSet();
        //已选id按参数绑定查询
        String[] ids = selectids.trim().split("\\s*,\\s*");
        String tempSql = " select id,mc from uf_jcl_kq_kqxm where 1=1 and id in (" + String.join(",", Collections.nCopies(ids.length, "?")) + ") ";
        recordSet.executeQuery(tempSql, (Object[]) ids);
        while (recordSet.next()) {
            Map<String, Object> item = new HashMap<>();
            item.put("id", recordSet.getString("id"));
            item.put("kqxmName", Util.null2String(recordSet.getString("mc")));
            datas.add(item);
        }

        //组装列表表头
        List<ListHeadBean> tableHeadColumns = new ArrayList<>();
        tableHeadColumns.add(new ListHeadBean("id", BoolAttr.TRUE));
        tableHeadColumns.add(new ListHeadBean("kqxmName", "", 1, BoolAttr.TRUE));

        apidatas.put(BrowserConstant.BROWSER_RESULT_COLUMN, tableHeadColumns);
        apidatas.put(BrowserConstant.BROWSER_RESULT_DATA, datas);
        apidatas.put(BrowserConstant.BROWSER_RESULT_TYPE, BrowserDataType.LIST_ALL_DATA.getTypeid());
        return apidatas;
    }
}
