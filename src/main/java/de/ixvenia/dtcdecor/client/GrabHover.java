/*
 * Builds the box of the joint under an eye or hand point as eight world-space corners, rotated to
 * the angle at which its part is currently shown. On the first call it looks up the methods
 * pickHand, pose, bounds and shown on GrabController by name. It then asks pickHand for a hit,
 * reads be, part and joint from the hit's record components, and walks be.data().parts() and
 * joints() to the joint. It then transforms the corners of the joint's bounds by the pose matrix.
 * Any failure returns null and disables later calls.
 */
package de.ixvenia.dtcdecor.client;

import java.lang.reflect.Method;
import java.lang.reflect.RecordComponent;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Der Kasten des Gelenks, das unter der Hand liegt — als acht Ecken in der Welt,
 * so gedreht, wie das Teil gerade steht.
 *
 * Die Methoden dafuer kommen per Reflexion aus {@link GrabController}.
 */
final class GrabHover {

    /**
     * Set before the lookup, so the search runs at most once; methods it doesn't find stay null
     * and make every later call return null.
     */
    private static boolean tried;
    private static Method pickHand;
    /** {@code pose(be, joint, winkel)} — die Matrix des Gelenks. */
    private static Method pose;
    private static Method bounds;
    /** {@code shown(be, part)} — der angezeigte Winkel des Teils. */
    private static Method shown;

    private GrabHover() {}

    /**
     * Die acht Ecken des Gelenks, das die Hand trifft, oder {@code null}.
     */
    static Vec3[] at(Vec3 eye) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || eye == null) return null;
        try {
            if (!tried) {
                tried = true;
                // Matching is by name only: if a name occurs more than once, the last one in
                // getDeclaredMethods order is kept.
                for (Method m : GrabController.class.getDeclaredMethods()) {
                    switch (m.getName()) {
                        case "pickHand" -> pickHand = m;
                        case "pose" -> pose = m;
                        case "bounds" -> bounds = m;
                        case "shown" -> shown = m;
                        default -> {}
                    }
                }
                for (Method m : new Method[]{
                        pickHand, pose, bounds, shown}) {
                    if (m != null) m.setAccessible(true);
                }
            }
            if (pickHand == null || pose == null || bounds == null || shown == null) return null;

            Object hit = pickHand.invoke(null, level, eye);
            if (hit == null) return null;
            Object be = null;
            // The -1 defaults make a hit without a part or joint component return null at the
            // check below.
            int part = -1, joint = -1;
            for (RecordComponent comp : hit.getClass().getRecordComponents()) {
                Method accessor = comp.getAccessor(); accessor.setAccessible(true);
                switch (comp.getName()) {
                    case "be" -> be = accessor.invoke(hit);
                    case "part" -> part = (int) accessor.invoke(hit);
                    case "joint" -> joint = (int) accessor.invoke(hit);
                    default -> {}
                }
            }
            if (be == null || part < 0 || joint < 0) return null;

            Object data = be.getClass().getMethod("data").invoke(be);
            Object part2 = ((List<?>) data.getClass().getMethod("parts").invoke(data))
                    .get(part);
            Object joint2 = ((List<?>) part2.getClass().getMethod("joints").invoke(part2))
                    .get(joint);

            // Die Matrix des Gelenks beim aktuell angezeigten Winkel des Teils.
            float deg = (float) shown.invoke(null, be, part);
            Matrix4f m = (Matrix4f) pose.invoke(null, be, joint2, deg);

            AABB b = (AABB) bounds.invoke(null, joint2);
            Vec3[] corners = new Vec3[8];
            // Bit 0 of i picks maxX, bit 1 picks maxY and bit 2 picks maxZ, so all eight
            // combinations occur. For example, i = 5 (binary 101) gives (maxX, minY, maxZ).
            for (int i = 0; i < 8; i++) {
                Vector3f p = m.transformPosition(new Vector3f(
                        (float) ((i & 1) != 0 ? b.maxX : b.minX),
                        (float) ((i & 2) != 0 ? b.maxY : b.minY),
                        (float) ((i & 4) != 0 ? b.maxZ : b.minZ)));
                corners[i] = new Vec3(p.x, p.y, p.z);
            }
            return corners;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ex) {
            // Because tried stays true, the null check above now returns null on every later call.
            pickHand = null;
            return null;
        }
    }
}
