package weaver.soa.workflow.request;

/**
 * 泛微 OA 主机流程明细字段的替身：字段名和值（同主表字段）。
 */
public class Cell extends Property {

    public Cell(String name, String value) {
        super(name, value);
    }
}
