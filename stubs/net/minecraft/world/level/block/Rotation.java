package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

/** Stand-in for Minecraft's quarter-turn rotations about the vertical axis. */
public enum Rotation {
    NONE(0), CLOCKWISE_90(1), CLOCKWISE_180(2), COUNTERCLOCKWISE_90(3);

    private final int turns;

    Rotation(int turns) {
        this.turns = turns;
    }

    /** Turns a horizontal direction clockwise (seen from above); UP and DOWN stay. */
    public Direction rotate(Direction direction) {
        if (direction.getAxis() == Direction.Axis.Y) return direction;
        return Direction.from2DDataValue(direction.get2DDataValue() + turns);
    }
}
