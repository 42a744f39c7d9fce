/*
 * Matches each channel a player registers against the known client signatures and passes the first
 * match to ClientBlockerModule.handleDetection. This listener is registered only when "old-method"
 * is enabled.
 */
package dev.square.checks;

import dev.square.util.DebugLog;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerRegisterChannelEvent;

class ClientRegisterListener implements Listener {
    final ClientBlockerModule module;

    ClientRegisterListener(ClientBlockerModule module) {
        this.module = module;
    }

    @EventHandler
    public void onPlayerRegisterChannel(PlayerRegisterChannelEvent event) {
        var player = event.getPlayer();
        var channel = event.getChannel();

        DebugLog.debug("Debug Channel Event - Player: " + player.getName() + " - With: " + channel);
        for (ClientSignature signature : ClientBlockerModule.clients) {
            ConfigurationSection clientOption = module.getConfigurationSection(signature.getConfigKey());
            // A signature is skipped if it has no config section or is vanilla-flagged. A client
            // missing from the config is therefore never detected here.
            if (clientOption == null || signature.isVanilla())
                continue;

            // The match is an exact comparison of the whole channel string against the signature's
            // channel list.
            if(signature.getChannels().contains(channel)) {
                ClientBlockerModule.handleDetection(clientOption, signature, player);

                // Stopping at the first match means one registered channel triggers at most one
                // detection.
                return;
            }
        }
    }
}
