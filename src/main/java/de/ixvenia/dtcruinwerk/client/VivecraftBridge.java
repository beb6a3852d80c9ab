package de.ixvenia.dtcruinwerk.client;

import java.lang.reflect.Method;

import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Optional Vivecraft support through reflection: whether VR is active, the hand positions
 * from {@code VRClientAPI}, and haptic pulses on the controllers. Without Vivecraft every
 * call falls back to the desktop behaviour.
 */
final class VivecraftBridge {

    private static final Logger LOG = LoggerFactory.getLogger("b7_ruins");
    private static boolean init;
    private static @Nullable Object api;
    private static @Nullable Method isVRActive, pose, mainHand, offHand, getPos, haptic;
    private static @Nullable Object partMain, partOff;

    private VivecraftBridge() {}

    private static void init() {
        if (init) {
            return;
        }
        // Set before the lookups, so a failed lookup is never retried during the session.
        init = true;
        try {
            var apiClass = Class.forName("org.vivecraft.api.client.VRClientAPI");
            // If any class or method is missing from here on, api is left null, active() returns
            // false and every call takes the desktop path.
            api = apiClass.getMethod("instance").invoke(null);
            isVRActive = apiClass.getMethod("isVRActive");
            pose = apiClass.getMethod("getPreTickWorldPose");
            var poseClass = Class.forName("org.vivecraft.api.data.VRPose");
            mainHand = poseClass.getMethod("getMainHand");
            offHand = poseClass.getMethod("getOffHand");
            getPos = Class.forName("org.vivecraft.api.data.VRBodyPartData").getMethod("getPos");
            // Haptics resolve separately, so an API without them still reports VR and hand
            // positions.
            try {
                var partClass = Class.forName("org.vivecraft.api.data.VRBodyPart");
                haptic = apiClass.getMethod("triggerHapticPulse", partClass, float.class);
                // valueOf throws IllegalArgumentException for a missing constant. haptic is then
                // cleared, but partMain may already be set, which is why pulse checks both.
                partMain = Enum.valueOf((Class<Enum>) partClass, "MAIN_HAND");
                partOff = Enum.valueOf((Class<Enum>) partClass, "OFF_HAND");
            } catch (LinkageError | ReflectiveOperationException | IllegalArgumentException e) {
                // Haptics unavailable; the rest of the bridge still works.
                haptic = null;
            }
            LOG.info("DTC Ruinwerk: Vivecraft found - doors, lids and drawers can be taken by hand");
        } catch (LinkageError | ReflectiveOperationException e) {
            api = null;
        }
    }

    /** Whether Vivecraft is running in VR. */
    static boolean active() {
        init();
        if (api == null || isVRActive == null) {
            return false;
        }
        try {
            return (boolean) isVRActive.invoke(api);
        } catch (RuntimeException | ReflectiveOperationException e) {
            // Once an invoke fails, api stays null for the rest of the session.
            api = null; // API moved - fall back to desktop mode
            return false;
        }
    }

    /** World position of the requested controller, {@code null} when unavailable. */
    static @Nullable Vec3 hand(boolean main) {
        // active() both loads the API and confirms that VR is on before any pose is read.
        if (!active() || pose == null) {
            return null;
        }
        try {
            var poseData = pose.invoke(api);
            if (poseData == null) {
                return null;
            }
            var part = (main ? mainHand : offHand).invoke(poseData);
            return part == null ? null : (Vec3) getPos.invoke(part);
        } catch (RuntimeException | ReflectiveOperationException e) {
            // API moved: no hand position.
            return null;
        }
    }

    /** Haptic pulse on the requested controller - without Vivecraft or its API it simply stays silent. */
    static void pulse(boolean main, float strength) {
        // pulse does not call init(), so it stays silent until active() or hand() has loaded the
        // API.
        if (haptic == null || api == null) {
            return;
        }
        var part = main ? partMain : partOff;
        if (part == null) {
            return;
        }
        try {
            haptic.invoke(api, part, strength);
        } catch (RuntimeException | ReflectiveOperationException e) {
            // API moved: stay silent.
        }
    }
}
