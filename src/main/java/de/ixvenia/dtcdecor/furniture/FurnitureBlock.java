/*
 * Routes hand clicks on a furniture piece to its block entity and keeps the block's OPEN property
 * in step with the parts' openness. On the server, a click is mapped to the part whose selector
 * box lies closest to the hit point, and that part index goes to the entity's click. Pieces placed
 * by a player are flagged on the entity. While OPEN is set, every neighbour shape update schedules
 * a tick, and that tick first clamps parts to their clearance and then clears OPEN once the guard
 * reports nothing open and nothing waiting.
 */
package de.ixvenia.dtcdecor.furniture;

import de.calsator.deko.blink.OpenGuard;
import de.ixvenia.dtcdecor.block.DecorBlock;
import de.ixvenia.dtcdecor.spec.BlockSpec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Block shared by all furniture pieces; the parts and compartments live in the block entity's data.
 */
public class FurnitureBlock extends DecorBlock implements EntityBlock {

    public FurnitureBlock(BlockSpec spec, Properties props) {
        super(spec, props);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FurnitureBlockEntity(pos, state);
    }

    /** Pieces placed by a player are marked, so their compartments roll no loot. */
    @Override
    public void setPlacedBy(
        Level level, BlockPos pos, BlockState state,
        net.minecraft.world.entity.@Nullable LivingEntity placer, net.minecraft.world.item.ItemStack stack
    ) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Only a server-side player placer sets the flag; any other placer leaves loot rolling
        // enabled.
        if (!level.isClientSide()
            && placer instanceof net.minecraft.world.entity.player.Player
            && level.getBlockEntity(pos) instanceof FurnitureBlockEntity fbe) {
            fbe.markPlaced();
        }
    }

    /** Hand-click on the part under the crosshair. */
    @Override
    protected InteractionResult useWithoutItem(
        BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit
    ) {
        // With immersive loot enabled, hand clicks are passed on instead of handled here.
        if (FurnitureMechanism.immersiveLoot()) {
            return InteractionResult.PASS;
        }
        if (!(level.getBlockEntity(pos) instanceof FurnitureBlockEntity fbe)
            || fbe.data() == null || fbe.partCount() == 0) {
            return InteractionResult.PASS;
        }
        // The client only confirms the swing; picking the part and moving it happen solely on the
        // server.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        int hit0 = nearestPart(fbe, pos, hit.getLocation());
        // The cast relies on this running server-side; sneaking (secondary use) is passed as the
        // alive flag.
        fbe.click((net.minecraft.server.level.ServerPlayer) player, hit0, player.isSecondaryUseActive());
        return InteractionResult.SUCCESS_SERVER;
    }

    /**
     * The part whose selector box (in model pixels) lies closest to the hit position.
     */
    public static int nearestPart(FurnitureBlockEntity fbe, BlockPos base, Vec3 hit) {
        FurnitureData.Furniture data = fbe.data();
        // With no parts, index 0 is returned without touching the hit.
        if (data == null || data.parts().isEmpty()) return 0;
        // The hit is made relative to the block corner, rotated into the model's frame by yaw,
        // then scaled to model pixels (1 block = 16).
        Vec3 local = FurnitureData.toModel(fbe.yaw(), hit.subtract(base.getX(), base.getY(), base.getZ()))
            .scale(16.0);
        int best = 0;
        double bestDist = Double.MAX_VALUE;
        for (int i = 0; i < data.parts().size(); i++) {
            double[] s = data.parts().get(i).selector();
            // Per-axis gap from the point to the box: zero inside the range, otherwise the
            // distance to the nearer face, e.g. s[0]=2, s[3]=6, x=8 gives 2.
            double dx = Math.max(Math.max(s[0] - local.x, 0.0), local.x - s[3]);
            double dy = Math.max(Math.max(s[1] - local.y, 0.0), local.y - s[4]);
            double dz = Math.max(Math.max(s[2] - local.z, 0.0), local.z - s[5]);
            double d = dx * dx + dy * dy + dz * dz;
            // Strict comparison keeps the earlier part on ties, so overlapping boxes that both
            // contain the point resolve to the lower index.
            if (d < bestDist) {
                bestDist = d;
                best = i;
            }
        }
        return best;
    }

    @Override
    protected BlockState updateShape(
        BlockState state, net.minecraft.world.level.LevelReader level, net.minecraft.world.level.ScheduledTickAccess ticks,
        BlockPos pos, Direction dir, BlockPos neighborPos, BlockState neighborState, RandomSource random
    ) {
        // While open, re-check the parts' clearance on the next tick.
        if (state.hasProperty(net.minecraft.world.level.block.state.properties.BlockStateProperties.OPEN)
            && state.getValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.OPEN)) {
            // A neighbour change can shrink a part's clearance, so the tick re-checks it one tick
            // later.
            ticks.scheduleTick(pos, this, 1);
        }
        return super.updateShape(state, level, ticks, pos, dir, neighborPos, neighborState, random);
    }

    @Override
    protected void tick(BlockState state, net.minecraft.server.level.ServerLevel level, BlockPos pos, RandomSource random) {
        if (!state.hasProperty(net.minecraft.world.level.block.state.properties.BlockStateProperties.OPEN)
            || !state.getValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.OPEN)) {
            return;
        }
        if (level.getBlockEntity(pos) instanceof FurnitureBlockEntity fbe) {
            // When a part was clamped, OPEN is left as is this tick; reclamp has already updated
            // the state and clients.
            if (fbe.reclamp()) return;        // a part was clamped
            // OPEN is cleared only when the guard reports nothing open and no wait. UPDATE_ALL
            // notifies neighbours and sends the change to clients.
            if (!OpenGuard.anyOpenOrWait(fbe)) {
                level.setBlock(pos, state.setValue(
                    net.minecraft.world.level.block.state.properties.BlockStateProperties.OPEN, false), Block.UPDATE_ALL);
            }
        }
    }

}
