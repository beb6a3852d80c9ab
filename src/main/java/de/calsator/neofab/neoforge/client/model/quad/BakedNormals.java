package de.calsator.neofab.neoforge.client.model.quad;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * The normals of a quad's four vertices, each packed into an int: x, y and z as signed bytes
 * (scaled by 127) in bits 0-7, 8-15 and 16-23. A packed value of 0 means "no normal given".
 */
public final class BakedNormals {
    /** A quad whose vertices have no normals. */
    public static final BakedNormals UNSPECIFIED = new BakedNormals(0, 0, 0, 0);

    private final int[] normals;

    private BakedNormals(int normal0, int normal1, int normal2, int normal3) {
        this.normals = new int[] {normal0, normal1, normal2, normal3};
    }

    /** The same packed normal at all four vertices. */
    public static BakedNormals of(int normal) {
        return of(normal, normal, normal, normal);
    }

    /** The four vertices' packed normals; {@link #UNSPECIFIED} if none is given. */
    public static BakedNormals of(int normal0, int normal1, int normal2, int normal3) {
        if (isUnspecified(normal0) && isUnspecified(normal1) && isUnspecified(normal2) && isUnspecified(normal3)) {
            return UNSPECIFIED;
        }
        return new BakedNormals(normal0, normal1, normal2, normal3);
    }

    /** The packed normal of the vertex (0 to 3). */
    public int normal(int vertex) {
        return normals[vertex];
    }

    /** Whether the packed normal stands for "no normal given". */
    public static boolean isUnspecified(int packed) {
        return (packed & 0xFFFFFF) == 0;
    }

    /** Packs a unit vector; components outside -1..1 are clamped. */
    public static int pack(Vector3fc normal) {
        return packComponent(normal.x()) | packComponent(normal.y()) << 8 | packComponent(normal.z()) << 16;
    }

    /** Writes the packed normal into {@code dest} and returns it. */
    public static Vector3f unpack(int packed, Vector3f dest) {
        return dest.set((byte) packed / 127f, (byte) (packed >> 8) / 127f, (byte) (packed >> 16) / 127f);
    }

    /**
     * The packed unit normal of the quad with these corners in order, facing the side from which
     * they run counter-clockwise.
     */
    public static int computeQuadNormal(Vector3fc p0, Vector3fc p1, Vector3fc p2, Vector3fc p3) {
        Vector3f diagonal02 = p2.sub(p0, new Vector3f());
        Vector3f diagonal13 = p3.sub(p1, new Vector3f());
        Vector3f normal = diagonal02.cross(diagonal13);
        return normal.lengthSquared() == 0 ? 0 : pack(normal.normalize());
    }

    private static int packComponent(float value) {
        return Math.round(Math.clamp(value, -1f, 1f) * 127f) & 0xFF;
    }
}
