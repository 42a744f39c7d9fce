/*
 * Handles three events for SecurityPatchesModule, each guarded by a config flag read at event time. It
 * cancels creation of command block minecarts, punishes players who join with no address, and
 * cancels commands from dead or offline players.
 */
package dev.square.checks;

import dev.square.Sentry;
import dev.square.modules.ModuleManager;
import dev.square.util.DebugLog;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.vehicle.VehicleCreateEvent;

class PatchListener implements Listener {

  final SecurityPatchesModule module;

  PatchListener(SecurityPatchesModule module) {
    this.module = module;
  }

  @EventHandler
  public void onVehicleCreate(VehicleCreateEvent event) {
    // The type test comes first, so the config is only read for command block minecarts.
    if (event.getVehicle().getType() == EntityType.MINECART_COMMAND
        && module.isRemoveCommandBlockMinecart()) {
      DebugLog.debug(
          "Blocking command block minecart at " + event.getVehicle().getLocation().toString());
      ModuleManager.notifyAdmins(
          "Blocking command block minecart at " + event.getVehicle().getLocation().toString());
      event.setCancelled(true);
    }
  }

  @EventHandler
  public void onPlayerJoin(PlayerJoinEvent event) {
    Player player = event.getPlayer();
    if (module.isNullAddressPatcherEnabled()) {
      // A null address triggers the on-detect punishment from null-address-patcher. That
      // punishment runs in a task delayed by 20L rather than inside the join handler itself.
      if (player.getAddress() == null) {
        Sentry.getScheduler()
            .runTaskLater(
                () -> {
                  DebugLog.debug(
                      "The player "
                          + player.getName()
                          + " tried to join while not having a valid IP address, handling it...");
                  ModuleManager.runPunishment(
                      module.getConfigurationSection("null-address-patcher.on-detect"),
                      player,
                      "Player " + player.getName() + " joined without a valid IP address.");
                },
                20L);
      }
    }
  }

  @EventHandler
  public void onCommandPreprocess(PlayerCommandPreprocessEvent event) {
    Player player = event.getPlayer();
    // With the flag off, every command passes. With it on, a command is cancelled when the player
    // is dead or not reported as online.
    if (!module.isCancelCommandsWhenDead()) {
      return;
    }
    if (!player.isOnline() || player.isDead()) {
      event.setCancelled(true);
    }
  }
}
