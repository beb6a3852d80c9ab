package net.minecraft.client;

import de.calsator.neofab.neoforge.client.event.ClientTickEvent;
import de.calsator.neofab.neoforge.client.event.InputEvent;
import de.calsator.neofab.neoforge.common.NeoForge;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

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
    /** What the crosshair rests on: picked along the player's view at each tick, within reach. */
    public @Nullable HitResult hitResult;
    private @Nullable ClientPacketListener connection;
    private final ModelManager modelManager = new ModelManager();
    /** Uses blocks for the player, predicting on the client what the server will do. */
    public final MultiPlayerGameMode gameMode = new MultiPlayerGameMode(this);
    /** The window's mouse: buttons and turning the view. */
    public final MouseHandler mouseHandler = new MouseHandler(this);
    /** The window's keyboard. */
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    private final SoundManager soundManager = new SoundManager();
    /** The directory the game runs in. */
    public final File gameDirectory = new File(".");
    /** Draws the frames (here nothing). */
    public final GameRenderer gameRenderer = new GameRenderer(this);
    private @Nullable IntegratedServer singleplayerServer;
    private @Nullable LevelSettings freshLevel;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private boolean running = true;
    private final ItemModelResolver itemModelResolver = new ItemModelResolver();
    private final BlockColors blockColors = new BlockColors();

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

    /** The server of the world played in this process, or null. */
    public @Nullable IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    /** Sets the server of the world played in this process. */
    public void setSingleplayerServer(@Nullable IntegratedServer server) {
        this.singleplayerServer = server;
    }

    /** Opens worlds from the menus. */
    public WorldOpenFlows createWorldOpenFlows() {
        return new WorldOpenFlows(this);
    }

    /** Notes a world created from the menus, for the host to open when the title screen closes. */
    public void freshLevel(LevelSettings settings) {
        freshLevel = settings;
    }

    /** The settings of the world created from the menus since the last call, or null. */
    public @Nullable LevelSettings takeFreshLevel() {
        LevelSettings settings = freshLevel;
        freshLevel = null;
        return settings;
    }

    /** Runs the task on the client thread at the start of the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Asks the game to close; the host ends its loop when it sees {@link #isRunning()} false. */
    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    /** The sounds the client plays (nothing is heard). */
    public SoundManager getSoundManager() {
        return soundManager;
    }

    /** Resolves item stacks into what is drawn of them. */
    public ItemModelResolver getItemModelResolver() {
        return itemModelResolver;
    }

    /** The tints of blocks. */
    public BlockColors getBlockColors() {
        return blockColors;
    }

    /** The use key's presses counted since the last tick, each used on what the crosshair rests on. */
    private void handleKeybinds() {
        while (options.keyInventory.consumeClick()) {
            if (gui.screen() == null && player != null) gui.setScreen(new InventoryScreen(player));
        }
        while (options.keyUse.consumeClick()) startUseItem();
    }

    /**
     * Uses the block under the crosshair with each hand in turn until one acts: the interaction
     * event first (cancelled, the hand only swings if the event leaves the swing on).
     */
    private void startUseItem() {
        if (player == null || level == null) return;
        for (InteractionHand hand : InteractionHand.values()) {
            InputEvent.InteractionKeyMappingTriggered event = NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(options.keyUse, hand));
            if (event.isCanceled()) {
                if (event.shouldSwingHand()) player.swing(hand, SwingAnimation.DEFAULT, false);
                return;
            }
            if (hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) {
                InteractionResult result = gameMode.useItemOn(player, hand, hit);
                if (result instanceof InteractionResult.Success success) {
                    if (success.swingSource() == InteractionResult.SwingSource.CLIENT) player.swing(hand, SwingAnimation.DEFAULT, false);
                    return;
                }
                if (result instanceof InteractionResult.Fail) return;
            }
        }
    }

    /** The timing of the current frame. */
    public DeltaTracker getDeltaTracker() {
        return DeltaTracker.ONE;
    }

    /** Whether the game window has the focus; the headless window always has. */
    public boolean isWindowActive() {
        return true;
    }

    /** The entity the camera looks from: the player. */
    public @Nullable Entity getCameraEntity() {
        return player;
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
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        if (connection != null) connection.getConnection().tick();
        gameRenderer.pick(1.0F);
        handleKeybinds();
        if (level != null) level.tickTime();
        if (level != null) level.tickBlockEntities();
        if (level != null && player != null) level.animateTick(player.blockPosition());
        if (gui.screen() != null) gui.screen().tick();
        soundManager.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }
}
