// Stand-in for the Vue page service that the vueFile generator posts to (the real service cannot be had).
// Usage: java -cp <program class path> vue.VuePageServer <port>; it listens on 127.0.0.1 only.
package vue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Answers a POST of a page description ({"model", "title", "fields": [{"name", "title"}]}) with a
 * zip holding &lt;model&gt;.vue, a list page made from it; anything else gets 400.
 */
public class VuePageServer {

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", VuePageServer::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        byte[] answer;
        int code = 200;
        try {
            JSONObject page = JSON.parseObject(body);
            if (!"POST".equals(exchange.getRequestMethod()) || page == null || page.getString("model") == null) {
                throw new IllegalArgumentException("expect a POST of {\"model\", \"title\", \"fields\"}");
            }
            answer = zip(page.getString("model") + ".vue", page(page));
            exchange.getResponseHeaders().add("Content-Type", "application/zip");
        } catch (RuntimeException e) {
            code = 400;
            answer = ("Bad request: " + e.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(code, answer.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(answer);
        }
    }

    private static String page(JSONObject page) {
        StringBuilder columns = new StringBuilder();
        for (Object item : page.getJSONArray("fields")) {
            JSONObject field = (JSONObject) item;
            columns.append("      <el-table-column prop=\"").append(field.getString("name"))
                    .append("\" label=\"").append(field.getString("title")).append("\"/>\n");
        }
        return "<template>\n  <div>\n    <h2>" + page.getString("title") + "</h2>\n    <el-table :data=\"rows\">\n"
                + columns + "    </el-table>\n  </div>\n</template>\n\n<script>\nexport default {\n  name: '"
                + page.getString("model") + "',\n  data() {\n    return { rows: [] }\n  }\n}\n</script>\n";
    }

    private static byte[] zip(String name, String content) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(bos)) {
            zos.putNextEntry(new ZipEntry(name));
            zos.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return bos.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        start(port);
        System.out.println("Vue page service stand-in listening on http://127.0.0.1:" + port + "/");
    }
}
