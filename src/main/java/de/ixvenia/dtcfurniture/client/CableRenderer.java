/*
 * Draws power cables between network nodes in two steps. extract runs during level render-state
 * extraction: it filters the client's nodes by level, distance and frustum, and stores the visible
 * links as a Frame under KEY through Bruecke. submit reads that Frame back and queues custom
 * geometry. For each cable, draw computes a sagging path in camera-relative space and emits two
 * crossed, double-sided quad strips. Colour and per-end light are fixed at extract time and only
 * interpolated at submit.
 */
package de.ixvenia.dtcfurniture.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import de.calsator.neofab.Bruecke;
import de.calsator.neofab.neoforge.client.event.ExtractLevelRenderStateEvent;
import de.calsator.neofab.neoforge.client.event.SubmitCustomGeometryEvent;
import de.ixvenia.dtcfurniture.Config;
import de.ixvenia.dtcfurniture.DtcFurniture;
import de.ixvenia.dtcfurniture.api.power.PowerClientNodes;
import de.ixvenia.dtcfurniture.api.power.PowerLink;
import de.ixvenia.dtcfurniture.api.power.PowerNode;
import de.ixvenia.dtcfurniture.registry.ModRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Strom-Kabel zwischen Netzknoten. Extract sammelt die Endpunkte im Render-State (Bruecke);
 * Submit spannt daraus je Kabel einen durchhängenden Bogen.
 */
public final class CableRenderer {
    private static final Identifier TEXTURE = DtcFurniture.id("textures/entity/cable.png");
    /**
     * Shared key linking the Frame written in extract to the read in submit.
     */
    private static final ContextKey<Frame> KEY = new ContextKey<>(DtcFurniture.id("cables"));
    /**
     * 12 segments, giving 13 path points per cable.
     */
    private static final int SEGMENTS = 12;
    /**
     * Half-width of each quad strip; the strips span from -RADIUS to +RADIUS.
     */
    private static final float RADIUS = 0.022f;

    private CableRenderer() {
    }

    /** Sammelt die sichtbaren Kabel je Knoten für den Frame. */
    static void extract(ExtractLevelRenderStateEvent event) {
        var level = event.getLevel();
        // Nothing is stored when there are no client nodes or no level.
        if (PowerClientNodes.size() == 0 || level == null) return;
        var cam = event.getCamera().position();
        double reichweite = Config.CLIENT.cableRenderDistance.get();
        // Squared so it can be compared with distanceToSqr; for example 32 becomes 1024.
        reichweite *= reichweite;
        var player = Minecraft.getInstance().player;
        // Holding a wrench in either hand switches cables from dark to status colours.
        boolean schraubschluessel = player != null && (player.getMainHandItem().is(ModRegistry.WRENCH.get())
                || player.getOffhandItem().is(ModRegistry.WRENCH.get()));
        List<Cable> kabel = new ArrayList<>();
        for (var knoten : PowerClientNodes.nodes()) {
            // Skips nodes in another level or whose owner has been removed.
            if (knoten.getNodeLevel() != level || knoten.getNodeOwner().isRemoved()) continue;
            BlockPos a0 = knoten.getNodePosition();
            for (PowerLink binding : knoten.getNodeConnections()) {
                // A link is drawn only from the node at its posA.
                if (!binding.getPosA().equals(a0)) continue;
                PowerNode gegen = PowerNode.at(level, binding.getPosB());
                Vec3 a = knoten.getNodeAnchor();
                // With no node at posB the cable ends at that block's centre.
                Vec3 b = gegen != null ? gegen.getNodeAnchor()
                        : Vec3.atCenterOf(binding.getPosB());
                // The distance test uses the cable's midpoint.
                if (a.add(b).scale(0.5).distanceToSqr(cam) > reichweite) continue;
                // A vertical margin of 1.0 covers the maximum sag of 0.6 plus the strip radius, so
                // a sagging cable is not culled too early.
                AABB kasten = new AABB(a, b).inflate(0.6, 1.0, 0.6);
                if (!event.getFrustum().isVisible(kasten)) continue;
                // Counts as powered if either end reports power.
                boolean strom = knoten.isNodePowered()
                        || (gegen != null && gegen.isNodePowered());
                // Ohne Schraubenschlüssel dunkel; mit ihm gold bei Strom, sonst rotbraun.
                int farbe = !schraubschluessel ? 0xFF2A2724 : strom ? 0xFFE0B040 : 0xFF8A3A30;
                // Light is sampled at the block containing each end, then blended along the cable
                // in draw.
                kabel.add(new Cable(a, b,
                        LightCoordsUtil.getLightCoords(level, BlockPos.containing(a)),
                        LightCoordsUtil.getLightCoords(level, BlockPos.containing(b)),
                        farbe));
            }
        }
        // Ausstehendes Kabel aus ClientHooks mit aufnehmen.
        ClientHooks.pendingCable(level, player, kabel::add);
        // A Frame is stored only when there is at least one cable.
        if (!kabel.isEmpty())
            Bruecke.renderDataSet(event.getRenderState(), KEY, new Frame(cam, kabel));
    }

    /** Baut die Seil-Geometrie aus dem gesammelten Frame. */
    static void submit(SubmitCustomGeometryEvent event) {
        Frame rahmen = Bruecke.renderDataGet(event.getLevelRenderState(), KEY);
        // A missing or empty Frame draws nothing.
        if (rahmen == null || rahmen.cables.isEmpty()) return;
        RenderType typ = RenderTypes.entityCutout(TEXTURE);
        PoseStack stack = event.getPoseStack();
        // Vertices are written later inside this callback, using the camera position captured at
        // extract time.
        event.getSubmitNodeCollector().submitCustomGeometry(stack, typ, (pose, puffer) -> {
            for (Cable kabel : rahmen.cables)
                draw(pose, puffer, kabel, rahmen.camera);
        });
    }

