/*
 * Resends a player's command list 2 * 20 = 40 ticks after they change world, so the command filter
 * runs again for them.
 */
package dev.square.commandsync;

import dev.square.Sentry;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;

class WorldChangeListener implements Listener {

    @EventHandler
    public void onWorldChange(PlayerChangedWorldEvent event) {
        Player player = event.getPlayer();
        Sentry.getScheduler().runTaskLater(player::updateCommands, 2 * 20);
    }

}
