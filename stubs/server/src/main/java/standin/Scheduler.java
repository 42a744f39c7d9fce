// Stand-in for the Paper server API: the scheduler; sync tasks run in the tick they are due, async ones on a pool.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.*;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Pending tasks wait in one list along with the tick they fall due. tick() first waits for every
 * async run started so far, up to 15 seconds each, which Bukkit's scheduler does not do. It then
 * runs due sync tasks in place, starts due async ones on the pool, and reschedules repeating ones
 * or drops the rest.
 */
public class Scheduler implements BukkitScheduler {
    private final Server server;
    private final List<Task> tasks = new ArrayList<>();
    private final List<Future<?>> running = new ArrayList<>();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private long tick;

    private class Task extends BukkitTask {
        final Runnable runnable;
        final long period;
        long due;

        Task(Plugin owner, Runnable runnable, boolean sync, long delay, long period) {
            super(owner, sync);
            this.runnable = runnable;
            this.period = period;
            due = tick + Math.max(1, delay);
        }
    }

    public Scheduler(Server server) {
        this.server = server;
    }

    // A sync task is due a tick later at the soonest; an async one without delay starts at once.
    private synchronized BukkitTask add(Plugin plugin, Runnable runnable, boolean sync, long delay, long period) {
        Task task = new Task(plugin, runnable, sync, delay, period);
        if (sync || delay > 0) {
            tasks.add(task);
        } else {
            start(task);
            if (period > 0) {
                task.due = tick + period;
                tasks.add(task);
            }
        }
        return task;
    }

    // Waits for the async tasks already started (15 s at most each), then runs one tick.
    public void tick() {
        for (List<Future<?>> started = drain(); !started.isEmpty(); started = drain()) {
            for (Future<?> f : started) {
                try {
                    f.get(15, TimeUnit.SECONDS);
                } catch (Exception ignored) {
                    // failed (already printed), or no longer waited for
                }
            }
        }
        List<Task> due;
        synchronized (this) {
            tick++;
            due = tasks.stream().filter(t -> t.due <= tick).toList();
        }
        for (Task task : due) {
            if (!task.isCancelled() && task.isSync()) {
                run(task);
            } else if (!task.isCancelled()) {
                start(task);
            }
            synchronized (this) {
                if (task.period > 0 && !task.isCancelled()) {
                    task.due = tick + task.period;
                } else {
                    tasks.remove(task);
                }
            }
        }
    }

    private synchronized List<Future<?>> drain() {
        List<Future<?>> started = new ArrayList<>(running);
        running.clear();
        return started;
    }

    private synchronized void start(Task task) {
        running.add(pool.submit(() -> run(task)));
    }

    private void run(Task task) {
        try {
            task.runnable.run();
        } catch (Throwable t) {
            server.getLogger().log(Level.WARNING, "A task of " + task.getOwner().getName() + " generated an exception", t);
        }
    }

    public synchronized void shutdown() {
        tasks.forEach(BukkitTask::cancel);
        pool.shutdown();
    }

    @Override public BukkitTask runTask(Plugin plugin, Runnable task) { return add(plugin, task, true, 0, 0); }
    @Override public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) { return add(plugin, task, false, 0, 0); }
    @Override public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return add(plugin, task, true, delay, 0); }
    @Override public BukkitTask runTaskLaterAsynchronously(Plugin p, Runnable task, long delay) { return add(p, task, false, delay, 0); }
    @Override public BukkitTask runTaskTimer(Plugin p, Runnable task, long delay, long period) { return add(p, task, true, delay, period); }
    @Override public BukkitTask runTaskTimerAsynchronously(Plugin p, Runnable task, long delay, long period) { return add(p, task, false, delay, period); }
    @Override public synchronized void cancelTasks(Plugin plugin) { tasks.stream().filter(t -> t.getOwner() == plugin).forEach(BukkitTask::cancel); }
}
