package com.dtc.survival.sense;

import com.dtc.survival.network.SurvivorSenseResultPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** Stand-in for b7_survival's survivor sense: a scan around the player's eyes for what lives nearby. */
public final class SurvivorSenseService {
    /** How far the sense reaches, in blocks. */
    private static final double RANGE = 16;

    private SurvivorSenseService() {}

    /** The living things other than players within reach of the eyes, nearest first; the list cannot be changed. */
    public static List<SurvivorSenseResultPayload.Hit> scan(ServerLevel level, Vec3 eyes) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : level.getEntities()) {
            if (entity instanceof LivingEntity && !(entity instanceof Player) && entity.distanceToSqr(eyes) <= RANGE * RANGE) found.add(entity);
        }
        found.sort((a, b) -> Double.compare(a.distanceToSqr(eyes), b.distanceToSqr(eyes)));
        List<SurvivorSenseResultPayload.Hit> hits = new ArrayList<>();
        for (Entity entity : found) {
            hits.add(new SurvivorSenseResultPayload.Hit(entity.getX(), entity.getY(), entity.getZ(), entity.getClass().getSimpleName(), false, Optional.of(entity.getName())));
        }
        return List.copyOf(hits);
    }
}
