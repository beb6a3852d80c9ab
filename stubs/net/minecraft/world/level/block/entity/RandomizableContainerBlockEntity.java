package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Stand-in for Minecraft's container block entity that may hold a loot table instead of items
 * until someone first looks inside: then the table is rolled into its slots.
 */
public abstract class RandomizableContainerBlockEntity extends BaseContainerBlockEntity {
    public static final String LOOT_TABLE_TAG = "LootTable";
    public static final String LOOT_TABLE_SEED_TAG = "LootTableSeed";
    private static final ResourceKey<net.minecraft.core.Registry<LootTable>> LOOT_TABLES =
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("loot_table"));

    protected @Nullable ResourceKey<LootTable> lootTable;
    protected long lootTableSeed;

    protected RandomizableContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Reads a pending loot table; true when there is one (then the items are not read). */
    protected boolean tryLoadLootTable(ValueInput input) {
        String id = input.getStringOr(LOOT_TABLE_TAG, "");
        if (id.isEmpty()) {
            lootTable = null;
            return false;
        }
        lootTable = ResourceKey.create(LOOT_TABLES, Identifier.parse(id));
        lootTableSeed = input.getLongOr(LOOT_TABLE_SEED_TAG, 0L);
        return true;
    }

    /** Writes a pending loot table; true when there is one (then the items are not written). */
    protected boolean trySaveLootTable(ValueOutput output) {
        if (lootTable == null) return false;
        output.putString(LOOT_TABLE_TAG, lootTable.identifier().toString());
        if (lootTableSeed != 0L) output.putLong(LOOT_TABLE_SEED_TAG, lootTableSeed);
        return true;
    }

    /** Rolls a pending loot table into the slots (on the server), once. */
    public void unpackLootTable(@Nullable Player player) {
        if (lootTable == null || !(level instanceof ServerLevel server)) return;
        LootTable table = LootTable.load(lootTable.identifier());
        lootTable = null;
        LootParams.Builder params = new LootParams.Builder(server)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(worldPosition));
        if (player != null) params.withParameter(LootContextParams.THIS_ENTITY, player).withLuck(player.getLuck());
        table.fill(this, params.create(LootContextParamSets.CHEST), lootTableSeed);
        setChanged();
    }

    @Override
    public boolean isEmpty() {
        unpackLootTable(null);
        return super.isEmpty();
    }

    @Override
    public ItemStack getItem(int slot) {
        unpackLootTable(null);
        return super.getItem(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        unpackLootTable(null);
        return super.removeItem(slot, amount);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        unpackLootTable(null);
        return super.removeItemNoUpdate(slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        unpackLootTable(null);
        super.setItem(slot, stack);
    }
}
