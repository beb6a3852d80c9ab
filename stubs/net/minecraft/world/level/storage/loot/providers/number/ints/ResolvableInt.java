package net.minecraft.world.level.storage.loot.providers.number.ints;

import java.util.function.Function;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;

/** Stand-in for Minecraft's whole number that may depend on a loot context. */
public interface ResolvableInt {
    int resolve(LootContext context);

    /** The number a component of the stack gives, or the fallback when the stack lacks it. */
    static <C> int getFromItem(ItemStack stack, DataComponentType<C> type, Function<C, ResolvableInt> number, LootContext context, int fallback) {
        C component = stack.get(type);
        return component == null ? fallback : number.apply(component).resolve(context);
    }

    /** A fixed number. */
    record Constant(int value) implements ResolvableInt {
        @Override
        public int resolve(LootContext context) {
            return value;
        }
    }
}
