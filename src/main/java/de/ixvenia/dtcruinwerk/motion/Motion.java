package de.ixvenia.dtcruinwerk.motion;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

/**
 * A component's motion: a hinge rotating around a pivot or a slide moving along a vector. Only the listed {@code pieces}
 * move. Coordinates are in 1/16 block units.
 */
public record Motion(
        boolean slide,
        double[] pivot,
        char axis,
        float limit,
        double[] move,
        double[] grab,
        String part,
        double[][] pieces,
        boolean translucent) {

    /**
     * Integer division, so this is 85: a third of the 0..255 amount range.
     */
    public static final int SEARCHABLE = 255 / 3;

    /**
     * Parse a motion from a component object with {@code joint} and {@code part}; {@code null} when either is missing or the
     * joint type is neither {@code hinge} nor {@code slide}.
     */
    public static @Nullable Motion parse(JsonObject src) {
        if (!src.has("joint") || !src.has("part")) {
            return null;
        }
        JsonObject j = src.getAsJsonObject("joint");
        String type = j.get("type").getAsString();
        if (!type.equals("hinge") && !type.equals("slide")) {
            return null;
        }
        boolean slide = type.equals("slide");
        // Each piece is minX, minY, minZ, maxX, maxY, maxZ. Extra values are ignored, and fewer
        // than six throw.
        JsonArray pv = src.getAsJsonArray("pieces");
        double[][] pieces = new double[pv.size()][];
        for (int k = 0; k < pv.size(); k++) {
            pieces[k] = vec(pv.get(k).getAsJsonArray(), 6);
        }
        // A slide gets a zero pivot, axis 'z' and limit 0. A hinge gets a zero move, so travel()
        // is 0 for it. Only the axis's first character counts, and anything but x or z rotates
        // about y.
        return new Motion(
                slide,
                slide ? new double[3] : vec(j.getAsJsonArray("pivot"), 3),
                slide ? 'z' : j.get("axis").getAsString().charAt(0),
                slide ? 0 : j.get("limit").getAsFloat(),
                slide ? vec(j.getAsJsonArray("move"), 3) : new double[3],
                vec(j.getAsJsonArray("grab"), 3),
                src.get("part").getAsString(),
                pieces,
                src.has("translucent") && src.get("translucent").getAsBoolean());
    }

    private static double[] vec(JsonArray a, int len) {
        double[] d = new double[len];
        for (int i = 0; i < len; i++) {
            d[i] = a.get(i).getAsDouble();
        }
        return d;
    }

    /** Length of the move vector in blocks (16 units = 1 block); zero for a hinge. */
    public double travel() {
        // A move of (0, 0, 8) gives 0.5 blocks.
        return Math.sqrt(move[0] * move[0] + move[1] * move[1] + move[2] * move[2]) / 16.0;
    }

    /** Apply the hinge rotation or slide translation for {@code amount} (0..1) to {@code mat}. */
    public Matrix4f pose(float amount, Matrix4f mat) {
        if (slide) {
            // Linear in amount. A move of (0, 0, 8) at amount 0.5 shifts by 0.125 blocks.
            return mat.translate((float) (move[0] * amount / 16), (float) (move[1] * amount / 16), (float) (move[2] * amount / 16));
        }
        float px = (float) (pivot[0] / 16);
        float py = (float) (pivot[1] / 16);
        float pz = (float) (pivot[2] / 16);
        // limit is in degrees. limit 90 at amount 0.5 gives 45°.
        float a = (float) Math.toRadians(limit * amount);
        // Translate, rotate, translate back rotates about the pivot. The order matters because
        // each call post-multiplies mat.
        mat.translate(px, py, pz);
        switch (axis) {
            case 'x' -> mat.rotateX(a);
            case 'z' -> mat.rotateZ(a);
            default -> mat.rotateY(a);
        }
        return mat.translate(-px, -py, -pz);
    }

    /** Quarter-turns from the block state's FACING plus the model's {@code modelRot}. */
    public static int quarters(BlockState st, int modelRot) {
        // Blocks without FACING count as facing north.
        Direction f = st.hasProperty(HorizontalDirectionalBlock.FACING) ? st.getValue(HorizontalDirectionalBlock.FACING) : Direction.NORTH;
        int south = switch (f) {
            case EAST -> 1;
            case SOUTH -> 2;
            case WEST -> 3;
            default -> 0;
        };
        // floorMod keeps a negative modelRot within 0..3.
        return Math.floorMod(south + modelRot, 4);
    }

    /** Rotation by {@code modelRot} quarter-turns around the block's vertical center axis. */
    public static Matrix4f facing(int modelRot) {
        // Turns about (0.5, y, 0.5). modelRot 1 carries the east face center (1, y, 0.5) to the
        // south face center (0.5, y, 1).
        return new Matrix4f()
                .translate(0.5F, 0.0F, 0.5F).rotateY((float) Math.toRadians(-90.0 * modelRot)).translate(-0.5F, 0.0F, -0.5F);
    }
}
