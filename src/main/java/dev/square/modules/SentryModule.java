/*
 * Base class for modules. The constructor copies the bundled YAML of the same file name into the
 * modules folder when it is absent, loads it, and decides whether the module is enabled from
 * module-enabled. Subclasses override the version getters, lifecycle hooks, isConfigurable and
 * isSupported; ConfigUpdater uses the versions and getFile, and calls reload after merging new
 * keys. reloadConfig attaches the jar copy as defaults, so keys missing on disk still read the
 * bundled values.
 */
package dev.square.modules;

import com.google.common.base.Charsets;

import dev.square.Sentry;
import dev.square.util.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Arrays;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * This class should be used to create a module. Every module has basic operations as loading, enabling or disabling its configuration.
 */

public class SentryModule {

    public static File getModulesFolder() {
        return ModuleManager.modulesFolder;
    }

    private final String moduleName;
    private final File configFile;

    private YamlConfiguration config;
    private boolean enabled;

    public SentryModule(File configFile, String moduleName) {
        this.configFile = configFile;
        this.moduleName = moduleName;
        // setup runs during construction, so overridden hooks such as onEnable, onLoad and
        // getConfigVersion run before the subclass's own field initializers.
        setup();
    }

    private void setup() {
        Sentry.log(DebugLog.HIGHLIGHT + "| Loading module " + this.moduleName);
        String name = this.configFile.getName();
        InputStream s = this.getResource();
        // With no bundled resource, setup stops here and leaves config and enabled as they were;
        // right after construction that means config is null and enabled is false.
        if (s == null) return;
        File folder = getModulesFolder();
        File file = new File(folder, name);
        // The try-with-resources closes the resource stream whether or not a copy was needed.
        try (s) {
            // Copy the bundled config file into the modules folder on first run
            if (!file.exists()) {
                try (OutputStream os = new FileOutputStream(file)) {
                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    while ((bytesRead = s.read(buffer)) > 0) {
                        os.write(buffer, 0, bytesRead);
                    }
                }
            }
        } catch (IOException e) {
            logError("Could not copy the default config " + name + ": " + e.getMessage());
        }
        this.config = YamlConfiguration.loadConfiguration(configFile);
        if (isConfigurable() && isSupported()) {
            // Enabled only when the file exists and module-enabled is true; a missing key reads as
            // false.
            enabled = configFile.exists() && config.getBoolean("module-enabled");
            logInfo((enabled ? "§a" : "§7") + "Module is currently " + (enabled ? "enabled" : "disabled"));
            // onEnable runs for both enabled and disabled modules, while onLoad runs only when
            // enabled; neither runs when the module is not configurable or not supported.
            onEnable();
            if (enabled) {
                logInfo("Module config version is " + getConfigVersion());
                onLoad();
            }
        }
        Sentry.empty();
    }

    public int getConfigVersion() {
        return 0;
    }

    public int getPrimeConfigVersion() {
        return 0;
    }

    public void onLoad() {
    }

    public void onEnable() {

    }

    public void onDisable() {

    }

    public void onReload() {

    }

    public boolean isBypassAllowed() {
        // Bypass needs this config flag and also the permission checked in canBypass.
        return getConfig().getBoolean("permission-bypass");
    }

    /**
     * @return your module bypass permission string
     */
    public final String getBypassPermission() {
        // For example, a module named Foo gives the permission sentry.bypass.Foo.
        return "sentry.bypass." + getName();
    }

    public boolean canBypass(Player p) {
        boolean bypass = isBypassAllowed() && p.hasPermission(getBypassPermission());
        if (bypass) DebugLog.debug("Player " + p.getName() + " just bypassed the module " + getName() + " because he has the permission " + getBypassPermission());
        return bypass;
    }

    public void logError(String... s) {
        Sentry.log("&cAn error occurred on module " + this.moduleName);
        Arrays.stream(s).forEach(x -> Sentry.log("&c| &o" + x));
        Sentry.empty();
    }

    public void logSubModuleDisabled(String s) {
        Sentry.log("  &c| &7Module is enabled, but sub-module " + s + " is disabled!");
    }

    public void logInfo(String s) {
        Sentry.log(DebugLog.ACCENT + "  | " + s);
    }

    public void reload() {
        // setup rereads the file and repeats the enable decision and hooks; reloadConfig then
        // reloads the file again with the jar defaults attached.
        setup();
        reloadConfig();
    }

    public void saveConfig() {
        try {
            this.config.save(configFile);
        } catch (IOException ex) {
            logError("Could not save " + configFile.getName() + ": " + ex.getMessage());
        }
    }

    public void saveAndReload() {
        // Reloads after saving so the jar defaults are attached again.
        saveConfig();
        reloadConfig();
    }

    public void reloadConfig() {
        // Unlike the load in setup, this one gets the bundled file as defaults, so reads of keys
        // missing on disk fall back to the jar values without writing them.
        this.config = YamlConfiguration.loadConfiguration(configFile);
        InputStream s = getResource();
        if (s != null) {
            this.config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(s, Charsets.UTF_8)));
        }
    }

    public ConfigurationSection getConfigurationSection(String s) {
        return this.config.getConfigurationSection(s);
    }

    public YamlConfiguration getYaml() {
        return this.config;
    }

    public YamlConfiguration getConfig() {
        return this.config;
    }

    public boolean isConfigurable() {
        return true;
    }

    public boolean isSupported() {
        return true;
    }

    public int getPriority() {
        return 0;
    }

    public InputStream getResource() {
        // Looks up the resource by file name at the root of the plugin jar and returns null when
        // it is absent.
        return Sentry.getInstance().getResource(this.configFile.getName());
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean b) {
        this.enabled = b;
    }

    public File getFile() {
        return this.configFile;
    }

    public String getName() {
        return this.moduleName;
    }
}
