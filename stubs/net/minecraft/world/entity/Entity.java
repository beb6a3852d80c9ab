package net.minecraft.world.entity;

import de.calsator.neofab.fml.ModList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.caffeinemc.mods.lithium.common.entity.movement.ChunkAwareBlockCollisionSweeperBlockPos;
import net.caffeinemc.mods.lithium.common.entity.movement.ChunkAwareBlockCollisionSweeperVoxelShape;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.jspecify.annotations.Nullable;

/**
 * Stand-in for Minecraft's entity: a position, view, motion and box in a level, and the
 * riding links between entities (a vehicle and its passengers).
 */
public abstract class Entity {
    private static int nextId;

    private final int id = ++nextId;
    private final UUID uuid = UUID.randomUUID();
    private final EntityDimensions dimensions;
    private Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private float yHeadRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean removed;
    private boolean shiftKeyDown;
    private @Nullable Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private final Set<String> tags = new HashSet<>();
    /** Whether the entity passes through blocks and is not pushed. */
    public boolean noPhysics;

    protected Entity(EntityType<?> type, Level level) {
        this.level = level;
        this.dimensions = type.getDimensions();
    }

    /** An entity without a registered type (players), sized {@code width} x {@code height}. */
    protected Entity(Level level, float width, float height) {
        this.level = level;
        this.dimensions = EntityDimensions.scalable(width, height);
    }

    protected Entity(Level level) {
        this(level, 0.6f, 1.8f);
    }

    /** Declares the entity's synchronised values. */
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public int getId() { return id; }

    public UUID getUUID() { return uuid; }

