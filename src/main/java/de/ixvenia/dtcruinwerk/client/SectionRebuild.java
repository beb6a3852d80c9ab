package de.ixvenia.dtcruinwerk.client;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Door and lid states are drawn by the block entity renderer every frame, so their
 * changes need no section mesh rebuild.
 */
public final class SectionRebuild {

    private SectionRebuild() {}

    /**
     * Never rebuilds a section, whatever level or state is passed; door and lid changes show
     * through the block entity renderer.
     */
    public static void now(Level level, BlockPos pos, BlockState state) {
        var minecraft = Minecraft.getInstance();
        if (minecraft.levelRenderer != null && level == minecraft.level) {
            // Deliberately no rebuild: the parts are drawn by the block entity renderer.
        }
    }
}
