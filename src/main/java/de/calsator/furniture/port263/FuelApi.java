/*
 * Returns an item's burn time in ticks from its cooking fuel component, or 0 without one. On a
 * server level it builds an empty loot context so that any ResolvableInt can be evaluated. Other
 * levels can only read constant values and give 0 for the rest.
 */
package de.calsator.furniture.port263;

import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CookingFuel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.providers.number.ints.ResolvableInt;

/** Resolves an item's burn time from its cooking fuel component. */
public final class FuelApi {
    private FuelApi() {}

    public static int burnTicks(Level level, ItemStack stack) {
        CookingFuel fuel = stack.get(DataComponents.COOKING_FUEL);
        if (fuel == null) return 0;
        if (level instanceof ServerLevel serverLevel) {
            // The empty parameter set supplies no context values beyond the level.
            LootParams params = new LootParams.Builder(serverLevel).create(LootContextParamSets.EMPTY);
            LootContext context = new LootContext.Builder(params).create(Optional.empty());
            // The final 0 is the result passed as the default if the component can't be read.
            return ResolvableInt.getFromItem(stack, DataComponents.COOKING_FUEL, CookingFuel::burnTime, context, 0);
        }
        // Without a server level only constant burn times can be resolved.
        return fuel.burnTime() instanceof ResolvableInt.Constant constant ? constant.value() : 0;
    }
}
