package weaver.soa.workflow.request;

/**
 * 泛微 OA 主机流程主表字段的替身：字段名和值。
 */
public class Property {

    private final String name;
    private final String value;

    public Property(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
