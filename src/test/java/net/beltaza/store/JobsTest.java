/*
 * End-to-end tests that start the plugin on the test server, drive it with scripted lines such as
 * "join Bob op", "as Bob store", "click Bob 16" or "papi ...", and assert on the transcript that
 * players and the console saw. server.tick advances scheduled work. The expected slots, link names
 * and sound keys come from the files the plugin writes on its first start.
 */
package net.beltaza.store;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** One test for each job of the plugin, run as a player or the console would. */
class JobsTest extends ServerTest {

    /**
     * The default files must give a clean start, with all three links usable, the placeholder hook
     * attached and not one WARNING line, so a new default that warns fails here.
     */
    @Test void startWritesTheFilesAndWarnsOfNothing() {
        start();
        String log = String.join("\n", server.printed);
        assertTrue(log.contains("SKStore ready - 3 of 3 link(s) point somewhere, menu on."), log);
        assertTrue(log.contains("PlaceholderAPI hooked"), log);
        assertFalse(log.contains("WARNING"), log);
        for (String name : new String[] {"settings.yml", "menu-store.yml", "store.yml"}) assertTrue(Files.exists(file(name)));
    }

    /**
     * An unclosed flow sequence makes the data file unreadable, so start must log the failure and
     * leave the plugin disabled.
     */
    @Test void failedStartTurnsThePluginOff() throws Exception {
        write("data.yml", "store-clicks: [unclosed");
        StorePlugin plugin = start();
        assertTrue(String.join("\n", server.printed).contains("Startup failed - check plugins/SKStore/settings.yml"));
        assertFalse(plugin.isEnabled());
    }

    /**
     * Alex lacks the vip permission, so slot 13, where the vip button sits, shows the filler pane
     * instead; slot 22 is the close button.
     */
    @Test void storeOpensTheMenuWithTheLinksThePlayerMaySee() {
        start();
        String out = run("join Alex", "as Alex store");
        assertTrue(out.contains("[Alex] opens menu 'Store for Alex'"), out);
        assertTrue(out.contains("10: EMERALD 'Web shop' https://store.example.com | 0 clicks, last: "), out);
        assertTrue(out.contains("13: GRAY_STAINED_GLASS_PANE"), "the hidden vip link shows the filler: " + out);
        assertTrue(out.contains("16: GOLD_INGOT 'Discord' https://discord.example.com/invite | 0 clicks, last:  (/store discord)"), out);
        assertTrue(out.contains("22: BARRIER 'Close' 2 link(s), opened 0 times"), out);
        assertTrue(out.contains("[Alex] hears block.chest.open"), out);
    }

    /**
     * Bob is op and sees every link. The console command tied to the link appears only after one
     * tick, so the test ticks before looking for it in the printed log.
     */
    @Test void clickingALinkHandsItOutAndRunsItsCommands() {
        start();
        String out = run("join Bob op", "as Bob store", "click Bob 16");
        assertTrue(out.contains("[Bob] menu closed\n[Bob] [Store] Here you go, Bob: Discord (1 clicks)\n[Bob] https://discord.example.com/invite\n"
                + "  (click: https://discord.example.com/invite, hover: Click to open Discord (https://discord.example.com/invite))"), out);
        assertTrue(out.contains("[Bob] hears entity.experience_orb.pickup"), out);
        server.tick(1);
        assertTrue(run().isEmpty() && server.printed.contains("[CONSOLE] runs /give Bob cookie 1"));

        // Slot 0 holds filler, and slot 40 lies in Bob's own inventory below the 27-slot menu, so
        // neither may close the menu, move an item or hand out a link.
        out = run("as Bob store", "click Bob 0", "click Bob 40");
        assertFalse(out.contains("closed") || out.contains("takes") || out.contains("Here you go"), "filler and slots below do nothing: " + out);
        assertTrue(run("click Bob 22").endsWith("[Bob] menu closed"));
    }

    /**
     * A console sender gets the default link in chat, a link name is matched regardless of case,
     * and a link the sender may not see is reported as not existing.
     */
    @Test void storeWithALinkOrFromTheConsoleAnswersInChat() throws Exception {
        start();
        assertTrue(run("store").contains("[CONSOLE] [Store] Here you go, CONSOLE: Web shop (0 clicks)\n[CONSOLE] https://store.example.com\n  (click: https://store.example.com"));
        assertTrue(run("join Alex", "as Alex store Discord").contains("[Alex] https://discord.example.com/invite\n  (click:"));
        assertTrue(run("as Alex store vip").contains("[Alex] [Store] There is no store link called vip."));

        // The edit anchors on the close-on-click line that follows, so only that one enabled flag
        // changes; after reload the same command answers in chat, with no click line.
        edit("settings.yml", "  enabled: true\n  close-on-click", "  enabled: false\n  close-on-click");
        edit("settings.yml", "clickable: true", "clickable: false");
        String out = run("store reload", "as Alex store");
        assertTrue(out.endsWith("[Alex] [Store] Here you go, Alex: Web shop (1 clicks)\n[Alex] https://store.example.com\n[Alex] hears entity.experience_orb.pickup"), out);
    }

