package net.beltaza.store.lib.gui;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.beltaza.store.lib.sound.Sounds;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.plugin.Plugin;

/** Leitet Klicks in die Menüs eines Plugins weiter; aus den Menüs lässt sich nichts nehmen. */
public final class MenuListener implements Listener {

    private static final Map<Plugin, Sounds> SOUNDS = new ConcurrentHashMap<>();

    private final Plugin plugin;

    public MenuListener(Plugin plugin) {
        this.plugin = plugin;
    }

    /** Die Klänge, mit denen der Listener dieses Plugins spielt. */
    public static void useSounds(Plugin plugin, Sounds sounds) {
        SOUNDS.put(plugin, sounds);
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (!(e.getInventory().getHolder() instanceof Menu menu) || !menu.isOwnedBy(plugin)) return;
        // Cancelled for clicks below too, so a shift-click cannot move an item into the menu.
        e.setCancelled(true);
        Sounds sounds = SOUNDS.get(plugin);
        if (sounds != null) sounds.play(menu.viewer, "click");
        menu.onClick(e);
    }
}
