package dev.square.checks;

import dev.square.module.ModuleActions;
import dev.square.util.Debug;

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
        if(!module.isOverriderEnabled()) {
            return;
        }

        var player = event.getPlayer();
        var command = event.getMessage().split(" ")[0].trim();
        Debug.log("Handling command " + command + " for player " + player.getName());
        for (CommandEntry commandEntry : CommandBlockerModule.entries) {
            // Blocked unless the entry has a bypass permission that the player holds
            if(commandEntry.matches(command) && (commandEntry.getBypassPermission().isEmpty()
                    || !player.hasPermission(commandEntry.getBypassPermission()))) {
                Debug.log("Player " + player.getName() + " running entry blocked command " + commandEntry.getName());
                event.setCancelled(true);
                if(!commandEntry.getErrorMessage().isEmpty()) {
                    ModuleActions.sendMessage(player, commandEntry.getErrorMessage());
                }
                return;
            }
        }
    }
}
