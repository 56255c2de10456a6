/*
 * Runs the store plugin: on start it reads the main config, the menu file and store.yml, then
 * builds the link list that the menu, the /store command and the placeholders read through the
 * public accessors. The fields links, byId, defaultLink, menuConfig and the settings flags are
 * shared state that reload() replaces in the same order start() first fills them. Clicks and menu
 * opens go to a ClickCounter that a repeating timer saves. Delivering a link composes chat lines
 * from the "link" message template, fills in tokens, sends lines holding %link% as clickable
 * links, and then runs the link's console commands on the global scheduler.
 */
package net.beltaza.store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.beltaza.store.lib.config.ConfigFile;
import net.beltaza.store.lib.gui.Menu;
import net.beltaza.store.lib.gui.MenuConfig;
import net.beltaza.store.lib.gui.MenuListener;
import net.beltaza.store.lib.gui.Menus;
import net.beltaza.store.lib.platform.Players;
import net.beltaza.store.lib.platform.Scheduler;
import net.beltaza.store.lib.sound.Sounds;
import net.beltaza.store.lib.storage.StorageFactory;
import net.beltaza.store.lib.text.Text;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/**
 * Lifecycle entry points are start() and stop(), called through StoreBase; everything else is
 * reached from the command, menu and placeholder classes.
 */
public final class StorePlugin extends StoreBase {

    private ConfigFile                 menuFile;
    private ConfigFile                 linkFile;
    /**
     * Parsed from menuFile's menu.layout in every buildLinks(), so it always matches the menu file
     * last loaded.
     */
    private MenuConfig                 menuConfig;

    /**
     * Both start empty and are replaced as a whole by immutable copies in buildLinks(), never
     * edited in place, so a reader sees either the old set or the new one.
     */
    private List<StoreLink>            links     = List.of();
    private Map<String, StoreLink>     byId      = Map.of();
    private ClickCounter               counter;
    private Sounds                     sounds;
    private Scheduler.Task             saveTask;
    /**
     * Holds only an id; defaultLink() resolves it through byId and returns null when nothing
     * matches.
     */
    private String                     defaultLink = "";

    /**
     * These defaults apply when the config has no "command" section; with a section, each missing
     * key falls back to the same value.
     */
    private String                     usePermission    = "skstore.use";
    private String                     sendPermission   = "skstore.send";
    private String                     reloadPermission = "skstore.reload";
    private boolean                    menuEnabled      = true;
    private boolean                    closeOnClick     = true;
    private boolean                    clickable        = true;
    private boolean                    counting         = true;

    /**
     * Volatile because the save timer reads it on a scheduler thread; stop() sets it before
     * cancelling, so a tick that is already running skips its save.
     */
    private volatile boolean           stopping;

    @Override
    protected void start() {
        // Loaded before buildLinks(), which parses menuConfig from this file.
        menuFile = new ConfigFile(this, "menu-store.yml").load(true, "items");
        loadLinkFile();
        // Must run before buildLinks(): pruefePlatz() reads menuEnabled to decide whether missing
        // buttons are worth a warning.
        applySettings();
        buildLinks();

        // Created after the links exist, from the "storage" config section; load() pulls in the
        // saved counts before any click can be counted.
        counter = new ClickCounter(this, StorageFactory.baue(this,
                config().yaml().getConfigurationSection("storage")));
        counter.load();

        // The listener is registered only here; reload() does not register it again and only hands
        // it the current Sounds.
        getServer().getPluginManager().registerEvents(new MenuListener(this), this);
        MenuListener.useSounds(this, sounds);

        StoreCommand command = new StoreCommand(this);
        PluginCommand pluginCommand = getCommand("store");
        // getCommand returns null when plugin.yml does not declare the command; the plugin then
        // keeps running, reachable only through the menu listener and placeholders.
        if (pluginCommand != null) {
            pluginCommand.setExecutor(command);
            pluginCommand.setTabCompleter(command);
        } else {
            getLogger().warning("Command /store is missing from plugin.yml.");
        }

        startSaveTimer();

        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            // Registration happens only when PlaceholderAPI is present; register() reporting false
            // is logged and startup carries on.
            if (StorePlaceholders.register(this)) {
                getLogger().info("PlaceholderAPI hooked: %skstore_...% is available.");
            } else {
                getLogger().warning("PlaceholderAPI is installed but refused the expansion.");
            }
        }

