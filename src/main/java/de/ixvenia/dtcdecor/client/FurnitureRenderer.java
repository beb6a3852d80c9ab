/*
 * Block entity renderer that works in two phases. extractRenderState hands off to B7Bake.extract,
 * which fills the part lists of State and calls extractContents to add the items in the
 * compartments. submit then draws from State alone, items first and moving parts after. The four
 * lists of State form two parallel pairs: parts with transforms and items with itemPoses. Item
 * poses use ContentsClient.room, like the click geometry, so what is drawn and what can be clicked
 * line up.
 */
package de.ixvenia.dtcdecor.client;

import com.mojang.blaze3d.vertex.PoseStack;

import de.ixvenia.dtcdecor.furniture.ContentsCache;
import de.ixvenia.dtcdecor.furniture.ContentsData;
import de.ixvenia.dtcdecor.furniture.FurnitureBlockEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Zeichnet ein Möbel aus dtc_decor-Daten: die bewegten Teile (über {@link B7Bake}) und den
 * Inhalt der Fächer.
 */
public class FurnitureRenderer implements BlockEntityRenderer<FurnitureBlockEntity, FurnitureRenderer.State> {

    /**
     * One shared empty tint array is passed to every block model submission.
     */
    private static final int[] NO_TINT = new int[0];
    /** Reichweite, bis zu der der Inhalt gezeichnet wird. */
    private static final double CONTENTS_RANGE = 24.0;
    private final ItemModelResolver itemModels;

    public FurnitureRenderer(BlockEntityRendererProvider.Context context) {
        this.itemModels = context.itemModelResolver();
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    /** Drehung um -yaw Grad um die Y-Achse durch die Blockmitte (0.5, 0, 0.5). */
    public static Matrix4f facing(int yaw) {
        // The translations make the block centre the pivot, so a turned part stays in its block
        // cell; yaw 0 yields the identity.
        return new Matrix4f().translate(0.5F, 0.0F, 0.5F)
                .rotateY((float) Math.toRadians(-yaw)).translate(-0.5F, 0.0F, -0.5F);
    }

    @Override
    public void extractRenderState(FurnitureBlockEntity be, State state, float partialTick,
                                   Vec3 cameraPosition,
                                   ModelFeatureRenderer.CrumblingOverlay breakProgress) {
        B7Bake.extract(this, be, state, partialTick, cameraPosition, breakProgress);
    }

    /**
     * Die Inhaltsstuecke im Raum der BER bauen. Die Posen sind dieselben wie die Klickgeometrie
     * in {@link ContentsClient} — beide über {@link ContentsClient#room}.
     */
    void extractContents(FurnitureBlockEntity be, State state, Vec3 cameraPosition) {
        if (ContentsCache.isEmpty() || be.data() == null) return;
        // Comparing squared distances against 24 squared, 576, avoids a square root.
        if (cameraPosition.distanceToSqr(Vec3.atCenterOf(be.getBlockPos())) > CONTENTS_RANGE * CONTENTS_RANGE) return;
        Map<Integer, List<ItemStack>> map = ContentsCache.at(be.getBlockPos().asLong());
        if (map == null) return;
        ContentsClient.Aim aim = ContentsClient.aimed();
        long pos = be.getBlockPos().asLong();
        for (var part : map.entrySet()) {
            var box = ContentsData.box(be.data().id(), part.getKey());
            Matrix4f room = box == null ? null : ContentsClient.room(be, part.getKey(), box);
            if (room == null) continue;
            List<ItemStack> contents = part.getValue();
            for (var cell : ContentsData.layout(box, contents, pos)) {
                // A new render state per cell is needed because each one stays in the items list
                // until submit.
                ItemStackRenderState iss = new ItemStackRenderState();
                // Seed je Block, Teil und Slot
                itemModels.updateForTopItem(iss, contents.get(cell.slot()), ItemDisplayContext.FIXED,
                        be.getLevel(), null, (int) pos + part.getKey() * 31 + cell.slot());
                if (iss.isEmpty()) continue;
                // 0.6 is in sixteenths, so the aimed item rises by 0.0375 of a block.
                double lift = aim != null && aim.pos().equals(be.getBlockPos())
                        && aim.part() == part.getKey() && aim.slot() == cell.slot() ? 0.6 : 0; // anvisiertes Stueck angehoben
                // Cell size is in sixteenths, so size 8 gives scale 0.5.
                float scale = (float) (cell.size() / 16.0);
                Matrix4f pose = new Matrix4f(room)
                        .translate((float) (cell.x() / 16.0), (float) ((cell.y() + lift) / 16.0), (float) (cell.z() / 16.0))
                        .rotateY((float) Math.toRadians(cell.yaw()));
                // With scale 0.5, a flat item is raised 0.015625 and turned to lie on its side,
                // while an upright one is raised 0.25 and drawn at scale 1.0.
                if (cell.flat()) // flach liegend
                    pose.translate(0, scale / 32f, 0).rotateX((float) (Math.PI / 2)).scale(scale);
                else             // aufrecht
                    pose.translate(0, scale / 2f, 0).scale(scale * 2f);
                // Item and pose are added together so the two lists stay aligned by index.
                state.items.add(iss);
                state.itemPoses.add(pose);
            }
        }
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector,
                       CameraRenderState camera) {
        // Inhalt zuerst; ein Fehler dort soll die Teile nicht kosten.
        try {
            // The finally keeps the pose stack balanced even if an item throws; the outer catch
            // then skips the remaining items but still draws the parts.
            for (int i = 0; i < state.items.size(); i++) {
                poseStack.pushPose();
                try {
                    poseStack.mulPose(state.itemPoses.get(i));
                    state.items.get(i).submit(poseStack, collector, state.lightCoords,
                            OverlayTexture.NO_OVERLAY, 0);
                } finally {
                    poseStack.popPose();
                }
            }
        } catch (RuntimeException ignored) { /* Inhalt auslassen */ }
        // Each part has its own catch, so one failing part is skipped without losing the others.
        for (int i = 0; i < state.parts.size(); i++) {
            poseStack.pushPose();
            try {
                poseStack.mulPose(state.transforms.get(i));
                // Teile mit durchscheinendem Material (Flag 1) auf das translucent-Blatt, sonst cutout.
                BlockStateModelPart part = state.parts.get(i);
                // Bit 1 of the material flags picks the translucent sheet; all other parts go to
                // the cutout sheet.
                collector.submitBlockModel(poseStack,
                        (part.materialFlags() & 1) != 0
                                ? Sheets.translucentBlockItemSheet()
                                : Sheets.cutoutBlockItemSheet(),
                        List.of(part), NO_TINT, state.lightCoords,
                        OverlayTexture.NO_OVERLAY, 0);
            } catch (RuntimeException ignored) { /* Teil auslassen */ } finally {
                poseStack.popPose();
            }
        }
    }

    @Override
    public AABB getRenderBoundingBox(FurnitureBlockEntity be) {
        // Grows the box by 1.5 blocks on each side, so parts that swing out of the block are not
        // culled.
        return new AABB(be.getBlockPos()).inflate(1.5);
    }

    @Override
    public int getViewDistance() { return 64; }

    /** Render-Zustand eines Moebels: Teile mit ihren Transformationen und der Inhalt. */
    public static final class State extends BlockEntityRenderState {
        final List<BlockStateModelPart> parts = new ArrayList<>();
        final List<Matrix4f> transforms = new ArrayList<>();
        final List<ItemStackRenderState> items = new ArrayList<>();
        final List<Matrix4f> itemPoses = new ArrayList<>();
    }
}
