/*
 * Tracks, on the client only, the block a wrench use marked as a cable source. It feeds the
 * renderer a preview cable from that block to a point beside the player's hand. The preview is
 * dropped once the player stops holding the wrench or the block is no longer a power node.
 */
package de.ixvenia.dtcfurniture.client;

import de.ixvenia.dtcfurniture.api.power.PowerNode;
import de.ixvenia.dtcfurniture.registry.ModRegistry;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Client-side state kicked by common code: the wrench's pending source block that the cable renders from. */
public final class ClientHooks {

    /**
     * Source block of the cable being laid, or null when no preview is active.
     */
    private static @Nullable BlockPos pending;

    private ClientHooks() {
    }

    /** A first use marks the source; a second use on the same block, a use elsewhere or the flag clears it. */
    public static void onWrenchUse(BlockPos pos, boolean plannerTarget) {
        if (plannerTarget) pending = null;
        else if (pending == null || pending.equals(pos)) pending = pending == null ? pos.immutable() : null;
        else pending = null;
    }

    static void pendingCable(ClientLevel level, @Nullable Player player, Consumer<CableRenderer.Cable> consumer) {
        // Called by the cable renderer. The consumer is left untouched when nothing is pending.
        if (pending == null || player == null) return;
        boolean holdingWrench = player.getMainHandItem().is(ModRegistry.WRENCH.get())
                || player.getOffhandItem().is(ModRegistry.WRENCH.get());
        PowerNode src = PowerNode.at(level, pending);
        if (!holdingWrench || src == null) {
            pending = null;
            return;
        }
        // Uses the partial tick so the loose end follows the player smoothly between ticks.
        float pt = Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(true);
        // The end point is at 62% of eye height, 0.45 blocks along the view and 0.30 blocks
        // sideways along view × up. For a player facing south, the sideways step goes toward -X.
        Vec3 to = player.getPosition(pt).add(0, player.getEyeHeight() * 0.62, 0)
                .add(player.getViewVector(pt).scale(0.45))
                .add(player.getViewVector(pt).cross(new Vec3(0, 1, 0)).normalize().scale(0.30));
        // Light is sampled at both ends, so each end of the cable is lit like its surroundings.
        int light = LightCoordsUtil.getLightCoords(level, BlockPos.containing(to));
        consumer.accept(new CableRenderer.Cable(src.getNodeAnchor(), to,
                LightCoordsUtil.getLightCoords(level, pending), light, 0xFFE0B040));
    }

    static void reset() {
        pending = null;
    }
}
