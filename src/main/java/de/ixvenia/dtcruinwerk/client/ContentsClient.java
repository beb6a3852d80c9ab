package de.ixvenia.dtcruinwerk.client;

import de.calsator.deko.blink.OpenHandover;
import de.calsator.neofab.neoforge.client.network.ClientPacketDistributor;
import de.ixvenia.dtcruinwerk.contents.ContentsCache;
import de.ixvenia.dtcruinwerk.contents.ContentsData;
import de.ixvenia.dtcruinwerk.contents.TakeItemPayload;
import de.ixvenia.dtcruinwerk.motion.MotionBlockEntity;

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

/**
 * Client-Seite des Inhalts: welches Ding der Blick oder die Hand trifft, und das Nehmen.
 */
public final class ContentsClient {
    /** Wie nah die Hand einem Ding kommen muss, in Blöcken. */
    private static final double HAND_REACH = 0.12;
    /** Die Welt, für die der Cache gilt. */
    private static @Nullable ClientLevel lastLevel;
    /** Was der Blick trifft; einmal pro Takt bestimmt. */
    private static @Nullable Aim aimed;

    private ContentsClient() {}

    /** Pro Takt: Welt gewechselt, Cache leer. Danach das Ziel des Blicks. */
    static void tick(Minecraft mc) {
        // Dimension oder Welt gewechselt → Positionen der alten stehen woanders.
        if (mc.level != lastLevel) {
            // A reference comparison: a new level object counts as a change even at the same
            // place.
            lastLevel = mc.level;
            ContentsCache.clear();
            aimed = null;
        }
        aimed = mc.level == null || mc.player == null || ContentsCache.isEmpty() ? null : aim(mc);
    }

    /** Was der Blick gerade trifft. */
    static @Nullable Aim aimed() { return aimed; }

    /** Pose des Fachs, oder null, solange das Teil noch nicht weit genug offen ist. */
    static @Nullable Matrix4f room(MotionBlockEntity bufet, int part, ContentsData.Room room) {
        // A part index beyond visual, or a part opened less than visibleFrom, yields no pose.
        if (part >= bufet.visual.length
                || OpenHandover.shown(bufet.visual[part], bufet) < room.visibleFrom()) return null;
        return ContentsData.roomPose(bufet, part, room, OpenHandover.shown(bufet.visual[part], bufet));
    }

    /**
     * Das nächste Ding im Blick, innerhalb der Reichweite der Hand. Ein näherer anderer Block
     * verdeckt es.
     */
    static @Nullable Aim aim(Minecraft mc) {
        if (mc.player == null || mc.level == null) return null;
        Vec3 eyes = mc.player.getEyePosition();
        double reach = mc.player.blockInteractionRange();
        // The ray runs from the eyes to the end of the interaction range. clip returns the
        // distance along it, or a negative value on a miss.
        Vec3 look = eyes.add(mc.player.getViewVector(1f).scale(reach));

        Aim best = null;
        for (long packed : ContentsCache.positions()) {
            BlockPos pos = BlockPos.of(packed);
            // 64 is 8 squared, compared against a squared distance.
            if (pos.distToCenterSqr(eyes) > 64.0) continue; // acht Blöcke
            if (!(mc.level.getBlockEntity(pos) instanceof MotionBlockEntity bufet) || bufet.count() == 0) continue;
            Map<Integer, List<ItemStack>> rooms = ContentsCache.at(packed);
            if (rooms == null) continue;

            for (var e : rooms.entrySet()) {
                ContentsData.Room r = ContentsData.room(bufet, e.getKey());
                Matrix4f pose = r == null ? null : room(bufet, e.getKey(), r);
                if (pose == null) continue;
                for (var cell : ContentsData.layout(r, e.getValue(), packed)) {
                    double hit = ContentsData.clip(ContentsData.worldBox(pos, pose, cell), eyes, look);
                    if (hit >= 0 && (best == null || hit < best.distance())) best = new Aim(pos, e.getKey(), cell.slot(), hit);
                }
            }
        }
        // A different block hit more than 0.02 blocks nearer hides the item. A hit on the item's
        // own block does not.
        if (best != null && mc.hitResult instanceof BlockHitResult block
                && block.getType() == HitResult.Type.BLOCK && !block.getBlockPos().equals(best.pos())
                && block.getLocation().distanceTo(eyes) + 0.02 < best.distance()) return null;
        return best;
    }

    /** Das nächste Ding in Reichweite der Hand an {@code hand}. */
    static @Nullable Aim touch(Minecraft mc, Vec3 hand) {
        if (mc.level == null) return null;
        Aim best = null;
        for (long packed : ContentsCache.positions()) {
            BlockPos pos = BlockPos.of(packed);
            // 9 is 3 squared. Here distance is the hand's gap to the box, not a ray length.
            if (pos.distToCenterSqr(hand) > 9) continue; // drei Blöcke
            if (!(mc.level.getBlockEntity(pos) instanceof MotionBlockEntity bufet) || bufet.count() == 0) continue;
            Map<Integer, List<ItemStack>> rooms = ContentsCache.at(packed);
            if (rooms == null) continue;
            for (var e : rooms.entrySet()) {
                ContentsData.Room r = ContentsData.room(bufet, e.getKey());
                Matrix4f pose = r == null ? null : room(bufet, e.getKey(), r);
                if (pose == null) continue;
                for (var cell : ContentsData.layout(r, e.getValue(), packed)) {
                    double dist = ContentsData.distance(ContentsData.worldBox(pos, pose, cell), hand);
                    // Only items within 0.12 blocks of the hand count, and the nearest one wins.
                    if (dist <= HAND_REACH && (best == null || dist < best.distance()))
                        best = new Aim(pos, e.getKey(), cell.slot(), dist);
                }
            }
        }
        return best;
    }

    /** Schaltet das Test-Halten im {@link GrabController}. */
    public static void testHold(boolean on) { GrabController.testHeld = on; }

    /** Bittet den Server, das Ding aus dem Fach zu nehmen. */
    static void take(Aim aim) {
        // Only a request; what is taken is decided on the server.
        ClientPacketDistributor.sendToServer(new TakeItemPayload(aim.pos(), aim.part(), aim.slot()));
    }

    /** Getroffener Block, Teil und Platz, mit Abstand. */
    public record Aim(BlockPos pos, int part, int slot, double distance) {}

}
