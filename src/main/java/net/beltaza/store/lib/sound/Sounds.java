package net.beltaza.store.lib.sound;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/** Die Klänge aus dem {@code sounds:}-Abschnitt, je ein Name unter einem Schlüssel. */
public final class Sounds {

    private volatile ConfigurationSection section;

    public Sounds(ConfigurationSection section) {
        this.section = section;
    }

    public void reload(ConfigurationSection section) {
        this.section = section;
    }

    /** A missing section, or a missing or empty key, plays nothing. */
    public void play(Player player, String key) {
        ConfigurationSection s = section;
        String name = s == null ? null : s.getString(key, "");
        if (name == null || name.isEmpty()) return;
        player.playSound(player.getLocation(), name, 1f, 1f);
    }
}
