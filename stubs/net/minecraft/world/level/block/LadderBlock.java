package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** Stand-in for Minecraft's ladder block. */
public class LadderBlock extends Block {
    /**
     * Unlike Minecraft's ladder, this one has no facing or waterlogged property.
     */
    public LadderBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
