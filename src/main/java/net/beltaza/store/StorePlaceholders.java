/*
 * Exposes store data to PlaceholderAPI under the identifier skstore. A fixed set of names returns
 * global values, and any other name is read as a field, an underscore and a link id. Wherever
 * counter() is used it is checked for null first, giving 0 or an empty string.
 */
package net.beltaza.store;

import java.util.Locale;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;

/** PlaceholderAPI-Anbindung. */
final class StorePlaceholders extends PlaceholderExpansion {

    private final StorePlugin plugin;

    private StorePlaceholders(StorePlugin plugin) {
        this.plugin = plugin;
    }

    static boolean register(StorePlugin plugin) {
        return new StorePlaceholders(plugin).register();
    }

    @Override public String getIdentifier() { return "skstore"; }
    @Override public String getAuthor() { return "Example Studios"; }
    @Override public String getVersion() { return plugin.getDescription().getVersion(); }

    //Bleibt auch nach einem /papi reload registriert.
    @Override public boolean persist() { return true; }

    @Override
    public String onRequest(OfflinePlayer player, String params) {
        // Lowercasing makes every placeholder name case-insensitive.
        String p = params.toLowerCase(Locale.ROOT);

        // Fixed names are matched before splitting, so links_total never reaches the field parser.
        switch (p) {
            case "links" -> { return String.valueOf(plugin.usable()); }
            case "links_total" -> { return String.valueOf(plugin.links().size()); }
            case "menu_enabled" -> { return String.valueOf(plugin.menuEnabled()); }
            case "opens" -> { return String.valueOf(plugin.counter() == null ? 0 : plugin.counter().opens()); }
            case "clicks" -> { return String.valueOf(plugin.counter() == null ? 0 : plugin.counter().totalClicks()); }
            case "default" -> { return plugin.defaultLink() == null ? "" : plugin.defaultLink().id(); }
            case "default_link" -> { return plugin.defaultLink() == null ? "" : plugin.defaultLink().url(); }
        }

        //skstore_<feld>_<id> – die Link-IDs dürfen Unterstriche führen, deshalb
        //wird nur am ersten getrennt.
        int sep = p.indexOf('_');
        // No underscore, a leading one or a trailing one yields an empty string; clicks_vip_rank
        // splits into the field clicks and the id vip_rank.
        if (sep <= 0 || sep == p.length() - 1) return "";
        String feld = p.substring(0, sep);
        StoreLink link = plugin.link(p.substring(sep + 1));
        if (link == null) return "";

        // An unknown field answers with an empty string, as an unknown link does above.
        return switch (feld) {
            case "link" -> link.url();
            case "name" -> plugin.displayName(link);
            case "clicks" -> String.valueOf(plugin.counter() == null ? 0 : plugin.counter().clicks(link.id()));
            case "last" -> plugin.counter() == null ? "" : plugin.counter().lastSeen(link.id());
            case "enabled" -> String.valueOf(link.usable());
            default -> "";
        };
    }
}