    private static void draw(PoseStack.Pose pose, VertexConsumer puffer, Cable kabel, Vec3 cam) {
        // Subtracting the camera makes coordinates camera-relative, matching the captured camera.
        Vec3 a = kabel.a.subtract(cam);
        Vec3 b = kabel.b.subtract(cam);
        // Durchhang wächst mit der Spannweite, gedeckelt — nahe Knoten hängen, weite spannen.
        double durchhang = Math.min(0.6, 0.04 + kabel.a.distanceTo(kabel.b) * 0.045);
        Vec3[] pfad = new Vec3[SEGMENTS + 1];
        for (int i = 0; i <= SEGMENTS; i++) {
            double t = i / (double) SEGMENTS;
            // 4*s*t*(1-t) is 0 at both ends and s at t = 0.5, a parabola hanging below the
            // straight line.
            pfad[i] = a.lerp(b, t).subtract(0, 4 * durchhang * t * (1 - t), 0);
        }
        for (int i = 0; i < SEGMENTS; i++) {
            Vec3 p = pfad[i];
            Vec3 q = pfad[i + 1];
            Vec3 richtung = q.subtract(p).normalize();
            // Perpendicular to both the segment and vertical; a vertical segment gives a near-zero
            // cross product, hence the x-axis fallback.
            Vec3 seite = richtung.cross(new Vec3(0, 1, 0));
            if (seite.lengthSqr() < 1.0e-6) seite = new Vec3(1, 0, 0);
            seite = seite.normalize().scale(RADIUS);
            // Perpendicular to both the direction and seite, so the two quads below cross at right
            // angles.
            Vec3 oben = seite.cross(richtung).normalize().scale(RADIUS);
            // Fraction of the way along the cable, used only to blend light; the texture
            // coordinates in quad are fixed at 0 and 1.
            float v0 = i / (float) SEGMENTS;
            float v1 = (i + 1) / (float) SEGMENTS;
            int lichtA = lerpLight(kabel.lightA, kabel.lightB, v0);
            int lichtB = lerpLight(kabel.lightA, kabel.lightB, v1);
            // The first strip lies along seite with normal oben; the second lies along oben with
            // normal seite.
            quad(pose, puffer, p.add(seite), p.subtract(seite), q.subtract(seite), q.add(seite), oben,
                    kabel.color, lichtA, lichtB);
            quad(pose, puffer, p.add(oben), p.subtract(oben), q.subtract(oben), q.add(oben), seite,
                    kabel.color, lichtA, lichtB);
        }
    }

    private static void quad(PoseStack.Pose pose, VertexConsumer puffer, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                             Vec3 normal, int farbe, int lichtA, int lichtB) {
        Vec3 n = normal.normalize();
        float nx = (float) n.x;
        float ny = (float) n.y;
        float nz = (float) n.z;
        // Vertices a and b, at the segment start, take lichtA; c and d take lichtB.
        vertex(pose, puffer, a, farbe, 0f, 0f, lichtA, nx, ny, nz);
        vertex(pose, puffer, b, farbe, 1f, 0f, lichtA, nx, ny, nz);
        vertex(pose, puffer, c, farbe, 1f, 1f, lichtB, nx, ny, nz);
        vertex(pose, puffer, d, farbe, 0f, 1f, lichtB, nx, ny, nz);
        // Rückseite, damit das Seil von beiden Seiten sichtbar bleibt.
        vertex(pose, puffer, d, farbe, 0f, 1f, lichtB, -nx, -ny, -nz);
        vertex(pose, puffer, c, farbe, 1f, 1f, lichtB, -nx, -ny, -nz);
        vertex(pose, puffer, b, farbe, 1f, 0f, lichtA, -nx, -ny, -nz);
        vertex(pose, puffer, a, farbe, 0f, 0f, lichtA, -nx, -ny, -nz);
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer puffer, Vec3 p, int farbe,
                               float u, float v, int licht, float nx, float ny, float nz) {
        puffer.addVertex(pose, (float) p.x, (float) p.y, (float) p.z)
                .setColor(farbe)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(licht)
                .setNormal(pose, nx, ny, nz);
    }

    /** Lichtkoord. = block | sky&lt;&lt;16: je Kanal getrennt mischen. */
    private static int lerpLight(int lichtA, int lichtB, float t) {
        // Block light sits in the low 16 bits and sky light in the high bits. Example: block 240 /
        // sky 0 blended with block 0 / sky 240 at t = 0.5 gives 120 / 120.
        int blockA = lichtA & 0xFFFF, skyA = lichtA >>> 16;
        int blockB = lichtB & 0xFFFF, skyB = lichtB >>> 16;
        int block = Math.round(blockA + (blockB - blockA) * t);
        int sky = Math.round(skyA + (skyB - skyA) * t);
        return (sky << 16) | block;
    }

    /**
     * camera is the position the cable coordinates are made relative to; each Cable carries both
     * ends, per-end light and an ARGB colour.
     */
    record Frame(Vec3 camera, List<Cable> cables) {}
    record Cable(Vec3 a, Vec3 b, int lightA, int lightB, int color) {}
}
