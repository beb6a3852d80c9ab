package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/** Stand-in for Minecraft's item. */
public class Item implements ItemLike {
    /** The item that places each block; block items add themselves. */
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    private final String descriptionId;
    private final int maxStackSize;
    private final @Nullable ItemStackTemplate craftingRemainder;
    private final @Nullable TagKey<Block> mineable;
    /** The components every stack of the item has unless it sets its own. */
    private final Map<DataComponentType<?>, Object> components;

    public Item(Properties properties) {
        if (properties.id == null) throw new NullPointerException("Item id not set");
        this.descriptionId = properties.id.identifier().toLanguageKey(properties.blockDescription ? "block" : "item");
        this.maxStackSize = properties.maxStackSize;
        this.craftingRemainder = properties.craftingRemainder == null ? null : new ItemStackTemplate(properties.craftingRemainder, 1);
        this.mineable = properties.mineable;
        this.components = Map.copyOf(properties.components);
    }

    /** The item's own value of a component (e.g. coal's burn time), or null. */
    public @Nullable Object defaultComponent(DataComponentType<?> type) {
        return components.get(type);
    }

    /** Whether the item is the right tool to get the block's drops: a tool, and the block is in the tag of what it mines. */
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        return mineable != null && state.is(mineable);
    }

    @Override
    public Item asItem() {
        return this;
    }

    /** Using the item on a block; plain items do nothing. */
    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    public Component getName(ItemStack stack) {
        return Component.translatable(descriptionId);
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    /** Adds the item's own lines to its tooltip; plain items add none. */
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
    }

    /** What stays when the item is used up in crafting or as fuel, or null. */
    public @Nullable ItemStackTemplate getCraftingRemainder() {
        return craftingRemainder;
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }

    /** Stand-in for Minecraft's context a tooltip is made in. */
    public interface TooltipContext {
        /** No level at hand. */
        TooltipContext EMPTY = new TooltipContext() {};
    }

    /** Stand-in for Minecraft's item properties. */
    public static class Properties {
        ResourceKey<Item> id;
        boolean blockDescription;
        int maxStackSize = 64;
        Item craftingRemainder;
        TagKey<Block> mineable;
        final Map<DataComponentType<?>, Object> components = new HashMap<>();

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        /** Names the item by its block's translation key ({@code block.ns.path}). */
        public Properties useBlockDescriptionPrefix() {
            this.blockDescription = true;
            return this;
        }

        public Properties craftRemainder(Item remainder) {
            this.craftingRemainder = remainder;
            return this;
        }

        /** A component every stack of the item has. */
        public <T> Properties component(DataComponentType<T> type, T value) {
            this.components.put(type, value);
            return this;
        }

        public Properties stacksTo(int max) {
            this.maxStackSize = max;
            return this;
        }

        /** A pickaxe: the right tool for the blocks in the {@code mineable/pickaxe} tag. */
        public Properties pickaxe() {
            this.mineable = BlockTags.MINEABLE_WITH_PICKAXE;
            this.maxStackSize = 1;
            return this;
        }

        /** The item wears out after {@code uses} uses (the stand-in does not wear items) and no longer stacks. */
        public Properties durability(int uses) {
            this.maxStackSize = 1;
            return this;
        }
    }
}
