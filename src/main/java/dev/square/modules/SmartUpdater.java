/*
 * Adds keys that exist in a bundled jar YAML but are missing from a file on disk, and keeps every
 * value already on disk. updateFile loads both files and calls addMissingKeys, which walks the
 * bundled tree one section at a time, recursing into subsections. The file is written only when at
 * least one key or section was added.
 */
package dev.square.modules;

import dev.square.Sentry;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Set;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class SmartUpdater {

    public static void updateFile(File oldFile, String builtInPath) {
        InputStream builtInStream = Sentry.getInstance().getResource(builtInPath);
        if (builtInStream == null) {
            // A missing resource is reported on standard output, and the file on disk is left
            // unchanged.
            System.out.println("Built-in jar file not found: " + builtInPath);
            return;
        }
        YamlConfiguration builtInConfig = YamlConfiguration.loadConfiguration(new InputStreamReader(builtInStream, StandardCharsets.UTF_8));
        FileConfiguration oldConfig = YamlConfiguration.loadConfiguration(oldFile);
        boolean changed = addMissingKeys(builtInConfig, oldConfig, "");
        if (changed) {
            try {
                oldConfig.save(oldFile);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private static boolean addMissingKeys(FileConfiguration builtInConfig, FileConfiguration oldConfig, String path) {
        boolean changed = false;
        // An empty path stands for the root section, so the first call walks the top-level keys.
        Set<String> keys = builtInConfig.getConfigurationSection(path) != null ? builtInConfig.getConfigurationSection(path).getKeys(false) : Set.of();

        for (String key : keys) {
            String fullPath = path.isEmpty() ? key : path + "." + key;
            // Any path containing "groups", such as "a.groups.b", is skipped along with its whole
            // subtree.
            if (fullPath.contains("groups")) continue; // Anything under groups is left untouched
            if (builtInConfig.isConfigurationSection(fullPath)) {
                if (!oldConfig.isConfigurationSection(fullPath)) {
                    // If the disk file has a plain value where the bundled file has a section,
                    // this replaces that value with an empty section.
                    oldConfig.createSection(fullPath);
                    changed = true;
                }
                changed |= addMissingKeys(builtInConfig, oldConfig, fullPath);
            } else {
                // Existing keys are kept even when their type differs from the bundled value.
                if (!oldConfig.contains(fullPath)) {
                    oldConfig.set(fullPath, builtInConfig.get(fullPath));
                    changed = true;
                }
            }
        }
        return changed;
    }

}
