package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/**
 * Stand-in for Minecraft's loot tables, reduced to what block drops need: each pool's
 * {@code minecraft:item} entries, read from {@code data/<ns>/loot_table/blocks/<path>.json}.
 */
public final class LootTable {
    private LootTable() {}

    /** The stacks the block's loot table drops; none when the block has no table. */
    public static List<ItemStack> blockDrops(Block block) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        List<ItemStack> drops = new ArrayList<>();
        if (id == null) return drops;
        String path = "/data/" + id.getNamespace() + "/loot_table/blocks/" + id.getPath() + ".json";
        try (InputStream in = LootTable.class.getResourceAsStream(path)) {
            if (in == null) return drops;
            JsonObject table = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement pool : table.getAsJsonArray("pools")) {
                for (JsonElement entry : pool.getAsJsonObject().getAsJsonArray("entries")) {
                    JsonObject e = entry.getAsJsonObject();
                    if (!"minecraft:item".equals(e.get("type").getAsString())) continue;
                    drops.add(new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(e.get("name").getAsString()))));
                }
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return drops;
    }
}
