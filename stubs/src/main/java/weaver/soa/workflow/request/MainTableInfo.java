package weaver.soa.workflow.request;

/**
 * 泛微 OA 主机流程主表数据的替身：主表字段。
 */
public class MainTableInfo {

    private final Property[] property;

    public MainTableInfo(Property[] property) {
        this.property = property;
    }

    public Property[] getProperty() {
        return property;
    }
}
