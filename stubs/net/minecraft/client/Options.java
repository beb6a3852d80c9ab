package net.minecraft.client;

/** Stand-in for Minecraft's client options: the key bindings. */
public class Options {
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", 'E');
}
