package net.minecraft.world.phys;

/** Stand-in for Minecraft's hit result: where a ray or projectile hit. */
public abstract class HitResult {
    /** What was hit. */
    public enum Type { MISS, BLOCK, ENTITY }

    protected final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    public Vec3 getLocation() {
        return location;
    }

    public abstract Type getType();
}
