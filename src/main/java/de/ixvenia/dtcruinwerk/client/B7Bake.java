/*
 * Links the moving ruin works to Bake's rendering. TEILE lets Bake read a MotionBlockEntity's part
 * count, targets, visual values, hidden parts and poses. Each frame extract clears the render
 * state, takes a phase from Bake.vorher, eases each part's visual value toward its target by real
 * time, and adds model, transform and translucency per visible part before the contents. A
 * RuntimeException empties the lists again, so no half-filled frame is drawn.
 */
package de.ixvenia.dtcruinwerk.client;

import de.calsator.deko.bake.Bake;
import de.calsator.deko.bake.Teile;
import de.calsator.deko.bake.Versteckt;
import de.calsator.deko.blink.OpenHandover;
import de.ixvenia.dtcruinwerk.RuinwerkBlock;
import de.ixvenia.dtcruinwerk.motion.Motion;
import de.ixvenia.dtcruinwerk.motion.MotionBlockEntity;

import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Anbindung der bewegten Ruinwerke an {@link Bake}. */
public final class B7Bake {
    /** Die beweglichen Teile eines Werks, wie {@link Bake} sie sieht. */
    public static final Teile<MotionBlockEntity> TEILE = new Teile<>() {
        public Class<MotionBlockEntity> typ() { return MotionBlockEntity.class; }
        // Capped at visual's length so Bake never reads past that array.
        public int anzahl(MotionBlockEntity w) { return Math.min(w.count(), w.visual.length); }
        // The amount byte 0..255 becomes 0..1; 128 gives about 0.502.
        public float ziel(MotionBlockEntity w, int i) { return w.amount(i) / 255.0F; }

        /** Gehaltene oder gleitende Teile führt die Hand. */
        public boolean bewegt(MotionBlockEntity w, int i) {
            return i == w.heldPart || GrabController.isGliding(w.getBlockPos(), i);
        }

        /** Ob irgendein Teil des Werks gerade versteckt ist. */
        public boolean versteckt(MotionBlockEntity w) {
            // Stops at the first hidden part; parts without a motion are skipped.
            for (int i = 0; i < w.count(); i++) {
                var m = w.motion(i);
                if (m != null && Versteckt.teil(w.getBlockPos(), m.part())) return true;
            }
            return false;
        }

        public float[] visual(MotionBlockEntity w) { return w.visual; }

        /** Sammelt die sichtbaren Teile mit ihrer Pose. */
        public void sammle(MotionBlockEntity w, BlockState state, float[] werte, Sammler sammler) {
            int richtung = w.quarters();
            // Bounded by both the part count and the values Bake passes in.
            for (int i = 0; i < w.count() && i < werte.length; i++) {
                Motion m = w.motion(i);
                if (m == null) continue;
                if (Versteckt.teil(w.getBlockPos(), m.part())) continue;
                BlockStateModelPart teil = PartModels.get(m.part());
                if (teil != null) {
                    sammler.teil(teil, m.pose(werte[i], Motion.facing(richtung)), m.translucent());
                }
            }
        }
    };
    private B7Bake() {}

