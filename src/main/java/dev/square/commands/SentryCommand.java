/*
 * Dispatches /sentry subcommands by the lowercased first argument, each gated by its own
 * sentry.command.* permission through noPermission. With no arguments it prints the version
 * (hidden without sentry.see-version), a Prime prompt while Prime is not activated, and a help
 * list that includes the op line only while OP Protection is enabled. The branches cover
 * integrations status, per-player notification settings, license activation, update checks, module
 * listing, detected clients for a player and the password-checked OP toggle. Players hear a sound
 * on every use, and see a reminder while their notifications are off.
 */
package dev.square.commands;

import static dev.square.Sentry.config;
import static dev.square.Sentry.version;
import static dev.square.compat.ServerCompat.primeActivated;
import static dev.square.compat.ServerCompat.validateLicenseKey;
import static dev.square.modules.ModuleManager.sendPlain;
import static dev.square.modules.ModuleManager.sendPrefixed;
import static dev.square.checks.ClientBlockerModule.detectedClients;
import static dev.square.util.DebugLog.colorize;
import static dev.square.util.DebugLog.primaryColor;
import static dev.square.util.DebugLog.secondaryColor;
import static dev.square.server.ServerInfo.atLeast1_10;
import static dev.square.server.ServerInfo.atLeast1_8_8;

import dev.square.Sentry;
import dev.square.integrations.Integrations;
import dev.square.modules.ModuleManager;
import dev.square.modules.SentryModule;
import dev.square.util.DebugLog;

