// Stand-in for the Paper server API: a plug-in as the server and libraries see it.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;

public interface Plugin {
    String getName();
    File getDataFolder();
    PluginDescriptionFile getDescription();
    Logger getLogger();
    Server getServer();
    boolean isEnabled();
}
