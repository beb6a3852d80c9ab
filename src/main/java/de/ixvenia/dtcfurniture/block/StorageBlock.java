package de.ixvenia.dtcfurniture.block;

import de.calsator.deko.blink.OpenGuard;
import de.ixvenia.dtcfurniture.blockentity.StorageBlockEntity;
import de.ixvenia.dtcfurniture.catalog.PartSpec;
import de.ixvenia.dtcfurniture.registry.ModSounds;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Furniture with storage parts that are opened part by part with a click on the part's handle.
 */
public class StorageBlock extends FurnitureBlock implements FurnitureEntityBlock {
    public StorageBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState state = super.getStateForPlacement(context);
        // Doors pick their hinge from the click position: the side the clicked half
        // lies on becomes the hinge side.
        if (state.hasProperty(BlockStateProperties.DOOR_HINGE)) {
            // The block's right-hand direction as seen from its facing.
            Direction right = state.getValue(BlockStateProperties.HORIZONTAL_FACING).getClockWise();
            // The offset is from the block centre, so each component lies between -0.5 and 0.5.
            Vec3 offset = context.getClickLocation().subtract(Vec3.atCenterOf(context.getClickedPos()));
            // Projection onto the right axis, e.g. facing north (right = east) and a click 0.3
            // east of centre gives 0.3 and a RIGHT hinge; exactly 0 gives LEFT.
            double side = offset.x * right.getStepX() + offset.z * right.getStepZ();
            state = state.setValue(BlockStateProperties.DOOR_HINGE, side > 0 ? DoorHingeSide.RIGHT : DoorHingeSide.LEFT);
        }
        // Connections are applied after the hinge so they see the final hinge value.
        return Connections.update(state, context.getLevel(), context.getClickedPos());
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess tickAccess, BlockPos pos, Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        // While open, tick once so the open state is re-checked after the neighbour change.
        if (state.hasProperty(FurnitureProps.OPEN) && state.getValue(FurnitureProps.OPEN)) {
            // One tick of delay lets the neighbour change settle before tick re-checks.
            tickAccess.scheduleTick(pos, this, 1);
        }
        return Connections.update(super.updateShape(state, level, tickAccess, pos, direction, neighborPos, neighborState, random), level, pos);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Without a storage block entity the click is left to other handling.
        if (!(level.getBlockEntity(pos) instanceof StorageBlockEntity storage)) return InteractionResult.PASS;
        // Special part behavior decides itself — when it does, no part is clicked.
        if (onSpecialUse(state, level, pos, player, hit, storage)) return InteractionResult.SUCCESS;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        int part = partAt(state, storage.partSpecs(), pos, hit.getLocation(), storage);
        // The cast holds because the client returned above.
        storage.clickPart((ServerPlayer) player, part, player.isSecondaryUseActive());
        return InteractionResult.SUCCESS_SERVER;
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (!state.hasProperty(FurnitureProps.OPEN) || !state.getValue(FurnitureProps.OPEN)) return;
        if (!(level.getBlockEntity(pos) instanceof StorageBlockEntity storage)) return;
        if (storage.reclamp()) return;
        // Clear the open flag only once no part is open or still waiting.
        if (OpenGuard.anyOpenOrWait(storage)) return;
        // UPDATE_ALL updates neighbours and clients so the change is seen.
        level.setBlock(pos, state.setValue(FurnitureProps.OPEN, false), Block.UPDATE_ALL);
    }

    /**
     * Kind-specific right-click behavior: a stove's switch toggles its heat. Returns true when
     * the click is consumed; part selection is skipped then.
     */
    protected boolean onSpecialUse(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit, StorageBlockEntity storage) {
        // Only stoves with a LIT property have a switch; every other block goes straight to part
        // selection.
        if ("stove".equals(spec.kind) && state.hasProperty(BlockStateProperties.LIT)) {
            // Only a click in the switch area toggles the heat.
            Vec3 click = toModel(state, hit.getLocation().subtract(pos.getX(), pos.getY(), pos.getZ()));
            // Outside the switch area the click falls through to part selection.
            if (click.y < 0.7375 || click.y > 0.8875 || click.z < 0.84375) return false;
            if (!level.isClientSide()) {
                boolean lit = !state.getValue(BlockStateProperties.LIT);
                // Power-gated: switching on needs the block to be powered.
                if (lit && !state.getValue(BlockStateProperties.POWERED)) {
                    player.sendOverlayMessage(Component.translatable("message.b7_furniture.no_power"));
                } else {
                    level.setBlock(pos, state.setValue(BlockStateProperties.LIT, lit), Block.UPDATE_ALL);
                    // A higher pitch for switching on, a lower one for switching off.
                    level.playSound(null, pos, ModSounds.SWITCH_CLICK.get(), SoundSource.BLOCKS, 0.5F, lit ? 1.1F : 0.9F);
                }
            }
            // Returned on both sides so the client also treats the click as consumed.
            return true;
        }
        return false;
    }

    /** Index of the part whose handle box lies nearest to the click point in model space; 0 if there are no parts. */
    public static int partAt(BlockState state, List<PartSpec> parts, BlockPos pos, Vec3 hit, StorageBlockEntity storage) {
        // With no parts, index 0 is still returned and passed on to clickPart.
        if (parts.isEmpty()) return 0;
        // Scaled to pixels to match the handle boxes.
        Vec3 local = toModel(state, hit.subtract(pos.getX(), pos.getY(), pos.getZ())).scale(16.0);
        int best = 0;
        double bestDist = Double.MAX_VALUE;
        for (int index = 0; index < parts.size(); index++) {
            double[] part = parts.get(index).handle();
            // Clamping gives the nearest point of the handle box, so a click inside a box has
            // distance 0. Math.clamp throws if a box minimum exceeds its maximum, so handles must
            // be stored as min x, y, z then max x, y, z.
            double dist = local.distanceToSqr(Math.clamp(local.x, part[0], part[3]), Math.clamp(local.y, part[1], part[4]), Math.clamp(local.z, part[2], part[5]));
            // Strict comparison means equal distances go to the lower index.
            if (dist < bestDist) {
                bestDist = dist;
                best = index;
            }
        }
        return best;
    }

    /**
     * Transfers a point relative to the block origin into model space by undoing the
     * block's quarter turns around the block centre.
     */
    public static Vec3 toModel(BlockState state, Vec3 local) {
        // Rotation happens around the block centre, so the point is shifted by half a block first.
        double x = local.x - 0.5;
        double z = local.z - 0.5;
        for (int turns = 0; turns < turns(state); turns++) {
            // Each pass maps (x, z) to (z, -x); e.g. block point x 1, z 0.5 becomes x 0.5, z 0
            // after one turn. y is never changed.
            double rx = z;
            double rz = -x;
            x = rx;
            z = rz;
        }
        return new Vec3(x + 0.5, local.y, z + 0.5);
    }
}
