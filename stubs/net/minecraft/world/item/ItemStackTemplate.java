package net.minecraft.world.item;

/** Stand-in for Minecraft's description of a stack to make. */
public record ItemStackTemplate(Item item, int count) {
    public ItemStack create() {
        return new ItemStack(item, count);
    }
}
