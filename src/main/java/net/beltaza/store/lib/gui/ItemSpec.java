/*
 * Turns one button section of a menu file into an item factory. The constructor reads material,
 * name and lore once, and build makes a fresh coloured item on each call, filling %key% tokens
 * from the given values.
 */
package net.beltaza.store.lib.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import net.beltaza.store.lib.text.Text;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** Das Aussehen eines Knopfs: Material, Name und Lore. */
public final class ItemSpec {

    private final Material material;
    private final String name;
    private final List<String> lore;

    ItemSpec(ConfigurationSection section, String key, Logger log) {
        String wanted = section.getString("material", "STONE");
        Material found = Material.matchMaterial(wanted);
        // An unknown material only warns and falls back, so a typo still leaves the button on
        // screen.
        if (found == null) log.warning("The button '" + key + "' names an unknown material '" + wanted + "' - it shows as STONE.");
        this.material = found == null ? Material.STONE : found;
        this.name = section.getString("name");
        this.lore = section.getStringList("lore");
    }

    /** Das Item mit den Werten in Name und Lore, eingefärbt. */
    public ItemStack build(Map<String, String> values) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // Without a name the item keeps its material's default name; lore is set on every call,
        // and an empty lore list gives no lore lines.
        if (name != null) meta.setDisplayName(Text.chat(Text.apply(name, values)));
        List<String> lines = new ArrayList<>(lore.size());
        for (String line : lore) lines.add(Text.chat(Text.apply(line, values)));
        meta.setLore(lines);
        item.setItemMeta(meta);
        return item;
    }
}
