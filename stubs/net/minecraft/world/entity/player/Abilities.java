package net.minecraft.world.entity.player;

/** Stand-in for Minecraft's player abilities, set by the game mode. */
public class Abilities {
    /** Blocks and items are not used up (creative). */
    public boolean instabuild;
}
