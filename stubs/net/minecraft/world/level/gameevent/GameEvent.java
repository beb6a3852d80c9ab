package net.minecraft.world.level.gameevent;

/** Stand-in for Minecraft's game events (what sculk sensors hear); only their names are kept. */
public final class GameEvent {
    public static final GameEvent BLOCK_OPEN = new GameEvent("block_open");
    public static final GameEvent BLOCK_PLACE = new GameEvent("block_place");
    public static final GameEvent BLOCK_CLOSE = new GameEvent("block_close");
    public static final GameEvent BLOCK_ACTIVATE = new GameEvent("block_activate");
    public static final GameEvent BLOCK_DEACTIVATE = new GameEvent("block_deactivate");
    public static final GameEvent NOTE_BLOCK_PLAY = new GameEvent("note_block_play");

    /**
     * Keeps only a name, while Minecraft's game events carry a notification radius instead.
     */
    private final String name;

    private GameEvent(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
