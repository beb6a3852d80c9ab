/*
 * Offers a bundled server data pack through the pack-finder event. This happens only for server
 * data, and only when no mod with id b7_loot is loaded.
 */
package de.ixvenia.dtcfurniture.port263;

import de.calsator.neofab.bus.api.SubscribeEvent;
import de.calsator.neofab.fml.ModList;
import de.calsator.neofab.fml.common.EventBusSubscriber;
import de.calsator.neofab.neoforge.event.AddPackFindersEvent;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;

/**
 * Adds the built-in optional loot compatibility data pack when
 * {@code b7_loot} is not loaded.
 */
@EventBusSubscriber(modid = "b7_furniture")
public final class OptionalLootCompat
{
    public static final Identifier PACK =
            Identifier.fromNamespaceAndPath("b7_furniture",
                    "builtin/optional_loot_compat");

    private OptionalLootCompat()
    {
    }

    @SubscribeEvent
    public static void addAbsentProviderPack(AddPackFindersEvent event)
    {
        // The event is also raised for client resources, and this return keeps the pack out of
        // those lists.
        if (event.getPackType() != PackType.SERVER_DATA) return;

        if (ModList.get().isLoaded("b7_loot")) return;

        // Registers the pack as a built-in source at BOTTOM position, so data packs ranked above
        // it override its files.
        event.addPackFinders(PACK, PackType.SERVER_DATA,
                Component.literal("Block 7 Furniture: optional loot compatibility"),
                PackSource.BUILT_IN, true, Pack.Position.BOTTOM);
    }
}
