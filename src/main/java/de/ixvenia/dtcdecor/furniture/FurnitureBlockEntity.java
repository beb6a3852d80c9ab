package de.ixvenia.dtcdecor.furniture;

import de.calsator.deko.blink.OpenGuard;
import de.calsator.deko.blink.OpenHandover;
import de.ixvenia.dtcdecor.DtcDecor;
import de.ixvenia.dtcdecor.registry.ModRegistry;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * Block entity of a furniture piece: the openness of every part plus the items of all
 * its compartments in one list.
 */
public class FurnitureBlockEntity extends BlockEntity {
    public static final String TAG_PARTS = "Parts";
    /** Openness below which the first viewer swings a part fully open. */
    public static final int REACHABLE = 0x55;

    /**
     * Null when no furniture entry exists for this block's path. Then every per-part array and the
     * item list have length 0.
     */
    private final FurnitureData.@Nullable Furniture data;
    private net.minecraft.core.NonNullList<net.minecraft.world.item.ItemStack> items;
    private final byte[] parts;
    /** One bit per compartment: already unpacked from the loot table. */
    private int looted;
    /** Placed by a player: compartments roll no loot. */
    private boolean placed;
    /** Loot seed shared by the whole piece; each compartment adds its own offset. */
    private long lootSeed;
    /** Number of open compartment screens per part. */
    private final int[] viewers;
    /** Openness of each part before its first viewer opened it (`-1`: none). */
    private final int[] before;
    /** Client-side displayed openness per part (0..1). */
    public final float[] visual;
    public int heldPart = -1;
    public long visualNanos;

