// Stand-in for the UniversalScheduler library: a scheduled task, backed by the server's BukkitTask.
package com.github.Belbenor.universalScheduler.scheduling.tasks;

import org.bukkit.scheduler.BukkitTask;

public class MyScheduledTask {
    private final BukkitTask task;

    public MyScheduledTask(BukkitTask task) {
        this.task = task;
    }

    public void cancel() {
        task.cancel();
    }

    public boolean isCancelled() {
        return task.isCancelled();
    }
}
