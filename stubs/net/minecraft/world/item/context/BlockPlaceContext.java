package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * Stand-in for Minecraft's placement context: the block goes into the clicked block when that
 * can be replaced (air, water), otherwise next to it on the clicked face.
 */
public class BlockPlaceContext extends UseOnContext {
    private final BlockPos placePos;
    private final boolean replaceClicked;

    public BlockPlaceContext(UseOnContext context) {
        super(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
        BlockPos clicked = getHitResult().getBlockPos();
        this.replaceClicked = getLevel().getBlockState(clicked).canBeReplaced(this);
        this.placePos = replaceClicked ? clicked : clicked.relative(getClickedFace());
    }

    @Override
    public BlockPos getClickedPos() {
        return placePos;
    }

    public boolean replacingClickedOnBlock() {
        return replaceClicked;
    }

    /** Whether the block at the placement position gives way. */
    public boolean canPlace() {
        return replaceClicked || getLevel().getBlockState(placePos).canBeReplaced(this);
    }

    /** The six directions, the one the player looks at most first. */
    public Direction[] getNearestLookingDirections() {
        return getPlayer() == null ? Direction.values() : Direction.orderedByNearest(getPlayer());
    }
}
