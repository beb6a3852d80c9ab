/*
 * Holds a fixed snapshot of one block's baked parts, their combined material flags and the bake
 * generation they belong to. Only seen changes afterwards, when the model records the last time
 * the pose was asked for rendering.
 */
package de.calsator.deko.bake;

import java.util.List;

import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.world.level.block.Block;

/** Gebackene Teile eines Blocks samt Material-Flags und Bake-Generation. */
public final class Pose {
    final Block block;
    final List<BlockStateModelPart> parts;
    final int flags;                       // Material-Flags der Teile
    final int gen;                         // Bake-Generation; veraltete Posen werden nicht gezeichnet
    volatile long seen;                    // Nanos des letzten Sichtkontakts

    Pose(Block block, List<BlockStateModelPart> parts, int flags, int gen) {
        this.block = block;
        this.parts = parts;
        this.flags = flags;
        this.gen = gen;
    }

    /**
     * Builds an empty pose stamped with the current generation. It passes the generation check but
     * contributes no parts and no flags.
     */
    static Pose leer(Block block) {
        return new Pose(block, List.of(), 0, Bake.gen());
    }

    /** true, wenn die Pose Teile enthält. */
    boolean mitTeilen() {
        return !parts.isEmpty();
    }
}
