package net.beltaza.store.lib.storage;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Einträge je Namensraum, jeder mit Feldern als Text, in einer YAML-Datei:
 * {@code namespace → key → field → value}. Geschrieben wird erst bei {@link #flush()}.
 * Safe across threads: every method that touches the entries holds the lock.
 */
public final class Storage {

    private final File file;
    private final Map<String, Map<String, Map<String, String>>> data = new LinkedHashMap<>();
    private boolean changed;

    /** Reads the file when there is one; an unreadable file throws rather than being overwritten. */
    Storage(File file) throws IOException {
        this.file = file;
        if (!file.exists()) return;
        try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            Object root = new Yaml().load(in);
            if (!(root instanceof Map<?, ?> namespaces)) return;
            namespaces.forEach((ns, entries) -> {
                if (!(entries instanceof Map<?, ?> keys)) return;
                keys.forEach((key, fields) -> {
                    if (!(fields instanceof Map<?, ?> values)) return;
                    Map<String, String> entry = new LinkedHashMap<>();
                    values.forEach((f, v) -> entry.put(String.valueOf(f), v == null ? "" : String.valueOf(v)));
                    data.computeIfAbsent(String.valueOf(ns), n -> new LinkedHashMap<>()).put(String.valueOf(key), entry);
                });
            });
        }
    }

    public synchronized Map<String, Map<String, String>> readAll(String ns) {
        Map<String, Map<String, String>> copy = new LinkedHashMap<>();
        data.getOrDefault(ns, Map.of()).forEach((key, values) -> copy.put(key, Map.copyOf(values)));
        return copy;
    }

    public synchronized Map<String, String> read(String ns, String key) {
        return Map.copyOf(data.getOrDefault(ns, Map.of()).getOrDefault(key, Map.of()));
    }

    /** Replaces the entry. */
    public synchronized void write(String ns, String key, Map<String, String> values) {
        data.computeIfAbsent(ns, n -> new LinkedHashMap<>()).put(key, new LinkedHashMap<>(values));
        changed = true;
    }

    /** Writes what was written to disk, through a temporary file so a failed write keeps the old one. */
    public synchronized void flush() {
        if (!changed) return;
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        File temp = new File(file.getPath() + ".tmp");
        try {
            file.getAbsoluteFile().getParentFile().mkdirs();
            try (Writer out = Files.newBufferedWriter(temp.toPath(), StandardCharsets.UTF_8)) {
                new Yaml(options).dump(data, out);
            }
            Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not write " + file, e);
        }
        changed = false;
    }

    /** Nothing stays open between writes, so there is nothing to release. */
    public void close() {}
}
