// Stand-in for the Paper server API: routes clients' plugin-channel messages to the listeners registered for them.
package org.bukkit.plugin.messaging;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Dispatch walks a copy of one flat list; unlike Bukkit, channel names are not validated.
 */
public class Messenger {
    private final List<Registration> incoming = new ArrayList<>();

    private record Registration(Plugin plugin, String channel, PluginMessageListener listener) {
    }

    public void registerIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener) {
        incoming.add(new Registration(plugin, channel, listener));
    }

    public void dispatchIncomingMessage(Player source, String channel, byte[] message) {
        for (Registration r : List.copyOf(incoming)) {
            if (r.channel.equals(channel) && r.plugin.isEnabled()) {
                r.listener.onPluginMessageReceived(channel, source, message);
            }
        }
    }
}