    public FurnitureBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistry.FURNITURE.get(), pos, state);
        this.data = FurnitureData.get(BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath());
        int n = data == null ? 0 : data.parts().size();
        this.parts = new byte[n];
        this.visual = new float[n];
        this.viewers = new int[n];
        this.before = new int[n];
        java.util.Arrays.fill(this.before, -1);
        this.items = net.minecraft.core.NonNullList.withSize(
            data == null ? 0 : data.capacity(), net.minecraft.world.item.ItemStack.EMPTY);
    }

    public FurnitureData.@Nullable Furniture data() {
        return data;
    }

    public int partCount() {
        return parts.length;
    }

    public int openness(int part) {
        // Openness is stored in signed bytes. Masking maps it to 0..255, so a stored byte -1 reads
        // as 255.
        return part < 0 || part >= parts.length ? 0 : parts[part] & 0xFF;
    }

    /** Whether any part of this piece is open. */
    public boolean anyOpen() {
        for (byte b : parts) {
            // Any non-zero byte counts as open, whatever its sign.
            if (b != 0) return true;
        }
        return false;
    }

    /** Yaw of the piece. */
    public int yaw() {
        return data == null ? 0 : data.yaw(getBlockState());
    }

    /** Whether a player has this part's compartment open. */
    public boolean held(int part) {
        return part >= 0 && part < viewers.length && viewers[part] > 0;
    }

    /**
     * Client-side prediction of a part's openness.
     */
    public void predict(int part, int degrees) {
        if (level != null && level.isClientSide() && part >= 0 && part < parts.length) {
            // Client only. The next update packet overwrites the prediction through readParts.
            parts[part] = (byte) Math.clamp(degrees, 0, 255);
        }
    }

    /** Marks the piece as placed by a player. */
    void markPlaced() {
        placed = true;
        setChanged();
    }

    public boolean placed() {
        return placed;
    }

    /** The measured clearance of one part; 255 if it cannot be measured. */
    public int clearance(int part) {
        if (level == null || data == null || part < 0 || part >= parts.length) return 255;
        try {
            // A failed measurement counts as full clearance (255), so it never blocks motion.
            return Clearance.toByte(Clearance.limit(data.parts().get(part), yaw(), worldPosition, level));
        } catch (RuntimeException e) {
            return 255;
        }
    }

    /**
     * Changes a part's openness; opening is clamped to the part's clearance. With `alive`
     * the change is applied even if the value stays the same.
     */
    public void applyMotion(net.minecraft.server.level.@Nullable ServerPlayer by, int part, int target, float drive, boolean alive) {
        // The guard is gripped before any argument check, even for an invalid part.
        OpenGuard.grip(this, by, alive);
        if (level == null || data == null || part < 0 || part >= parts.length) return;
        if (!data.parts().get(part).moves()) return;
        int cur = openness(part);
        int next = Math.clamp(target, 0, 255);
        // Opening is capped at the clearance, but never below the current value, so an over-open
        // part is not pushed shut here. For example, cur 40, clearance 20 and target 255 give next
        // = 40. Closing is never capped.
        if (next > cur) next = Math.min(next, Math.max(cur, clearance(part)));
        // With alive, sounds, updates and contents handling run even when the value does not
        // change.
        if (cur == next && !alive) return;
        parts[part] = (byte) next;
        MotionSounds.onMoved(level, worldPosition, data.parts().get(part), cur, next, drive, by);
        afterPartsChanged();
        ContentsService.moved(this, part, next, by);
    }

    /** Clamps open parts back to their clearance. Returns whether a part was clamped. */
    public boolean reclamp() {
        if (level == null || level.isClientSide()) return false;
        boolean changed = false;
        for (int i = 0; i < parts.length; i++) {
            int cur = openness(i);
            // Closed parts need no clearance check.
            if (cur == 0) continue;
            int allowed = clearance(i);
            if (cur > allowed) {
                // Unlike applyMotion, this may pull a part below its current openness.
                parts[i] = (byte) allowed;
                changed = true;
                ContentsService.moved(this, i, allowed, null);
            }
        }
        if (changed) afterPartsChanged();
        return changed;
    }

    /** Updates the OPEN state and clients after any change of openness. */
    private void afterPartsChanged() {
        OpenGuard.moved(this);
        setChanged();
        if (level != null && !level.isClientSide()) {
            BlockState cur = getBlockState();
            boolean open = anyOpen();
            if (open
                && cur.hasProperty(net.minecraft.world.level.block.state.properties.BlockStateProperties.OPEN)
                && !cur.getValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.OPEN)) {
                // The first opening sets OPEN. That goes through setBlockState and so reaches
                // OpenHandover.
                level.setBlock(worldPosition, cur.setValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.OPEN, true), Block.UPDATE_ALL);
            } else {
                // UPDATE_CLIENTS sends the block to clients, whose update packet carries the new openness.
                level.sendBlockUpdated(worldPosition, cur, cur, Block.UPDATE_CLIENTS);
                // All parts closed: the block tick clears OPEN.
                if (!open
                    && cur.hasProperty(net.minecraft.world.level.block.state.properties.BlockStateProperties.OPEN)
                    && cur.getValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.OPEN)) {
                    // OPEN is not cleared here. FurnitureBlock.tick clears it 8 ticks later, after
                    // the guard has had its say.
                    level.scheduleTick(worldPosition, cur.getBlock(), 8);
                }
            }
        }
    }

    /** Click on a part: moves it and, without immersive loot, opens its compartment. */
    public void click(net.minecraft.server.level.ServerPlayer player, int part, boolean alive) {
        if (data == null || data.parts().isEmpty()) return;
        // Out-of-range part indices fall back to the first or last part.
        int p = Math.clamp(part, 0, parts.length - 1);
        FurnitureData.Part part0 = data.parts().get(p);
        if (FurnitureMechanism.immersiveLoot()) {
            // A plain click first tries the loot screen and stops if it opened. Otherwise it
            // toggles: a closed part opens fully, and anything else closes. Positive drive means
            // opening, negative means closing.
            if (!alive && openLootScreen(player)) return;
            if (part0.moves()) {
                applyMotion(player, p, openness(p) == 0 && !alive ? 255 : 0,
                    openness(p) == 0 ? 1.6f : -1.2f, true);
            }
            return;
        }
        // A sneak click only closes the part and opens no menu.
        if (alive) {
            applyMotion(player, p, 0, -1.2f, true);
            return;
        }
        // The menu opens even when the part is already partly open, or when clearance kept it
        // shut.
        if (openness(p) == 0) applyMotion(player, p, 255, 1.6f, true);
        openMenu(player, p);
    }

    /** A viewer opened the part's compartment; the first one swings a barely open part open. */
    public void viewOpened(net.minecraft.server.level.@Nullable ServerPlayer by, int part) {
        if (part < 0 || part >= parts.length) return;
        // The post-increment lets only the first viewer (count 0 → 1) go further. The count still
        // rises when data is null.
        if (viewers[part]++ != 0 || data == null) return;
        // Parts that do not move, or are already at least REACHABLE, keep before at -1, so the
        // last viewer changes nothing.
        if (!data.parts().get(part).moves() || openness(part) >= REACHABLE) return;
        before[part] = openness(part);
        applyMotion(by, part, 255, 1.6f, true);
    }

    /** A viewer closed the part's compartment; the last one restores the earlier openness. */
    public void viewClosed(net.minecraft.server.level.@Nullable ServerPlayer by, int part) {
        if (part < 0 || part >= parts.length || viewers[part] == 0) return;
        // Only the last viewer restores, and only if the first viewer moved the part.
        if (--viewers[part] != 0 || before[part] < 0) return;
        int restore = before[part];
        before[part] = -1;
        // The drive sign follows the direction of travel.
        applyMotion(by, part, restore, restore < openness(part) ? -1.2f : 1.2f, true);
    }

    /**
     * Opens the loot screen if the player's line of sight hits this block.
     */
    private boolean openLootScreen(net.minecraft.server.level.ServerPlayer player) {
        if (level == null) return false;
        net.minecraft.world.phys.Vec3 eye = player.getEyePosition();
        // Reach gets a 0.25 margin so a ray aimed at the block's edge still hits it.
        net.minecraft.world.phys.Vec3 end = eye.add(player.getLookAngle().scale(player.blockInteractionRange() + 0.25));
        net.minecraft.world.phys.BlockHitResult ray = level.clip(new net.minecraft.world.level.ClipContext(
            eye, end, net.minecraft.world.level.ClipContext.Block.OUTLINE,
            net.minecraft.world.level.ClipContext.Fluid.NONE, player));
        if (ray.getType() == net.minecraft.world.phys.HitResult.Type.BLOCK && ray.getBlockPos().equals(worldPosition)) {
            Boolean opened = IlBridge.tryOpen(player);
            // A null answer counts as not opened.
            return opened != null && opened;
        }
        return false;
    }

    /** Copies of a compartment's items. */
    List<net.minecraft.world.item.ItemStack> compartmentItems(int part) {
        if (data == null || part < 0 || part >= parts.length) return List.of();
        // Compartments share one item list. Part p starts at data.offset(p), so offset 27 with
        // capacity 9 covers indices 27..35.
        int offset = data.offset(part);
        int capacity = data.parts().get(part).capacity();
        java.util.List<net.minecraft.world.item.ItemStack> view = new java.util.ArrayList<>(capacity);
        // The loop also stops at the end of the item list.
        for (int i = 0; i < capacity && offset + i < items.size(); i++) {
            view.add(items.get(offset + i).copy());
        }
        return view;
    }

    /** Removes and returns one slot of a compartment. */
    net.minecraft.world.item.ItemStack takeOwn(int part, int slot) {
        if (data == null || part < 0 || part >= parts.length) {
            return net.minecraft.world.item.ItemStack.EMPTY;
        }
        if (slot < 0 || slot >= data.parts().get(part).capacity()) {
            return net.minecraft.world.item.ItemStack.EMPTY;
        }
        int i = data.offset(part) + slot;
        if (i >= items.size() || items.get(i).isEmpty()) {
            return net.minecraft.world.item.ItemStack.EMPTY;
        }
        // The stored stack itself is returned, and its slot is left empty.
        net.minecraft.world.item.ItemStack taken = items.get(i);
        items.set(i, net.minecraft.world.item.ItemStack.EMPTY);
        setChanged();
        return taken;
    }

    void unpackFor(net.minecraft.server.level.ServerPlayer by, int part) {
        if (part < 0 || part >= parts.length) return;
        unpackLoot(by, part);
    }

    private void openMenu(net.minecraft.server.level.ServerPlayer player, int part) {
        if (data == null || level == null) return;
        FurnitureData.Part p = data.parts().get(part);
        unpackLoot(player, part);
        int rows = p.rows();
        CompartmentContainer menu = new CompartmentContainer(this, part, data.offset(part), p.capacity());
        // Title is the block name; pieces with several compartments number them.
        net.minecraft.network.chat.MutableComponent title = net.minecraft.network.chat.Component
            .translatable(getBlockState().getBlock().getDescriptionId());
        // Multi-compartment pieces get a suffix such as " (2/3)".
        if (data.parts().size() > 1) title = title.copy().append(" (" + (part + 1) + "/" + data.parts().size() + ")");
        player.openMenu(new net.minecraft.world.SimpleMenuProvider(
            (id, inv, pl) -> new net.minecraft.world.inventory.ChestMenu(menuType(rows), id, inv, menu, rows),
            title));
    }

    private static net.minecraft.world.inventory.MenuType<net.minecraft.world.inventory.ChestMenu> menuType(int rows) {
        // Row count 3 and any unlisted value use the 9x3 screen.
        return switch (rows) {
            case 1 -> net.minecraft.world.inventory.MenuType.GENERIC_9x1;
            case 2 -> net.minecraft.world.inventory.MenuType.GENERIC_9x2;
            case 4 -> net.minecraft.world.inventory.MenuType.GENERIC_9x4;
            case 5 -> net.minecraft.world.inventory.MenuType.GENERIC_9x5;
            case 6 -> net.minecraft.world.inventory.MenuType.GENERIC_9x6;
            default -> net.minecraft.world.inventory.MenuType.GENERIC_9x3;
        };
    }

    /**
     * Fills a compartment once from its loot table, using the piece's seed plus a per-part offset.
     * Pieces placed by a player roll nothing.
     */
    private void unpackLoot(net.minecraft.server.level.ServerPlayer player, int part) {
        if (placed || data == null || (looted & (1 << part)) != 0 || !(level instanceof net.minecraft.server.level.ServerLevel sl)) return;
        // The bit is set and saved before rolling, so a compartment is unpacked at most once.
        looted |= 1 << part;
        setChanged();
        FurnitureData.Part p = data.parts().get(part);
        net.minecraft.resources.ResourceKey<net.minecraft.world.level.storage.loot.LootTable> key =
            net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.LOOT_TABLE,
                DtcDecor.id(p.lootTable()));
        net.minecraft.world.level.storage.loot.LootTable table = sl.getServer().reloadableRegistries().getLootTable(key);
        // A seed of 0 means none has been drawn yet. Once drawn it is saved, and each part rolls
        // with seed + part × 31. For example, part 2 uses seed + 62.
        if (lootSeed == 0) lootSeed = sl.getRandom().nextLong();
        net.minecraft.world.SimpleContainer rolled = new net.minecraft.world.SimpleContainer(p.capacity());
        table.fill(rolled, new net.minecraft.world.level.storage.loot.LootParams.Builder(sl)
                .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.ORIGIN, net.minecraft.world.phys.Vec3.atCenterOf(worldPosition))
                .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.THIS_ENTITY, player)
                .withLuck(player.getLuck())
                .create(net.minecraft.world.level.storage.loot.parameters.LootContextParamSets.CHEST),
            lootSeed + part * 31L);
        int offset = data.offset(part);
        for (int i = 0; i < p.capacity(); i++) {
            // Rolled items go only into empty slots. Items already present stay.
            if (items.get(offset + i).isEmpty()) items.set(offset + i, rolled.getItem(i));
        }
    }

    /** The items of all compartments. */
    net.minecraft.core.NonNullList<net.minecraft.world.item.ItemStack> items() {
        return items;
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // All compartments' items drop before the block is removed.
        if (level != null) net.minecraft.world.Containers.dropContents(level, pos, items);
        super.preRemoveSideEffects(pos, state);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // The list is sized from the current furniture data, not from the save.
        items = net.minecraft.core.NonNullList.withSize(data == null ? 0 : data.capacity(),
            net.minecraft.world.item.ItemStack.EMPTY);
        ContainerHelper.loadAllItems(input, items);
        // Missing keys read as not looted, not placed, and no seed.
        looted = input.getIntOr("Looted", 0);
        placed = input.getBooleanOr("Placed", false);
        lootSeed = input.getLongOr("LootSeed", 0);
        readParts(input);
    }

    private void readParts(ValueInput input) {
        input.getIntArray(TAG_PARTS).ifPresent(arr -> {
            // Only the overlap is copied when the saved array and the part count differ in length.
            for (int i = 0; i < parts.length && i < arr.length; i++) {
                parts[i] = (byte) Math.clamp(arr[i], 0, 255);
                // With no level yet (initial load), visual starts at the stored openness instead
                // of animating from 0. For example, 255 gives 1.0.
                if (level == null) visual[i] = (parts[i] & 0xFF) / 255f;
            }
        });
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, items);
        output.putInt("Looted", looted);
        output.putBoolean("Placed", placed);
        output.putLong("LootSeed", lootSeed);
        output.putIntArray(TAG_PARTS, partsArray());
    }

    private int[] partsArray() {
        int[] arr = new int[parts.length];
        for (int i = 0; i < parts.length; i++) arr[i] = parts[i] & 0xFF;
        return arr;
    }

    // --- Sync: part openness rides the block update packet -------

    @Override
    public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(net.minecraft.core.HolderLookup.Provider pool) {
        // Only openness is synced. Items never go to clients through this tag.
        CompoundTag tag = new CompoundTag();
        tag.putIntArray(TAG_PARTS, partsArray());
        return tag;
    }

    @Override
    public void handleUpdateTag(ValueInput input) {
        // Initial chunk data and later update packets both take the same path.
        readParts(input);
    }

    @Override
    public void onDataPacket(net.minecraft.network.Connection connection, ValueInput input) {
        readParts(input);
    }

    /** Parts saved open show their contents once loaded, as if they had just moved there. */
    @Override
    public void onLoad() {
        super.onLoad();
        if (level instanceof net.minecraft.server.level.ServerLevel serverLevel && anyOpen()) {
            // Deferred to the server thread, so the piece stands in its level when it is read.
            serverLevel.getServer().execute(() -> {
                for (int i = 0; i < parts.length && !isRemoved(); i++) ContentsService.moved(this, i, openness(i), null);
            });
        }
    }

    /** Passes changes of the OPEN property on to OpenHandover. */
    @Override
    public void setBlockState(BlockState newState) {
        // The old state is taken before super replaces it, so OpenHandover sees the change of
        // OPEN.
        BlockState old = getBlockState();
        super.setBlockState(newState);
        OpenHandover.onState(this, old, newState, net.minecraft.world.level.block.state.properties.BlockStateProperties.OPEN);
    }
}
