package com.github.Belbenor.universalScheduler;

import com.github.Belbenor.universalScheduler.scheduling.tasks.MyScheduledTask;

import org.bukkit.plugin.Plugin;

/**
 * Utility class for running tasks. More user-friendly than plain Runnables.
 *
 * This class can also perform tasks after a specified time or on a repeating
 * basis if desired.
 */
@SuppressWarnings("unused")
public abstract class UniversalRunnable implements Runnable {

    MyScheduledTask task;

    /**
     * Attempts to cancel this task.
     *
     * @throws IllegalStateException if task was not scheduled yet
     */
    public synchronized void cancel() {
        checkScheduled();
        task.cancel();
    }

    /**
     * Returns true if this task has been cancelled
     *
     * @return has cancelled
     * @throws IllegalStateException if task was not scheduled yet
     */
    public synchronized boolean isCancelled() {
        checkScheduled();
        return task.isCancelled();
    }

    /**
     * Schedules this in the UniversalScheduler to run.
     *
     * @param plugin the Plugin that owns this task
     * @return the scheduled task
     * @throws IllegalStateException if this was already scheduled
     */
    public synchronized MyScheduledTask runTask(Plugin plugin) {
        checkNotYetScheduled();
        return setupTask(UniversalScheduler.getScheduler(plugin).runTask(this));
    }

    /**
     * Schedules this in the UniversalScheduler to run asynchronously.
     *
     * @param plugin the Plugin that owns this task
     * @return the scheduled task
     * @throws IllegalStateException if this was already scheduled
     */
    public synchronized MyScheduledTask runTaskAsynchronously(Plugin plugin) {
        checkNotYetScheduled();
        return setupTask(UniversalScheduler.getScheduler(plugin).runTaskAsynchronously(this));
    }

    /**
     * Schedules this to run after the specified number of server ticks.
     *
     * @param plugin the Plugin that owns this task
     * @param delay the ticks to wait before running the task
     * @return the scheduled task
     * @throws IllegalStateException if this was already scheduled
     */
    public synchronized MyScheduledTask runTaskLater(Plugin plugin, long delay) {
        checkNotYetScheduled();
        return setupTask(UniversalScheduler.getScheduler(plugin).runTaskLater(this, delay));
    }

    /**
     * Schedules this to run asynchronously after the specified number of server ticks.
     *
     * @param plugin the Plugin that owns this task
     * @param delay the ticks to wait before running the task
     * @return the scheduled task
     * @throws IllegalStateException if this was already scheduled
     */
    public synchronized MyScheduledTask runTaskLaterAsynchronously(Plugin plugin, long delay) {
        checkNotYetScheduled();
        return setupTask(UniversalScheduler.getScheduler(plugin).runTaskLaterAsynchronously(this, delay));
    }

    /**
     * Schedules this to repeatedly run until cancelled, starting after the
     * specified number of server ticks.
     *
     * @param plugin the Plugin that owns this task
     * @param delay the ticks to wait before running the task
     * @param period the ticks to wait between runs
     * @return the scheduled task
     * @throws IllegalStateException if this was already scheduled
     */
    public synchronized MyScheduledTask runTaskTimer(Plugin plugin, long delay, long period) {
        checkNotYetScheduled();
        return setupTask(UniversalScheduler.getScheduler(plugin).runTaskTimer(this, delay, period));
    }

    /**
     * Schedules this to repeatedly run asynchronously until cancelled,
     * starting after the specified number of server ticks.
     *
     * @param plugin the Plugin that owns this task
     * @param delay the ticks to wait before running the task
     * @param period the ticks to wait between runs
     * @return the scheduled task
     * @throws IllegalStateException if this was already scheduled
     */
    public synchronized MyScheduledTask runTaskTimerAsynchronously(Plugin plugin, long delay, long period) {
        checkNotYetScheduled();
        return setupTask(UniversalScheduler.getScheduler(plugin).runTaskTimerAsynchronously(this, delay, period));
    }

    private void checkScheduled() {
        if (task == null) {
            throw new IllegalStateException("Not scheduled yet");
        }
    }

    private void checkNotYetScheduled() {
        if (task != null) {
            throw new IllegalStateException("Already scheduled");
        }
    }

    private MyScheduledTask setupTask(MyScheduledTask task) {
        this.task = task;
        return task;
    }
}
