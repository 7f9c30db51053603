// Stand-in for the maker's config server, which is not to be had here: a plain-JDK HTTP server that
// serves one config JSON file per app key from a folder and prints the telemetry posts it receives.
//   GET  /config?appKey=KEY -> 200 with <folder>/KEY.json, where {{server}} stands for this server's
//                              own address; 403 for an app key it has no file for;
//                              400 without an appKey
//   POST /telemetry          -> 204, and the body is printed
// Run: java -cp target/classes configserver.ConfigServer [port] [folder]
package configserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class ConfigServer {
    private final HttpServer server;
    private final Path folder;

    public ConfigServer(int port, Path folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/config", this::config);
        server.createContext("/telemetry", this::telemetry);
    }

    public int start() {
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void config(HttpExchange exchange) throws IOException {
        String appKey = null;
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("appKey=")) {
                    appKey = URLDecoder.decode(pair.substring(7), StandardCharsets.UTF_8);
                }
            }
        }
        if (appKey == null || appKey.isEmpty()) {
            answer(exchange, 400, "{\"error\":\"appKey missing\"}");
            return;
        }
        Path file = folder.resolve(appKey + ".json").normalize();
        if (!file.getParent().equals(folder.normalize()) || !Files.isRegularFile(file)) {
            answer(exchange, 403, "{\"error\":\"unknown app key\"}");
            return;
        }
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        answer(exchange, 200, Files.readString(file).replace("{{server}}", base));
    }

    private void telemetry(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("telemetry " + body);
        exchange.sendResponseHeaders(204, -1);
        exchange.close();
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path folder = Paths.get(args.length > 1 ? args[1] : "stubs/config-server");
        int bound = new ConfigServer(port, folder).start();
        System.out.println("config server on http://127.0.0.1:" + bound + " serving " + folder.toAbsolutePath());
    }
}
