/*
 * Builds the render state of one furniture block entity. extract clears the four state lists and
 * eases each position's visual openness toward its target. It then emits one model part and one
 * matrix per joint that is not hidden, and asks the renderer for contents. TEILE exposes the same
 * per-position data to the Bake layer, whose mode from vorher decides whether parts are rebuilt,
 * left out or rebuilt from frozen values. Both paths resolve joint models through teil, which
 * swaps broken glass for its broken model. The visual array on the block entity is shared: written
 * here, read by TEILE and ContentsClient.
 */
package de.ixvenia.dtcdecor.client;

import de.calsator.deko.bake.Bake;
import de.calsator.deko.bake.Teile;
import de.calsator.deko.bake.Versteckt;
import de.calsator.deko.blink.OpenHandover;
import de.calsator.deko.hit.GlassClient;
import de.calsator.deko.hit.GlassProps;
import de.calsator.neofab.Bruecke;
import de.calsator.neofab.neoforge.client.model.standalone.StandaloneModelKey;
import de.ixvenia.dtcdecor.furniture.FurnitureBlockEntity;

import java.lang.reflect.Field;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * dtc_decor-Schicht über {@link Bake}: Teile, Versteckt, Glastausch, das Zusammensetzen der
 * Teile und das ganze {@code extract}-Render.
 */
public final class B7Bake {

    /** {@link Teile} von dtc_decor: das bewegte {@code visual} ist gemeinsam pro Möbel, je Position ein Wert. */
    public static final Teile<FurnitureBlockEntity> TEILE = new Teile<>() {
        @Override public Class<FurnitureBlockEntity> typ() { return FurnitureBlockEntity.class; }
        @Override public int anzahl(FurnitureBlockEntity e) {
            var moebel = e.data();
            // Capping at visual.length keeps every index valid for visual, and furniture without
            // data counts as zero positions.
            return moebel == null ? 0 : Math.min(moebel.parts().size(), e.visual.length);
        }
        // Ziel = Öffnungsgrad je Position (0..255 -> 0..1)
        @Override public float ziel(FurnitureBlockEntity e, int i) {
            // Openness is stored as 0..255, so 255 gives 1.0 and 128 gives about 0.502.
            return e.openness(i) / 255f;
        }
        @Override public boolean bewegt(FurnitureBlockEntity e, int i) {
            // These are the same two cases in which extract leaves visual untouched instead of
            // easing it.
            return i == e.heldPart || GrabController.isGliding(e.getBlockPos(), i);
        }
        // ganzes Möbel versteckt, wenn irgendein Gelenk-Modell auf der Deko-Versteckt-Liste steht
        @Override public boolean versteckt(FurnitureBlockEntity e) {
            var moebel = e.data();
            // Without data nothing can be hidden, so the furniture counts as visible.
            if (moebel == null) return false;
            for (var part : moebel.parts())
                for (var j : part.joints())
                    if (j.model() != null && Versteckt.teil(e.getBlockPos(), j.model().toString()))
                        return true;
            return false;
        }
        // Returns the block entity's own array, so writes through it change what extract eases and
        // draws.
        @Override public float[] visual(FurnitureBlockEntity e) { return e.visual; }
        // Emits the same joint models as extract, using the supplied values v instead of the eased
        // visual and without the einzug factor.
        @Override public void sammle(FurnitureBlockEntity e, BlockState s, float[] v, Teile.Sammler out) {
            var moebel = e.data();
            if (moebel == null) return;
            int yaw = e.yaw();
            for (int i = 0; i < moebel.parts().size() && i < v.length; i++)
                for (var j : moebel.parts().get(i).joints()) {
                    if (j.model() != null && Versteckt.teil(e.getBlockPos(), j.model().toString())) continue;
                    BlockStateModelPart part = teil(j.model(), s);
                    if (part != null)
                        out.teil(part, FurnitureRenderer.facing(yaw).mul(j.motion(v[i])), false);
                }
        }
    };

    // Kaputt-Modelle der Glasteile, per Reflection aus den privaten Feldern von GlassClient gelesen
    private static volatile Map<Identifier, Identifier> glasKaputt;
    /**
     * Both maps are filled together on the first broken-glass lookup and then reused for every
     * later call.
     */
    private static volatile Map<Identifier, StandaloneModelKey<BlockStateModelPart>> glasSchluessel;

    private B7Bake() {}

