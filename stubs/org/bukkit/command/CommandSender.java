// Stand-in for the Bukkit API (not the real one): whoever sends a command; what it is sent is
// printed on the stand-in server's console with its name.
package org.bukkit.command;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.Bukkit;

public interface CommandSender {

    String getName();

    boolean hasPermission(String name);

    default void sendMessage(String message) {
        Bukkit.getServer().print("[" + getName() + "] " + ChatColor.stripColor(message));
    }

    default Spigot spigot() { return new Spigot(this); }

    class Spigot {

        private final CommandSender sender;

        Spigot(CommandSender sender) { this.sender = sender; }

        /** Prints the line, then each clickable part with the address it opens and its hover text. */
        public void sendMessage(BaseComponent... components) {
            StringBuilder out = new StringBuilder("[" + sender.getName() + "] " + BaseComponent.toPlainText(components));
            for (BaseComponent c : components) {
                if (c.getClickEvent() == null) continue;
                out.append("\n  (click: ").append(c.getClickEvent().getValue());
                if (c.getHoverEvent() != null) {
                    for (Content content : c.getHoverEvent().getContents()) {
                        Object v = ((Text) content).getValue();
                        out.append(", hover: ").append(v instanceof BaseComponent[] parts ? BaseComponent.toPlainText(parts) : v);
                    }
                }
                out.append(')');
            }
            Bukkit.getServer().print(out.toString());
        }
    }
}
