/*
 * Receives the async pre-login event and leaves it unchanged.
 */
package dev.square.checks;

import org.bukkit.event.player.AsyncPlayerPreLoginEvent;

public class PreLoginListener {
    public void onAsyncPreLogin(AsyncPlayerPreLoginEvent event) {
    }
}
