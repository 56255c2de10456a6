package net.beltaza.store.lib.text;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.command.CommandSender;

/** Farben, Platzhalter und anklickbare Chat-Zeilen. */
public final class Text {

    private static final Pattern TOKEN = Pattern.compile("%([^%\\s]+)%");

    private Text() {}

    /** Turns {@code &} colour codes into the chat's own. */
    public static String chat(String text) {
        return text == null ? "" : ChatColor.translateAlternateColorCodes('&', text);
    }

    /** Replaces each %key% with its value; unknown keys stay as they are. */
    public static String apply(String text, Map<String, String> values) {
        if (text == null) return "";
        return TOKEN.matcher(text).replaceAll(m ->
                Matcher.quoteReplacement(values.getOrDefault(m.group(1), m.group())));
    }

    /** The text without colour codes, written with & or already translated. */
    public static String strip(String text) {
        return ChatColor.stripColor(chat(text));
    }

    /** Sends the text as one chat line that opens url when clicked; no hover when hover is null. */
    public static void sendLink(CommandSender sender, String text, String url, String hover) {
        BaseComponent line = TextComponent.fromLegacy(chat(text));
        line.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, url));
        if (hover != null) {
            line.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                    new net.md_5.bungee.api.chat.hover.content.Text(TextComponent.fromLegacy(chat(hover)))));
        }
        sender.spigot().sendMessage(line);
    }
}
