/*
 * Adds a glass state to a vanilla door, and once the glass is broken its pane band, which spans
 * both halves, is cut out of the collision shape. shatter and restoreGlass change both halves
 * together when both are present, and are reached from projectile hits, from a repair hammer use
 * costing one iron ingot, and from the block HP hooks in ShopDoorDamage. glass derives the pane
 * box for one half from baseShape's slab, and glassOpening returns it only while broken, so
 * collision and ballistic shapes share one geometry. NEEDS_HP_REPAIR is a static hook that
 * ShopDoorDamage replaces during setup.
 */
package de.ixvenia.dtcfurniture.macaw;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * Metal shop door with a glass panel. The panel shatters (both halves at once) when a projectile
 * hits it or when block HP damage is reported, and can be re-fitted with
 * {@code b7_core:repair_hammer} at the cost of one iron ingot.
 */
public class ShopDoorBlock extends DoorBlock {

    /**
     * Stored in each half's state separately, so shatter and restoreGlass must write both halves
     * to keep them in step.
     */
    public static final EnumProperty<Glass> GLASS = EnumProperty.create("glass", Glass.class);

    public enum Glass implements StringRepresentable {
        INTACT, BROKEN;

        /**
         * Serialises as "intact" or "broken", lowercased under the root locale so the value
         * doesn't depend on the system language.
         */
        @Override public String getSerializedName() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }

    static final double GLASS_U0 = 0.125;
    static final double GLASS_U1 = 0.875;
    // Vertical glass band measured from the bottom of the lower half, reaching into the upper half
    static final double GLASS_TOP = 1.84375;
    /**
     * The band runs from 0.625 to 1.84375 in door heights; the lower half clips it to 0.625..1,
     * and the upper half, offset by 1, clips it to 0..0.84375.
     */
    static final double GLASS_BOTTOM = 0.625;

    /** Whether the door still needs a block HP repair before its glass may be re-fitted; always false unless replaced by {@link ShopDoorDamage#register}. */
    static java.util.function.BiPredicate<net.minecraft.world.level.Level, net.minecraft.core.BlockPos> NEEDS_HP_REPAIR = (level, pos) -> false;

    /**
     * A unit codec of this instance, since the block has no extra construction data to encode.
     */
    private final MapCodec<ShopDoorBlock> codec = MapCodec.unit(this);

    public ShopDoorBlock(BlockBehaviour.Properties props) {
        // The copper block set supplies the door's open and close sounds and lets players open it
        // by hand.
        super(BlockSetType.COPPER, props);
        // Re-registers the default state so new doors start with intact glass; GLASS already
        // exists here because createBlockStateDefinition runs inside the superclass constructor.
        registerDefaultState(defaultBlockState().setValue(GLASS, Glass.INTACT));
    }

    @Override
    public MapCodec<? extends DoorBlock> codec() {
        return this.codec;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, net.minecraft.world.level.block.state.BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(GLASS);
    }

    // ---- geometry ----

    /** Door slab shape for the facing the door currently occupies, taking the open swing into account. */
    static net.minecraft.world.phys.shapes.VoxelShape baseShape(net.minecraft.world.level.block.state.BlockState state) {
        Direction facing = state.getValue(FACING);
        // An open door swings onto its hinge side: hinge right turns facing counter-clockwise,
        // otherwise clockwise. For example, a north-facing open door hinged left yields EAST,
        // giving the slab at x 0..3.
        Direction dir = state.getValue(OPEN) ? (state.getValue(HINGE) == DoorHingeSide.RIGHT ? facing.getCounterClockWise() : facing.getClockWise()) : facing;
        return switch (dir) {
            case SOUTH -> net.minecraft.world.level.block.Block.box(0, 0, 0, 16, 16, 3);
            case WEST -> net.minecraft.world.level.block.Block.box(13, 0, 0, 16, 16, 16);
            case EAST -> net.minecraft.world.level.block.Block.box(0, 0, 0, 3, 16, 16);
            // Covers NORTH, the one horizontal facing not listed; each box is a 3-pixel slab
            // against the side the door sits on.
            default -> net.minecraft.world.level.block.Block.box(0, 0, 13, 16, 16, 16);
        };
    }

    /** The opening left by broken glass (empty while intact). */
    static net.minecraft.world.phys.shapes.VoxelShape glassOpening(net.minecraft.world.level.block.state.BlockState state) {
        return state.getValue(GLASS) == Glass.BROKEN ? glass(state, baseShape(state)) : net.minecraft.world.phys.shapes.Shapes.empty();
    }

