/*
 * Defines a decorative lamp block whose state properties, default state, outline, collision,
 * support and placement all depend on the form of its LampSpec and on whether it is the wired
 * variant. Instances must be built through create, which parks the spec and wired flag in a
 * thread-local so that the Block super constructor can build the state definition before the
 * fields exist. quarters turns a state into quarter turns about X and Y, which turn, rotatedBox
 * and nodeBox apply to model boxes in 0–16 pixel units. Collision prefers boxes from a bundled
 * lamp_collision.json table and falls back to the rotated spec shapes.
 */
package de.calsator.deko.light;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.slf4j.LoggerFactory;

/**
 * Deko-Lampe. Bauform und Formen kommen aus der {@link LampSpec}; die
 * {@code _wired}-Variante hat ein BlockEntity fuer den Stromanschluss.
 */
public class LampBlock extends Block {

    /** Schadensstufe 0 (ganz) bis 3. */
    public static final IntegerProperty DAMAGE = IntegerProperty.create("damage", 0, 3);
    /** Leuchtet sie? (Lampen ohne Draht) */
    public static final BooleanProperty LIT = BlockStateProperties.LIT;
    /** Strom liegt an? ({@code _wired}-Lampen) */
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    /** Horizontale Ausrichtung. */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    /** Horizontale Achse (CEIL_AXIS). */
    public static final EnumProperty<Direction.Axis> AXIS_XZ = BlockStateProperties.HORIZONTAL_AXIS;
    /** Hybrid_3: Wand / Decke / Boden. */
    public static final EnumProperty<LampMount> MOUNT3 =
            EnumProperty.create("mount", LampMount.class, LampMount.WALL, LampMount.CEILING, LampMount.FLOOR);
    /** Panel: Decke / Boden / Wand. */
    public static final EnumProperty<LampMount> MOUNT_PANEL =
            EnumProperty.create("mount", LampMount.class, LampMount.CEILING, LampMount.FLOOR, LampMount.WALL);

    /** Reicht Spec und Draht an Konstruktor und createBlockStateDefinition durch,
     *  die laufen, bevor die Felder gesetzt sind. */
    private record Pending(LampSpec spec, boolean wired) {}
    /**
     * Set only while create runs on the calling thread. Both the constructor and
     * createBlockStateDefinition read it, and the finally in create clears it so that a later
     * construction on the same thread cannot see stale values.
     */
    private static final ThreadLocal<Pending> PENDING = new ThreadLocal<>();

    public final LampSpec spec;
    public final boolean wired;

    /** Gedrehte Formen je Schadensstufe und Lage, einmal berechnet. */
    private final Map<Integer, VoxelShape> shapes = new ConcurrentHashMap<>();

    /**
     * Sets PENDING and then constructs Wired or a plain LampBlock, so the constructor and
     * createBlockStateDefinition see the same spec and flag; the finally clears it even if
     * construction throws.
     */
    public static LampBlock create(LampSpec spec, boolean wired, BlockBehaviour.Properties props) {
        PENDING.set(new Pending(spec, wired));
        try {
            return wired ? new Wired(props) : new LampBlock(props);
        } finally {
            PENDING.remove();
        }
    }

