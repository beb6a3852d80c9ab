package de.ixvenia.dtcdecor.client;

import de.calsator.deko.blink.OpenHandover;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Blink-Schutz beim Klappen: entscheidet, ob die Teile eines Möbels gezeichnet werden. */
public final class DecorBlinkFix {

    private DecorBlinkFix() {}

    private static final Map<BlockEntity, long[]> SEEN =
            Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * @return ob die Teile gezeichnet werden, wie {@link OpenHandover#draw} es entscheidet
     */
    public static boolean drawParts(boolean drawn, BlockEntity be, BlockState state) {
        // The open flag and block entity go straight to OpenHandover.draw. The result only matters
        // for the mode 0 rebuild decision in extract.
        return OpenHandover.draw(drawn, be);
    }
}
