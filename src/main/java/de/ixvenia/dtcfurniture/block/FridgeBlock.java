/*
 * Places and removes a two-block-high cooler as a linked pair of registered blocks found by
 * variant name in ModRegistry.BLOCK_MAP. Placement normally puts the freezer at the clicked
 * position, even when the fridge item is used; setPlacedBy then adds the matching fridge above it
 * on the server. A player breaking either half also breaks its partner.
 */
package de.ixvenia.dtcfurniture.block;

import de.calsator.neofab.neoforge.registries.DeferredBlock;
import de.ixvenia.dtcfurniture.registry.ModRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluids;

import org.jspecify.annotations.Nullable;

/** Refrigerator / freezer: a two-block-high cooler. The freezer is the lower half,
 *  the fridge the upper one; the two parts are placed and broken together. */
public class FridgeBlock extends StorageBlock {

    public FridgeBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Only the "freezer" family counts as lower; any other family is treated as the upper half.
     */
    private boolean isLower() {
        return "freezer".equals(spec.family);
    }

    /** The other half of the pair, looked up by id: same variant (default "light"),
     *  opposite half. Null if no such block is registered. */
    private @Nullable Block partner() {
        // With variant "dark", a freezer looks up "dark_fridge"; with no variant, a fridge looks
        // up "light_freezer".
        String variant = spec.variant != null ? spec.variant : "light";
        String otherSide = isLower() ? "_fridge" : "_freezer";
        DeferredBlock<?> entry = ModRegistry.BLOCK_MAP.get(variant + otherSide);
        return entry == null ? null : entry.get();
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState state = super.getStateForPlacement(context);
        if (state == null) return null;
        BlockPos above = context.getClickedPos().above();
        // The block above must be within the world height and replaceable. Otherwise the method
        // returns null and the placement is refused, so neither half is placed.
        if (above.getY() <= context.getLevel().getMaxY()
            && context.getLevel().getBlockState(above).canBeReplaced(context)) {
            if (isLower()) return state;
            // Placing the upper half puts the lower half here instead; it then places the upper one.
            Block partner = partner();
            // With no registered partner, the upper half is placed on its own.
            if (partner == null) return state;
            BlockState lower = partner.defaultBlockState()
                    .setValue(BlockStateProperties.HORIZONTAL_FACING,
                            state.getValue(BlockStateProperties.HORIZONTAL_FACING));
            // the partner inherits this part's waterlogged state
            if (lower.hasProperty(BlockStateProperties.WATERLOGGED)
                && state.hasProperty(BlockStateProperties.WATERLOGGED)) {
                lower = lower.setValue(BlockStateProperties.WATERLOGGED,
                        state.getValue(BlockStateProperties.WATERLOGGED));
            }
            return lower;
        }
        return null;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        Block partner = partner();
        // Only the lower half places its partner, and only on the server. The upper half is
        // waterlogged only if water is already at the spot above.
        if (!level.isClientSide() && isLower() && partner != null) {
            BlockState upper = partner.defaultBlockState()
                    .setValue(BlockStateProperties.HORIZONTAL_FACING,
                            state.getValue(BlockStateProperties.HORIZONTAL_FACING));
            if (upper.hasProperty(BlockStateProperties.WATERLOGGED)) {
                upper = upper.setValue(BlockStateProperties.WATERLOGGED,
                        level.getFluidState(pos.above()).is(Fluids.WATER));
            }
            level.setBlock(pos.above(), upper, Block.UPDATE_ALL);
        }
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        Block partner = partner();
        BlockPos other = isLower() ? pos.above() : pos.below();
        // The partner is broken only if it is still the expected block. It drops items only when a
        // non-creative player breaks the upper half, so the freezer below drops; breaking the
        // freezer removes the fridge above without drops.
        if (!level.isClientSide() && partner != null && level.getBlockState(other).is(partner)) {
            level.destroyBlock(other, !isLower() && !player.isCreative(), player);
        }
        return super.playerWillDestroy(level, pos, state, player);
    }
}
