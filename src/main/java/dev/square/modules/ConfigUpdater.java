/*
 * Compares the versions stored in plugin-data.yml with the running plugin version and with each
 * module's config versions. When a stored version is lower, SmartUpdater merges the bundled
 * defaults into the module's file, the new number is recorded, and the module is then reloaded. It
 * must run after Sentry.data is loaded and ModuleManager.init has filled the module list. Console
 * notices and the update check are scheduled with tick delays so they print after startup output.
 */
package dev.square.modules;

import dev.square.Sentry;
import dev.square.compat.ServerCompat;
import dev.square.integrations.Integrations;
import dev.square.util.DebugLog;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;

public class ConfigUpdater {

    /**
     * Set when any module lacks a config-version entry; it is static and is never reset here.
     */
    public static boolean firstRun = false;

    public static void checkVersions() {
        String versionCheckKey = "plugin-version";
        // On a fresh install the current version is only recorded, and no update notice is
        // scheduled.
        if (!Sentry.data.contains(versionCheckKey)) {
            Sentry.data.set(versionCheckKey, Sentry.rawVersion);
        } else {
            // Any difference counts, including going back to an older version; for example, stored
            // "1.2" with running "1.3" schedules the notice and onReload for every module 100
            // ticks later.
            if (!Sentry.data.getString(versionCheckKey, "").equals(Sentry.rawVersion)) {
                String oldVersion = Sentry.data.getString(versionCheckKey);
                Sentry.getScheduler().runTaskLater(() -> {
                    Sentry.empty();
                    Sentry.log("&a&oSentry detected you updated from version v" + oldVersion + " to v" + Sentry.rawVersion);
                    Sentry.log("&a&oThe plugin does it's best to keep everything updated and running!");
                    Sentry.log("&a&oChecking for module updates now...");
                    Sentry.empty();
                    ModuleManager.modules.forEach(x -> x.onReload());
                }, 100);
                Sentry.data.set(versionCheckKey, Sentry.rawVersion);
            }
        }
        // A set, so a module whose regular and prime settings both changed is reloaded only once.
        Set<SentryModule> changedModules = new HashSet<>();
        for (SentryModule module : ModuleManager.modules) {
            String versionKey = "config-version." + module.getName();
            // A missing entry is filled with the module's current version, so the comparison below
            // finds them equal and no merge runs for new modules.
            if (!Sentry.data.contains(versionKey)) {
                firstRun = true;
                DebugLog.debug(DebugLog.HIGHLIGHT + "  | This module does not have a plugin-data.yml entry, creating one.");
                Sentry.data.set(versionKey, module.getConfigVersion());
            }
            int pluginDataVersion = Sentry.data.getInt(versionKey);
            // Example: stored 2 and getConfigVersion 3 merges the bundled file with the same name
            // and stores 3. The base SentryModule returns 0, so a module that does not override it
            // never triggers this.
            if (pluginDataVersion < module.getConfigVersion()) { //The module itself must have it's getConfigVersion updated on the class!
                Sentry.log(DebugLog.HIGHLIGHT + "| Module " + module.getName() + "is outdated!");
                Sentry.log(DebugLog.ACCENT + "  | Module was running version " + pluginDataVersion + ", updating to " + module.getConfigVersion());
                Sentry.log(DebugLog.ACCENT + "  | Running Smart Updater on this module...");
                SmartUpdater.updateFile(module.getFile(), module.getFile().getName());
                Sentry.data.set(versionKey, module.getConfigVersion());
                changedModules.add(module);
            }
            // Prime servers also get the settings from the bundled other/ files
            if (ServerCompat.primeActivated) {
                String primeConfigKey = "config-version.prime." + module.getName();
                // Unlike the regular check, a missing prime entry also triggers a merge; getInt
                // then logs 0 as the old version.
                if (!Sentry.data.contains(primeConfigKey) || Sentry.data.getInt(primeConfigKey) < module.getPrimeConfigVersion()) {
                    Sentry.log(DebugLog.HIGHLIGHT + "| Module " + module.getName() + " PRIME settings is outdated!");
                    Sentry.log(DebugLog.ACCENT + "  | Module was running version " + Sentry.data.getInt(primeConfigKey) + ", updating to " + module.getPrimeConfigVersion());
                    Sentry.log(DebugLog.ACCENT + "  | Running Smart Updater on this module...");
                    // Prime defaults come from the jar resource under "other/" with the same file
                    // name.
                    SmartUpdater.updateFile(module.getFile(), "other/" + module.getFile().getName());
                    Sentry.data.set(primeConfigKey, module.getPrimeConfigVersion());
                    changedModules.add(module);
                }
            }
        }
        // Reloads run only after every merge is done; reload reruns setup and then reloadConfig on
        // the updated file.
        for (SentryModule module : changedModules) {
            Sentry.log("&fCompletely reloading Module " + module.getName() + " with the new configuration...");
            module.reload();
        }
        // The integrations entry is only created here and is never compared against a newer
        // version.
        String key = "config-version.integrations";
        if (!Sentry.data.contains(key)) {
            Sentry.log(DebugLog.HIGHLIGHT + "| Creating plugin-data.yml entry for Integrations");
            Sentry.data.set(key, Integrations.getCurrentConfigVersion());
        }

        // Called once, after every Sentry.data change above.
        DebugLog.saveData();

        if (firstRun) {
            Sentry.getScheduler().runTaskLater(() -> {
                Sentry.empty();
                Sentry.log("&a&oIt seems like you are on your first run of the plugin! Thanks for using it!");
                Sentry.log("&a&oSome features will be modified to work better with your already running server for this first time.");
                Sentry.log("&a&oFor example, already OPped players will be added AUTOMATICALLY as allowed on OP Protection module, just this time!");
                Sentry.log("&a&oIf you don't want this, restart your server now.");
                Sentry.empty();
            }, 100l);
        }

        // The 40-tick delay makes the update check print before the 100-tick first-run and update
        // notices.
        Sentry.getScheduler().runTaskLater(() -> {
            Sentry.log("§fChecking for plugin updates...");
            DebugLog.checkForUpdates(Bukkit.getConsoleSender(), false);
        }, 40l);
    }

}
