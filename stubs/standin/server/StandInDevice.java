/*
 * Stand-in for a device in access-point mode (hardware, not rebuilt here): a small HTTP server that answers its board
 * info (GET /board_info) and takes the home Wi-Fi and server settings (POST /config). Given a server stand-in, the
 * device "joins" the network with the token it was given, so the server shows it online.
 */
package standin.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class StandInDevice {

    private final HttpServer http;
    private final StandInServer server;
    /** The tile template the device's firmware was built for ("" for none). */
    public volatile String templateId = "";
    /** The last configuration the app posted: ssid, pass, token, host, port. */
    public volatile Map<String, String> config;

    public StandInDevice(int port, String board, StandInServer server) throws IOException {
        this.server = server;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/board_info", exchange -> {
            JsonObject info = new JsonObject();
            info.addProperty("board", board);
            info.addProperty("vendor", "Stand-in");
            info.addProperty("tmpl_id", templateId);
            info.addProperty("fw_ver", "1.0.0");
            info.addProperty("hw_ver", "1.0.0");
            send(exchange, 200, info.toString());
        });
        http.createContext("/config", exchange -> {
            Map<String, String> form = parseForm(read(exchange.getRequestBody()));
            if (form.get("token") == null || form.get("ssid") == null) {
                send(exchange, 400, "{}");
                return;
            }
            config = form;
            System.out.println("device configured: ssid " + form.get("ssid") + ", server " + form.get("host") + ":" + form.get("port"));
            send(exchange, 200, "{}");
            if (this.server != null) {
                this.server.deviceConnected(form.get("token"));
            }
        });
    }

    public StandInDevice start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
