package net.beltaza.store;

import java.util.List;
import java.util.Map;

import net.beltaza.store.lib.SKModule;
import net.beltaza.store.lib.config.ConfigFile;
import net.beltaza.store.lib.platform.Startup;
import net.beltaza.store.lib.text.Text;

import org.bukkit.command.CommandSender;

/**
 * Gemeinsame Basis für den Umgang mit Meldungen: jede Meldung ist ein
 * Schlüssel unter {@code messages.*} in der {@code settings.yml}, bekommt den
 * {@code prefix} davorgesetzt und wird über {@link Text#chat} eingefärbt.
 * Platzhalter werden zentral ersetzt.
 */
public abstract class StoreBase extends SKModule {

    private ConfigFile config;

    /** Startet das Plugin; eine Exception schaltet es wieder ab. */
    protected abstract void start() throws Exception;

    /** Optional: Aufräumen, bevor das Plugin abgeschaltet wird. */
    protected void stop() {}

    @Override
    public final void onEnable() {
        // Loaded before start(), so start() and the failure message can both use the config.
        config = new ConfigFile(this, "settings.yml").load(true);
        try {
            start();
            Startup.melde(this);
        } catch (Exception e) {
            getLogger().severe("Startup failed - check plugins/" + getName()
                    + "/" + config.realPath());
            e.printStackTrace();
            disableSelf();
        }
    }

    @Override public final void onDisable() { stop(); }

    protected ConfigFile config() { return config; }

    /** Schickt eine beschriftete Meldung; nichts geschieht, wenn der Schlüssel leer ist. */
    protected void message(CommandSender to, String key, Map<String, String> values) {
        String raw = config.yaml().getString("messages." + key, "");
        // A missing or empty message key sends nothing, which lets a message be switched off.
        if (raw == null || raw.isEmpty()) return;
        // The prefix is joined before placeholders and colours are applied, so both also affect
        // the prefix.
        to.sendMessage(Text.chat(Text.apply(prefix() + raw, values)));
    }

    protected void message(CommandSender to, String key) {
        message(to, key, Map.of());
    }

    /** Liest eine mehrzeilige Meldung oder eine einzelne Zeile. */
    protected List<String> rawLines(String key) {
        // A list value wins. A plain string becomes one line, and a missing key gives an empty
        // list.
        List<String> lines = config.yaml().getStringList("messages." + key);
        if (!lines.isEmpty()) return lines;
        String single = config.yaml().getString("messages." + key, "");
        return single == null || single.isEmpty() ? List.of() : List.of(single);
    }

    protected String prefix() {
        String p = config.yaml().getString("prefix", "");
        // Never returns null, so callers can concatenate it directly.
        return p == null ? "" : p;
    }

}
