package de.ixvenia.dtcfurniture.blockentity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The block entity of a display piece (a plate, a stand): it shows exactly one item, which the
 * renderer draws at the spec's display height. The item is saved, sent to clients and dropped
 * when the block goes.
 */
public class DisplayBlockEntity extends BlockEntity {
    /** Tag key of the shown item. */
    public static final String TAG_ITEM = "Item";

    private ItemStack item = ItemStack.EMPTY;

    public DisplayBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** The shown item; empty when nothing is on display. */
    public ItemStack item() {
        return item;
    }

    /**
     * Puts one item of {@code held} on display, taking it from the stack. Returns false, leaving
     * the stack alone, when something is already shown or the stack is empty.
     */
    public boolean place(ItemStack held) {
        if (!item.isEmpty() || held.isEmpty()) {
            return false;
        }
        item = held.split(1);
        changed();
        return true;
    }

    /** Takes the shown item off the display; empty when there was none. */
    public ItemStack take() {
        ItemStack taken = item;
        item = ItemStack.EMPTY;
        if (!taken.isEmpty()) {
            changed();
        }
        return taken;
    }

    /** Saves and sends the new item to the clients that see this block. */
    private void changed() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            BlockState state = getBlockState();
            level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        if (level != null && !item.isEmpty()) {
            Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, item);
        }
        // Cleared so the item cannot be dropped a second time.
        item = ItemStack.EMPTY;
        super.preRemoveSideEffects(pos, state);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        item = input.read(TAG_ITEM, ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        if (!item.isEmpty()) {
            output.store(TAG_ITEM, ItemStack.OPTIONAL_CODEC, item);
        }
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /** Clients get the shown item; an empty display sends an empty tag, which clears it there. */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveCustomOnly(registries);
    }
}
