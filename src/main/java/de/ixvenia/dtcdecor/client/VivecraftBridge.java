package de.ixvenia.dtcdecor.client;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;

import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Reflective bridge to Vivecraft's client API. Stays inert when the API classes are missing.
 */
final class VivecraftBridge {
    private VivecraftBridge() {}

    /**
     * The flag is set before the lookups, so a failed lookup is never retried; every later call
     * sees the same result.
     */
    private static boolean init;
    private static @Nullable Object api;
    private static @Nullable Method isVRActive, pose, mainHand, offHand, getPos, haptic;
    private static @Nullable Object partMain, partOff;

    private static void init() {
        if (init) return;
        init = true;
        try {
            Class<?> apiClass = Class.forName("org.vivecraft.api.client.VRClientAPI");
            api = apiClass.getMethod("instance").invoke(null);
            isVRActive = apiClass.getMethod("isVRActive");
            pose = apiClass.getMethod("getPreTickWorldPose");

            Class<?> poseClass = Class.forName("org.vivecraft.api.data.VRPose");
            mainHand = poseClass.getMethod("getMainHand");
            offHand = poseClass.getMethod("getOffHand");

            Class<?> body = Class.forName("org.vivecraft.api.data.VRBodyPartData");
            getPos = body.getMethod("getPos");

            try { // haptics are optional
                Class<?> partClass = Class.forName("org.vivecraft.api.data.VRBodyPart");
                haptic = apiClass.getMethod("triggerHapticPulse", partClass, float.class);
                // A missing constant leaves that hand's part null, and pulse() then skips that
                // hand only.
                partMain = enumConst((Class<? extends Enum>) partClass, "MAIN_HAND");
                partOff = enumConst((Class<? extends Enum>) partClass, "OFF_HAND");
            } catch (ReflectiveOperationException | LinkageError ignored) {
                haptic = null; // Vivecraft without haptics: grabbing still works
            }

            LogUtils.getLogger().info("DTC Decor: Vivecraft API found - drawers, doors and lids can be grabbed by hand");
        } catch (ReflectiveOperationException | LinkageError e) {
            api = null; // Vivecraft not present or API shape changed: stay inert
        }
    }

    private static @Nullable Object enumConst(Class<? extends Enum> cls, String name) {
        try { return Enum.valueOf(cls, name); } catch (IllegalArgumentException e) { return null; }
    }

    /** True only when the client is in VR. Cheap and safe; false when Vivecraft is absent. */
    static boolean active() {
        init();
        if (api == null || isVRActive == null) return false;
        try {
            return (boolean) isVRActive.invoke(api);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // With api cleared, active() returns false from then on, and hand() and pulse() stop
            // too because they check api.
            api = null; // drop permanently on error
            return false;
        }
    }

    /** World-space position of the requested controller, or null when unavailable. */
    static @Nullable Vec3 hand(boolean main) {
        // active() has already run init(), so the Method fields are filled whenever api is
        // non-null.
        if (!active() || pose == null) return null;
        try {
            Object worldPose = pose.invoke(api);
            if (worldPose == null) return null;
            Object part = (main ? mainHand : offHand).invoke(worldPose);
            if (part == null) return null;
            // A wrong return type throws ClassCastException, which is caught below and yields
            // null.
            return (Vec3) getPos.invoke(part);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    /** Best-effort controller haptic pulse. Silently ignored without haptics or API support. */
    static void pulse(boolean main, float strength) {
        // This does not call init(), so pulses do nothing until active() or hand() has run once.
        if (haptic == null || api == null) return;
        Object part = main ? partMain : partOff;
        if (part == null) return;
        try {
            haptic.invoke(api, part, strength);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
    }
}
