package de.calsator.deko.bunker;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Ist die Tuer VOLL GELADEN? True, wenn alle Chunks rund um die Tuer
 * (Breite plus Rand) schon geladen sind, oder wenn es keine Bunker-Tuer
 * auf einer Server-Welt ist.
 */
public final class B7TuerVoll {

  private B7TuerVoll() {
  }

  public static boolean bereit(Level level, BlockPos pos, BlockState state) {
    if (!(level instanceof ServerLevel sl)
        || !(state.getBlock() instanceof BunkerDoorBlock block)) {
      return true;
    }
    // The radius is the door width (at least 1) plus a four-block margin. For example, width 3 at
    // x = 30 gives r = 7, so chunk columns run from 23 >> 4 = 1 to 37 >> 4 = 2.
    int r = Math.max(1, block.kind().width()) + 4;
    ServerChunkCache chunks = sl.getChunkSource();
    int cx0 = (pos.getX() - r) >> 4;
    int cx1 = (pos.getX() + r) >> 4;
    int cz0 = (pos.getZ() - r) >> 4;
    int cz1 = (pos.getZ() + r) >> 4;
    for (int cx = cx0; cx <= cx1; cx++) {
      for (int cz = cz0; cz <= cz1; cz++) {
        // getChunkNow never loads a chunk, so a single missing chunk means the door is not ready
        // yet.
        if (chunks.getChunkNow(cx, cz) == null) {
          return false;
        }
      }
    }
    return true;
  }
}
