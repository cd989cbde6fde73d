package server;

import com.sun.net.httpserver.HttpExchange;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's content server, which can't be had here. It serves the app's content
 * from the files of stubs/server/data on localhost:
 * GET /api/{cities|events|ambassadors|rewards}?language=en|fr|de gives data/{part}_{language}.json
 * (a JSON array), POST /api/user keeps and prints a competition entry and answers {"success":true},
 * GET /images/NAME gives data/images/NAME. The data name their URLs with http://localhost:8080;
 * on another port that prefix is rewritten to the server's own address.
 *
 * Run: java stubs/server/ContentServer.java [port]   (default 8080; data folder from the
 * current folder, or the second argument)
 */
public class ContentServer {
    private static final String DATA_ORIGIN = "http://localhost:8080";
    private static final List<String> PARTS = List.of("cities", "events", "ambassadors", "rewards");
    private static final List<String> LANGUAGES = List.of("en", "fr", "de");

    private final HttpServer server;
    private final Path data;
    private final String origin;
    private final List<Map<String, String>> users = Collections.synchronizedList(new ArrayList<>());

    public ContentServer(int port, Path data) throws IOException {
        this.data = data;
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.origin = "http://localhost:" + server.getAddress().getPort();
        server.createContext("/api/", this::api);
        server.createContext("/images/", this::image);
    }

    public ContentServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The competition entries taken so far. */
    public List<Map<String, String>> users() {
        return users;
    }

    private void api(HttpExchange exchange) throws IOException {
        try (exchange) {
            String part = exchange.getRequestURI().getPath().substring("/api/".length());
            if (part.equals("user") && exchange.getRequestMethod().equals("POST")) {
                Map<String, String> user = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                users.add(user);
                System.out.println("ContentServer: user entry " + user);
                send(exchange, 200, "application/json", "{\"success\":true}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String language = parseForm(exchange.getRequestURI().getRawQuery()).getOrDefault("language", "en");
            if (!PARTS.contains(part) || !exchange.getRequestMethod().equals("GET")) {
                send(exchange, 404, "text/plain", ("no such part: " + part).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (!LANGUAGES.contains(language)) {
                language = "en";
            }
            String json = Files.readString(data.resolve(part + "_" + language + ".json")).replace(DATA_ORIGIN, origin);
            send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void image(HttpExchange exchange) throws IOException {
        try (exchange) {
            String name = exchange.getRequestURI().getPath().substring("/images/".length());
            Path file = data.resolve("images").resolve(name).normalize();
            if (name.contains("/") || !Files.isRegularFile(file)) {
                send(exchange, 404, "text/plain", ("no such image: " + name).getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 200, "image/png", Files.readAllBytes(file));
        }
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return fields;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        ContentServer server = new ContentServer(port, data).start();
        System.out.println("ContentServer: serving " + data.toAbsolutePath() + " on " + server.origin);
    }
}
