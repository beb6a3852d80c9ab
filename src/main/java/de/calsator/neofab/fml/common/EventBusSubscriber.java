package de.calsator.neofab.fml.common;

import de.calsator.neofab.api.distmarker.Dist;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class whose static {@code @SubscribeEvent} methods the loader adds as listeners. A
 * method whose event is a mod-bus event goes to the mod's bus, any other to the game bus.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {
    /** The mod whose bus receives the mod-bus listeners. */
    String modid();

    /** The sides the listeners are added on. */
    Dist[] value() default {Dist.CLIENT, Dist.DEDICATED_SERVER};
}
