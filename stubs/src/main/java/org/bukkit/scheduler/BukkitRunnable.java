// Stand-in for the Spigot API (stubs/, see README.md): written from the plug-ins' calls, not the real API.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    public BukkitTask runTaskTimer(JavaPlugin plugin, long delay, long period) {
        task = Bukkit.getScheduler().schedule(this, delay, period);
        return task;
    }

    public BukkitTask runTaskLater(JavaPlugin plugin, long delay) {
        task = Bukkit.getScheduler().schedule(this, delay, 0);
        return task;
    }

    public void cancel() {
        task.cancel();
    }
}
