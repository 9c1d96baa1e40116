// Stand-in for the station's backend, which can't be had here: an HTTP server on port 3000 of this
// machine (stubs/hosts points the code's backend names at it). A GET answers the file of that path
// under its root, stubs/backend (a station whose configuration it doesn't hold answers []);
// POST /api/messages/{radio id} keeps the fields of the multipart form it is sent.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

public class Backend {
    /** The messages received, each the form's fields and "radio", the station's id. */
    public static final List<Map<String, String>> messages = new CopyOnWriteArrayList<>();
    private static HttpServer server;

    /** Serves the files under root, in place of any server started before. */
    public static synchronized void start(String root) throws IOException {
        stop();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 3000), 0);
        server.createContext("/", exchange -> answer(exchange, Paths.get(root)));
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void answer(HttpExchange exchange, Path root) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Path file = root.resolve(path.substring(1));
        int status = 200;
        byte[] body;
        if (exchange.getRequestMethod().equals("POST") && path.startsWith("/api/messages/")) {
            Map<String, String> fields = formFields(exchange);
            fields.put("radio", path.substring("/api/messages/".length()));
            messages.add(fields);
            System.out.println("message received: " + fields);
            body = ("{\"id\":" + messages.size() + "}").getBytes(StandardCharsets.UTF_8);
        } else if (Files.isRegularFile(file)) {
            body = Files.readAllBytes(file);
        } else if (path.startsWith("/api/configuration/")) {
            body = "[]".getBytes(StandardCharsets.UTF_8);
        } else {
            status = 404;
            body = new byte[0];
        }
        exchange.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static Map<String, String> formFields(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new LinkedHashMap<>();
        for (String part : body.split(Pattern.quote(boundary))) {
            int name = part.indexOf("name=\"");
            int value = part.indexOf("\r\n\r\n");
            if (name < 0 || value < 0) {
                continue;
            }
            String text = part.substring(value + 4, part.lastIndexOf("\r\n"));
            fields.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                    new String(text.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return fields;
    }
}
