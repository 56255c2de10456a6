package net.beltaza.store;

import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;

/**
 * Ein einzelner Shop-Link, vollständig ausgelesen – keine Zugriffe mehr auf
 * die {@code ConfigurationSection} im laufenden Betrieb.
 *
 * @param id          der Schlüssel in der {@code store.yml}, hier klein geschrieben
 * @param url         der Link – kann leer sein
 * @param permission  nur Absender mit diesem Recht sehen (und öffnen) ihn; "" für alle
 * @param commands    zusätzliche Befehle aus der Konfiguration
 * @param enabled     Ausschalter, ohne den Link aus der Datei nehmen zu müssen
 */
record StoreLink(String id, String url, String permission, List<String> commands, boolean enabled) {

    /** Darf nicht als Link-ID auftauchen: diese Namen sind eigene Menü-Aktionen. */
    static final List<String> RESERVED = List.of("close", "filler");

    /** Liest einen Link ein; {@code null}, wenn die ID unerlaubte Zeichen enthält. */
    static StoreLink load(ConfigurationSection s, String id, Logger logger) {
        // Ids are stored in lower case, so "Vip_Rank" becomes "vip_rank". The regex also rejects
        // an empty id.
        String key = id.toLowerCase(Locale.ROOT);
        if (!key.matches("[a-z0-9_-]+")) {
            logger.warning("Link '" + id + "' in store.yml: an id may only contain "
                    + "a-z, 0-9, - and _. Skipped.");
            return null;
        }
        return new StoreLink(
                key,
                s.getString("url", "").trim(),
                s.getString("permission", ""),
                List.copyOf(s.getStringList("commands")),
                s.getBoolean("enabled", true));
    }

    /** Ein Link ohne URL ist ein Link, der noch nirgends hinführt. */
    boolean usable() {
        return enabled && !url.isEmpty();
    }

    /** Darf der Absender den Link sehen – und damit auch öffnen? */
    boolean visibleTo(CommandSender sender) {
        // An empty permission means everyone. The link must still be usable.
        return usable() && (permission.isEmpty() || sender.hasPermission(permission));
    }
}
