// Stand-in for the outside servers Sentry talks to: vpnapi (GET /api/<ip>?key=<key>), a Discord webhook
// (POST /webhook, each embed printed, answered 204) and the update server (GET /version, the newest version).
// Start: java -cp server-1.0.jar standin.WebServices <port> <api-key> <newest-version> [vpn=<ip or cidr>,...] [proxy=<ip or cidr>,...]
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * One HttpServer on the loopback address serves all three contexts. /api/ answers 401 unless the
 * query is exactly key=<key>, then reports for each list whether the address lies in any of its
 * ranges. A bare address matches only itself, and a /n suffix compares the first n bits. /webhook
 * answers 400 when the body is not JSON with an embeds array.
 */
public class WebServices {
    private final HttpServer http;

    public static void main(String[] args) throws IOException {
        List<String> vpn = new ArrayList<>(), proxy = new ArrayList<>();
        for (int i = 3; i < args.length; i++) {
            (args[i].startsWith("vpn=") ? vpn : proxy).addAll(List.of(args[i].substring(args[i].indexOf('=') + 1).split(",")));
        }
        new WebServices(Integer.parseInt(args[0]), args[1], args[2], vpn, proxy, System.out::println);
        System.out.println("Web services stand-in listening on http://127.0.0.1:" + args[0]);
    }

    public WebServices(int port, String key, String version, List<String> vpn, List<String> proxy, Consumer<String> out) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/version", ex -> send(ex, 200, version));
        http.createContext("/api/", ex -> {
            String ip = ex.getRequestURI().getPath().substring(5);
            if (!("key=" + key).equals(ex.getRequestURI().getQuery())) {
                send(ex, 401, "{\"message\": \"Invalid API key\"}");
                return;
            }
            JSONObject security = new JSONObject();
            security.put("vpn", matches(ip, vpn));
            security.put("proxy", matches(ip, proxy));
            JSONObject body = new JSONObject();
            body.put("ip", ip);
            body.put("security", security);
            send(ex, 200, body.toJSONString());
        });
        http.createContext("/webhook", ex -> {
            try {
                JSONObject message = (JSONObject) new JSONParser().parse(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8));
                for (Object embed : (JSONArray) message.get("embeds")) {
                    out.accept("[discord] " + ((JSONObject) embed).get("title") + " | " + ((JSONObject) embed).get("description"));
                }
                ex.sendResponseHeaders(204, -1);
            } catch (Exception e) {
                send(ex, 400, "{\"message\": \"Cannot send an empty message\"}");
            }
            ex.close();
        });
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    private static boolean matches(String ip, List<String> ranges) throws IOException {
        byte[] address = InetAddress.getByName(ip).getAddress();
        for (String range : ranges) {
            String[] parts = range.split("/");
            byte[] network = InetAddress.getByName(parts[0]).getAddress();
            int bits = parts.length > 1 ? Integer.parseInt(parts[1]) : network.length * 8;
            int shift = network.length * 8 - bits;
            if (network.length == address.length
                    && new BigInteger(1, network).shiftRight(shift).equals(new BigInteger(1, address).shiftRight(shift))) {
                return true;
            }
        }
        return false;
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