    @Override
    protected net.minecraft.world.phys.shapes.VoxelShape getCollisionShape(net.minecraft.world.level.block.state.BlockState state, net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos, net.minecraft.world.phys.shapes.CollisionContext ctx) {
        net.minecraft.world.phys.shapes.VoxelShape solid = super.getCollisionShape(state, level, pos, ctx);
        net.minecraft.world.phys.shapes.VoxelShape open = glassOpening(state);
        // Skips the join when nothing is broken or the door has no collision, returning the
        // vanilla shape unchanged.
        if (open.isEmpty() || solid.isEmpty()) return solid;
        // ONLY_FIRST keeps solid minus the opening, so entities can pass through the empty pane.
        return net.minecraft.world.phys.shapes.Shapes.join(solid, open, net.minecraft.world.phys.shapes.BooleanOp.ONLY_FIRST);
    }

    /** The glass pane region within the given door shape, clipped to this half of the door. */
    static net.minecraft.world.phys.shapes.VoxelShape glass(net.minecraft.world.level.block.state.BlockState state, net.minecraft.world.phys.shapes.VoxelShape door) {
        if (door.isEmpty()) return net.minecraft.world.phys.shapes.Shapes.empty();
        net.minecraft.world.phys.AABB b = door.bounds();
        // An east- or west-facing slab is 3/16 wide in x and full in z, so its pane spans z;
        // otherwise the pane spans x.
        boolean alongX = b.getXsize() < b.getZsize(); // slab is thin along x
        double py = state.getValue(HALF) == DoubleBlockHalf.LOWER ? 0 : 1;
        double y0 = Math.max(GLASS_BOTTOM - py, 0);
        double y1 = Math.min(GLASS_TOP - py, 1);
        if (y1 <= y0) return net.minecraft.world.phys.shapes.Shapes.empty(); // nothing of the band sits in this half
        if (alongX) { // pane spans z, slightly thicker than the slab along x
            // The pane reaches 0.01 past both faces of the slab so it covers them fully, and spans
            // 0.12..0.88 across the door.
            return net.minecraft.world.phys.shapes.Shapes.box(b.minX - 0.01, y0, 0.12, b.maxX + 0.01, y1, 0.88);
        }
        return net.minecraft.world.phys.shapes.Shapes.box(0.12, y0, b.minZ - 0.01, 0.88, y1, b.maxZ + 0.01);
    }

    // ---- destruction ----

