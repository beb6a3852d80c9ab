/*
 * Reads tables straight from classpath JSON rather than from the game's loaded registry, and
 * handles only the entry types, functions and conditions listed below.
 */
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import org.jspecify.annotations.Nullable;

/**
 * Stand-in for Minecraft's loot tables, read from {@code data/<ns>/loot_table/<path>.json}. A
 * table has pools; each pool rolls a number of times ({@code rolls}: a number or
 * {@code {min, max}}) and picks one of its entries by {@code weight}. Entries are
 * {@code minecraft:item} (with an optional {@code minecraft:set_count} function) or
 * {@code minecraft:empty}. Pools, entries and functions may carry the conditions
 * {@code minecraft:block_state_property}, {@code minecraft:random_chance} and
 * {@code minecraft:match_tool} (an item id or {@code #tag} in {@code predicate.items}; without a
 * tool, as when a block falls with its neighbour, it fails).
 */
public final class LootTable {
    /** The table that gives nothing. */
    public static final LootTable EMPTY = new LootTable(new JsonArray());

    private final JsonArray pools;

    private LootTable(JsonArray pools) {
        this.pools = pools;
    }

    /** The table with the given id, or {@link #EMPTY} when there is none. */
    public static LootTable load(Identifier id) {
        String path = "/data/" + id.getNamespace() + "/loot_table/" + id.getPath() + ".json";
        try (InputStream in = LootTable.class.getResourceAsStream(path)) {
            if (in == null) return EMPTY;
            JsonObject table = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            return new LootTable(table.has("pools") ? table.getAsJsonArray("pools") : new JsonArray());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** What the block's table ({@code <ns>:blocks/<path>}) drops for the state broken with the tool (empty: none); nothing without a table. */
    public static List<ItemStack> blockDrops(BlockState state, RandomSource random, ItemStack tool) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        if (id == null) return new ArrayList<>();
        return load(Identifier.fromNamespaceAndPath(id.getNamespace(), "blocks/" + id.getPath())).roll(state, random, 0, tool);
    }

    /** Rolls the table into random empty slots of the container; what finds no slot is lost. */
    public void fill(Container container, LootParams params, long seed) {
        RandomSource random = RandomSource.create(seed);
        List<Integer> free = new ArrayList<>();
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            if (container.getItem(slot).isEmpty()) free.add(slot);
        }
        // Each rolled stack goes whole into one slot, whereas the game shuffles the stacks and
        // splits them across the empty slots.
        for (ItemStack stack : roll(null, random, params.getLuck(), ItemStack.EMPTY)) {
            if (free.isEmpty()) return;
            container.setItem(free.remove(random.nextInt(free.size())), stack);
        }
    }

    private List<ItemStack> roll(@Nullable BlockState state, RandomSource random, float luck, ItemStack tool) {
        List<ItemStack> out = new ArrayList<>();
        for (JsonElement element : pools) {
            JsonObject pool = element.getAsJsonObject();
            if (!passes(pool, state, random, tool)) continue;
            // The bonus is floored to a whole number before it is multiplied by luck, unlike the
            // game, which floors the product, so a bonus of 0.5 with luck 2 adds 0 rolls here but
            // 1 in the game.
            int rolls = number(pool.get("rolls"), random, 1)
                    + (int) Math.floor(number(pool.get("bonus_rolls"), random, 0) * luck);
            List<JsonObject> entries = new ArrayList<>();
            int total = 0;
            for (JsonElement e : pool.has("entries") ? pool.getAsJsonArray("entries") : new JsonArray()) {
                JsonObject entry = e.getAsJsonObject();
                if (!passes(entry, state, random, tool)) continue;
                entries.add(entry);
                total += weight(entry);
            }
            for (int i = 0; i < rolls && total > 0; i++) {
                int pick = random.nextInt(total);
                for (JsonObject entry : entries) {
                    pick -= weight(entry);
                    if (pick >= 0) continue;
                    ItemStack stack = item(entry, state, random, tool);
                    if (!stack.isEmpty()) out.add(stack);
                    break;
                }
            }
        }
        return out;
    }

