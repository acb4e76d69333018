// Stand-in for the LAN relay board (a device that is not here): a small HTTP server on 127.0.0.1 with two relays
// behind HTTP basic auth. GET /status.xml (or /) reports both relays and their names, /relays.cgi?relay=N toggles
// relay N (classic mode), /FFxxyy sets relay xx on (yy = 01) or off (yy = 00) (direct mode).
// Run on its own: java stubs/board/relayboard/RelayBoard.java [PORT [USER PASSWORD [NAME1 NAME2]]]
package relayboard;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RelayBoard {
    /**
     * Only relays 1 and 2 and states 0 or 1 match. For example, /FF0201 turns relay 2 on, and
     * /FF0301 gets a 404.
     */
    private static final Pattern DIRECT = Pattern.compile("/FF0([12])0([01])");

    private final HttpServer server;
    private final String authorization;
    private final String[] names;
    private final int[] relays = new int[2];
    private final List<String> requests = new ArrayList<>();

    /** Starts the board on 127.0.0.1:port (0 = any free port). */
    public RelayBoard(int port, String user, String password, String name1, String name2) throws IOException {
        authorization = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        names = new String[]{name1, name2};
        // Bound to loopback, so only this machine can reach it. A backlog of 0 leaves the queue
        // size to the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // A single context on "/" receives every path, and handle() sorts them.
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** State of relay n (1 or 2): 1 on, 0 off. */
    public synchronized int relay(int n) {
        return relays[n - 1];
    }

    /** The paths, with their queries, that were asked for with the right user and password, in order. */
    public synchronized List<String> requests() {
        // Returns a copy, so callers can read it while the server thread keeps appending.
        return new ArrayList<>(requests);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        System.out.println("relay board: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
        // The check comes before the lock, so a 401 changes no relay and is not recorded.
        if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"relay board\"");
            reply(exchange, 401, "text/plain", "401 Unauthorized: wrong user or password");
            return;
        }
        String status;
        synchronized (this) {
            requests.add(exchange.getRequestURI().toString());
            Matcher direct = DIRECT.matcher(path);
            if (path.equals("/relays.cgi") && ("relay=1".equals(query) || "relay=2".equals(query))) {
                // charAt(6) is the digit after "relay=": '1' gives index 0 and '2' gives index 1.
                int n = query.charAt(6) - '1';
                relays[n] = 1 - relays[n];
            } else if (direct.matches()) {
                relays[Integer.parseInt(direct.group(1)) - 1] = Integer.parseInt(direct.group(2));
            } else if (!path.equals("/status.xml") && !path.equals("/")) {
                reply(exchange, 404, "text/plain", "404 Not Found: " + path);
                return;
            }
            // Built inside the lock, so the body shows the state right after this request's
            // change.
            status = "<response><relay1>" + relays[0] + "</relay1><relay2>" + relays[1] + "</relay2>"
                    + "<r1Name>" + names[0] + "</r1Name><r2Name>" + names[1] + "</r2Name></response>";
        }
        reply(exchange, 200, "text/xml", status);
    }

    private static void reply(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        // The length is the UTF-8 byte count, not the character count.
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        // User and password are used only when both are given; otherwise both are admin. The names
        // need both arguments as well.
        String user = args.length > 2 ? args[1] : "admin";
        String password = args.length > 2 ? args[2] : "admin";
        RelayBoard board = new RelayBoard(port, user, password,
                args.length > 4 ? args[3] : "Relay 1", args.length > 4 ? args[4] : "Relay 2");
        System.out.println("relay board stand-in on http://127.0.0.1:" + board.port() + " (user " + user + ")");
    }
}
