// Stand-in for the Spigot API (stubs/, see README.md): written from the plug-ins' calls, not the real API.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.util.Vector;

/** A fireball: the stand-in server moves it by its velocity each tick until it reaches the ground (it makes no explosion). */
public class LargeFireball extends Entity implements Projectile {
    private Vector velocity = new Vector(0, 0, 0);
    private Vector direction = velocity;
    private float yield = 1;
    private boolean incendiary;

    public LargeFireball(Location location) {
        super(EntityType.FIREBALL, location);
    }

    public void setDirection(Vector direction) {
        this.direction = direction;
    }

    public void setVelocity(Vector velocity) {
        this.velocity = velocity;
    }

    public Vector getVelocity() {
        return velocity;
    }

    public void setYield(float yield) {
        this.yield = yield;
    }

    public void setIsIncendiary(boolean incendiary) {
        this.incendiary = incendiary;
    }
}
