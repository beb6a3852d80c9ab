/*
 * Carries Macaw furniture, door, fence, stair and bridge content over to DTC Furniture ids while
 * the mod for that namespace is not loaded. Rules are read once, lazily, from a JSON resource into
 * three maps: block rules, item ids and block-entity ids. onRegister turns those maps into
 * registry aliases, and translate maps one block id plus its properties to a target id and
 * properties. fixStateTag, translatePairs and fixStateString wrap translate for tag, flat-array
 * and text forms of a state; fixChunk and fixStructure apply it in place to palettes, and
 * fixBlockEntity rewrites saved block entities against the already-migrated state. Every
 * successful rewrite bumps a shared counter, and metrics reports the counters.
 */
package de.ixvenia.dtcfurniture.migration;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.calsator.neofab.Bruecke;
import de.calsator.neofab.bus.api.SubscribeEvent;
import de.calsator.neofab.fml.ModList;
import de.calsator.neofab.fml.common.EventBusSubscriber;
import de.calsator.neofab.neoforge.registries.RegisterEvent;
import de.ixvenia.dtcfurniture.DtcFurniture;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.Container;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import org.jspecify.annotations.Nullable;

/**
 * Succession of the Macaw mod lines: while a Macaw mod is absent, its block,
 * item and block-entity ids are aliased to DTC Furniture ids, and saved block
 * states and block entities are translated using the rules in
 * {@code macaw.json}.
 */
@EventBusSubscriber(modid = "b7_furniture")
public final class MacawSuccession {
    /**
     * Read with Class.getResourceAsStream, where the leading slash makes the path absolute on the
     * classpath rather than relative to this class's package.
     */
    private static final String PATH = "/data/b7_furniture/legacy/macaw.json";

    /**
     * An mcw namespace that is not listed here is never aliased or translated, because both
     * isNamespace and active require membership.
     */
    public static final Set<String> NAMESPACES = Set.of(
        "mcwfurnitures", "mcwdoors", "mcwfences",
        "mcwstairs",
        "mcwbridges"
    );

    /**
     * Conditional override of a Rule: it matches when every property in when equals the source
     * value, and then to replaces the rule target. For any property that has an entry in values,
     * that entry replaces the rule's value table for that property.
     */
    private record Case(Map<String, String> when, String to,
                        Map<String, Map<String, String>> values) {}

    /**
     * rename maps old property names to new ones, values maps a renamed property to an old-to-new
     * value table, set forces fixed properties last, derive names a computation in derive, and
     * cases are tried in list order.
     */
    private record Rule(String to, Map<String, String> rename, Map<String, Map<String, String>> values,
                        Map<String, String> set, @Nullable String derive, List<Case> cases) {}

    /** Source block id → rule (first matching case wins, else rule.to). Filled from macaw.json. */
    private static final Map<String, Rule> BLOCKS = new HashMap<>();

    /** Source item id → target item id. */
    private static final Map<String, String> ITEMS = new HashMap<>();

    /** Source block-entity type id → target type id. */
    private static final Map<String, String> BLOCK_ENTITIES = new ConcurrentHashMap<>();

    /**
     * Namespace to "mod is absent". An entry is stored only once ModList exists, so an answer
     * given before that point is never cached.
     */
    private static final Map<String, Boolean> ACTIVE = new ConcurrentHashMap<>();
    /**
     * STATES counts every translate call that produces a result, repeats included; ENTITIES counts
     * rewritten block entities; LOST counts item stacks that were not carried over.
     */
    private static final AtomicInteger STATES = new AtomicInteger();
    private static final AtomicInteger ENTITIES = new AtomicInteger();
    private static final AtomicInteger LOST = new AtomicInteger();

    private MacawSuccession() {}

    public static boolean isNamespace(String namespace) {
        return namespace != null && namespace.startsWith("mcw") && NAMESPACES.contains(namespace);
    }

    /** A namespace is migrated while its mod is not loaded; the answer is cached per namespace. */
    public static boolean active(String namespace) {
        if (!isNamespace(namespace)) return false;
        Boolean cached = ACTIVE.get(namespace);
        if (cached != null) return cached;
        ModList list = ModList.get();
        // Before the mod list exists, the answer is false without caching, so the same namespace
        // can still turn active on a later call.
        if (list == null) return false;
        boolean missing = !list.isLoaded(namespace);
        ACTIVE.put(namespace, missing);
        return missing;
    }

