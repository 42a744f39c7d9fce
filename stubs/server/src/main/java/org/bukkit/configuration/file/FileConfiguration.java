// Stand-in for the Paper server API: a configuration kept in a file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {
    public abstract String saveToString();

    public abstract void loadFromString(String contents);

    public void save(File file) throws IOException {
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), saveToString());
    }

    /**
     * Paper's load also throws the checked InvalidConfigurationException, but this stub declares
     * only IOException.
     */
    public void load(File file) throws IOException {
        loadFromString(Files.readString(file.toPath()));
    }
}
