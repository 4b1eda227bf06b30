/*
 * Stand-in for the publisher's content server (the effect list, the promoted-app lists, effect
 * zips and thumbs), which can't be had here: a small HTTP server on 127.0.0.1 over the files in
 * data/ beside this folder. The app reaches it as the JVM's HTTP proxy (http.proxyHost and
 * http.proxyPort, which HttpURLConnection under Volley, Glide and DownloadFileAsync honours), so
 * the host names in the app's code stay as they are; a request's path names the file.
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public final class ContentServer {

    public static final File DATA = new File("stubs/content-server/data");

    private static HttpServer server;

    private ContentServer() {
    }

    /**
     * Serves each path from the first of roots (DATA when none is given) that holds it, and points
     * the JVM's HTTP proxy at this server.
     */
    public static synchronized void start(final File... roots) throws IOException {
        stop();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange, roots.length == 0 ? new File[]{DATA} : roots);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /** Stops answering; the proxy setting stays, so requests then fail to connect. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void serve(HttpExchange exchange, File[] roots) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File found = null;
        for (File root : roots) {
            File file = new File(root, path);
            if (file.isFile() && file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
                found = file;
                break;
            }
        }
        if (found == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(found.toPath());
        String name = found.getName();
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".xml") ? "text/xml"
                : name.endsWith(".png") ? "image/png" : "application/zip");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
