package weaver.hrm.resource;

import weaver.conn.RecordSet;

/**
 * 泛微 OA 主机人员缓存 ResourceComInfo 的替身：直接查询 hrmresource。
 */
public class ResourceComInfo {

    /** 人员姓名，不存在时为 "" */
    public String getLastname(String id) {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select lastname from hrmresource where id=?", id);
        return rs.next() ? rs.getString("lastname") : "";
    }
}
