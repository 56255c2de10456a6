package net.beltaza.store.lib.platform;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/** Aktionen für alle Spieler, die gerade online sind. */
public final class Players {

    private Players() {}

    public static void each(Plugin plugin, Consumer<Player> action) {
        for (Player player : Bukkit.getOnlinePlayers()) action.accept(player);
    }
}
