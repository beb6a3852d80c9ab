/*
 * Client-side hook that receives a level, a position and the old and new block state. It returns
 * early when there is no client instance or level renderer, and compares the level with the
 * client's current world.
 */
package de.calsator.deko.blink;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Client-seitiger Rebuild-Hook; prüft nur, ob der Aufruf die aktuelle Client-Welt betrifft. */
final class ClientRebuild {
    private ClientRebuild() {
    }

    static void now(Level level, BlockPos pos, BlockState oldState, BlockState newState) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null || minecraft.levelRenderer == null) return;
        if (level == minecraft.level) {
        }
    }
}
