package de.ixvenia.dtccore.item;

import de.ixvenia.dtccore.api.BlockHpApi;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

/**
 * Stand-in for b7_core's repair hammer, {@code b7_core:repair_hammer}: used on a block whose
 * assembly has taken block HP damage, it repairs it ({@link BlockHpApi#repair}); on anything else
 * it does nothing.
 */
public class RepairHammerItem extends Item {
    public RepairHammerItem(Properties properties) {
        super(properties);
    }

    /** Adds the hammer to the item registry. */
    public static void register() {
        Identifier id = Identifier.fromNamespaceAndPath("b7_core", "repair_hammer");
        Registry.register(BuiltInRegistries.ITEM, id, new RepairHammerItem(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id)).stacksTo(1)));
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        return context.getLevel() instanceof ServerLevel level
                && BlockHpApi.repair(level, context.getClickedPos(), context.getPlayer(), context.getItemInHand())
                ? InteractionResult.SUCCESS : InteractionResult.PASS;
    }
}