    /** Tauscht das Glasteil gegen sein Kaputt-Modell, sobald der Block gesplittert ist. */
    static @Nullable BlockStateModelPart teil(Identifier model, BlockState state) {
        // Only broken states look for a replacement, and a null model goes straight to the
        // ordinary lookup.
        if (model != null && GlassProps.broken(state)) {
            try {
                if (glasKaputt == null) {
                    Field kaputtFeld = GlassClient.class.getDeclaredField("BROKEN");
                    Field schluesselFeld = GlassClient.class.getDeclaredField("KEYS");
                    kaputtFeld.setAccessible(true);
                    schluesselFeld.setAccessible(true);
                    // KEYS is stored before BROKEN because only glasKaputt is tested for null; a
                    // thread that sees glasKaputt set then also sees glasSchluessel through the
                    // volatile ordering.
                    glasSchluessel = (Map<Identifier, StandaloneModelKey<BlockStateModelPart>>) schluesselFeld.get(null);
                    glasKaputt = (Map<Identifier, Identifier>) kaputtFeld.get(null);
                }
                // The chain is model to broken id to key to standalone model, and a null at any
                // step falls through to the ordinary part.
                Identifier kaputtId = glasKaputt.get(model);
                StandaloneModelKey<BlockStateModelPart> key = kaputtId == null ? null : glasSchluessel.get(kaputtId);
                if (key != null) {
                    BlockStateModelPart k = Bruecke.standaloneModel(
                            Minecraft.getInstance().getModelManager(), key);
                    if (k != null) return k;
                }
            } catch (ReflectiveOperationException | RuntimeException ignored) { /* fehlt was -> gewöhnliches Teil */ }
        }
        // Unbroken states, and any failed swap, use the ordinary registered part model.
        return PartModels.get(model);
    }

    public static void extract(FurnitureRenderer r, FurnitureBlockEntity e, FurnitureRenderer.State state,
                               float partialTick, Vec3 cameraPos,
                               ModelFeatureRenderer.@Nullable CrumblingOverlay breaking) {
        // The lists are cleared before the early return, so furniture without data or without OPEN
        // keeps nothing from the previous frame.
        BlockEntityRenderState.extractBase(e, state, breaking);
        state.parts.clear();
        state.transforms.clear();
        state.items.clear();
        state.itemPoses.clear();
        BlockState s = e.getBlockState();
        var moebel = e.data();
        if (moebel == null || !s.hasProperty(BlockStateProperties.OPEN))
            return;                                                // nur Möbel mit OPEN-Zustand
        boolean open = s.getValue(BlockStateProperties.OPEN);
        boolean drawParts = DecorBlinkFix.drawParts(open, e, s);
        try {
            // Mode 0 rebuilds only when parts are drawn and the closed state is not finished, 1
            // builds nothing, 2 rebuilds from the frozen values of Bake.werte, and any other value
            // rebuilds, with 3 also calling nachher afterwards.
            int modus = Bake.vorher(e, TEILE, open);

            // Zeitschritt für das gedämpfte Nachführen von visual
            long now = System.nanoTime();
            // The first frame assumes 0.05 s; later frames use the real gap capped at 0.1 s, so a
            // long pause cannot jump past the target.
            float dt = e.visualNanos == 0 ? 0.05f : Math.min(0.1f, (now - e.visualNanos) / 1e9f);
            e.visualNanos = now;

            boolean neuMachen; float[] snap = null;                // Modus 2 -> gefrorene Werte nehmen
            switch (modus) {
                case 0 -> neuMachen = drawParts && !Bake.geschlossenFertig(e);
                case 1 -> neuMachen = false;
                case 2 -> { neuMachen = true; snap = Bake.werte(e); }
                default -> neuMachen = true;
            }
            if (neuMachen) {
                int yaw = e.yaw();
                var parts = moebel.parts();
                for (int i = 0; i < parts.size() && i < e.visual.length; i++) {
                    float openness;
                    if (snap != null) {
                        openness = i < snap.length ? snap[i] : 0f;
                    } else {
                        if (i != e.heldPart && !GrabController.isGliding(e.getBlockPos(), i)) {
                            float target = e.openness(i) / 255f;                 // je Position eigenes Soll
                            // Eases exponentially: at target 1, cur 0 and dt 0.05, k is 0.55, so
                            // cur goes to 0.55, then 0.7975; it snaps to the target once within
                            // 0.002.
                            float cur = e.visual[i], k = Math.min(1f, dt * 11f);
                            cur += (target - cur) * k;
                            if (Math.abs(target - cur) < 0.002f) cur = target;
                            e.visual[i] = cur;
                        }
                        // Uses the eased value while open and Bake is active, otherwise the value
                        // OpenHandover.shown gives for it.
                        openness = open && Bake.istAktiv() ? e.visual[i] : OpenHandover.shown(e.visual[i], e); // Blink-Fix
                    }
                    for (var j : parts.get(i).joints()) {                          // versteckte Teile auslassen, Glas tauschen
                        if (j.model() != null && Versteckt.teil(e.getBlockPos(), j.model().toString())) continue;
                        BlockStateModelPart part = teil(j.model(), s);
                        if (part != null) {
                            state.parts.add(part);
                            // Turns the furniture to its yaw, then applies the joint's motion for
                            // this openness and finally the einzug of the part.
                            state.transforms.add(FurnitureRenderer.facing(yaw).mul(j.motion(openness))
                                    .mul(Bake.einzug(part)));
                        }
                    }
                }
                // nachher runs only in mode 3 and only after the parts were rebuilt.
                if (modus == 3) Bake.nachher(e, TEILE);
            }

            // Inhalt nur zeichnen, wenn offen oder Teile gebaut wurden
            if (open || neuMachen)
                r.extractContents(e, state, cameraPos);
        } catch (RuntimeException ignored) { /* bei Fehler nichts zeichnen */
            // Any runtime error leaves all four lists empty, so a half-built frame is never drawn.
            state.parts.clear();
            state.transforms.clear();
            state.items.clear();
            state.itemPoses.clear();
        }
    }
}
