package net.beltaza.store;

import java.util.Locale;

/**
 * Checks addresses for mistakes that would keep a printed link from
 * opening.
 *
 * This is only ever a warning. The addresses given by the owner are
 * handed out exactly as they were written - including links this check
 * cannot make sense of.
 */
final class Urls {

    private Urls() {}

    static boolean plausible(String url) {
        return problem(url) == null;
    }

    /** Null when the address looks usable, otherwise what is wrong with it. */
    static String problem(String url) {
        if (url == null || url.isBlank()) return "it is empty";
        // Leading and trailing spaces are ignored for the check only; the address is still handed
        // out untrimmed.
        String trimmed = url.trim();
        String lower = trimmed.toLowerCase(Locale.ROOT);

        if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
            // This catches a single slash, as in "https:/shop.example".
            if (lower.startsWith("http:/") || lower.startsWith("https:/")) {
                return "the scheme is missing a slash - it has to be https:// with two";
            }
            return "it does not start with http:// or https://";
        }
        int start = lower.indexOf("//") + 2;
        // Host names are case-insensitive, so the rest is taken from the lower-case copy.
        String rest = lower.substring(start);
        int slash = rest.indexOf('/');
        // host keeps any port, so "localhost:8080" stays whole. That is why the localhost test
        // below uses startsWith.
        String host = slash < 0 ? rest : rest.substring(0, slash);
        if (host.isEmpty()) return "there is no address after the scheme";
        if (host.indexOf(' ') >= 0) return "the address has a space in it";
        // A public web address has at least two labels (price.example).
        // One without a dot is either a typo or a bare intranet name.
        // "localhost" is the one single-label exception that is accepted.
        if (host.indexOf('.') < 0 && !host.startsWith("localhost")) {
            return "the address has no dot in it, so it only resolves on your own network";
        }
        return null;
    }
}
