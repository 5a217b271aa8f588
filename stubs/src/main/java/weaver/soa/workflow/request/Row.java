package weaver.soa.workflow.request;

/**
 * 泛微 OA 主机流程明细行的替身：明细行 id 和字段。
 */
public class Row {

    private final String id;
    private final Cell[] cell;

    public Row(String id, Cell[] cell) {
        this.id = id;
        this.cell = cell;
    }

    public String getId() {
        return id;
    }

    public Cell[] getCell() {
        return cell;
    }
}
