package de.calsator.neofab.neoforge.client.event;

import de.calsator.neofab.bus.api.Event;
import de.calsator.neofab.fml.event.IModBusEvent;

import java.util.List;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.world.level.block.Block;

/** Mod-bus events of the client's colour handlers, posted at client start. */
public abstract class RegisterColorHandlersEvent extends Event implements IModBusEvent {
    protected RegisterColorHandlersEvent() {}

    /** Registers the tint sources of blocks. */
    public static class BlockTintSources extends RegisterColorHandlersEvent {
        private final BlockColors blockColors;

        public BlockTintSources(BlockColors blockColors) {
            this.blockColors = blockColors;
        }

        /** Tints the blocks with the sources, by tint index. */
        public void register(List<BlockTintSource> tintSources, Block... blocks) {
            blockColors.register(tintSources, blocks);
        }
    }
}
