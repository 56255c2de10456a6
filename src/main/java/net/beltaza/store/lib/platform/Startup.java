/*
 * Logs one info line with the plugin's name and declared version after a successful start.
 */
package net.beltaza.store.lib.platform;

import org.bukkit.plugin.Plugin;

/** Die Meldung nach einem geglückten Start. */
public final class Startup {

    private Startup() {}

    public static void melde(Plugin plugin) {
        plugin.getLogger().info(plugin.getName() + " " + plugin.getDescription().getVersion() + " enabled.");
    }
}
