package net.beltaza.store.lib.gui;

import net.beltaza.store.lib.text.Text;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;

/**
 * Ein Truhen-Menü für einen Spieler. Klicks kommen über den {@link MenuListener}.
 * The constructor calls neither title() nor rows(): subclasses set their fields after super().
 */
public abstract class Menu implements InventoryHolder {

    protected final Player viewer;
    private Inventory inventory;

    protected Menu(Player viewer) {
        this.viewer = viewer;
    }

    protected abstract String title();
    protected abstract int rows();
    protected abstract void draw();
    protected abstract void onClick(InventoryClickEvent e);

    @Override
    public Inventory getInventory() { return inventory; }

    public void open() {
        inventory = Bukkit.createInventory(this, rows() * 9, Text.chat(title()));
        draw();
        viewer.openInventory(inventory);
    }

    /** Ob der Klick im Menü selbst lag und nicht im Inventar des Spielers darunter. */
    protected boolean clickedTopInventory(InventoryClickEvent e) {
        return e.getClickedInventory() != null && e.getClickedInventory() == e.getInventory();
    }

    /** Menus belong to the plugin whose class loader loaded them. */
    public boolean isOwnedBy(Plugin plugin) {
        return getClass().getClassLoader() == plugin.getClass().getClassLoader();
    }
}
