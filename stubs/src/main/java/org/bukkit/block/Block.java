// Stand-in for the Spigot API (stubs/, see README.md): written from the plug-ins' calls, not the real API.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.Inventory;

/** A block of the world: its material, the age of a crop, the inventory of a chest. */
public class Block {
    private final int x;
    private final int y;
    private final int z;
    private Material type;
    private int age;
    private Inventory inventory;

    public Block(int x, int y, int z, Material type) {
        this.x = x;
        this.y = y;
        this.z = z;
        setType(type);
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = type;
        age = 0;
        inventory = type == Material.CHEST ? new Inventory(27, "Chest") : null;
    }

    public boolean isEmpty() {
        return type == Material.AIR;
    }

    public boolean isPassable() {
        return !type.isSolid();
    }

    /** A copy of the block's data: an {@link Ageable} for a crop. */
    public BlockData getBlockData() {
        if (type != Material.WHEAT) {
            return new BlockData() { };
        }
        int[] copy = {age};
        return new Ageable() {
            public int getAge() {
                return copy[0];
            }

            public void setAge(int newAge) {
                copy[0] = newAge;
            }

            public int getMaximumAge() {
                return 7;
            }
        };
    }

    public void setBlockData(BlockData data) {
        if (data instanceof Ageable ageable) {
            age = ageable.getAge();
        }
    }

    /** The block's state: a {@link Chest} for a chest, else nothing the plug-ins use. */
    public Object getState() {
        return type == Material.CHEST ? (Chest) () -> inventory : null;
    }

    @Override
    public String toString() {
        return x + " " + y + " " + z + ": " + type + (type == Material.WHEAT ? " age " + age : "");
    }
}
