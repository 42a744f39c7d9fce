/*
 * Configures two tab-completion features from tab-complete-blocker.yml. When
 * restrict-shown-commands is on and the server is at least 1.13, onLoad registers the sync
 * listener, builds one CommandRule per key under restrict-shown-commands.groups into the shared
 * tabGroups list, and sets up the requested refreshes. A SubcommandTabListener is registered in
 * every case and decides per event whether hidden subcommands apply.
 */
package dev.square.checks;

import dev.square.Sentry;
import dev.square.modules.SentryModule;
import dev.square.server.ServerInfo;
import dev.square.commandsync.CommandSyncListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;

public class CommandFilter extends SentryModule {
  /**
   * Static, so every instance and getTabGroups share one list, which onLoad appends to.
   */
  private static ArrayList<CommandRule> tabGroups = new ArrayList<>();

  public CommandFilter() {
    super(new File(getModulesFolder(), "tab-complete-blocker.yml"), "tab-complete-blocker");
  }

  /**
   * Returns the restrict-shown-commands.mode string as stored, without checking it.
   */
  public final String getMode() {
    return getConfig().getString("restrict-shown-commands.mode");
  }

  @Override
  public int getConfigVersion() {
    return 1;
  }

  public final String getSeeAllPermission() {
    return getConfig().getString("restrict-shown-commands.see-all-permission");
  }

  public final boolean isRefreshEveryMinute() {
    return getConfig().getBoolean("restrict-shown-commands.refresh-every.minute");
  }

  public final boolean isRefreshOnWorldChange() {
    return getConfig().getBoolean("restrict-shown-commands.refresh-every.world-change");
  }

  public final boolean isHideSubcommandsTabCompletion() {
    return getConfig().getBoolean("hide-subcommands-tabcompletion.enabled");
  }

  public final List getHiddenSubcommands() {
    return getConfig().getStringList("hide-subcommands-tabcompletion.commands");
  }

  public final boolean isRestrictShownCommands() {
    return getConfig().getBoolean("restrict-shown-commands.enabled");
  }

  public ArrayList<CommandRule> getTabGroups() {
    return tabGroups;
  }

  @Override
  public void onLoad() {
    if (isRestrictShownCommands()) {
      // On older servers the whole submodule is skipped: no listener, no groups and no refresh
      // setup.
      if (!ServerInfo.atLeast1_13) {
        logError("The server needs to be running on at least 1.13 for Restrict Shown Commands "
            + "submodule to work!");
      } else {

        logInfo("Registering Restrict Shown Commands events");
        Bukkit.getPluginManager()
            .registerEvents(new CommandSyncListener(), Sentry.getInstance());
        logInfo("Loading Restrict Shown Commands tab groups...");
        for (String key : getConfigurationSection("restrict-shown-commands.groups").getKeys(false)) {
          ConfigurationSection groupsSection =
              getConfigurationSection("restrict-shown-commands.groups." + key);
          // A group without a permission key gets an empty string. A missing commands key yields
          // an empty list, so that group is logged with 0 commands.
          CommandRule rule =
              new CommandRule(
                  key, groupsSection.getString("permission", ""),
                  groupsSection.getStringList("commands"));

          tabGroups.add(rule);
          logInfo("Tab Group " + key + " loaded with " + rule.commands.size() + " commands.");
        }
        // The two refresh options are independent; either, both or neither may be set up.
        if (isRefreshOnWorldChange()) {
          CommandSyncListener.refreshOnWorldChange(this);
        }
        if (isRefreshEveryMinute()) {
          CommandSyncListener.scheduleMinuteRefresh(this);
        }
      }
    } else {
      logSubModuleDisabled("Restrict Shown Commands");
    }
    if (!isHideSubcommandsTabCompletion()) {
      logInfo("Hide Subcommands Tab Completion");
    }
    logInfo("Registering events...");
    // Registered regardless of the flags above, since SubcommandTabListener rechecks
    // isHideSubcommandsTabCompletion on each event.
    Bukkit.getServer()
        .getPluginManager()
        .registerEvents(new SubcommandTabListener(this), Sentry.getInstance());
  }
}
