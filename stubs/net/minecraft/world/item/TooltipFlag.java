package net.minecraft.world.item;

/** Stand-in for Minecraft's tooltip setting: plain or advanced (F3+H). */
public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;

    boolean isAdvanced();
}
