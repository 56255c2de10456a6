// Stand-in for a Minecraft server (not the real one): loads the plugin from plugin.yml on the
// classpath, runs scheduled tasks on its one main thread and takes console lines (see README).
// Everything a person on the server would see is printed, and kept in `printed` for the tests.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {

    final Map<String, Player> players = new LinkedHashMap<>();
    final ConsoleCommandSender console = new ConsoleCommandSender();
    final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    public final List<String> printed = Collections.synchronizedList(new ArrayList<>());

    public static void main(String[] args) throws InterruptedException {
        Server server = start(new File("run"));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException ignored) {
                // The end of input stops the server all the same.
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            try {
                if (line != null && !server.line(line)) return;
            } catch (RuntimeException e) {
                server.print("Error: " + e);
            }
            server.tick(1);
        }
    }

    /** Starts a server in the folder, with PlaceholderAPI and the plugin of plugin.yml enabled. */
    public static Server start(File folder) {
        Server server = new Server();
        Bukkit.setServer(server);
        JavaPlugin papi = new JavaPlugin() {};
        papi.init(server, new PluginDescriptionFile("PlaceholderAPI", "stand-in"), new File(folder, "plugins/PlaceholderAPI"));
        server.pluginManager.enablePlugin(papi);
        try (InputStreamReader in = new InputStreamReader(Server.class.getClassLoader().getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8)) {
            // Read as plain YAML: permission names hold dots, which a configuration reads as paths.
            Map<String, Object> yml = new Yaml().load(in);
            String name = (String) yml.get("name");
            JavaPlugin plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getDeclaredConstructor().newInstance();
            plugin.init(server, new PluginDescriptionFile(name, String.valueOf(yml.get("version"))), new File(folder, "plugins/" + name));
            // Command aliases from plugin.yml are not registered here, unlike Bukkit, so only each
            // command's own name reaches its plugin.
            for (Object command : ((Map<?, ?>) yml.get("commands")).keySet()) server.commands.put((String) command, new PluginCommand(plugin));
            ((Map<?, ?>) yml.get("permissions")).forEach((node, p) ->
                    server.permissionDefaults.put((String) node, String.valueOf(((Map<?, ?>) p).get("default"))));
            server.pluginManager.enablePlugin(plugin);
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load the plugin", e);
        }
        return server;
    }

    public PluginManager getPluginManager() { return pluginManager; }

    public void print(String line) {
        printed.add(line);
        System.out.println(line);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) scheduler.tick();
    }

    /** Takes one console line (see README); false once the server has stopped. */
    public boolean line(String line) {
        // Only the start is trimmed: a tab line's trailing space asks for the next word.
        String[] words = line.stripLeading().split(" ", 3);
        switch (words[0]) {
            case "join" -> {
                String[] all = line.trim().split(" +");
                Set<String> permissions = new HashSet<>(Arrays.asList(all).subList(2, all.length));
                players.put(words[1], new Player(words[1], permissions.remove("op"), permissions));
                print(words[1] + " joined");
            }
            case "as" -> run(players.get(words[1]), words[2]);
            case "click" -> click(players.get(words[1]), Integer.parseInt(words[2]));
            case "papi" -> print(PlaceholderAPI.setPlaceholders(players.get(words[1]), words[2]));
            case "stop" -> {
                pluginManager.disablePlugins();
                return false;
            }
            case "" -> { }
            default -> run(console, line.stripLeading());
        }
        return true;
    }

    private void run(CommandSender sender, String line) {
        if (!line.startsWith("tab ")) {
            dispatchCommand(sender, line);
            return;
        }
        String[] words = line.substring(4).split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        // Only the tab completer set on the command is asked in this stub, while Bukkit also asks
        // an executor that is a TabCompleter and otherwise falls back to player names.
        List<String> hits = command == null || words.length < 2 ? List.of()
                : command.getTabCompleter().onTabComplete(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        print("[" + sender.getName() + "] tab: " + String.join(", ", hits));
    }

    boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null || !command.getPlugin().isEnabled()) {
            // The stand-in knows no game commands: it shows what would have run.
            print("[" + sender.getName() + "] runs /" + line);
            return false;
        }
        // The executor runs directly: unlike Bukkit, this stub checks no permission that
        // plugin.yml sets on the command and sends no usage text when the executor returns false.
        return command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Fires the click; an item the listeners did not protect is taken out by the player. */
    private void click(Player player, int rawSlot) {
        InventoryClickEvent event = new InventoryClickEvent(player.getOpenInventory(), rawSlot);
        pluginManager.callEvent(event);
        Inventory clicked = event.getClickedInventory();
        if (event.isCancelled() || clicked.getItem(event.getSlot()) == null) return;
        print("[" + player.getName() + "] takes " + clicked.getItem(event.getSlot()));
        clicked.setItem(event.getSlot(), null);
    }

    public PluginCommand command(JavaPlugin plugin, String name) {
        PluginCommand command = commands.get(name);
        return command != null && command.getPlugin() == plugin ? command : null;
    }

    public boolean grantedByDefault(String node, boolean op) {
        String def = permissionDefaults.getOrDefault(node, "op");
        // Only the true and op defaults grant here, so a notop default grants no one in this stub,
        // while Bukkit grants it to every player who is not op.
        return def.equals("true") || op && def.equals("op");
    }
}
