package net.beltaza.store.lib.gui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.Inventory;

/**
 * Titel, Layout und Knöpfe eines Menüs. Das Layout ist eine Liste von Zeilen,
 * ein Zeichen je Slot, ein Leerzeichen für einen leeren Slot; jeder Knopf unter
 * {@code items:} hat ein Symbol und eine Aktion.
 */
public final class MenuConfig {

    private static final int WIDTH = 9;
    private static final int MAX_ROWS = 6;

    /** Die Zeilen des Layouts. */
    public record Layout(List<String> rows) {

        /** The slots that show the symbol, row by row. */
        public List<Integer> slotsOf(char symbol) {
            List<Integer> slots = new ArrayList<>();
            for (int r = 0; r < rows.size(); r++) {
                for (int c = 0; c < rows.get(r).length(); c++) if (rows.get(r).charAt(c) == symbol) slots.add(r * WIDTH + c);
            }
            return slots;
        }

        char at(int slot) {
            int r = slot / WIDTH;
            int c = slot % WIDTH;
            return slot < 0 || r >= rows.size() || c >= rows.get(r).length() ? ' ' : rows.get(r).charAt(c);
        }
    }

    private final String title;
    private final Layout layout;
    private final Map<String, ItemSpec> items;
    private final Map<Character, String> actions;

    private MenuConfig(String title, Layout layout, Map<String, ItemSpec> items, Map<Character, String> actions) {
        this.title = title;
        this.layout = layout;
        this.items = items;
        this.actions = actions;
    }

    /** Reads the layout at layoutPath, the {@code title} beside it and the buttons under {@code items:}. */
    public static MenuConfig load(ConfigurationSection root, String layoutPath, Logger log) {
        List<String> rows = root.getStringList(layoutPath);
        if (rows.size() > MAX_ROWS || rows.stream().anyMatch(row -> row.length() > WIDTH)) {
            log.warning(layoutPath + " is larger than a chest (" + MAX_ROWS + " rows of " + WIDTH
                    + " slots) - the rest is cut off.");
            rows = rows.stream().limit(MAX_ROWS).map(row -> row.length() > WIDTH ? row.substring(0, WIDTH) : row).toList();
        }
        String title = root.getString(layoutPath.substring(0, layoutPath.lastIndexOf('.') + 1) + "title", "");

        Map<String, ItemSpec> items = new LinkedHashMap<>();
        Map<Character, String> actions = new LinkedHashMap<>();
        ConfigurationSection section = root.getConfigurationSection("items");
        if (section != null) {
            for (String key : section.getKeys(false)) {
                ConfigurationSection item = section.getConfigurationSection(key);
                if (item == null) continue;
                // Lowercased with ROOT, as the plugin does for link ids.
                String action = item.getString("action", key).toLowerCase(Locale.ROOT);
                items.putIfAbsent(action, new ItemSpec(item, key, log));
                String symbol = item.getString("symbol", "");
                if (!symbol.isEmpty()) actions.putIfAbsent(symbol.charAt(0), action);
            }
        }
        return new MenuConfig(title, new Layout(List.copyOf(rows)), items, actions);
    }

    public String title() { return title; }
    public int rows() { return layout.rows().size(); }
    public Layout layout() { return layout; }

    /** Der Knopf mit dieser Aktion oder null. */
    public ItemSpec item(String action) { return items.get(action); }

    public List<Integer> slotsOfAction(String action) {
        List<Integer> slots = new ArrayList<>();
        actions.forEach((symbol, a) -> { if (a.equals(action)) slots.addAll(layout.slotsOf(symbol)); });
        return slots;
    }

    /** Die Aktion des Knopfs in diesem Slot oder null. */
    public String actionAt(int slot) { return actions.get(layout.at(slot)); }

    /** Das Symbol des Füll-Knopfs; ein Leerzeichen, wenn es keinen gibt. */
    public char fillerSymbol() {
        for (Map.Entry<Character, String> e : actions.entrySet()) if (e.getValue().equals("filler")) return e.getKey();
        return ' ';
    }

    /** Setzt jeden Knopf mit diesen Werten in seine Slots. */
    public void render(Inventory inventory, Map<String, String> values) {
        actions.forEach((symbol, action) -> {
            for (int slot : layout.slotsOf(symbol)) if (slot < inventory.getSize()) inventory.setItem(slot, items.get(action).build(values));
        });
    }
}
