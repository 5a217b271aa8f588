package weaver.interfaces.workflow.action;

import weaver.soa.workflow.request.RequestInfo;

/**
 * 泛微 OA 主机流程节点动作接口的替身：返回 "1" 继续流转，"0" 阻止提交并提示请求管理器中的信息。
 */
public interface Action {

    String execute(RequestInfo requestInfo);
}