    /** Whether any Macaw namespace is being migrated. */
    private static boolean anyActive() {
        // Short-circuits at the first namespace whose mod is absent.
        for (String namespace : NAMESPACES) {
            if (active(namespace)) return true;
        }
        return false;
    }

    /**
     * For example, "mcwdoors:oak_door" gives "mcwdoors". An id without a colon counts as
     * "minecraft", which is never active.
     */
    private static String namespace(String id) {
        int i = id.indexOf(':');
        return i < 0 ? "minecraft" : id.substring(0, i);
    }

    // ---------------------------------------------------------------- rules

    private static synchronized void load() {
        // Checked again under the lock because rule() and fixBlockEntity test loaded without
        // synchronizing.
        if (loaded) return;
        try (InputStream in = MacawSuccession.class.getResourceAsStream(PATH)) {
            if (in == null) throw new IllegalStateException("missing " + PATH);
            JsonObject root = JsonParser.parseReader(
                new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            // Each key under "blocks" is a source block id whose object needs "to" and may have
            // "cases", "values", "rename", "set" and "derive".
            for (var e : root.getAsJsonObject("blocks").entrySet()) {
                JsonObject o = e.getValue().getAsJsonObject();
                List<Case> cases = new ArrayList<>();
                if (o.has("cases")) {
                    for (var ce : o.getAsJsonArray("cases")) {
                        JsonObject c = ce.getAsJsonObject();
                        Map<String, Map<String, String>> cv = new HashMap<>();
                        if (c.has("values")) {
                            for (var ve : c.getAsJsonObject("values").entrySet()) {
                                cv.put(ve.getKey(), strings(ve.getValue().getAsJsonObject()));
                            }
                        }
                        // A case needs "if" and "to"; its "values" is optional and holds one
                        // old-to-new table per property.
                        cases.add(new Case(strings(c.getAsJsonObject("if")), c.get("to").getAsString(), cv));
                    }
                }
                Map<String, Map<String, String>> av = new HashMap<>();
                if (o.has("values")) {
                    for (var ve : o.getAsJsonObject("values").entrySet()) {
                        av.put(ve.getKey(), strings(ve.getValue().getAsJsonObject()));
                    }
                }
                BLOCKS.put(e.getKey(), new Rule(
                    o.get("to").getAsString(),
                    o.has("rename") ? strings(o.getAsJsonObject("rename")) : Map.of(),
                    av,
                    o.has("set") ? strings(o.getAsJsonObject("set")) : Map.of(),
                    o.has("derive") ? o.get("derive").getAsString() : null,
                    cases));
            }
            // "items" and "block_entities" are flat objects of source id to target id.
            for (var e : root.getAsJsonObject("items").entrySet()) ITEMS.put(e.getKey(), e.getValue().getAsString());
            for (var e : root.getAsJsonObject("block_entities").entrySet()) BLOCK_ENTITIES.put(e.getKey(), e.getValue().getAsString());
            loaded = true;
        } catch (Exception ex) {
            // Any exception, such as a missing resource, a missing required key or a non-string
            // value, ends loading. Entries already read stay in the maps, and loaded is still set,
            // so no retry happens.
            DtcFurniture.LOGGER.error("DTC Furniture: Macaw succession rules unreadable", ex);
            loaded = true;
        }
    }

    /**
     * LinkedHashMap keeps JSON order, so "set" and "if" entries are applied and compared in file
     * order.
     */
    private static Map<String, String> strings(JsonObject o) {
        Map<String, String> map = new LinkedHashMap<>();
        for (var e : o.entrySet()) map.put(e.getKey(), e.getValue().getAsString());
        return map;
    }

    /**
     * Being volatile, a thread that reads true also sees the maps filled under load's lock.
     */
    private static volatile boolean loaded;

    private static @Nullable Rule rule(String id) {
        if (!loaded) load();
        return BLOCKS.get(id);
    }

    // ---------------------------------------------------------- registry edge

    @SubscribeEvent
    public static void onRegister(RegisterEvent event) {
        // Only BLOCK, ITEM and BLOCK_ENTITY_TYPE events are handled. Aliases are added only for
        // source ids in an active namespace, and block-entity aliases are neither counted nor
        // logged.
        boolean block = event.getRegistryKey().equals(Registries.BLOCK);
        boolean item = event.getRegistryKey().equals(Registries.ITEM);
        if (event.getRegistryKey().equals(Registries.BLOCK_ENTITY_TYPE)) {
            load();
            for (var e : BLOCK_ENTITIES.entrySet()) {
                if (!active(namespace(e.getKey()))) continue;
                Bruecke.registryAlias(event.getRegistry(), Identifier.parse(e.getKey()), Identifier.parse(e.getValue()));
            }
            return;
        }
        if (!block && !item) return;
        load();
        // Counts the aliases added, for the log line only.
        int n = 0;
        if (block) {
            for (var e : BLOCKS.entrySet()) {
                if (!active(namespace(e.getKey()))) continue;
                Bruecke.registryAlias(event.getRegistry(), Identifier.parse(e.getKey()), Identifier.parse(e.getValue().to()));
                n++;
            }
        } else {
            for (var e : ITEMS.entrySet()) {
                if (!active(namespace(e.getKey()))) continue;
                Bruecke.registryAlias(event.getRegistry(), Identifier.parse(e.getKey()), Identifier.parse(e.getValue()));
                n++;
            }
        }
        if (n > 0) {
            DtcFurniture.LOGGER.info("DTC Furniture: {} Macaw {} ids carried on (mod absent)", n, block ? "block" : "item");
        }
    }

    // -------------------------------------------------------- state migration

    /**
     * Maps a predecessor block state to its target id and properties.
     * {@code null} when the namespace is not migrated or no rule exists.
     */
    public static Map.@Nullable Entry<String, Map<String, String>> translate(
        String sourceId, Map<String, String> sourceProps
    ) {
        // Returns null for any non-Macaw id or any namespace whose mod is loaded, so callers can
        // pass any id.
        if (!isNamespace(namespace(sourceId)) || !active(namespace(sourceId))) return null;
        Rule rule = rule(sourceId);
        if (rule == null) return null;

        String to = rule.to();
        Map<String, Map<String, String>> values = Map.of();
        // A condition on a property the source lacks never matches, because equals(null) is false.
        // An empty when matches any state, and the first case that matches wins.
        for (Case c : rule.cases()) {
            boolean hit = true;
            for (var cond : c.when().entrySet()) {
                if (!cond.getValue().equals(sourceProps.get(cond.getKey()))) { hit = false; break; }
            }
            if (hit) { to = c.to(); values = c.values(); break; }
        }

        Map<String, String> props = new LinkedHashMap<>();
        // Each property is renamed first and its value table is then looked up under the new name.
        // For example, rename facing→direction with direction {"n":"north"} turns facing=n into
        // direction=north. Values missing from the table pass through, and when two names rename
        // to the same name, the later one in source order wins.
        for (var e : sourceProps.entrySet()) {
            String name = rule.rename().getOrDefault(e.getKey(), e.getKey());
            String value = e.getValue();
            // A case's table for a property replaces the rule's whole table for that property, not
            // single entries.
            var vm = values.containsKey(name) ? values.get(name) : rule.values().get(name);
            if (vm != null) value = vm.getOrDefault(value, value);
            props.put(name, value);
        }
        // derive reads the original, unrenamed source properties. set runs after it, so forced
        // values override both renamed and derived ones.
        if (rule.derive() != null) derive(rule.derive(), sourceProps, props);
        props.putAll(rule.set());

        // drop properties the target block lacks or cannot take
        Block target = BuiltInRegistries.BLOCK.getValue(Identifier.parse(to));
        // The block registry returns air for unknown ids, so an unregistered target keeps every
        // property unfiltered. An explicit "minecraft:air" target is filtered and loses all of
        // them.
        if (target != Blocks.AIR || "minecraft:air".equals(to)) {
            Map<String, String> kept = new LinkedHashMap<>();
            for (var e : props.entrySet()) {
                Property<?> p = target.getStateDefinition().getProperty(e.getKey());
                // A property survives only if the target declares it and can parse the string. For
                // example, "5" for a boolean property is dropped, which leaves the block's
                // default.
                if (p != null && p.getValue(e.getValue()).isPresent()) kept.put(e.getKey(), e.getValue());
            }
            props = kept;
        }
        STATES.incrementAndGet();
        return Map.entry(to, props);
    }

    /**
     * Same as {@link #translate} on flat key/value pairs; the result holds the
     * target id first, then its key/value pairs. {@code null} when nothing is translated.
     */
    public static String @Nullable [] translatePairs(@Nullable String sourceId, String @Nullable [] pairs) {
        if (sourceId == null || !sourceId.startsWith("mcw")) return null;
        Map<String, String> props = new LinkedHashMap<>();
        if (pairs != null) {
            // Read as key/value pairs; an odd trailing element is ignored.
            for (int i = 0; i + 1 < pairs.length; i += 2) props.put(pairs[i], pairs[i + 1]);
        }
        var r = translate(sourceId, props);
        if (r == null) return null;
        // One slot for the id plus two per property, so two properties give an array of five.
        String[] out = new String[1 + 2 * r.getValue().size()];
        out[0] = r.getKey();
        int i = 1;
        for (var e : r.getValue().entrySet()) {
            out[i++] = e.getKey();
            out[i++] = e.getValue();
        }
        return out;
    }

    /**
     * An unknown kind changes nothing.
     */
    private static void derive(String kind, Map<String, String> src, Map<String, String> dst) {
        switch (kind) {
            // A missing connection counts as "single". Examples: single gives
            // left=false,right=false; left gives right=true only; right gives left=true only;
            // middle gives both true.
            case "conn_lr" -> {
                String c = src.getOrDefault("connection", "single");
                dst.put("left", Boolean.toString(c.equals("middle") || c.equals("right")));
                dst.put("right", Boolean.toString(c.equals("middle") || c.equals("left")));
            }
            // Each true side becomes "low" and every other side becomes "none". up is false only
            // for a straight run: north and south alone, or east and west alone. North plus south
            // plus east gives up=true, and so does no side at all.
            case "bool_wall" -> {
                boolean n = "true".equals(src.get("north")), e = "true".equals(src.get("east"));
                boolean s = "true".equals(src.get("south")), w = "true".equals(src.get("west"));
                dst.put("north", n ? "low" : "none");
                dst.put("east", e ? "low" : "none");
                dst.put("south", s ? "low" : "none");
                dst.put("west", w ? "low" : "none");
                dst.put("up", Boolean.toString(!((n && s && !e && !w) || (e && w && !n && !s))));
            }
            default -> {}
        }
    }

    // ------------------------------------------------------- stream-edge fixes

    /** Block state tag → translated tag, or {@code null} = carry on untouched. */
    public static @Nullable CompoundTag fixStateTag(CompoundTag state) {
        // A missing Name gives "", which fails the prefix test and returns null.
        String id = state.getStringOr("Name", "");
        if (!id.startsWith("mcw")) return null;
        Map<String, String> props = new LinkedHashMap<>();
        CompoundTag p = state.getCompoundOrEmpty("Properties");
        for (String key : p.keySet()) props.put(key, p.getStringOr(key, ""));
        var r = translate(id, props);
        if (r == null) return null;
        CompoundTag out = new CompoundTag();
        out.putString("Name", r.getKey());
        // Properties is written only when something is left, as vanilla state tags do.
        if (!r.getValue().isEmpty()) {
            CompoundTag props2 = new CompoundTag();
            r.getValue().forEach(props2::putString);
            out.put("Properties", props2);
        }
        return out;
    }

    /** Rewrites the block state palette of every chunk section in place. */
    public static void fixChunk(CompoundTag chunk) {
        // Skips the whole walk when every Macaw mod is present.
        if (!anyActive()) return;
        ListTag sections = chunk.getListOrEmpty("sections");
        for (int i = 0; i < sections.size(); i++) {
            // Only palette entries change and the packed indices stay as they are, so every block
            // that points at an entry changes with it.
            CompoundTag states = sections.getCompoundOrEmpty(i).getCompoundOrEmpty("block_states");
            ListTag palette = states.getListOrEmpty("palette");
            for (int j = 0; j < palette.size(); j++) {
                if (!(palette.get(j) instanceof CompoundTag tag)) continue;
                CompoundTag fixed = fixStateTag(tag);
                if (fixed != null) {
                    // The existing tag is edited rather than replaced in the list. Properties is
                    // removed first so source properties the target lacks do not survive.
                    tag.putString("Name", fixed.getStringOr("Name", "minecraft:air"));
                    tag.remove("Properties");
                    if (fixed.contains("Properties")) tag.put("Properties", fixed.getCompoundOrEmpty("Properties"));
                }
            }
        }
    }

    /** Structure template: rewrites its palettes and the ids of its block entities in place. */
    public static void fixStructure(CompoundTag nbt) {
        // Also returns on a null tag.
        if (nbt == null || !anyActive()) return;
        ListTag palette = nbt.getListOrEmpty("palette");
        fixPalette(palette);
        ListTag palettes = nbt.getListOrEmpty("palettes");
        for (int i = 0; i < palettes.size(); i++) {
            if (palettes.get(i) instanceof ListTag lp) fixPalette(lp);
        }
        // Templates with several palettes store them under "palettes" only; block indices are then
        // resolved against the first one, which was already translated above.
        if (palette.isEmpty() && !palettes.isEmpty() && palettes.get(0) instanceof ListTag lp) {
            palette = lp;
        }
        ListTag blocks = nbt.getListOrEmpty("blocks");
        for (int i = 0; i < blocks.size(); i++) {
            if (!(blocks.get(i) instanceof CompoundTag bt) || !bt.contains("nbt")) continue;
            CompoundTag carried = bt.getCompoundOrEmpty("nbt");
            // Only block-entity data whose id lies in an active Macaw namespace is touched.
            if (!carried.getStringOr("id", "").startsWith("mcw") || !active(namespace(carried.getStringOr("id", "")))) continue;
            int s = bt.getIntOr("state", -1);
            // A missing index (-1) or one past the palette is skipped.
            if (s < 0 || s >= palette.size()) continue;
            // The palette entry has already been translated, so this is the target block. A
            // throwaway block entity at the origin yields its type id.
            Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(
                palette.getCompoundOrEmpty(s).getStringOr("Name", "minecraft:air")));
            BlockEntity renewed = block instanceof EntityBlock eb
                ? eb.newBlockEntity(BlockPos.ZERO, block.defaultBlockState()) : null;
            if (renewed == null) {
                // The target block has no block entity, so the carried data is removed. The
                // counter below still counts it.
                bt.remove("nbt");
            } else {
                Identifier targetId = BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(renewed.getType());
                if (targetId != null) carried.putString("id", targetId.toString());
            }
            ENTITIES.incrementAndGet();
        }
    }

