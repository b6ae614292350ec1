// Replacement for the analytics log server, which cannot be had here: a small server on 127.0.0.1
// that takes each log (a GET with its fields as query parameters), keeps it in order, and prints
// it, so that a run or a test can read what arrived.
package replacement.applog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LogServer {
    public static final int PORT = 18304;
    private static LogServer running;

    /** Each log's fields, in the order the logs came. */
    public final List<Map<String, String>> logs = Collections.synchronizedList(new ArrayList<>());

    /** Starts the server once for this process and returns it. */
    public static synchronized LogServer start() throws IOException {
        if (running == null) {
            LogServer server = new LogServer();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            http.createContext("/applog", server::handle);
            http.start();
            running = server;
        }
        return running;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> log = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            log.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        logs.add(log);
        System.out.println("[log server] " + log);
        byte[] ok = "ok".getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, ok.length);
        exchange.getResponseBody().write(ok);
        exchange.close();
    }
}
