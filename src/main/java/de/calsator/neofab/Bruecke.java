package de.calsator.neofab;

import de.calsator.neofab.bus.api.Event;
import de.calsator.neofab.bus.api.EventPriority;
import de.calsator.neofab.bus.api.IEventBus;

import java.util.function.Consumer;

import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;

import org.jspecify.annotations.Nullable;

/** Bridge helpers the mods call in place of loader extensions of Minecraft classes. */
public final class Bruecke {
    private Bruecke() {}

    /** Adds a listener at NORMAL priority; the event type comes last so that untyped lambdas infer it. */
    public static <T extends Event> void addListener(IEventBus bus, Consumer<T> handler, Class<T> type) {
        bus.addListener(EventPriority.NORMAL, false, type, handler);
    }

    public static <T extends Event> void addListener(IEventBus bus, EventPriority priority, Consumer<T> handler, Class<T> type) {
        bus.addListener(priority, false, type, handler);
    }

    public static <T extends Event> void addListener(IEventBus bus, EventPriority priority, boolean receiveCanceled, Consumer<T> handler, Class<T> type) {
        bus.addListener(priority, receiveCanceled, type, handler);
    }

    /** What stays of the stack when it is used up as fuel or in crafting, or null. */
    public static @Nullable ItemStackTemplate craftingRemainder(Item item, ItemStack stack) {
        return item.getCraftingRemainder();
    }

    /** A fresh creative tab builder. */
    public static CreativeModeTab.Builder creativeTabBuilder() {
        return CreativeModeTab.builder();
    }
}
