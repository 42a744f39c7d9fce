/*
 * Identifies a player's client from plugin-channel messages, unless the client blocker is off or
 * the player can bypass it. The channel name and the payload are lowercased, and after a delay of
 * 20 the known ClientSignature list is scanned in order. The first signature that has a
 * configuration section and matches is passed to ClientBlockerModule.handleDetection, and scanning
 * stops there, so list order decides which client is reported.
 */
package dev.square.events;

import dev.square.Sentry;
import dev.square.modules.ModuleManager;
import dev.square.checks.ClientBlockerModule;
import dev.square.checks.ClientSignature;
import dev.square.util.DebugLog;

import java.nio.charset.StandardCharsets;

import javax.annotation.Nonnull;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.plugin.messaging.PluginMessageListener;
import org.jetbrains.annotations.NotNull;

public class PluginMessage implements PluginMessageListener {
    public static ClientBlockerModule clientBlocker() {
        return ModuleManager.clientBlockerModule;
    }

    @Override
    public void onPluginMessageReceived(@NotNull String channel, @Nonnull Player player, byte[] message) {
        if (!clientBlocker().isEnabled()) {
            return;
        }

        // if he can bypass, we ignore it
        if (clientBlocker().canBypass(player)) {
            return;
        }

        String chan = channel.toLowerCase().trim();
        // The first character of the decoded payload is dropped. Math.min makes the index 0 for an
        // empty message, so substring cannot throw.
        String data = new String(message, StandardCharsets.UTF_8).substring(Math.min(1, message.length)).toLowerCase();
        DebugLog.debug("[PLUGIN-MESSAGE] Received " + chan + " with brand " + data);

        // Check the known clients one by one after a short delay
        Sentry.getScheduler().runTaskLater(() -> {
            for (ClientSignature client : ClientBlockerModule.clients) {
                // The section is read when the task runs, so configuration changes made during the
                // delay are used.
                ConfigurationSection section = clientBlocker().getConfigurationSection(client.getConfigKey());

                if (section == null) {
                    // Signatures with no section in the client blocker's configuration are not
                    // checked at all.
                    continue;
                }

                // Vanilla clients are matched by the brand payload
                if (client.isVanilla() && client.getChannels().contains(data)) {
                    ClientBlockerModule.handleDetection(section, client, player);
                    return;
                }

                // Other clients are matched by the channel name
                if (!client.isVanilla() && client.getChannels().contains(chan)) {
                    ClientBlockerModule.handleDetection(section, client, player);
                    return;
                }
            }
        }, 20L);
    }
}
