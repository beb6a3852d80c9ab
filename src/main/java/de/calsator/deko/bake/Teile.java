/*
 * Defines what a mod implements so the bake code can query a block entity's moving parts, their
 * target and current animation values and visibility. The bake code then receives each part with
 * its transform through a Sammler.
 */
package de.calsator.deko.bake;

import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;

/** Alles, was der Bake vom Mod weiß: welche Teile sich bewegen und wie sie posiert sind. */
public interface Teile<B extends BlockEntity> {
    /**
     * BakeModel uses this class both to test the block entity found at a position and to cast it.
     */
    Class<B> typ();

    /** Anzahl der beweglichen Teile (Slot = Index). */
    int anzahl(B be);

    /** Soll-Wert der Animation für den Slot. */
    float ziel(B be, int slot);

    /** Bewegt sich das Teil gerade? */
    boolean bewegt(B be, int slot);

    /** Ist der Block komplett unsichtbar? */
    boolean versteckt(B be);

    /** Stand der Animation zum Baken. */
    float[] visual(B be);

    /** Teile mit ihren Transforms an den Sammler liefern. */
    void sammle(B be, BlockState state, float[] visual, Sammler out);

    /**
     * Callback that receives one part at a time, together with its model matrix and a flag.
     */
    interface Sammler {
        void teil(BlockStateModelPart part, Matrix4f oT, boolean straight);
    }
}
