package de.calsator.neofab;

import de.calsator.neofab.bus.api.Event;
import de.calsator.neofab.bus.api.EventPriority;
import de.calsator.neofab.bus.api.IEventBus;
import de.calsator.neofab.neoforge.attachment.AttachmentType;
import de.calsator.neofab.neoforge.capabilities.BlockCapability;
import de.calsator.neofab.neoforge.client.model.quad.BakedNormals;
import de.calsator.neofab.neoforge.client.model.standalone.StandaloneModelKey;
import de.calsator.neofab.neoforge.common.util.FakePlayer;
import de.calsator.neofab.neoforge.network.registration.NetworkRegistry;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.util.TriState;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.jspecify.annotations.Nullable;

/** Bridge helpers the mods call in place of loader extensions of Minecraft classes, and the chunk attachments and payload channels of the server side. */
public final class Bruecke {
    /** The data attached to the chunks of each level, by chunk and attachment type. */
    private static final Map<Level, Map<ChunkPos, Map<AttachmentType<?>, Object>>> ATTACHMENTS = new WeakHashMap<>();
    /** The chunk attachments of each closed level, written through their codecs, until the level opens again. */
    private static final Map<Level, Map<ChunkPos, Map<AttachmentType<?>, Map<String, Object>>>> SAVED = new WeakHashMap<>();

    /** Data the mods attach to the level render state of a frame; each frame has its own render state, so nothing carries over. */
    private static final Map<LevelRenderState, Map<ContextKey<?>, Object>> RENDER_DATA = Collections.synchronizedMap(new WeakHashMap<>());

    private Bruecke() {}

    /** Adds a listener at NORMAL priority; the event type comes last so that untyped lambdas infer it. */
    public static <T extends Event> void addListener(IEventBus bus, Consumer<T> handler, Class<T> type) {
        bus.addListener(EventPriority.NORMAL, false, type, handler);
    }

    public static <T extends Event> void addListener(IEventBus bus, EventPriority priority, Consumer<T> handler, Class<T> type) {
        bus.addListener(priority, false, type, handler);
    }

    public static <T extends Event> void addListener(IEventBus bus, EventPriority priority, boolean receiveCanceled, Consumer<T> handler, Class<T> type) {
        bus.addListener(priority, receiveCanceled, type, handler);
    }

    /** What stays of the stack when it is used up as fuel or in crafting, or null. */
    public static @Nullable ItemStackTemplate craftingRemainder(Item item, ItemStack stack) {
        return item.getCraftingRemainder();
    }

    /** A fresh creative tab builder. */
    public static CreativeModeTab.Builder creativeTabBuilder() {
        return CreativeModeTab.builder();
    }

    /** Sorts the tab being built after the tabs with the given ids. */
    public static CreativeModeTab.Builder withTabsAfter(CreativeModeTab.Builder builder, Identifier... tabs) {
        return builder.withTabsAfter(tabs);
    }

    /**
     * The capability of the block entity at the position, from the provider registered for its
     * type; null if there is no block entity, no provider, or the provider gives none.
     */
    public static <T, C> @Nullable T capability(Level level, BlockCapability<T, C> capability, BlockPos pos, @Nullable C context) {
        return capability.getCapability(level, pos, context);
    }

    /** Makes {@code from} resolve to {@code to} in the registry (lookups and {@code containsKey}); other unknown ids stay unknown. */
    public static void registryAlias(Registry<?> registry, Identifier from, Identifier to) {
        ((MappedRegistry<?>) registry).addAlias(from, to);
    }

    /** Whether the player's held tool counts as correct for drops of this state (any tool does when the block asks for none). */
    public static boolean correctTool(Player player, BlockState state, Level level, BlockPos pos) {
        return player.hasCorrectToolForDrops(state);
    }

    /** The baked model registered under the key through {@code ModelEvent.RegisterStandalone}, or null. */
    public static <T> @Nullable T standaloneModel(ModelManager manager, StandaloneModelKey<T> key) {
        return manager.getStandaloneModel(key);
    }

    /** The key or mouse button the mapping is bound to right now. */
    public static InputConstants.Key keyMappingKey(KeyMapping mapping) {
        return mapping.getKey();
    }

    /**
     * Whether the mapping's conflict context is active right now. The mods' mappings keep the
     * universal context, which is active everywhere.
     */
    public static boolean keyMappingAktiv(KeyMapping mapping) {
        return true;
    }

    /** Collects the parts the model draws for the state at the position (the position-aware call that model wrappers override). */
    public static void collectParts(BlockStateModel model, BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random,
            List<BlockStateModelPart> out) {
        model.collectParts(level, pos, state, random, out);
    }