    /**
     * The * target skips players without the link's permission, so Alex gets nothing; all with no
     * link name sends the default link.
     */
    @Test void sendHandsALinkToOneOrAll() {
        start();
        String out = run("join Alex", "join Bob op", "store send Alex vip");
        assertTrue(out.contains("[Alex] https://store.example.com/vip\n  (click:") && out.endsWith("[CONSOLE] [Store] Sent vip to Alex."), out);
        out = run("store send * vip");
        assertTrue(out.contains("[Bob] https://store.example.com/vip") && !out.contains("[Alex]"), "only who may see it: " + out);
        assertTrue(out.endsWith("[CONSOLE] [Store] Sent vip to 2 player(s)."), out);
        assertTrue(run("store send all").contains("[Alex] https://store.example.com\n"));
        assertEquals("[CONSOLE] [Store] Usage: /store send <player|all|*> [link]", run("store send"));
        assertEquals("[CONSOLE] [Store] Steve is not online.", run("store send Steve"));
        assertEquals("[CONSOLE] [Store] There is no store link called nope.", run("store send Alex nope"));
    }

    /**
     * Reload first closes Alex's open menu. The rewritten store file keeps only the
     * permission-bound vip link, so Alex is left with nothing, and the new sound key applies at
     * once.
     */
    @Test void reloadRereadsTheFiles() throws Exception {
        start();
        run("join Alex", "as Alex store");
        write("store.yml", "links:\n  vip:\n    url: https://store.example.com/vip\n    permission: skstore.link.vip\n");
        edit("settings.yml", "menu-open: block.chest.open", "menu-open: block.barrel.open");
        String out = run("store reload");
        assertTrue(out.startsWith("[Alex] menu closed") && out.endsWith("[CONSOLE] [Store] Reloaded: 1 of 1 link(s) are usable."), out);
        assertEquals("[Alex] [Store] The store has no link for you right now.", run("as Alex store"));
        assertTrue(run("join Bob op", "as Bob store").contains("[Bob] hears block.barrel.open"));
    }

    /**
     * Suggestions hold only the links and subcommands the sender may use; the typed prefix RE
     * still matches reload, and Alex gets no player names for send.
     */
    @Test void tabCompletesWhatTheSenderMayUse() {
        start();
        run("join Alex", "join Bob op");
        assertEquals("[Alex] tab: shop, discord", run("as Alex tab store "));
        assertEquals("[Bob] tab: shop, vip, discord, send, reload", run("as Bob tab store "));
        assertEquals("[Bob] tab: reload", run("as Bob tab store RE"));
        assertEquals("[CONSOLE] tab: all, Alex, Bob", run("tab store send "));
        assertEquals("[CONSOLE] tab: shop, vip, discord", run("tab store send Bob "));
        assertEquals("[Alex] tab: ", run("as Alex tab store send "));
    }

    /**
     * The substring drops the join output, so the assertion covers just the refusal and its sound.
     */
    @Test void permissionsGuardEachCommandAndLink() throws Exception {
        start();
        assertEquals("[Alex] [Store] You may not do that.\n[Alex] hears entity.villager.no", run("join Alex", "as Alex store reload").substring(12));
        assertTrue(run("as Alex store send Alex").startsWith("[Alex] [Store] You may not do that."));
        assertTrue(run("join Vic skstore.link.vip", "as Vic store vip").contains("[Vic] https://store.example.com/vip"));

        // After reload the new permission node applies; Bob passes as op even though that node is
        // not declared.
        edit("settings.yml", "reload-permission: skstore.reload", "reload-permission: store.admin");
        run("store reload");
        assertTrue(run("join Ann store.admin", "as Ann store reload").contains("[Ann] [Store] Reloaded"));
        assertTrue(run("join Bob op", "as Bob store reload").contains("[Bob] [Store] Reloaded"), "ops hold undeclared nodes");
    }

    /**
     * The save runs on the timer and may finish off the main thread, so the test polls for up to
     * 100 × 20 ms. The two shop clicks are stored as the quoted text '2', since storage keeps
     * every field as text.
     */
    @Test void countersAreSavedOnTheTimerAndReadBackAtStart() throws Exception {
        start();
        run("join Bob op", "as Bob store shop", "as Bob store shop", "as Bob store");
        server.tick(6000);
        for (int i = 0; i < 100 && !Files.exists(file("data.yml")); i++) Thread.sleep(20);
        assertTrue(Files.readString(file("data.yml")).contains("clicks: '2'"));
        run("stop");

        start();
        assertEquals("2 1", run("papi Bob %skstore_clicks_shop% %skstore_opens%"));
        // The edit anchors on the '# How often' comment so only that enabled flag flips; further
        // use then leaves both counts at 2 and 1.
        edit("settings.yml", "  enabled: true\n  # How often", "  enabled: false\n  # How often");
        run("store reload", "join Bob op", "as Bob store shop", "as Bob store");
        assertEquals("2 1", run("papi Bob %skstore_clicks_shop% %skstore_opens%"));
    }

    @Test void placeholdersAnswerForTheStore() {
        start();
        run("join Bob op", "as Bob store discord");
        assertEquals("3 3 true 0 1 shop https://store.example.com https://store.example.com/vip &bVIP ranks 1 true",
                run("papi Bob %skstore_links% %skstore_links_total% %skstore_menu_enabled% %skstore_opens% %skstore_clicks% %skstore_default% "
                        + "%skstore_default_link% %skstore_link_vip% %skstore_name_vip% %skstore_clicks_discord% %skstore_enabled_vip%"));
        // The last-click time has the form year-month-day hours:minutes.
        assertTrue(run("papi Bob %skstore_last_discord%").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
    }

    /**
     * Stopping must close open menus and flush the counters to disk.
     */
    @Test void stopClosesMenusAndWritesTheCounters() throws Exception {
        start();
        assertTrue(run("join Bob op", "as Bob store vip", "as Bob store", "stop").contains("[Bob] menu closed"));
        String data = Files.readString(file("data.yml"));
        assertTrue(data.contains("vip:\n    clicks: '1'") && data.contains("opens: '1'"), data);
    }
}
