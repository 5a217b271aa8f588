package weaver.general;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 泛微 OA 主机 weaver.general.BaseBean 的替身：日志写到 slf4j，配置从类路径的 &lt;名称&gt;.properties 读取。
 */
public class BaseBean {

    private static final Logger log = LoggerFactory.getLogger(BaseBean.class);

    public void writeLog(Object message) {
        log.info("{}", message);
    }

    public void writeLog(String message, Object detail) {
        log.info("{} {}", message, detail);
    }

    public void errorLog(String message, Exception e) {
        log.error(message, e);
    }

    public String getPropValue(String fileName, String key) {
        Properties properties = new Properties();
        try (InputStream in = BaseBean.class.getResourceAsStream("/" + fileName + ".properties")) {
            if (in != null) {
                properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            log.error("getPropValue failed: {}", fileName, e);
        }
        return properties.getProperty(key, "");
    }
}
