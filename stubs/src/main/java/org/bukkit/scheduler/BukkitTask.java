// Stand-in for the Spigot API (stubs/, see README.md): written from the plug-ins' calls, not the real API.
package org.bukkit.scheduler;

/** A scheduled task: it runs at tick {@code due}, then every {@code period} ticks if that is above 0. */
public class BukkitTask {
    final int taskId;
    final Runnable runnable;
    final long period;
    long due;
    boolean cancelled;

    BukkitTask(int taskId, Runnable runnable, long due, long period) {
        this.taskId = taskId;
        this.runnable = runnable;
        this.due = due;
        this.period = period;
    }

    public int getTaskId() {
        return taskId;
    }

    public void cancel() {
        cancelled = true;
    }
}
