package de.ixvenia.dtcfurniture.api.power;

import de.calsator.furniture.port263.FuelApi;
import de.calsator.neofab.Bruecke;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * Fuel resolution for powered-furniture generators. It can be extended with
 * add-on handlers.
 */
public final class GeneratorFuels {
    /**
     * Copy-on-write, so resolve can iterate while a handler registers; each loop sees a snapshot
     * of the list.
     */
    private static final List<Handler> HANDLERS = new CopyOnWriteArrayList<>();

    private GeneratorFuels() {}

    /** Resolves a fuel item to the power ticks it yields and what it leaves behind. */
    @FunctionalInterface
    public interface Handler {
        /**
         * @return the fuel entry, or {@code null} if this handler does not know the
         *     item
         */
        @Nullable Fuel fuel(Level level, ItemStack stack);
    }

    /**
     * Registers an add-on fuel handler. Handlers are consulted newest-first, ahead
     * of the vanilla {@linkplain FuelApi burn ticks} table, so an add-on can
     * override the built-in behaviour for the items it knows.
     */
    public static void register(Handler handler) {
        // Inserting at the front makes the latest registration win over earlier ones for the same
        // item.
        HANDLERS.addFirst(handler);
    }

    /** A resolved fuel item. */
    public record Fuel(int powerTicks, ItemStack remainder) {}

    /**
     * The fuel value of a stack, or {@code null} if it is not fuel. Add-on handlers
     * are consulted first; otherwise the vanilla {@link FuelApi} burn time is used,
     * scaled by {@link PowerConfig#fuelToPowerRatio()}, with the crafting remainder
     * left once the stack is used up.
     */
    public static @Nullable Fuel resolve(Level level, ItemStack stack) {
        if (stack.isEmpty()) {
            return null;
        }
        for (Handler handler : HANDLERS) {
            Fuel fuel = handler.fuel(level, stack);
            if (fuel != null) {
                // A handler that claims the item but gives zero or fewer ticks ends the search,
                // and the vanilla table is not consulted.
                return fuel.powerTicks() > 0 ? fuel : null;
            }
        }

        int burn = FuelApi.burnTicks(level, stack);
        if (burn <= 0) {
            return null;
        }

        // With a burn time of 200 and the default ratio of 16: 200 * 16 / 4 = 800 power ticks.
        int powerTicks = burn * PowerConfig.fuelToPowerRatio() / 4;

        ItemStackTemplate template = Bruecke.craftingRemainder(stack.getItem(), stack);
        ItemStack craftingRemainder = template == null ? ItemStack.EMPTY : template.create();
        // One item is consumed. The crafting remainder replaces the stack only when that was the
        // last item, e.g. a count of 1; while items remain it is not part of the result.
        ItemStack remainder = stack.copyWithCount(stack.getCount() - 1);
        if (remainder.isEmpty()) {
            remainder = craftingRemainder;
        }
        return new Fuel(powerTicks, remainder);
    }
}
