package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** Stand-in for Minecraft's creative inventory tab: a title, an icon and the stacks it lists. */
public class CreativeModeTab {
    /** What a tab's generator fills in. */
    public interface Output {
        void accept(ItemStack stack);

        default void accept(ItemLike item) {
            accept(new ItemStack(item));
        }
    }

    /** The context a tab's contents are built for. */
    public record ItemDisplayParameters(boolean hasPermissions) {}

    /** Fills a tab with its stacks. */
    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    private final Component title;
    private final Supplier<ItemStack> icon;
    private final DisplayItemsGenerator generator;
    private final List<Identifier> tabsAfter;

    private CreativeModeTab(Builder builder) {
        this.title = builder.title;
        this.icon = builder.icon;
        this.generator = builder.generator;
        this.tabsAfter = builder.tabsAfter;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Component getDisplayName() {
        return title;
    }

    public ItemStack getIconItem() {
        return icon.get();
    }

    /** The tabs this one is sorted after. */
    public List<Identifier> getTabsAfter() {
        return tabsAfter;
    }

    /** Builds the list of stacks the tab shows. */
    public List<ItemStack> buildContents(ItemDisplayParameters parameters) {
        List<ItemStack> stacks = new ArrayList<>();
        generator.accept(parameters, stacks::add);
        return stacks;
    }

    /** Stand-in for Minecraft's tab builder. */
    public static class Builder {
        private Component title = Component.empty();
        private Supplier<ItemStack> icon = () -> ItemStack.EMPTY;
        private DisplayItemsGenerator generator = (parameters, output) -> {};
        private List<Identifier> tabsAfter = List.of();

        public Builder title(Component title) {
            this.title = title;
            return this;
        }

        public Builder icon(Supplier<ItemStack> icon) {
            this.icon = icon;
            return this;
        }

        public Builder displayItems(DisplayItemsGenerator generator) {
            this.generator = generator;
            return this;
        }

        /** Sorts the tab after the tabs with the given ids (kept for the host to show). */
        public Builder withTabsAfter(Identifier... tabs) {
            this.tabsAfter = List.of(tabs);
            return this;
        }

        public CreativeModeTab build() {
            return new CreativeModeTab(this);
        }
    }
}
