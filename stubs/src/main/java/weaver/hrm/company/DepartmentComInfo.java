package weaver.hrm.company;

import weaver.conn.RecordSet;

/**
 * 泛微 OA 主机部门缓存 DepartmentComInfo 的替身：直接查询 hrmdepartment。
 */
public class DepartmentComInfo {

    /** 部门名称，不存在时为 "" */
    public String getDepartmentName(String id) {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select departmentname from hrmdepartment where id=?", id);
        return rs.next() ? rs.getString("departmentname") : "";
    }
}
