package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.resources.model.ModelManager;

import org.jspecify.annotations.Nullable;

/** Stand-in for Minecraft's client: headless, with its level, player, GUI, font, options and connection. */
public class Minecraft {
    private static Minecraft instance;

    public final Font font = new Font();
    public final Options options = new Options();
    public final Gui gui = new Gui(this);
    public final LevelRenderer levelRenderer = new LevelRenderer();
    public @Nullable ClientLevel level;
    public @Nullable LocalPlayer player;
    private @Nullable ClientPacketListener connection;
    private final ModelManager modelManager = new ModelManager();

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public @Nullable ClientPacketListener getConnection() {
        return connection;
    }

    /** The baked models. */
    public ModelManager getModelManager() {
        return modelManager;
    }

    /** The timing of the current frame. */
    public DeltaTracker getDeltaTracker() {
        return DeltaTracker.ONE;
    }

    /** Joins a world: the client level, the local player and the connection to the server. */
    public void join(ClientLevel level, LocalPlayer player, ClientPacketListener connection) {
        this.level = level;
        this.player = player;
        this.connection = connection;
        level.players().add(player);
    }

    /**
     * One client tick: the server's packets are applied, then the client level's block entities
     * tick and the blocks around the player animate.
     */
    public void tick() {
        if (connection != null) connection.getConnection().tick();
        if (level != null) level.tickBlockEntities();
        if (level != null && player != null) level.animateTick(player.blockPosition());
        if (gui.screen() != null) gui.screen().tick();
    }
}
