/*
 * Wraps a block model so that it emits the delegate's own parts plus pre-baked parts, looked up
 * per position from the block entity found there. Both render queries go through one lookup that
 * filters by the entity type from Teile. The parts query may build a pose, while the flags query
 * only reads one.
 */
package de.calsator.deko.bake;

import de.calsator.neofab.neoforge.client.model.DelegateBlockStateModel;

import java.util.List;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Delegierendes Modell, das die gebackenen Teile der Pose an die Teile des Delegates anhängt. */
final class BakeModel<B extends BlockEntity> extends DelegateBlockStateModel {
    /**
     * Supplies the block entity class used to test and cast what the lookup finds.
     */
    private final Teile<B> teile;

    BakeModel(BlockStateModel delegate, Teile<B> teile) {
        super(delegate);
        this.teile = teile;
    }

    @Override
    public void collectParts(BlockAndTintGetter blockGetter, BlockPos pos, BlockState state, RandomSource random,
            List<BlockStateModelPart> out) {
        // Delegate parts are added first, so baked parts come after them. The base model is still
        // drawn when no pose exists.
        super.collectParts(blockGetter, pos, state, random, out);
        Pose pose = pose(blockGetter, pos, state, true);
        if (pose != null) {
            // Stamped before the block and generation check, so a pose that is not drawn still
            // counts as seen.
            pose.seen = System.nanoTime(); // Zeitpunkt des letzten Sichtkontakts
            // A pose left from another block at this position, or from an older bake generation,
            // adds nothing.
            if (pose.block == state.getBlock() && pose.gen == Bake.gen()) {
                out.addAll(pose.parts); // nur Posen der aktuellen Generation
            }
        }
    }

    @Override
    public int materialFlags(BlockAndTintGetter blockGetter, BlockPos pos, BlockState state) {
        int flags = super.materialFlags(blockGetter, pos, state);
        Pose pose = pose(blockGetter, pos, state, false);
        // Only the block is compared here, not the generation, so the flags of a stale pose still
        // merge in.
        return (pose != null && pose.block == state.getBlock()) ? flags | pose.flags : flags;
    }

    /** Pose der BlockEntity an pos holen; im Render-Kontext wird sie bei Bedarf gebaut. */
    private Pose pose(BlockAndTintGetter blockGetter, BlockPos pos, BlockState state, boolean render) {
        // Every failure, including a RuntimeException from the lookup, yields null. Both callers
        // treat null as no pose and keep just the delegate output.
        if (blockGetter == null || pos == null) return null;
        try {
            BlockEntity be = blockGetter.getBlockEntity(pos);
            Class<B> typ = teile.typ();
            return typ.isInstance(be)
                    ? (render ? Bake.fuerBau(typ.cast(be), teile, state) : Bake.nurLesen(be))
                    : null;
        } catch (RuntimeException ignored) {
            return null;
        }
    }
}