    /**
     * An entry's quality is ignored, whereas the game adds quality times luck to the weight.
     */
    private static int weight(JsonObject entry) {
        return entry.has("weight") ? Math.max(0, entry.get("weight").getAsInt()) : 1;
    }

    private static ItemStack item(JsonObject entry, @Nullable BlockState state, RandomSource random, ItemStack tool) {
        if (!"minecraft:item".equals(entry.get("type").getAsString())) return ItemStack.EMPTY;
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(entry.get("name").getAsString())));
        if (entry.has("functions")) {
            for (JsonElement f : entry.getAsJsonArray("functions")) {
                JsonObject function = f.getAsJsonObject();
                if ("minecraft:set_count".equals(function.get("function").getAsString()) && passes(function, state, random, tool)) {
                    stack.setCount(Math.max(0, number(function.get("count"), random, 1)));
                }
            }
        }
        return stack.getCount() > 0 ? stack : ItemStack.EMPTY;
    }

    /** A fixed number, or a uniform pick between {@code min} and {@code max}. */
    private static int number(@Nullable JsonElement value, RandomSource random, int fallback) {
        if (value == null) return fallback;
        if (value.isJsonPrimitive()) return (int) Math.floor(value.getAsDouble());
        JsonObject range = value.getAsJsonObject();
        int min = (int) Math.floor(range.get("min").getAsDouble());
        int max = (int) Math.floor(range.get("max").getAsDouble());
        return max <= min ? min : min + random.nextInt(max - min + 1);
    }

    private static boolean passes(JsonObject holder, @Nullable BlockState state, RandomSource random, ItemStack tool) {
        if (!holder.has("conditions")) return true;
        for (JsonElement c : holder.getAsJsonArray("conditions")) {
            JsonObject condition = c.getAsJsonObject();
            switch (condition.get("condition").getAsString()) {
                case "minecraft:random_chance" -> {
                    if (random.nextFloat() >= condition.get("chance").getAsFloat()) return false;
                }
                case "minecraft:block_state_property" -> {
                    if (state == null || !matches(condition, state)) return false;
                }
                case "minecraft:match_tool" -> {
                    if (tool.isEmpty() || !matchesTool(condition.getAsJsonObject("predicate"), tool)) return false;
                }
                default -> {
                    // conditions this stand-in does not know pass
                }
            }
        }
        return true;
    }

    private static boolean matchesTool(JsonObject predicate, ItemStack tool) {
        if (!predicate.has("items")) return true;
        Identifier id = BuiltInRegistries.ITEM.getKey(tool.getItem());
        // Only a single id or #tag string is read, whereas the game also accepts a list of ids.
        String items = predicate.get("items").getAsString();
        return items.startsWith("#") ? TagLoader.contains(TagKey.create(Registries.ITEM, Identifier.parse(items.substring(1))), id)
                : Identifier.parse(items).equals(id);
    }

    private static boolean matches(JsonObject condition, BlockState state) {
        Block block = state.getBlock();
        if (condition.has("block") && !Identifier.parse(condition.get("block").getAsString()).equals(BuiltInRegistries.BLOCK.getKey(block))) {
            return false;
        }
        if (!condition.has("properties")) return true;
        for (Map.Entry<String, JsonElement> wanted : condition.getAsJsonObject("properties").entrySet()) {
            Property<?> property = block.getStateDefinition().getProperty(wanted.getKey());
            // Only exact string values match, whereas the game also accepts {min, max} ranges
            // here.
            if (property == null || !name(state, property).equals(wanted.getValue().getAsString())) return false;
        }
        return true;
    }

    private static <T extends Comparable<T>> String name(BlockState state, Property<T> property) {
        return property.getName(state.getValue(property));
    }
}
