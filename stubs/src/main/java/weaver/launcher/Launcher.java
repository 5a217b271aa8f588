package weaver.launcher;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.api.browser.service.BrowserService;
import com.engine.common.util.ParamUtil;
import com.engine.kq.util.ExcelUtil;
import com.sun.jersey.spi.container.servlet.ServletContainer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import weaver.conn.RecordSet;
import weaver.hrm.HrmUserVarify;
import weaver.interfaces.workflow.action.Action;
import weaver.soa.workflow.request.Cell;
import weaver.soa.workflow.request.DetailTable;
import weaver.soa.workflow.request.DetailTableInfo;
import weaver.soa.workflow.request.MainTableInfo;
import weaver.soa.workflow.request.Property;
import weaver.soa.workflow.request.RequestInfo;
import weaver.soa.workflow.request.Row;
import weaver.workflow.request.RequestManager;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 泛微 OA 主机的替身启动器：
 * <pre>
 * serve [port]                       Jetty + Jersey，在 /api 下提供 com.api 包的接口和浏览框路由
 * job &lt;class&gt; [field=value ...]     创建计划任务，按字段名设置参数，调用 execute()
 * action &lt;class&gt; &lt;requestid&gt; &lt;主表&gt;  按流程表单数据执行流程节点动作，打印返回值和提示信息
 * </pre>
 * 每次启动时建好两个建表脚本中缺少的表。
 */
public class Launcher {

    /** 主机配置中注册的浏览框类型 */
    static final Map<String, String> BROWSERS = new HashMap<>();

    static {
        BROWSERS.put("kqxm", "com.api.attendance.browser.service.impl.KqxmBrowserService");
    }

    public static void main(String[] args) throws Exception {
        String command = args.length > 0 ? args[0] : "";
        initDatabase();
        switch (command) {
            case "serve":
                Server server = start(args.length > 1 ? Integer.parseInt(args[1]) : 8080);
                System.out.println("serving on " + server.getURI() + "api");
                server.join();
                break;
            case "job":
                runJob(args[1], Arrays.copyOfRange(args, 2, args.length));
                break;
            case "action":
                System.out.println(runAction(args[1], args[2], args[3]));
                break;
            default:
                System.err.println("usage: serve [port] | job <class> [field=value ...] | action <class> <requestid> <main form table>");
                System.exit(2);
        }
    }

    /** 执行主机表和本模块表的建表脚本（只建缺少的表） */
    public static void initDatabase() throws SQLException {
        try (Statement statement = RecordSet.getConnection().createStatement()) {
            statement.execute("RUNSCRIPT FROM 'classpath:/host-schema.sql' CHARSET 'UTF-8'");
            statement.execute("RUNSCRIPT FROM 'classpath:/attendance-schema.sql' CHARSET 'UTF-8'");
        }
    }

