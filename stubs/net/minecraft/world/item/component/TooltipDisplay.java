package net.minecraft.world.item.component;

import java.util.Set;

import net.minecraft.core.component.DataComponentType;

/** Stand-in for Minecraft's tooltip display component: whether the tooltip shows, and which components it leaves out. */
public record TooltipDisplay(boolean hideTooltip, Set<DataComponentType<?>> hiddenComponents) {
    public static final TooltipDisplay DEFAULT = new TooltipDisplay(false, Set.of());
}