    /** One game tick: the entity carries its passengers along. */
    public void tick() {
        for (Entity passenger : List.copyOf(passengers)) positionRider(passenger);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    /** The position between the last tick and this one; the stand-in has no in-between, so it is the position. */
    public Vec3 getPosition(float partialTick) {
        return position();
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public float getYRot() { return yRot; }

    public float getXRot() { return xRot; }

    public void setYRot(float yRot) { this.yRot = yRot; }

    public void setXRot(float xRot) { this.xRot = xRot; }

    /** Puts the entity at the position, turned to the angles, at once (no movement in between). */
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    public void setYHeadRot(float yHeadRot) { this.yHeadRot = yHeadRot; }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double dx, double dy, double dz) {
        setDeltaMovement(new Vec3(dx, dy, dz));
    }

    /** Whether the last move ran into a block below the entity. */
    public boolean verticalCollisionBelow;
    /** How far the entity fell since it last stood on a block. */
    public double fallDistance;
    /** The block whose collision the entity last landed on. */
    public java.util.Optional<BlockPos> mainSupportingBlockPos = java.util.Optional.empty();

    /**
     * Moves the entity; on the way down it stops on the top of the collision shapes under it.
     * Landing hands the fall to the block under the feet ({@code fallOn}): the one whose collision
     * reaches into the 0.2 blocks under them nearest the entity's middle, else the one under its
     * middle; then the motion the blocks took up is restituted. With Lithium installed its
     * sweepers find the shapes and the block under the feet.
     */
    public void move(MoverType type, Vec3 movement) {
        double dy = movement.y < 0 && !noPhysics ? Math.max(movement.y, floorBelow(movement.y) - y) : movement.y;
        setPos(x + movement.x, y + dy, z + movement.z);
        boolean verticalCollision = dy != movement.y;
        verticalCollisionBelow = verticalCollision && movement.y < 0;
        AABB box = getBoundingBox();
        AABB under = new AABB(box.minX, y - 0.2, box.minZ, box.maxX, y, box.maxZ);
        BlockPos found = lithium() ? new ChunkAwareBlockCollisionSweeperBlockPos(level, this, under).computeNext() : supportingBlock(under);
        BlockPos on = found != null ? found.immutable() : BlockPos.containing(x, y - 0.2, z);
        BlockState below = level.getBlockState(on);
        if (verticalCollisionBelow) {
            mainSupportingBlockPos = java.util.Optional.of(on);
            if (fallDistance > 0) below.getBlock().fallOn(level, below, on, this, fallDistance);
            fallDistance = 0;
        } else if (dy < 0) {
            fallDistance -= dy;
        }
        restituteMovementAfterCollisions(below, verticalCollision, false, position());
    }

    /** After a move: a block met on the way up or down stops the vertical motion. */
    private void restituteMovementAfterCollisions(BlockState state, boolean verticalCollision, boolean horizontalCollision, Vec3 verticalCollisionBelowPos) {
        if (verticalCollision) setDeltaMovement(deltaMovement.x, 0, deltaMovement.z);
    }

    /** The highest collision top under the box that lies at most {@code drop} (negative) below the feet. */
    private double floorBelow(double drop) {
        AABB box = getBoundingBox();
        double floor = Double.NEGATIVE_INFINITY;
        for (AABB placed : collisionsBelow(box, drop)) {
            if (placed.maxX > box.minX && placed.minX < box.maxX && placed.maxZ > box.minZ && placed.minZ < box.maxZ
                    && placed.maxY <= y + 1e-7) floor = Math.max(floor, placed.maxY);
        }
        return floor;
    }

    /** The cell whose collision shape reaches into the box under the feet nearest the entity's middle, among those {@link #reaches} counts, or null. */
    private @Nullable BlockPos supportingBlock(AABB under) {
        CollisionContext context = CollisionContext.of(this);
        BlockPos best = null;
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(under.minX - 1, under.minY - 1, under.minZ - 1), BlockPos.containing(under.maxX + 1, under.maxY, under.maxZ + 1))) {
            BlockState state = level.getBlockState(pos);
            if (!reaches(under, pos, state)) continue;
            for (AABB part : state.getCollisionShape(level, pos, context).toAabbs()) {
                if (part.move(pos).intersects(under) && (best == null || pos.distToCenterSqr(position()) < best.distToCenterSqr(position()))) best = pos.immutable();
            }
        }
        return best;
    }

    /**
     * Whether the block in that cell can reach into the box, as the game's collision walk counts it:
     * from a cell the box lies in always, from one beside it on one axis only when its collision
     * shape reaches out of its own cell, from an edge or a corner only when it is a moving piston.
     */
    private static boolean reaches(AABB box, BlockPos pos, BlockState state) {
        int ring = ring(pos.getX(), box.minX, box.maxX) + ring(pos.getY(), box.minY, box.maxY) + ring(pos.getZ(), box.minZ, box.maxZ);
        return ring == 0 || (ring == 1 ? state.hasLargeCollisionShape() : state.is(Blocks.MOVING_PISTON));
    }

    private static int ring(int at, double min, double max) {
        return at < Math.floor(min - 1e-7) || at > Math.floor(max + 1e-7) ? 1 : 0;
    }

    /** Whether the start installed Lithium, whose sweepers then walk the entities' collisions. */
    private static boolean lithium() {
        ModList mods = ModList.get();
        return mods != null && mods.isLoaded("lithium");
    }

    /**
     * The collision boxes (in the world) that may stop the box on its way down by {@code drop}:
     * with Lithium installed those its sweeper finds around the box, otherwise those of the cells
     * under it and of the cells around them that {@link #reaches} counts.
     */
    private List<AABB> collisionsBelow(AABB box, double drop) {
        List<AABB> found = new ArrayList<>();
        AABB swept = box.expandTowards(0, drop, 0);
        if (lithium()) {
            var sweeper = new ChunkAwareBlockCollisionSweeperVoxelShape(level, this, swept);
            for (var shape = sweeper.computeNext(); shape != null; shape = sweeper.computeNext()) found.addAll(shape.toAabbs());
            return found;
        }
        CollisionContext context = CollisionContext.of(this);
        for (int bx = (int) Math.floor(box.minX) - 1; bx <= (int) Math.floor(box.maxX) + 1; bx++) {
            for (int bz = (int) Math.floor(box.minZ) - 1; bz <= (int) Math.floor(box.maxZ) + 1; bz++) {
                for (int by = (int) Math.floor(y + drop) - 1; by <= (int) Math.floor(y); by++) {
                    BlockPos pos = new BlockPos(bx, by, bz);
                    BlockState state = level.getBlockState(pos);
                    if (!reaches(swept, pos, state)) continue;
                    for (AABB part : state.getCollisionShape(level, pos, context).toAabbs()) found.add(part.move(pos));
                }
            }
        }
        return found;
    }

    /** The horizontal direction the entity faces. */
    public Direction getDirection() {
        return Direction.fromYRot(yRot);
    }

    public float getEyeHeight() {
        return dimensions.height() * 0.85f;
    }

    /** The eyes' position between the last tick and this one; the stand-in keeps no last position, so it is the current one. */
    public Vec3 getEyePosition(float partialTick) {
        return getEyePosition();
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, y + getEyeHeight(), z);
    }

    /** The unit vector the entity looks along (yaw 0 = south, pitch 90 = down). */
    public Vec3 getLookAngle() {
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /** The view vector at a partial tick; the stand-in has no in-between, so it is the look angle. */
    public Vec3 getViewVector(float partialTick) {
        return getLookAngle();
    }

    /** The box the entity takes up: its width centred on the position, its height upwards. */
    public AABB getBoundingBox() {
        double half = dimensions.width() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + dimensions.height(), z + half);
    }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 p) {
        return distanceToSqr(p.x, p.y, p.z);
    }

    public boolean isAlive() {
        return !removed;
    }

    public boolean isRemoved() {
        return removed;
    }

    /** Removes the entity: its passengers get off, it leaves its vehicle, the level drops it. */
    public void discard() {
        ejectPassengers();
        stopRiding();
        removed = true;
    }

    public boolean isShiftKeyDown() { return shiftKeyDown; }

    public void setShiftKeyDown(boolean down) { this.shiftKeyDown = down; }

    /** Whether the entity avoids bouncing off blocks (sneaking does). */
    public boolean isSuppressingBounce() {
        return isShiftKeyDown();
    }

    public boolean isSpectator() {
        return false;
    }

    /** Whether the crosshair can target the entity. */
    public boolean isPickable() {
        return false;
    }

    /** Damage on the server; returns whether it took any. Plain entities take none. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    /** Landing after a fall; returns whether it hurt. Plain entities take no fall damage. */
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    public Component getName() {
        return Component.literal(getClass().getSimpleName());
    }

    /** Adds a scoreboard tag; false if the entity already had it. */
    public boolean addTag(String tag) {
        return tags.add(tag);
    }

    /** Reads the subclass's saved data. */
    protected void readAdditionalSaveData(ValueInput input) {
    }

    /** Writes the subclass's saved data. */
    protected void addAdditionalSaveData(ValueOutput output) {
    }

    // ----- riding -----

    /**
     * Gets on the vehicle; true if it worked. Refused when it is this entity or one of its own
     * passengers, when the vehicle is gone, or (unless {@code force}) when the vehicle takes no
     * more passengers. An entity already riding gets off its old vehicle first.
     */
    public boolean startRiding(Entity vehicle, boolean force, boolean sendEventAndTriggers) {
        if (vehicle == this.vehicle) return false;
        for (Entity e = vehicle; e != null; e = e.vehicle) {
            if (e == this) return false;
        }
        if (vehicle.isRemoved() || (!force && !vehicle.canAddPassenger(this))) return false;
        if (isPassenger()) stopRiding();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        vehicle.positionRider(this);
        return true;
    }

    /** Gets off the vehicle; a living entity is put where the vehicle lets passengers off. */
    public void stopRiding() {
        Entity old = vehicle;
        if (old == null) return;
        vehicle = null;
        old.passengers.remove(this);
        if (this instanceof LivingEntity living) setPos(old.getDismountLocationForPassenger(living));
    }

    /** Lets every passenger off. */
    public void ejectPassengers() {
        for (Entity passenger : List.copyOf(passengers)) passenger.stopRiding();
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    /** The entity this one rides, or null. */
    public @Nullable Entity getVehicle() {
        return vehicle;
    }

    /** The passengers, first the controlling one. */
    public List<Entity> getPassengers() {
        return List.copyOf(passengers);
    }

    /** Whether one more passenger fits; plain vehicles take one. */
    protected boolean canAddPassenger(Entity passenger) {
        return passengers.isEmpty();
    }

    /** Moves the passenger to its seat on this vehicle. */
    protected void positionRider(Entity passenger) {
        if (!passengers.contains(passenger)) return;
        Vec3 at = position().add(getPassengerAttachmentPoint(passenger, dimensions, 1.0f));
        passenger.setPos(at.x, at.y, at.z);
    }

    /** Where on this vehicle the passenger sits, relative to the vehicle's position; plain: on top. */
    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
        return new Vec3(0, dimensions.height() * scale, 0);
    }

    /** Where a passenger getting off is put; plain: on top of the vehicle. */
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        return new Vec3(x, getBoundingBox().maxY, z);
    }
}
