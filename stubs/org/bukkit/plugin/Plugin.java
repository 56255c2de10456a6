// Stand-in for the Bukkit API (not the real one).
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

public interface Plugin {
    String getName();
    PluginDescriptionFile getDescription();
    Logger getLogger();
    File getDataFolder();
    InputStream getResource(String filename);
    boolean isEnabled();
}
