// Stand-in for the music server that AraFrag searches (no such server is here). Not part of the app.
// GET /search?q=QUERY answers the .mp3 files of a folder whose names hold QUERY, one a line as
// name TAB size TAB address; GET /files/NAME serves such a file.
// Start: java stubs/server/MusicServer.java [port] [folder]  (defaults: 8080 stubs/server/music)
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

public class MusicServer {
    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/search", exchange -> search(exchange, folder));
        server.createContext("/files/", exchange -> serve(exchange, folder));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File folder = new File(args.length > 1 ? args[1] : "stubs/server/music");
        start(port, folder);
        System.out.println("Music server on http://127.0.0.1:" + port + "/ serving " + folder);
    }

    private static void search(HttpExchange exchange, File folder) throws IOException {
        String raw = exchange.getRequestURI().getRawQuery();
        String query = raw != null && raw.startsWith("q=")
                ? URLDecoder.decode(raw.substring(2), StandardCharsets.UTF_8).toLowerCase(Locale.ROOT) : "";
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/";
        StringBuilder body = new StringBuilder();
        File[] files = folder.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName();
                String title = name.substring(0, Math.max(0, name.length() - 4));
                if (file.isFile() && name.endsWith(".mp3") && title.toLowerCase(Locale.ROOT).contains(query)) {
                    body.append(title).append('\t')
                            .append(String.format(Locale.ROOT, "%.1f KB", file.length() / 1024.0)).append('\t')
                            .append(base).append(URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20"))
                            .append('\n');
                }
            }
        }
        send(exchange, 200, "text/plain; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void serve(HttpExchange exchange, File folder) throws IOException {
        String name = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring("/files/".length()),
                StandardCharsets.UTF_8);
        File file = new File(folder, name);
        if (name.contains("/") || name.contains("\\") || name.startsWith(".") || !file.isFile()) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "audio/mpeg", Files.readAllBytes(file.toPath()));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
