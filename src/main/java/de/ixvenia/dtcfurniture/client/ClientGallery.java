/*
 * Runs a scripted screenshot session inside the client. register reads the entry list and hooks a
 * client-tick handler and a frame counter, and tick drives everything after that. While no world
 * is loaded, tick opens a fresh flat spectator world once from the title screen. Once in it, tick
 * prepares the floor on the server thread and then walks each entry through a small state machine:
 * place, near camera, shot a, far camera, shot b. World edits are queued with server.execute, and
 * camera moves are applied to both the server player and the client player. Static fields carry
 * the state between ticks, and finish writes REPORT and stops the client.
 */
package de.ixvenia.dtcfurniture.client;

import com.mojang.logging.LogUtils;

import de.calsator.neofab.Bruecke;
import de.calsator.neofab.neoforge.client.event.ClientTickEvent;
import de.calsator.neofab.neoforge.client.event.RenderFrameEvent;
import de.calsator.neofab.neoforge.common.NeoForge;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;

import org.slf4j.Logger;

/**
 * Block gallery: creates a flat spectator world, places each listed block in turn,
 * frames it from two opposite sides and grabs a PNG of each view.
 *
 * <p>Driven by {@code -Db7_furniture.gallery=<file>}; the file lists one block per line
 * as {@code <namespace:path>;<properties>;<size>;<extra>} (properties comma-separated
 * {@code key=value}, size scales the camera distance, extra lists additional blocks as
 * {@code x,y,z=block[props]} separated by {@code |}). Lines starting with {@code #} are
 * skipped. A {@code dtc_gallery.txt} report in the game directory lists every block
 * placed, missing or failed.
 */
public final class ClientGallery {

    private static final Logger LOG = LogUtils.getLogger();
    /**
     * World height of the stage: the placed block sits at Y and the floor at Y - 1.
     */
    private static final int Y = -60;
    /**
     * Entries in file order; index points into this list and also numbers the screenshot files.
     */
    private static final List<Entry> LIST = new ArrayList<>();
    private static final List<String> REPORT = new ArrayList<>();
    /**
     * created makes sure the world is requested only once; setUp marks that the floor and commands
     * have been queued.
     */
    private static boolean created, setUp;
    /**
     * idle counts ticks spent without a loaded world; tick counts ticks inside the world.
     */
    private static int idle, tick;
    /**
     * step is the per-entry state: 0 place next, 1 near camera, 2 shot a, 3 far camera, 4 shot b.
     * wait is a countdown of client ticks during which tick does nothing.
     */
    private static int index = -1, step, wait;
    /**
     * frames is bumped on every rendered frame. frameMark stores its value at the last camera
     * move, so shots wait for fresh frames.
     */
    private static int frames, frameMark;

    private ClientGallery() {
    }

    public static boolean enabled() {
        return System.getProperty("b7_furniture.gallery") != null;
    }

    public static void register() {
        try {
            // Any read or parse error ends the loop. Entries added before the error are kept, and
            // the listeners are still registered below.
            for (String line : Files.readAllLines(Path.of(System.getProperty("b7_furniture.gallery")), StandardCharsets.UTF_8)) {
                // The -1 limit keeps trailing empty fields, so
                // "mod:x;facing=north;2;0,-1,0=minecraft:stone" yields id, props, size 2.0 and one
                // extra part. A missing or blank size field gives 1.0.
                String[] p = line.trim().split(";", -1);
                if (p.length >= 1 && !p[0].isBlank() && !p[0].startsWith("#"))
                    LIST.add(new Entry(p[0], p.length > 1 ? p[1] : "",
                            p.length > 2 && !p[2].isBlank() ? Double.parseDouble(p[2]) : 1.0,
                            p.length > 3 ? p[3] : ""));
            }
        } catch (RuntimeException | IOException e) {
            LOG.error("[gallery] list", e);
        }
        LOG.info("[gallery] {} blocks", LIST.size());
        // Ticks drive the state machine, and the frame counter lets screenshots wait for rendered
        // frames rather than ticks.
        Bruecke.addListener(NeoForge.EVENT_BUS, (ClientTickEvent.Post e) -> tick(), ClientTickEvent.Post.class);
        Bruecke.addListener(NeoForge.EVENT_BUS, (RenderFrameEvent.Post e) -> frames++, RenderFrameEvent.Post.class);
    }

