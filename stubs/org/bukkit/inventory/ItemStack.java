// Stand-in for the Bukkit API (not the real one).
package org.bukkit.inventory;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {

    private final Material type;
    private ItemMeta meta = new ItemMeta();

    /**
     * This stub keeps no amount, while Bukkit's ItemStack(Material) makes a stack of one.
     */
    public ItemStack(Material type) { this.type = type; }

    public ItemMeta getItemMeta() { return meta.clone(); }
    public void setItemMeta(ItemMeta meta) { this.meta = meta.clone(); }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type);
        copy.meta = meta;
        return copy;
    }

    @Override
    public String toString() {
        String name = meta.getDisplayName() == null ? "" : " '" + ChatColor.stripColor(meta.getDisplayName()) + "'";
        return type + name + (meta.getLore().isEmpty() ? "" : " " + ChatColor.stripColor(String.join(" | ", meta.getLore())));
    }
}
