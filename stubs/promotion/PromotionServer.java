// Stand-in for the promotion server (an ad service) that com.brilezo.lib talks to; not the real service.
package promotion;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves GET /categories?acc=, GET /apps?cat_id=&acc= (from categories.json and apps-CATID.json in the
 * data directory), counts POST /install (form: app_name, icon, package_name, acc) per package and
 * tells the count at GET /installs?package=.
 */
public class PromotionServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        Path dataDir = Paths.get(args.length > 1 ? args[1] : "stubs/promotion");
        HttpServer server = start(port, dataDir);
        System.out.println("Promotion stand-in on http://localhost:" + server.getAddress().getPort() + "/");
    }

    /** Starts the stand-in on localhost; port 0 picks a free port (see getAddress()). */
    public static HttpServer start(int port, final Path dataDir) throws IOException {
        final Map<String, Integer> installs = new ConcurrentHashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);

        server.createContext("/categories", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
                if (isEmpty(query.get("acc"))) {
                    send(exchange, 400, "{\"status\":\"error\",\"result\":[]}");
                    return;
                }
                send(exchange, 200, "{\"status\":\"success\",\"result\":" + read(dataDir.resolve("categories.json")) + "}");
            }
        });

        server.createContext("/apps", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
                String catId = query.get("cat_id");
                if (isEmpty(query.get("acc")) || catId == null || !catId.matches("[A-Za-z0-9_-]+")) {
                    send(exchange, 400, "{\"status\":\"error\",\"result\":[]}");
                    return;
                }
                Path file = dataDir.resolve("apps-" + catId + ".json");
                if (!Files.exists(file)) {
                    send(exchange, 404, "{\"status\":\"error\",\"result\":[]}");
                    return;
                }
                send(exchange, 200, "{\"status\":\"success\",\"result\":" + read(file) + "}");
            }
        });

        server.createContext("/install", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (!"POST".equals(exchange.getRequestMethod())) {
                    send(exchange, 405, "{\"status\":\"error\",\"message\":\"POST only\"}");
                    return;
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                InputStream in = exchange.getRequestBody();
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                Map<String, String> form = parse(new String(body.toByteArray(), StandardCharsets.UTF_8));
                String packageName = form.get("package_name");
                if (isEmpty(packageName) || isEmpty(form.get("app_name")) || isEmpty(form.get("acc"))) {
                    send(exchange, 400, "{\"status\":\"error\",\"message\":\"app_name, package_name and acc are required\"}");
                    return;
                }
                int count;
                synchronized (installs) {
                    count = installs.getOrDefault(packageName, 0) + 1;
                    installs.put(packageName, count);
                }
                send(exchange, 200, "{\"status\":\"success\",\"message\":\"installs counted: " + count + "\"}");
            }
        });

        server.createContext("/installs", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String packageName = parse(exchange.getRequestURI().getRawQuery()).get("package");
                send(exchange, 200, String.valueOf(installs.getOrDefault(packageName == null ? "" : packageName, 0)));
            }
        });

        server.start();
        return server;
    }

    static Map<String, String> parse(String encoded) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return values;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return values;
    }

    static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    static String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8).trim();
    }

    static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                body.startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
