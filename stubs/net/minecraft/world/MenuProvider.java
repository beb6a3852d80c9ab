package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

/** Stand-in for Minecraft's menu provider: something that builds a titled menu for a player. */
public interface MenuProvider extends MenuConstructor {
    Component getDisplayName();
}
