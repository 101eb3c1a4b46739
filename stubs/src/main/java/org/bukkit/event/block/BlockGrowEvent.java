// Stand-in for the Spigot API (stubs/, see README.md): written from the plug-ins' calls, not the real API.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

public class BlockGrowEvent extends Event {
    private final Block block;

    public BlockGrowEvent(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }
}
