package dev.square.checks;

import dev.square.util.Debug;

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
        Debug.log("Player " + player.getName() + " joined the server. Module AntiVPN enabled, rolling checks...");

        // Check the player
        module.checkPlayer(player);
    }
}
