/*
 * Works out two server-wide flags once at startup: whether the server is at least 1.13 and whether
 * Prime is active. init reads ServerInfo.atLeast1_13, so ServerInfo.init must run first; until
 * then that flag still holds its default false.
 */
package dev.square.compat;

import dev.square.Sentry;
import dev.square.server.ServerInfo;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

public class ServerCompat {

    public static boolean modern;
    public static boolean primeActivated;

    public static void init() {
        modern = ServerInfo.atLeast1_13;
        String key = Sentry.config.getString("prime.license-key", "");
        // An empty or absent key short-circuits before validateLicenseKey, so no network request
        // is made and Prime stays off.
        primeActivated = !key.isEmpty() && validateLicenseKey(key);
    }

    /**
     * Asks the licence server; only its acceptance (HTTP 200) activates Prime.
     */
    public static boolean validateLicenseKey(String key) {
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create("https://license.example/sentry/validate"))
                    .timeout(Duration.ofSeconds(5))
                    .POST(HttpRequest.BodyPublishers.ofString(key))
                    .build();
            // Only exactly 200 activates Prime; any other status, including other 2xx codes,
            // returns false.
            return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.discarding()).statusCode() == 200;
        } catch (Exception e) {
            // A timeout after five seconds, an unreachable host or any other exception is treated
            // as an invalid key, never as an error that stops startup.
            return false;
        }
    }
}
