/*
 * Cancels server list pings whose address fails the IP whitelist or matches the IP blacklist, but
 * only when that list's brutal option is on; otherwise the ping is answered normally.
 */
package dev.square.motd;

import com.destroystokyo.paper.event.server.PaperServerListPingEvent;

import dev.square.modules.ModuleManager;
import dev.square.checks.IpWhitelistModule;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class ServerPingListener implements Listener {

    @EventHandler
    public void onServerListPing(PaperServerListPingEvent e) {
        // Cancel the server list ping for addresses that aren't allowed to see the server
        String address = e.getAddress().getHostAddress();

        IpWhitelistModule module = ModuleManager.ipWhitelistModule;

        if (module.isWhitelistEnabled() && !module.isWhitelisted(address)) {
            if(module.isBrutalWhitelist()) {
                e.setCancelled(true);
            }
        }

        // The two checks run independently, so either can cancel the ping, and nothing here
        // uncancels it.
        if(module.isBlacklistEnabled() && module.isBlacklisted(address)) {
            if(module.isBrutalBlacklist()) {
                e.setCancelled(true);
            }
        }
    }
}
