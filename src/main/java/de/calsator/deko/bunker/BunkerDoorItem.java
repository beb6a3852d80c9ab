/*
 * Places a whole bunker door assembly from one click. It faces the door toward the player and
 * shifts the clicked cell by the kind's anchor to get the assembly origin. Then it checks that
 * every cell is in the world and replaceable. The client stops there, while the server places all
 * parts, registers an owner for lockable kinds, plays a sound and uses up one item.
 */
package de.calsator.deko.bunker;

import de.calsator.deko.roller.B7TuerSchloss;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;

/** Places a whole bunker door assembly. */
public final class BunkerDoorItem extends BlockItem {
    private final BunkerDoorKind kind;

    public BunkerDoorItem(BunkerDoorBlock block, Item.Properties properties) {
        super(block, properties);
        this.kind = block.kind();
    }

    @Override
    public InteractionResult place(BlockPlaceContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        BlockPos clicked = context.getClickedPos();
        // the door faces the player
        Direction facing = context.getHorizontalDirection().getOpposite();
        // shift from the clicked cell to the assembly origin
        int[] anchor = kind.anchor();
        // The anchor is the assembly cell the click stands for; subtracting its offset for this
        // facing gives the origin.
        BlockPos origin = clicked.subtract(
                BunkerDoorShapes.cellOffset(facing, anchor[0], anchor[1], anchor[2]));
        BunkerDoorBlock block = (BunkerDoorBlock) getBlock();
        // every cell must be inside the world and replaceable
        for (int part = 0; part < kind.partCount(); part++) {
            BlockPos at = block.cellPos(origin, facing, part);
            if (!level.isInWorldBounds(at)
                    || !level.getBlockState(at).canBeReplaced(context)) {
                if (player != null && !level.isClientSide()) {
                    player.sendOverlayMessage(Component.translatable(
                            "message.b7_furniture.bunker.no_space",
                            kind.width(), kind.height(), kind.depth()));
                }
                return InteractionResult.FAIL;
            }
        }
        // The client reports success after the space check without placing anything.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        // Roller kinds pass Boolean.FALSE, every other kind passes null.
        block.placeAssembly(level, origin, facing, kind.isRoller() ? Boolean.FALSE : null);
        if (B7TuerSchloss.abschliessbar(kind) && player != null
                && level instanceof ServerLevel sl) {
            // The owner is recorded at the origin cell.
            B7TuerSchloss.besitzerNeu(sl, origin, player.getUUID());
        }
        level.playSound(null, clicked, SoundEvents.NETHERITE_BLOCK_PLACE,
                SoundSource.BLOCKS, 1.0f, 0.6f);
        level.gameEvent(player, GameEvent.BLOCK_PLACE, clicked);
        ItemStack stack = context.getItemInHand();
        // Creative players keep the item, while without a player the item is still used up.
        if (player == null || !player.getAbilities().instabuild) {
            stack.shrink(1);
        }
        return InteractionResult.SUCCESS_SERVER;
    }

    public BunkerDoorKind kind() {
        return kind;
    }
}
