package net.minecraft.server;

import de.calsator.neofab.neoforge.common.NeoForge;
import de.calsator.neofab.neoforge.event.entity.player.PlayerEvent;
import de.calsator.neofab.neoforge.event.level.LevelEvent;
import de.calsator.neofab.neoforge.event.server.ServerStartedEvent;
import de.calsator.neofab.neoforge.event.server.ServerStoppedEvent;
import de.calsator.neofab.neoforge.event.server.ServerStoppingEvent;
import de.calsator.neofab.neoforge.event.tick.LevelTickEvent;
import de.calsator.neofab.neoforge.event.tick.ServerTickEvent;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CampfireCookingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.SmokingRecipe;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/** Stand-in for Minecraft's server: the overworld, its players, and the tick that runs them. */
public class MinecraftServer {
    private final ServerLevel overworld;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final PlayerList playerList = new PlayerList(players);
    private final ReloadableServerRegistries.Holder reloadableRegistries = new ReloadableServerRegistries.Holder();
    /** The vanilla cooking recipes the mods' cookers use: raw beef and potatoes in a smoker or on a campfire. */
    private final RecipeManager recipeManager = new RecipeManager(List.of(
            new RecipeHolder<>(Identifier.withDefaultNamespace("cooked_beef_from_smoking"), new SmokingRecipe(Items.BEEF, new ItemStackTemplate(Items.COOKED_BEEF, 1), 100)),
            new RecipeHolder<>(Identifier.withDefaultNamespace("cooked_beef_from_campfire_cooking"), new CampfireCookingRecipe(Items.BEEF, new ItemStackTemplate(Items.COOKED_BEEF, 1), 600)),
            new RecipeHolder<>(Identifier.withDefaultNamespace("baked_potato_from_smoking"), new SmokingRecipe(Items.POTATO, new ItemStackTemplate(Items.BAKED_POTATO, 1), 100)),
            new RecipeHolder<>(Identifier.withDefaultNamespace("baked_potato_from_campfire_cooking"), new CampfireCookingRecipe(Items.POTATO, new ItemStackTemplate(Items.BAKED_POTATO, 1), 600))));
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Commands commands = new Commands();
    private Thread serverThread = Thread.currentThread();
    private int tickCount;
    private boolean halted;

    public MinecraftServer() {
        deleteWorld();
        this.overworld = new ServerLevel(this, Level.OVERWORLD);
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public Iterable<ServerLevel> getAllLevels() {
        return List.of(overworld);
    }

    /** The level of the dimension, or null when the server has none. */
    public @Nullable ServerLevel getLevel(ResourceKey<Level> dimension) {
        for (ServerLevel level : getAllLevels()) if (level.dimension().equals(dimension)) return level;
        return null;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /** The command dispatcher. */
    public Commands getCommands() {
        return commands;
    }

    /** The source of commands the server runs itself. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this);
    }

    public ReloadableServerRegistries.Holder reloadableRegistries() {
        return reloadableRegistries;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    /** Adds the player to the overworld and the player list; then the player has logged in. */
    public void addPlayer(ServerPlayer player) {
        players.add(player);
        overworld.addPlayer(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    public int getTickCount() {
        return tickCount;
    }

    /** The directory the server runs in. */
    public Path getServerDirectory() {
        return Path.of("");
    }

    /** The folder the world is saved in: {@code world} in the server's directory. */
    public Path getWorldPath() {
        return getServerDirectory().resolve("world");
    }

    /** Each start makes a new world: what an earlier start saved in the world's folder is removed. */
    private void deleteWorld() {
        if (!Files.isDirectory(getWorldPath())) return;
        try (Stream<Path> files = Files.walk(getWorldPath())) {
            for (Path file : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Whether the block lies in the overworld within the spawn protection's radius of the world
     * spawn (0 64 0), where a player who is no operator may not change blocks. A dedicated server's
     * setting, the start option {@code -Dhost.spawnprotection=<radius>} (0, off, by default); no
     * player of the stand-in is an operator.
     */
    public boolean isUnderSpawnProtection(ServerLevel level, BlockPos pos, Player player) {
        int radius = Integer.getInteger("host.spawnprotection", 0);
        return radius > 0 && level.dimension() == Level.OVERWORLD && Math.max(Math.abs(pos.getX()), Math.abs(pos.getZ())) <= radius;
    }

    /** Whether the caller runs on the thread that ticks the server. */
    public boolean isSameThread() {
        return Thread.currentThread() == serverThread;
    }

    /** Runs the task on the server thread at the start of the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Asks the server to stop; the host ends its loop when it sees {@link #isHalted()}. */
    public void halt(boolean waitForShutdown) {
        halted = true;
    }

    public boolean isHalted() {
        return halted;
    }

    /**
     * One game tick: queued tasks, the players' packets (a menu the player can no longer use
     * closes), then each level followed by its tick event, then the server's tick event.
     */
    public void tickServer() {
        serverThread = Thread.currentThread();
        tickCount++;
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        for (ServerPlayer player : List.copyOf(players)) {
            if (player.connection != null) player.connection.tick();
            if (player.containerMenu != player.inventoryMenu && !player.containerMenu.stillValid(player)) player.closeContainer();
        }
        for (ServerLevel level : getAllLevels()) {
            level.tick();
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level));
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /** Posted once the levels are loaded and the server runs. */
    public void started() {
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    /** The player leaves: his menu closes, he has logged out, and he is gone from the level and the player list. */
    public void removePlayer(ServerPlayer player) {
        player.closeContainer();
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        players.remove(player);
        player.level().players().remove(player);
    }

    /** Shuts down: the server is stopping, the players leave, the levels are saved and unload, and the server has stopped. */
    public void stopServer() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        for (ServerPlayer player : List.copyOf(players)) removePlayer(player);
        for (ServerLevel level : getAllLevels()) level.save();
        for (ServerLevel level : getAllLevels()) NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
        halted = true;
    }

    /** Starts again on the stopped world, as a world saved and opened again: its levels load what they saved. */
    public void reopen() {
        halted = false;
        for (ServerLevel level : getAllLevels()) level.load();
        started();
    }
}
