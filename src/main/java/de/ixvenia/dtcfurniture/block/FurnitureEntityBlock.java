package de.ixvenia.dtcfurniture.block;

import de.ixvenia.dtcfurniture.blockentity.TickingFurniture;
import de.ixvenia.dtcfurniture.catalog.BlockSpec;
import de.ixvenia.dtcfurniture.registry.ModRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * {@link EntityBlock} wiring shared by every furniture block that carries a
 * {@link BlockEntity}: create it from {@link ModRegistry} when the spec names a known {@code "be"}
 * kind, and expose a ticker that drives {@link TickingFurniture} block entities.
 */
public interface FurnitureEntityBlock extends EntityBlock {

    /** The parsed spec this block was built from — FurnitureBlock already carries it. */
    BlockSpec spec();

    @Override
    @Nullable
    default BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        String be = spec().be;
        // No block entity is created when the spec names no "be" kind or the kind is not
        // registered.
        return be != null && ModRegistry.hasType(be) ? ModRegistry.type(be).create(pos, state) : null;
    }

    @Override
    @SuppressWarnings("unchecked")
    @Nullable
    default <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The ticker is given only to the block-entity type registered for this spec's kind.
        if (spec().be == null || type != ModRegistry.type(spec().be)) return null;
        // Only run the ticker when the spec needs it on this side.
        return TickingFurniture.wantsTick(spec(), state, level.isClientSide())
                ? (BlockEntityTicker<T>) (BlockEntityTicker<BlockEntity>) (l, p, s, be) -> {
                    // The double cast satisfies the generic signature. The instanceof check skips
                    // block entities that do not tick.
                    if (be instanceof TickingFurniture tf) tf.tickFurniture(l, p, s);
                }
                : null;
    }
}
