package de.sevendaystocraft.settlements.runtime.interaction;

import de.calsator.neofab.neoforge.common.NeoForge;
import de.calsator.neofab.neoforge.event.entity.player.PlayerInteractEvent;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/**
 * Stand-in for b7_settlements' door interaction service: when a player uses a door (a block that
 * opens and holds no container), it asks whether he may use every protected position of the door
 * and refuses the use when he may not.
 */
public final class DoorInteractionService {
    private DoorInteractionService() {}

    /** Listens for the players' uses of blocks. */
    public static void register() {
        NeoForge.EVENT_BUS.addListener(PlayerInteractEvent.RightClickBlock.class, DoorInteractionService::use);
    }

    private static void use(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getEntity() instanceof ServerPlayer player)) return;
        BlockState state = level.getBlockState(event.getPos());
        if (!state.hasProperty(BlockStateProperties.OPEN) || level.getBlockEntity(event.getPos()) instanceof Container) return;
        if (!mayUseAllProtectedPositions(player, level, event.getPos(), state)) {
            player.sendOverlayMessage(Component.literal("This door is protected"));
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
        }
    }

    /**
     * Whether the player may use the door at every position it takes: the one used and, for a
     * door two blocks high, its other half.
     */
    public static boolean mayUseAllProtectedPositions(ServerPlayer player, ServerLevel level, BlockPos pos, BlockState state) {
        BlockPos other = !state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF) ? pos
                : state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.LOWER ? pos.above() : pos.below();
        for (BlockPos at : List.of(pos, other)) {
            if (!level.mayInteract(player, at)) return false;
        }
        return true;
    }
}
