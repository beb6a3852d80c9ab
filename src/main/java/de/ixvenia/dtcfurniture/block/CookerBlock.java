package de.ixvenia.dtcfurniture.block;

import de.calsator.furniture.port263.FuelApi;
import de.ixvenia.dtcfurniture.blockentity.CookerBlockEntity;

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
 * A cooking appliance that takes food by hand: a grill, a frying pan or a toaster. A held item is
 * fed to the grill as fuel or put into a free food slot; an empty hand takes the last item back
 * out. What and when it cooks is up to {@link CookerBlockEntity}.
 */
public class CookerBlock extends FurnitureBlock implements FurnitureEntityBlock {

    public CookerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack held, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // An empty hand goes on to useWithoutItem, which takes food out.
        if (held.isEmpty() || !(level.getBlockEntity(pos) instanceof CookerBlockEntity cooker)) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        if (level.isClientSide()) {
            // Recipes are only known to the server, so the client answers for anything the
            // appliance could take: fuel for a grill, or any item while a food slot is free.
            boolean fuel = "grill".equals(spec.kind) && FuelApi.burnTicks(level, held) > 0;
            return fuel || hasFreeSlot(cooker) ? InteractionResult.SUCCESS : InteractionResult.PASS;
        }
        // In creative the hand keeps its stack; the appliance gets a copy.
        ItemStack source = player.getAbilities().instabuild ? held.copy() : held;
        // Fuel is tried first, so a grill never cooks its own charcoal.
        if (cooker.addFuel(source) || cooker.addFood(source)) {
            return InteractionResult.SUCCESS_SERVER;
        }
        // Neither fuel nor food: the item's own use goes ahead.
        return InteractionResult.PASS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof CookerBlockEntity cooker)) {
            return InteractionResult.PASS;
        }
        if (level.isClientSide()) {
            // The food list is synced, so the client knows whether there is something to take.
            return hasFood(cooker) ? InteractionResult.SUCCESS : InteractionResult.PASS;
        }
        ItemStack taken = cooker.takeFood();
        if (taken.isEmpty()) {
            return InteractionResult.PASS;
        }
        player.getInventory().placeItemBackInInventory(taken, Prediction.SERVER_ONLY);
        return InteractionResult.SUCCESS_SERVER;
    }

    private static boolean hasFreeSlot(CookerBlockEntity cooker) {
        for (ItemStack stack : cooker.food()) {
            if (stack.isEmpty()) return true;
        }
        return false;
    }

    private static boolean hasFood(CookerBlockEntity cooker) {
        for (ItemStack stack : cooker.food()) {
            if (!stack.isEmpty()) return true;
        }
        return false;
    }
}
