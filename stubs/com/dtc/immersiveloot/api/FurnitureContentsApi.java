package com.dtc.immersiveloot.api;

import com.dtc.immersiveloot.FurnitureReveal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.jspecify.annotations.Nullable;

/**
 * Stand-in for DTC Immersive Loot's furniture contents API: the compartments of furniture pieces,
 * each rolled once from the loot table {@code b7_loot:furniture} for the player who first searches
 * it, which content mods show, read and take from; the filling of a mod's own container; and the
 * loot-key handlers content mods register. A compartment belongs to the block standing at its
 * position: another block there starts afresh.
 */
public final class FurnitureContentsApi {
    /** Slots of one compartment. */
    public static final int SLOTS = 27;
    /** The loot table furniture is searched with, under {@code b7_loot}. */
    private static final String LOOT = "furniture";

    /** A compartment (or, with part -1, a mod's own container) of the block at a position. */
    private record Key(ResourceKey<Level> dimension, long pos, Block block, int part) {
    }

    private static final Map<Key, SimpleContainer> COMPARTMENTS = new HashMap<>();
    private static final Set<Key> PREPARED = new HashSet<>();
    private static final List<Predicate<ServerPlayer>> HANDLERS = new ArrayList<>();

    private FurnitureContentsApi() {
    }

    private static Key key(ServerLevel level, BlockPos pos, int part) {
        return new Key(level.dimension(), pos.asLong(), level.getBlockState(pos).getBlock(), part);
    }

    /**
     * Fills a content mod's own container at the position with furniture loot for the player, once
     * for the block standing there; the container is then Immersive Loot's, so the answer is always
     * true (the mod unpacks no loot of its own).
     */
    public static boolean prepareNative(ServerPlayer player, BlockPos pos, Container container) {
        if (PREPARED.add(key(player.level(), pos, -1))) {
            FurnitureReveal.fill(player, player.level(), pos, LOOT, container);
        }
        return true;
    }

    /** The compartment as the player sees it (rolled for them when nobody searched it before): copies of its slots. */
    public static List<ItemStack> view(ServerPlayer player, BlockPos pos, int part) {
        return copies(compartment(player, pos, part));
    }

    /** Copies of the compartment's slots, or null when nobody searched it yet (nothing is rolled here). */
    public static @Nullable List<ItemStack> peek(ServerLevel level, BlockPos pos, int part) {
        SimpleContainer compartment = COMPARTMENTS.get(key(level, pos, part));
        return compartment == null ? null : copies(compartment);
    }

    /** Takes the whole stack out of the compartment's slot; empty when the slot or the compartment holds nothing. */
    public static ItemStack take(ServerPlayer player, BlockPos pos, int part, int slot) {
        SimpleContainer compartment = COMPARTMENTS.get(key(player.level(), pos, part));
        if (compartment == null || slot < 0 || slot >= compartment.getContainerSize()) {
            return ItemStack.EMPTY;
        }
        ItemStack taken = compartment.removeItemNoUpdate(slot);
        compartment.setChanged();
        return taken;
    }

    /** Adds a handler the loot key asks (in order of registration) before it searches the aimed block. */
    public static void registerLootKeyHandler(Predicate<ServerPlayer> handler) {
        HANDLERS.add(handler);
    }

    /** The registered loot-key handlers, in order. */
    public static List<Predicate<ServerPlayer>> lootKeyHandlers() {
        return HANDLERS;
    }

    /** The compartment's container, rolled for the player when it is searched the first time. */
    public static Container compartment(ServerPlayer player, BlockPos pos, int part) {
        return COMPARTMENTS.computeIfAbsent(key(player.level(), pos, part), key -> {
            SimpleContainer rolled = new SimpleContainer(SLOTS);
            FurnitureReveal.fill(player, player.level(), pos, LOOT, rolled);
            return rolled;
        });
    }

    private static List<ItemStack> copies(Container container) {
        List<ItemStack> out = new ArrayList<>(container.getContainerSize());
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            out.add(container.getItem(slot).copy());
        }
        return out;
    }
}
