/*
 * Handles /lockdown. With no arguments during a lockdown it shows the status, and the single word
 * end stops it. Anything else starts a lockdown whose reason is the joined arguments, kicks every
 * online player without sentry.bypass.lockdown and notifies admins.
 */
package dev.square.commands;

import dev.square.modules.Lockdown;
import dev.square.modules.ModuleManager;
import dev.square.util.DebugLog;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class LockdownCommand implements CommandExecutor {
  @Override
  public boolean onCommand(
      @NotNull CommandSender sender,
      @NotNull Command cmd,
      @NotNull String label,
      @NotNull String[] args) {
    if (SentryCommand.noPermission(sender, "sentry.command.lockdown")) {
      return true;
    }
    // With no arguments and no active lockdown, execution falls through and starts a lockdown with
    // the default reason.
    if (args.length == 0 && Lockdown.isEnabled()) {
      ModuleManager.sendPlain(sender, "The server is in lockdown mode right now. Reason: " + Lockdown.getReason());
      ModuleManager.sendPrefixed(sender, "You can use '/lockdown end' to end the lockdown.");
      return true;
    }
    String reason = String.join(" ", args);
    // The whole joined text must equal end, ignoring case. So /lockdown end now starts a lockdown
    // with the reason end now.
    if (reason.equalsIgnoreCase("end")) {
      if (!Lockdown.isEnabled()) {
        ModuleManager.sendPlain(sender, "Lockdown already ended.");
        return true;
      }
      Lockdown.disable();
      ModuleManager.sendWarning(sender, "Lockdown has ended! Players can join again.");
      return true;
    }
    if (reason.isBlank() || reason.isEmpty()) {
      reason = Lockdown.DEFAULT_REASON;
    }
    Lockdown.enable(reason);
    ModuleManager.notifyAdmins("Player " + sender.getName() + " started a new lockdown.");
    // The kick message is read back from Lockdown, so it matches the stored reason. The sender is
    // kicked too if it is a player without the bypass permission.
    for (Player pl : Bukkit.getOnlinePlayers()) {
      if (!pl.hasPermission("sentry.bypass.lockdown")) {
        pl.kickPlayer(Lockdown.getReason());
      }
    }
    ModuleManager.sendPrefixed(
        sender,
        "Started a new server lockdown with the reason: "
            + Lockdown.getReason()
            + "\n- Only players with the permission "
            + DebugLog.primaryColor
            + "'sentry.bypass.lockdown' §fcan join the server now.\n- You can use "
            + DebugLog.primaryColor
            + "'/lockdown end' §fto end the current lockdown.");
    return true;
  }
}
