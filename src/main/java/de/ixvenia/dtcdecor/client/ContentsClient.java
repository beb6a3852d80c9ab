package de.ixvenia.dtcdecor.client;

import de.calsator.deko.blink.OpenHandover;
import de.calsator.neofab.neoforge.client.network.ClientPacketDistributor;
import de.ixvenia.dtcdecor.furniture.ContentsCache;
import de.ixvenia.dtcdecor.furniture.ContentsData;
import de.ixvenia.dtcdecor.furniture.FurnitureBlockEntity;
import de.ixvenia.dtcdecor.furniture.TakeItemPayload;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

/** Client-Seite des Inhalts: pro Tick das anvisierte Fach, die Render-Pose eines Raums und die Handnähe. */
public final class ContentsClient {

    /** Ein Fach: Blockposition, Teil, Slot und Abstand. */
    public record Aim(BlockPos pos, int part, int slot, double distance) {}

    /** Reichweite zum Greifen mit der Hand (Bloecke). */
    private static final double HAND_REACH = 0.12;

    /**
     * The level is compared by identity to detect a world change.
     */
    private static @Nullable ClientLevel lastLevel;
    private static @Nullable Aim aimed;

    private ContentsClient() {}

    /** Pro Tick: Welt gewechselt (Cache weg) und das anvisierte Fach bestimmen. */
    static void tick(Minecraft mc) {
        // Any new level instance, including null after leaving, drops the cached contents and the
        // current aim.
        if (mc.level != lastLevel) {
            lastLevel = mc.level;
            ContentsCache.clear();
            aimed = null;
        }
        // With no level, no player or an empty cache there is nothing to aim at.
        aimed = (mc.level == null || mc.player == null || ContentsCache.isEmpty()) ? null : aim(mc);
    }

    /** Das Fach, auf das der Spieler blickt. */
    static @Nullable Aim aimed() {
        return aimed;
    }

    /**
     * Die Render-Pose des Raums {@code part} ({@code null}, solange das Fach noch nicht sichtbar
     * ist), berechnet über {@link ContentsData#roomPose}.
     */
    static @Nullable Matrix4f room(FurnitureBlockEntity be, int part, ContentsData.Box box) {
        // The part index must exist in visual. Missing data gives no pose.
        if (be.data() == null || part >= be.visual.length) return null;
        // The room stays hidden until the shown openness reaches visibleFrom. The same shown value
        // then drives roomPose.
        if (OpenHandover.shown(be.visual[part], be) < box.visibleFrom()) return null;
        return ContentsData.roomPose(be.data(), be.yaw(), part, box, OpenHandover.shown(be.visual[part], be));
    }

    /**
     * Nächstes Fach entlang der Blickachse innerhalb der Blockreichweite; ein näherer anderer
     * Block verdeckt es.
     */
    static @Nullable Aim aim(Minecraft mc) {
        if (mc.player == null || mc.level == null) return null;
        Vec3 eye = mc.player.getEyePosition();
        double reach = mc.player.blockInteractionRange();
        Vec3 end = eye.add(mc.player.getViewVector(1).scale(reach));
        // A negative t means no hit. The smallest t over all blocks, parts and cells wins, and an
        // equal t keeps the first one found.
        Aim best = null;
        for (long key : ContentsCache.positions()) {
            BlockPos pos = BlockPos.of(key);
            if (pos.distToCenterSqr(eye) > 64) continue; // 8 Bloecke
            if (!(mc.level.getBlockEntity(pos) instanceof FurnitureBlockEntity be) || be.data() == null) continue;
            Map<Integer, List<ItemStack>> parts = ContentsCache.at(key);
            if (parts == null) continue;
            for (var entry : parts.entrySet()) {
                var box = ContentsData.box(be.data().id(), entry.getKey());
                Matrix4f pose = box == null ? null : room(be, entry.getKey(), box);
                if (pose == null) continue;
                for (var cell : ContentsData.layout(box, entry.getValue(), key)) {
                    double t = ContentsData.clip(ContentsData.worldBox(pos, pose, cell), eye, end);
                    if (t >= 0 && (best == null || t < best.distance))
                        best = new Aim(pos, entry.getKey(), cell.slot(), t);
                }
            }
        }
        // ein anderer Block, der um mehr als 0.02 naeher auf der Blickachse liegt, verdeckt das Fach
        if (best != null && mc.hitResult instanceof BlockHitResult bhr
                && bhr.getType() == HitResult.Type.BLOCK && !bhr.getBlockPos().equals(best.pos)
                && bhr.getLocation().distanceTo(eye) + 0.02 < best.distance)
            return null;
        // A blocking check only runs when a compartment was found. Hitting the furniture block
        // itself never blocks.
        return best;
    }

    /** Nächstes Fach innerhalb von {@link #HAND_REACH} um den Punkt. */
    static @Nullable Aim touch(Minecraft mc, Vec3 eye) {
        if (mc.level == null) return null;
        // Unlike aim, this measures the distance from a point rather than along a ray.
        Aim best = null;
        for (long key : ContentsCache.positions()) {
            BlockPos pos = BlockPos.of(key);
            if (pos.distToCenterSqr(eye) > 9) continue; // 3 Bloecke
            if (!(mc.level.getBlockEntity(pos) instanceof FurnitureBlockEntity be) || be.data() == null) continue;
            Map<Integer, List<ItemStack>> parts = ContentsCache.at(key);
            if (parts == null) continue;
            for (var entry : parts.entrySet()) {
                var box = ContentsData.box(be.data().id(), entry.getKey());
                Matrix4f pose = box == null ? null : room(be, entry.getKey(), box);
                if (pose == null) continue;
                for (var cell : ContentsData.layout(box, entry.getValue(), key)) {
                    double d = ContentsData.distance(ContentsData.worldBox(pos, pose, cell), eye);
                    // The cell must be at most 0.12 blocks away. The closest one wins.
                    if (d <= HAND_REACH && (best == null || d < best.distance))
                        best = new Aim(pos, entry.getKey(), cell.slot(), d);
                }
            }
        }
        return best;
    }

    /** Bittet den Server, den Gegenstand aus dem angegebenen Fach zu nehmen. */
    static void take(Aim aim) {
        // Only position, part and slot are sent. Client-side contents are not changed here.
        ClientPacketDistributor.sendToServer(
                new TakeItemPayload(aim.pos, aim.part, aim.slot));
    }
}
