// Stand-in for the licence server: a local HTTP endpoint that refuses every licence key it is sent.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class LicenseServer implements AutoCloseable {
    /** The port of the default licence server URL in license.json. */
    public static final int DEFAULT_PORT = 47615;
    private static final String PATH = "/api/license/verify";

    private final HttpServer http;

    private LicenseServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext(PATH, exchange -> {
            byte[] answer = "{\"valid\":false,\"message\":\"Licence key not recognised.\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(403, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        http.start();
    }

    /** Listens on 127.0.0.1 at the port (0 picks a free one). */
    public static LicenseServer start(int port) throws IOException {
        return new LicenseServer(port);
    }

    /** The verify URL to put in license.json. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + PATH;
    }

    @Override
    public void close() {
        http.stop(0);
    }
}
