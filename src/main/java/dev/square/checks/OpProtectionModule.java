/*
 * Enforces an allow-list of server operators. A repeating task scans online players and checks
 * every OP whose name is missing from allowed-op-users. On the plugin's first run such a player is
 * adopted into the list. Otherwise the task optionally strips OP and always applies the configured
 * on-detect punishment. The /sentry op path reaches toggleOp, which checks a password stored in
 * the same config before granting or revoking OP and keeping the list in step. The password is
 * regenerated whenever onReload runs, and on load when the stored one is empty.
 */
package dev.square.checks;

import dev.square.Sentry;
import dev.square.modules.ModuleManager;
import dev.square.modules.ConfigUpdater;
import dev.square.modules.SentryModule;
import dev.square.util.DebugLog;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class OpProtectionModule extends SentryModule {

  public OpProtectionModule() {
    super(new File(getModulesFolder(), "op-protection.yml"), "op-protection");
  }

  /**
   * Reads auto-remove-op. It only decides whether the scan strips OP from unlisted players; the
   * punishment runs either way.
   */
  public final boolean isAutoRemoveOp() {
    return getConfig().getBoolean("auto-remove-op");
  }

  private String getOpPassword() {
    return getConfig().getString("op-password");
  }

  public List getAllowedOpUsers() {
    return getConfig().getStringList("allowed-op-users");
  }

  public void toggleOp(CommandSender sender, Player target, String password) {
    // The comparison is exact and case-sensitive against the current op-password value. A wrong
    // password returns before any list or OP change.
    if (!password.equals(getOpPassword())) {
      ModuleManager.sendWarning(
          sender,
          "The password you entered is incorrect. Make sure to use the password inside the OP "
              + "Protection module, the password rotates every plugin update.");
      return;
    }
    String name = target.getName();
    // Works on a copy, so the config list is only replaced through set followed by saveAndReload.
    // The name is listed before the toggle, so a grant always ends with the player listed.
    List newlist = new ArrayList(getAllowedOpUsers());
    if (!newlist.contains(name)) {
      newlist.add(name);
      getConfig().set("allowed-op-users", newlist);
      saveAndReload();
    }
    // The target's current OP flag picks the direction: a non-OP is granted, an OP is revoked.
    if (!target.isOp()) {
      target.setOp(true);
      target.sendMessage(DebugLog.colorize("&aYou have been granted operator permissions!"));
      ModuleManager.notifyAdmins(
          "The player " + sender.getName() + " has granted operator permissions to " + target.getName());
    } else {
      target.setOp(false);
      target.sendMessage(DebugLog.colorize("&cYou have been revoked operator permissions."));
      ModuleManager.notifyAdmins(
          "The player "
              + sender.getName()
              + " has revoked the operator permissions from "
              + target.getName());
      // After the earlier save the name is normally present, so a revoke ends with the player
      // removed from the list. For example, revoking an unlisted OP first adds and saves the name,
      // then removes it and saves again.
      if (getAllowedOpUsers().contains(name)) {
        newlist.remove(name);
        getConfig().set("allowed-op-users", newlist);
        saveAndReload();
      }
    }
  }

  /**
   * Only records the player as allowed and notifies admins; it never sets the OP flag, which the
   * player already holds when the scan calls it.
   */
  public void grantOp(CommandSender sender, Player target) {
    String name = target.getName();
    List newlist = new ArrayList(getAllowedOpUsers());
    if (!newlist.contains(name)) {
      newlist.add(name);
      getConfig().set("allowed-op-users", newlist);
      saveAndReload();
    }

    ModuleManager.notifyAdmins(
        "The player " + sender.getName() + " has granted operator permissions to " + target.getName());
  }

  /**
   * Clears the OP flag only; the allowed list is left as it is.
   */
  public void revokeOp(Player offender) {
    offender.setOp(false);
  }

  @Override
  public void onReload() {
    // Produces ten characters from code points 48 through 124, since the upper bound passed to
    // ints is exclusive. The result replaces any existing password, so earlier passwords stop
    // matching in toggleOp.
    String generatedString =
        new SecureRandom()
            .ints(10, 48, 125)
            .mapToObj(i -> String.valueOf((char) i))
            .collect(Collectors.joining());

    getConfig().set("op-password", generatedString);
    logInfo("&6New password generated for OP Protection! Check the module configuration.");
    saveAndReload();
  }

  @Override
  public void onLoad() {
    logInfo("Running listener...");
    // An empty value triggers generation, so a password exists before toggleOp can ever match one.
    if (getOpPassword().isEmpty()) {
      onReload(); // generate a password when none is set
    }
    Sentry.getScheduler()
        .runTaskTimer(
            () -> {
              // Names are matched exactly against allowed-op-users, and the list is reread from
              // config on every pass.
              for (Player pl : Bukkit.getOnlinePlayers()) {
                if (pl.isOp()) {
                  if (getAllowedOpUsers().contains(pl.getName())) {
                    continue;
                  }
                  // On the first run an unlisted OP is adopted instead of punished. grantOp lists
                  // the name at once, so later passes skip the player, while the explanatory
                  // messages arrive after the 40L delay.
                  if (ConfigUpdater.firstRun) {
                    Sentry.getScheduler()
                        .runTaskLater(
                            () -> {
                              ModuleManager.sendPlain(
                                  pl,
                                  "Hey! It seems that is your first time running Sentry on this server "
                                      + "and you have been detect having OP while OP Protection module is enabled by default. "
                                      + "As it is the first run of the plugin, you will be added automatically to the list of the "
                                      + "allowed operators of the server! But remember to add your other operators to the list of "
                                      + "allowed operators inside the plugin module to protect your server and prevent future issues with "
                                      + "anyone trying to Force OP.");
                              ModuleManager.sendPlain(
                                  pl,
                                  "In other words, add your other server operators to the allowed-op-users list inside the "
                                      + "op-protection.yml module of plugin Sentry.");
                            },
                            40L);
                    grantOp(Bukkit.getConsoleSender(), pl);
                    continue;
                  }
                  // Without auto-remove-op the player keeps OP, so the punishment below repeats on
                  // each pass until the player is listed or de-opped.
                  if (isAutoRemoveOp()) {
                    pl.setOp(false);
                  }
                  ModuleManager.runPunishment(
                      getConfigurationSection("on-detect"),
                      pl,
                      "OP Protection module is enabled. Player "
                          + pl.getName()
                          + " tried to get OP but is not allowed to. If you believe this is an error, "
                          + "add him as OP using /sentry, not using the OP command!");
                }
              }
            },
            10L,
            10L);
  }
}
