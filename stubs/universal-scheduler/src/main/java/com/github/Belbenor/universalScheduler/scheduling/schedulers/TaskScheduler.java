// Stand-in for the UniversalScheduler library: runs a plug-in's tasks through the server's BukkitScheduler (delays in ticks).
package com.github.Belbenor.universalScheduler.scheduling.schedulers;

import com.github.Belbenor.universalScheduler.scheduling.tasks.MyScheduledTask;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Each method forwards to Bukkit.getScheduler() for the stored plug-in and wraps the BukkitTask it
 * returns in a MyScheduledTask.
 */
public class TaskScheduler {
    private final Plugin plugin;

    public TaskScheduler(Plugin plugin) {
        this.plugin = plugin;
    }

    public MyScheduledTask runTask(Runnable task) {
        return new MyScheduledTask(Bukkit.getScheduler().runTask(plugin, task));
    }

    public MyScheduledTask runTaskAsynchronously(Runnable task) {
        return new MyScheduledTask(Bukkit.getScheduler().runTaskAsynchronously(plugin, task));
    }

    public MyScheduledTask runTaskLater(Runnable task, long delay) {
        return new MyScheduledTask(Bukkit.getScheduler().runTaskLater(plugin, task, delay));
    }

    public MyScheduledTask runTaskLaterAsynchronously(Runnable task, long delay) {
        return new MyScheduledTask(Bukkit.getScheduler().runTaskLaterAsynchronously(plugin, task, delay));
    }

    public MyScheduledTask runTaskTimer(Runnable task, long delay, long period) {
        return new MyScheduledTask(Bukkit.getScheduler().runTaskTimer(plugin, task, delay, period));
    }

    public MyScheduledTask runTaskTimerAsynchronously(Runnable task, long delay, long period) {
        return new MyScheduledTask(Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, task, delay, period));
    }
}
