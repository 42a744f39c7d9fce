// Stand-in for the Paper server API: the base class of a plug-in's main class, loaded from plugins/<jar>.
package org.bukkit.plugin.java;

import java.io.*;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

import standin.PluginLoader;

/**
 * Every getter reads the PluginLoader that loaded the subclass, and the constructor records the
 * instance there.
 */
public abstract class JavaPlugin implements Plugin {
    private final PluginLoader loader = (PluginLoader) getClass().getClassLoader();
    private final File configFile = new File(getDataFolder(), "config.yml");
    private FileConfiguration config;

    protected JavaPlugin() {
        loader.plugin = this;
    }

    // The instance of a plug-in class, from the class loader that loaded it.
    public static <T extends JavaPlugin> T getPlugin(Class<T> clazz) {
        // Before the constructor has run, this gives null, where Bukkit throws
        // IllegalStateException; a class from another loader gives ClassCastException here instead
        // of Bukkit's IllegalArgumentException.
        return clazz.cast(((PluginLoader) clazz.getClassLoader()).plugin);
    }

    public void onLoad() { }
    public void onEnable() { }
    public void onDisable() { }
    @Override public final String getName() { return loader.description.getName(); }
    @Override public final PluginDescriptionFile getDescription() { return loader.description; }
    @Override public final File getDataFolder() { return loader.dataFolder; }
    @Override public final Logger getLogger() { return loader.logger; }
    @Override public final Server getServer() { return loader.server; }
    @Override public final boolean isEnabled() { return loader.enabled; }

    /**
     * Unlike Bukkit, the name is not lower-cased and there is no second lookup under the
     * plug-in-prefixed name.
     */
    public PluginCommand getCommand(String name) {
        PluginCommand command = getServer().getPluginCommand(name);
        return command != null && command.getPlugin() == this ? command : null;
    }

    // A file of the plug-in's jar, or null.
    public InputStream getResource(String name) {
        try {
            URL url = loader.findResource(name);
            if (url == null) {
                return null;
            }
            URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    // Reads config.yml from the data folder, with the jar's config.yml as defaults.
    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(configFile);
        InputStream defaults = getResource("config.yml");
        if (defaults != null) {
            config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defaults, StandardCharsets.UTF_8)));
        }
    }

    public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (IOException e) {
            getLogger().log(Level.SEVERE, "Could not save " + configFile, e);
        }
    }

    // Copies the jar's config.yml into the data folder unless it is there.
    public void saveDefaultConfig() {
        try (InputStream in = getResource("config.yml")) {
            if (!configFile.exists()) {
                getDataFolder().mkdirs();
                Files.copy(in, configFile.toPath());
            }
        } catch (IOException e) {
            getLogger().log(Level.SEVERE, "Could not save " + configFile, e);
        }
    }
}
