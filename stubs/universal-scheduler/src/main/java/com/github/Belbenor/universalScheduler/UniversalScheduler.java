// Stand-in for the UniversalScheduler library: hands each plug-in a scheduler over the server's BukkitScheduler.
package com.github.Belbenor.universalScheduler;

import com.github.Belbenor.universalScheduler.scheduling.schedulers.TaskScheduler;

import org.bukkit.plugin.Plugin;

public class UniversalScheduler {

    public static TaskScheduler getScheduler(Plugin plugin) {
        return new TaskScheduler(plugin);
    }
}
