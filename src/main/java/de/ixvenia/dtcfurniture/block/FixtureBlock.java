package de.ixvenia.dtcfurniture.block;

import de.calsator.neofab.fml.ModList;
import de.ixvenia.dtcfurniture.api.water.WaterSupply;
import de.ixvenia.dtcfurniture.blockentity.FixtureBlockEntity;
import de.ixvenia.dtcfurniture.compat.CitiesWater;
import de.ixvenia.dtcfurniture.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * Furniture block holding water: bucket and bottle transfers, shift-right-click
 * draining and a right-click tap fed from {@link WaterSupply}. When the survival
 * mod is loaded, the bucket/bottle drain, the shift-drain and the tap are left
 * to it.
 */
public class FixtureBlock extends FurnitureBlock implements FurnitureEntityBlock {

    public FixtureBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** The fixture's block entity, or null if there is none. */
    public FixtureBlockEntity fixture(Level level, BlockPos pos, BlockState state) {
        // Null both when there is no block entity and when it is of another type, so every caller
        // must check.
        return level.getBlockEntity(pos) instanceof FixtureBlockEntity fx ? fx : null;
    }

    /** The drain box in model sixteenths (min x, y, z, max x, y, z), or null if this fixture has none. */
    public double @Nullable [] drainBox(BlockState state) {
        return spec.drain;
    }

    /** True when the survival mod is loaded and handles the water interactions itself. */
    protected static boolean survivalOwnsWater() {
        return ModList.get().isLoaded("b7_survival");
    }

    /**
     * The water-bucket branch comes before the survival gate, so pouring a bucket in still works
     * when the survival mod is loaded.
     */
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        FixtureBlockEntity fx = fixture(level, pos, state);
        if (fx == null) return InteractionResult.TRY_WITH_EMPTY_HAND;
        if (stack.is(Items.WATER_BUCKET)) {
            // Needs 1000 free, one full bucket. With capacity 1500 and 600 stored, only 900 is
            // free, so the click fails and the bucket is kept.
            if (fx.capacity() - fx.amount() < 1000) return InteractionResult.FAIL;
            if (!level.isClientSide()) {
                // The second argument is the dirty flag; bucket water is stored as clean.
                fx.fill(1000, false);
                if (!player.getAbilities().instabuild)
                    player.setItemInHand(hand, new ItemStack(Items.BUCKET));
                // A null player means the sound also reaches the clicking player.
                level.playSound(null, pos, SoundEvents.BUCKET_EMPTY, SoundSource.BLOCKS, 1.0F, 1.0F);
            }
            // Returned on both sides, so the client swings the arm while only the server changes
            // the fill.
            return InteractionResult.SUCCESS;
        } else if (survivalOwnsWater()
                   && (stack.is(Items.BUCKET) || stack.is(Items.GLASS_BOTTLE))) {
            // Same survival-gate as useWithoutItem — see survivalOwnsWater().
            if (stack.is(Items.BUCKET) && fx.amount() > 0 && !level.isClientSide())
                player.sendOverlayMessage(Component.translatable("message.b7_furniture.fixture.bucket_blocked"));
            // Water in the block ⇒ consume the click; empty ⇒ let the empty-hand use run.
            return fx.amount() > 0 ? InteractionResult.SUCCESS : InteractionResult.TRY_WITH_EMPTY_HAND;
        } else if (stack.is(Items.BUCKET)) {
            // Without the survival mod, a bucket takes exactly 1000 and a bottle 250, so one full
            // bucket of water fills four bottles.
            if (fx.amount() < 1000) return InteractionResult.FAIL;
            if (!level.isClientSide()) {
                fx.drain(1000);
                // ItemUtils.createFilledResult keeps the rest of a stacked hand and gives the
                // filled item separately.
                player.setItemInHand(hand, ItemUtils.createFilledResult(stack, player,
                        new ItemStack(Items.WATER_BUCKET)));
                level.playSound(null, pos, SoundEvents.BUCKET_FILL, SoundSource.BLOCKS, 1.0F, 1.0F);
            }
            return InteractionResult.SUCCESS;
        } else if (stack.is(Items.GLASS_BOTTLE)) {
            if (fx.amount() < 250) return InteractionResult.FAIL;
            if (!level.isClientSide()) {
                fx.drain(250);
                player.setItemInHand(hand, ItemUtils.createFilledResult(stack, player,
                        PotionContents.createItemStack(Items.POTION, Potions.WATER)));
                level.playSound(null, pos, SoundEvents.BOTTLE_FILL, SoundSource.BLOCKS, 1.0F, 1.0F);
            }
            return InteractionResult.SUCCESS;
        }
        // Any other item falls through to the empty-hand use, which opens the tap.
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        FixtureBlockEntity fx = fixture(level, pos, state);
        if (fx == null) return InteractionResult.PASS;