    private static void tick() {
        Minecraft mc = Minecraft.getInstance();
        IntegratedServer server = mc.getSingleplayerServer();
        if (mc.level == null || mc.player == null || server == null) {
            // The world is only requested once the title screen is showing with no overlay on top.
            if (!created && mc.gui.screen() instanceof TitleScreen && mc.gui.overlay() == null) {
                created = true;
                var s = new LevelSettings("gallery", GameType.SPECTATOR,
                        LevelSettings.DifficultySettings.DEFAULT, true,
                        WorldDataConfiguration.DEFAULT);
                mc.createWorldOpenFlows().createFreshLevel("gallery_" + System.currentTimeMillis(), s,
                        new WorldOptions(4328991210212203589L, false, false),
                        p -> p.lookupOrThrow(Registries.WORLD_PRESET).getOrThrow(
                                WorldPresets.FLAT).value().createWorldDimensions(),
                        mc.gui.screen());
            }
            // Gives up after 6000 ticks without a world, still writing whatever report exists.
            if (++idle > 6000) finish(mc);
            return;
        }
        tick++;
        if (!setUp) {
            // Lets the freshly joined world settle for 40 ticks before the stage is built.
            if (tick < 40) return;
            setUp = true;
            // hud out of the frame
            if (!mc.gui.hud.isHidden()) mc.gui.hud.toggle();
            // World edits and commands run on the integrated server's thread.
            server.execute(() -> {
                ServerLevel level = server.overworld();
                var src = server.createCommandSourceStack();
                server.getCommands().performPrefixedCommand(src, "time set 6000");
                server.getCommands().performPrefixedCommand(src, "gamerule advance_time false");
                server.getCommands().performPrefixedCommand(src, "weather clear");
                // 17x17 checkerboard floor at Y-1 with five air layers above. UPDATE_ALL notifies
                // neighbours and clients.
                for (int x = -8; x <= 8; x++)
                    for (int z = -8; z <= 8; z++) {
                        level.setBlock(new BlockPos(x, Y - 1, z),
                                ((x + z) & 1) == 0 ? Blocks.SMOOTH_STONE.defaultBlockState()
                                        : Blocks.POLISHED_ANDESITE.defaultBlockState(), Block.UPDATE_ALL);
                        for (int y = Y; y <= Y + 4; y++)
                            level.setBlock(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                    }
            });
            // Gives the floor changes time to reach the client before the first entry.
            wait = 40;
            return;
        }
        if (wait > 0) { wait--; return; }
        if (step == 0) {
            // Moving past the last entry ends the run. An empty list finishes straight away.
            if (++index >= LIST.size()) { finish(mc); return; }
            Entry e = LIST.get(index);
            server.execute(() -> place(server.overworld(), e));
            // Six ticks for the placed blocks to sync before the camera moves.
            wait = 6;
            step = 1;
            return;
        }
        Entry e = LIST.get(index);
        // Distance and target height grow with the entry's size. With size 1, span is 1.6 and cy
        // is Y + 0.45 = -59.55; the target height is capped at size 2.5.
        double span = 0.55 + 1.05 * e.size;
        double cx = 0.5, cy = Y + Math.min(e.size, 2.5) * 0.45, cz = 0.5;
        if (step == 1 || step == 3) {
            boolean near = step == 1;
            // The near camera sits on the +X/+Z side and the far one mirrors it through the
            // centre. The 0.6/0.8 split puts it exactly span blocks away horizontally, so with
            // size 1 it is at (1.46, -58.67, 1.78).
            double camX = cx + (near ? 0.6 : -0.6) * span;
            double camY = cy + 0.55 * span;
            double camZ = cz + (near ? 0.8 : -0.8) * span;
            // Yaw and pitch aim from the camera at (cx, cy, cz). For the near camera the yaw is
            // about 143.1° and for the far one about -36.9°. The pitch is about 28.8° for every
            // size, because height and horizontal distance both scale with span.
            float yaw = (float) Math.toDegrees(Math.atan2(-(cx - camX), cz - camZ));
            float pitch = (float) Math.toDegrees(Math.atan2(camY - cy,
                    Math.hypot(cx - camX, cz - camZ)));
            // The server player is moved so the server agrees with the view, and the client player
            // is snapped at once so rendering does not wait for the sync. The 1.62 offset places
            // the eyes at camY.
            server.execute(() -> server.getPlayerList().getPlayers().getFirst()
                    .teleportTo(server.overworld(), camX, camY - 1.62, camZ, Set.of(), yaw, pitch, true));
            mc.player.snapTo(camX, camY - 1.62, camZ, yaw, pitch);
            // The shot is taken only after at least three frames have rendered since this move, on
            // top of the two-tick wait.
            frameMark = frames;
            wait = 2;
            step++;
        } else if (frames - frameMark >= 3) {
            // Names such as 0003_mod_chair_a.png. The index prefix keeps files in list order, and
            // the colon in the id is replaced by an underscore.
            String name = String.format("%04d_%s_%s.png", index, e.id.replace(':', '_'),
                    step == 2 ? "a" : "b");
            // The image is written under the game directory; the result message callback is
            // ignored.
            Screenshot.grab(mc.gameDirectory, name, mc.gameRenderer.mainRenderTarget(), 1, c -> {});
            // After shot a the far camera comes next; after shot b the next entry is placed.
            step = step == 2 ? 3 : 0;
        }
    }

    private static void place(ServerLevel level, Entry e) {
        // Clears a 7x7x4 stage. UPDATE_CLIENTS | UPDATE_KNOWN_SHAPE sends changes to clients
        // without neighbour shape updates.
        for (int x = -3; x <= 3; x++)
            for (int z = -3; z <= 3; z++)
                for (int y = Y; y <= Y + 3; y++)
                    level.setBlock(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        // An id the registry does not know comes back as air, so it is reported as missing rather
        // than placed.
        Block b = BuiltInRegistries.BLOCK.getValue(Identifier.parse(e.id));
        if (b == null || b == Blocks.AIR) { REPORT.add("missing " + e.id); return; }
        BlockState st = b.defaultBlockState();
        // South facing is only a default; a facing entry in props overrides it below.
        if (st.hasProperty(BlockStateProperties.HORIZONTAL_FACING))
            st = st.setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH);
        // An empty props string splits to one empty token, which the eq <= 0 check skips, as it
        // does tokens with no key. Unknown property names are ignored.
        for (String kv : e.props.split(",")) {
            int eq = kv.indexOf('=');
            if (eq <= 0) continue;
            Property<?> prop = st.getBlock().getStateDefinition().getProperty(kv.substring(0, eq));
            if (prop == null) continue;
            st = with(st, prop, kv.substring(eq + 1));
        }
        try {
            // The main block goes at the stage centre. Once placed and reported, a later failure
            // in the extras adds a FAIL line but leaves the block standing.
            level.setBlock(new BlockPos(0, Y, 0), st, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            REPORT.add(index + " " + e.id + " " + st);
            // optional pedestals / paired parts: "x,y,z=block[props]|..."
            for (String part : e.extra.split("\\|")) {
                int eq = part.indexOf('=');
                if (eq <= 0) continue;
                // With "0,-1,0=minecraft:stone_slab[type=top]", the coordinates are 0, -1, 0, the
                // id is minecraft:stone_slab and the properties are type=top. The block is set at
                // (0, Y - 1, 0), because the y offset is relative to Y.
                String[] at = part.substring(0, eq).split(",");
                String spec = part.substring(eq + 1);
                String id = spec.contains("[") ? spec.substring(0, spec.indexOf('[')) : spec;
                String pr = spec.contains("[") ? spec.substring(spec.indexOf('[') + 1, spec.lastIndexOf(']')) : "";
                BlockState ps = BuiltInRegistries.BLOCK.getValue(Identifier.parse(id)).defaultBlockState();
                for (String kv : pr.split(",")) {
                    int e2 = kv.indexOf('=');
                    if (e2 <= 0) continue;
                    Property<?> pp = ps.getBlock().getStateDefinition().getProperty(kv.substring(0, e2));
                    if (pp != null) ps = with(ps, pp, kv.substring(e2 + 1));
                }
                // Missing or non-numeric coordinates throw here and end the extras loop through
                // the catch below.
                level.setBlock(new BlockPos(Integer.parseInt(at[0].trim()),
                        Y + Integer.parseInt(at[1].trim()),
                        Integer.parseInt(at[2].trim())), ps, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            }
        } catch (RuntimeException ex) {
            REPORT.add("FAIL " + e.id + " " + ex);
        }
    }

    /**
     * Binding T lets the parsed value from getValue be passed to setValue. A value the property
     * cannot parse leaves the state unchanged.
     */
    private static <T extends Comparable<T>> BlockState with(BlockState s, Property<T> p, String v) {
        return p.getValue(v).map(val -> s.setValue(p, val)).orElse(s);
    }

    /**
     * Called on the client thread, either after the last entry or after the idle timeout.
     */
    private static void finish(Minecraft mc) {
        try {
            // One report entry per line: placed entries with index and final state, plus missing
            // and FAIL lines.
            Files.write(Path.of(mc.gameDirectory.getPath(), "dtc_gallery.txt"), REPORT, StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOG.error("[gallery] report", e);
        }
        // tick is only read before setUp, where this value keeps it far below 40.
        tick = -1073741824;
        mc.stop();
    }

    /**
     * One gallery line: block id, comma-separated properties, camera size factor and the
     * extra-block spec.
     */
    private record Entry(String id, String props, double size, String extra) {
    }
}
