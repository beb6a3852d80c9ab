package net.minecraft.client;

/** Stand-in for Minecraft's client options: the key bindings and the language. */
public class Options {
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", 'E');
    /** Use an item or a block: the right mouse button. */
    public final KeyMapping keyUse = new KeyMapping("key.use", com.mojang.blaze3d.platform.InputConstants.Type.MOUSE, 1, null);
    /** The language the client shows its texts in. */
    public String languageCode = "en_us";
    /** How many mipmap levels the texture atlases get. */
    public int mipmapLevels = 4;
}
