/*
 * Focused checks of the rules the jobs rest on: address validation, warnings for a faulty store
 * file, adding new default keys to old files, counter persistence and recovery, and menu layout
 * parsing. Most run against a started plugin; the last test builds a MenuConfig straight from
 * inline YAML.
 */
package net.beltaza.store;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import net.beltaza.store.lib.gui.MenuConfig;
import net.beltaza.store.lib.storage.Storage;
import net.beltaza.store.lib.storage.StorageFactory;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/** The rules the jobs rest on. */
class RulesTest extends ServerTest {

    /**
     * Each flaw yields its own message. Surrounding spaces and an upper-case scheme are accepted,
     * and localhost with a port passes while a dotless host like shop is rejected.
     */
    @Test void addressCheckNamesWhatKeepsALinkFromOpening() {
        assertEquals("it is empty", Urls.problem(" "));
        assertEquals("it does not start with http:// or https://", Urls.problem("store.example.com"));
        assertEquals("the scheme is missing a slash - it has to be https:// with two", Urls.problem("https:/store.example.com"));
        assertEquals("there is no address after the scheme", Urls.problem("https:///shop"));
        assertEquals("the address has a space in it", Urls.problem("https://store example.com"));
        assertEquals("the address has no dot in it, so it only resolves on your own network", Urls.problem("http://shop/x"));
        assertNull(Urls.problem(" HTTP://localhost:8080/shop "));
    }

    /**
     * One entry per mistake: bad id characters, a reserved menu name, a scalar instead of a
     * section, ids equal apart from case, an address without a scheme, and a link without a menu
     * button. The unknown default-link falls back.
     */
    @Test void storeFileMistakesAreWarnedAndTheDefaultFallsBack() throws Exception {
        write("store.yml", """
                default-link: nope
                links:
                  Bad Id!: {url: https://a.example.com}
                  close: {url: https://b.example.com}
                  single: https://c.example.com
                  off: {url: https://d.example.com, enabled: false}
                  vip_rank: {url: "shop.example.com"}
                  Vip_Rank: {url: https://e.example.com}
                  shop: {url: https://store.example.com}
                """);
        start();
        String log = String.join("\n", server.printed);
        for (String warning : new String[] {"Link 'Bad Id!' in store.yml: an id may only contain",
                "Link 'close' in store.yml uses a name the menu already means something by (close, filler)",
                "Link 'single' in store.yml is a single value", "Link 'vip_rank' is listed twice",
                "The address of link 'vip_rank' will not open: it does not start with http:// or https://",
                "Link 'vip_rank' has no entry under `items:` in menu-store.yml",
                "The button 'vip' in menu-store.yml is on screen but no link named 'vip' exists",
                "default-link in store.yml names 'nope', which is not a usable link",
                "SKStore ready - 2 of 3 link(s)"}) {
            assertTrue(log.contains(warning), warning + " in " + log);
        }
        assertTrue(run("store").contains("[CONSOLE] shop.example.com\n"), "the first usable link, as written");
        // The empty id after the link_ prefix resolves to an empty string, hence the trailing
        // space; vip_rank has no clicks yet.
        assertEquals("shop.example.com 0 ", run("papi Bob %skstore_link_vip_rank% %skstore_clicks_vip_rank% %skstore_link_%"));
    }

    /**
     * The old settings file gains the missing no-links key and the menu file gains its layout, but
     * the close button the owner left out is not put back.
     */
    @Test void newSettingsReachAnOldFileButRemovedButtonsStayRemoved() throws Exception {
        write("settings.yml", "prefix: '> '\n");
        write("menu-store.yml", "items:\n  shop: {symbol: S}\n");
        start();
        assertTrue(Files.readString(file("settings.yml")).contains("no-links:"));
        String menu = Files.readString(file("menu-store.yml"));
        assertTrue(menu.contains("layout:") && !menu.contains("close"), menu);
    }

    @Test void counterRewritesEverythingAfterAFailedSaveAndReadsBadCountsAsZero() throws Exception {
        StorePlugin plugin = start();
        YamlConfiguration section = new YamlConfiguration();
        section.set("file", "test.yml");
        ClickCounter counter = new ClickCounter(plugin, StorageFactory.baue(plugin, section));
        // A non-empty directory now sits where test.yml should be, so moving the temporary file
        // over it fails and the first save only logs.
        Files.createDirectories(file("test.yml").resolve("blocked"));
        counter.countClick("a");
        counter.save(false, true);
        assertTrue(String.join("\n", server.printed).contains("Could not save the link counters"));
        Files.delete(file("test.yml").resolve("blocked"));
        Files.delete(file("test.yml"));
        // The failed flush never cleared its changed flag, so this second save still writes the
        // count of 1 although nothing new was counted.
        counter.save(false, true);
        Storage storage = StorageFactory.baue(plugin, section);
        assertEquals("1", storage.read("store-clicks", "a").get("clicks"), "written with nothing new counted");

        // Counts that do not parse read as zero, while ' 42 ' is trimmed to 42.
        write("test.yml", "store-clicks: {a: {clicks: abc}, b: {clicks: ' 42 '}}\nstore-usage: {menu: {opens: x}}\n");
        counter = new ClickCounter(plugin, StorageFactory.baue(plugin, section));
        counter.load();
        assertEquals(List.of(0L, 42L, 0L), List.of(counter.clicks("a"), counter.clicks("b"), counter.opens()));
    }

    /**
     * The 7-row layout is cut to 6. Symbol a sits at slot 1, and filler # at slots 0 and 2. In ' b
     * c' the c is in column 4 of row 1, so it is slot 9 + 4 = 13, with action Close lowercased.
     * Symbol b has no button, so slot 10 has no action. spare has no symbol and so no slots, and
     * the unknown material builds as STONE.
     */
    @Test void menuLayoutGivesSlotsActionsAndTheFiller() {
        MenuConfig menu = MenuConfig.load(YamlConfiguration.loadConfiguration(new StringReader("""
                menu: {title: Shop, layout: ['#a#', ' b  c', '1', '2', '3', '4', '5']}
                items:
                  Shop: {symbol: a, material: nothing}
                  edge: {symbol: c, action: Close}
                  pane: {symbol: '#', action: filler}
                  spare: {material: STONE}
                """)), "menu.layout", Logger.getAnonymousLogger());
        assertEquals(6, menu.rows());
        assertEquals(List.of(1), menu.slotsOfAction("shop"));
        assertEquals(List.of(0, 2), menu.layout().slotsOf(menu.fillerSymbol()));
        assertEquals("close", menu.actionAt(13));
        assertNull(menu.actionAt(10));
        assertTrue(menu.item("spare") != null && menu.slotsOfAction("spare").isEmpty());
        assertTrue(menu.item("shop").build(Map.of()).toString().startsWith("STONE"));
    }
}
