/*
 * Loads command-overrider entries from command-blocker.yml into a static list and registers the
 * listener that enforces them. Entries are read only once, at load time, while the listener reads
 * the enabled flag on every command.
 */
package dev.square.checks;

import dev.square.Sentry;
import dev.square.modules.SentryModule;

import java.io.File;
import java.util.ArrayList;

import org.bukkit.Bukkit;

public class CommandBlockerModule extends SentryModule {
    /**
     * Shared with CommandBlockerListener, which iterates it in insertion order. onLoad only
     * appends to it.
     */
    static ArrayList<CommandEntry> entries = new ArrayList<>();

    public CommandBlockerModule() {
        super(new File(SentryModule.getModulesFolder(), "command-blocker.yml"), "command-blocker");
    }

    public final boolean isOverriderEnabled() {
        return getConfig().getBoolean("command-overrider.enabled");
    }

    @Override
    public void onLoad() {
        this.logInfo("Loading command entries...");
        if(isOverriderEnabled()) {
            var entriesSection = getConfigurationSection("command-overrider.commands");
            // Each direct child key under "command-overrider.commands" becomes the entry name. A
            // missing "error-message" or "permission-bypass" defaults to empty, which means no
            // message and no bypass.
            for (var entry : entriesSection.getKeys(false)) {
                var section = getConfigurationSection("command-overrider.commands." + entry);
                var commandEntry = new CommandEntry(entry, section.getString("error-message", ""),
                        section.getString("permission-bypass", ""), section.getStringList("aliases"));
                logInfo("Command Entry " + commandEntry.getName() + " loaded!");
                entries.add(commandEntry);
            }
        } else {
            this.logSubModuleDisabled("Command Overrider");
        }

        // The listener is registered in both branches. It returns early itself while the overrider
        // is disabled.
        Bukkit.getPluginManager().registerEvents(new CommandBlockerListener(this),
                Sentry.getInstance());
    }
}
