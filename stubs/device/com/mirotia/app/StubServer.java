// Stand-in for the app's API servers (primary and backup), their image files and the IP look-up service.
package com.mirotia.app;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer {

    @SuppressWarnings("unchecked")
    public static final List<Map<String, String>> REQUESTS = (List<Map<String, String>>) System.getProperties().computeIfAbsent("stub.requests", k -> new CopyOnWriteArrayList<Map<String, String>>());

    public static void start(String panelPath) throws Exception {
        setPanel(panelPath);
        if (System.getProperties().putIfAbsent("stub.started", "true") != null) {
            return;
        }
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("target/net/server.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[]{https, HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0)}) {
            server.createContext("/", StubServer::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
    }

    public static void setPanel(String path) {
        System.setProperty("stub.panel", path);
    }

    public static void failAction(String action) {
        System.setProperty("stub.fail", action);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/files/")) {
                Path file = Paths.get("stubs/server/files", path.substring(7));
                if (!Files.isRegularFile(file)) {
                    send(exchange, 404, "text/plain", "not found".getBytes());
                } else {
                    send(exchange, 200, "image/png", Files.readAllBytes(file));
                }
            } else if (path.equals("/json")) {
                String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
                JSONObject countries = new JSONObject(read(Paths.get("stubs/server/countries.json")));
                sendJson(exchange, 200, new JSONObject().put("status", "success").put("country", countries.optString(ip, "")).put("query", ip).toString());
            } else if (path.equals("/app/") && exchange.getRequestMethod().equals("POST")) {
                Map<String, String> form = new HashMap<>();
                for (String pair : read(exchange).split("&")) {
                    String[] kv = pair.split("=", 2);
                    if (kv.length == 2) {
                        form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
                    }
                }
                form.put("host", exchange.getRequestHeaders().getFirst("Host"));
                REQUESTS.add(form);
                answer(exchange, form);
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes());
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", e.toString().getBytes());
        }
    }

    private static void answer(HttpExchange exchange, Map<String, String> form) throws Exception {
        String action = String.valueOf(form.get("action"));
        if (action.equals(System.getProperty("stub.fail"))) {
            send(exchange, 500, "text/plain", "failing".getBytes());
        } else if (action.equals("contact") || action.equals("event")) {
            sendJson(exchange, 200, "{\"status\":\"success\"}");
        } else if (!action.equals("app_data")) {
            sendJson(exchange, 200, new JSONObject().put("status", "error").put("message", "unknown action " + action).toString());
        } else {
            Path panel = Paths.get(System.getProperty("stub.panel"));
            if (!Files.isRegularFile(panel)) {
                send(exchange, 500, "text/plain", "panel data missing".getBytes());
                return;
            }
            String text = read(panel);
            JSONObject result;
            try {
                result = new JSONObject(text);
            } catch (Exception notJson) {
                sendJson(exchange, 200, "{\"status\":\"success\",\"result\":" + text + "}");
                return;
            }
            JSONArray blocked = (JSONArray) result.remove("blocked_device_ids");
            for (int i = 0; blocked != null && i < blocked.length(); i++) {
                if (blocked.getString(i).equals(form.get("device_id"))) {
                    sendJson(exchange, 200, new JSONObject().put("status", "device_blocked").put("message", "Device " + form.get("device_id") + " is blocked.").toString());
                    return;
                }
            }
            sendJson(exchange, 200, new JSONObject().put("status", "success").put("result", result).toString());
        }
    }

    private static String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    private static String read(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void sendJson(HttpExchange exchange, int code, String json) throws IOException {
        send(exchange, code, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
