/*
 * Cancels player commands that match a configured command entry, unless the entry has a bypass
 * permission the player holds. When the entry has an error message, it is sent to the player. The
 * handler runs at LOWEST priority, so the cancellation is in place before handlers at higher
 * priorities run.
 */
package dev.square.checks;

import dev.square.modules.ModuleManager;
import dev.square.util.DebugLog;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

class CommandBlockerListener implements Listener {
    final CommandBlockerModule module;

    CommandBlockerListener(CommandBlockerModule module) {
        this.module = module;
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent event) {
        // The enabled flag is read from config on every command. While it is off, no entry is
        // checked.
        if(!module.isOverriderEnabled()) {
            return;
        }

        var player = event.getPlayer();
        // Only the first word is matched, and it keeps the leading slash: "/plugins list" becomes
        // "/plugins".
        var command = event.getMessage().split(" ")[0].trim();
        DebugLog.debug("Handling command " + command + " for player " + player.getName());
        // The first matching entry decides the outcome. An empty bypass permission means nobody
        // can bypass that entry.
        for (CommandEntry commandEntry : CommandBlockerModule.entries) {
            // Blocked unless the entry has a bypass permission that the player holds
            if(commandEntry.matches(command) && (commandEntry.getBypassPermission().isEmpty()
                    || !player.hasPermission(commandEntry.getBypassPermission()))) {
                DebugLog.debug("Player " + player.getName() + " running entry blocked command " + commandEntry.getName());
                event.setCancelled(true);
                // An empty error message cancels the command silently.
                if(!commandEntry.getErrorMessage().isEmpty()) {
                    ModuleManager.sendPlain(player, commandEntry.getErrorMessage());
                }
                return;
            }
        }
    }
}
