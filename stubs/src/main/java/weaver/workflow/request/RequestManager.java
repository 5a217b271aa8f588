package weaver.workflow.request;

/**
 * 泛微 OA 主机流程请求管理器的替身：主表数据 id（billid）和提交被阻止时提示的信息。
 */
public class RequestManager {

    private final int billid;
    private String messageid;
    private String messagecontent;

    public RequestManager(int billid) {
        this.billid = billid;
    }

    public int getBillid() {
        return billid;
    }

    public void setMessageid(String messageid) {
        this.messageid = messageid;
    }

    public String getMessagecontent() {
        return messagecontent;
    }

    public void setMessagecontent(String messagecontent) {
        this.messagecontent = messagecontent;
    }
}
