package weaver.soa.workflow.request;

/**
 * 泛微 OA 主机流程明细表数据的替身：依次为明细表1、明细表2……
 */
public class DetailTableInfo {

    private final DetailTable[] detailTable;

    public DetailTableInfo(DetailTable[] detailTable) {
        this.detailTable = detailTable;
    }

    public DetailTable[] getDetailTable() {
        return detailTable;
    }
}
