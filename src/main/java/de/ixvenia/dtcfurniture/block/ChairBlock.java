/*
 * Crouch-click toggles tucked, where tucking needs a table or connecting block in front but
 * untucking does not, while a plain click sits down unless the chair is tucked.
 */
package de.ixvenia.dtcfurniture.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A chair: sit via the shared {@link SeatBlock} base, crouch-click to tuck it under a table
 * ({@code tucked} property). Tucking needs a table in front; a tucked chair cannot be sat on.
 */
public class ChairBlock extends SeatBlock {

    public ChairBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (player.isSecondaryUseActive()) {
            boolean tucked = state.getValue(FurnitureProps.TUCKED);
            // Untucking needs no table, so a chair can still be pulled out after the table in
            // front of it is gone.
            if (!tucked && !hasTableInFront(level, pos, state)) {
                return InteractionResult.PASS;
            }
            // Only the server changes the state and plays the sound; both sides return SUCCESS.
            if (!level.isClientSide()) {
                level.setBlock(pos, state.setValue(FurnitureProps.TUCKED, !tucked), Block.UPDATE_ALL);
                // tucked still holds the value from before the toggle, so untucking plays at pitch
                // 0.9 and tucking at 1.1.
                level.playSound(null, pos, SoundEvents.WOOD_HIT, SoundSource.BLOCKS, 0.6F, tucked ? 0.9F : 1.1F);
            }
            return InteractionResult.SUCCESS;
        }
        return state.getValue(FurnitureProps.TUCKED) ? InteractionResult.PASS : sit(state, level, pos, player);
    }

    private static boolean hasTableInFront(Level level, BlockPos pos, BlockState state) {
        // The front is local SOUTH turned into a world direction by the state's rotation through
        // toWorld.
        BlockState front = level.getBlockState(pos.relative(FurnitureBlock.toWorld(state, Direction.SOUTH)));
        return front.getBlock() instanceof TableBlock || front.getBlock() instanceof ConnectingBlock;
    }
}
