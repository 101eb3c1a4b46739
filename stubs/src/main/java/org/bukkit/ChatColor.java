// Stand-in for the Spigot API (stubs/, see README.md): written from the plug-ins' calls, not the real API.
package org.bukkit;

/** Colour codes of chat text; the translation is bungeecord-chat's. */
public enum ChatColor {
    /**
     * Only ten of the sixteen colours of Bukkit's ChatColor, and none of its formatting codes such
     * as BOLD or RESET.
     */
    RED('c'), GOLD('6'), YELLOW('e'), GREEN('a'), BLUE('9'), LIGHT_PURPLE('d'), WHITE('f'), DARK_GRAY('8'),
    DARK_RED('4'), AQUA('b');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    public static String translateAlternateColorCodes(char altColorChar, String text) {
        return net.md_5.bungee.api.ChatColor.translateAlternateColorCodes(altColorChar, text);
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
