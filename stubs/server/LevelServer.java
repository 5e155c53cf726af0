/*
 * Stand-in for the game's level server (the real one cannot be reached). A small HTTP server on
 * this machine, JDK only. It serves the level files of one folder:
 *   GET /Default.aspx?id=...&type=1           -> the list, UTF-8 text, one "fileName|level name" a line
 *   GET /Default.aspx?id=...&type=2&fname=F   -> the bytes of level file F
 * The level name is read from the stage header (4-byte value, one byte, then a UTF-16LE string
 * with a 2-byte length in bytes), as the game reads it.
 *
 * Run: java -cp target/classes server.LevelServer 8090 stubs/levels
 * The game finds it through the "level.server" setting (default 127.0.0.1:8090).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class LevelServer {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        final File folder = new File(args.length > 1 ? args[1] : "stubs/levels");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/Default.aspx", exchange -> answer(exchange, folder));
        server.start();
        System.out.println("level server on 127.0.0.1:" + port + " serving " + folder.getAbsolutePath());
    }

    private static void answer(HttpExchange exchange, File folder) throws java.io.IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        byte[] body = null;
        if ("1".equals(query.get("type"))) {
            StringBuilder list = new StringBuilder();
            File[] files = folder.listFiles(File::isFile);
            if (files != null) {
                Arrays.sort(files);
                for (File file : files) {
                    list.append(file.getName()).append('|').append(levelName(Files.readAllBytes(file.toPath()), file.getName())).append('\n');
                }
            }
            body = list.toString().getBytes("UTF-8");
        } else if ("2".equals(query.get("type")) && query.get("fname") != null) {
            File file = new File(folder, new File(query.get("fname")).getName());
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            }
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static String levelName(byte[] stage, String fallback) throws java.io.IOException {
        if (stage.length < 7) {
            return fallback;
        }
        int length = (stage[5] & 0xFF) | (stage[6] & 0xFF) << 8;
        if (length == 0 || 7 + length > stage.length) {
            return fallback;
        }
        String name = new String(stage, 7, length, "UTF-16LE");
        int end = name.indexOf('\0');
        return end >= 0 ? name.substring(0, end) : name;
    }
}
