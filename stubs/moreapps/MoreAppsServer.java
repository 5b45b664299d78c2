/*
 * Stand-in for the "more apps" server that AdsActivity calls
 * (http://www.frames.example/photoframestore/servicecall.php). A loopback HTTP server: it answers
 * that path with {"frame":[{"name_url","img_url","link_url"},..]} built from the data file it is
 * given, and serves the images the file names from the file's folder. The data file has one app a
 * line: name, image file and link, separated by tabs; a line with fewer fields gives an entry
 * without the missing keys. The tests and the start point the app's own URL at it through the JVM's
 * http.proxyHost / http.proxyPort settings (useAsProxy).
 */
package moreapps;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class MoreAppsServer {
    public static final String SERVICE_PATH = "/photoframestore/servicecall.php";
    public static final String IMAGE_PATH = "/photoframestore/images/";
    private static final String HOST = "http://www.frames.example";

    private final File dataFile;
    private final HttpServer server;

    public MoreAppsServer(File dataFile) throws IOException {
        this.dataFile = dataFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(SERVICE_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    send(exchange, 200, "application/json; charset=utf-8", answer().getBytes(StandardCharsets.UTF_8));
                } catch (Exception e) {
                    send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        server.createContext(IMAGE_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = new File(exchange.getRequestURI().getPath()).getName();
                File image = new File(MoreAppsServer.this.dataFile.getParentFile(), name);
                if (image.isFile()) {
                    send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
                } else {
                    send(exchange, 404, "text/plain", new byte[0]);
                }
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Sends every plain http request of this JVM through this server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", server.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    private String answer() throws Exception {
        String[] keys = {"name_url", "img_url", "link_url"};
        JSONArray frame = new JSONArray();
        for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty()) {
                continue;
            }
            String[] fields = line.split("\t");
            JSONObject app = new JSONObject();
            for (int i = 0; i < fields.length && i < keys.length; i++) {
                app.put(keys[i], i == 1 ? HOST + IMAGE_PATH + fields[i] : fields[i]);
            }
            frame.put(app);
        }
        return new JSONObject().put("frame", frame).toString();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
