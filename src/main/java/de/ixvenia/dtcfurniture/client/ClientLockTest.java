/*
 * Runs an automated lock check inside the client, driven by client ticks but doing all work on the
 * integrated server thread. tick creates a flat survival world once from the title screen, waits
 * 60 ticks in it, and then queues one step at a time. The volatile pending flag stops a second
 * step being queued while one is still running. step advances a per-target phase machine: stage
 * setup, empty-hand try, lockpick attempts with polling for a broken pick, a final try, and
 * polling for an opened menu. Each target ends with phase set back to 0, after which the next
 * target is set up. finish writes REPORT and stops the client.
 */
package de.ixvenia.dtcfurniture.client;

import com.mojang.logging.LogUtils;

import de.calsator.neofab.Bruecke;
import de.calsator.neofab.neoforge.client.event.ClientTickEvent;
import de.calsator.neofab.neoforge.common.NeoForge;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;

import org.slf4j.Logger;

/**
 * In-game lock verification: creates a flat survival world, places each listed block
 * in turn and calls {@code LootKeyInteractionService.tryOpen} by reflection, first with
 * an empty hand, then with lockpicks, polling until a pick breaks or time runs out, and
 * finally once more to check that the container opens. Results are written to
 * {@code dtc_locktest.txt} in the game directory.
 */
public final class ClientLockTest {

    private static final Logger LOG = LogUtils.getLogger();
    private static final int Y = -60;
    private static final List<String> REPORT = new ArrayList<>();
    /**
     * Block ids to test, in the order given.
     */
    private static final List<String> TARGETS = new ArrayList<>();
    private static boolean created;
    private static int tick, idle;
    /**
     * target indexes TARGETS, phase is the step within one target, and wait counts client ticks
     * before the next step is queued.
     */
    private static int target = -1, phase, wait;
    /**
     * attempts counts lockpick tries for the current target; picksBefore holds the stack size
     * before a try, so a broken pick shows up as a drop.
     */
    private static int attempts, picksBefore;
    /**
     * Game time when the current polling window started, used for both timeouts.
     */
    private static long attemptStart;
    /** True while a step is queued or running on the server thread. */
    private static volatile boolean pending;

    private ClientLockTest() {
    }

    public static boolean enabled() {
        return System.getProperty("b7_furniture.locktest") != null;
    }

    public static void register() {
        // comma-separated block ids
        for (String s : System.getProperty("b7_furniture.locktest").split(","))
            if (!s.isBlank()) TARGETS.add(s.trim());
        Bruecke.addListener(NeoForge.EVENT_BUS, (ClientTickEvent.Post e) -> tick(), ClientTickEvent.Post.class);
    }

    /**
     * Calls a public static method of the named class that takes only the player. Callers cast the
     * result to boolean.
     */
    private static Object il(String method, ServerPlayer player) throws ReflectiveOperationException {
        Class<?> service = Class.forName("com.dtc.immersiveloot.LootKeyInteractionService");
        return service.getMethod(method, ServerPlayer.class).invoke(null, player);
    }

    private static void tick() {
        Minecraft mc = Minecraft.getInstance();
        IntegratedServer server = mc.getSingleplayerServer();
        if (mc.level == null || mc.player == null || server == null) {
            if (!created && mc.gui.screen() instanceof TitleScreen && mc.gui.overlay() == null) {
                created = true;
                var s = new LevelSettings("locktest", GameType.SURVIVAL,
                        LevelSettings.DifficultySettings.DEFAULT, true,
                        WorldDataConfiguration.DEFAULT);
                mc.createWorldOpenFlows().createFreshLevel("locktest_" + System.currentTimeMillis(), s,
                        new WorldOptions(4328991210212203589L, false, false),
                        p -> p.lookupOrThrow(Registries.WORLD_PRESET)
                                .getOrThrow(WorldPresets.FLAT).value().createWorldDimensions(),
                        mc.gui.screen());
            }
            // Gives up after 6000 ticks without a world and writes whatever report exists.
            if (++idle > 6000) finish(mc);
            return;
        }
        if (++tick < 60) return;
        if (pending) return;
        if (wait > 0) { wait--; return; }
        // Even with no delay set by step, at least one idle client tick separates steps.
        wait = 1;
        pending = true;
        server.execute(() -> {
            try {
                // The finally block clears pending even when step throws, so the loop keeps going.
                step(mc, server);
            } finally {
                pending = false;
            }
        });
    }

