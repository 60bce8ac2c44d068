// Stand-in for the maker's ad and app-list server, which can't be had here: a small HTTP server
// on loopback that answers each GET path from the files of a folder, "/ads/77" from
// ads/77.json, "/app_link/spalsh1_jsk_studio" from app_link/spalsh1_jsk_studio.json, and any
// other file (a logo, a page) by its own name. The data is in the files, none in this code.
// Start: java -cp target/classes standin.AdServer <folder> <port>
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;

public class AdServer {

    /** Serves folder on loopback; port 0 takes a free one (server.getAddress().getPort()). */
    public static HttpServer start(final File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                File file = new File(folder, path);
                String type = URLConnection.guessContentTypeFromName(file.getName());
                if (!file.isFile()) {
                    file = new File(folder, path + ".json");
                    type = "application/json";
                }
                if (!file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Serving " + args[0] + " at http://127.0.0.1:" + server.getAddress().getPort());
    }
}
