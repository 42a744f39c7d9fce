/*
 * Supplies completions for /sentry according to how many arguments have been typed, reusing the
 * lists from SentryCommand. It also plays a sound to players on each request.
 */
package dev.square.commands;

import java.util.List;

import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SentryTabComplete implements TabCompleter {

  @Nullable
  @Override
  public List onTabComplete(
      @NotNull CommandSender sender,
      @NotNull Command cmd,
      @NotNull String label,
      @NotNull String[] args) {

    if (sender instanceof Player) {
      Player player = (Player) sender;
      player.playSound(player.getLocation(), Sound.ENTITY_CHICKEN_EGG, 0.5F, 1);
    }

    // Second-level matches use contains, so a first argument such as players also counts as
    // player.
    if (args.length == 1) {
      return SentryCommand.SUB_COMMANDS;
    } else if (args.length == 2) {
      String action = args[0].toLowerCase();
      if (action.contains("player")) {
        // A null return lets the server fall back to its default completions, which suggest online
        // player names.
        return null;  // allow player completions
      } else if (action.contains("notifications")) {
        return SentryCommand.NOTIFICATIONS_SUBCOMMANDS;
      } else if (action.contains("license-key")) {
        return List.of("<license-key>");
      }
    }
    if (args.length == 3) {
      // The third argument's list depends only on the second word containing mode, not on the
      // first word.
      if (args[1].toLowerCase().contains("mode")) {
        return SentryCommand.NOTIFICATIONS_MODES;
      }
    }
    // An empty list gives no suggestions at all, unlike null.
    return List.of();
  }
}
