// Stand-in for the Bukkit API (not the real one): static access to the one stand-in Server.
package org.bukkit;

import java.util.Collection;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

    private static Server server;

    private Bukkit() {}

    public static Server getServer() { return server; }
    public static void setServer(Server s) { server = s; }
    /**
     * Looks the name up as typed, so a different letter case gives null in this stub, while Bukkit
     * matches the name case-insensitively.
     */
    public static Player getPlayerExact(String name) { return server.players.get(name); }
    public static Collection<? extends Player> getOnlinePlayers() { return List.copyOf(server.players.values()); }
    public static boolean dispatchCommand(CommandSender sender, String line) { return server.dispatchCommand(sender, line); }
    public static ConsoleCommandSender getConsoleSender() { return server.console; }
    public static BukkitScheduler getScheduler() { return server.scheduler; }

    public static Inventory createInventory(InventoryHolder holder, int size, String title) {
        return new Inventory(holder, size, title);
    }
}
