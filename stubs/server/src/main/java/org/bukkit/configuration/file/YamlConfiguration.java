// Stand-in for the Paper server API: a configuration read from and written to YAML (SnakeYAML).
package org.bukkit.configuration.file;

import java.io.*;
import java.util.Map;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    public YamlConfigurationOptions options() { return options; }
    @Override protected boolean copyDefaults() { return options.copyDefaults(); }

    @Override
    public String saveToString() {
        DumperOptions o = new DumperOptions();
        o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        o.setSplitLines(false);
        Map<String, Object> values = toMap();
        String header = options.header() == null ? "" : "# " + options.header().replace("\n", "\n# ") + "\n\n";
        return header + (values.isEmpty() ? "" : new Yaml(o).dump(values));
    }

    @Override
    public void loadFromString(String contents) {
        map.clear();
        Object values = new Yaml().load(contents);
        if (values instanceof Map<?, ?> m) {
            m.forEach((k, v) -> set(String.valueOf(k), v));
        } else if (values != null) {
            // For a top level that is not a map, or for bad YAML, Paper throws the checked
            // InvalidConfigurationException. This stub throws IllegalArgumentException and lets
            // SnakeYAML's own exceptions pass through unchanged.
            throw new IllegalArgumentException("Top level is not a Map.");
        }
    }

    // An empty configuration when the file is missing or broken.
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            if (file.exists()) {
                config.load(file);
            }
        } catch (Exception e) {
            Bukkit.getLogger().log(Level.SEVERE, "Cannot load " + file, e);
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try (BufferedReader r = new BufferedReader(reader)) {
            config.loadFromString(r.lines().collect(Collectors.joining("\n")));
        } catch (Exception e) {
            Bukkit.getLogger().log(Level.SEVERE, "Cannot load configuration from stream", e);
        }
        return config;
    }
}
