package de.calsator.deko.roller.client;

import com.mojang.logging.LogUtils;

import de.calsator.deko.roller.RollerGrab;
import de.calsator.deko.roller.RollerGrabTarget;
import de.calsator.neofab.fml.ModList;
import de.calsator.neofab.neoforge.client.network.ClientPacketDistributor;

/** Client-side hookup of the VR grab: `RollerGrab.send` sends to the server, and `RollerGrabTarget` is registered.
 *  Only active when b7_physik is loaded. */
public final class RollerGrabClient {

    private RollerGrabClient() {}

    public static void install() {
        // Without b7_physik, RollerGrab.send stays unset and no grab target is registered.
        if (!ModList.get().isLoaded("b7_physik")) {
            return;
        }
        RollerGrab.send = ClientPacketDistributor::sendToServer;
        RollerGrabTarget.register();
        LogUtils.getLogger().info("B7_DEKO roller doors: VR grab registered with b7-physik GrabDragApi");
    }
}
