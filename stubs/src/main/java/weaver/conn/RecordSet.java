package weaver.conn;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 泛微 OA 主机 weaver.conn.RecordSet 的替身：在 H2 数据库（MySQL 模式，小写名称）上执行 SQL，
 * 数据库地址取系统属性 ecology.jdbc.url，查询结果整体读入内存，出错时记日志并返回 false。
 */
public class RecordSet {

    private static final Logger log = LoggerFactory.getLogger(RecordSet.class);

    public static final String URL_PROPERTY = "ecology.jdbc.url";
    public static final String DEFAULT_URL = "jdbc:h2:./data/ecology;MODE=MySQL;DATABASE_TO_LOWER=TRUE;AUTO_SERVER=TRUE";

    private static Connection connection;
    private static String connectionUrl;

    private String[] columnNames = new String[0];
    private List<String[]> rows = new ArrayList<>();
    private int cursor = -1;

    /** 共用的数据库连接（地址变化时重新打开） */
    public static synchronized Connection getConnection() throws SQLException {
        String url = System.getProperty(URL_PROPERTY, DEFAULT_URL);
        if (connection == null || connection.isClosed() || !url.equals(connectionUrl)) {
            connection = DriverManager.getConnection(url, "sa", "");
            connectionUrl = url;
        }
        return connection;
    }

    public boolean executeQuery(String sql, Object... params) {
        return execute(sql, params);
    }

    public boolean executeUpdate(String sql, Object... params) {
        return execute(sql, params);
    }

    /** 批量执行，每个内层列表是一行参数，元素可为 null */
    public boolean executeBatchSql(String sql, List<List> params) {
        clear();
        try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
            for (List row : params) {
                for (int i = 0; i < row.size(); i++) {
                    bind(ps, i + 1, row.get(i));
                }
                ps.addBatch();
            }
            ps.executeBatch();
            return true;
        } catch (SQLException e) {
            log.error("executeBatchSql failed: {}", sql, e);
            return false;
        }
    }

    private boolean execute(String sql, Object[] params) {
        clear();
        try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
            for (int i = 0; params != null && i < params.length; i++) {
                bind(ps, i + 1, params[i]);
            }
            if (ps.execute()) {
                try (ResultSet rs = ps.getResultSet()) {
                    ResultSetMetaData meta = rs.getMetaData();
                    columnNames = new String[meta.getColumnCount()];
                    for (int i = 0; i < columnNames.length; i++) {
                        columnNames[i] = meta.getColumnLabel(i + 1).toLowerCase();
                    }
                    while (rs.next()) {
                        String[] row = new String[columnNames.length];
                        for (int i = 0; i < row.length; i++) {
                            row[i] = toText(rs.getObject(i + 1));
                        }
                        rows.add(row);
                    }
                }
            }
            return true;
        } catch (SQLException e) {
            log.error("execute failed: {}", sql, e);
            return false;
        }
    }

    /** 参数为 "" 时按 NULL 绑定（OA 的 MySQL 非严格模式下空串可写入数字列） */
    private static void bind(PreparedStatement ps, int index, Object value) throws SQLException {
        ps.setObject(index, "".equals(value) ? null : value);
    }

    private void clear() {
        columnNames = new String[0];
        rows = new ArrayList<>();
        cursor = -1;
    }

    /** NULL 为 ""，数字去掉末尾的 0 */
    private static String toText(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof BigDecimal || value instanceof Double || value instanceof Float) {
            return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
        }
        return value.toString();
    }

    public boolean next() {
        return ++cursor < rows.size();
    }

    /** 列名不区分大小写，没有的列返回 "" */
    public String getString(String columnName) {
        String name = columnName.toLowerCase();
        for (int i = 0; i < columnNames.length; i++) {
            if (columnNames[i].equals(name)) {
                return rows.get(cursor)[i];
            }
        }
        return "";
    }

    public String[] getColumnName() {
        return columnNames.clone();
    }

    public String getDBType() {
        return "mysql";
    }
}
