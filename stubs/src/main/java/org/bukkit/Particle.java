// Stand-in for the Spigot API (stubs/, see README.md): written from the plug-ins' calls, not the real API.
package org.bukkit;

/** Particles are not rendered by the stand-in server. */
public enum Particle {
    SMOKE, PORTAL, FIREWORK, END_ROD, HEART
}
