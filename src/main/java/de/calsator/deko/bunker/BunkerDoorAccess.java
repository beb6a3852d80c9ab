package de.calsator.deko.bunker;

import de.calsator.deko.DekoDoors;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Klemmt einer Ertuechtigung den Knopf zu: Sie meldet eine
 * Bedingung an, und Tore schwingen nicht, wo diese Bedingung
 * nicht gilt.
 */
public final class BunkerDoorAccess {

  /**
   * A concurrent map lets guards be added or removed while allowsToggle iterates. Each owner key
   * holds at most one guard.
   */
  private static final Map<String, BiPredicate<ServerLevel, BlockPos>> GUARDS = new ConcurrentHashMap<>();
  private static volatile long lastFailureLog = Long.MIN_VALUE;

  private BunkerDoorAccess() {
  }

  /** Setzt oder ersetzt den Toggle-Guard einer Ertuechtigung. */
  public static void registerToggleGuard(String owner, BiPredicate<ServerLevel, BlockPos> guard) {
    GUARDS.put(Objects.requireNonNull(owner, "owner"), Objects.requireNonNull(guard, "guard"));
  }

  /** Entfernt den Toggle-Guard einer Ertuechtigung. */
  public static void unregisterToggleGuard(String owner) {
    if (owner != null) {
      GUARDS.remove(owner);
    }
  }

  /** Darf diese Tuer umgeschaltet werden? Ein fehlschlagender Guard verbietet es. */
  public static boolean allowsToggle(ServerLevel level, BlockPos pos) {
    if (GUARDS.isEmpty()) {
      return true;
    }
    for (var entry : GUARDS.entrySet()) {
      try {
        if (!entry.getValue().test(level, pos.immutable())) {
          return false;
        }
      } catch (RuntimeException | LinkageError e) {
        long now = System.currentTimeMillis();
        long last = lastFailureLog;
        // Hoechstens alle zehn Sekunden loggen
        if (last == Long.MIN_VALUE
            || now < last
            || now - last > 10_000L) {
          lastFailureLog = now;
          DekoDoors.LOGGER.warn(
              "Bunker door guard {} failed at {}; the door stays as it is",
              entry.getKey(), pos, e);
        }
        return false;
      }
    }
    return true;
  }
}
