/*
 * Enumerates every trampoline mat as a set of connected horizontal sides plus legs at corners
 * where both sides connect. Each constant parses its sides and legs from its own name. A static
 * table then maps a bit mask of those sets back to the constant, which is how of, rotate and
 * mirror find their result. Corner names the four diagonals by the direction pairs that meet
 * there.
 */
package de.ixvenia.dtcfurniture.block;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;

/**
 * The trampoline's mat shape: the connected sides and the corner legs, encoded
 * in the constant's name.
 */
public enum TrampolineShape implements StringRepresentable {
    DEFAULT,
    EAST,
    EAST_SOUTH,
    EAST_SOUTH_WEST,
    EAST_SOUTH_WEST_WITH_LEG_EASTSOUTH,
    EAST_SOUTH_WEST_WITH_LEG_EASTSOUTH_SOUTHWEST,
    EAST_SOUTH_WEST_WITH_LEG_SOUTHWEST,
    EAST_SOUTH_WITH_LEG_EASTSOUTH,
    EAST_WEST,
    NORTH,
    NORTH_EAST,
    NORTH_EAST_SOUTH,
    NORTH_EAST_SOUTH_WEST,
    NORTH_EAST_SOUTH_WEST_WITH_LEG_EASTSOUTH,
    NORTH_EAST_SOUTH_WEST_WITH_LEG_EASTSOUTH_SOUTHWEST,
    NORTH_EAST_SOUTH_WEST_WITH_LEG_EASTSOUTH_SOUTHWEST_WESTNORTH,
    NORTH_EAST_SOUTH_WEST_WITH_LEG_EASTSOUTH_WESTNORTH,
    NORTH_EAST_SOUTH_WEST_WITH_LEG_NORTHEAST,
    NORTH_EAST_SOUTH_WEST_WITH_LEG_NORTHEAST_EASTSOUTH,
    NORTH_EAST_SOUTH_WEST_WITH_LEG_NORTHEAST_EASTSOUTH_SOUTHWEST,
    NORTH_EAST_SOUTH_WEST_WITH_LEG_NORTHEAST_EASTSOUTH_SOUTHWEST_WESTNORTH,
    NORTH_EAST_SOUTH_WEST_WITH_LEG_NORTHEAST_SOUTHWEST,
    NORTH_EAST_SOUTH_WEST_WITH_LEG_SOUTHWEST,
    NORTH_EAST_SOUTH_WEST_WITH_LEG_SOUTHWEST_WESTNORTH,
    NORTH_EAST_SOUTH_WEST_WITH_LEG_SOUTHWEST_WESTNORTH_NORTHEAST,
    NORTH_EAST_SOUTH_WEST_WITH_LEG_WESTNORTH,
    NORTH_EAST_SOUTH_WEST_WITH_LEG_WESTNORTH_NORTHEAST,
    NORTH_EAST_SOUTH_WEST_WITH_LEG_WESTNORTH_NORTHEAST_EASTSOUTH,
    NORTH_EAST_SOUTH_WITH_LEG_EASTSOUTH,
    NORTH_EAST_SOUTH_WITH_LEG_NORTHEAST,
    NORTH_EAST_SOUTH_WITH_LEG_NORTHEAST_EASTSOUTH,
    NORTH_EAST_WITH_LEG_NORTHEAST,
    NORTH_SOUTH,
    SOUTH,
    SOUTH_WEST,
    SOUTH_WEST_NORTH,
    SOUTH_WEST_NORTH_WITH_LEG_SOUTHWEST,
    SOUTH_WEST_NORTH_WITH_LEG_WESTNORTH,
    SOUTH_WEST_NORTH_WITH_LEG_WESTNORTH_SOUTHWEST,
    SOUTH_WEST_WITH_LEG_SOUTHWEST,
    WEST,
    WEST_NORTH,
    WEST_NORTH_EAST,
    WEST_NORTH_EAST_WITH_LEG_NORTHEAST,
    WEST_NORTH_EAST_WITH_LEG_NORTHEAST_WESTNORTH,
    WEST_NORTH_EAST_WITH_LEG_WESTNORTH,
    WEST_NORTH_WITH_LEG_WESTNORTH;

    /** The corner between two horizontal directions. */
    public enum Corner {
        /**
         * Order matters: mask uses the ordinal, so NORTHEAST is bit 4 through WESTNORTH bit 7.
         */
        NORTHEAST(Direction.NORTH, Direction.EAST),
        EASTSOUTH(Direction.EAST, Direction.SOUTH),
        SOUTHWEST(Direction.SOUTH, Direction.WEST),
        WESTNORTH(Direction.WEST, Direction.NORTH);

        /** The two sides meeting at this corner. */
        public final Direction a;
        public final Direction b;

        Corner(Direction a, Direction b) {
            this.a = a;
            this.b = b;
        }

