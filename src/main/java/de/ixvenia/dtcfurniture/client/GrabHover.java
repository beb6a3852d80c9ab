/*
 * Finds what the player's hand is touching for the grab highlight and returns the eight
 * world-space corners of its box. It scans the 3x3x3 blocks around the hand's block: a storage
 * block entity is tested part by part using each part's handle box posed at its current visual
 * open amount, and any other hand-openable hinged block is tested using its shut shape moved by
 * the hinge motion for its current opening. The first box, slightly inflated, that contains the
 * hand wins; corners then expands that box through the same pose.
 */
package de.ixvenia.dtcfurniture.client;

import de.ixvenia.dtcfurniture.block.FurnitureBlock;
import de.ixvenia.dtcfurniture.blockentity.StorageBlockEntity;
import de.ixvenia.dtcfurniture.catalog.PartSpec;
import de.ixvenia.dtcfurniture.motion.OpeningGeometry;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Finds the furniture part or hinged block near the hand, for the grab hover highlight.
 */
final class GrabHover {
    private GrabHover() {}

    /** The eight corners of the part the hand is touching, or null. */
    static Vec3[] at(Vec3 hand) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || hand == null) return null;
        BlockPos feet = BlockPos.containing(hand);
        // The scan order decides which hit wins when several boxes contain the hand.
        for (BlockPos near : BlockPos.betweenClosed(feet.offset(-1, -1, -1), feet.offset(1, 1, 1))) {
            // Furniture parts: test each part's handle box at its current pose.
            if (level.getBlockEntity(near) instanceof StorageBlockEntity storage && storage.partCount() > 0) {
                BlockState state = level.getBlockState(near);
                List<PartSpec> parts = storage.partSpecs();
                // Bounded by both the spec list and the visual array, so a length mismatch cannot
                // index past either.
                for (int i = 0; i < parts.size() && i < storage.visual.length; i++) {
                    double[] h = parts.get(i).handle();
                    // World pose = block origin, then the facing turn about the block centre, then
                    // the part's motion at its visual open portion.
                    Matrix4f pose = new Matrix4f().translate(near.getX(), near.getY(), near.getZ())
                            .mul(new Matrix4f().translate(0.5f, 0, 0.5f)
                                    .rotateY((float) Math.toRadians(-90.0 * FurnitureBlock.turns(state)))
                                    .translate(-0.5f, 0, -0.5f))
                            .mul(parts.get(i).motion(storage.visual[i]));
                    // Handle coordinates are in sixteenths of a block, e.g. 8 becomes 0.5.
                    Vector3f a = pose.transformPosition(new Vector3f((float) h[0] / 16, (float) h[1] / 16, (float) h[2] / 16));
                    Vector3f b = pose.transformPosition(new Vector3f((float) h[3] / 16, (float) h[4] / 16, (float) h[5] / 16));
                    // The AABB is built from two transformed corners and orders min and max
                    // itself; 0.06 blocks of slack makes the hand easier to catch.
                    if (new AABB(a.x, a.y, a.z, b.x, b.y, b.z).inflate(0.06).contains(hand)) {
                        return corners(pose, h[0] / 16, h[1] / 16, h[2] / 16, h[3] / 16, h[4] / 16, h[5] / 16);
                    }
                }
                // A storage block that no part matched is not tested as a door or gate.
                continue;
            }
            BlockState state = level.getBlockState(near);
            // Gates and blocks with no hinge are skipped.
            if (!OpeningGeometry.handOpenable(state)) continue;
            BlockPos lead = OpeningGeometry.canonical(state, near);
            BlockState leadState = level.getBlockState(lead);
            var hinge = OpeningGeometry.kind(leadState) == OpeningGeometry.Kind.GATE ? null : OpeningGeometry.hinge(leadState);
            if (hinge == null) continue;
            // A synthetic shut state: the hover must not depend on whether this particular door is open right now.
            VoxelShape shape = leadState.setValue(BlockStateProperties.OPEN, false).getShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
            // An empty shut shape has no bounds to test.
            if (shape.isEmpty()) continue;
            AABB box = shape.bounds();
            if (leadState.getBlock() instanceof DoorBlock) box = box.expandTowards(0, 1, 0); // doors span two blocks
            // The motion follows the current open state, so the highlight tracks the part as it moves.
            Matrix4f pose = new Matrix4f().translate(lead.getX(), lead.getY(), lead.getZ())
                    .mul(hinge.motion(ClientOpenings.current(lead, leadState)));
            // The shape was taken at BlockPos.ZERO, so its box is block-local and the pose moves
            // it to the lead block.
            Vector3f a = pose.transformPosition(new Vector3f((float) box.minX, (float) box.minY, (float) box.minZ));
            Vector3f b = pose.transformPosition(new Vector3f((float) box.maxX, (float) box.maxY, (float) box.maxZ));
            // Slightly more slack, 0.08 blocks, than for furniture handles.
            if (new AABB(a.x, a.y, a.z, b.x, b.y, b.z).inflate(0.08).contains(hand)) {
                return corners(pose, box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ);
            }
        }
        // Null when no part or hinged block within the 27 scanned blocks contains the hand.
        return null;
    }

    /**
     * Bit 0 of i picks x, bit 1 picks y and bit 2 picks z, e.g. i = 5 gives (x1, y0, z1), so all
     * eight corners of the posed box are produced.
     */
    private static Vec3[] corners(Matrix4f pose, double x0, double y0, double z0, double x1, double y1, double z1) {
        Vec3[] out = new Vec3[8];
        for (int i = 0; i < 8; i++) {
            Vector3f c = pose.transformPosition(new Vector3f(
                    (float) ((i & 1) == 0 ? x0 : x1), (float) ((i & 2) == 0 ? y0 : y1), (float) ((i & 4) == 0 ? z0 : z1)));
            out[i] = new Vec3(c.x, c.y, c.z);
        }
        return out;
    }
}
