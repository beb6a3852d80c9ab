package de.ixvenia.dtcfurniture.block;

import de.ixvenia.dtcfurniture.entity.SeatEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Furniture the player can sit on with a plain right-click.
 */
public class SeatBlock extends FurnitureBlock {
    public SeatBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                                BlockHitResult hit) {
        // Sneaking + right-click passes, so the click falls through to block placement.
        // Plain right-click sits.
        if (player.isSecondaryUseActive()) {
            return InteractionResult.PASS;
        }
        return sit(state, level, pos, player);
    }

    /** Sits the player on this block's seat; PASS if it has no usable seat. */
    protected InteractionResult sit(BlockState state, Level level, BlockPos pos, Player player) {
        // A negative seatY marks a block without a seat, and PASS lets the click be handled
        // elsewhere.
        if (spec.seatY < 0) return InteractionResult.PASS;
        // The client only reports success; the seat entity is created on the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // Reports PASS when SeatEntity.sit declines, for example when seating is refused.
        return SeatEntity.sit(level, pos, seatPosition(state, pos), player)
                ? InteractionResult.SUCCESS_SERVER : InteractionResult.PASS;
    }

    /** World-space seat point; a tucked seat is pulled out five pixels toward its front. */
    protected Vec3 seatPosition(BlockState state, BlockPos pos) {
        // The seat point is passed as a zero-size box so rotateBox can turn it; x is always the
        // 8-pixel centre line, z comes from the spec.
        double[] point = rotateBox(new double[]{8, 0, spec.seatZ, 8, 0, spec.seatZ}, turns(state));
        double seatX = point[0];
        double seatZ = point[2];
        if (state.hasProperty(FurnitureProps.TUCKED) && state.getValue(FurnitureProps.TUCKED)) {
            Direction out = toWorld(state, Direction.SOUTH);
            seatX += out.getStepX() * 5;
            seatZ += out.getStepZ() * 5;
        }
        // Model pixels become block fractions, e.g. seatX 8 gives pos.getX() + 0.5 and seatY 6
        // gives pos.getY() + 0.375.
        return new Vec3(pos.getX() + seatX / 16d, pos.getY() + spec.seatY / 16d, pos.getZ() + seatZ / 16d);
    }
}
