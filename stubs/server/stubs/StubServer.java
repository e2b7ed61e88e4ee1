// Small working replacement for the app's own server (http://203.0.113.10/v3/..., which can't be
// had here), plain JDK. The app reaches it through SHHttp's setting, the system property
// sh.server. A UDP echo on port 4000 answers UdpPing. Settings (system properties, for a run):
// stub.port, stub.servers (the servers file), stub.need_phone, stub.free_connect, stub.timeout.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    public int needPhone = Integer.getInteger("stub.need_phone", 0);
    public int freeConnect = Integer.getInteger("stub.free_connect", 2);
    public int connectTimeout = Integer.getInteger("stub.timeout", 15);
    /** Milliseconds that create-user takes, as on a slow network. */
    public volatile long createUserDelay = 0;
    /** Every POSTed record, as "path body", in the order it came. */
    public final List<String> records = Collections.synchronizedList(new ArrayList<String>());
    /** user id to the phone it sent ("" before). */
    public final Map<String, String> users = new ConcurrentHashMap<>();

    private final String servers;
    private final String serverPublicKey;
    private final HttpServer http;
    private final DatagramSocket echo;

    public StubServer(int port, Path serversFile) throws Exception {
        servers = new String(Files.readAllBytes(serversFile), StandardCharsets.UTF_8).trim();
        serverPublicKey = key(newKeyPair().getPublic().getEncoded());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/v3/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(8));
        echo = new DatagramSocket(4000);
    }

    public void start() {
        http.start();
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[4096];
            while (!echo.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    echo.receive(packet);
                    echo.send(new DatagramPacket(packet.getData(), packet.getLength(), packet.getSocketAddress()));
                } catch (IOException e) {
                    // closed
                }
            }
        }, "udp-echo");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        http.stop(0);
        echo.close();
    }

    /** The origin for SHHttp's setting. */
    public String origin() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/v3/".length());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String answer;
        try {
            switch (path) {
                case "create-user":
                    answer = createUser();
                    break;
                case "server-list":
                    answer = users.containsKey(String.valueOf(form(exchange.getRequestURI().getRawQuery()).get("user_id"))) ? ok(servers) : error("unknown user");
                    break;
                case "get_phone_number":
                    Map<String, String> fields = form(body);
                    String phone = fields.getOrDefault("phone", "");
                    if (phone.isEmpty() || !users.containsKey(String.valueOf(fields.get("user_id")))) {
                        answer = error("no phone or unknown user");
                    } else {
                        users.put(fields.get("user_id"), phone);
                        answer = ok("{}");
                    }
                    break;
                case "ping":
                case "connect-record":
                case "disconnect":
                case "debug_info":
                case "app_traffic_report":
                    records.add(path + " " + body);
                    System.out.println("[stub server] " + path + " " + body);
                    answer = ok("{}");
                    break;
                default:
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
            }
        } catch (Exception e) {
            answer = error(e.toString());
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String createUser() throws Exception {
        Thread.sleep(createUserDelay);
        String userId = "u" + (users.size() + 1) + "-" + Long.toHexString(System.nanoTime());
        users.put(userId, "");
        KeyPair client = newKeyPair();
        Matcher ip = Pattern.compile("\"ip\"\\s*:\\s*\"([^\"]+)\"").matcher(servers);
        if (!ip.find()) {
            throw new IllegalStateException("no server in the servers file");
        }
        String config = "[Interface]\n"
                + "PrivateKey = " + key(client.getPrivate().getEncoded()) + "\n"
                + "Address = 10.8.0." + (users.size() % 250 + 2) + "/32\n"
                + "\n[Peer]\n"
                + "PublicKey = " + serverPublicKey + "\n"
                + "AllowedIPs = 0.0.0.0/0\n"
                + "Endpoint = " + ip.group(1) + ":51820\n";
        return ok("{\"user_id\":\"" + userId + "\",\"n_free_connect\":" + freeConnect + ",\"group\":0,\"client_config\":"
                + quote(config) + ",\"is_need_phone\":" + needPhone + ",\"connect_timeout\":" + connectTimeout + "}");
    }

    private static KeyPair newKeyPair() throws Exception {
        return KeyPairGenerator.getInstance("X25519").generateKeyPair();
    }

    // The raw 32-byte key is the tail of the JDK's X.509 (public) and PKCS#8 (private) encodings.
    private static String key(byte[] encoded) {
        return Base64.getEncoder().encodeToString(Arrays.copyOfRange(encoded, encoded.length - 32, encoded.length));
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static String ok(String data) {
        return "{\"error_code\":0,\"data\":" + data + "}";
    }

    private static String error(String message) {
        return "{\"error_code\":1,\"message\":" + quote(message) + "}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    /** A server made from the settings. */
    public static StubServer fromSettings() throws Exception {
        return new StubServer(Integer.getInteger("stub.port", 0),
                Paths.get(System.getProperty("stub.servers", "stubs/server/servers.json")));
    }
}
