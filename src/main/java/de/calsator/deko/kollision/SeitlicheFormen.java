/*
 * Decides whether a block state's collision shape reaches sideways past its own cell on X or Z,
 * and remembers the answer per state. Moving pistons always count and bypass the cache, and states
 * without a large collision shape never count. zaehlt wraps the check and logs the first state
 * that counts.
 */
package de.calsator.deko.kollision;

import com.mojang.logging.LogUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Erkennt Bl&ouml;cke, deren Kollisionsform seitlich (X oder Z) &uuml;ber den
 * Blockrand ragt - f&uuml;r den Lithium-Randkollision-Weg. Bl&ouml;cke, die
 * nur nach oben &uuml;ber den Rand ragen, z&auml;hlen nicht.
 */
public final class SeitlicheFormen {

    /**
     * One answer per state; concurrent threads may compute the same state twice, but they store
     * the same value.
     */
    private static final Map<BlockState, Boolean> CACHE = new ConcurrentHashMap<>();
    private static volatile boolean gemeldet;

    private SeitlicheFormen() {}

    public static boolean zaehlt(BlockState state) {
        boolean zaehlt = zaehlt0(state);
        if (zaehlt && !gemeldet) {
            gemeldet = true;
            LogUtils.getLogger().info("B7_KOLLISION Lithium-Weg aktiv: seitlich ausladende Form zaehlt an Kanten und Ecken (zuerst {})",
                    BuiltInRegistries.BLOCK.getKey(state.getBlock()));
        }
        return zaehlt;
    }

    private static boolean zaehlt0(BlockState state) {
        if (state.is(Blocks.MOVING_PISTON)) return true; // Block-Entity: kein Cache, kein Lookup
        if (!state.hasLargeCollisionShape()) return false;
        Boolean cached = CACHE.get(state);
        if (cached != null) return cached;
        boolean ueberRand;
        try {
            // Measuring with an empty getter at the origin makes the result depend only on the
            // state, which is what makes caching per state sound.
            VoxelShape form = state.getCollisionShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
            // The Y axis is ignored, so a shape spanning Y 0 to 1.5 gives false. A shape spanning
            // X -0.25 to 1 gives true, and an empty shape gives false.
            ueberRand = !form.isEmpty() && (form.min(Direction.Axis.X) < 0
                    || form.max(Direction.Axis.X) > 1
                    || form.min(Direction.Axis.Z) < 0
                    || form.max(Direction.Axis.Z) > 1);
        } catch (RuntimeException e) {
            // A failing shape lookup counts as no overhang and is cached like any other result.
            ueberRand = false;
        }
        CACHE.put(state, ueberRand);
        return ueberRand;
    }
}