    /**
     * Same in-place rewrite as the palette loop in fixChunk.
     */
    private static void fixPalette(ListTag palette) {
        for (int i = 0; i < palette.size(); i++) {
            if (!(palette.get(i) instanceof CompoundTag e)) continue;
            CompoundTag fixed = fixStateTag(e);
            if (fixed != null) {
                e.putString("Name", fixed.getStringOr("Name", "minecraft:air"));
                e.remove("Properties");
                if (fixed.contains("Properties")) e.put("Properties", fixed.getCompoundOrEmpty("Properties"));
            }
        }
    }

    /** String form of a state ({@code ns:block[k=v,...]}, optionally followed by NBT). */
    public static @Nullable String fixStateString(String state) {
        if (state == null || !state.startsWith("mcw")) return null;
        int lb = state.indexOf('['), cb = state.indexOf('{');
        // A '[' after the first '{' belongs to the NBT, so no property list is read. For example,
        // "mcwfences:x{a:[1]}" gives id "mcwfences:x", no properties and tail "{a:[1]}".
        if (cb >= 0 && lb > cb) lb = -1;
        String sourceId = state.substring(0, lb >= 0 ? lb : cb >= 0 ? cb : state.length()).trim();
        Map<String, String> props = new LinkedHashMap<>();
        String tail = "";
        if (lb >= 0) {
            int rb = state.indexOf(']', lb);
            if (rb < 0) return null; // unmatched bracket
            for (String kv : state.substring(lb + 1, rb).split(",")) {
                int eq = kv.indexOf('=');
                // Items without '=' or with an empty key are skipped.
                if (eq > 0) props.put(kv.substring(0, eq).trim(), kv.substring(eq + 1).trim());
            }
            // Whatever follows ']', such as NBT, is appended unchanged after the rebuilt state.
            tail = state.substring(rb + 1);
        } else if (cb >= 0) {
            tail = state.substring(cb);
        }
        var r = translate(sourceId, props);
        if (r == null) return null;
        StringBuilder sb = new StringBuilder(r.getKey());
        if (!r.getValue().isEmpty()) {
            sb.append('[');
            boolean first = true;
            for (var e : r.getValue().entrySet()) {
                if (!first) sb.append(',');
                sb.append(e.getKey()).append('=').append(e.getValue());
                first = false;
            }
            sb.append(']');
        }
        return sb.append(tail).toString();
    }

