package net.beltaza.store.lib.platform;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/** Aufgaben auf dem Scheduler des Servers. */
public final class Scheduler {

    /** Eine laufende Aufgabe, die sich abbrechen lässt. */
    public interface Task {
        void cancel();
    }

    private Scheduler() {}

    /** Runs the task after delayTicks and then every periodTicks on the main thread. */
    public static Task timer(Plugin plugin, Runnable task, long delayTicks, long periodTicks) {
        return Bukkit.getScheduler().runTaskTimer(plugin, task, delayTicks, periodTicks)::cancel;
    }

    /** Runs the task on the server's main thread, on the next tick. */
    public static void global(Plugin plugin, Runnable task) {
        Bukkit.getScheduler().runTask(plugin, task);
    }
}
