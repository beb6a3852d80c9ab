/*
 * Sets up the hit reactions once per run, in a fixed order. The cash ding sound and the marks are
 * bound to the given bus first. Then the Core hook, the vanilla events, the Arsenal hook and the
 * client glass handling are installed. A runtime or linkage failure while installing the hooks is
 * logged, and the sound and mark registrations stay in place. Other classes of the package log
 * through its logger, and Drawers plays its ding.
 */
package de.calsator.deko.hit;

import com.mojang.logging.LogUtils;

import de.calsator.neofab.bus.api.IEventBus;
import de.calsator.neofab.fml.ModList;
import de.calsator.neofab.fml.loading.FMLEnvironment;
import de.calsator.neofab.neoforge.registries.DeferredHolder;
import de.calsator.neofab.neoforge.registries.DeferredRegister;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

import org.slf4j.Logger;

/**
 * Entry point of the hit reactions.
 *
 * <p>Registers the {@code b7_decor:cash_ding} sound and the marks, then installs the Core hook,
 * the vanilla events, the Arsenal hook when {@code b7_arsenal} is loaded, and the client glass
 * handling on the client.
 */
public final class DekoHits {
    static final Logger LOGGER = LogUtils.getLogger();

    public static final String SOUND_NAMESPACE = "b7_decor";

    private static final DeferredRegister<SoundEvent> SOUNDS =
        DeferredRegister.create(Registries.SOUND_EVENT, SOUND_NAMESPACE);

    static final DeferredHolder<SoundEvent, SoundEvent> DING = SOUNDS.register(
        "cash_ding",
        () -> SoundEvent.createVariableRangeEvent(Identifier.fromNamespaceAndPath(SOUND_NAMESPACE, "cash_ding"))
    );

    /**
     * Guard for init: any later call, with any bus, returns at once, so the registers and
     * listeners are never bound twice.
     */
    private static boolean done;

    private DekoHits() {
    }

    public static void init(final IEventBus bus) {
        if (done) {
            return;
        }
        done = true;
        // These registrations sit outside the try, so a failing hook below cannot skip them.
        SOUNDS.register(bus);
        Marks.register(bus);
        try {
            final boolean coreAvailable = CoreHits.register();
            // Vanilla events are installed whether or not the Core hook took, which is why the log
            // prints them as true.
            VanillaHits.register();
            final boolean arsenalAvailable =
                ModList.get() != null && ModList.get().isLoaded("b7_arsenal");
            if (arsenalAvailable) {
                ArsenalHits.register();
            }
            if (FMLEnvironment.getDist().isClient()) {
                GlassClient.init(bus);
            }
            LOGGER.info(
                "B7_DEKO hit reactions ready: core hook {}, vanilla events true, arsenal {}",
                coreAvailable, arsenalAvailable
            );
        } catch (final RuntimeException | LinkageError exception) {
            // Only the hooks before the failing step are in place at this point; the exception is
            // logged with its stack trace.
            LOGGER.warn(
                "B7_DEKO hit reactions could not be set up; cash registers stay closed until opened by hand",
                exception
            );
        }
    }
}
