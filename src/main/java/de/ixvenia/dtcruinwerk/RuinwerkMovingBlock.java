/*
 * Behaves like RuinwerkBlock but also creates a MotionBlockEntity at its position, which
 * RuinwerkBlock's tick and getShape look up to decide whether an open work may close and what
 * shape its extended parts add.
 */
package de.ixvenia.dtcruinwerk;

import de.ixvenia.dtcruinwerk.motion.MotionBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Ein Ruinwerk, das sich bewegt; seine Teile und ihr Zustand liegen in einer
 * {@link MotionBlockEntity}.
 */
public class RuinwerkMovingBlock extends RuinwerkBlock implements EntityBlock {

    public RuinwerkMovingBlock(BlockBehaviour.Properties properties, Catalog.Entry entry) {
        super(properties, entry);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Returned for every state, without checking the state.
        return new MotionBlockEntity(pos, state);
    }
}
