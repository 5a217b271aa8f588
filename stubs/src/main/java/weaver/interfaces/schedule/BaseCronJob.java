package weaver.interfaces.schedule;

/**
 * 泛微 OA 主机计划任务基类的替身：计划任务按类名创建，按字段名设置参数，再调用 execute()。
 */
public class BaseCronJob {

    public void execute() {
    }
}
