package net.beltaza.store.lib.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * Eine YAML-Datei im Plugin-Ordner. Ihre Vorgaben sind die gleichnamige Datei
 * im Jar, die beim ersten Laden dorthin kopiert wird.
 */
public final class ConfigFile {

    private static final Map<List<Object>, ConfigFile> SHARED = new ConcurrentHashMap<>();

    private final Plugin plugin;
    private final String path;
    /** Sections that stay as the owner wrote them; once named, they hold for later loads. */
    private final Set<String> asWritten = ConcurrentHashMap.newKeySet();
    private volatile YamlConfiguration yaml = new YamlConfiguration();

    public ConfigFile(Plugin plugin, String path) {
        this.plugin = plugin;
        this.path = path;
    }

    /** Die eine Instanz je Plugin und Dateiname. */
    public static ConfigFile shared(Plugin plugin, String path) {
        return SHARED.computeIfAbsent(List.of(plugin, path), k -> new ConfigFile(plugin, path));
    }

    /**
     * Liest die Datei. With addMissing, keys of the jar's copy that the file lacks are added and
     * the file is saved, except under the sections named in asWritten.
     */
    public ConfigFile load(boolean addMissing, String... asWritten) {
        this.asWritten.addAll(List.of(asWritten));
        File file = new File(plugin.getDataFolder(), path);
        if (!file.exists()) {
            try (InputStream in = plugin.getResource(path)) {
                if (in != null) {
                    file.getParentFile().mkdirs();
                    Files.copy(in, file.toPath());
                }
            } catch (IOException e) {
                throw new UncheckedIOException("Could not write " + file, e);
            }
        }
        YamlConfiguration loaded = YamlConfiguration.loadConfiguration(file);
        if (addMissing && addMissing(loaded)) {
            try {
                loaded.save(file);
            } catch (IOException e) {
                plugin.getLogger().warning("Could not add the new settings to " + path + ": " + e);
            }
        }
        yaml = loaded;
        return this;
    }

    private boolean addMissing(YamlConfiguration loaded) {
        YamlConfiguration defaults;
        try (InputStream in = plugin.getResource(path)) {
            if (in == null) return false;
            defaults = YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        boolean added = false;
        for (String key : defaults.getKeys(true)) {
            if (defaults.getConfigurationSection(key) != null || loaded.contains(key) || keptAsWritten(key)) continue;
            loaded.set(key, defaults.get(key));
            added = true;
        }
        return added;
    }

    private boolean keptAsWritten(String key) {
        for (String section : asWritten) if (key.equals(section) || key.startsWith(section + ".")) return true;
        return false;
    }

    public YamlConfiguration yaml() { return yaml; }

    /** Der Name, wie er angegeben wurde. */
    public String path() { return path; }

    /** Der Pfad der Datei, vom Plugin-Ordner aus. */
    public String realPath() {
        File folder = plugin.getDataFolder();
        return folder.toPath().relativize(new File(folder, path).toPath()).normalize().toString();
    }
}