    /** Wired-Variante mit BlockEntity fuer den Stromanschluss. */
    public static final class Wired extends LampBlock implements EntityBlock {
        Wired(BlockBehaviour.Properties props) { super(props); }
        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            // Each wired lamp position gets its own LampBlockEntity; the plain variant does not
            // implement EntityBlock and so has none.
            return new LampBlockEntity(pos, state);
        }
    }

    /**
     * Requires PENDING to be set, that is, a call through create; otherwise PENDING.get() is null
     * and reading p.spec() throws a NullPointerException. The default state only sets properties
     * that createBlockStateDefinition added for the same form, because setValue on an absent
     * property fails.
     */
    protected LampBlock(BlockBehaviour.Properties props) {
        super(props);
        Pending p = PENDING.get();
        this.spec = p.spec();
        this.wired = p.wired();
        BlockState d = stateDefinition.any().setValue(DAMAGE, 0);
        // Lampen ohne Draht starten an, Wired-Lampen ohne Strom.
        d = wired ? d.setValue(POWERED, false) : d.setValue(LIT, true);
        // CEIL, HEAD and POLE have no orientation property and keep the state as it is.
        d = switch (spec.form()) {
            case MOUNT3 -> d.setValue(FACING, Direction.NORTH).setValue(MOUNT3, LampMount.WALL);
            case PANEL -> d.setValue(FACING, Direction.NORTH).setValue(MOUNT_PANEL, LampMount.CEILING);
            case CEIL_AXIS -> d.setValue(AXIS_XZ, Direction.Axis.Z);
            case WALL, CEIL_FACING, FLOOR_FACING, HEAD_FACING -> d.setValue(FACING, Direction.NORTH);
            default -> d;
        };
        registerDefaultState(d);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        // Kommt aus PENDING: im Super-Konstruktor steht "spec" noch auf null.
        Pending p = PENDING.get();
        // Every lamp has DAMAGE, followed by exactly one of POWERED (wired) or LIT (unwired); this
        // is why lightOf and isOn check LIT first and fall back to POWERED.
        b.add(DAMAGE);
        b.add(p.wired() ? POWERED : LIT);
        // MOUNT3 and MOUNT_PANEL share the name "mount" but list their values in different orders;
        // each form adds at most one of them.
        switch (p.spec().form()) {
            case MOUNT3 -> b.add(FACING, MOUNT3);
            case PANEL -> b.add(FACING, MOUNT_PANEL);
            case WALL, CEIL_FACING, FLOOR_FACING, HEAD_FACING -> b.add(FACING);
            case CEIL_AXIS -> b.add(AXIS_XZ);
            default -> { }
        }
    }

    /** Lichtemission je Zustand. */
    public static int lightOf(int base, BlockState s) {
        // Worked numbers: with base 15, a lamp that is on gives 15 at damage 0, 12 at damage 1 and
        // 0 at damage 2 or 3. With base 2 at damage 1, max clamps -1 to 0. A lamp that is off
        // gives 0 at any damage.
        int dmg = s.getValue(DAMAGE);
        boolean an = s.hasProperty(LIT) ? s.getValue(LIT) : (s.hasProperty(POWERED) && s.getValue(POWERED));
        if (!an || dmg >= 2) return 0;
        return dmg == 1 ? Math.max(0, base - 3) : base;
    }

    /**
     * Uses the same on test as lightOf: LIT if present, else POWERED, else off.
     */
    public static boolean isOn(BlockState s) {
        return s.hasProperty(LIT) ? s.getValue(LIT) : (s.hasProperty(POWERED) && s.getValue(POWERED));
    }

    /** Lampe ohne Draht? */
    public boolean isGrid() { return !wired; }

    /**
     * Lage der Lampe als Drehungen des Modells.
     *
     * @return {Mast, Blickwinkel} in Vierteldrehungen (um X, dann um Y).
     */
    public int[] quarters(BlockState s) {
        // mast counts quarter turns about X, which tilt the model, and blick counts quarter turns
        // about Y. Both stay within 0..3, which the cache key in shape relies on.
        int mast = 0, blick = 0;
        switch (spec.form()) {
            case MOUNT3 -> {
                LampMount m = s.getValue(MOUNT3);
                // For MOUNT3 the wall pose is the model's rest pose; a ceiling mount tilts it one
                // quarter turn and a floor mount three.
                mast = m == LampMount.WALL ? 0 : m == LampMount.CEILING ? 1 : 3;
                blick = quarter(s.getValue(FACING));
            }
            case PANEL -> {
                LampMount m = s.getValue(MOUNT_PANEL);
                // For PANEL the ceiling pose is the rest pose; a floor panel is a half turn and a
                // wall panel three quarter turns.
                mast = m == LampMount.CEILING ? 0 : m == LampMount.FLOOR ? 2 : 3;
                // hoch/runter dreht nichts; nur an der WAND zaehlt FACING
                blick = (m == LampMount.WALL) ? quarter(s.getValue(FACING)) : 0;
            }
            case WALL, CEIL_FACING, FLOOR_FACING, HEAD_FACING ->
                    blick = quarter(s.getValue(FACING));
            case CEIL_AXIS ->
                    blick = (s.getValue(AXIS_XZ) == Direction.Axis.X) ? 1 : 0;
            default -> { }
        }
        return new int[]{mast, blick};
    }

    /**
     * Maps NORTH to 0, EAST to 1, SOUTH to 2 and WEST to 3; UP and DOWN fall into the default of
     * 0.
     */
    static int quarter(Direction d) {
        return switch (d) {
            case EAST -> 1;
            case SOUTH -> 2;
            case WEST -> 3;
            default -> 0;
        };
    }

    /**
     * Both take a point in 0–16 pixel space and return a new array, leaving the input unchanged.
     * Example for turnX: (0,2,16) becomes (0,16,14).
     */
    static double[] turnX(double[] b) { return new double[]{b[0], b[2], 16 - b[1]}; } /* (x,y,z)→(x,z,16-y) */
    static double[] turnY(double[] b) { return new double[]{16 - b[2], b[1], b[0]}; } /* (x,y,z)→(16-z,y,x) */

    /**
     * Applies all X turns before all Y turns, matching the order that quarters documents; the two
     * kinds of turn do not commute, so the order matters. Example: mast 1 and blick 1 send (0,0,0)
     * through turnX to (0,0,16) and then through turnY back to (0,0,0).
     */
    static double[] turn(double[] b, int mast, int blick) {
        for (int i = 0; i < mast; i++) b = turnX(b);
        for (int i = 0; i < blick; i++) b = turnY(b);
        return b;
    }

    /**
     * Unions every rotated box into one shape and optimizes the result; an empty list yields an
     * empty shape.
     */
    private static VoxelShape rotated(java.util.List<double[]> boxes, int mast, int blick) {
        VoxelShape out = Shapes.empty();
        for (double[] b : boxes) out = Shapes.or(out, rotatedBox(b, mast, blick));
        return out.optimize();
    }

    /**
     * Only two opposite corners are rotated, so the new minimum and maximum on each axis must be
     * recomputed from both. Example: the box (0,0,0)-(16,2,16) with mast 1 gives corners (0,0,16)
     * and (16,16,14), hence the box (0,0,14)-(16,16,16).
     */
    private static VoxelShape rotatedBox(double[] b, int mast, int blick) {
        double[] p = turn(new double[]{b[0], b[1], b[2]}, mast, blick);
        double[] q = turn(new double[]{b[3], b[4], b[5]}, mast, blick);
        double nx = Math.min(p[0], q[0]), X = Math.max(p[0], q[0]);
        double ny = Math.min(p[1], q[1]), Y = Math.max(p[1], q[1]);
        double nz = Math.min(p[2], q[2]), Z = Math.max(p[2], q[2]);
        // Eine gedrehte Flaeche darf nicht verschwinden, auch wenn das Modell bei dieser
        // Lage hauchduenn ist.
        return Block.box(nx, ny, nz, Math.max(X, nx + 0.05), Math.max(Y, ny + 0.05), Math.max(Z, nz + 0.05));
    }

    /**
     * Selectors 0, 1 and 2 pick the visible shapes (intact, broken, torn); 3 picks the spec's
     * collision list, and any other value picks its torn collision list. The cache key packs
     * selector, mast and blick as decimal digits, so selector 2, mast 1 and blick 3 give 213. The
     * key stays unique because mast and blick never exceed 3.
     */
    private VoxelShape shape(int dmg, BlockState s) {
        int[] q = quarters(s);
        int key = dmg * 100 + q[0] * 10 + q[1];
        return shapes.computeIfAbsent(key, k -> switch (dmg) {
            case 0 -> rotated(List.of(spec.shape()), q[0], q[1]);
            case 1 -> rotated(List.of(spec.shapeBroken()), q[0], q[1]);
            case 2 -> rotated(List.of(spec.shapeTorn()), q[0], q[1]);
            case 3 -> rotated(spec.collision(), q[0], q[1]);
            default -> rotated(spec.collisionTorn(), q[0], q[1]);
        });
    }

    /** Umriss der Hitbox je Schadensstufe. */
    @Override
    protected VoxelShape getShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext ctx) {
        // Outline selector by damage: damage 0 and 1 use the intact shape, 2 the broken shape and
        // 3 the torn shape.
        int d = s.getValue(DAMAGE);
        return shape(d >= 3 ? 2 : (d == 2 ? 1 : 0), s);
    }

    /** Kollisionsform je Zustand aus der Tabelle, einmal berechnet. */
    private final java.util.Map<BlockState, VoxelShape> collByState = new java.util.concurrent.ConcurrentHashMap<>();

    /** Kollisionstabelle aller Lampen, einmal geladen: Lampen-Id → Zustandsschluessel → Boxen. */
    private static volatile java.util.Map<String, java.util.Map<String, double[][]>> collTable;

    @SuppressWarnings("unchecked")
    private static java.util.Map<String, java.util.Map<String, double[][]>> collTable() {
        // Loads the table lazily; the volatile field publishes the finished map to other threads.
        // A missing resource leaves the table empty, and a read or parse error keeps whatever
        // forms were added before it and logs a warning. Once stored, the map is returned from
        // then on.
        java.util.Map<String, java.util.Map<String, double[][]>> t = collTable;
        if (t != null) return t;
        java.util.Map<String, java.util.Map<String, double[][]>> m = new java.util.HashMap<>();
        try (var in = LampBlock.class.getResourceAsStream(
                "/b7_decor/lamp_collision.json")) {
            if (in != null) {
                JsonObject o = com.google.gson.JsonParser.parseReader(
                        new java.io.InputStreamReader(in,
                                java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
                // Expected layout: the top level is keyed by lamp id, with "_wired" appended for
                // wired lamps. Each id maps a state key from collKey to an array of boxes, and the
                // first six numbers of each box are read as minX, minY, minZ, maxX, maxY, maxZ in
                // pixel units.
                for (var form : o.entrySet()) {
                    java.util.Map<String, double[][]> bausteine = new java.util.HashMap<>();
                    for (var e : form.getValue().getAsJsonObject().entrySet()) {
                        JsonArray arr = e.getValue().getAsJsonArray();
                        double[][] boxen = new double[arr.size()][6];
                        for (int i = 0; i < arr.size(); i++) {
                            JsonArray b = arr.get(i).getAsJsonArray();
                            for (int k = 0; k < 6; k++) boxen[i][k] = b.get(k).getAsDouble();
                        }
                        bausteine.put(e.getKey(), boxen);
                    }
                    m.put(form.getKey(), bausteine);
                }
            }
        } catch (Exception ex) {
            LoggerFactory.getLogger("b7_deko")
                    .warn("Block 7 Deko: lamp_collision.json nicht lesbar, alte Lampen-Kollision", ex);
        }
        return collTable = m;
    }

    /** Schluessel eines Zustands ({@code damage=0,facing=north}), sortiert.
     *  lit/powered/waterlogged zaehlen nicht: die Kollision bleibt, wenn die
     *  Lampe brennt. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static String collKey(BlockState s) {
        // Example: a WALL-form lamp at damage 1 facing north yields "damage=1,facing=north".
        // Sorting makes the key independent of the order in which the state lists its properties.
        java.util.List<String> p = new java.util.ArrayList<>();
        for (Property prop : s.getProperties()) {
            String n = prop.getName();
            if (n.equals("lit") || n.equals("powered") || n.equals("waterlogged")) continue;
            p.add(n + "=" + prop.getName(s.getValue(prop)));
        }
        java.util.Collections.sort(p);
        return String.join(",", p);
    }

    /**
     * Cached per exact state, and the table is looked up by spec id plus "_wired" for the wired
     * variant. A state with no entry gets the NO_TABLE marker, while an entry with an empty box
     * list gives an empty shape, meaning no collision at all.
     */
    private VoxelShape formCollision(BlockState s) {
        return collByState.computeIfAbsent(s, st -> {
            var boxes = collTable().get(spec.id() + (wired ? "_wired" : ""));
            var b = boxes == null ? null : boxes.get(collKey(st));
            if (b == null) return NO_TABLE;
            VoxelShape acc = Shapes.empty();
            for (double[] bx : b) acc = Shapes.or(acc,
                    Block.box(bx[0], bx[1], bx[2], bx[3], bx[4], bx[5]));
            return acc.optimize();
        });
    }

    /**
     * When B7LampenKollision.ohne returns true for this block, state and context, the lamp has no
     * collision. Otherwise table shapes win; without an entry, damage 3 uses the spec's torn
     * collision and lower damage its normal collision. A projectile hitting a lamp at damage 0 or
     * 1 gets the intact visible shape instead.
     */
    private VoxelShape b7$getCollisionShapeOrig(BlockState s, BlockGetter l, BlockPos p, CollisionContext ctx) {
        if (B7LampenKollision.ohne(this, s, ctx)) return Shapes.empty();
        int d = s.getValue(DAMAGE);
        // Formen aus lamp_collision.json; ohne Eintrag die gedrehten Formen der Spec.
        VoxelShape form = formCollision(s);
        // NO_TABLE is compared by reference, so a real table shape of the same size is still used.
        VoxelShape coll = form != NO_TABLE ? form : shape(d >= 3 ? 4 : 3, s);
        // Projektile treffen eine wenig beschaedigte Lampe an ihrer sichtbaren Form.
        if (d < 2 && ctx instanceof net.minecraft.world.phys.shapes.EntityCollisionContext ec
                && ec.getEntity() instanceof net.minecraft.world.entity.projectile.Projectile) {
            return shape(0, s);
        }
        return coll;
    }

    /** Markiert: kein Tabelleneintrag fuer diesen Zustand. */
    private static final VoxelShape NO_TABLE =
            Block.box(0,0,0, 0.001,0.001,0.001);

    /** Nur Panels verdecken als voller Block. */
    private VoxelShape b7$getOcclusionShapeOrig(BlockState s) {
        return spec.form() == LampForm.PANEL ? Shapes.block() : Shapes.empty();
    }

    /** Anschlussknoten im Block, mit der Lampe gedreht. */
    public AABB nodeBox(BlockState s) {
        // The node point from the spec is rotated like the model, divided by 16 into block units
        // and wrapped in a cube of half size 0.07, so 0.14 blocks across. Example: a node at
        // (8,8,16) with blick 1 turns into (0,8,8), giving a cube centered at (0,0.5,0.5).
        int[] q = quarters(s);
        double[] n = turn(spec.node().clone(), q[0], q[1]);
        double x = n[0] / 16, y = n[1] / 16, z = n[2] / 16, h = 0.07;
        return new AABB(x - h, y - h, z - h, x + h, y + h, z + h);
    }

    /** Woran die Lampe haengt; null, wenn sie keinen Halt braucht. */
    public Direction supportDir(BlockState s) {
        // For WALL, FACING points away from the wall, so the support lies opposite it. PANEL and
        // POLE return null and need no support, so canSurvive accepts them anywhere and
        // updateShape leaves them alone.
        return switch (spec.form()) {
            case MOUNT3 -> switch (s.getValue(MOUNT3)) {
                case WALL -> s.getValue(FACING).getOpposite();
                case CEILING -> Direction.UP;
                case FLOOR -> Direction.DOWN;
            };
            case WALL -> s.getValue(FACING).getOpposite();
            case CEIL, CEIL_AXIS, CEIL_FACING -> Direction.UP;
            case HEAD, HEAD_FACING, FLOOR_FACING -> Direction.DOWN;
            case PANEL, POLE -> null;
        };
    }

    @Override
    protected boolean canSurvive(BlockState s, LevelReader l, BlockPos p) {
        // A null support direction always survives. Otherwise the neighbor on that side must not
        // be air, and it must either present a sturdy face toward the lamp or have any non-empty
        // collision shape, so a thin block with some collision can still hold the lamp.
        Direction dir = supportDir(s);
        if (dir == null) return true;
        BlockPos a = p.relative(dir);
        BlockState it = l.getBlockState(a);
        // Feste Flaeche oder wenigstens irgendeine Kollisionsform.
        return !it.isAir() && (it.isFaceSturdy(l, a, dir.getOpposite())
                || !it.getCollisionShape(l, a).isEmpty());
    }

    /** Zustand beim Setzen; null, wenn die Lampe hier keinen Halt findet. */
    private BlockState b7$getStateForPlacementOrig(BlockPlaceContext c) {
        // Returns the first orientation that can survive, or null to cancel placement;
        // getStateForPlacement passes this result on to B7LampenLicht.setzen.
        Level level = c.getLevel();
        BlockPos pos = c.getClickedPos();
        Direction h = c.getHorizontalDirection();
        BlockState s = defaultBlockState();

        switch (spec.form()) {
            case MOUNT3 -> {
                // Blickrichtungen der Reihe nach, die erste mit Halt gewinnt.
                for (Direction d : c.getNearestLookingDirections()) {
                    // Looking up gives a ceiling mount and looking down a floor mount, both facing
                    // back toward the player. A horizontal look mounts the lamp on the wall ahead,
                    // so looking north gives FACING south and support to the north.
                    BlockState cand = d == Direction.UP
                            ? s.setValue(MOUNT3, LampMount.CEILING).setValue(FACING, h.getOpposite())
                            : d == Direction.DOWN
                                ? s.setValue(MOUNT3, LampMount.FLOOR).setValue(FACING, h.getOpposite())
                                : s.setValue(MOUNT3, LampMount.WALL).setValue(FACING, d.getOpposite());
                    if (cand.canSurvive(level, pos)) return cand;
                }
                return null;
            }
            case PANEL -> {
                // PANEL skips canSurvive because it needs no support. Clicking the underside of a
                // block gives a ceiling panel, clicking the top gives a floor panel, and clicking
                // a side gives a wall panel.
                Direction face = c.getClickedFace();
                // An der Wand zeigt FACING von der Wand weg.
                return face == Direction.DOWN
                        ? s.setValue(MOUNT_PANEL, LampMount.CEILING).setValue(FACING, h.getOpposite())
                        : face == Direction.UP
                            ? s.setValue(MOUNT_PANEL, LampMount.FLOOR).setValue(FACING, h.getOpposite())
                            : s.setValue(MOUNT_PANEL, LampMount.WALL).setValue(FACING, face);
            }
            case CEIL_AXIS -> {
                // The axis follows the player's horizontal direction, so looking east or west
                // gives axis X.
                BlockState cand = s.setValue(AXIS_XZ, h.getAxis());
                return cand.canSurvive(level, pos) ? cand : null;
            }
            case WALL -> {
                // Vertical look directions are skipped, and the first horizontal one whose wall
                // can hold the lamp wins, with FACING pointing away from that wall.
                for (Direction d : c.getNearestLookingDirections()) {
                    if (d.getAxis().isHorizontal()) {
                        BlockState cand = s.setValue(FACING, d.getOpposite());
                        if (cand.canSurvive(level, pos)) return cand;
                    }
                }
                return null;
            }
            case CEIL, HEAD, POLE -> {
                // Unoriented forms keep the default state and are placed only if their support
                // holds: the ceiling for CEIL, the block below for HEAD. POLE always passes.
                return s.canSurvive(level, pos) ? s : null;
            }
            case CEIL_FACING, FLOOR_FACING, HEAD_FACING -> {
                // Turns the lamp toward the player before checking its support.
                BlockState cand = s.setValue(FACING, h.getOpposite());
                return cand.canSurvive(level, pos) ? cand : null;
            }
        }
        return null;
    }

    /** Wird der Block am Halt zu Luft, verschwindet die Lampe. */
    @Override
    protected BlockState updateShape(BlockState s, LevelReader l, ScheduledTickAccess tk,
                                     BlockPos p, Direction dir, BlockPos p2, BlockState n, RandomSource r) {
        // Only a neighbor change on the support side counts, and only when that neighbor becomes
        // air; a non-air neighbor never removes the lamp here.
        Direction support = supportDir(s);
        if (support != null && dir == support && n.isAir()) return Blocks.AIR.defaultBlockState();
        return super.updateShape(s, l, tk, p, dir, p2, n, r);
    }

    @Override
    protected BlockState rotate(BlockState s, Rotation rot) {
        // FACING turns with the rotation. AXIS_XZ swaps only on quarter turns, because a half turn
        // leaves a horizontal axis unchanged.
        if (s.hasProperty(FACING)) s = s.setValue(FACING, rot.rotate(s.getValue(FACING)));
        if (s.hasProperty(AXIS_XZ) && (rot == Rotation.CLOCKWISE_90 || rot == Rotation.COUNTERCLOCKWISE_90))
            s = s.setValue(AXIS_XZ, s.getValue(AXIS_XZ) == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X);
        return s;
    }

    @Override
    protected BlockState mirror(BlockState s, Mirror m) {
        // Mirroring is applied as the rotation the mirror implies for the current facing; states
        // without FACING, CEIL_AXIS included, are returned unchanged.
        return s.hasProperty(FACING) ? s.rotate(m.getRotation(s.getValue(FACING))) : s;
    }

    @Override
    protected ItemStack getCloneItemStack(LevelReader l, BlockPos p, BlockState s, boolean f) {
        // Returns a new stack of the item that LampRegistry.itemFor gives for this block, whatever
        // the state.
        return new ItemStack(LampRegistry.itemFor(this));
    }

    /** Funken und Knistern, solange die Lampe kaputt (Stufe 1) und an ist. */
    @Override
    public void animateTick(BlockState s, Level l, BlockPos pos, RandomSource r) {
        // Runs only at damage 1 while the lamp is on, and then on about half of the calls, when
        // nextInt(2) is 0.
        if (s.getValue(DAMAGE) != 1 || !isOn(s) || r.nextInt(2) != 0) return;
        // Mitte der Lampenform, mit der Lampe gedreht.
        double[] b = spec.shape();
        // The center of the intact shape box is rotated like the model and divided by 16, so the
        // sparks start at the lamp body in world coordinates.
        double[] cen = turn(new double[]{(b[0]+b[3])/2, (b[1]+b[4])/2, (b[2]+b[5])/2},
                quarters(s)[0], quarters(s)[1]);
        double wx = pos.getX() + cen[0]/16, wy = pos.getY() + cen[1]/16,
               wz = pos.getZ() + cen[2]/16;
        // Spawns two to four sparks, each within ±0.1 blocks of the center with a small random
        // velocity. The crackle is quiet, at volume 0.12, with a pitch between 1.5 and 2.0.
        int n = 2 + r.nextInt(3);
        for (int i = 0; i < n; i++) {
            l.addParticle(ParticleTypes.ELECTRIC_SPARK,
                    wx + (r.nextDouble() - 0.5) * 0.2,
                    wy + (r.nextDouble() - 0.5) * 0.2,
                    wz + (r.nextDouble() - 0.5) * 0.2,
                    (r.nextDouble() - 0.5) * 0.3, r.nextDouble() * 0.2, (r.nextDouble() - 0.5) * 0.3);
        }
        l.playLocalSound(wx, wy, wz, SoundEvents.REDSTONE_TORCH_BURNOUT, SoundSource.BLOCKS,
                0.12f, 1.5f + r.nextFloat() * 0.5f, false);
    }

    /**
     * This override and the next two compute the lamp's own result first and pass it, with the
     * block and state, to B7LampenLicht, whose return value is what the game receives.
     * useShapeForLightOcclusion hands the decision over to B7LampenLicht completely.
     */
    @Override
    protected VoxelShape getOcclusionShape(BlockState s) {
        return B7LampenLicht.okklusion(this, s, b7$getOcclusionShapeOrig(s));
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext ctx) {
        return B7LampenLicht.kollision(this, s, ctx, b7$getCollisionShapeOrig(s, l, p, ctx));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext c) {
        return B7LampenLicht.setzen(this, c, b7$getStateForPlacementOrig(c));
    }

    @Override
    protected boolean useShapeForLightOcclusion(BlockState s) {
        return B7LampenLicht.lichtform(this, s);
    }
}
