package net.minecraft.world.item;

/** Stand-in for Minecraft's interface of things that stand for an item. */
public interface ItemLike {
    Item asItem();
}
