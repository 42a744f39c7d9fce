/*
 * Cancels tab completion for players typing a command listed under
 * hide-subcommands-tabcompletion.commands, unless the module lets them bypass.
 */
package dev.square.checks;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.server.TabCompleteEvent;

class SubcommandTabListener implements Listener {

  final CommandFilter module;

  SubcommandTabListener(CommandFilter module) {
    this.module = module;
  }

  @EventHandler
  public void onTabComplete(TabCompleteEvent event) {
    if (!module.isHideSubcommandsTabCompletion() || module.getHiddenSubcommands().isEmpty()) {
      return;
    }
    if (!(event.getSender() instanceof Player)) {
      return;
    }
    Player player = (Player) event.getSender();
    if (module.canBypass(player)) {
      return;
    }
    // Strips every slash, keeps the first word and drops any namespace. For example, the buffer
    // /minecraft:give @p becomes minecraft:give, then give.
    String subCommand = event.getBuffer().replace("/", "").split(" ")[0].trim();
    if (subCommand.contains(":")) {
      subCommand = subCommand.split(":", -1)[1].trim();
    }
    if (module.getHiddenSubcommands().contains(subCommand)) {
      event.setCancelled(true);
    }
  }
}