import java.util.Arrays;
import java.util.List;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class SentryCommand implements CommandExecutor {

  /**
   * Offered as first-argument completions by SentryTabComplete. It includes lockdown although that
   * branch only points to /lockdown.
   */
  public static final List SUB_COMMANDS =
      Arrays.asList(
          "lockdown",
          "integrations",
          "modules",
          "player",
          "op",
          "notifications",
          "updates",
          "license-key");
  public static final List NOTIFICATIONS_SUBCOMMANDS = Arrays.asList("toggle", "mode");
  /**
   * These names are only offered for completion; the mode branch accepts any ChatMessageType name.
   */
  public static final List NOTIFICATIONS_MODES = Arrays.asList("CHAT", "ACTION_BAR");

  /**
   * Chat formatting codes draw a struck-through run of spaces between two markers, used as a
   * section rule.
   */
  public static final String divider =
      primaryColor + "⁎ §8§m                                   §r " + primaryColor + "⁎";

  /**
   * Returns true when the sender lacks the permission, after telling them which permission is
   * needed. Callers return immediately in that case.
   */
  public static boolean noPermission(CommandSender sender, String permission) {
    boolean perm = sender.hasPermission(permission);
    if (!perm) {
      sendPlain(sender, "You need this permission: " + permission + " in order to use this command.");
    }
    return !perm;
  }

  @Override
  public boolean onCommand(
      @NotNull CommandSender sender,
      @NotNull Command cmd,
      @NotNull String label,
      @NotNull String[] args) {

    if (sender instanceof Player) {
      Player player = (Player) sender;
      // The sound is named by its string key, so no Sound enum constant is needed.
      player.playSound(player.getLocation(), "entity.villager.work_cartographer", 1.0F, 1.0F);

      // The reminder is skipped when any argument contains notifications, so /sentry notifications
      // toggle never shows it.
      if (!DebugLog.hasNotificationsEnabled(player) &&
        !Arrays.toString(args).toLowerCase().contains("notifications")) {

        sendPlain(
          sender,
          "Reminder: Your Sentry notifications are turned off! Make sure to enable them in "
            + "order to be notified when Sentry detects anything unusual.");

      }
    }

    if (args.length == 0) {
      sender.sendMessage(divider);
      sendPrefixed(
          sender, "Running Sentry " + (sender.hasPermission("sentry.see-version")
              ? version
              : "&8&mHIDDEN"));

      if (!primeActivated) {
        BaseComponent primeString = new TextComponent("Unlock the full potential of Sentry by getting ");
        BaseComponent primeButton = new TextComponent("Sentry Prime!🔎");


        primeString.setColor(ChatColor.GOLD);
        primeButton.setUnderlined(true);
        primeButton.setBold(true);
        primeString.addExtra(primeButton);

        primeString.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, "https://docs.example/sentry/prime"));

        // On servers older than 1.8.8 only players receive the Prime prompt; the console gets
        // nothing.
        if (atLeast1_8_8) {
          sender.spigot().sendMessage(primeString);
        } else {
          if (sender instanceof Player) {
            Player pl = (Player) sender;
            pl.spigot().sendMessage(primeString);
          }
        }
      }
      sender.sendMessage(divider);

      sender.sendMessage(
          colorize(
              primaryColor
                  + "/sentry player <player> &7- Checks the detected clients/mods for a specific player."
                  + (ModuleManager.opProtectionModule.isEnabled()
                  ? primaryColor
                  + "\n/sentry op <player> <password> &7- Grants or revokes a player OP."
                    : "")
                  + primaryColor
                  + "\n/sentry modules &7- Checks modules health and status."
                  + primaryColor
                  + "\n/sentry license-key <license-key> &7- Activates Sentry Prime with a valid license key."
                  + primaryColor
                  + "\n/sentry updates &7- Checks if the plugin is up-to-date."
                  + primaryColor
                  + "\n/lockdown &7- Enables or disables server lockdown."
                  + primaryColor
                  + "\n/sentry notifications <toggle | mode> [CHAT, ACTION_BAR] &7- "
                  + "Toggles or changes the mode of your Sentry notifications."));

      sender.sendMessage(divider);
      return true;
    }

    // Only the subcommand is lowercased here. Later arguments keep their case unless a branch
    // compares them ignoring case or uppercases them.
    String cmdAction = args[0].toLowerCase();

    if (cmdAction.equals("integrations")) {
      if (noPermission(sender, "sentry.command.integrations")) {
        return true;
      }
      sender.sendMessage(divider);
      sender.sendMessage(primaryColor + "§lIntegrations");
      sender.sendMessage(colorize(secondaryColor + "Discord Webhook: " + (Integrations.DISCORD_WEBHOOK
          ? "&aEnabled"
          : "&7Disabled")));
      sender.sendMessage(divider);
      return true;
    }
    if (cmdAction.equals("notifications")) {
      if (noPermission(sender, "sentry.command.notifications")) {
        return true;
      }

      // Notification settings are stored per Player, so the console is turned away before any
      // argument is read.
      if (!(sender instanceof Player)) {
        sendPlain(sender, "Only players can use this command.");
        return true;
      }
      // A second argument is required before the toggle or mode check; a lone notifications
      // argument gets the usage line.
      if (args.length == 1) {
        sendPlain(sender, "/sentry notifications <toggle | mode>");
        return true;
      }

      Player player = (Player) sender;

      // Toggle flips the state currently held by DebugLog rather than setting a fixed value.
      if (args[1].equalsIgnoreCase("toggle")) {
        if (DebugLog.hasNotificationsEnabled(player)) {
          DebugLog.setNotificationsEnabled(player, false);
          sendPrefixed(sender, "You turned off Sentry notifications.");
        } else {
          DebugLog.setNotificationsEnabled(player, true);
          sendPrefixed(sender, "You turned on Sentry notifications!");
        }
        return true;
      }

      if (args[1].equalsIgnoreCase("mode")) {
        if (!atLeast1_10) {
          sendPlain(sender, "The server must be running at least Minecraft 1.10 to use this command.");
          return true;
        }

        ChatMessageType mode;

        // A missing third argument and an unknown name both land in the catch and fall back to
        // CHAT. For example, /sentry notifications mode action_bar becomes ACTION_BAR after
        // uppercasing.
        try {
          mode = ChatMessageType.valueOf(args[2].toUpperCase());
        } catch (Exception e) {
          mode = ChatMessageType.CHAT;
        }

        DebugLog.setNotificationMode(player, mode);
        sendPrefixed(sender, "Changing your Sentry notifications mode to " + mode +"!");
        return true;
      }

      sendPlain(sender, "/sentry notifications <toggle | mode>");
      return true;
    }
    if (cmdAction.equals("licensekey") || cmdAction.equals("license-key")) {
      if (noPermission(sender, "sentry.command.license-key")) {
        return true;
      }
      // An already active Prime stops the branch before the key is read or checked.
      if (primeActivated) {
        sendPlain(sender, "Sentry Prime is already activated.");
        return true;
      }

      if (args.length == 1) {
        sendPlain(sender, "/sentry license-key <key>");
        return true;
      }

      // The key is taken verbatim from the second argument; any further arguments are ignored.
      String licenseKey = args[1];
      sendPrefixed(sender, "Checking your license key...");

      // Only a key that validateLicenseKey accepts is written to prime.license-key and saved, and
      // the message asks for a restart.
      if (validateLicenseKey(licenseKey)) {
        config.set("prime.license-key", licenseKey);
        Sentry.getInstance().saveConfig();
        if (sender instanceof Player) {
          ((Player) sender).playSound(((Player) sender).getLocation(), "entity.player.levelup", 1.0F, 1.0F);
        }
        sendPrefixed(sender, "Sentry Prime activated successfully! Please restart your server now.");
      } else {
        sendPlain(sender, "This license key is not valid or expired, please make sure you have bought " +
          "from: https://ko-fi.com/example");
      }
      return true;
    }

    if (cmdAction.equals("updates")) {
      if (noPermission(sender, "sentry.command.updates")) {
        return true;
      }
      DebugLog.checkForUpdates(sender, true);
      return true;
    }

    if (cmdAction.equals("modules")) {
      if (noPermission(sender, "sentry.command.modules")) {
        return true;
      }
      sender.sendMessage(divider);
      sendPrefixed(sender, "Listing " + ModuleManager.modules.size() + " modules...");
      sendPrefixed(sender, "Sentry Prime enabled? &7" + (primeActivated ? "Yes" : "No"));
      for (SentryModule module : ModuleManager.modules) {
        sender.sendMessage(divider);
        sender.sendMessage(primaryColor + "§l" + module.getName());
        sender.sendMessage(secondaryColor + "Module enabled?: §7" + (module.isEnabled() ? "Yes" : "No"));
        sender.sendMessage(secondaryColor + "Can be enabled?: §7" + (module.isConfigurable() ? "Yes" : "No"));
        sender.sendMessage(secondaryColor + "File path: §7" + module.getFile());
        sender.sendMessage(secondaryColor + "Module bypass permission: §7" + module.getBypassPermission());
        sender.sendMessage(secondaryColor + "Configuration version: §7" + module.getConfigVersion());
      }
      sender.sendMessage(divider);
      return true;
    }

    if (cmdAction.equals("player")) {
      if (noPermission(sender, "sentry.command.player")) {
        return true;
      }
      if (args.length == 1) {
        sendPlain(sender, "/sentry player <nick>");
        return true;
      }

      // Bukkit.getPlayer looks up an online player by name; a null result is reported as a player
      // that does not exist.
      Player player = Bukkit.getPlayer(args[1]);
      if (player == null) {
        sendPlain(sender, "This player does not exist.");
      } else {
        // The lookup still runs when the module is disabled, so the sender sees the warning
        // followed by the result.
        if (!ModuleManager.clientBlockerModule.isEnabled()) {
          sendPlain(sender, "You need to enable the Client Blocker module to use this command.");
        }
        sendPrefixed(
            sender,
            "Detected clients for player " + player.getName()
                + ": " + detectedClients.getOrDefault(player.getUniqueId(), "Minecraft"));
      }
      return true;
    }
    if (cmdAction.equals("lockdown")) {
      sendPlain(sender, "The actual command for lockdown is just /lockdown - not /sentry lockdown!");
      return true;
    }
    if (cmdAction.equals("op")) {
      if (noPermission(sender, "sentry.command.op")) {
        return true;
      }
      // The module check comes before argument validation, so with the module off the usage line
      // is never shown.
      if (!ModuleManager.opProtectionModule.isEnabled()) {
        sendPlain(sender, "This module is not enabled, you need to enable the OP Protection module to use this command.");
        return false;
      }
      // A player name and a password are both required, which means at least three arguments.
      if (args.length <= 2) {
        sendPlain(sender, "/sentry op <nick> <password>");
        return true;
      }

      Player player = Bukkit.getPlayer(args[1]);
      if (player == null) {
        sendPlain(sender, "This player does not exist.");
      } else {
        String password = args[2];
        // toggleOp does the password check and picks grant or revoke from the target's current OP
        // state.
        ModuleManager.opProtectionModule.toggleOp(sender, player, password);
      }
      return true;
    }

    return false;
  }
}