        /**
         * Either order of the two directions is accepted, since mirroring can swap them. For
         * example, LEFT_RIGHT turns NORTHEAST's (NORTH, EAST) into (SOUTH, EAST), which matches
         * EASTSOUTH. Two directions that are not adjacent throw.
         */
        static Corner of(Direction first, Direction second) {
            for (Corner corner : values()) {
                if ((corner.a == first && corner.b == second)
                    || (corner.a == second && corner.b == first)) return corner;
            }
            throw new IllegalArgumentException(first + "/" + second);
        }
    }

    private final String serialized;
    private final Set<Direction> sides = EnumSet.noneOf(Direction.class);
    private final Set<Corner> legs = EnumSet.noneOf(Corner.class);

    TrampolineShape() {
        // Sides and legs are parsed from the constant's name.
        String name = name().toLowerCase(Locale.ROOT);
        serialized = name;
        if (name.equals("default")) return;
        // The text before "_with_leg_" lists sides by Direction name and the text after lists
        // Corner names, so a new constant must follow this pattern. DEFAULT returns earlier with
        // both sets empty.
        int legsStart = name.indexOf("_with_leg_");
        String faces = legsStart < 0 ? name : name.substring(0, legsStart);
        for (String side : faces.split("_")) sides.add(Direction.byName(side));
        if (legsStart < 0) return;
        for (String leg : name.substring(legsStart + "_with_leg_".length()).split("_")) {
            legs.add(Corner.valueOf(leg.toUpperCase(Locale.ROOT)));
        }
    }

    /** True when a neighboring trampoline meets the mat at that side. */
    public boolean connected(Direction side) {
        return sides.contains(side);
    }

    /** True when the mat has a leg at that corner. */
    public boolean leg(Corner corner) {
        return legs.contains(corner);
    }

    private int mask() {
        int mask = 0;
        // Bits 0 to 3 come from get2DDataValue (SOUTH 0, WEST 1, NORTH 2, EAST 3) and bits 4 to 7
        // from the corner ordinal. For example, NORTH_EAST_WITH_LEG_NORTHEAST gives 4 + 8 + 16 =
        // 28.
        for (Direction side : sides) mask |= 1 << side.get2DDataValue();
        for (Corner corner : legs) mask |= 1 << (4 + corner.ordinal());
        return mask;
    }

    /**
     * Filled by the static block below, which runs after all constants are built because the
     * constants come first in the enum.
     */
    private static final Map<Integer, TrampolineShape> BY_MASK = new HashMap<>();

    static {
        for (TrampolineShape shape : values()) {
            // Two constants with the same sides and legs, such as EAST_SOUTH beside a SOUTH_EAST,
            // would fail class loading here.
            if (BY_MASK.put(shape.mask(), shape) != null)
                throw new IllegalStateException("duplicate trampoline shape " + shape);
        }
    }

    /** Non-horizontal sides and legs whose two sides are not both given are ignored. */
    public static TrampolineShape of(Set<Direction> sides, Set<Corner> legs) {
        int mask = 0;
        for (Direction side : sides) {
            if (side.getAxis().isHorizontal()) mask |= 1 << side.get2DDataValue();
        }
        for (Corner corner : legs) {
            // Dropping a leg whose sides are not both present keeps the mask within the
            // combinations the constants use.
            if (sides.contains(corner.a) && sides.contains(corner.b))
                mask |= 1 << (4 + corner.ordinal());
        }
        TrampolineShape shape = BY_MASK.get(mask);
        // The 47 constants cover every side set with each of its allowed leg sets, so a mask built
        // above always finds one.
        if (shape == null) throw new IllegalStateException("no trampoline shape for mask " + mask);
        return shape;
    }

    /** The same shape turned by a rotation; sides and legs move together. */
    public TrampolineShape rotate(Rotation rotation) {
        Set<Direction> newSides = EnumSet.noneOf(Direction.class);
        for (Direction side : sides) newSides.add(rotation.rotate(side));
        Set<Corner> newLegs = EnumSet.noneOf(Corner.class);
        // Rotating both sides of a corner keeps them adjacent, so Corner.of finds the turned
        // corner; CLOCKWISE_90 maps NORTHEAST to EASTSOUTH.
        for (Corner corner : legs) newLegs.add(Corner.of(rotation.rotate(corner.a), rotation.rotate(corner.b)));
        return of(newSides, newLegs);
    }

    /** The same shape, reflected. */
    public TrampolineShape mirror(Mirror mirror) {
        Set<Direction> newSides = EnumSet.noneOf(Direction.class);
        for (Direction side : sides) newSides.add(mirror.mirror(side));
        Set<Corner> newLegs = EnumSet.noneOf(Corner.class);
        for (Corner corner : legs) newLegs.add(Corner.of(mirror.mirror(corner.a), mirror.mirror(corner.b)));
        return of(newSides, newLegs);
    }

    @Override
    public String getSerializedName() {
        // The lowercased constant name, such as east_south, is the value the property stores.
        return serialized;
    }
}
