/*
 * Handles the /store command for players and the console. A first word of reload or send runs that
 * subcommand, and any other first word is looked up as a link id. With no argument, players get
 * the menu, while the console, or any sender when the menu is switched off, gets the default link.
 * Every branch checks its own permission through plugin.allowed and answers with message keys
 * through plugin.tell. Tab completion offers only what the sender's permissions allow, filtered by
 * the word being typed.
 */
package net.beltaza.store;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * /store [link] – öffnet das Menü, gibt einen Link direkt aus oder schickt
 * ihn mit /store send an Spieler. Läuft auch in der Konsole.
 */
public final class StoreCommand implements CommandExecutor, TabCompleter {

    private final StorePlugin plugin;

    public StoreCommand(StorePlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Returns true on every path, so Bukkit never prints the command's usage text.
        if (args.length > 0) {
            switch (args[0].toLowerCase(Locale.ROOT)) {
                case "reload" -> reload(sender);
                case "send" -> send(sender, args);
                // Any other word is treated as a link id, so links with the ids reload or send are
                // taken by the subcommands here.
                default -> einzeln(sender, args[0]);
            }
            return true;
        }

        //Ohne Argument: Menü für Spieler, sonst der Standard-Link.
        if (!plugin.allowed(sender, plugin.usePermission())) {
            plugin.denied(sender);
            return true;
        }
        // Console senders and a disabled menu both fall back to the default link.
        if (!plugin.menuEnabled() || !(sender instanceof Player player)) {
            standard(sender);
            return true;
        }
        // A player who may see no link gets the no-links message instead of an empty menu.
        if (plugin.visibleTo(sender).isEmpty()) {
            plugin.tell(sender, "no-links");
            return true;
        }
        plugin.openMenu(player);
        return true;
    }

    private void standard(CommandSender sender) {
        StoreLink link = plugin.defaultLink();
        // visibleTo requires an enabled link with a URL and, if the link names a permission, a
        // sender who holds it.
        if (link == null || !link.visibleTo(sender)) {
            plugin.tell(sender, "no-links");
            return;
        }
        if (sender instanceof Player player) plugin.give(player, link);
        else plugin.handOver(sender, link);
    }

    private void einzeln(CommandSender sender, String name) {
        if (!plugin.allowed(sender, plugin.usePermission())) {
            plugin.denied(sender);
            return;
        }
        StoreLink link = plugin.link(name);
        if (link == null || !link.visibleTo(sender)) {
            plugin.tell(sender, "unknown-link", Map.of("link", name));
            return;
        }
        if (sender instanceof Player player) plugin.give(player, link);
        else plugin.handOver(sender, link);
    }

    private void send(CommandSender sender, String[] args) {
        if (!plugin.allowed(sender, plugin.sendPermission())) {
            plugin.denied(sender);
            return;
        }
        // A bare /store send without a target only shows the usage message.
        if (args.length < 2) {
            plugin.tell(sender, "send-usage");
            return;
        }

        StoreLink link;
        // For a named link only usable() is checked, not the link's own permission, so the send
        // permission alone decides.
        if (args.length > 2) {
            link = plugin.link(args[2]);
            //Abgeschaltete Links ohne URL lassen sich auch nicht verschicken.
            if (link == null || !link.usable()) {
                plugin.tell(sender, "unknown-link", Map.of("link", args[2]));
                return;
            }
        } else {
            link = plugin.defaultLink();
            if (link == null) {
                plugin.tell(sender, "no-links");
                return;
            }
        }

        String target = args[1];
        // The target all in any case, or *, reaches every online player; count is the online count
        // at reply time, for example 12 with twelve players online.
        if (target.equalsIgnoreCase("all") || target.equals("*")) {
            plugin.handOverToAll(link);
            plugin.tell(sender, "sent-to-all",
                    Map.of("link", link.id(), "count", String.valueOf(Bukkit.getOnlinePlayers().size())));
            return;
        }

        Player player = Bukkit.getPlayerExact(target);
        if (player == null) {
            plugin.tell(sender, "target-not-found", Map.of("player", target));
            return;
        }
        plugin.handOver(player, link);
        plugin.tell(sender, "sent-to", Map.of("player", player.getName(), "link", link.id()));
    }

    private void reload(CommandSender sender) {
        if (!plugin.allowed(sender, plugin.reloadPermission())) {
            plugin.denied(sender);
            return;
        }
        // links is whatever reload returns, while total is the size of the whole link list after
        // the reload.
        int n = plugin.reload();
        if (sender instanceof Player p) plugin.playSound(p, "reload");
        plugin.tell(sender, "reloaded",
                Map.of("links", String.valueOf(n), "total", String.valueOf(plugin.links().size())));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        List<String> options = new ArrayList<>();
        // Link ids are offered only with the use permission, and send and reload each only with
        // their own permission.
        if (args.length == 1) {
            if (plugin.allowed(sender, plugin.usePermission()))
                for (StoreLink link : plugin.visibleTo(sender)) options.add(link.id());
            if (plugin.allowed(sender, plugin.sendPermission())) options.add("send");
            if (plugin.allowed(sender, plugin.reloadPermission())) options.add("reload");
        } else if (args[0].equalsIgnoreCase("send") && plugin.allowed(sender, plugin.sendPermission())) {
            if (args.length == 2) {
                options.add("all");
                options.addAll(sichtbare(sender));
            } else if (args.length == 3) {
                // Every usable link is offered regardless of its permission, matching what send
                // accepts.
                for (StoreLink link : plugin.links()) if (link.usable()) options.add(link.id());
            }
        }
        if (options.isEmpty()) return Collections.emptyList();

        // Filters by the lowercased last word: typing /store se keeps send and any id starting
        // with se.
        String prefix = args[args.length - 1].toLowerCase(Locale.ROOT);
        List<String> hits = new ArrayList<>();
        for (String option : options) {
            if (option.toLowerCase(Locale.ROOT).startsWith(prefix)) hits.add(option);
        }
        return hits;
    }

    private List<String> sichtbare(CommandSender sender) {
        List<String> names = new ArrayList<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Players are offered only the names of players they can see; the console gets every
            // online player.
            if (sender instanceof Player viewer && !viewer.canSee(player)) continue;
            names.add(player.getName());
        }
        return names;
    }
}