    private static void step(Minecraft mc, IntegratedServer server) {
        ServerLevel level = server.overworld();
        ServerPlayer player = server.getPlayerList().getPlayers().getFirst();
        try {
            if (target < 0 || phase == 0) {
                // After the last target, finish is handed to the client thread. wait = 1000 keeps
                // further steps from being queued in the meantime.
                if (++target >= TARGETS.size()) { mc.execute(() -> finish(mc)); wait = 1000; return; }
                String id = TARGETS.get(target);
                // clean stage: stone floor, air above
                for (int x = -3; x <= 3; x++)
                    for (int z = -3; z <= 3; z++) {
                        level.setBlock(new BlockPos(x, Y - 1, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
                        for (int y = Y; y <= Y + 3; y++)
                            level.setBlock(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                    }
                var b = BuiltInRegistries.BLOCK.getValue(Identifier.parse(id));
                var state = b.defaultBlockState();
                if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING))
                    state = state.setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH);
                // South facing is set only when the block has a horizontal facing property.
                level.setBlock(new BlockPos(0, Y, 0), state, Block.UPDATE_ALL);
                server.getCommands().performPrefixedCommand(server.createCommandSourceStack(),
                        "difficulty peaceful");
                server.getCommands().performPrefixedCommand(server.createCommandSourceStack(),
                        "time set 6000");
                player.closeContainer();
                // An empty inventory makes the first try a true empty-hand check.
                player.getInventory().clearContent();
                // stand south of the block, facing it
                player.teleportTo(level, 0.5, Y, 2.2, Set.of(), 180, 25, true);
                // Records the state that actually ended up at the stage centre, which shows
                // whether the placement worked.
                REPORT.add("== " + id + " -> " + level.getBlockState(new BlockPos(0, Y, 0)));
                attempts = 0;
                phase = 1;
                // Forty ticks for the stage to settle before the first try.
                wait = 40;
                return;
            }
            // steady aim
            player.setYRot(180);
            player.setXRot(25);
            if (phase == 1) {
                boolean open1 = (boolean) il("tryOpen", player);
                REPORT.add("no lockpick: handled=" + open1 + " menu=" + menu(player));
                player.closeContainer();
                // Eight lockpicks match the attempt limit in phase 3.
                player.setItemInHand(InteractionHand.MAIN_HAND,
                        new ItemStack(
                                BuiltInRegistries.ITEM.getValue(
                                        Identifier.parse("b7_survival:lockpick")), 8));
                phase = 2;
                wait = 10;
                return;
            }
            if (phase == 2) {
                picksBefore = player.getMainHandItem().getCount();
                boolean open2 = (boolean) il("tryOpen", player);
                attempts++;
                REPORT.add("attempt " + attempts + ": handled=" + open2
                        + " menu=" + menu(player) + " picks=" + picksBefore);
                // If a container menu is already open right after a lockpick try, the lock did not
                // hold.
                if (!menu(player).equals("inventory")) {
                    // opened without a lock
                    REPORT.add("FAIL opened without lock");
                    player.closeContainer();
                    phase = 0;
                    return;
                }
                phase = 3;
                // Polling starts on the next queued step.
                wait = 0;
                attemptStart = level.getGameTime();
                return;
            }
            if (phase == 3) {
                // poll: a pick breaks (count drops) or the attempt times out (500 ticks)
                long dt = level.getGameTime() - attemptStart;
                if (player.getMainHandItem().getCount() < picksBefore) {
                    REPORT.add("  lockpick broke after " + dt + " ticks");
                    // retry with the next pick, up to 8 attempts
                    phase = attempts < 8 ? 2 : 4;
                    wait = 5;
                    return;
                }
                // A pick that lasts more than 500 game ticks without breaking counts as having
                // opened the lock, and the final check follows.
                if (dt > 500) {
                    phase = 4;
                    return;
                }
                wait = 10;
                return;
            }
            if (phase == 4) {
                // verdict time: the same interaction must now open the container.
                boolean opened = (boolean) il("tryOpen", player);
                REPORT.add("after lockpick: handled=" + opened + " menu=" + menu(player));
                attemptStart = level.getGameTime();
                phase = 5;
                wait = 5;
                return;
            }
            if (phase == 5) {
                String m = menu(player);
                long dt = level.getGameTime() - attemptStart;
                // For example, if the menu is still the inventory at dt = 45, polling continues;
                // at dt = 85 it is reported as still locked.
                boolean still = m.equals("inventory") && dt <= 80;
                if (still) {
                    // not open yet: keep polling for up to 80 ticks
                    wait = 5;
                    return;
                }
                REPORT.add("  after " + dt + " ticks: menu=" + m
                        + (m.equals("inventory") ? "  FAIL still locked" : "  OK opened"));
                player.closeContainer();
                // Resetting to phase 0 sets up the next target on the following step.
                phase = 0;
                wait = 10;
            }
        } catch (RuntimeException | ReflectiveOperationException e) {
            // Any error ends the current target and moves on to the next.
            REPORT.add("FAIL " + e);
            LOG.error("[locktest]", e);
            phase = 0;
        }
    }

    private static String menu(ServerPlayer player) {
        // Reports "inventory" when only the player's own inventory is open, otherwise the open
        // menu's class name.
        return player.containerMenu == player.inventoryMenu ? "inventory"
                : player.containerMenu.getClass().getSimpleName();
    }

    /**
     * Runs on the client thread, either after the last target or after the idle timeout.
     */
    private static void finish(Minecraft mc) {
        try {
            Files.write(Path.of(mc.gameDirectory.getPath(), "dtc_locktest.txt"),
                    REPORT, StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOG.error("[locktest] report", e);
        }
        // Pushes tick far below 60, so the ++tick < 60 check returns early on every tick still
        // delivered before the client stops.
        tick = -1073741824;
        mc.stop();
    }
}
