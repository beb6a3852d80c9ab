package org.vivecraft.api.client;

import de.calsator.neofab.fml.ModList;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;
import org.vivecraft.api.data.VRBodyPart;
import org.vivecraft.api.data.VRBodyPartData;
import org.vivecraft.api.data.VRPose;

/**
 * Stand-in for Vivecraft's client API, the VR headset and its two controllers. It is installed
 * when the start lists {@code vivecraft} among the other mods ({@code -Dhost.mods}); without it
 * {@link #instance()} fails as it would with the API missing. The player puts the headset on and
 * moves the hands with the host's input lines; a hand never moved is held a little in front of
 * the player.
 */
public final class VRClientAPI {
    private static final VRClientAPI INSTANCE = new VRClientAPI();

    private boolean vrActive;
    private @Nullable Vec3 mainHand, offHand;
    private final List<String> pulses = new ArrayList<>();

    private VRClientAPI() {}

    /** The API; throws when Vivecraft is not installed. */
    public static VRClientAPI instance() {
        if (!installed()) throw new IllegalStateException("Vivecraft is not installed");
        return INSTANCE;
    }

    /** Whether the start installed Vivecraft. */
    public static boolean installed() {
        ModList mods = ModList.get();
        return mods != null && mods.isLoaded("vivecraft");
    }

    /** Whether the player plays in VR right now. */
    public boolean isVRActive() {
        return vrActive;
    }

    /** Where the tracked parts are at the start of this tick, in world coordinates; null outside VR. */
    public @Nullable VRPose getPreTickWorldPose() {
        if (!vrActive) return null;
        return new VRPose(new VRBodyPartData(hand(true)), new VRBodyPartData(hand(false)));
    }

    /** Buzzes the controller of the part for {@code duration} seconds. */
    public void triggerHapticPulse(VRBodyPart part, float duration) {
        pulses.add(String.format(Locale.ROOT, "%s %.2f", part == VRBodyPart.MAIN_HAND ? "main hand" : "off hand", duration));
    }

    // ---- the player's side: the headset and the controllers ----

    /** Puts the headset on or takes it off. */
    public void setVRActive(boolean active) {
        vrActive = active;
    }

    /** Moves the controller of that hand to the point. */
    public void setHand(boolean main, Vec3 pos) {
        if (main) mainHand = pos;
        else offHand = pos;
    }

    /** Where that hand's controller is: where it was moved, or 0.4 in front of the eyes and 0.2 to the side. */
    public Vec3 hand(boolean main) {
        Vec3 moved = main ? mainHand : offHand;
        if (moved != null) return moved;
        var player = Minecraft.getInstance().player;
        if (player == null) return Vec3.ZERO;
        Vec3 look = player.getViewVector(1);
        Vec3 side = new Vec3(-look.z, 0, look.x).normalize().scale(main ? 0.2 : -0.2);
        return player.getEyePosition().add(look.scale(0.4)).add(side).add(0, -0.2, 0);
    }

    /** The controller buzzes since the last call, oldest first. */
    public List<String> takePulses() {
        List<String> taken = List.copyOf(pulses);
        pulses.clear();
        return taken;
    }
}
