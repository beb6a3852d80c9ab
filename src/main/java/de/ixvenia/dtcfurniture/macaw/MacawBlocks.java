/*
 * Registers the garage door, wardrobe, shop door and chain link fence blocks, one item per block,
 * and the wardrobe block-entity type, all from one RegisterEvent handler. It then hands the
 * collected items to the furniture creative tab, and during common setup attaches the block HP
 * damage hooks when b7_core is loaded. The block phase fills the static fields and GARAGE_DOORS,
 * and the item and block-entity phases read them back, so those phases depend on block
 * registration having run first. The item helper records every item it registers, so the tab
 * handler can add them in registration order.
 */
package de.ixvenia.dtcfurniture.macaw;

import de.calsator.neofab.bus.api.SubscribeEvent;
import de.calsator.neofab.fml.ModList;
import de.calsator.neofab.fml.common.EventBusSubscriber;
import de.calsator.neofab.fml.event.lifecycle.FMLCommonSetupEvent;
import de.calsator.neofab.neoforge.event.BuildCreativeModeTabContentsEvent;
import de.calsator.neofab.neoforge.registries.RegisterEvent;
import de.ixvenia.dtcfurniture.DtcFurniture;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DoubleHighBlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/**
 * Registers the Macaw furniture blocks, their items and the wardrobe block entity, and fills the
 * furniture creative tab. Each block gets its own {@code BlockItem}.
 */
@EventBusSubscriber(modid = "b7_furniture")
public final class MacawBlocks {

    /** Colour suffixes of the garage door variants. */
    public static final String[] GARAGE_COLOURS = {"white", "gray", "silver", "black"};
    /**
     * Filled in GARAGE_COLOURS order during block registration; the item loop and
     * GarageDamage.register both read it afterwards.
     */
    public static final List<GarageDoorBlock> GARAGE_DOORS = new ArrayList<>();
    /** Lootable wardrobe. */
    public static WardrobeBlock WARDROBE;
    /** Metal shop door with a breakable glass panel. */
    public static ShopDoorBlock SHOP_DOOR;

    /**
     * Every item passed through item(), in registration order: four garage doors, then the
     * wardrobe, the shop door and the chain link fence.
     */
    private static final List<Item> CREATIVE_ITEMS = new ArrayList<>();

    private MacawBlocks() {
    }

    private static ResourceKey<Block> blockKey(String path) {
        return ResourceKey.create(Registries.BLOCK, DtcFurniture.id(path));
    }

    /**
     * Gives the properties their registry key before the factory builds the block from them, then
     * registers the block under the same id so key and registered name agree.
     */
    private static <B extends Block> B block(RegisterEvent.RegisterHelper<Block> helper, String path,
                                             BlockBehaviour.Properties properties,
                                             Function<BlockBehaviour.Properties, B> factory) {
        B block = factory.apply(properties.setId(blockKey(path)));
        helper.register(DtcFurniture.id(path), block);
        return block;
    }

    @SubscribeEvent
    public static void onRegister(RegisterEvent event) {
        // Each register call's lambda only runs when the event is for that registry; this one
        // fills the block fields that the item and block-entity lambdas read later.
        event.register(Registries.BLOCK, helper -> {
            for (String c : GARAGE_COLOURS) {
                GARAGE_DOORS.add(block(helper, "garage_door_" + c,
                        BlockBehaviour.Properties.of()
                                .mapColor(switch (c) { case "white" -> MapColor.SNOW; case "black" -> MapColor.COLOR_BLACK; default -> MapColor.METAL; })
                                .strength(5.0F, 6.0F).sound(SoundType.METAL)
                                .requiresCorrectToolForDrops().noOcclusion()
                                .pushReaction(PushReaction.IMMOVEABLE)
                                .isRedstoneConductor((s, g, p) -> false),
                        p -> new GarageDoorBlock(c, p)));
            }
            WARDROBE = block(helper, "wardrobe",
                    BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_GREEN).instrument(NoteBlockInstrument.BASS).strength(2.5f)
                            .sound(SoundType.WOOD).noOcclusion().ignitedByLava().pushReaction(PushReaction.IMMOVEABLE),
                    WardrobeBlock::new);
            SHOP_DOOR = block(helper, "shop_door",
                    BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(4.0F)
                            .sound(SoundType.METAL).requiresCorrectToolForDrops().noOcclusion()
                            .pushReaction(PushReaction.POPPED),
                    ShopDoorBlock::new);
            CHAIN_LINK_FENCE = block(helper, "chain_link_fence",
                    BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(4.0F, 6.0F).sound(SoundType.CHAIN)
                            .requiresCorrectToolForDrops().noOcclusion(),
                    ChainLinkFenceBlock::new);
        });
        // Block items; the two-block-tall wardrobe and shop door use DoubleHighBlockItem
        event.register(Registries.ITEM, helper -> {
            // The item id is rebuilt from the block's colour, so it matches the block id, e.g.
            // colour "gray" gives garage_door_gray for both.
            for (GarageDoorBlock block : GARAGE_DOORS) {
                item(helper, "garage_door_" + block.colour(), p -> new BlockItem(block, p));
            }
            item(helper, "wardrobe", p -> new DoubleHighBlockItem(WARDROBE, p));
            item(helper, "shop_door", p -> new DoubleHighBlockItem(SHOP_DOOR, p));
            item(helper, "chain_link_fence", p -> new BlockItem(CHAIN_LINK_FENCE, p));
        });
        event.register(Registries.BLOCK_ENTITY_TYPE, helper -> {
            // Only wardrobe blocks are valid hosts for this type; WARDROBE must already be set by
            // the block phase, because Set.of rejects null.
            WARDROBE_BE = new BlockEntityType<>(WardrobeBlockEntity::new, Set.of(WARDROBE));
            helper.register(DtcFurniture.id("wardrobe"), WARDROBE_BE);
        });
    }

    public static ChainLinkFenceBlock CHAIN_LINK_FENCE;
    /** Block-entity type for the wardrobe inventory. */
    public static BlockEntityType<WardrobeBlockEntity> WARDROBE_BE;

    private static void item(RegisterEvent.RegisterHelper<Item> helper, String path,
                             Function<Item.Properties, Item> factory) {
        // useBlockDescriptionPrefix makes the item use the block's translation key rather than an
        // item one.
        Item item = factory.apply(new Item.Properties()
                .setId(ResourceKey.create(Registries.ITEM, DtcFurniture.id(path)))
                .useBlockDescriptionPrefix());
        helper.register(DtcFurniture.id(path), item);
        CREATIVE_ITEMS.add(item);
    }

    @SubscribeEvent
    public static void onTabs(BuildCreativeModeTabContentsEvent event) {
        // Every registered block item goes into the furniture tab
        if (event.getTabKey().identifier().equals(DtcFurniture.id("furniture"))) {
            CREATIVE_ITEMS.forEach(event::accept);
        }
    }

    @SubscribeEvent
    public static void onSetup(FMLCommonSetupEvent event) {
        // The damage integration is only wired when b7_core is present
        if (!ModList.get().isLoaded("b7_core")) return;
        // enqueueWork defers hook setup to the main thread, because setup events run in parallel
        // across mods; without b7_core the early return leaves ShopDoorBlock.NEEDS_HP_REPAIR at
        // its always-false default.
        event.enqueueWork(() -> {
            GarageDamage.register(GARAGE_DOORS);
            ShopDoorDamage.register(SHOP_DOOR);
        });
    }
}
