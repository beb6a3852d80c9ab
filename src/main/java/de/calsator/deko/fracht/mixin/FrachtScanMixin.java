/*
 * Appends crate hits from FrachtScan.treffer to the list returned by
 * SurvivorSenseService.scan(ServerLevel, Vec3). Crate hits come after the service's own hits, and
 * the combined list is capped at 16 entries.
 */
package de.calsator.deko.fracht.mixin;

import com.dtc.survival.network.SurvivorSenseResultPayload;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import de.calsator.deko.fracht.FrachtScan;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Haengt gefundene Frachtkisten an das Ergebnis von
 * {@code SurvivorSenseService.scan}; fehlt die Ziel-Mod, bleibt der Mixin wirkungslos.
 * Jeder Fehler liefert das unveraenderte Ergebnis.
 */
@Pseudo
@Mixin(targets = "com.dtc.survival.sense.SurvivorSenseService", remap = false)
abstract class FrachtScanMixin {

    @ModifyReturnValue(
            method = "scan(Lnet/minecraft/server/level/ServerLevel;"
                    + "Lnet/minecraft/world/phys/Vec3;)Ljava/util/List;",
            at = @At("RETURN"), require = 0, remap = false)
    private static List<SurvivorSenseResultPayload.Hit> b7fracht$treffer(
            final List<SurvivorSenseResultPayload.Hit> gefunden,
            final ServerLevel level, final Vec3 augen) {
        try {
            List<SurvivorSenseResultPayload.Hit> kisten = FrachtScan.treffer(level, augen);
            // With no crates, the original list object is returned as is.
            if (kisten.isEmpty()) return gefunden;
            // A new list is built instead of adding to gefunden in place.
            List<SurvivorSenseResultPayload.Hit> neu = new ArrayList<>(gefunden);
            // Example: 15 original hits plus 2 crates make 17, cut to the first 16; the original
            // hits keep their places and the last crate is dropped.
            neu.addAll(kisten);
            // Insgesamt hoechstens 16 Treffer.
            return neu.size() > 16 ? List.copyOf(neu.subList(0, 16)) : neu;
        } catch (Throwable t) {
            // Throwable also covers linkage errors, so the service result survives any failure in
            // the crate lookup.
            return gefunden;
        }
    }
}
