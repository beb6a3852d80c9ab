/*
 * Draws a sign block entity's text onto one or both faces of the sign. extractRenderState reads
 * the facing, tone and wear from the block state. It also stores a seed derived from the block
 * position and a cached text layout, and works out which faces the camera can see. submit then
 * moves to the block centre, turns to the facing and calls face once for each visible face. The
 * back face is turned a half turn and uses its own salt. The layout is kept in fields on the block
 * entity and rebuilt only when the text or the kind changes.
 */
package de.calsator.deko.sign.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import de.calsator.deko.sign.SignBase;
import de.calsator.deko.sign.SignBlockEntity;
import de.calsator.deko.sign.SignKind;
import de.calsator.deko.sign.WallSign;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.Direction;
import net.minecraft.locale.Language;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Renders sign text.
 *
 * Text: the block's editable text takes precedence over the lang key; layout
 * comes from {@link SignLayout} and is cached on the block entity.
 *
 * Face selection rides on the block state's {@code facing}; blocks without the
 * facing state are treated as facing south.
 */
public final class SignRenderer implements BlockEntityRenderer<SignBlockEntity, SignRenderState> {

    private final Font font;

    public SignRenderer(BlockEntityRendererProvider.Context context) {
        this.font = context.font();
    }

    @Override
    public SignRenderState createRenderState() {
        return new SignRenderState();
    }

    @Override
    public void extractRenderState(SignBlockEntity be, SignRenderState state, float partialTick,
            Vec3 cameraPos, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(be, state, partialTick, cameraPos, breakProgress);

        BlockState bs = be.getBlockState();
        SignKind kind = be.kind();
        state.kind = kind;
        Direction facing = bs.hasProperty(WallSign.FACING) ? bs.getValue(WallSign.FACING) : Direction.SOUTH;
        state.yRot = facing.toYRot();
        state.tone = bs.hasProperty(SignBase.TONE) ? bs.getValue(SignBase.TONE) : 0;
        state.wear = bs.hasProperty(SignBase.WEAR) ? bs.getValue(SignBase.WEAR) : 0;
        // The seed depends only on the block position, so the per-line jitter in face stays the
        // same from frame to frame for a given block.
        state.seed = be.getBlockPos().asLong() * 0x9E3779B97F4A7C15L;
        // This is null when the block has neither editable text nor a key, and submit then draws
        // nothing.
        state.layout = layout(be, kind);

        // Camera offset along the facing direction, in block pixels, compared to the text plane.
        double dx = cameraPos.x - (be.getBlockPos().getX() + 0.5);
        double dz = cameraPos.z - (be.getBlockPos().getZ() + 0.5);
        // The horizontal camera offset is projected onto the facing direction and converted to
        // block pixels. Example: facing south (stepZ 1) with the camera 2 blocks south of the
        // centre gives fwd = 2 * 16 = 32.
        double fwd = (dx * facing.getStepX() + dz * facing.getStepZ()) * 16.0;
        float front = frontPlane(kind);
        // The 0.01 px tolerance still counts the front as visible when the camera sits exactly on
        // the text plane. Example: front -7, fwd -7.005 still counts as front.
        state.front = fwd > front - 0.01;
        // The back is tested against the mirrored plane -front, and only kinds with twoSided() can
        // show it.
        state.back = kind.twoSided() && fwd < -front + 0.01;
    }

    /** Front face plane in block-px relative to the renderer origin (block centre). */
    static float frontPlane(SignKind kind) {
        // Posts and hanging signs place their text at textZ. Other kinds measure from the block's
        // -Z edge (-8) by their depth, so a depth of 2 gives -6.
        return kind.post() || kind.hanging() ? kind.textZ() : -8f + kind.depth();
    }

    private SignLayout layout(SignBlockEntity be, SignKind kind) {
        // Non-empty editable text wins over the key's translation. Without text or key, text is
        // null.
        String text = !be.text().isEmpty() ? be.text()
                : (be.hasKey() ? Language.getInstance().getOrDefault(be.key()) : null);
        if (text == null) return null;
        // The cache is reused only if both the text and the kind match. A change to either one
        // rebuilds the layout and overwrites all three fields.
        if (be.clientLayout instanceof SignLayout cached && text.equals(be.clientLayoutText)
                && be.clientLayoutKind == kind) return cached;
        // The limit -1 keeps trailing empty lines, so "A\n" yields two lines, "A" and "".
        SignLayout built = SignLayout.of(font, kind, text.split("\n", -1), kind.minRead());
        be.clientLayout = built;
        be.clientLayoutText = text;
        be.clientLayoutKind = kind;
        return built;
    }

    @Override
    public void submit(SignRenderState state, PoseStack poseStack, SubmitNodeCollector collector,
            CameraRenderState camera) {
        if (state.layout == null || (!state.front && !state.back)) return;
        SignLayout layout = state.layout;
        SignKind kind = state.kind;
        // The ink is faded once here and shared by both faces.
        int color = fade(kind.ink(state.tone), state.wear);

        poseStack.pushPose();
        poseStack.translate(0.5, 0.5, 0.5);
        poseStack.rotate(Axis.YP.rotationDegrees(-state.yRot));

        if (state.front) face(state, layout, kind, color, poseStack, collector, 0L);
        if (state.back) {
            poseStack.pushPose();
            // The back face is the front face mirrored by a half turn. The different salt gives
            // its lines their own jitter.
            poseStack.rotate(Axis.YP.rotationDegrees(180f));
            face(state, layout, kind, color, poseStack, collector, 0x5DEECE66DL);
            poseStack.popPose();
        }
        poseStack.popPose();
    }

