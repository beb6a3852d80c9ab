/*
 * Declares the mod's sound events under the b7_furniture namespace and records each one by name in
 * ALL. Each constant is initialized through reg during class loading. Java runs static
 * initializers in source order, so SOUNDS and ALL must stay declared above the constants or reg
 * would see null fields. ModRegistry.register hands SOUNDS to the bus, which loads this class and
 * thereby queues every sound first.
 */
package de.ixvenia.dtcfurniture.registry;

import de.calsator.neofab.neoforge.registries.DeferredHolder;
import de.calsator.neofab.neoforge.registries.DeferredRegister;
import de.ixvenia.dtcfurniture.DtcFurniture;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;

/** Custom sound events, registered under the mod namespace. */
public final class ModSounds {
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "b7_furniture");
    /**
     * Insertion order follows declaration order. all() returns this same mutable map, not a copy.
     */
    private static final Map<String, Supplier<SoundEvent>> ALL =
            new LinkedHashMap<>();

    private ModSounds() {}

    /**
     * The name serves both as the registry path and as the event id, so the two always match. A
     * variable-range event's audible distance scales with the volume it is played at.
     */
    private static Supplier<SoundEvent> reg(String name) {
        DeferredHolder<SoundEvent, SoundEvent> holder =
                SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(DtcFurniture.id(name)));
        ALL.put(name, holder);
        return holder;
    }

    /** Every registered sound, by path. */
    public static Map<String, Supplier<SoundEvent>> all() { return ALL; }

    /**
     * A new sound needs only one reg line here, and it lands in both SOUNDS and ALL.
     */
    public static final Supplier<SoundEvent> DRAWER_OPEN = reg("drawer_open");
    public static final Supplier<SoundEvent> DRAWER_CLOSE = reg("drawer_close");
    public static final Supplier<SoundEvent> DRAWER_SLAM = reg("drawer_slam");
    public static final Supplier<SoundEvent> DOOR_OPEN = reg("door_open");
    public static final Supplier<SoundEvent> DOOR_CLOSE = reg("door_close");
    public static final Supplier<SoundEvent> DOOR_SLAM = reg("door_slam");
    public static final Supplier<SoundEvent> METAL_DOOR_OPEN = reg("metal_door_open");
    public static final Supplier<SoundEvent> METAL_DOOR_CLOSE = reg("metal_door_close");
    public static final Supplier<SoundEvent> METAL_DOOR_SLAM = reg("metal_door_slam");
    public static final Supplier<SoundEvent> LID_OPEN = reg("lid_open");
    public static final Supplier<SoundEvent> LID_CLOSE = reg("lid_close");

    // machines / fixtures
    public static final Supplier<SoundEvent> GENERATOR_RUN = reg("generator_run");
    public static final Supplier<SoundEvent> GENERATOR_START = reg("generator_start");
    public static final Supplier<SoundEvent> FRIDGE_HUM = reg("fridge_hum");
    public static final Supplier<SoundEvent> TV_STATIC = reg("tv_static");
    public static final Supplier<SoundEvent> TAP_RUN = reg("tap_run");
    public static final Supplier<SoundEvent> TOILET_FLUSH = reg("toilet_flush");
    public static final Supplier<SoundEvent> DOORBELL = reg("doorbell");
    public static final Supplier<SoundEvent> SWITCH_CLICK = reg("switch_click");
    public static final Supplier<SoundEvent> SIZZLE = reg("sizzle");
    public static final Supplier<SoundEvent> CABLE_ATTACH = reg("cable_attach");
    public static final Supplier<SoundEvent> FAN_SPIN = reg("fan_spin");
    public static final Supplier<SoundEvent> MICROWAVE_HUM = reg("microwave_hum");
    public static final Supplier<SoundEvent> MICROWAVE_DING = reg("microwave_ding");
}
