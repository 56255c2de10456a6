// Stand-in for the Bukkit API (not the real one): a chest of slots; its text is what a player sees.
package org.bukkit.inventory;

public class Inventory {

    private final InventoryHolder holder;
    private final String title;
    private final ItemStack[] items;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.title = title;
        this.items = new ItemStack[size];
    }

    public InventoryHolder getHolder() { return holder; }
    public int getSize() { return items.length; }
    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack item) { items[slot] = item; }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("menu '" + net.md_5.bungee.api.ChatColor.stripColor(title) + "'");
        for (int i = 0; i < items.length; i++) if (items[i] != null) out.append("\n  ").append(i).append(": ").append(items[i]);
        return out.toString();
    }
}
