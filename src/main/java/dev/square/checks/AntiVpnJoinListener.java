/*
 * Forwards each player join to the anti-VPN module's check after a debug line. The module decides
 * whether a lookup runs and what happens on a hit.
 */
package dev.square.checks;

import dev.square.util.DebugLog;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

class AntiVpnJoinListener implements Listener {
    final AntiVpnModule module;

    AntiVpnJoinListener(AntiVpnModule module) {
        this.module = module;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        var player = event.getPlayer();
        DebugLog.debug("Player " + player.getName() + " joined the server. Module AntiVPN enabled, rolling checks...");

        // Check the player
        module.checkPlayer(player);
    }
}
