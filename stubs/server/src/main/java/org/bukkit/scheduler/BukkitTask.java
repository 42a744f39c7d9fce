// Stand-in for the Paper server API: a task given to the scheduler.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public class BukkitTask {
    private final Plugin owner;
    private final boolean sync;
    private volatile boolean cancelled;

    protected BukkitTask(Plugin owner, boolean sync) {
        this.owner = owner;
        this.sync = sync;
    }

    public Plugin getOwner() { return owner; }
    public boolean isSync() { return sync; }
    public boolean isCancelled() { return cancelled; }
    public void cancel() { cancelled = true; }
}
