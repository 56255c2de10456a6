// Stand-in for the Bukkit API (not the real one): a player online on the stand-in server, with the
// permissions it joined with; what it sees and hears is printed on the console.
package org.bukkit.entity;

import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class Player extends OfflinePlayer implements CommandSender {

    private final boolean op;
    private final Set<String> permissions;
    private final Inventory own = new Inventory(null, 36, "Inventory");
    private Inventory open;

    public Player(String name, boolean op, Set<String> permissions) {
        super(name);
        this.op = op;
        this.permissions = permissions;
    }

    @Override
    public boolean hasPermission(String name) {
        return permissions.contains(name) || Bukkit.getServer().grantedByDefault(name, op);
    }

    /** The stand-in hides no player from another. */
    public boolean canSee(Player player) { return true; }

    public Location getLocation() { return new Location(); }

    public InventoryView openInventory(Inventory inventory) {
        open = inventory;
        Bukkit.getServer().print("[" + getName() + "] opens " + inventory);
        return getOpenInventory();
    }

    public InventoryView getOpenInventory() { return new InventoryView(open == null ? own : open, own); }

    public void closeInventory() {
        if (open == null) return;
        open = null;
        Bukkit.getServer().print("[" + getName() + "] menu closed");
    }

    public void playSound(Location location, String sound, float volume, float pitch) {
        Bukkit.getServer().print("[" + getName() + "] hears " + sound);
    }
}