    private void face(SignRenderState state, SignLayout layout, SignKind kind, int color,
            PoseStack poseStack, SubmitNodeCollector collector, long salt) {
        poseStack.pushPose();
        // This moves to the text centre. textCy is measured in pixels from the block bottom, so
        // subtracting 8 centres it. The 0.0006 lifts the text just off the face plane.
        poseStack.translate(0f, (kind.textCy() - 8f) / 16f, frontPlane(kind) / 16f + 0.0006f);
        float px = 1 / 96f;
        // One font unit is 1/96 block, which is 6 units per block pixel. Y is negated because font
        // coordinates grow downward.
        poseStack.scale(px, -px, px);

        // Starting half the total height up centres the whole block of lines on textCy.
        float y = -layout.totalHeight / 2f;
        for (int i = 0; i < layout.lines.length; i++) {
            float s = layout.scales[i];
            float lineH = 9f * s;
            float w = layout.widths[i];
            poseStack.pushPose();
            float rx = 0, ry = 0, rz = 0;
            if (kind.hand() > 0) {
                // Per-line hand-drawn jitter, stable per block position and face.
                long h = mix(state.seed + salt + i * 7146057691288625177L);
                rz = (((h & 0xFF) / 255f) - .5f) * 2 * 1.5f * kind.hand();
                rx = ((((h >> 8) & 0xFF) / 255f) - .5f) * 2 * 1.0f * kind.hand();
                ry = ((((h >> 16) & 0xFF) / 255f) - .5f) * 2 * 0.5f * kind.hand();
            }
            // Moves to the centre of this line, which is y plus half its scaled height, with the
            // jitter offsets added.
            poseStack.translate(rx, y + lineH / 2f + ry, 0);
            if (rz != 0) poseStack.rotate(Axis.ZP.rotationDegrees(rz));
            poseStack.scale(s, s, 1);
            // tx centres the line horizontally using its measured width.
            float tx = -w / 2f, ty = -4f;

            // An engraved sign gets a light, partly transparent copy of the line first. It is
            // offset 0.6 units right and down and pushed 0.02 along -Z.
            if (kind.engraved()) {
                poseStack.pushPose();
                poseStack.translate(0, 0, -0.02f);
                collector.submitText(poseStack, tx + 0.6f, ty + 0.6f, layout.seqs[i], false,
                        Font.DisplayMode.POLYGON_OFFSET, state.lightCoords, 0xB0FFF0C8, 0, 0);
                poseStack.popPose();
            }
            // A spray sign gets two translucent copies of the ink colour (alpha 0x60 and 0x48) at
            // small offsets before the main text.
            if (kind.spray()) {
                poseStack.pushPose();
                poseStack.translate(0, 0, -0.03f);
                collector.submitText(poseStack, tx + 0.5f, ty + 0.4f, layout.seqs[i], false,
                        Font.DisplayMode.POLYGON_OFFSET, state.lightCoords, (color & 0xFFFFFF) | 0x60000000, 0, 0);
                collector.submitText(poseStack, tx - 0.4f, ty + 0.7f, layout.seqs[i], false,
                        Font.DisplayMode.POLYGON_OFFSET, state.lightCoords, (color & 0xFFFFFF) | 0x48000000, 0, 0);
                poseStack.popPose();
            }
            collector.submitText(poseStack, tx, ty, layout.seqs[i], false,
                    Font.DisplayMode.POLYGON_OFFSET, state.lightCoords, color, 0, 0);
            poseStack.popPose();
            // Each line advances by 1.08 times its scaled height, which leaves an 8% gap.
            y += lineH * 1.08f;
        }
        poseStack.popPose();
    }

    /**
     * Xor-shifts and multiplies spread every input bit across the output, so neighbouring line
     * indices get unrelated jitter.
     */
    private static long mix(long x) {
        x = (x ^ (x >>> 30)) * 0xBF58476D1CE4E5B9L;
        x = (x ^ (x >>> 27)) * 0x94D049BB133111EBL;
        return x ^ (x >>> 31);
    }

    /** Wear lerps the ink toward a grey: 184 for light inks, 80 for dark ones. */
    private static int fade(int ink, int wear) {
        if (wear <= 0) return ink;
        // Wear 1 moves the ink 10% of the way toward the grey, and any higher wear 22%. Example:
        // ink 0x202020 has lum 32 and target 80, so wear 2 gives 32 + 48 * 0.22 = 42, which is
        // 0x2A2A2A. Alpha is forced to opaque.
        float t = wear == 1 ? 0.10f : 0.22f;
        int r = (ink >> 16) & 0xFF, g = (ink >> 8) & 0xFF, b = ink & 0xFF;
        int lum = (r + g + b) / 3;
        int pr = lum > 128 ? 184 : 80;
        r = (int) (r + (pr - r) * t); g = (int) (g + (pr - g) * t); b = (int) (b + (pr - b) * t);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    public int getViewDistance() {
        return 48;
    }

    public boolean shouldRenderOffScreen() {
        return false;
    }
}
