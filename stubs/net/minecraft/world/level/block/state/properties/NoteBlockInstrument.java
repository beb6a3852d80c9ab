package net.minecraft.world.level.block.state.properties;

/** Stand-in for Minecraft's note block instruments (nothing is played here). */
public enum NoteBlockInstrument {
    BASS
}
