package weaver.launcher;

import com.engine.common.util.DbTools;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import weaver.conn.RecordSet;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertTrue;

/**
 * 测试用主机：每个测试类一个内存数据库，启动一次替身服务器，发送请求，执行 SQL。
 */
public class TestHost {

    private static String baseUrl;

    public static synchronized String baseUrl() throws Exception {
        if (baseUrl == null) {
            Launcher.initDatabase();
            Server server = Launcher.start(0);
            baseUrl = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        }
        return baseUrl;
    }

    /** 当前测试类使用自己的内存数据库（建好表），服务器随之切换 */
    public static void database(String name) throws Exception {
        System.setProperty(RecordSet.URL_PROPERTY, "jdbc:h2:mem:" + name + ";MODE=MySQL;DATABASE_TO_LOWER=TRUE;DB_CLOSE_DELAY=-1");
        Launcher.initDatabase();
        baseUrl();
    }

    /** 发送请求，form 为 application/x-www-form-urlencoded 参数，GET 时拼在地址后 */
    public static String request(String method, String path, String form, String uid) throws Exception {
        boolean get = "GET".equals(method);
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl() + path + (get && !form.isEmpty() ? "?" + form : "")).openConnection();
        connection.setRequestMethod(method);
        if (uid != null) {
            connection.setRequestProperty("X-UID", uid);
        }
        if (!get) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        }
    }

    /** 执行 SQL，每条都须成功 */
    public static void sql(String... statements) throws Exception {
        baseUrl();
        for (String statement : statements) {
            assertTrue(statement, DbTools.update(statement));
        }
    }

    /** 查询结果：每行各列按列序以空格连接，如 "[1 0 1.5, 2 4.5 0.5]" */
    public static String rows(String sql, Object... params) {
        RecordSet rs = new RecordSet();
        rs.executeQuery(sql, params);
        java.util.List<String> rows = new java.util.ArrayList<>();
        while (rs.next()) {
            rows.add(String.join(" ", java.util.Arrays.stream(rs.getColumnName()).map(rs::getString).toArray(String[]::new)));
        }
        return rows.toString();
    }
}