    /**
     * Füllt den Render-Zustand mit den Teilen des Werks und seinem Inhalt. Die Teile gleiten
     * nach Echtzeit zu ihrem Ziel, nicht nach Spieltakten.
     */
    public static void extract(MotionRenderer renderer, MotionBlockEntity blockEntity, MotionRenderer.State state, float delta, Vec3 offset, ModelFeatureRenderer.@Nullable CrumblingOverlay overlay) {
        // Lists are cleared before any early return, so a block without OPEN or a phase that shows
        // nothing leaves no parts from the last frame.
        BlockEntityRenderState.extractBase(blockEntity, state, overlay);
        state.parts.clear();
        state.transforms.clear();
        state.translucent.clear();
        state.items.clear();
        state.itemPoses.clear();

        try {
        BlockState block = blockEntity.getBlockState();
        if (!block.hasProperty(RuinwerkBlock.OPEN)) return;

        boolean open = block.getValue(RuinwerkBlock.OPEN);
        boolean fahre = OpenHandover.draw(open, blockEntity);
        // Phase 0 shows parts only while the handover draws and the closed state isn't finished, 1
        // shows none, 2 uses Bake's values, any other value uses the entity's own values.
        int phase = Bake.vorher(blockEntity, TEILE, open);
        long jetzt = System.nanoTime();
        // Beim ersten Mal ein fester Schritt, danach die verstrichene Zeit, höchstens 0,1 s.
        float sekunden = blockEntity.visualNanos
                == 0 ? 0.05F : Math.min(0.1F, (jetzt - blockEntity.visualNanos) / 1e9F);

        boolean zeigen;
        float[] von = null;
        switch (phase) {
            case 0 -> {
                zeigen = fahre && !Bake.geschlossenFertig(blockEntity);
            }

            case 1 -> {
                zeigen = false;
            }

            case 2 -> {
                zeigen = true;
                von = Bake.werte(blockEntity);
            }

            default -> zeigen = true;
        }

        // Returning before visualNanos is updated means the next drawn frame counts the whole gap,
        // still capped at 0.1 s.
        if (!zeigen && !open) return; // nichts zu zeigen

        blockEntity.visualNanos = jetzt;

        if (zeigen) {

        int richtung = blockEntity.quarters();
        for (int i = 0; i < blockEntity.count(); i++) {
            Motion motion = blockEntity.motion(i);
            if (motion == null) continue;
            float v;
            if (von != null) { // Werte aus dem Backen
                // Parts beyond the baked array are drawn at 0.
                v = i < von.length ? von[i] : 0f;
            } else {
                float ziel = blockEntity.amount(i) / 255.0F;
                // Gehaltene oder gleitende Teile führt die Hand; die übrigen gleiten zum Ziel.
                if (i != blockEntity.heldPart
                        && !GrabController.isGliding(blockEntity.getBlockPos(), i)) {
                    float aus = blockEntity.visual[i];
                    // Eases by a share of min(1, seconds × 11): at 60 frames per second about 0.18
                    // of the gap per frame, and a 0.1 s gap gives 1.1, capped to 1, so the part
                    // jumps to its target.
                    aus += (ziel - aus) * Math.min(1f, sekunden * 11f);
                    // Snapping within 0.002 lets the value settle exactly on the target.
                    if (Math.abs(ziel - aus) < 0.002f) aus = ziel;
                    blockEntity.visual[i] = aus;
                }
                boolean dort = open && Bake.istAktiv();
                // Only while open and Bake is active is the eased value drawn unchanged; otherwise
                // OpenHandover.shown adjusts it.
                v = dort ? blockEntity.visual[i] : OpenHandover.shown(blockEntity.visual[i], blockEntity);
            }

            // Hidden parts and parts without a model are not drawn, though their visual value was
            // still eased above.
            BlockStateModelPart teil = Versteckt.teil(blockEntity.getBlockPos(), motion.part()) ? null : PartModels.get(motion.part());
            if (teil != null) {
                state.parts.add(teil);
                // The three lists grow together, one entry each per drawn part, so their indices
                // stay aligned.
                state.transforms.add(motion.pose(v, Motion.facing(richtung)).mul(Bake.einzug(teil)));
                state.translucent.add(motion.translucent());
            }
        }

        // Phase 3 only, after every part has been posed.
        if (phase == 3) Bake.nachher(blockEntity, TEILE);


        }

        // Also runs when the work is open but no parts are shown.
        renderer.extractContents(blockEntity, state, offset);
        } catch (RuntimeException kaputt) {
            // The exception is swallowed; the state is left empty.
            state.parts.clear();
            state.transforms.clear();
            state.translucent.clear();
            state.items.clear();
            state.itemPoses.clear();
        }
    }
}
