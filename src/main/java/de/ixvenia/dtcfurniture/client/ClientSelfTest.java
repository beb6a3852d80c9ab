/*
 * Runs a scripted end-to-end check inside the real client, driven by one client-tick listener that
 * advances a set of static counters. Until a world is loaded, it creates a flat spectator world
 * from the title screen. Once one is loaded, it waits, builds a scene of vanilla openings and
 * furniture on the server thread, and then walks the shot list with a teleport step and a capture
 * step for each shot. After the shots it runs a door drag script and then a drawer contents
 * script, each indexed by its own counter and returning true when done. finish writes the
 * collected report lines into the game directory and stops the client. Work is handed to the
 * server with execute, or with submit and join when a value is needed, so REPORT receives lines
 * from both the client and the server thread.
 */
package de.ixvenia.dtcfurniture.client;

import com.mojang.logging.LogUtils;

import de.calsator.neofab.Bruecke;
import de.calsator.neofab.bus.api.EventPriority;
import de.calsator.neofab.fml.ModList;
import de.calsator.neofab.neoforge.client.event.ClientTickEvent;
import de.calsator.neofab.neoforge.client.event.InputEvent;
import de.calsator.neofab.neoforge.client.event.RenderFrameEvent;
import de.calsator.neofab.neoforge.common.NeoForge;
import de.calsator.neofab.neoforge.common.util.FakePlayer;
import de.calsator.neofab.neoforge.common.util.FakePlayerFactory;
import de.calsator.neofab.neoforge.event.entity.player.PlayerInteractEvent;
import de.ixvenia.dtcfurniture.blockentity.StorageBlockEntity;
import de.ixvenia.dtcfurniture.catalog.PartSpec;
import de.ixvenia.dtcfurniture.contents.ContentsLayout;
import de.ixvenia.dtcfurniture.contents.ContentsRooms;
import de.ixvenia.dtcfurniture.contents.ContentsService;
import de.ixvenia.dtcfurniture.motion.VanillaOpenings;
import de.ixvenia.dtcfurniture.registry.ModRegistry;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.TriState;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

/**
 * End-to-end test that drives the real local client: creates a flat
 * world, places vanilla doors and furniture, flies to a list of shots,
 * captures screenshots and writes a report of what the server stored
 * and what the client received and drew. Afterwards it runs a drag test
 * on vanilla doors and a contents test on a kitchen drawer.
 *
 * Activate with -Db7_furniture.clienttest=true. With
 * -Db7_furniture.clienttest.packrules=true, mouse uses on blocks are
 * additionally blocked on the server the way the resource pack rules do.
 */
public final class ClientSelfTest {

    private static final Logger LOG = LogUtils.getLogger();
    /**
     * Ground level of the test scene. In the default flat preset the top ground layer sits at -61,
     * so this is the first air layer, and setup lays its own floor at Y - 1 anyway.
     */
    private static final int Y = -60;

    /**
     * Report lines in the order they arrive. It is synchronized because server.execute tasks
     * append from the server thread while tick appends from the client thread; finish writes it
     * out as one line per entry.
     */
    private static final List<String> REPORT = Collections.synchronizedList(new ArrayList<>());

    /**
     * One camera position: a screenshot name, the eye position and rotation, and a change to run
     * on the server level before the player is teleported there.
     */
    private record Shot(String name, double x, double y, double z,
                        float yaw, float pitch, Consumer<ServerLevel> before) { }

    /**
     * Filled once by register. tick indexes it with shot / 2, so its size fixes how many ticks the
     * screenshot phase takes.
     */
    private static final List<Shot> SHOTS = new ArrayList<>();

    /**
     * Client ticks counted since a world and player became available. It starts at -1 so the first
     * counted tick is 0, and only the setup gate and the frame log read it.
     */
    private static int tick = -1;
    /**
     * Step index into the screenshot phase: two steps per Shot, running from 0 up to SHOTS.size()
     * * 2.
     */
    private static int shot;
    /**
     * Ticks left to skip before the next step. Each skipped tick decrements it and returns early,
     * so no other step runs while it is above zero.
     */
    private static int wait;
    /**
     * Becomes true once the 40-tick settle delay has passed and the scene build has been queued on
     * the server, so the build is queued only once.
     */
    private static boolean setUp;
    /**
     * Counts the server-side right-click uses that packRule blocked. It is reported after the
     * single-click step of the drag test.
     */
    private static int mouseUsesBlocked;
    /**
     * Client ticks spent without a usable world. It drives the periodic waiting screenshots and
     * the give-up limit.
     */
    private static int idle;
    /**
     * Rendered frames, counted by the frame listener to log and screenshot every 300th frame.
     */
    private static int frames;
    /**
     * Guards world creation so createFreshLevel is called at most once, even if the title screen
     * shows again later.
     */
    private static boolean created;

    private ClientSelfTest() { }

    /**
     * Boolean.getBoolean is true only when the system property exists and equals "true", ignoring
     * case. A missing or different value keeps the test off.
     */
    public static boolean enabled() {
        return Boolean.getBoolean("b7_furniture.clienttest");
    }

    static boolean packRules() {
        return Boolean.getBoolean("b7_furniture.clienttest.packrules");
    }

