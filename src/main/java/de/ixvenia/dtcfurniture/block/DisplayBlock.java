package de.ixvenia.dtcfurniture.block;

import de.ixvenia.dtcfurniture.blockentity.DisplayBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A piece that shows one item, such as a plate or a stand: a click with an item puts one on
 * display, a click with an empty hand takes it back.
 */
public class DisplayBlock extends FurnitureBlock implements FurnitureEntityBlock {

    public DisplayBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack held, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        if (held.isEmpty() || !(level.getBlockEntity(pos) instanceof DisplayBlockEntity display)) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // A display that already shows something leaves the held item to its own use.
        if (!display.item().isEmpty()) {
            return InteractionResult.PASS;
        }
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        // In creative the hand keeps its stack; the display gets a copy.
        display.place(player.getAbilities().instabuild ? held.copy() : held);
        return InteractionResult.SUCCESS_SERVER;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof DisplayBlockEntity display) || display.item().isEmpty()) {
            return InteractionResult.PASS;
        }
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        player.getInventory().placeItemBackInInventory(display.take(), Prediction.SERVER_ONLY);
        return InteractionResult.SUCCESS_SERVER;
    }
}
