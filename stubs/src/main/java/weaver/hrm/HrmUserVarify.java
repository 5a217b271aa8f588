package weaver.hrm;

import weaver.conn.RecordSet;
import weaver.general.Util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 泛微 OA 主机登录校验的替身：用户 id 取请求头 X-UID（没有时为管理员 1），从 hrmresource 读取该人员
 * （管理员在 hrmresourcemanager）；找不到时返回 null（未登录）。
 */
public class HrmUserVarify {

    public static User getUser(HttpServletRequest request, HttpServletResponse response) {
        String uid = Util.null2String(request.getHeader("X-UID")).trim();
        RecordSet rs = new RecordSet();
        uid = uid.isEmpty() ? "1" : uid;
        rs.executeQuery("select id,lastname,systemlanguage from hrmresource where id=? union all select id,lastname,systemlanguage from hrmresourcemanager where id=?", uid, uid);
        if (!rs.next()) {
            return null;
        }
        User user = new User();
        user.setUid(Util.getIntValue(rs.getString("id")));
        user.setLastname(rs.getString("lastname"));
        user.setLanguage(Util.getIntValue(rs.getString("systemlanguage"), 7));
        return user;
    }
}
