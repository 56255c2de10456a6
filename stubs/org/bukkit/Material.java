// Stand-in for the Bukkit API (not the real one): the materials the shipped menu uses.
package org.bukkit;

import java.util.Locale;

public enum Material {
    STONE, EMERALD, DIAMOND, GOLD_INGOT, BARRIER, GRAY_STAINED_GLASS_PANE;

    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.trim().toUpperCase(Locale.ROOT).replace(' ', '_'));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
