package net.beltaza.store.lib.storage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.Plugin;

/** Baut den Storage aus dem {@code storage:}-Abschnitt der Einstellungen. */
public final class StorageFactory {

    private StorageFactory() {}

    /** A YAML file in the plugin's folder, named by {@code file}; the section may be missing. */
    public static Storage baue(Plugin plugin, ConfigurationSection section) {
        String name = section == null ? "data.yml" : section.getString("file", "data.yml");
        File file = new File(plugin.getDataFolder(), name);
        try {
            return new Storage(file);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read " + file, e);
        }
    }
}