    /**
     * Server-side right-click filter that stands in for the pack rules. Client-side events return
     * at once, so each use is judged and counted once, on the server.
     */
    private static void packRule(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().isClientSide()) {
            return;
        }
        // Stays false when the reflective call throws, so a missing or failing core makes every
        // use count as a mouse use.
        boolean keyboardOnly = false;
        try {
            // DTC Core is only present at runtime, so it is called by reflection.
            keyboardOnly = (Boolean) Class.forName("de.ixvenia.dtccore.api.InteractionIntentContext")
                    .getMethod("isKeyboardBlockOnly", PlayerInteractEvent.RightClickBlock.class)
                    .invoke(null, event);
        } catch (RuntimeException | ReflectiveOperationException e) {
            // Core missing or failing: treat the use as a mouse use.
        }
        // Uses that another listener already canceled are left alone and not counted, so
        // mouseUsesBlocked counts only uses this filter changed.
        if (!keyboardOnly && !event.isCanceled()) {
            // With an item in the main hand, only the block's own use is denied, so the item's use
            // can still go ahead.
            if (!event.getEntity().getMainHandItem().isEmpty()) {
                event.setUseBlock(TriState.FALSE);
            } else {
                // With an empty hand, the whole event is canceled and PASS is returned as the
                // interaction result.
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.PASS);
            }
            mouseUsesBlocked++;
        }
    }

    /**
     * Hooks up the listeners and fills SHOTS. Nothing in this class moves until the first client
     * tick arrives after this call.
     */
    public static void register() {
        LOG.info("[clienttest] registered");

        // Blocks mouse uses on blocks with high priority, like the pack rules do.
        if (packRules()) {
            // HIGH priority makes this filter see the right-click before listeners at normal
            // priority, which is what lets it block them.
            Bruecke.addListener(NeoForge.EVENT_BUS, EventPriority.HIGH,
                    ClientSelfTest::packRule,
                    PlayerInteractEvent.RightClickBlock.class);
        }

        // Every client tick, including ticks on menus before any world exists, runs one step of
        // tick().
        Bruecke.addListener(NeoForge.EVENT_BUS, (ClientTickEvent.Post e) -> tick(), ClientTickEvent.Post.class);

        // Heartbeat for the frame loop. Every 300 frames it logs the frame and tick counters and
        // which screen and overlay are showing.
        Bruecke.addListener(NeoForge.EVENT_BUS, (RenderFrameEvent.Post e) -> {
            frames++;
            if (frames % 300 == 0) {
                Minecraft mc = Minecraft.getInstance();
                LOG.info("[clienttest] frame {} tick {} screen={} overlay={}", frames, tick,
                        mc.gui.screen() == null ? "none" : mc.gui.screen().getClass().getName(),
                        mc.gui.overlay() == null ? "none" : mc.gui.overlay().getClass().getName());
                // Frame screenshots are taken only while no world is loaded, to show what the
                // loading or menu screens look like.
                if (mc.level == null) {
                    Screenshot.grab(mc.gameDirectory,
                            "frame_" + frames + ".png", mc.gameRenderer.mainRenderTarget(), 1, msg -> { });
                }
            }
        }, RenderFrameEvent.Post.class);

        // Shots 01 to 04d change nothing (no-op before) and only look at the vanilla openings
        // along the brick wall at z = -1. Yaw 180 faces north, toward negative z, and larger pitch
        // looks further down.
        SHOTS.add(new Shot("01_vanilla_row", 106.5, Y + 2.2, 7.5, 180, 14, level -> { }));
        SHOTS.add(new Shot("02_vanilla_doors_close", 102, Y + 1.8, 3.6, 165, 18, level -> { }));
        SHOTS.add(new Shot("03_vanilla_trapdoor_gate", 110.5, Y + 2.4, 4.0, 180, 35, level -> { }));
        SHOTS.add(new Shot("04_vanilla_top", 106.5, Y + 7, 2.5, 180, 70, level -> { }));

        // Top-down views of the doors, looking almost straight down.
        SHOTS.add(new Shot("04b_top_doors_left", 102.5, Y + 4.5, 0.6, 180, 89.9f, level -> { }));
        // Pitch 89.9 stays just under straight down, so the camera still has a horizontal facing.
        SHOTS.add(new Shot("04c_top_doors_right", 108.5, Y + 4.5, 0.6, 180, 89.9f, level -> { }));

        // Side view of the trapdoors and the gate.
        SHOTS.add(new Shot("04d_side_trapdoors", 116.5, Y + 1, 1.5, 90, 0, level -> { }));

        // The only shot with a change: moveDoors runs on the server just before the teleport, so
        // this view is taken from the same spot as shot 01 and shows the new openness values.
        SHOTS.add(new Shot("05_vanilla_changed", 106.5, Y + 2.2, 7.5, 180, 14,
                ClientSelfTest::moveDoors));
        SHOTS.add(new Shot("06_furniture_left", 104.5, Y + 2, 18.5, 180, 16, level -> { }));
        SHOTS.add(new Shot("07_furniture_right", 113.5, Y + 2, 18.5, 180, 16, level -> { }));
        SHOTS.add(new Shot("08_furniture_top", 108.5, Y + 6.5, 15, 180, 62, level -> { }));
        SHOTS.add(new Shot("09_fridge_niche", 101.6, Y + 1.8, 15.6, 200, 10, level -> { }));

        // Connected furniture: desks, kitchen cabinetry corner, sofa corner.
        SHOTS.add(new Shot("10_connections", 108.5, Y + 2.5, 26.5, 180, 22, level -> { }));
    }

    /**
     * One step of the whole script per client tick. The order of the phases is fixed by the early
     * returns: world creation, the settle delay and scene build, the wait countdown, the shots,
     * the drag test, the contents test, then finish.
     */
    private static void tick() {
        Minecraft mc = Minecraft.getInstance();
        IntegratedServer server = mc.getSingleplayerServer();
        // All three of level, player and integrated server must exist. Until then the method only
        // tries to create the world and counts idle ticks.
        if (mc.level == null || mc.player == null || server == null) {
            // World creation waits for the title screen with no overlay, that is, after the
            // loading overlay has gone, so the create call is made from a settled menu.
            if (!created && mc.gui.screen() instanceof TitleScreen
                    && mc.gui.overlay() == null) {
                created = true;
                LOG.info("[clienttest] creating world");
                // Spectator mode lets the player be teleported through the scene without falling.
                // The drag test later switches everyone to creative.
                LevelSettings settings = new LevelSettings("clienttest",
                        GameType.SPECTATOR, LevelSettings.DifficultySettings.DEFAULT,
                        true, WorldDataConfiguration.DEFAULT);
                // The name takes the current time in milliseconds so each run gets a new save
                // folder. The world uses a fixed seed and the flat preset.
                mc.createWorldOpenFlows().createFreshLevel("clienttest_" + System.currentTimeMillis(),
                        settings, new WorldOptions(4328991210212203589L, false, false),
                        reg -> reg.lookupOrThrow(Registries.WORLD_PRESET).getOrThrow(WorldPresets.FLAT)
                                .value().createWorldDimensions(), mc.gui.screen());
            }
            // Every 200 idle ticks a waiting screenshot and log line show which screen blocks
            // progress.
            idle++;
            if (idle % 200 == 0) {
                LOG.info("[clienttest] waiting, screen={}",
                        mc.gui.screen() == null ? "none" : mc.gui.screen().getClass().getName());
                Screenshot.grab(mc.gameDirectory,
                        "waiting_" + idle + ".png", mc.gameRenderer.mainRenderTarget(), 1, msg -> { });
            }
            // After more than 6000 client ticks without a world, the run gives up and still writes
            // whatever the report holds.
            if (idle > 6000) {
                finish(mc);
            }
            return;
        }

        // Counted only once a world is present, so the 40-tick settle delay starts from world
        // entry.
        tick++;

        // Once the world has settled: hide the HUD and build the test scene.
        if (!setUp) {
            // Gives the world 40 client ticks to settle before the HUD is hidden and the scene is
            // built.
            if (tick < 40) return;
            setUp = true;
            // The HUD is toggled only when it is visible, so the screenshots always end up without
            // it.
            if (!mc.gui.hud.isHidden()) {
                mc.gui.hud.toggle();
            }
            // The scene is built on the server thread. A runtime failure becomes a FAIL report
            // line instead of breaking the server task, and the shots still run.
            server.execute(() -> {
                try {
                    setup(server.overworld());
                } catch (RuntimeException e) {
                    REPORT.add("FAIL setup: " + e);
                    LOG.error("[clienttest] setup", e);
                }
            });
            // 60 ticks for the built blocks and their data to reach the client before the first
            // shot.
            wait = 60;
            return;
        }
        // While a countdown is pending, this tick is spent doing nothing.
        if (wait > 0) {
            wait--;
            return;
        }

        // Even steps prepare a shot and odd steps capture it. For example, shot = 5 gives SHOTS
        // index 2, "03_vanilla_trapdoor_gate", in its capture step.
        if (shot < SHOTS.size() * 2) {
            // s is effectively final, so the server lambda can capture it in the prepare step.
            Shot s = SHOTS.get(shot / 2);
            if (shot % 2 == 0) {
                // First step of a shot: run its change and teleport the player on the server.
                server.execute(() -> {
                    s.before.accept(server.overworld());
                    // The test relies on a single connected player; getFirst would fail on an
                    // empty player list.
                    server.getPlayerList().getPlayers().getFirst().teleportTo(
                            server.overworld(), s.x, s.y, s.z, Set.of(), s.yaw,
                            s.pitch, true);
                });
                // 100 ticks for the teleport and the shot's changes to arrive and render before
                // capture.
                wait = 100;
            } else {
                // Second step: place the client camera exactly and capture the screen.
                mc.player.snapTo(s.x, s.y, s.z, s.yaw, s.pitch);
                Screenshot.grab(mc.gameDirectory, s.name + ".png",
                        mc.gameRenderer.mainRenderTarget(), 1, msg -> { });
                // submit(...).join() blocks the client thread until the server has computed the
                // count, so the line pairs server and client numbers from the same moment.
                int shown = server.submit(ContentsService::shownCount).join();
                REPORT.add("shot " + s.name
                        + " | contents shown(server)=" + shown
                        + " cache(client)=" + ContentsClient.cacheSize()
                        + " | client: " + ClientOpenings.describe());

                // A short pause after each capture before the next shot's prepare step.
                wait = 20;
            }
            // Incremented after either step, which moves from prepare to capture or on to the next
            // shot.
            shot++;
            return;
        }

        // dragTest runs once per tick until it returns true. Its own counter keeps its place
        // between ticks.
        if (!dragDone) {
            dragDone = dragTest(mc, server);
            return;
        }

        // The contents test runs after the drag test is done. When it reports completion the run
        // ends.
        if (contentsTest(mc, server)) {
            finish(mc);
        }
    }

    /**
     * Drag script step counter. It starts at -1 so the first call works on step 0, and each call
     * advances it by exactly one.
     */
    private static int drag = -1;
    private static boolean dragDone;

    /**
     * A counter-indexed script over about 230 ticks. It builds two fresh doors, drags the first
     * with a held press while the camera pitches up, then makes a plain press on the second,
     * reporting the server and client state after each. It returns true once drag passes 230.
     */
    private static boolean dragTest(Minecraft mc, IntegratedServer server) {
        drag++;
        final BlockPos dragged = new BlockPos(120, Y, 0);
        final BlockPos door = new BlockPos(122, Y, 0);

        // Step 0 queues the scene work on the server: creative mode, a new oak and dark oak door
        // at x 120 and 122, and a teleport in front of the oak door.
        if (drag == 0) {
            server.execute(() -> {
                ServerLevel level = server.overworld();
                // Creative mode for the drag test, two fresh doors to work on.
                server.getCommands().performPrefixedCommand(server.createCommandSourceStack(),
                        "gamemode creative @a");
                door(level, 120, 0, Blocks.OAK_DOOR, Direction.NORTH, DoorHingeSide.LEFT);
                door(level, 122, 0, Blocks.DARK_OAK_DOOR, Direction.NORTH, DoorHingeSide.LEFT);
                server.getPlayerList().getPlayers().getFirst().teleportTo(
                        level, 120.5, Y, 2.3, Set.of(), 180, 18, true);
            });
            return false;
        }
        // Steps 1 to 59 wait for the teleport and block changes to reach the client.
        if (drag < 60) {
            return false;
        }
        // Step 60 puts the client camera exactly on the teleport pose, so the aim at the door does
        // not depend on how the sync lands.
        if (drag == 60) {
            mc.player.snapTo(120.5, Y, 2.3, 180, 18);
            return false;
        }

        // Step 62 leaves one tick after the snap so hitResult reflects the new camera before the
        // press.
        if (drag == 62) {
            // Press and hold the right mouse button on the first door.
            InputEvent.MouseButton.Pre press = new InputEvent.MouseButton.Pre(
                    new MouseButtonInfo(1, 0), 1);
            // Records what the crosshair hits at press time, which lets the report tell a missed
            // aim apart from a refused grab.
            String aimed = mc.hitResult instanceof BlockHitResult bhr
                    ? bhr.getBlockPos().toShortString() : "none";
            // testHeld is true for the drag and false for the later plain press, so the two
            // presses differ in this flag.
            GrabController.testHeld = true;
            GrabController.onMouse(press);
            REPORT.add("drag: aimed at " + aimed
                    + ", press taken from key mappings=" + press.isCanceled()
                    + ", grabbing=" + GrabController.busy());
            return false;
        }

        // Steps 63 to 92 lower the pitch by 0.33 degrees per tick. At step 92 it is 18 - 30 × 0.33
        // = 8.1 degrees, so the camera has turned up by almost ten degrees while the button counts
        // as held.
        if (drag > 62 && drag <= 92) {
            mc.player.setXRot(18 - (drag - 62) * 0.33f); // drag by turning the camera upwards
            return false;
        }

        // Step 110 clears the held flag, which ends the drag after the camera has rested for 18
        // ticks.
        if (drag == 110) {
            GrabController.testHeld = false; // release
            return false;
        }

        // Step 150 reads the stored value and the OPEN property of the dragged door on the server,
        // and queues that along with the client openings summary.
        if (drag == 150) {
            server.execute(() -> REPORT.add("drag result: stored="
                    + VanillaOpenings.stored(server.overworld(), dragged)
                    + " open=" + server.overworld().getBlockState(dragged).getValue(BlockStateProperties.OPEN)
                    + " client=" + ClientOpenings.describe()));
            Screenshot.grab(mc.gameDirectory, "11_dragged_door.png",
                    mc.gameRenderer.mainRenderTarget(), 1, msg -> { });

            // Moves on to the dark oak door for the single press, 20 ticks before it happens.
            mc.player.snapTo(122.5, Y, 2.3, 180, 18);
            return false;
        }

        // Step 170 makes a press with testHeld false. The report only records whether the event
        // came back canceled.
        if (drag == 170) {
            InputEvent.MouseButton.Pre press = new InputEvent.MouseButton.Pre(
                    new MouseButtonInfo(1, 0), 1);
            GrabController.testHeld = false;
            GrabController.onMouse(press);
            REPORT.add("click: press taken=" + press.isCanceled());
            return false;
        }

        // Step 210 checks the second door on the server, 40 ticks after the press, along with the
        // pack-rule setting and how many mouse uses were blocked so far.
        if (drag == 210) {
            server.execute(() -> REPORT.add("click result: open="
                    + server.overworld().getBlockState(door).getValue(BlockStateProperties.OPEN)
                    + " stored=" + VanillaOpenings.stored(server.overworld(), door)
                    + " packRules=" + packRules()
                    + " mouse uses blocked=" + mouseUsesBlocked));
            return false;
        }

        // Steps between the named ones do nothing. The script reports done from step 231 on.
        return drag > 230;
    }

    /**
     * Turns the camera toward the box of a displayed item of the given
     * contents slot of the test drawer, as the client lays it out.
     */
    private static boolean lookAtItem(Minecraft mc, int slot, int placementIndex) {
        // Works on the client copy of the drawer. Without a storage block entity at KD nothing is
        // aimed and false is returned.
        if (!(mc.level.getBlockEntity(KD) instanceof StorageBlockEntity be)) {
            return false;
        }
        // The placements are laid out by the same client code that draws the contents, so the
        // camera aims where the item is actually shown.
        ContentsRooms.Room room = ContentsRooms.room(be, slot);
        List<ContentsLayout.Placement> all = ContentsClient.placements(
                be, slot, be.visual[slot], room);
        // A null or too short placement list means the requested item is not displayed, for
        // example a drawer that is still closed.
        if (all == null || all.size() <= placementIndex) {
            return false;
        }
        // Turns a placement into a world-space box: the part's room is mapped into the block's
        // frame from its state and visual value, then offset to KD.
        AABB box = ContentsLayout.worldBox(KD,
                ContentsLayout.roomToBlock(be.getBlockState(),
                        be.partSpecs().get(slot), room, be.visual[slot]),
                all.get(placementIndex));
        Vec3 eye = mc.player.getEyePosition();
        // Unit vector from the eye to the box centre. It is zero length only if the eye sits
        // exactly at the centre.
        Vec3 to = box.getCenter().subtract(eye).normalize();
        // Minecraft yaw from a direction: atan2(-x, z). A target due north, with to = (0, 0, -1),
        // gives atan2(0, -1) = 180 degrees, the yaw used for north throughout this test.
        mc.player.setYRot((float) Math.toDegrees(Math.atan2(-to.x, to.z)));
        // Pitch is positive when looking down, so a target straight below, with to.y = -1, gives
        // -asin(-1) = 90 degrees.
        mc.player.setXRot((float) Math.toDegrees(-Math.asin(to.y)));
        return true;
    }

    /**
     * Reads the first player's inventory. Callers run it inside server tasks, since the inventory
     * belongs to the server thread.
     */
    private static int count(IntegratedServer server, Item item) {
        return server.getPlayerList().getPlayers().getFirst().getInventory().countItem(item);
    }

    // Position of the first kitchen drawer used by the contents test.
    private static final BlockPos KD = new BlockPos(120, Y, 6);
    /**
     * Camera pitch at the moment the drawer press begins. The drag steps add to this base, not to
     * the fixed 40 degrees.
     */
    private static float pitch;

    /**
     * Contents script step counter. It starts at -1 so the first call handles step 0.
     */
    private static int ct = -1;

    /**
     * Openness of one part of the first drawer as the server sees it, read on the server thread
     * and awaited. It is -1 when KD holds no storage block entity. The report prints these values
     * out of 255.
     */
    private static int open(IntegratedServer server, int slot) {
        return server.submit(() -> server.overworld().getBlockEntity(KD)
                instanceof StorageBlockEntity be
                ? be.openness(slot) : -1).join();
    }

    /** Openness of the first three parts of the second kitchen drawer. */
    private static String open2(IntegratedServer server) {
        // Reports the three values as "a/b/c", or "?" when the block entity is missing, so a
        // single line shows all three parts.
        return server.submit(() -> server.overworld().getBlockEntity(KD.offset(2, 0, 0))
                instanceof StorageBlockEntity be
                ? be.openness(0) + "/" + be.openness(1) + "/" + be.openness(2) : "?").join();
    }

    /**
     * A counter-indexed script: it stocks two drawers, drags the top part of the first open, aims
     * at displayed items and uses them, makes a short press on the second drawer, and screenshots
     * each stage. It returns true from step 351 on.
     */
    private static boolean contentsTest(Minecraft mc, IntegratedServer server) {
        ct++;
        // Step 0 rebuilds the test corner on the server so the earlier drag test leaves no blocks
        // behind here.
        if (ct == 0) {
            server.execute(() -> {
                ServerLevel level = server.overworld();
                // Clear the area around the test drawers.
                for (int x = 118; x <= 122; x++) {
                    // Clears x 118 to 122 and z 4 to 9 up to two blocks high, which includes the
                    // door spot at z 0? No: z 0 is outside this range, so the drag-test doors
                    // stay.
                    for (int z = 4; z <= 9; z++) {
                        for (int y = Y; y <= Y + 2; y++) {
                            set(level, x, y, z, Blocks.AIR.defaultBlockState());
                        }
                    }
                }
                // Two drawers, the second one for the short press.
                set(level, 120, Y, 6, facing(blk("oak_kitchen_drawer"), Direction.NORTH));
                set(level, 122, Y, 6, facing(blk("oak_kitchen_drawer"), Direction.NORTH));
                // Only slot 2 of the second drawer gets an item (three carrots), so the short
                // press acts on a drawer that is otherwise empty.
                if (level.getBlockEntity(KD.offset(2, 0, 0)) instanceof StorageBlockEntity be) {
                    be.setItem(2, new ItemStack(Items.CARROT, 3));
                }
                set(level, 120, Y, 5, Blocks.BRICKS.defaultBlockState());
                // The first drawer holds items in slots 0, 1, 3, 5 and 10. The later steps check
                // apples from slot 0, iron, cobblestone and bread by counting them in the player's
                // inventory.
                if (level.getBlockEntity(KD) instanceof StorageBlockEntity be) {
                    be.setItem(0, new ItemStack(Items.APPLE, 4));
                    be.setItem(1, new ItemStack(Items.IRON_INGOT, 2));
                    be.setItem(3, new ItemStack(Items.BREAD, 1));
                    be.setItem(5, new ItemStack(Items.COBBLESTONE, 8));
                    be.setItem(10, new ItemStack(Items.BOOK, 1));
                }
                ServerPlayer player = server.getPlayerList()
                        .getPlayers().getFirst();
                // The inventory is emptied first so the later item counts start from zero.
                player.getInventory().clearContent();
                player.teleportTo(level, 120.5, Y, 7.9, Set.of(), 180, 40, true);
            });
            return false;
        }
        // Steps 1 to 49 wait for the teleport to arrive.
        if (ct < 50) {
            return false; // wait for the teleport to arrive
        }
        if (ct == 50) {
            mc.player.snapTo(120.5, Y, 7.9, 180, 40);
            return false;
        }

        // Step 52 leaves one tick after the snap at step 50 so hitResult matches the camera before
        // the held press.
        if (ct == 52) {
            InputEvent.MouseButton.Pre press = new InputEvent.MouseButton.Pre(
                    new MouseButtonInfo(1, 0), 1);
            String aimed = mc.hitResult instanceof BlockHitResult bhr
                    ? bhr.getBlockPos().toShortString() + " " + bhr.getLocation() : "none";
            GrabController.testHeld = true;
            GrabController.onMouse(press);
            // Stores the pitch at press time as the base for the drag.
            pitch = mc.player.getXRot();
            REPORT.add("contents drag: aimed at " + aimed
                    + ", press taken=" + press.isCanceled()
                    + ", grabbing=" + GrabController.busy());
            return false;
        }
        if (ct > 52 && ct <= 72) {
            // Steps 53 to 72 add 0.9 degrees per tick, 18 degrees in total, so a start of 40 ends
            // at 58 and the camera pulls downward toward the player.
            mc.player.setXRot(pitch + (ct - 52) * 0.9f);
            return false;
        }

        // Step 80 releases the hold, eight ticks after the last camera move.
        if (ct == 80) {
            GrabController.testHeld = false;
            return false;
        }

        // The first openness read comes 20 ticks after the release. The client cache size shows
        // whether contents reached the client.
        if (ct == 100) {
            int openness = open(server, 0);
            REPORT.add("contents drag result: top drawer "
                    + openness + "/255, client cache " + ContentsClient.cacheSize());
            return false;
        }

        // 40 ticks after the first read, the same value is expected, since the message states the
        // drawer stays where it was let go.
        if (ct == 140) {
            int openness = open(server, 0);
            REPORT.add("contents after 2 s: top drawer "
                    + openness + "/255 (stays where let go), drawn items so far "
                    + ContentsClient.drawnTotal);
            // Look down into the open drawer.
            mc.player.snapTo(120.5, Y + 0.3, 7.6, 180, 55);
            return false;
        }
        // Step 170 screenshots the view from above, then aims at the first displayed item of slot
        // 0. The report records whether that item was found.
        if (ct == 170) {
            Screenshot.grab(mc.gameDirectory, "12_drawer_contents.png",
                    mc.gameRenderer.mainRenderTarget(), 1, msg -> { });
            boolean aimed = lookAtItem(mc, 0, 0);
            REPORT.add("contents: looking at the first item " + aimed);
            return false;
        }
        // Step 175 gives the new rotation five ticks to reach hitResult and the client's aim check
        // before reading it and making a plain click.
        if (ct == 175) {
            ContentsClient.Aim aim = ContentsClient.aim();
            REPORT.add("contents: aimed item "
                    + (aim == null ? "none" : "slot " + aim.slot()));
            Screenshot.grab(mc.gameDirectory, "13_item_aimed.png",
                    mc.gameRenderer.mainRenderTarget(), 1, msg -> { });
            InputEvent.MouseButton.Pre press = new InputEvent.MouseButton.Pre(
                    new MouseButtonInfo(1, 0), 1);
            // testHeld is still false from step 80, so this counts as a click, not a drag.
            GrabController.onMouse(press);
            REPORT.add("contents: right-click taken from key mappings="
                    + press.isCanceled() + ", grabbing=" + GrabController.busy());
            return false;
        }
        // Step 190 reports the apples after the click, then computes where the first displayed
        // item of the top drawer sits in the world.
        if (ct == 190) {
            server.execute(() -> REPORT.add("contents right-click result: apples in inventory "
                    + count(server, Items.APPLE) + ", slot 0 "
                    + (server.overworld().getBlockEntity(KD)
                    instanceof StorageBlockEntity be ? be.getItem(0).toString() : "?")));
            // Uses the client block entity, so the numbers are those of the layout as drawn.
            if (mc.level.getBlockEntity(KD) instanceof StorageBlockEntity be) {
                ContentsRooms.Room room = ContentsRooms.room(be, 0);
                List<ContentsLayout.Placement> all = ContentsClient.placements(
                        be, 0, be.visual[0], room);
                if (all != null && !all.isEmpty()) {
                    AABB box = ContentsLayout.worldBox(KD,
                            ContentsLayout.roomToBlock(be.getBlockState(),
                                    be.partSpecs().get(0), room, be.visual[0]),
                            all.getFirst());
                    // The cabinet cell spans z 6 to 7 here. A box whose minZ is at least 7 lies
                    // wholly outside it, for example a box centred at z 7.2 whose minZ is 7.05.
                    REPORT.add("contents: E target slot " + all.getFirst().slot()
                            + " at z " + String.format("%.2f", box.getCenter().z)
                            + " (cabinet block ends at z " + (KD.getZ() + 1) + ": "
                            + (box.minZ >= KD.getZ() + 1 ? "outside" : "inside") + " its cell)");
                }
                // Re-aims at the first item so the next step's aim and rotation copy start from
                // this pose.
                lookAtItem(mc, 0, 0);
            }
            return false;
        }
        // Step 195 tests the interaction key. It copies the client yaw and pitch onto the server
        // player first, so any server-side aim test sees the same direction as the client.
        if (ct == 195) {
            ContentsClient.Aim aim = ContentsClient.aim();
            REPORT.add("contents: aim for E "
                    + (aim == null ? "none" : "slot " + aim.slot()));
            // The loot mod is called by reflection, and only when it is loaded.
            boolean hasLoot = ModList.get().isLoaded("b7_loot");
            // The rotation is read here on the client thread and handed to the server lambda as
            // values.
            float y = mc.player.getYRot();
            float x = mc.player.getXRot();
            server.execute(() -> {
                ServerPlayer p = server.getPlayerList().getPlayers().getFirst();
                p.setYRot(y);
                p.setXRot(x);
                p.setYHeadRot(y);
                // The loot service is reached by reflection only when the mod is loaded. Failures
                // to find or call it are reported as FAIL lines.
                if (hasLoot) {
                    try {
                        Object handled = Class.forName(
                                        "com.dtc.immersiveloot.LootKeyInteractionService")
                                .getMethod("tryOpen", ServerPlayer.class).invoke(null, p);
                        REPORT.add("contents: IL loot key (E) handled=" + handled
                                + ", menu=" + p.containerMenu.getClass().getSimpleName());
                    } catch (ReflectiveOperationException e) {
                        REPORT.add("FAIL contents: IL tryOpen " + e);
                    }
                }
            });
            // Without the loot mod, send a plain use on the aimed block instead.
            if (!hasLoot && mc.hitResult instanceof BlockHitResult bhr
                    && mc.gameMode != null) {
                // Without the loot mod, a plain use of the main hand on the hit block is sent from
                // the client instead.
                mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, bhr);
                REPORT.add("contents: use packet (E without loot mod) sent at "
                        + bhr.getBlockPos().toShortString());
            }
            return false;
        }
        // Step 210 reports iron and the open menu 15 ticks after the key test, and closes any
        // container so the next use starts from the plain inventory.
        if (ct == 210) {
            // Report the result and close any menu that was opened.
            server.execute(() -> {
                ServerPlayer p = server.getPlayerList().getPlayers().getFirst();
                REPORT.add("contents E result: iron in inventory "
                        + count(server, Items.IRON_INGOT)
                        + ", menu=" + p.containerMenu.getClass().getSimpleName());
                // inventoryMenu is the player's own menu, so any other containerMenu means
                // something was opened.
                if (p.containerMenu != p.inventoryMenu) {
                    p.closeContainer();
                }
            });
            // Next, aim at the last displayed item of the top drawer.
            if (mc.level.getBlockEntity(KD) instanceof StorageBlockEntity be) {
                List<ContentsLayout.Placement> all = ContentsClient.placements(
                        be, 0, be.visual[0], ContentsRooms.room(be, 0));
                // Aims at the last displayed item of slot 0, or at index 0 when the list is empty
                // or missing. In that case lookAtItem fails quietly.
                lookAtItem(mc, 0, all == null || all.isEmpty() ? 0 : all.size() - 1);
            }
            return false;
        }

        // Step 215 checks the aim, then sends a use on the hit block with the main hand.
        if (ct == 215) {
            ContentsClient.Aim aim = ContentsClient.aim();
            REPORT.add("contents: aim for the use key "
                    + (aim == null ? "none" : "slot " + aim.slot()));
            // Press use on the aimed item.
            if (mc.hitResult instanceof BlockHitResult bhr && mc.gameMode != null) {
                // gameMode is checked before use; without it no packet is sent and no line is
                // added.
                mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, bhr);
                REPORT.add("contents: use packet sent at "
                        + bhr.getBlockPos().toShortString() + " " + bhr.getLocation());
            }
            return false;
        }
        // Step 235 counts cobblestone and bread 20 ticks after the use, then closes menus on both
        // sides and moves the camera to the second drawer.
        if (ct == 235) {
            server.execute(() -> {
                ServerPlayer p = server.getPlayerList().getPlayers().getFirst();
                REPORT.add("contents use result: cobblestone " + count(server, Items.COBBLESTONE)
                        + " bread " + count(server, Items.BREAD)
                        + ", menu=" + p.containerMenu.getClass().getSimpleName());
                if (p.containerMenu != p.inventoryMenu) {
                    p.closeContainer();
                }
            });
            // The client screen is closed separately, since closing on the server does not remove
            // a screen already shown.
            if (mc.gui.screen() != null) {
                mc.player.closeContainer();
            }
            // Move to the second drawer for the short press.
            mc.player.snapTo(122.5, Y, 7.9, 180, 40);
            return false;
        }
        // Step 250 makes a single press with the hold flag off, 15 ticks after moving to the
        // second drawer.
        if (ct == 250) {
            InputEvent.MouseButton.Pre press = new InputEvent.MouseButton.Pre(
                    new MouseButtonInfo(1, 0), 1);
            String aimed = mc.hitResult instanceof BlockHitResult bhr
                    ? bhr.getBlockPos().toShortString() + " " + bhr.getLocation() : "none";
            GrabController.testHeld = false;
            GrabController.onMouse(press);
            REPORT.add("contents: short press at " + aimed
                    + " taken=" + press.isCanceled());
            return false;
        }
        // Step 285 records any screen opened by the short press and the openness of the second
        // drawer's first three parts, then screenshots and closes the screen.
        if (ct == 285) {
            REPORT.add("contents: after the short press screen="
                    + (mc.gui.screen() == null ? "none"
                    : mc.gui.screen().getClass().getSimpleName())
                    + ", second cabinet drawers " + open2(server));
            Screenshot.grab(mc.gameDirectory, "14_short_press.png",
                    mc.gameRenderer.mainRenderTarget(), 1, msg -> { });
            if (mc.gui.screen() != null) {
                mc.player.closeContainer();
            }
            return false;
        }
        // Step 320 compares the second drawer after the menu closed with the first drawer's
        // hand-pulled top part.
        if (ct == 320) {
            REPORT.add("contents: after closing the menu second cabinet "
                    + open2(server) + " (the clicked drawer closes again); first cabinet top drawer "
                    + open(server, 0) + " (pulled by hand, stays)");
            // View for the final screenshot.
            mc.player.snapTo(120.5, Y + 0.6, 8.2, 180, 35);
            return false;
        }
        // Step 345 takes the last screenshot. The script ends six ticks later, at step 351.
        if (ct == 345) {
            Screenshot.grab(mc.gameDirectory, "15_contents_final.png",
                    mc.gameRenderer.mainRenderTarget(), 1, msg -> { });
        }
        return ct > 350;
    }

    /**
     * Adds a summary of the client openings, writes all report lines as UTF-8 to
     * dtc_clienttest.txt in the game directory, and stops the client.
     */
    private static void finish(Minecraft mc) {
        REPORT.add("client openings: entries=" + ClientOpenings.entryCount()
                + " hidden=" + ClientOpenings.hiddenCount()
                + " drawn last frame=" + ClientOpenings.lastDrawn());
        // A write failure is only logged, and the client still stops.
        try {
            Files.write(Path.of(mc.gameDirectory.getPath(), "dtc_clienttest.txt"),
                    REPORT, StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOG.error("[clienttest] report", e);
        }
        // Puts the tick counter far below zero before stopping, which keeps it clear of the
        // 40-tick settle gate.
        tick = Integer.MIN_VALUE / 2;
        mc.stop();
    }

    // --- Helpers --------------------------------------------------------------

    private static Block blk(String id) {
        // Looks a furniture block up by id in the mod's block map. An unknown id fails here.
        return ModRegistry.BLOCK_MAP.get(id).get();
    }

    private static void set(ServerLevel level, int x, int y, int z, BlockState state) {
        // UPDATE_ALL notifies neighbours and sends the change to clients, so every placed block
        // becomes visible in the shots.
        level.setBlock(new BlockPos(x, y, z), state, Block.UPDATE_ALL);
    }

    /**
     * Needs a block with a horizontal facing property. setValue throws for blocks without one.
     */
    private static BlockState facing(Block block, Direction d) {
        return block.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, d);
    }

    /**
     * Places both halves of a door at Y and Y + 1 with the same facing and hinge, since a lone
     * half is not a whole door.
     */
    private static void door(ServerLevel level, int x, int z, Block block, Direction facing,
                             DoorHingeSide side) {
        set(level, x, Y, z, doorState(block, facing, side, DoubleBlockHalf.LOWER));
        set(level, x, Y + 1, z, doorState(block, facing, side, DoubleBlockHalf.UPPER));
    }

    private static BlockState doorState(Block block, Direction facing, DoorHingeSide side,
                                        DoubleBlockHalf half) {
        return block.defaultBlockState()
                .setValue(DoorBlock.FACING, facing)
                .setValue(DoorBlock.HINGE, side)
                .setValue(DoorBlock.HALF, half);
    }

    /** Moves a vanilla opening to the given openness as a fake player facing north. */
    private static void open(ServerLevel level, int x, int y, int z, int openness) {
        // The minecraft fake player acts as the user of the move, so the move has a player without
        // any real one.
        FakePlayer fake = FakePlayerFactory.getMinecraft(level);
        // Yaw 180 turns the fake player to face north, which sets the direction the opening is
        // moved from.
        fake.setYRot(180);
        VanillaOpenings.move(fake, new BlockPos(x, y, z), openness, 0.5f);
    }

    /**
     * Builds the whole screenshot scene on the server thread: fixed midday and clear weather, a
     * floor, a row of vanilla openings at set openness values, stocked and opened storage
     * furniture, and connecting furniture. It then reports what the server stored.
     */
    private static void setup(ServerLevel level) {
        MinecraftServer server = level.getServer();
        // Time 6000 is midday, which gives even daylight in every screenshot.
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), "time set 6000");
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), "weather clear");
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), "gamemode spectator @a");

        // Flat stone floor with empty air above it for the whole test area.
        for (int x = 96; x <= 122; x++) {
            // Covers x 96 to 122 and z -4 to 30, which contains every shot and test position, with
            // five air layers above the floor.
            for (int z = -4; z <= 30; z++) {
                set(level, x, Y - 1, z, Blocks.SMOOTH_STONE.defaultBlockState());
                for (int y = Y; y <= Y + 4; y++) {
                    set(level, x, y, z, Blocks.AIR.defaultBlockState());
                }
            }
        }

        // --- Vanilla doors ---------------------------------------------------------

        // A brick wall behind the doors.
        for (int x = 98; x <= 114; x++) {
            // The brick wall at z = -1 stands right behind the doors at z = 0.
            for (int y = Y; y <= Y + 2; y++) {
                set(level, x, y, -1, Blocks.BRICKS.defaultBlockState());
            }
        }

        // The doors sit at even x from 100 to 108 with both hinge sides, so neighbouring doors
        // never share a block.
        door(level, 100, 0, Blocks.OAK_DOOR, Direction.NORTH, DoorHingeSide.LEFT);
        door(level, 102, 0, Blocks.SPRUCE_DOOR, Direction.NORTH, DoorHingeSide.RIGHT);
        door(level, 104, 0, Blocks.IRON_DOOR, Direction.NORTH, DoorHingeSide.LEFT);
        door(level, 106, 0, Blocks.BIRCH_DOOR, Direction.NORTH, DoorHingeSide.LEFT);
        // The unaffected copper door is the un-weathered stage of the copper door family.
        door(level, 108, 0, Blocks.COPPER_DOOR.weathering().unaffected(), Direction.NORTH,
                DoorHingeSide.RIGHT);

        // Trapdoors in both halves, a fence gate between two fences.
        set(level, 110, Y, 1, facing(Blocks.SPRUCE_TRAPDOOR, Direction.NORTH));
        set(level, 111, Y + 1, 1, facing(Blocks.OAK_TRAPDOOR, Direction.SOUTH)
                .setValue(BlockStateProperties.HALF, Half.TOP));
        set(level, 113, Y, 1, facing(Blocks.OAK_FENCE_GATE, Direction.NORTH));
        set(level, 112, Y, 1, Blocks.OAK_FENCE.defaultBlockState());
        set(level, 114, Y, 1, Blocks.OAK_FENCE.defaultBlockState());

        // Each opening at a different openness.
        open(level, 100, Y, 0, 64);
        // This door is moved through its upper half. The stored report and later reads use the
        // lower half.
        open(level, 102, Y + 1, 0, 150);
        open(level, 104, Y, 0, 200);
        open(level, 106, Y, 0, 255);
        open(level, 108, Y, 0, 110);
        open(level, 110, Y, 1, 100);
        open(level, 111, Y + 1, 1, 170);
        open(level, 113, Y, 1, 120);

        // --- Furniture -----------------------------------------------------------------

        Direction f = Direction.NORTH;

        // Freezer with a fridge on top, standing alone.
        set(level, 100, Y, 12, facing(blk("light_freezer"), f));
        set(level, 100, Y + 1, 12, facing(blk("light_fridge"), f));

        // White concrete columns beside and behind, forming a niche,
        // then a second freezer and fridge next to them.
        for (int y = Y; y <= Y + 2; y++) {
            set(level, 101, y, 12, Blocks.CONCRETE.pick(DyeColor.WHITE).defaultBlockState());
            set(level, 101, y, 13, Blocks.CONCRETE.pick(DyeColor.WHITE).defaultBlockState());
            set(level, 99, y, 12, Blocks.CONCRETE.pick(DyeColor.WHITE).defaultBlockState());
        }
        set(level, 103, Y, 12, facing(blk("light_freezer"), f));
        set(level, 103, Y + 1, 12, facing(blk("light_fridge"), f));

        // A crate under a slab and a free crate.
        set(level, 105, Y, 12, blk("oak_crate").defaultBlockState());
        set(level, 105, Y + 1, 12, Blocks.OAK_SLAB.defaultBlockState());
        set(level, 106, Y, 12, blk("oak_crate").defaultBlockState());

        // Storage cabinets with both hinge sides, the left one with bricks behind its side.
        set(level, 108, Y, 12, facing(blk("oak_storage_cabinet"), f)
                .setValue(BlockStateProperties.DOOR_HINGE, DoorHingeSide.LEFT));
        set(level, 107, Y, 13, Blocks.BRICKS.defaultBlockState());
        set(level, 109, Y, 12, facing(blk("oak_storage_cabinet"), f)
                .setValue(BlockStateProperties.DOOR_HINGE, DoorHingeSide.RIGHT));

        // Kitchen drawers.
        for (int x = 111; x <= 114; x++) {
            set(level, x, Y, 12, facing(blk("oak_kitchen_drawer"), f));
        }

        // Appliances and a recycle bin; then fill the storages.
        set(level, 115, Y, 12, facing(blk("light_stove"), f));
        set(level, 116, Y, 12, facing(blk("light_microwave"), f));
        set(level, 117, Y, 12, facing(blk("white_cooler"), f));
        set(level, 118, Y, 12, blk("recycle_bin").defaultBlockState());
        // Every storage position is filled. Positions without a storage block entity are skipped
        // inside fill.
        for (int[] p : new int[][]{{100, Y, 12}, {100, Y + 1, 12}, {103, Y, 12}, {103, Y + 1, 12},
                {105, Y, 12}, {106, Y, 12}, {108, Y, 12}, {109, Y, 12}, {111, Y, 12},
                {112, Y, 12}, {113, Y, 12}, {115, Y, 12}, {116, Y, 12}, {117, Y, 12},
                {118, Y, 12}}) {
            // Each entry is x, y, z, used in that order.
            fill(level, p[0], p[1], p[2]);
        }
        // Each call moves part 0 only. Openness runs from 0 to 255, with 255 fully open.
        motion(level, 100, Y, 12, 0, 255);        // freezer, standing alone
        motion(level, 100, Y + 1, 12, 0, 255);    // fridge on top of it
        motion(level, 103, Y, 12, 0, 255);        // freezer beside the column
        motion(level, 103, Y + 1, 12, 0, 160);    // fridge beside the column
        motion(level, 105, Y, 12, 0, 255);        // crate under the slab
        motion(level, 106, Y, 12, 0, 255);        // free crate
        motion(level, 108, Y, 12, 0, 255);        // cabinet at the wall
        motion(level, 109, Y, 12, 0, 140);        // cabinet, right hinge
        motion(level, 111, Y, 12, 0, 60);         // drawer
        motion(level, 112, Y, 12, 0, 140);        // drawer
        motion(level, 113, Y, 12, 0, 255);        // drawer, fully open
        motion(level, 115, Y, 12, 0, 255);        // stove
        motion(level, 116, Y, 12, 0, 200);        // microwave
        motion(level, 117, Y, 12, 0, 255);        // cooler
        motion(level, 118, Y, 12, 0, 255);        // recycle bin

        // --- Connecting furniture -------------------------------------------------------

        set(level, 100, Y, 22, facing(blk("oak_desk"), f));
        set(level, 101, Y, 22, facing(blk("oak_desk"), f));
        set(level, 102, Y, 22, facing(blk("oak_drawer"), f));

        // Kitchen cabinetry forming a corner with one piece facing EAST.
        set(level, 105, Y, 21, facing(blk("oak_kitchen_cabinetry"), Direction.EAST));
        set(level, 105, Y, 22, facing(blk("oak_kitchen_cabinetry"), f));
        set(level, 106, Y, 22, facing(blk("oak_kitchen_cabinetry"), f));

        // Sofa corner with one seat facing EAST.
        set(level, 109, Y, 23, facing(blk("white_sofa"), Direction.EAST));
        set(level, 109, Y, 22, facing(blk("white_sofa"), f));
        set(level, 110, Y, 22, facing(blk("white_sofa"), f));

        // Ceiling fan hanging below a stone block.
        set(level, 113, Y + 3, 22, Blocks.STONE.defaultBlockState());
        set(level, 113, Y + 2, 22, blk("oak_light_ceiling_fan").defaultBlockState()
                .setValue(BlockStateProperties.FACING, Direction.UP));

        // Doorbell on a stone block.
        set(level, 115, Y + 1, 21, Blocks.STONE.defaultBlockState());
        set(level, 115, Y + 1, 22, facing(blk("doorbell"), f));

        // Update the connecting furniture from its neighbours' shapes.
        for (int x = 100; x <= 116; x++) {
            // Re-evaluates each block in the row at y = Y from its neighbours once all pieces are
            // placed, so placement order does not decide the connections.
            for (int z = 21; z <= 23; z++) {
                BlockPos pos = new BlockPos(x, Y, z);
                // The result is stored with UPDATE_ALL so clients receive the new shapes.
                level.setBlock(pos, Block.updateFromNeighbourShapes(level.getBlockState(pos), level, pos),
                        Block.UPDATE_ALL);
            }
        }

        // What the server stored for the vanilla openings ("o" open, "c" closed).
        StringBuilder arrival = new StringBuilder("server stored:");
        // Reads the lower block of each opening, and the upper trapdoor at Y + 1.
        for (int[] p : new int[][]{{100, Y, 0}, {102, Y, 0}, {104, Y, 0}, {106, Y, 0},
                {108, Y, 0}, {110, Y, 1}, {111, Y + 1, 1}, {113, Y, 1}}) {
            BlockPos pos = new BlockPos(p[0], p[1], p[2]);
            // Reads the OPEN property, which is present on doors, trapdoors and fence gates alike.
            boolean o = level.getBlockState(pos).getValue(BlockStateProperties.OPEN);
            arrival.append(' ').append(pos.toShortString())
                    .append('=').append(VanillaOpenings.stored(level, pos))
                    .append(o ? "o" : "c");
        }
        REPORT.add(arrival.toString());

        // A second line spot-checks the openness read back from a few furniture pieces. openness
        // returns -1 where no storage block entity is found.
        REPORT.add("setup done: iron door open=" + level.getBlockState(new BlockPos(104, Y, 0))
                .getValue(DoorBlock.OPEN) + ", oak door stored="
                + VanillaOpenings.stored(level, new BlockPos(100, Y, 0))
                + ", fridge niche door=" + openness(level, 100, Y + 1, 12)
                + "/" + openness(level, 103, Y + 1, 12)
                + ", crate under shelf=" + openness(level, 105, Y, 12)
                + " free=" + openness(level, 106, Y, 12)
                + ", cabinet at wall=" + openness(level, 108, Y, 12));
    }

    /** Items placed into the test storages, picked in turn from a seed per position. */
    private static final Item[] LOOT = {Items.APPLE, Items.BREAD, Items.IRON_INGOT,
            Items.BOOK, Items.TORCH, Items.COBBLESTONE, Items.POTION,
            Items.ARROW, Items.CARROT, Items.PAPER, Items.OAK_PLANKS};

    /**
     * Fills each part of a storage with at most five stacks, in every second slot, choosing items
     * from LOOT by a counter that starts at x + z.
     */
    private static void fill(ServerLevel level, int x, int y, int z) {
        if (!(level.getBlockEntity(new BlockPos(x, y, z)) instanceof StorageBlockEntity be)) {
            return;
        }
        // y is not part of the seed, so a freezer and the fridge on top of it start from the same
        // item. At x 100, z 12 the seed is 112, and 112 mod 11 = 2 gives IRON_INGOT first.
        int seed = x + z;
        for (PartSpec spec : be.partSpecs()) {
            // At most five stacks per part, in every second slot.
            int placed = 0;
            // A slot is filled only while it is below the part's end, below the container size and
            // the part has fewer than five stacks.
            for (int slot = spec.slotFrom(); slot < spec.slotTo()
                    && slot < be.getContainerSize() && placed < 5; slot += 2, placed++) {
                // The counter keeps running across parts. Stack sizes are 1 to 5, so with seed 112
                // the first part gets one iron ingot, then two books.
                be.setItem(slot, new ItemStack(LOOT[Math.floorMod(seed++, LOOT.length)], 1 + placed));
            }
        }
    }

    /**
     * Moves one part of a storage to an openness, acting as the minecraft fake player. Positions
     * without a storage block entity, or with too few parts, are skipped.
     */
    private static void motion(ServerLevel level, int x, int y, int z, int part, int openness) {
        if (level.getBlockEntity(new BlockPos(x, y, z)) instanceof StorageBlockEntity be
                && be.partCount() > part) {
            FakePlayer fake = FakePlayerFactory.getMinecraft(level);
            be.applyMotion(fake, part, openness, 0.5f, true);
        }
    }

    /**
     * Reads part 0 only, the part that setup moves. It returns -1 where no storage block entity is
     * found.
     */
    private static int openness(ServerLevel level, int x, int y, int z) {
        return level.getBlockEntity(new BlockPos(x, y, z)) instanceof StorageBlockEntity be
                ? be.openness(0) : -1;
    }

    /**
     * The change used by shot 05: new values for five openings, so the same view shows different
     * openness. The report line records the oak door's stored value and whether the copper door is
     * OPEN at 255.
     */
    private static void moveDoors(ServerLevel level) {
        open(level, 100, Y, 0, 200);
        open(level, 102, Y, 0, 40);
        open(level, 108, Y, 0, 255);
        open(level, 110, Y, 1, 30);
        open(level, 113, Y, 1, 240);
        REPORT.add("doors moved: oak " + VanillaOpenings.stored(level, new BlockPos(100, Y, 0))
                + " copper fully open "
                + level.getBlockState(new BlockPos(108, Y, 0)).getValue(DoorBlock.OPEN));
    }
}
