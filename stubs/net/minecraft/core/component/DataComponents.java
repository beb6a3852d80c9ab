package net.minecraft.core.component;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.item.component.CookingFuel;
import net.minecraft.world.item.component.WrittenBookContent;

/** Stand-in for Minecraft's data components. */
public final class DataComponents {
    public static final DataComponentType<BlockItemStateProperties> BLOCK_STATE = register("block_state");
    public static final DataComponentType<CookingFuel> COOKING_FUEL = register("cooking_fuel");
    /** A name given to the stack, shown in place of the item's own. */
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name");
    public static final DataComponentType<WrittenBookContent> WRITTEN_BOOK_CONTENT = register("written_book_content");

    private DataComponents() {}

    /**
     * Each type here gets no codec, so none is saved or sent, unlike Minecraft's custom_name,
     * which has both.
     */
    private static <T> DataComponentType<T> register(String name) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, id, new DataComponentType<>(id.toString()));
    }
}