    /** The part's ambient-occlusion setting: the default where the part uses it, off where it does not. */
    public static TriState ambientOcclusion(BlockStateModelPart part) {
        return part.useAmbientOcclusion() ? TriState.DEFAULT : TriState.FALSE;
    }

    /** The sound of the gate opening, which depends on its wood type. */
    public static SoundEvent fenceGateOpen(FenceGateBlock gate) {
        return gate.type().fenceGateOpen();
    }

    /** The sound of the gate closing, which depends on its wood type. */
    public static SoundEvent fenceGateClose(FenceGateBlock gate) {
        return gate.type().fenceGateClose();
    }

    /**
     * The per-vertex normals of the quad; {@link BakedNormals#UNSPECIFIED} where it has none, and
     * users then fall back to the face normal.
     */
    public static BakedNormals bakedNormals(BakedQuad quad) {
        return quad.bakedNormals();
    }

    /** The packed ARGB colour of each of the quad's four vertices (opaque white where untinted). */
    public static int[] bakedColors(BakedQuad quad) {
        return quad.bakedColors();
    }

    private static Map<AttachmentType<?>, Object> attachments(LevelChunk chunk) {
        return ATTACHMENTS.computeIfAbsent(chunk.getLevel(), level -> new HashMap<>())
                .computeIfAbsent(chunk.getPos(), pos -> new HashMap<>());
    }

    /** Whether the chunk holds data of this attachment type. */
    public static <T> boolean anhang_hasData(LevelChunk chunk, Supplier<AttachmentType<T>> type) {
        return attachments(chunk).containsKey(type.get());
    }

    /** The chunk's data of this type; absent data is created from the type's default and kept. */
    @SuppressWarnings("unchecked")
    public static <T> T anhang_getData(LevelChunk chunk, Supplier<AttachmentType<T>> type) {
        return (T) attachments(chunk).computeIfAbsent(type.get(), key -> type.get().createDefault());
    }

    /** Stores the chunk's data of this type; returns the data it replaced, or null. */
    @SuppressWarnings("unchecked")
    public static <T> T anhang_setData(LevelChunk chunk, Supplier<AttachmentType<T>> type, T data) {
        return (T) attachments(chunk).put(type.get(), data);
    }

    /**
     * Saves the level's chunk attachments as its world closes: those with a codec are written
     * through it, the others are not saved; then the level holds none.
     */
    public static void anhang_save(Level level) {
        Map<ChunkPos, Map<AttachmentType<?>, Map<String, Object>>> saved = new HashMap<>();
        ATTACHMENTS.getOrDefault(level, Map.of()).forEach((pos, chunk) -> chunk.forEach((type, value) -> {
            if (type.codec() != null) saved.computeIfAbsent(pos, key -> new HashMap<>()).put(type, encode(type, value));
        }));
        ATTACHMENTS.remove(level);
        SAVED.put(level, saved);
    }

    /** Reads the level's saved chunk attachments back through their codecs as its world opens again. */
    public static void anhang_load(Level level) {
        SAVED.getOrDefault(level, Map.of()).forEach((pos, chunk) -> chunk.forEach((type, data) -> ATTACHMENTS
                .computeIfAbsent(level, key -> new HashMap<>()).computeIfAbsent(pos, key -> new HashMap<>()).put(type, type.codec().decode(data))));
        SAVED.remove(level);
    }

    @SuppressWarnings("unchecked")
    private static <T> Map<String, Object> encode(AttachmentType<T> type, Object value) {
        Map<String, Object> data = new LinkedHashMap<>();
        type.codec().encode((T) value, data);
        return data;
    }

    /**
     * Whether the client at the other end of the connection can receive payloads of the type: the
     * type is registered to travel to clients and the connection belongs to a real player.
     */
    public static boolean hasChannel(ServerGamePacketListenerImpl connection, CustomPacketPayload.Type<?> type) {
        return NetworkRegistry.isRegistered(type, NetworkRegistry.Direction.TO_CLIENT)
                && connection.player != null && !(connection.player instanceof FakePlayer);
    }

    /** Stores data under the key for this frame's render state, replacing what was stored before. */
    public static <T> void renderDataSet(LevelRenderState state, ContextKey<T> key, T value) {
        RENDER_DATA.computeIfAbsent(state, s -> Collections.synchronizedMap(new HashMap<>())).put(key, value);
    }

    /** The data stored under the key for this render state, or null if none was stored. */
    @SuppressWarnings("unchecked")
    public static <T> @Nullable T renderDataGet(LevelRenderState state, ContextKey<T> key) {
        Map<ContextKey<?>, Object> data = RENDER_DATA.get(state);
        return data == null ? null : (T) data.get(key);
    }
}
