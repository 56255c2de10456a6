/*
 * Builds the store inventory for one viewer from the menu configuration. draw first lets
 * config.render fill the layout. It then overwrites each link's action slots with the link's item
 * or, when the viewer may not see that link, with a copy of the filler item. The link list is
 * taken once when the menu is created. Visibility is checked again on every draw and click, and a
 * click looks the link up afresh through plugin.link.
 */
package net.beltaza.store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.beltaza.store.lib.gui.ItemSpec;
import net.beltaza.store.lib.gui.Menu;
import net.beltaza.store.lib.gui.MenuConfig;
import net.beltaza.store.lib.text.Text;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/** Die Shop-Übersicht, aufgebaut aus der Menü-Konfiguration. */
final class StoreMenu extends Menu {

    private final StorePlugin plugin;
    private final MenuConfig config;
    private final List<StoreLink> links;

    StoreMenu(StorePlugin plugin, Player viewer) {
        super(viewer);
        this.plugin = plugin;
        this.config = plugin.menuConfig();
        this.links = plugin.links();
    }

    @Override protected String title() {
        return Text.apply(config.title(), titleValues());
    }

    @Override protected int rows() {
        return config.rows();
    }

    /**
     * Returns a new map on each call, so draw can add opens without changing the values used for
     * the title.
     */
    private Map<String, String> titleValues() {
        Map<String, String> v = new HashMap<>();
        v.put("player", viewer.getName());
        v.put("links", String.valueOf(visible().size()));
        return v;
    }

    private List<StoreLink> visible() {
        List<StoreLink> sichtbar = new ArrayList<>();
        for (StoreLink link : links) if (link.visibleTo(viewer)) sichtbar.add(link);
        return sichtbar;
    }

    @Override protected void draw() {
        Inventory inv = getInventory();
        Map<String, String> vars = titleValues();
        vars.put("opens", String.valueOf(plugin.counter().opens()));

        // Rendering must come first, because fillerStack reads the filler item back from the slots
        // that render has just filled.
        config.render(inv, vars);

        //Links, die der Spieler nicht sehen darf, zeigen stattdessen das Füll-Item.
        ItemStack filler = fillerStack(inv);

        for (StoreLink link : links) {
            //Ein Link ohne eigenes Item im Menü bleibt per /store <id> erreichbar.
            ItemSpec spec = config.item(link.id());
            if (spec == null) continue;

            for (int slot : config.slotsOfAction(link.id())) {
                // Slots outside the inventory are skipped; for a hidden link a null filler clears
                // the slot.
                if (slot < 0 || slot >= inv.getSize()) continue;
                inv.setItem(slot, link.visibleTo(viewer)
                        ? spec.build(valuesFor(link, vars))
                        : filler == null ? null : filler.clone());
            }
        }
    }

    /** Das Füll-Item aus dem ersten gültigen Füll-Slot des Layouts. */
    private ItemStack fillerStack(Inventory inv) {
        // Stops at the first slot inside the inventory even when that slot is empty, and then
        // returns null.
        for (int slot : config.layout().slotsOf(config.fillerSymbol())) {
            if (slot < 0 || slot >= inv.getSize()) continue;
            ItemStack it = inv.getItem(slot);
            return it == null ? null : it.clone();
        }
        return null;
    }

    private Map<String, String> valuesFor(StoreLink link, Map<String, String> base) {
        // Copies base so that each link's id, link, clicks and last values never leak into the
        // next link's item.
        Map<String, String> v = new HashMap<>(base);
        v.put("id", link.id());
        v.put("link", link.url());
        v.put("clicks", String.valueOf(plugin.counter().clicks(link.id())));
        v.put("last", plugin.counter().lastSeen(link.id()));
        return v;
    }

    @Override protected void onClick(InventoryClickEvent e) {
        //Nur Klicks im oberen Fenster (dem Menü) zählen.
        if (!clickedTopInventory(e)) return;

        String action = config.actionAt(e.getSlot());
        if (action == null) return;

        if (action.equals("close")) {
            viewer.closeInventory();
            return;
        }

        //Entfernte oder nicht sichtbare Links reagieren nicht.
        StoreLink link = plugin.link(action);
        if (link == null || !link.visibleTo(viewer)) return;

        // With closeOnClick set, the inventory closes before the link is given.
        if (plugin.closeOnClick()) viewer.closeInventory();
        plugin.give(viewer, link);
    }
}
