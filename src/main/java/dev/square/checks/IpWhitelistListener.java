/*
 * Kicks joining players whose IP is blacklisted, or who are missing from the whitelist while it is
 * on, and suppresses their join message. The blacklist is checked first, so an address on both
 * lists is refused.
 */
package dev.square.checks;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

class IpWhitelistListener implements Listener {
    final IpWhitelistModule module;

    IpWhitelistListener(IpWhitelistModule module) {
        this.module = module;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        var player = event.getPlayer();
        if (player.getAddress() == null) {
            return;
        }

        // getHostAddress gives the literal textual IP, without a hostname, which is the form the
        // lists are compared against.
        var addressIP = player.getAddress().getAddress().getHostAddress();
        if (module.isBlacklistEnabled()) {
            if (module.isBlacklisted(addressIP)) {
                // A null join message keeps the refused player's arrival from being broadcast.
                event.setJoinMessage(null);
                player.kickPlayer("§cYou are not allowed to join this server.");
                return;
            }
        }

        if (module.isWhitelistEnabled()) {
            if (!module.isWhitelisted(addressIP)) {
                event.setJoinMessage(null);
                player.kickPlayer("§cYou are not whitelisted on this server.");
            }
        }
    }
}
