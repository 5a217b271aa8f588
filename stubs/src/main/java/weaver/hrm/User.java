package weaver.hrm;

/**
 * 泛微 OA 主机登录用户 weaver.hrm.User 的替身。
 */
public class User {

    private int uid;
    private String lastname = "";
    private int language = 7;

    public int getUID() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    /** 7 简体中文，8 English，9 繁體中文 */
    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }
}
