// Stand-in for the Bukkit API (not the real one): runs tasks on the server's main thread, which
// calls tick() 20 times a second.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private final List<BukkitTask> tasks = new ArrayList<>();
    private long now;

    public synchronized BukkitTask runTask(Plugin plugin, Runnable task) { return runTaskTimer(plugin, task, 0, -1); }

    public synchronized BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask t = new BukkitTask(task, now + Math.max(1, delay), period);
        tasks.add(t);
        return t;
    }

    /** One server tick: runs each task that is due, and again after its period. */
    public void tick() {
        List<BukkitTask> due;
        synchronized (this) {
            now++;
            tasks.removeIf(t -> t.cancelled);
            due = new ArrayList<>();
            for (BukkitTask t : tasks) if (t.due <= now) due.add(t);
        }
        for (BukkitTask t : due) {
            if (t.cancelled) continue;
            t.task.run();
            if (t.period > 0) t.due = now + t.period; else t.cancel();
        }
    }
}