    /** 在 127.0.0.1 上启动 Jetty（端口 0 时任选空闲端口） */
    public static Server start(int port) throws Exception {
        Server server = new Server(new InetSocketAddress("127.0.0.1", port));
        ServletContextHandler context = new ServletContextHandler();
        ServletHolder jersey = new ServletHolder(new ServletContainer() {
            @Override
            public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
                request.getParameterMap(); // 与主机容器一样先解析表单参数，接口中 request.getParameter 才能读到 POST 的参数
                super.service(request, response);
            }
        });
        jersey.setInitParameter("com.sun.jersey.config.property.packages", "com.api");
        jersey.setInitParameter("com.sun.jersey.config.feature.DisableWADL", "true");
        context.addServlet(jersey, "/api/*");
        context.addServlet(new ServletHolder(new BrowserServlet()), "/api/public/browser/*");
        ServletHolder exports = new ServletHolder(new DefaultServlet());
        exports.setInitParameter("resourceBase", new File(ExcelUtil.EXPORT_FOLDER).getAbsolutePath());
        exports.setInitParameter("pathInfoOnly", "true");
        context.addServlet(exports, "/" + ExcelUtil.EXPORT_FOLDER + "/*");
        server.setHandler(context);
        server.start();
        return server;
    }

    /** 创建计划任务，按字段名设置参数，调用 execute() */
    public static void runJob(String className, String... fieldValues) throws Exception {
        Object job = Class.forName(className).getDeclaredConstructor().newInstance();
        for (String fieldValue : fieldValues) {
            String[] pair = fieldValue.split("=", 2);
            field(job.getClass(), pair[0]).set(job, pair[1]);
        }
        job.getClass().getMethod("execute").invoke(job);
    }

    /**
     * 按流程表单构建 RequestInfo（主表按 requestid，明细表 主表_dt1、_dt2… 按 mainid），执行流程节点动作，
     * 返回动作的返回值，有提示信息时后接空格和提示信息
     */
    public static String runAction(String className, String requestid, String mainTable) throws Exception {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select * from " + mainTable + " where requestid=?", requestid);
        if (!rs.next()) {
            throw new IllegalArgumentException("no " + mainTable + " row with requestid " + requestid);
        }
        String billid = rs.getString("id");
        List<Property> properties = new ArrayList<>();
        for (String column : rs.getColumnName()) {
            if (!"id".equals(column) && !"requestid".equals(column)) {
                properties.add(new Property(column, rs.getString(column)));
            }
        }
        List<DetailTable> detailTables = new ArrayList<>();
        for (int i = 1; ; i++) {
            String table = (mainTable + "_dt" + i).toLowerCase();
            rs.executeQuery("select count(*) n from information_schema.tables where table_name=?", table);
            if (!rs.next() || "0".equals(rs.getString("n"))) {
                break;
            }
            rs.executeQuery("select * from " + table + " where mainid=? order by id", billid);
            List<Row> rows = new ArrayList<>();
            while (rs.next()) {
                List<Cell> cells = new ArrayList<>();
                for (String column : rs.getColumnName()) {
                    if (!"id".equals(column) && !"mainid".equals(column)) {
                        cells.add(new Cell(column, rs.getString(column)));
                    }
                }
                rows.add(new Row(rs.getString("id"), cells.toArray(new Cell[0])));
            }
            detailTables.add(new DetailTable(table, rows.toArray(new Row[0])));
        }
        RequestManager requestManager = new RequestManager(Integer.parseInt(billid));
        RequestInfo requestInfo = new RequestInfo(requestid, new MainTableInfo(properties.toArray(new Property[0])),
                new DetailTableInfo(detailTables.toArray(new DetailTable[0])), requestManager);
        String answer = ((Action) Class.forName(className).getDeclaredConstructor().newInstance()).execute(requestInfo);
        return requestManager.getMessagecontent() == null ? answer : answer + " " + requestManager.getMessagecontent();
    }

    static Field field(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                // 在父类中继续查找
            }
        }
        throw new NoSuchFieldException(type.getName() + "." + name);
    }

    /** 浏览框路由 /api/public/browser/{data|condition|destdata}/{type} */
    static class BrowserServlet extends HttpServlet {

        @Override
        protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
            String[] path = String.valueOf(request.getPathInfo()).replaceFirst("^/", "").split("/");
            String className = path.length == 2 ? BROWSERS.get(path[1]) : null;
            response.setContentType("application/json;charset=UTF-8");
            if (className == null) {
                response.sendError(404, "unknown browser");
                return;
            }
            try {
                BrowserService service = (BrowserService) Class.forName(className).getDeclaredConstructor().newInstance();
                service.setUser(HrmUserVarify.getUser(request, response));
                Map<String, Object> params = ParamUtil.request2Map(request);
                Map<String, Object> result;
                switch (path[0]) {
                    case "data":
                        result = service.getBrowserData(params);
                        break;
                    case "condition":
                        result = service.getBrowserConditionInfo(params);
                        break;
                    case "destdata":
                        result = service.getMultBrowserDestData(params);
                        break;
                    default:
                        response.sendError(404, "unknown browser route");
                        return;
                }
                response.getWriter().write(JSONObject.toJSONString(result, SerializerFeature.DisableCircularReferenceDetect));
            } catch (Exception e) {
                response.sendError(500, String.valueOf(e));
            }
        }
    }

    /** 表单参数已先由容器解析（见 start），Jersey 因此对每个 POST 发出的警告不再输出 */
    private static final java.util.logging.Logger JERSEY_LOG = java.util.logging.Logger.getLogger("com.sun.jersey.spi.container.servlet.WebComponent");

    static {
        JERSEY_LOG.setLevel(java.util.logging.Level.SEVERE);
    }
}
