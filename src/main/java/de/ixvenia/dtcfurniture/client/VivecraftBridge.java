package de.ixvenia.dtcfurniture.client;

import de.ixvenia.dtcfurniture.DtcFurniture;

import java.lang.reflect.Method;

import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Optional bridge to the Vivecraft client API. Every lookup is made reflectively, so without Vivecraft installed the
 * mod runs on plain desktop alone and {@link #active()} never turns true.
 */
final class VivecraftBridge {

    private static boolean init;
    private static @Nullable Object api;
    private static @Nullable Method isVRActive;
    private static @Nullable Method pose;
    private static @Nullable Method mainHand;
    private static @Nullable Method offHand;
    private static @Nullable Method getPos;
    private static @Nullable Method haptic;
    private static @Nullable Object partMain;
    private static @Nullable Object partOff;

    private VivecraftBridge() {
    }

    private static void init() {
        if (init) {
            return;
        }
        // The flag is set before the lookup, so a missing or failing API is probed only once per
        // run and never retried.
        init = true;
        try {
            // This local class shadows the field, which is why the instance is stored through the
            // qualified field name below.
            Class<?> api = Class.forName("org.vivecraft.api.client.VRClientAPI");
            VivecraftBridge.api = api.getMethod("instance").invoke(null);
            isVRActive = api.getMethod("isVRActive");
            pose = api.getMethod("getPreTickWorldPose");
            Class<?> pose = Class.forName("org.vivecraft.api.data.VRPose");
            mainHand = pose.getMethod("getMainHand");
            offHand = pose.getMethod("getOffHand");
            getPos = Class.forName("org.vivecraft.api.data.VRBodyPartData").getMethod("getPos");
            // Haptics are optional on top of the API itself: their absence leaves pose lookups fully working.
            try {
                Class<?> part = Class.forName("org.vivecraft.api.data.VRBodyPart");
                haptic = api.getMethod("triggerHapticPulse", part, float.class);
                partMain = enumConst(part, "MAIN_HAND");
                partOff = enumConst(part, "OFF_HAND");
            } catch (ReflectiveOperationException | LinkageError ignored) {
                // Resetting the method keeps pulse() a no-op even if the lookup succeeded and a
                // later step failed.
                haptic = null;
            }
            DtcFurniture.LOGGER.info("DTC Furniture: Vivecraft API found - "
                    + "VR grabbing of drawers and doors enabled");
        } catch (ReflectiveOperationException | LinkageError ignored) {
            // No Vivecraft: desktop play only.
            api = null;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static @Nullable Object enumConst(Class<?> type, String name) {
        try {
            // The raw cast satisfies Enum.valueOf's bound; a missing constant or a non-enum type
            // gives null, and pulse() then skips that hand.
            return Enum.valueOf((Class) type, name);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    static boolean active() {
        init();
        if (api == null || isVRActive == null) {
            return false;
        }
        try {
            // A null or non-boolean reply throws here and is caught below, which disables the
            // bridge like any other failure.
            return (boolean) isVRActive.invoke(api);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // Don't retry a broken bridge (and its failing reflection) every frame.
            api = null;
            return false;
        }
    }

    /** The VR hand in world space, or null while no VR session runs. */
    static @Nullable Vec3 hand(boolean main) {
        if (!active() || pose == null) {
            return null;
        }
        try {
            Object vrPose = pose.invoke(api);
            if (vrPose == null) {
                return null;
            }
            // A null part means that hand has no tracking data, and the result is null rather than
            // a stale position.
            Object part = (main ? mainHand : offHand).invoke(vrPose);
            return part == null ? null : (Vec3) getPos.invoke(part);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
    }

    /** A short controller rumble; no-op without haptics support. */
    static void pulse(boolean main, float strength) {
        // This does not call init(), so pulses stay silent until active() or hand() has run once,
        // and also after active() has cleared the API.
        if (haptic == null || api == null) {
            return;
        }
        Object part = main ? partMain : partOff;
        if (part == null) {
            return;
        }
        try {
            haptic.invoke(api, part, strength);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
    }
}
