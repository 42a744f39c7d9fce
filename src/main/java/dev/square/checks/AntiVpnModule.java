/*
 * Checks each joining player's IP address against a remote VPN lookup service and punishes flagged
 * players. checkPlayer drops players with no address or with the bypass permission, and stops if
 * no API key is configured. queryVpnApi then sends the HTTP request off the server thread.
 * processResponse parses the JSON "security" block and schedules the punishment decision with
 * runTask. One static HttpClient is shared by every check.
 */
package dev.square.checks;

import dev.square.Sentry;
import dev.square.modules.ModuleManager;
import dev.square.modules.SentryModule;
import dev.square.util.DebugLog;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.EnumMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class AntiVpnModule extends SentryModule {
    private final static EnumMap<DetectionType, String> messages = new EnumMap<>(DetectionType.class);
    private static final HttpClient httpClient;

    static {
        messages.put(DetectionType.VPN, "&cPlease disconnect from your VPN before joining!");
        messages.put(DetectionType.PROXY, "&cPlease disconnect from your PROXY before joining!");
        messages.put(DetectionType.ALL, "&cPlease disconnect from your VPN/PROXY before joining!");
        httpClient = HttpClient.newHttpClient();
    }

    public AntiVpnModule() {
        super(new File(SentryModule.getModulesFolder(), "anti-vpn.yml"), "anti-vpn");
    }

    @Override
    public boolean isSupported() {
        // Reports whether java.net.http.HttpClient can be loaded by name; a ClassNotFoundException
        // gives false instead of propagating.
        try {
            Class.forName("java.net.http.HttpClient");
            return true;
        } catch (ClassNotFoundException ignored) {
            return false;
        }
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public void onLoad() {
        Bukkit.getServer().getPluginManager().registerEvents(new AntiVpnJoinListener(this), Sentry.getInstance());
    }

    public void checkPlayer(Player player) {
        // Without a socket address there is no IP to look up, so the player is let through
        // unchecked.
        if(player.getAddress() == null) {
            return;
        }

        // Players with the bypass permission never cause a network call.
        if(player.hasPermission("sentry.bypass.antivpn"))
            return;

        // The empty default makes a missing key and a blank key the same case, and the error is
        // logged again on every join while it stays unset.
        var key = getConfig().getString("services.vpnapi-io.api-key", "");
        if (key.isEmpty()) {
            logError("You have enabled Anti-VPN module and did not set a valid API key!" +
                    "Register at https://vpnapi.io/login to get a free key and put it inside the Anti-VPN module.");
            return;
        }

        queryVpnApi(player, key);
    }

    /*
      https://vpnapi.io/api/:ip?key=
     */
    private void queryVpnApi(Player player, String apiKey) {
        // The lookup runs through runTaskAsynchronously, so the blocking send, which can wait up
        // to the 10 second timeout, stays off the thread that called checkPlayer.
        Sentry.getScheduler().runTaskAsynchronously(() -> {
            var playerAddress = player.getAddress().getHostString().trim();
            var baseUrl = getConfig().getString("services.vpnapi-io.url", "https://vpnapi.io/api/");
            // Nothing is inserted between the parts, so the base URL must end with a slash: base B
            // and address A give B + A + "?key=" + apiKey.
            var url = baseUrl + playerAddress + "?key=" + apiKey;
            var request = HttpRequest.newBuilder()
                    .uri(URI.create(url))
                    .timeout(Duration.ofSeconds(10))
                    .GET()
                    .build();
            // The logged URL replaces the key with asterisks so it does not appear in debug
            // output.
            DebugLog.debug("Sent a HTTP Request to the URL " + baseUrl + playerAddress + "?key=***");
            // Any failure, including a timeout, a refused connection or a bad field in the JSON,
            // is caught and logged here, and the player is not punished.
            try {
                HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
                // Only a 200 response is parsed; any other status is logged and the player stays
                // connected.
                if(response.statusCode() == 200) {
                    processResponse(player, response.body());
                } else {
                    logError("API error: " + response.statusCode() + " for player: " + player.getName());
                }
            } catch (Exception ex) {
                logError("Failed to check VPN status for player: " + player.getName() + " printing stacktrace...");
                ex.printStackTrace();
            }
        });
    }

    private void processResponse(Player player, String jsonResponse) {
        try {
            // Expects a top-level object whose "security" object holds boolean "vpn" and "proxy"
            // fields. A missing or non-boolean field throws an unchecked exception that is caught
            // in queryVpnApi, not by the ParseException catch here.
            JSONObject jsonObject = (JSONObject) ((JSONObject) new JSONParser().parse(jsonResponse)).get("security");
            boolean isVPN = (boolean) jsonObject.get("vpn");
            boolean isProxy = (boolean) jsonObject.get("proxy");
            DebugLog.debug("AntiVPN response calculated for player " + player.getName() + " isVPN? " + isVPN + " | isProxy? " + isProxy);
            // The decision and punishment are handed back with runTask, in contrast to the
            // runTaskAsynchronously used for the HTTP lookup.
            Sentry.getScheduler().runTask(() -> {
                // A VPN flag always triggers the on-detect section. A proxy flag triggers it only
                // when "block-proxy" is true, and a missing key reads as false.
                if (isVPN || (isProxy && getConfig().getBoolean("block-proxy"))) {
                    ModuleManager.runPunishment(getConfigurationSection("on-detect"), player,
                            "Player " + player.getName() + " has been detected using a VPN connection!");
                }
            });
        } catch (ParseException ex) {
            // Only malformed JSON reaches this branch.
            logError("Invalid API response for player: " + player.getName());
        }
    }

}
