// Stand-in for the app's content server, which is not to be had here: a small static file server
// on this machine that serves the files of one folder (by default stubs/server/files: the config,
// the description, the map image and the map archive) and answers 404 for what is not there.
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ContentServer {

    public static final File FILES = new File("stubs/server/files");

    private final HttpServer server;
    private final File root;

    /** Serves root at hostPort ("host:port", as the app's app_server string names it). */
    public ContentServer(File root, String hostPort) throws IOException {
        this.root = root;
        String[] parts = hostPort.split(":");
        server = HttpServer.create(
                new InetSocketAddress(parts[0], parts.length > 1 ? Integer.parseInt(parts[1]) : 80), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath());
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String name = file.getName();
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".txt") ? "text/plain; charset=utf-8"
                : name.endsWith(".png") ? "image/png" : "application/zip");
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
