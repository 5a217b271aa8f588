package weaver.launcher;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.api.browser.service.BrowserService;
import com.engine.common.util.ParamUtil;
import com.sun.jersey.spi.container.servlet.ServletContainer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import weaver.conn.RecordSet;
import weaver.hrm.HrmUserVarify;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 泛微 OA 主机的替身启动器：
 * <pre>
 * serve [port]                       Jetty + Jersey，在 /api 下提供 com.api 包的接口和浏览框路由
 * job &lt;class&gt; [field=value ...]     创建计划任务，按字段名设置参数，调用 execute()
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
            default:
                System.err.println("usage: serve [port] | job <class> [field=value ...]");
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
        context.addServlet(jersey, "/api/*");
        context.addServlet(new ServletHolder(new BrowserServlet()), "/api/public/browser/*");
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
}
