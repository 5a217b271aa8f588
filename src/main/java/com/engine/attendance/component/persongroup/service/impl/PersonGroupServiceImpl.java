/*
 * Serves two operations for a person-group component. The first lists HR form fields filtered by a
 * field-type code: it merges the custom and built-in field tables into one sorted list and adds a
 * translated label, a browser link URL and select options to each row. The second replaces the
 * uf_jcl_syzz rows belonging to one mode and bill with rows parsed from a data string. The first
 * only reads; the second deletes and then batch-inserts, in that order.
 */
package com.engine.attendance.component.persongroup.service.impl;

import com.engine.attendance.component.persongroup.service.PersonGroupService;
import com.engine.common.util.DbTools;
import com.engine.common.util.Utils;
import com.engine.core.impl.Service;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.conn.RecordSet;
import weaver.general.Util;
import weaver.hrm.User;
import weaver.systeminfo.SystemEnv;

public class PersonGroupServiceImpl extends Service implements PersonGroupService {

    private static final Logger log = LoggerFactory.getLogger(PersonGroupServiceImpl.class);

    @Override
    public Map<String, Object> getHrmCondition(Map<String, Object> params, User user) {
        // fieldType "0" keeps fieldhtmltype '3' with type 2, "1" keeps fieldhtmltype '5', and "2"
        // keeps everything except '3' and '5'. Any other value, including a missing one, adds no
        // condition, so every field in the allowed groups is returned.
        String type = Util.null2String(params.get("fieldType"));
        String condition = "";
        if ("0".equals(type)) {
            condition = " and  fieldhtmltype='3' and type=2 ";
        } else if ("1".equals(type)) {
            condition = " and fieldhtmltype = '5' ";
        } else if ("2".equals(type)) {
            condition = " and fieldhtmltype <> '3' and fieldhtmltype <> '5' ";
        }
        Map<String, Object> data = Maps.newHashMap();
        // The union lines up the custom-field columns with hrm_formfield's, giving custom rows a
        // constant allowModify '1' and allowhide 1. UNION takes column names from the first
        // select, so the alias fieldlable also carries the second branch's fieldlabel. Only groups
        // with grouptype 1, -1 or 3 pass, and condition is appended after that clause, which is
        // why each condition starts with " and".
        String sql = "select * from (select t1.fieldid,t2.fieldname,t1.fieldlable,t1.ismand,t2.fielddbtype,t2.fieldhtmltype,t2.type," +
                " t1.dmlurl, t1.fieldorder, t1.isuse, t1.isModify,'1' as allowModify, t1.groupid, 1 as allowhide" +
                " from cus_formfield t1, cus_formdict t2 where t1.fieldid=t2.id and t1.scope='HrmCustomFieldByInfoType' and (t1.scopeid='1' or t1.scopeid='-1' or t1.scopeid='3' ) " +
                " UNION all " +
                "  " +
                "select fieldid, fieldname, fieldlabel ,ismand ,fielddbtype ,fieldhtmltype ,type , dmlurl,fieldorder ,isuse ,isModify ,allowModify, groupid, allowhide" +
                " from hrm_formfield) " +
                " hrmallfield " +
                " where groupid in (select id from hrm_fieldgroup where (grouptype = '1' or grouptype = '-1' or grouptype = '3')) ";
        sql += condition + " order by hrmallfield.groupid, hrmallfield.fieldorder ";

        log.info("sql :[{}]", sql);

        List<Map<String, Object>> dataList = DbTools.getSqlToList(sql);

        sql = "select fieldid,selectvalue,selectname from hrm_selectitem";
        List<Map<String, Object>> selectItemLists = DbTools.getSqlToList(sql);
        // groupingBy calls toString on fieldid, so a select-item row with a null fieldid makes the
        // call throw NullPointerException.
        Map<String, List<Map<String, Object>>> selectItemMap = selectItemLists.stream().collect(Collectors.groupingBy(e -> e.get("fieldid").toString()));

        sql = "select fieldid,selectvalue,selectname from cus_selectitem";
        List<Map<String, Object>> custSelectItemLists = DbTools.getSqlToList(sql);
        Map<String, List<Map<String, Object>>> custSelectItemMap = custSelectItemLists.stream().collect(Collectors.groupingBy(e -> e.get("fieldid").toString()));
        log.info("selectItemMap : [{}]", selectItemMap);

        sql = "select type,linkurl from wf_browser_config ";
        List<Map<String, Object>> browserTypeLists = DbTools.getSqlToList(sql);
        Map<String, String> browserTypeMaps = Maps.newHashMap();
        for (Map<String, Object> browserType : browserTypeLists) {
            browserTypeMaps.put(Util.null2String(browserType.get("type")), Util.null2String(browserType.get("linkurl")));
        }
        log.info("browserTypeMaps : [{}]", browserTypeMaps);

        for (Map<String, Object> map : dataList) {
            // fieldlable must be present and numeric, otherwise toString or valueOf throws and the
            // whole request fails.
            Integer fieldlable = Integer.valueOf(map.get("fieldlable").toString());
            String fieldname = Util.null2String(map.get("fieldname"));
            String showName = SystemEnv.getHtmlLabelName(fieldlable, user.getLanguage());
            map.put("showName", showName);
            // linkurl is null when the field's type has no wf_browser_config row; type itself must
            // be non-null.
            map.put("linkurl", browserTypeMaps.get(map.get("type").toString()));
            map.put("selectItems", selectItemMap.get(map.get("fieldid").toString()));

            // A field whose name contains "field" takes its options from cus_selectitem,
            // overwriting the hrm_selectitem lookup made just above.
            if (fieldname.contains("field")) {
                map.put("selectItems", custSelectItemMap.get(map.get("fieldid").toString()));
            }
        }

        data.put("data", dataList);
        return data;
    }

    @Override
    public Map<String, Object> saveApplicableOrganization(Map<String, Object> params) {
        String billId = Util.null2String(params.get("billid"));
        String tableName = Util.null2String(params.get("tableName"));
        String modeId = Util.null2String(params.get("modeId"));
        String data = Util.null2String(params.get("data"));
        Map<String, Object> resultMap = Maps.newHashMap();
        List<Map<String, String>> dataList = Utils.resolveList_Map(data);

        // Deleting every row for the same modeid and dataid first makes a save replace the
        // organization list instead of appending to it.
        String sql = "delete from uf_jcl_syzz where modeid=? and dataid =?";
        RecordSet rs = new RecordSet();
        boolean updateResult = DbTools.update(rs, sql, modeId, billId);
        List<List> addLists = new ArrayList<>();

        log.info("updateResult : {}", updateResult);

        String insertSql = "insert into uf_jcl_syzz (dxlx,dx,aqjb,modeid,dataid) values (?,?,?,?,?)";

        // Inserts are built only when the delete reports success; otherwise addLists stays empty
        // and the batch below runs with no rows.
        if (updateResult) {
            // Each parsed entry supplies dxlx, dx and aqjb, followed by modeId and billId,
            // matching the placeholder order of insertSql; a missing key becomes a null value.
            dataList.forEach(e -> {
                List<Object> addList = new ArrayList<>();
                addList.add(e.get("dxlx"));
                addList.add(e.get("dx"));
                addList.add(e.get("aqjb"));
                addList.add(modeId);
                addList.add(billId);
                addLists.add(addList);
            });
        }

        log.info("insert data : [{}]", addLists);

        // The same RecordSet runs both the delete and the batch insert, and only the batch outcome
        // is reported under "result".
        resultMap.put("result", rs.executeBatchSql(insertSql, addLists));

        return resultMap;
    }


}
