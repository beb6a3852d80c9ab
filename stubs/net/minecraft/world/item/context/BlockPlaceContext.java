package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * Stand-in for Minecraft's placement context: the block goes into the clicked block when that
 * can be replaced (air, water), otherwise next to it on the clicked face.
 */
public class BlockPlaceContext extends UseOnContext {
    private final BlockPos placePos;
    private final boolean replaceClicked;

    public BlockPlaceContext(UseOnContext context) {
        this(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
    }

    public BlockPlaceContext(Level level, @Nullable Player player, InteractionHand hand, ItemStack stack, BlockHitResult hitResult) {
        super(level, player, hand, stack, hitResult);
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

    /** The direction the player looks at most, or down without a player. */
    public Direction getNearestLookingDirection() {
        return getPlayer() == null ? Direction.DOWN : Direction.orderedByNearest(getPlayer())[0];
    }

    /** The six directions, the one the player looks at most first. */
    public Direction[] getNearestLookingDirections() {
        return getPlayer() == null ? Direction.values() : Direction.orderedByNearest(getPlayer());
    }
}
