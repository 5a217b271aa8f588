package weaver.hrm.company;

import weaver.conn.RecordSet;

/**
 * 泛微 OA 主机分部缓存 SubCompanyComInfo 的替身：直接查询 hrmsubcompany。
 */
public class SubCompanyComInfo {

    /** 分部名称，不存在时为 "" */
    public String getSubcompanyname(String id) {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select subcompanyname from hrmsubcompany where id=?", id);
        return rs.next() ? rs.getString("subcompanyname") : "";
    }

    /** 在 ids 后依次追加 subId 的所有下级分部 id（逗号分隔） */
    public static String getAllChildSubcompanyId(String subId, String ids) {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select id from hrmsubcompany where supsubcomid=? order by id", subId);
        StringBuilder result = new StringBuilder(ids);
        while (rs.next()) {
            result.append(',').append(getAllChildSubcompanyId(rs.getString("id"), rs.getString("id")));
        }
        return result.toString();
    }

    /** 在 ids 后依次追加 subId 的所有上级分部 id，每个前加逗号，最近的上级在前 */
    public String getAllParentSubcompanyId(String subId, String ids) {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select supsubcomid from hrmsubcompany where id=?", subId);
        String parentId = rs.next() ? rs.getString("supsubcomid") : "";
        if ("".equals(parentId) || "0".equals(parentId)) {
            return ids;
        }
        return getAllParentSubcompanyId(parentId, ids + "," + parentId);
    }
}
