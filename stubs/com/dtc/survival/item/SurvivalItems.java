package com.dtc.survival.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

/** Stand-in for b7_survival's items: the lockpick ({@code b7_survival:lockpick}) that picks locks. */
public final class SurvivalItems {
    private SurvivalItems() {
    }

    /** Registers the items (once, when b7_survival is installed). */
    public static void register() {
        Identifier id = Identifier.fromNamespaceAndPath("b7_survival", "lockpick");
        Registry.register(BuiltInRegistries.ITEM, id, new Item(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id)).stacksTo(16)));
    }
}
