package weaver.soa.workflow.request;

/**
 * 泛微 OA 主机流程明细表的替身：物理表名和明细行。
 */
public class DetailTable {

    private final String tableDBName;
    private final Row[] row;

    public DetailTable(String tableDBName, Row[] row) {
        this.tableDBName = tableDBName;
        this.row = row;
    }

    public String getTableDBName() {
        return tableDBName;
    }

    public Row[] getRow() {
        return row;
    }
}
