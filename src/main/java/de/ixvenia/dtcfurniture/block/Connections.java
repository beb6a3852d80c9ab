package de.ixvenia.dtcfurniture.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** Left/right adjacency truth for connecting furniture. */
public final class Connections {
    private Connections() {
    }

    /** World-space "left" of a placed piece (local +X). */
    public static Direction left(BlockState state) {
        return FurnitureBlock.toWorld(state, Direction.EAST);
    }

    /** World-space "right" of a placed piece (local -X). */
    public static Direction right(BlockState state) {
        return FurnitureBlock.toWorld(state, Direction.WEST);
    }

    private static boolean deskLike(String family) {
        return "desk".equals(family) || "drawer".equals(family);
    }

    /**
     * True when {@code other} counts as joined: a piece of the same family, or a desk-like piece next to
     * another desk-like piece, facing the same way.
     */
    public static boolean joins(BlockState self, BlockState other) {
        // False unless both blocks are FurnitureBlocks.
        if (!(other.getBlock() instanceof FurnitureBlock theirs) || !(self.getBlock() instanceof FurnitureBlock mine)) {
            return false;
        }
        // Desk and drawer pieces join each other as well as their own family.
        boolean compatible = theirs.spec().family.equals(mine.spec().family)
                || (deskLike(theirs.spec().family) && deskLike(mine.spec().family));
        // Only other is checked for a facing; self must have HORIZONTAL_FACING.
        return compatible
                && other.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                && other.getValue(BlockStateProperties.HORIZONTAL_FACING) == self.getValue(BlockStateProperties.HORIZONTAL_FACING);
    }

    /** Recompute the left/right properties from the live neighbourhood. */
    public static BlockState update(BlockState self, BlockGetter level, BlockPos pos) {
        // Blocks without LEFT are returned unchanged; a block with LEFT must also have RIGHT.
        if (!self.hasProperty(FurnitureProps.LEFT)) {
            return self;
        }
        return self
                .setValue(FurnitureProps.LEFT, joins(self, level.getBlockState(pos.relative(left(self)))))
                .setValue(FurnitureProps.RIGHT, joins(self, level.getBlockState(pos.relative(right(self)))));
    }
}
