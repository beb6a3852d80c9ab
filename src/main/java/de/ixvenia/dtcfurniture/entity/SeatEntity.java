package de.ixvenia.dtcfurniture.entity;

import de.ixvenia.dtcfurniture.registry.ModRegistry;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Invisible mount entity for seat blocks. The player rides this entity, which is
 * tied to the position of the seat block.
 *
 * Lifecycle:
 *   1. sit(level, blockPos, seatWorldPos, player): create entity, addFreshEntity, mount.
 *   2. tick (server): if there is no passenger or the block at seatBlock is air, discard.
 */
public class SeatEntity extends Entity {

    /** Block position of the seat the player is sitting on. */
    private BlockPos seatBlock = BlockPos.ZERO;

    /**
     * Seat entities are only created here or by the entity type; noPhysics keeps the seat from
     * colliding or being pushed, so it stays where sit() placed it.
     */
    public SeatEntity(EntityType<?> type, Level level) {
        super((EntityType<SeatEntity>) type, level);
        this.noPhysics = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    /** Spawns a seat at the given position and mounts the player; returns whether the player is now seated. */
    public static boolean sit(Level level, BlockPos seatBlockPos, Vec3 seatPos, Player player) {
        // Players who are already riding or are sneaking are refused, so sneak-clicking a seat
        // never mounts.
        if (player.isPassenger() || player.isShiftKeyDown()) return false;
        // Only one occupied seat per block: do not create another overlapping entity.
        AABB tableBb = new AABB(seatBlockPos);
        // The box covers only the seat block. The filter also matches on seatBlock, and an empty
        // seat does not block a new one.
        List<SeatEntity> occupied = level.getEntitiesOfClass(SeatEntity.class, tableBb,
                e -> e.seatBlock.equals(seatBlockPos) && !e.getPassengers().isEmpty());
        if (!occupied.isEmpty()) return false;
        SeatEntity seat = new SeatEntity(ModRegistry.SEAT.get(), level);
        seat.seatBlock = seatBlockPos.immutable();
        // The seat sits 0.05 below the given point; a seatPos.y of 64.5 puts the entity at 64.45.
        seat.setPos(seatPos.x, seatPos.y - 0.05, seatPos.z);
        seat.setYRot(player.getYRot());
        // If the spawn fails, nothing exists yet to clean up. If mounting fails, the seat that was
        // just spawned is discarded so no empty seat is left behind.
        if (!level.addFreshEntity(seat)) return false;
        if (!player.startRiding(seat, true, true)) {
            seat.discard();
            return false;
        }
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        // Only the server decides when the seat disappears; clients follow its removal.
        if (!(level() instanceof ServerLevel)) return;
        // If the seat block is gone or no passengers remain, self-discard.
        boolean passengersGone = getPassengers().isEmpty();
        boolean blockGone = level().getBlockState(seatBlock).isAir();
        if (passengersGone || blockGone) discard();
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Invulnerable anchor.
        return false;
    }

    @Override
    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dims, float scale) {
        // Passengers attach at the entity origin, so the sitting height comes only from the
        // position set in sit().
        return Vec3.ZERO;
    }

    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        // Dismount rules:
        //  - free space above the seat block -> put player there
        //  - otherwise fall back to default dismount
        Vec3 above = Vec3.atBottomCenterOf(seatBlock.above());
        AABB bb = passenger.getBoundingBox();
        // Shifts the passenger's current box so its feet rest at the bottom centre of the block
        // above, then tests that spot for collisions.
        if (level().noCollision(passenger, bb.move(above.subtract(passenger.position())))) return above;
        return super.getDismountLocationForPassenger(passenger);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {}

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {}

    /**
     * Not pickable, so the crosshair and clicks reach the seat block instead.
     */
    @Override
    public boolean isPickable() { return false; }
}
