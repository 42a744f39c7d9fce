/*
 * Detects the server implementation by trying to load one event class by name; the lookup succeeds
 * only on servers whose API ships that class.
 */
package dev.square.platform;

public class ServerPlatform {

    public static boolean isPaper() {
        try {
            Class.forName("com.destroystokyo.paper.event.server.PaperServerListPingEvent");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