        // Sneaking with an empty hand drains; a plain click goes to the tap.
        if (player.isSecondaryUseActive()) { // shift + empty hand → drain
            // PASS leaves the sneak-click to the survival mod.
            if (survivalOwnsWater()) return InteractionResult.PASS;
            if (!level.isClientSide()) drainAll(level, pos, fx, player);
            return InteractionResult.SUCCESS;
        }
        return openTap(state, level, pos, player, fx); // right-click → open the tap
    }

    /** Drain the whole block — the shift-right-click gesture, shared with the drain-box click. */
    public static void drainAll(Level level, BlockPos pos, FixtureBlockEntity fx, Player player) {
        // On an empty block, the player sees the level message with 0 of capacity instead of a
        // drain.
        if (fx.amount() <= 0) {
            player.sendOverlayMessage(Component.translatable(
                    "message.b7_furniture.fixture.level", 0, fx.capacity()));
        } else {
            // Draining the full capacity clears whatever amount is stored.
            fx.drain(fx.capacity());
            // An emptied block no longer carries dirty water.
            fx.setDirty(false);
            level.playSound(null, pos, SoundEvents.BUCKET_EMPTY, SoundSource.BLOCKS, 0.7F, 0.6F);
            level.playSound(null, pos, SoundEvents.BUBBLE_COLUMN_WHIRLPOOL_INSIDE, SoundSource.BLOCKS, 0.5F, 1.3F);
            // Particles can only be sent from a ServerLevel.
            if (level instanceof ServerLevel sl)
                sl.sendParticles(ParticleTypes.BUBBLE_POP, pos.getX() + 0.5, pos.getY() + 0.7,
                        pos.getZ() + 0.5, 8, 0.15, 0.05, 0.15, 0.0);
            player.sendOverlayMessage(Component.translatable("message.b7_furniture.fixture.drained"));
        }
    }

    /**
     * Right-click opens the tap: if {@link WaterSupply} reports flowing water, the block is filled
     * to capacity (marked dirty for a dirty supply); otherwise the tap stays dry and the player is
     * told why. Acts server-side only.
     */
    protected InteractionResult openTap(BlockState state, Level level, BlockPos pos, Player player,
            FixtureBlockEntity fx) {
        // PASS lets the survival mod handle the tap.
        if (survivalOwnsWater()) return InteractionResult.PASS; // see survivalOwnsWater()
        // The client only reports success; the supply query and the fill run on the server.
        if (!(level instanceof ServerLevel sl)) return InteractionResult.SUCCESS;
        if (fx.amount() >= fx.capacity()) {
            player.sendOverlayMessage(Component.translatable("message.b7_furniture.tap.full"));
            return InteractionResult.SUCCESS_SERVER;
        }
        WaterSupply.Answer answer = WaterSupply.query(sl, pos);
        if (!answer.flows()) {
            level.playSound(null, pos, SoundEvents.CHAIN_HIT, SoundSource.BLOCKS, 0.6F, 0.6F);
            // Kind NONE means no supply at all. Any other non-flowing kind is reported as a supply
            // that is not connected.
            player.sendOverlayMessage(Component.translatable(answer.kind() == WaterSupply.Kind.NONE
                    ? "message.b7_furniture.tap.no_supply" : "message.b7_furniture.tap.unconnected"));
            return InteractionResult.SUCCESS_SERVER;
        }
        boolean dirty = answer.kind() == WaterSupply.Kind.DIRTY;
        // Use is confirmed to the supply only when the fill actually added water.
        if (fx.fill(fx.capacity(), dirty) > 0) CitiesWater.confirmUse(sl, answer.region());
        level.playSound(null, pos, ModSounds.TAP_RUN.get(), SoundSource.BLOCKS, 0.8F, 1.0F);
        sl.sendParticles(ParticleTypes.SPLASH, pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5,
                6, 0.15, 0.05, 0.15, 0.0);
        // Dirty water still fills the block; the player is only warned.
        if (dirty) player.sendOverlayMessage(Component.translatable("message.b7_furniture.tap.dirty"));
        return InteractionResult.SUCCESS_SERVER;
    }

}
