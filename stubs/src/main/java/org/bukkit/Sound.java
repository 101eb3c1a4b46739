// Stand-in for the Spigot API (stubs/, see README.md): written from the plug-ins' calls, not the real API.
package org.bukkit;

/** Sounds are not played by the stand-in server. */
public enum Sound {
    BLOCK_NOTE_BLOCK_BELL, BLOCK_NOTE_BLOCK_HARP, BLOCK_NOTE_BLOCK_CHIME, BLOCK_NOTE_BLOCK_PLING, BLOCK_CHEST_OPEN,
    ENTITY_VILLAGER_NO, ENTITY_ENDERMAN_TELEPORT, ENTITY_PLAYER_LEVELUP, ENTITY_EXPERIENCE_ORB_PICKUP,
    UI_TOAST_CHALLENGE_COMPLETE, UI_BUTTON_CLICK
}
