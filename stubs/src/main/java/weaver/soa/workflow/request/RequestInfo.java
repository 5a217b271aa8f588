package weaver.soa.workflow.request;

import weaver.workflow.request.RequestManager;

/**
 * 泛微 OA 主机流程请求信息 RequestInfo 的替身：请求 id、主表、明细表和请求管理器。
 */
public class RequestInfo {

    private final String requestid;
    private final MainTableInfo mainTableInfo;
    private final DetailTableInfo detailTableInfo;
    private final RequestManager requestManager;

    public RequestInfo(String requestid, MainTableInfo mainTableInfo, DetailTableInfo detailTableInfo, RequestManager requestManager) {
        this.requestid = requestid;
        this.mainTableInfo = mainTableInfo;
        this.detailTableInfo = detailTableInfo;
        this.requestManager = requestManager;
    }

    public String getRequestid() {
        return requestid;
    }

    public MainTableInfo getMainTableInfo() {
        return mainTableInfo;
    }

    public DetailTableInfo getDetailTableInfo() {
        return detailTableInfo;
    }

    public RequestManager getRequestManager() {
        return requestManager;
    }
}
