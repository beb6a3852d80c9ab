package de.ixvenia.dtcfurniture.blockentity;

import de.ixvenia.dtcfurniture.block.FurnitureProps;
import de.ixvenia.dtcfurniture.catalog.BlockSpec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A furniture block entity with work to do every tick. The block hands out a ticker only where
 * {@link #wantsTick} says so, so idle pieces cost nothing.
 */
public interface TickingFurniture {

    /**
     * Whether a piece needs ticking on this side: cookers on both sides (the client draws their
     * smoke), stoves and microwaves on the server (they cook while powered), doorbells on the
     * server (the lit button goes out again). Everything else never ticks.
     */
    static boolean wantsTick(BlockSpec spec, BlockState state, boolean clientSide) {
        return switch (spec.kind) {
            case "grill", "pan", "toaster" -> true;
            case "stove", "microwave" -> !clientSide && state.hasProperty(FurnitureProps.POWERED);
            case "doorbell" -> !clientSide && state.hasProperty(FurnitureProps.ENABLED);
            default -> false;
        };
    }

    /** One tick of work, on the side {@link #wantsTick} allowed. */
    void tickFurniture(Level level, BlockPos pos, BlockState state);
}