        // Reports usable links against all loaded ones, e.g. "3 of 5" when two are disabled or
        // have no address.
        getLogger().info("SKStore ready - " + usable() + " of " + links.size() + " link(s) point somewhere"
                + (menuEnabled ? ", menu on." : ", menu off - /store answers in chat."));
    }

    @Override
    protected void stop() {
        stopping = true;
        if (saveTask != null) { saveTask.cancel(); saveTask = null; }
        closeOurMenus();
        if (counter != null) counter.shutdown();
    }

    private void startSaveTimer() {
        // Clamped to at least 30 seconds and turned into ticks at 20 per second: the default 300
        // gives 6000 ticks, while a configured 10 becomes 30, i.e. 600 ticks. The same value
        // serves as both first delay and period.
        long sekunden = Math.max(30, config().yaml().getLong("counters.save-interval-seconds", 300));
        long ticks = sekunden * 20L;
        saveTask = Scheduler.timer(this, () -> {
            if (!stopping && counter != null) counter.save(false, false);
        }, ticks, ticks);
    }

    private void loadLinkFile() {
        linkFile = ConfigFile.shared(this, "store.yml").load(false);
    }

    private void applySettings() {
        ConfigurationSection command = config().yaml().getConfigurationSection("command");
        if (command != null) {
            usePermission = command.getString("permission", "skstore.use");
            sendPermission = command.getString("send-permission", "skstore.send");
            reloadPermission = command.getString("reload-permission", "skstore.reload");
        }
        ConfigurationSection menu = config().yaml().getConfigurationSection("menu");
        // A missing "menu" section counts as enabled; otherwise a missing key defaults to true.
        menuEnabled = menu == null || menu.getBoolean("enabled", true);
        closeOnClick = menu == null || menu.getBoolean("close-on-click", true);
        ConfigurationSection link = config().yaml().getConfigurationSection("link");
        clickable = link == null || link.getBoolean("clickable", true);
        counting = config().yaml().getBoolean("counters.enabled", true);

        ConfigurationSection sndSection = config().yaml().getConfigurationSection("sounds");
        // One Sounds instance is kept for the plugin's life and only reloaded from the new
        // section.
        if (sounds == null) sounds = new Sounds(sndSection); else sounds.reload(sndSection);
    }

    private void buildLinks() {
        // Built first because pruefePlatz() and meldeKnoepfeOhneLink() query menuConfig.
        menuConfig = MenuConfig.load(menuFile.yaml(), "menu.layout", getLogger());

        List<StoreLink> list = new ArrayList<>();
        Map<String, StoreLink> map = new LinkedHashMap<>();
        ConfigurationSection section = linkFile.yaml().getConfigurationSection("links");
        if (section == null) {
            getLogger().warning("store.yml has no `links:` section - /store has nothing to show.");
            // Clears the links, the lookup and the default, so a reload with the section removed
            // leaves /store empty rather than keeping stale links.
            links = List.of(); byId = Map.of(); defaultLink = ""; return;
        }
        for (String key : section.getKeys(false)) {
            ConfigurationSection node = section.getConfigurationSection(key);
            // A key given a plain value instead of a subsection cannot hold url and the other
            // fields.
            if (node == null) {
                getLogger().warning("Link '" + key + "' in store.yml is a single value. It needs at least a `url:` line underneath it. Skipped.");
                continue;
            }
            StoreLink link = StoreLink.load(node, key, getLogger());
            if (link == null) continue;
            // An id equal to a reserved menu action would be read as that action by the menu, so
            // such links are dropped.
            if (StoreLink.RESERVED.contains(link.id())) {
                getLogger().warning("Link '" + link.id() + "' in store.yml uses a name the menu already means something by ("
                        + String.join(", ", StoreLink.RESERVED) + "). Rename it - as it stands its button would close the window instead of opening the link.");
                continue;
            }
            // The first link with a given id wins; later ones are only reported.
            if (map.containsKey(link.id())) {
                getLogger().warning("Link '" + link.id() + "' is listed twice in store.yml - only the first one is used.");
                continue;
            }
            map.put(link.id(), link);
            list.add(link);
            // Both checks only log; the link is already added and stays usable.
            pruefeAdresse(link);
            pruefePlatz(link);
        }
        // Copies keep the order of the keys in store.yml, which decides the fallback default link.
        links = List.copyOf(list);
        byId = Map.copyOf(map);
        // Runs after links and byId are assigned, since it reads both.
        waehleStandard();
        meldeKnoepfeOhneLink();
    }

    private void pruefeAdresse(StoreLink link) {
        // Disabled links and ones without an address are not checked.
        if (!link.enabled() || link.url().isEmpty()) return;
        String warnung = Urls.problem(link.url());
        if (warnung != null) {
            getLogger().warning("The address of link '" + link.id() + "' will not open: " + warnung
                    + " (" + link.url() + "). It is handed out exactly as written, so fix it in store.yml.");
        }
    }

    private void pruefePlatz(StoreLink link) {
        // With the menu off, or for a link nobody can use, a missing button is expected and stays
        // silent.
        if (!menuEnabled || !link.usable()) return;
        if (menuConfig.item(link.id()) == null) {
            getLogger().warning("Link '" + link.id() + "' has no entry under `items:` in " + menuFile.path()
                    + ", so it has no button. It still works as /store " + link.id() + ".");
        } else if (menuConfig.slotsOfAction(link.id()).isEmpty()) {
            getLogger().warning("Link '" + link.id() + "' has a button in " + menuFile.path()
                    + " whose symbol is in no layout row, so nobody will see it. Put its letter into menu.layout.");
        }
    }

    private void meldeKnoepfeOhneLink() {
        ConfigurationSection items = menuFile.yaml().getConfigurationSection("items");
        if (items == null) return;
        for (String key : items.getKeys(false)) {
            ConfigurationSection item = items.getConfigurationSection(key);
            if (item == null) continue;
            // The action defaults to the item key and is lowercased before being compared with
            // reserved actions and link ids.
            String action = item.getString("action", key).toLowerCase(Locale.ROOT);
            if (StoreLink.RESERVED.contains(action) || byId.containsKey(action)) continue;
            String symbol = item.getString("symbol", "");
            // Buttons drawn with the filler symbol are decoration and need no link.
            if (!symbol.isEmpty() && symbol.charAt(0) == menuConfig.fillerSymbol()) continue;
            // Only buttons actually placed in the layout are reported; unused item definitions are
            // ignored.
            if (menuConfig.slotsOfAction(action).isEmpty()) continue;
            getLogger().warning("The button '" + key + "' in " + menuFile.path()
                    + " is on screen but no link named '" + action + "' exists in store.yml, so clicking it does nothing."
                    + " Add it there or take the letter out of menu.layout.");
        }
    }

    private void waehleStandard() {
        String wished = linkFile.yaml().getString("default-link", "");
        // Trimmed and lowercased, so " Discord " looks up "discord".
        String id = wished == null ? "" : wished.trim().toLowerCase(Locale.ROOT);
        StoreLink match = byId.get(id);
        // The configured link is used only if it exists and is usable; otherwise the first usable
        // link in file order is taken, and with none the field stays empty.
        if (match != null && match.usable()) { defaultLink = match.id(); return; }
        if (!id.isEmpty()) {
            getLogger().warning("default-link in store.yml names '" + id + "', which is not a usable link. Using the first one instead.");
        }
        defaultLink = "";
        for (StoreLink link : links) if (link.usable()) { defaultLink = link.id(); return; }
    }

    /**
     * Same order as start(): open store menus are closed first, then files are reloaded, settings
     * applied and links rebuilt. Returns the new usable count.
     */
    public int reload() {
        closeOurMenus();
        config().load(true);
        menuFile.load(true);
        loadLinkFile();
        applySettings();
        buildLinks();
        MenuListener.useSounds(this, sounds);
        // The old timer is cancelled before a new one starts, so two timers never save side by
        // side and a changed interval takes effect.
        if (saveTask != null) saveTask.cancel();
        startSaveTimer();
        return usable();
    }

    private void closeOurMenus() {
        // Only Menu holders owned by this plugin are closed; other plugins' inventories stay open.
        Menus.closeAll(this, holder -> holder instanceof Menu menu && menu.isOwnedBy(this));
    }

    public void openMenu(Player player) {
        new StoreMenu(this, player).open();
        // counting is read at call time, so turning counters off on reload stops counting without
        // discarding the counter.
        if (counting) counter.countOpen();
        playSound(player, "menu-open");
    }

    /**
     * The player path counts the click, sends, plays the sound, and runs the link's commands last.
     */
    public void give(Player player, StoreLink link) {
        if (counting) counter.countClick(link.id());
        deliver(player, link, compose(link));
        playSound(player, "link");
        runCommands(player, link);
    }

    /**
     * Used for sending to another target: no click count and no commands, and a sound only when
     * the target is a player.
     */
    public void handOver(CommandSender target, StoreLink link) {
        deliver(target, link, compose(link));
        if (target instanceof Player player) playSound(player, "link");
    }

    public void handOverToAll(StoreLink link) {
        // Composed once and shared; send() only fills in %player% per recipient, and players who
        // cannot see the link are skipped.
        List<Line> composed = compose(link);
        String hover = hover(link);
        Players.each(this, player -> {
            if (link.visibleTo(player)) send(player, link, composed, hover);
        });
    }

    /**
     * carriesLink records whether the raw template contained %link%, which decides whether send()
     * makes the line clickable.
     */
    record Line(String text, boolean carriesLink) {}

    private List<Line> compose(StoreLink link) {
        Map<String, String> tokens = new HashMap<>();
        tokens.put("id", link.id());
        tokens.put("link", link.url());
        tokens.put("name", displayName(link));
        tokens.put("name_plain", Text.strip(displayName(link)));
        // The count is taken at compose time; with no counter it shows 0.
        tokens.put("clicks", String.valueOf(counter == null ? 0L : counter.clicks(link.id())));

        List<String> raw = rawLines("link");
        List<Line> lines = new ArrayList<>(raw.size());
        for (int i = 0; i < raw.size(); i++) {
            // A null template entry becomes an empty line instead of failing.
            String template = raw.get(i) == null ? "" : raw.get(i);
            boolean carries = template.contains("%link%");
            String text = (i == 0 ? prefix() : "") + template;
            lines.add(new Line(Text.apply(text, tokens), carries));
        }
        return lines;
    }

    private void deliver(CommandSender target, StoreLink link, List<Line> lines) {
        send(target, link, lines, hover(link));
    }

    private void send(CommandSender target, StoreLink link, List<Line> lines, String hoverText) {
        Map<String, String> tokens = Map.of("player", target.getName());
        for (Line line : lines) {
            String text = Text.apply(line.text(), tokens);
            // With link.clickable off, every line goes out as plain chat, even ones containing the
            // address.
            if (clickable && line.carriesLink()) {
                Text.sendLink(target, text, link.url(), hoverText);
            } else {
                target.sendMessage(Text.chat(text));
            }
        }
    }

    private String hover(StoreLink link) {
        String hover = config().yaml().getString("messages.link-hover", "");
        // An empty or unset hover text yields null rather than an empty hover.
        if (hover == null || hover.isEmpty()) return null;
        return Text.apply(hover, Map.of(
                "link", link.url(), "id", link.id(),
                "name", displayName(link), "name_plain", Text.strip(displayName(link))));
    }

    public String displayName(StoreLink link) {
        // Taken from items.<id>.name in the menu file, falling back to the bare id when unset or
        // empty.
        String name = menuFile.yaml().getString("items." + link.id() + ".name", "");
        return name == null || name.isEmpty() ? link.id() : name;
    }

    private void runCommands(Player player, StoreLink link) {
        if (link.commands().isEmpty()) return;
        List<String> ready = new ArrayList<>(link.commands().size());
        for (String entry : link.commands()) {
            // Blank entries are dropped, and a leading slash is stripped, so "/say hi" and "say
            // hi" dispatch the same way.
            if (entry == null || entry.isBlank()) continue;
            String line = Text.apply(entry, Map.of("player", player.getName(), "id", link.id(), "link", link.url()));
            ready.add(line.startsWith("/") ? line.substring(1) : line);
        }
        if (ready.isEmpty()) return;
        // Lines are prepared on the caller's thread and run together as the console; each failure
        // is logged and the remaining commands still run.
        Scheduler.global(this, () -> {
            for (String line : ready) {
                try {
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), line);
                } catch (RuntimeException ex) {
                    getLogger().warning("Command of link '" + link.id() + "' failed: " + line + " - " + ex);
                }
            }
        });
    }

    public MenuConfig menuConfig() { return menuConfig; }
    public List<StoreLink> links() { return links; }

    public StoreLink link(String id) {
        // Lookup is case-insensitive on the caller's side; a null id gives null.
        return id == null ? null : byId.get(id.toLowerCase(Locale.ROOT));
    }

    public List<StoreLink> visibleTo(CommandSender sender) {
        List<StoreLink> result = new ArrayList<>();
        for (StoreLink link : links) if (link.visibleTo(sender)) result.add(link);
        return result;
    }

    /**
     * Null when no usable link was found at the last build.
     */
    public StoreLink defaultLink() { return byId.get(defaultLink); }

    public int usable() {
        int count = 0; for (StoreLink link : links) if (link.usable()) count++; return count;
    }

    public ClickCounter counter() { return counter; }
    public boolean menuEnabled() { return menuEnabled; }
    public boolean closeOnClick() { return closeOnClick; }
    public String usePermission() { return usePermission; }
    public String sendPermission() { return sendPermission; }
    public String reloadPermission() { return reloadPermission; }

    public boolean allowed(CommandSender sender, String node) {
        // A null or empty node means the action needs no permission.
        return node == null || node.isEmpty() || sender.hasPermission(node);
    }

    public void tell(CommandSender sender, String key) { message(sender, key); }
    public void tell(CommandSender sender, String key, Map<String, String> tokens) { message(sender, key, tokens); }
    public void denied(CommandSender sender) {
        message(sender, "no-permission");
        if (sender instanceof Player player) playSound(player, "denied");
    }
    /**
     * Sounds is null until the first applySettings(), so calls made before then are ignored.
     */
    public void playSound(Player player, String key) { if (sounds != null) sounds.play(player, key); }
}
