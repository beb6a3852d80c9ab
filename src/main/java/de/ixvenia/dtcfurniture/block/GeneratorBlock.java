package de.ixvenia.dtcfurniture.block;

import de.ixvenia.dtcfurniture.api.power.GeneratorFuels;
import de.ixvenia.dtcfurniture.blockentity.GeneratorBlockEntity;
import de.ixvenia.dtcfurniture.blockentity.TransformerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Prediction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Generator and transformer: a {@link FurnitureBlock} that also carries a block entity.
 * Generators accept fuel that {@code GeneratorFuels.resolve} knows, toggle on use and hand their
 * fuel back on sneak-use while switched off. Transformers only report their status.
 */
public class GeneratorBlock extends FurnitureBlock implements FurnitureEntityBlock {
    /**
     * As with every FurnitureBlock, PENDING must hold the spec during this call.
     */
    public GeneratorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack held, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // Without a generator or with an empty hand, use falls through to useWithoutItem (the
        // wrench links a transformer instead).
        if (!(level.getBlockEntity(pos) instanceof GeneratorBlockEntity generator) || held.isEmpty()) {
            return super.useItemOn(held, state, level, pos, player, hand, hit);
        }
        // A non-fuel item also falls through, so clicking with it toggles the generator like an
        // empty hand; the wrench links instead.
        if (GeneratorFuels.resolve(level, held) == null) return super.useItemOn(held, state, level, pos, player, hand, hit);
        // The client only reports success, and all state changes happen on the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // Fuel that no longer resolves is handed back before inserting the new one.
        if (!generator.fuel().isEmpty() && GeneratorFuels.resolve(level, generator.fuel()) == null) {
            player.getInventory().placeItemBackInInventory(generator.takeFuel(), Prediction.SERVER_ONLY);
        }
        // insertFuel returns whatever did not fit, and that becomes the held stack.
        ItemStack remainder = generator.insertFuel(held);
        // In creative mode the held stack is left as it was.
        if (!player.getAbilities().instabuild) player.setItemInHand(hand, remainder);
        player.sendOverlayMessage(generator.status());
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (level.getBlockEntity(pos) instanceof GeneratorBlockEntity generator) {
            // Sneak-use returns fuel only while switched off. While on, it just reports the
            // status.
            if (player.isSecondaryUseActive()) {
                if (!generator.isEnabled() && !generator.fuel().isEmpty()) {
                    player.getInventory().placeItemBackInInventory(generator.takeFuel(), Prediction.SERVER_ONLY);
                }
            } else {
                generator.setEnabled(!generator.isEnabled());
            }
            player.sendOverlayMessage(generator.status());
            return InteractionResult.SUCCESS_SERVER;
        }
        if (level.getBlockEntity(pos) instanceof TransformerBlockEntity transformer) {
            player.sendOverlayMessage(transformer.status());
            return InteractionResult.SUCCESS_SERVER;
        }
        return InteractionResult.PASS;
    }

    /** Smoke puffs from the generator's model-north side while powered. */
    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Smoke appears only for the generator kind, on about one tick in three.
        if (!"generator".equals(spec.kind) || !state.getValue(BlockStateProperties.POWERED) || random.nextInt(3) != 0) {
            return;
        }
        Direction out = toWorld(state, Direction.NORTH);
        // The 0.45 offset from the centre puts the smoke just inside the model-north face. Facing
        // EAST gives x = block x + 0.95.
        double x = pos.getX() + 0.5 + out.getStepX() * 0.45;
        double z = pos.getZ() + 0.5 + out.getStepZ() * 0.45;
        level.addParticle(ParticleTypes.SMOKE,
                x, pos.getY() + 0.45, z, out.getStepX() * 0.02, 0.03, out.getStepZ() * 0.02);
    }
}