    static boolean isRepairHammer(net.minecraft.world.item.ItemStack stack) {
        // Compares the registry id as a string, so no item class from b7_core is needed at compile
        // time; an empty stack never matches.
        return !stack.isEmpty() && "b7_core:repair_hammer".equals(net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
    }

    /** Breaks the glass in both halves together. */
    public void shatter(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
        // Returns for a block that isn't a shop door or whose glass is already broken, so repeated
        // hits produce no further sound or particles.
        if (!(state.getBlock() instanceof ShopDoorBlock) || state.getValue(GLASS) == Glass.BROKEN) return;
        net.minecraft.core.BlockPos other = state.getValue(HALF) == DoubleBlockHalf.LOWER ? pos.above() : pos.below();
        setGlass(level, pos, state, Glass.BROKEN);
        net.minecraft.world.level.block.state.BlockState otherState = level.getBlockState(other);
        // The other half is only changed while it is still this block, so a door with a missing
        // half updates just the given position.
        if (otherState.getBlock() == this) setGlass(level, other, otherState, Glass.BROKEN);
        // Effects are anchored at the lower half; the sound plays one block up at the upper half,
        // with pitch between 0.9 and 1.1.
        net.minecraft.core.BlockPos sound = state.getValue(HALF) == DoubleBlockHalf.LOWER ? pos : other;
        level.playSound(null, sound.above(), net.minecraft.sounds.SoundEvents.GLASS_BREAK, net.minecraft.sounds.SoundSource.BLOCKS, 1.0F, 0.9F + level.getRandom().nextFloat() * 0.2F);
        // Level event 2001 shows the block-break effect of a glass pane, once for each half.
        level.levelEvent(2001, sound, net.minecraft.world.level.block.Block.getId(net.minecraft.world.level.block.Blocks.GLASS_PANE.defaultBlockState()));
        level.levelEvent(2001, sound.above(), net.minecraft.world.level.block.Block.getId(net.minecraft.world.level.block.Blocks.GLASS_PANE.defaultBlockState()));
    }

    private static void setGlass(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state, Glass glass) {
        // Notifies clients and skips neighbour shape updates, so only the glass value at this
        // position changes.
        level.setBlock(pos, state.setValue(GLASS, glass), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
    }

    // ---- re-fitting: repair hammer + one iron ingot ----

    @Override
    protected net.minecraft.world.InteractionResult useItemOn(net.minecraft.world.item.ItemStack stack, net.minecraft.world.level.block.state.BlockState state, net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
        // Only a broken door with a repair hammer in hand is handled here; any other use falls
        // through to the vanilla door's open and close.
        if (state.getValue(GLASS) == Glass.BROKEN && isRepairHammer(stack)) {
            net.minecraft.core.BlockPos lower = state.getValue(HALF) == DoubleBlockHalf.LOWER ? pos : pos.below();
            // A door with pending block HP damage is left to the regular repair
            if (NEEDS_HP_REPAIR.test(level, lower)) return net.minecraft.world.InteractionResult.PASS;
            // Inventory and block changes happen on the server only; the client just reports
            // success.
            if (!level.isClientSide()) {
                // Creative players skip the iron cost; otherwise a missing ingot leaves the glass
                // broken and shows a message.
                if (!player.getAbilities().instabuild && !takeIron(player)) {
                    player.sendOverlayMessage(net.minecraft.network.chat.Component.translatable("message.b7_furniture.shop_door_needs_iron"));
                    return net.minecraft.world.InteractionResult.FAIL;
                }
                restoreGlass(level, pos, state);
                level.playSound(null, pos, net.minecraft.sounds.SoundEvents.ANVIL_USE, net.minecraft.sounds.SoundSource.BLOCKS, 0.35F, 1.4F);
            }
            return net.minecraft.world.InteractionResult.SUCCESS;
        }
        return super.useItemOn(stack, state, level, pos, player, hand, hit);
    }

    private static boolean takeIron(net.minecraft.world.entity.player.Player player) {
        net.minecraft.world.entity.player.Inventory inv = player.getInventory();
        // Takes one ingot from the first slot holding any, scanning up from slot 0.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            net.minecraft.world.item.ItemStack s = inv.getItem(i);
            if (s.is(net.minecraft.world.item.Items.IRON_INGOT)) {
                s.shrink(1);
                inv.setChanged();
                return true;
            }
        }
        return false;
    }

    /** Restores the glass in both halves. */
    public void restoreGlass(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
        // Mirrors shatter: does nothing for intact glass, and restores the other half only while
        // it is still this block.
        if (!(state.getBlock() instanceof ShopDoorBlock) || state.getValue(GLASS) == Glass.INTACT) return;
        net.minecraft.core.BlockPos other = state.getValue(HALF) == DoubleBlockHalf.LOWER ? pos.above() : pos.below();
        setGlass(level, pos, state, Glass.INTACT);
        net.minecraft.world.level.block.state.BlockState otherState = level.getBlockState(other);
        if (otherState.getBlock() == this) setGlass(level, other, otherState, Glass.INTACT);
        level.playSound(null, pos, net.minecraft.sounds.SoundEvents.GLASS_PLACE, net.minecraft.sounds.SoundSource.BLOCKS, 1.0F, 1.0F);
    }

    // ---- projectiles landing inside the glass area shatter it ----
    @Override
    protected void onProjectileHit(net.minecraft.world.level.Level level, net.minecraft.world.level.block.state.BlockState state, net.minecraft.world.phys.BlockHitResult hit, net.minecraft.world.entity.projectile.Projectile projectile) {
        // Runs on the server only, and ignores doors whose glass is already broken.
        if (level.isClientSide() || state.getValue(GLASS) == Glass.BROKEN) return;
        net.minecraft.core.BlockPos pos = hit.getBlockPos();
        // Converts the hit point to block-local coordinates so it can be compared with the 0..1
        // pane box.
        net.minecraft.world.phys.Vec3 local = hit.getLocation().subtract(pos.getX(), pos.getY(), pos.getZ());
        net.minecraft.world.phys.shapes.VoxelShape window = glass(state, baseShape(state));
        // The 0.02 margin catches hits landing exactly on the pane's faces; hits elsewhere on the
        // door leave the glass intact.
        if (!window.isEmpty() && window.bounds().inflate(0.02).contains(local)) {
            shatter(level, pos, state);
        }
    }
}
