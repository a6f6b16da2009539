// Part of the server stand-ins (AdServer, SuggestionServer): an HTTP server on a free port of
// 127.0.0.1 that hands each request to its subclass, one at a time.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public abstract class LocalServer {

    private HttpServer server;
    protected String address;

    /** Starts the server and returns its address, e.g. http://127.0.0.1:40123. */
    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            synchronized (LocalServer.this) {
                handle(exchange, exchange.getRequestURI().getPath().substring(1), readAll(exchange.getRequestBody()));
            }
        });
        server.start();
        address = "http://127.0.0.1:" + server.getAddress().getPort();
        return address;
    }

    public void stop() {
        server.stop(0);
    }

    protected abstract void handle(HttpExchange exchange, String path, byte[] body) throws IOException;

    /** A file of stubs/resources/standin, or null. */
    protected static byte[] resource(String name) throws IOException {
        InputStream input = LocalServer.class.getResourceAsStream(name);
        return input == null ? null : readAll(input);
    }

    protected static byte[] readAll(InputStream input) throws IOException {
        try (InputStream in = input) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, read);
            }
            return bytes.toByteArray();
        }
    }

    protected static void sendJson(HttpExchange exchange, Object json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, new Gson().toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    protected static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