    // ------------------------------------------------------ block-entity edge

    /** Sentinel returned by {@link #fixBlockEntity} when the block entity is to be discarded. */
    public static final CompoundTag DROP = new CompoundTag();
    /**
     * Counts block entities answered with DROP.
     */
    private static final AtomicInteger DROPPED = new AtomicInteger();

    /**
     * Translates a predecessor block entity tag for the migrated state.
     * {@code null} = not ours, leave untouched; {@link #DROP} = the new block
     * has no block entity, discard it (its stacks are counted as lost);
     * otherwise a copy carrying the target type id. Container items whose
     * slots lie past the new container's size are repacked in slot order,
     * and stacks that still do not fit are counted as lost.
     */
    public static @Nullable CompoundTag fixBlockEntity(BlockPos pos, BlockState state, CompoundTag tag) {
        String id = tag.getStringOr("id", "");
        // null for non-Macaw ids, for namespaces whose mod is loaded, and for types missing from
        // the block_entities table.
        if (!id.startsWith("mcw") || !active(namespace(id))) return null;
        if (!loaded) load();
        if (!BLOCK_ENTITIES.containsKey(id)) return null;
        // state is the already-migrated state, so the block entity it creates gives the target
        // type and the container size.
        BlockEntity birth = state.getBlock() instanceof EntityBlock eb ? eb.newBlockEntity(pos, state) : null;
        if (birth == null) {
            // Every entry in Items counts as lost when the block entity is dropped.
            LOST.addAndGet(tag.getListOrEmpty("Items").size());
            DROPPED.incrementAndGet();
            return DROP;
        }
        Identifier targetId = BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(birth.getType());
        if (targetId == null) return null;
        // Works on a copy, so the caller's tag stays unchanged.
        CompoundTag fixed = tag.copy();
        fixed.putString("id", targetId.toString());
        if (birth instanceof Container container && fixed.contains("Items")) {
            int size = container.getContainerSize();
            ListTag items = fixed.getListOrEmpty("Items");
            boolean foreign = false;
            for (int i = 0; i < items.size(); i++) {
                // Slot is read as unsigned, so byte -1 means 255, and a missing Slot counts as 0.
                if ((items.getCompoundOrEmpty(i).getByteOr("Slot", (byte) 0) & 255) >= size) foreign = true;
            }
            // Repacking happens only when some slot lies past the new size; otherwise the list,
            // gaps included, is kept as it is.
            if (foreign) {
                List<CompoundTag> kept = new ArrayList<>();
                for (int i = 0; i < items.size(); i++) kept.add(items.getCompoundOrEmpty(i));
                // Stable sort by old slot, then renumbered from 0 with gaps removed. For example,
                // with size 9, stacks in slots 0, 12 and 30 move to 0, 1 and 2. With ten stacks,
                // the one in the highest old slot is counted as lost.
                kept.sort(Comparator.comparingInt(t -> t.getByteOr("Slot", (byte) 0) & 255));
                ListTag sorted = new ListTag();
                int slot = 0;
                for (CompoundTag t : kept) {
                    if (slot >= size) { LOST.incrementAndGet(); continue; }
                    CompoundTag copy = t.copy();
                    copy.putByte("Slot", (byte) slot++);
                    sorted.add(copy);
                }
                fixed.put("Items", sorted);
            }
        }
        ENTITIES.incrementAndGet();
        return fixed;
    }

    /**
     * AtomicInteger's toString gives its current value. The counters add up from class load and
     * are never reset.
     */
    public static String metrics() {
        return "states=" + STATES + " blockEntities=" + ENTITIES
            + " droppedBlockEntities=" + DROPPED + " lostStacks=" + LOST;
    }
}
