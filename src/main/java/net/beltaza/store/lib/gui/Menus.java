package net.beltaza.store.lib.gui;

import java.util.function.Predicate;

import net.beltaza.store.lib.platform.Players;

import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;

/** Hilfen für offene Menüs. */
public final class Menus {

    private Menus() {}

    /** Schließt das Fenster jedes Spielers, dessen offenes Menü passt. */
    public static void closeAll(Plugin plugin, Predicate<InventoryHolder> match) {
        Players.each(plugin, player -> {
            if (match.test(player.getOpenInventory().getTopInventory().getHolder())) player.closeInventory();
        });
    }
}
