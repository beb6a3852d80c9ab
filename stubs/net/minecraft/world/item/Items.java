/*
 * Registers only some vanilla items in the minecraft namespace, each with just a stack size,
 * remainder, fuel or tool setting rather than Minecraft's full item properties.
 */
package net.minecraft.world.item;

import java.util.function.Function;
import java.util.function.UnaryOperator;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.component.CookingFuel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.loot.providers.number.ints.ResolvableInt;

/** Stand-in for Minecraft's items: the empty one and the vanilla items the mods name. */
public final class Items {
    public static final Item AIR = register("air", Item::new, p -> p);
    public static final Item STONE = register("stone", p -> new BlockItem(Blocks.STONE, p), Item.Properties::useBlockDescriptionPrefix);
    public static final Item APPLE = register("apple");
    public static final Item BREAD = register("bread");
    public static final Item COAL = register("coal", Item::new, p -> p.component(DataComponents.COOKING_FUEL, fuel(1600)));
    public static final Item IRON_INGOT = register("iron_ingot");
    public static final Item BUCKET = register("bucket", Item::new, p -> p.stacksTo(16));
    public static final Item WATER_BUCKET = register("water_bucket", Item::new, p -> p.craftRemainder(BUCKET).stacksTo(1));
    public static final Item LAVA_BUCKET = register("lava_bucket", Item::new, p -> p.craftRemainder(BUCKET).stacksTo(1).component(DataComponents.COOKING_FUEL, fuel(20000)));
    public static final Item BEEF = register("beef");
    public static final Item COOKED_BEEF = register("cooked_beef");
    public static final Item POTATO = register("potato");
    public static final Item BAKED_POTATO = register("baked_potato");
    public static final Item GLASS_BOTTLE = register("glass_bottle");
    public static final Item POTION = register("potion", Item::new, p -> p.stacksTo(1));
    public static final Item WRITTEN_BOOK = register("written_book", Item::new, p -> p.stacksTo(16));
    public static final Item COBBLESTONE = register("cobblestone");
    public static final Item OAK_PLANKS = register("oak_planks");
    public static final Item CARROT = register("carrot");
    public static final Item BOOK = register("book");
    public static final Item PAPER = register("paper");
    public static final Item TORCH = register("torch");
    public static final Item ARROW = register("arrow");
    /**
     * Unlike Minecraft's iron pickaxe, this one has no durability, attack values or mining speed,
     * only its correct-tool tag and a stack size of one.
     */
    public static final Item IRON_PICKAXE = register("iron_pickaxe", Item::new, Item.Properties::pickaxe);

    private Items() {}

    /** A fuel component burning the given ticks. */
    private static CookingFuel fuel(int ticks) {
        return new CookingFuel(new ResolvableInt.Constant(ticks));
    }

    private static Item register(String name) {
        return register(name, Item::new, p -> p);
    }

    private static Item register(String name, Function<Item.Properties, Item> factory, UnaryOperator<Item.Properties> properties) {
        Identifier id = Identifier.withDefaultNamespace(name);
        Item item = factory.apply(properties.apply(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id))));
        return Registry.register(BuiltInRegistries.ITEM, id, item);
    }
}
