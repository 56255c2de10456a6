package net.beltaza.store;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

import net.beltaza.store.lib.storage.Storage;

import org.bukkit.plugin.Plugin;

/**
 * Zählt, wie oft welcher Link angeklickt wurde, wie oft das Menü geöffnet
 * wurde und wann zuletzt auf einen Link geklickt wurde.
 *
 * <p>Gespeichert wird nicht bei jedem Klick: geänderte Links werden gesammelt
 * und beim nächsten {@link #save(boolean, boolean)} gebündelt geschrieben,
 * normalerweise auf einem eigenen Thread.
 */
final class ClickCounter {

    private static final String NS = "store-clicks";
    private static final String NS_MENU = "store-usage";
    private static final String MENU_KEY = "menu";

    private static final DateTimeFormatter STAMP = DateTimeFormatter
            .ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneId.systemDefault());

    private final Plugin plugin;
    private final Storage storage;

    private final Map<String, AtomicLong> clicks = new ConcurrentHashMap<>();
    private final Map<String, String> lastSeen = new ConcurrentHashMap<>();
    private final AtomicLong opens = new AtomicLong();
    private final Set<String> dirty = ConcurrentHashMap.newKeySet();
    private volatile boolean menuDirty;

    private final ExecutorService writer = Executors.newSingleThreadExecutor(
            r -> new Thread(r, "SKStore-Save"));
    private volatile boolean writeFailed;

    ClickCounter(Plugin plugin, Storage storage) {
        this.plugin = plugin;
        this.storage = storage;
    }

    /** Zählt einen Klick auf einen Link mit; gespeichert wird aber nicht gleich. */
    void countClick(String id) {
        clicks.computeIfAbsent(id, v -> new AtomicLong()).incrementAndGet();
        // Minute precision in the system time zone. This text is stored and shown as it is.
        lastSeen.put(id, STAMP.format(Instant.now()));
        dirty.add(id);
    }

    /** Zählt ein Öffnen des Menüs mit; gespeichert wird aber nicht gleich. */
    void countOpen() {
        opens.incrementAndGet();
        menuDirty = true;
    }

    long clicks(String id) {
        AtomicLong c = clicks.get(id);
        return c == null ? 0L : c.get();
    }

    long totalClicks() {
        long sum = 0;
        for (AtomicLong c : clicks.values()) sum += c.get();
        return sum;
    }

    long opens() {
        return opens.get();
    }

    /** Wann zuletzt auf {@code id} geklickt wurde – oder leerer Text. */
    String lastSeen(String id) {
        return lastSeen.getOrDefault(id, "");
    }

    void load() {
        clicks.clear();
        lastSeen.clear();
        dirty.clear();
        for (Map.Entry<String, Map<String, String>> e : storage.readAll(NS).entrySet()) {
            // zahl turns a missing, blank or non-numeric value into 0. For example, " 42 " gives
            // 42 and "abc" gives 0.
            long n = zahl(e.getValue().get("clicks"));
            //Einträge ohne Klicks werden nicht übernommen.
            if (n <= 0) continue;
            clicks.put(e.getKey(), new AtomicLong(n));
            String last = e.getValue().get("last");
            if (last != null && !last.isEmpty()) lastSeen.put(e.getKey(), last);
        }
        // A missing or unreadable count starts the menu counter at 0.
        opens.set(zahl(storage.read(NS_MENU, MENU_KEY).get("opens")));
        //Frisch gelesen: der Menü-Zähler muss nicht gleich wieder geschrieben werden.
        menuDirty = false;
    }

    /**
     * Never throws. Anything that is not a long after trimming reads as 0.
     */
    private static long zahl(String s) {
        if (s == null || s.isEmpty()) return 0L;
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * Schreibt die veränderten Links auf den Writer-Thread. {@code force}
     * schreibt alles – beim Shutdown oder nach einem fehlgeschlagenen
     * Speichern. {@code wait} schreibt direkt auf dem aufrufenden Thread.
     */
    void save(boolean force, boolean wait) {
        // A failed write forces a full write, because the dirty set was already cleared for the
        // lost snapshot. Without this, those links would stay unsaved until they are clicked
        // again.
        if (writeFailed) force = true;
        boolean menu = menuDirty || force;
        // Skip the work when no link or menu count changed and no full write is due.
        if (!force && dirty.isEmpty() && !menu) return;

        //Eigene Map statt der Live-Zähler, der Thread liest sonst mitten im
        //nächsten Klick und die Zahlen (Klicks und 'zuletzt') torkeln.
        Map<String, Map<String, String>> snap = new LinkedHashMap<>();
        for (Map.Entry<String, AtomicLong> e : clicks.entrySet()) {
            if (!force && !dirty.contains(e.getKey())) continue;
            Map<String, String> v = new LinkedHashMap<>();
            v.put("clicks", String.valueOf(e.getValue().get()));
            v.put("last", lastSeen.getOrDefault(e.getKey(), ""));
            snap.put(e.getKey(), v);
        }
        // Cleared once the snapshot is taken. If the write then fails, writeFailed makes the next
        // save write everything.
        dirty.clear();

        long openSnap = opens.get();
        menuDirty = false;

        // With wait, the same job runs on the calling thread instead of being queued on the
        // writer.
        Runnable job = () -> schreibe(snap, menu, openSnap);
        if (wait) job.run();
        else writer.execute(job);
    }

    private void schreibe(Map<String, Map<String, String>> snap, boolean menu, long opens) {
        try {
            snap.forEach((id, values) -> storage.write(NS, id, values));
            if (menu) storage.write(NS_MENU, MENU_KEY, Map.of("opens", String.valueOf(opens)));
            storage.flush();
            writeFailed = false;
        } catch (RuntimeException e) {
            writeFailed = true;
            plugin.getLogger().log(Level.SEVERE,
                    "Could not save the link counters - will retry on the next save", e);
        }
    }

    /** Flusht ausstehende Zähler, stoppt den Writer und gibt den Storage frei. */
    void shutdown() {
        // The forced save is queued behind any earlier saves, so the storage is written from one
        // thread and in order, and the last counts are written before the writer stops.
        // Together they get up to 10 seconds.
        save(true, false);
        writer.shutdown();
        try {
            if (!writer.awaitTermination(10, TimeUnit.SECONDS)) {
                plugin.getLogger().warning("The counter save did not finish within 10s.");
            }
        } catch (InterruptedException e) {
            // The interrupt flag is restored, and the storage is still closed afterwards.
            Thread.currentThread().interrupt();
        }
        storage.close();
    }
}
