package net.beltaza.store.lib;

import org.bukkit.plugin.java.JavaPlugin;

/** Basis aller Plugins dieser Bibliothek. */
public abstract class SKModule extends JavaPlugin {

    /** Schaltet das Plugin über den Plugin-Manager des Servers ab. */
    protected void disableSelf() {
        getServer().getPluginManager().disablePlugin(this);
    }
}
