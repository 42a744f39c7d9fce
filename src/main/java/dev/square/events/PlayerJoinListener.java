/*
 * When lockdown is enabled, kicks joining players who lack the lockdown bypass permission.
 * Everyone else has any stored client detection cleared, and holders of sentry.notify.outdated are
 * warned when the plugin is not up to date.
 */
package dev.square.events;

import dev.square.Sentry;
import dev.square.modules.Lockdown;
import dev.square.modules.ModuleManager;
import dev.square.checks.ClientBlockerModule;
import dev.square.util.DebugLog;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class PlayerJoinListener implements Listener {
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent e) {
        Player player = e.getPlayer();

        // Block the player from joining if the server is in lockdown mode
        if(Lockdown.isEnabled()) {
            // Players with sentry.bypass.lockdown fall through and join like everyone else.
            if(!player.hasPermission("sentry.bypass.lockdown")) {
                // the kick is delayed with the scheduler
                Sentry.getScheduler().runTaskLater(() -> player.kickPlayer(Lockdown.getReason()), 5L);
                // Returning here skips the detection reset and the update notice for a player who
                // is about to be kicked.
                return;
            }
        }

        // Clear any previous client detection for this player
        ClientBlockerModule.detectedClients.remove(player.getUniqueId());

        if(player.hasPermission("sentry.notify.outdated") && !Sentry.PLUGIN_UPDATED) {
            DebugLog.debug("Player " + player.getName() + " joined the server and the plugin is outdated, sending plugin outdated notification...");
            // The warning includes Sentry.rawVersion so the admin can see which version is
            // running.
            ModuleManager.sendWarning(player, "Sentry is outdated! You are running on v" + Sentry.rawVersion + " - Please update the plugin in order to always keep your server safe and up to date!");
        }
    }
}
