/*
 * Collects a furniture block's movable part models and their transforms into its render state once
 * per frame. TEILE adapts StorageBlockEntity to the Teile interface that the Bake calls work
 * against. extractParts records open/closed transitions on the block entity and asks Bake.vorher
 * for a phase. Depending on that phase it emits nothing, emits values supplied by Bake, or emits
 * its own eased openness. The block entity's visual, visualNanos, clientSeenOpen and
 * clientClosedNanos fields carry that state from frame to frame.
 */
package de.ixvenia.dtcfurniture.client;

import de.calsator.deko.bake.Bake;
import de.calsator.deko.bake.Teile;
import de.calsator.deko.blink.OpenHandover;
import de.ixvenia.dtcfurniture.block.FurnitureBlock;
import de.ixvenia.dtcfurniture.block.FurnitureProps;
import de.ixvenia.dtcfurniture.blockentity.StorageBlockEntity;
import de.ixvenia.dtcfurniture.catalog.PartSpec;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Füllt den Render-State eines Möbels mit seinen beweglichen Teilen ({@link BlockStateModelPart}),
 * abgestimmt mit den Baustufen von DEKO ({@link Bake}).
 */
public final class B7Bake {
    /**
     * Adapter handed to Bake.vorher and Bake.nachher; its openness values and its notion of a
     * moving part match what extractParts uses.
     */
    public static final Teile<StorageBlockEntity> TEILE = new Teile<>() {
        @Override
        public Class<StorageBlockEntity> typ() {
            return StorageBlockEntity.class;
        }

        @Override
        public int anzahl(StorageBlockEntity be) {
            // Clamped to both lengths so an index below this count is valid in partSpecs() and in
            // visual.
            return Math.min(be.partSpecs().size(), be.visual.length);
        }

        @Override
        public float ziel(StorageBlockEntity be, int teil) {
            // Openness is stored as 0..255 and mapped to 0..1; for example 128 gives about 0.502.
            return be.openness(teil) / 255f;
        }

        @Override
        public boolean bewegt(StorageBlockEntity be, int teil) {
            // A part counts as moving while it is held locally or gliding; extractParts skips
            // easing for exactly these parts.
            return teil == be.locallyHeldPart || GrabController.isGliding(be.getBlockPos(), teil);
        }

        @Override
        public boolean versteckt(StorageBlockEntity be) {
            return false;
        }

        @Override
        public float[] visual(StorageBlockEntity be) {
            return be.visual;
        }

        @Override
        public void sammle(StorageBlockEntity be, BlockState state, float[] werte, Sammler sammler) {
            // Jedes Teil in Blockausrichtung und mit seiner Öffnung sammeln.
            var teile = be.partSpecs();
            // Bounded by both the spec list and the supplied values, so a shorter werte array just
            // drops the trailing parts.
            for (int i = 0; i < teile.size() && i < werte.length; i++) {
                PartSpec spec = teile.get(i);
                BlockStateModelPart form = PartModels.get(spec.model());
                // A part without a loaded model is skipped, but i still advances so werte[i] stays
                // paired with spec i.
                if (form == null) continue;
                sammler.teil(form, facing(state).mul(FurnitureRenderer.partTransform(spec, werte[i])), false);
            }
        }
    };

    private B7Bake() {
    }

    /** Drehung um die Blockmitte in Vierteldrehungen. */
    static org.joml.Matrix4f facing(BlockState state) {
        // Translate, rotate, translate back pivots about the block centre (0.5, 0, 0.5); each turn
        // is -90 degrees, so 2 turns gives -180.
        return new org.joml.Matrix4f()
                .translate(0.5f, 0f, 0.5f)
                .rotateY((float) Math.toRadians(-90.0 * FurnitureBlock.turns(state)))
                .translate(-0.5f, 0f, -0.5f);
    }

    /** Führt die Baustufe je Frame und füllt den Render-State. */
    public static void extractParts(FurnitureRenderer self, StorageBlockEntity be,
                                    BlockState state, FurnitureRenderer.State renderState) {
        // Blocks without the OPEN property get neither parts nor contents.
        if (!state.hasProperty(FurnitureProps.OPEN)) return;
        boolean open = state.getValue(FurnitureProps.OPEN);
        long nun = System.nanoTime();
        if (be.clientSeenOpen != (open ? 1 : 0)) {
            // A negative clientSeenOpen marks no earlier sighting, so the first frame never stamps
            // a close time; only a real open-to-closed change with a level present does.
            if (be.clientSeenOpen >= 0 && be.getLevel() != null && !open) {
                be.clientClosedNanos = nun;
            }
            be.clientSeenOpen = open ? 1 : 0;
        }
        boolean zeichnen = OpenHandover.draw(open, be);

        int phase = Bake.vorher(be, TEILE, open);
        var teile = be.partSpecs();
        int anzahl = Math.min(teile.size(), be.visual.length);
        // The first frame assumes 0.05 s; later frames use the elapsed seconds capped at 0.1, so a
        // stall does not make the easing jump.
        float dt = be.visualNanos == 0L ? 0.05f : Math.min(0.1f, (nun - be.visualNanos) / 1.0e9f);
        be.visualNanos = nun;

        boolean emit;
        float[] werte = null;
        if (phase == 0) {
            // Phase 0 emits only if OpenHandover allows drawing and Bake does not report the
            // closed state as finished.
            emit = zeichnen && !Bake.geschlossenFertig(be);
        } else if (phase == 1) {
            emit = false;
        } else { // 2 oder 3
            emit = true;
            // Phase 2 takes its values from Bake; phase 3 falls through to the block's own easing
            // and calls nachher afterwards.
            if (phase == 2) werte = Bake.werte(be);
        }
        if (emit) {
            for (int i = 0; i < anzahl; i++) {
                float ov;
                if (werte != null) {
                    // Parts beyond the values Bake supplied are drawn at 0.
                    ov = i < werte.length ? werte[i] : 0f;
                } else {
                    float ziel = be.openness(i) / 255f;
                    // Held or gliding parts keep whatever visual value the grab handling set.
                    if (i != be.locallyHeldPart && !GrabController.isGliding(be.getBlockPos(), i)) {
                        float cur = be.visual[i];
                        // Closes min(1, dt*11) of the remaining gap per frame; at dt = 0.05 that
                        // is 55 %. Snapping within 0.002 lets the value settle exactly on the
                        // target.
                        cur += (ziel - cur) * Math.min(1f, dt * 11f);
                        if (Math.abs(ziel - cur) < 0.002f) cur = ziel;
                        be.visual[i] = cur;
                    }
                    // While open with Bake active the raw eased value is shown; otherwise
                    // OpenHandover.shown adjusts it.
                    ov = (open && Bake.istAktiv())
                            ? be.visual[i] : OpenHandover.shown(be.visual[i], be);
                }
                PartSpec spec = teile.get(i);
                BlockStateModelPart form = PartModels.get(spec.model());
                if (form == null) continue;
                // Order matters: einzug is applied first, then the part's own transform, then the
                // facing rotation.
                var m = facing(state).mul(FurnitureRenderer.partTransform(spec, ov))
                        .mul(Bake.einzug(form));
                // Part and matrix are appended together so the two lists stay index-aligned.
                renderState.parts.add(form);
                renderState.transforms.add(m);
            }
            // nachher runs only in phase 3, and only after the parts have been emitted.
            if (phase == 3) Bake.nachher(be, TEILE);
        }
        // Inhalt zeigen, solange offen oder Teile gezeichnet werden.
        if (open || emit) {
            ContentsClient.extract(be, renderState, Minecraft.getInstance().getItemModelResolver());
        }
    }
}
