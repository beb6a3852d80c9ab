/*
 * Builds a multi-cell device from a MachineSpec. Each cell is its own block state, carrying a part
 * index, a horizontal FACING, and optional state and leer integer properties whose ranges come
 * from the spec. Block's constructor calls createBlockStateDefinition before subclass fields
 * exist. So create parks the spec in a ThreadLocal, createBlockStateDefinition builds the
 * properties and parks them in a second ThreadLocal, and the constructor reads both; every
 * construction therefore has to go through create. Placement, breaking, state changes, neighbour
 * updates and mirroring all use offset, anchorOf and cells to map part grid coordinates to world
 * positions around the anchor cell.
 */
package de.calsator.deko.machine;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Generisches Mehrblock-Gerät aus einer {@link MachineSpec}: {@code part} benennt die Zelle,
 * {@code FACING} die horizontale Ausrichtung, dazu optional {@code state} und {@code leer}.
 * Die Boxen der Spec liegen in Basisausrichtung {@code facing=NORTH}.
 */
public class MachineBlock extends Block {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    // Konstruktionskontext: createBlockStateDefinition laeuft im super-Konstruktor, bevor Felder
    // gesetzt sind; Spec und die dort erzeugten Properties kommen deshalb ueber ThreadLocals.
    private static final ThreadLocal<MachineSpec> PENDING = new ThreadLocal<>();
    private static final ThreadLocal<IntegerProperty[]> PENDING_PROPS = new ThreadLocal<>();

    /**
     * This field initializer runs after super(props) returns but still inside create, so PENDING
     * is still set.
     */
    public final MachineSpec spec = PENDING.get();
    /** Zellindex 0..N-1. */
    public final IntegerProperty part;
    /** Maschinenzustand 0..k-1; null bei k=1. Bestimmt Geometrie und Licht. */
    public final IntegerProperty state;
    /** Optionale leer-Bits; null wenn die Spec keine fuehrt. */
    public final IntegerProperty leer;

    /** shapes[state][facingIdx][part], je Ausrichtung vorberechnet. */
    private final VoxelShape[][][] shapes;

    /**
     * Uses the plain constructor as the factory.
     */
    public static MachineBlock create(MachineSpec spec, BlockBehaviour.Properties props) {
        return create(spec, props, MachineBlock::new);
    }

    /** Baut den Block mit gesetztem Konstruktionskontext; die Fabrik erlaubt Subklassen. */
    public static <B extends MachineBlock> B create(MachineSpec spec, BlockBehaviour.Properties props,
            Function<BlockBehaviour.Properties, B> factory) {
        // Both ThreadLocals are cleared in finally, so a failing construction leaves no stale spec
        // for the next block built on this thread.
        PENDING.set(spec);
        try {
            return factory.apply(props);
        } finally {
            PENDING.remove();
            PENDING_PROPS.remove();
        }
    }

    /**
     * By the time super returns, PENDING_PROPS holds the part, state and leer properties built in
     * createBlockStateDefinition. The default state faces north, uses the anchor part, and has
     * state 0 and leer 0.
     */
    protected MachineBlock(BlockBehaviour.Properties props) {
        super(props);
        IntegerProperty[] ps = PENDING_PROPS.get();
        this.part = ps[0];
        this.state = ps[1];
        this.leer = ps[2];

        BlockState def = stateDefinition.any().setValue(FACING, Direction.NORTH)
                .setValue(part, spec.anchor());
        if (state != null) def = def.setValue(state, 0);
        if (leer != null) def = def.setValue(leer, 0);
        registerDefaultState(def);

        // Shapes are built for every part value. With a single-part spec, value 1 exists only for
        // the property and reuses part 0's boxes through the clamp on the last part index.
        int n = Math.max(2, spec.parts()); // die part-Property hat immer mindestens zwei Werte
        shapes = new VoxelShape[spec.states][][];
        for (int st = 0; st < spec.states; st++) {
            List<List<double[]>> bs = spec.boxesByState.get(st);
            // Zustaende ohne eigene Boxen teilen die Formen von Zustand 0
            if (st > 0 && bs == spec.boxes) { shapes[st] = shapes[0]; continue; }
            // The four facing slots are indexed by get2DDataValue, the same index getShape uses.
            shapes[st] = new VoxelShape[4][n];
            for (Direction d : Direction.Plane.HORIZONTAL)
                for (int p = 0; p < n; p++)
                    shapes[st][d.get2DDataValue()][p] = buildShape(bs.get(Math.min(p, spec.parts() - 1)), d);
        }
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        MachineSpec sp = PENDING.get();
        // Each property range comes from the spec. leer holds bit combinations, so 3 leer bits
        // give values 0..7. With one state, no state property exists at all.
        IntegerProperty p = IntegerProperty.create("part", 0, Math.max(1, sp.parts() - 1));
        IntegerProperty s = sp.states > 1 ? IntegerProperty.create("state", 0, sp.states - 1) : null;
        IntegerProperty l = sp.leerBits > 0 ? IntegerProperty.create("leer", 0, (1 << sp.leerBits) - 1) : null;
        PENDING_PROPS.set(new IntegerProperty[]{p, s, l});
        b.add(FACING, p);
        if (s != null) b.add(s);
        if (l != null) b.add(l);
    }

    // ---- Geometrie-Ausrichtung ----

    /** Basis-XZ (u=x, v=z) in die gegebene Ausrichtung drehen. */
    private static double[] rot(double u, double v, Direction f) {
        // Rotates a point in pixel space around the cell centre. For example, the north-based
        // point (2, 0) facing EAST becomes (16, 2).
        return switch (f) {
            case EAST -> new double[]{16 - v, u};
            case SOUTH -> new double[]{16 - u, 16 - v};
            case WEST -> new double[]{v, 16 - u};
            default -> new double[]{u, v};
        };
    }

    /**
     * Each box is [x0, y0, z0, x1, y1, z1] in pixels. The corners are re-sorted after rotation
     * because turning can swap min and max. Boxes are clipped to this cell, so x 12..20 becomes
     * 12..16. Boxes left thinner than 0.01 px are dropped.
     */
    private static VoxelShape buildShape(List<double[]> boxes, Direction facing) {
        VoxelShape shape = Shapes.empty();
        for (double[] bx : boxes) {
            double[] a = rot(bx[0], bx[2], facing);
            double[] b = rot(bx[3], bx[5], facing);
            double x0 = Math.max(0, Math.min(a[0], b[0]));
            double x1 = Math.min(16, Math.max(a[0], b[0]));
            double z0 = Math.max(0, Math.min(a[1], b[1]));
            double z1 = Math.min(16, Math.max(a[1], b[1]));
            double y0 = Math.max(0, bx[1]);
            double y1 = Math.min(16, bx[4]);
            if (x1 - x0 < 0.01 || y1 - y0 < 0.01 || z1 - z0 < 0.01) continue;
            shape = Shapes.or(shape, Block.box(x0, y0, z0, x1, y1, z1));
        }
        return shape.optimize();
    }

    /** Teilposition (fx,py,pz) -> Versatz zum Anker, gedreht nach FACING. */
    public BlockPos offset(int fx, int py, int pz, Direction facing) {
        // Grid coordinates are taken relative to the anchor cell and then turned. For example, dx
        // = 1, dz = 0 facing EAST gives (0, dy, 1).
        int dx = fx - spec.px(spec.anchor()), dy = py - spec.py(spec.anchor()), dz = pz - spec.pz(spec.anchor());
        return switch (facing) {
            case EAST -> new BlockPos(-dz, dy, dx);
            case SOUTH -> new BlockPos(-dx, dy, -dz);
            case WEST -> new BlockPos(dz, dy, -dx);
            default -> new BlockPos(dx, dy, dz);
        };
    }

    /** Ankerposition aus beliebigem Teilblock + dessen part-Bit. */
    public BlockPos anchorOf(BlockPos cell, BlockState st) {
        // Inverts offset: subtracting this cell's own turned offset leads back to the anchor,
        // whichever cell is given.
        int p = st.getValue(part);
        return cell.subtract(offset(spec.px(p), spec.py(p), spec.pz(p), st.getValue(FACING)));
    }

    /** Alle Zellen relativ zum Anker (index = part-Bit). */
    public List<BlockPos> cells(BlockPos anchor, Direction facing) {
        // The list index equals the part value, which cellState and placeAll rely on.
        List<BlockPos> out = new ArrayList<>(spec.parts());
        for (int i = 0; i < spec.parts(); i++)
            out.add(anchor.offset(offset(spec.px(i), spec.py(i), spec.pz(i), facing)));
        return out;
    }

    public BlockState cellState(int i, Direction facing, int machineState) {
        BlockState s = defaultBlockState().setValue(FACING, facing).setValue(part, i);
        // The machine state is clamped to the last valid state. leer is taken from the default
        // state, which is 0.
        if (state != null) s = s.setValue(state, Math.min(machineState, spec.states - 1));
        return s;
    }

    // ---- Form/Kollision ----
    @Override
    protected VoxelShape getShape(BlockState st, BlockGetter w, BlockPos pos, CollisionContext ctx) {
        // The state index falls back to 0 when there is no state property. The lookup is an array
        // access into the precomputed shapes.
        return shapes[state == null ? 0 : st.getValue(state)][st.getValue(FACING).get2DDataValue()][st.getValue(part)];
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState st, BlockGetter w, BlockPos pos, CollisionContext ctx) {
        return shapes[state == null ? 0 : st.getValue(state)][st.getValue(FACING).get2DDataValue()][st.getValue(part)];
    }

    // ---- Platzieren/Abbauen ----

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The machine faces the player. The clicked position becomes the anchor. Returning null
        // cancels placement when any other cell is out of world bounds or cannot be replaced.
        Direction facing = ctx.getHorizontalDirection().getOpposite();
        Level level = ctx.getLevel();
        BlockPos anchor = ctx.getClickedPos();
        for (BlockPos c : cells(anchor, facing)) {
            if (c.equals(anchor)) continue;
            if (!level.isInWorldBounds(c) || !level.getBlockState(c).canBeReplaced(ctx)) return null;
        }
        return cellState(spec.anchor(), facing, 0);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Other cells are set only on the server. The anchor at pos already holds its state, so it
        // is skipped.
        if (level.isClientSide()) return;
        placeAll(level, pos, state.getValue(FACING),
                state.getValue(part) == spec.anchor() ? 0 : 0, pos);
    }

    /** Alle Zellen ausser {@code skip} setzen. */
    public void placeAll(LevelAccessor level, BlockPos anchor, Direction facing, int machineState, BlockPos skip) {
        List<BlockPos> cells = cells(anchor, facing);
        for (int i = 0; i < cells.size(); i++)
            if (!cells.get(i).equals(skip))
                level.setBlock(cells.get(i), cellState(i, facing, machineState),
                        Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
    }

    /** Zustand aller Zellen setzen; der Bruchzustand wird auf das Bruchziel des aktuellen Zustands umgeleitet. */
    public void setMachineState(LevelAccessor level, BlockPos anyCell, BlockState st, int machineState) {
        // A request for the break state becomes the current state's break target. For example,
        // with breakState 3 and breakTarget(1) = 2, a request for 3 while in state 1 sets 2. Cells
        // that no longer hold this block are left untouched.
        if (state == null) return; // einstufige Maschinen tragen keinen Zustand
        if (machineState == spec.breakState && spec.breakTarget(st.getValue(state)) >= 0)
            machineState = spec.breakTarget(st.getValue(state));
        List<BlockPos> cells = cells(anchorOf(anyCell, st), st.getValue(FACING));
        for (int i = 0; i < cells.size(); i++) {
            BlockState cur = level.getBlockState(cells.get(i));
            if (cur.getBlock() == this)
                level.setBlock(cells.get(i), cur.setValue(state, machineState),
                        Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        }
    }

    /** Heil, solange der aktuelle Zustand ein Bruchziel hat. */
    public boolean glassIntact(BlockState st) {
        return spec.breakState >= 0 && state != null
                && spec.breakTarget(st.getValue(state)) >= 0;
    }

    /** Bruchziel des aktuellen Zustands; -1 ohne Zustand. */
    public int breakTarget(BlockState st) {
        return state == null ? -1 : spec.breakTarget(st.getValue(state));
    }

    public int machineState(BlockState st) {
        return state == null ? 0 : st.getValue(state);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // On the server, the other cells are cleared with drops suppressed. One item is dropped at
        // the broken cell unless the player is in creative mode, so a whole machine yields exactly
        // one item.
        if (!level.isClientSide()) {
            for (BlockPos c : cells(anchorOf(pos, state), state.getValue(FACING)))
                if (!c.equals(pos) && level.getBlockState(c).getBlock() == this)
                    level.setBlock(c, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | Block.UPDATE_SUPPRESS_DROPS);
            if (!player.isCreative()) Block.popResource(level, pos, new ItemStack(this));
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
                                  BlockPos pos, Direction dir, BlockPos neighborPos, BlockState neighborState,
                                  RandomSource random) {
        // Gehoert die Nachbarposition zur eigenen Gruppe, traegt aber keine Zelle derselben Maschine
        // mehr, wird auch diese Zelle entfernt.
        BlockPos anchor = anchorOf(pos, state);
        Direction f = state.getValue(FACING);
        if (neighborState.getBlock() != this || !anchorOf(neighborPos, neighborState).equals(anchor)) {
            for (BlockPos c : cells(anchor, f))
                if (c.equals(neighborPos)) return Blocks.AIR.defaultBlockState();
        }
        return state;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Only FACING changes on rotation. Part offsets are relative to FACING, so the anchor
        // stays consistent.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        if (mirror == Mirror.NONE) return state;
        // A mirror turns FACING and swaps the cells across the machine's width, so every cell
        // still finds the same anchor.
        int p = state.getValue(part);
        // The x grid index is reflected across the width. With sx = 3, px 0 becomes 2 and px 1
        // stays 1.
        return state.setValue(FACING, mirror.mirror(state.getValue(FACING)))
                .setValue(part, spec.part(spec.sx - 1 - spec.px(p), spec.py(p), spec.pz(p)));
    }

    // ---- Rechtsklick: Zustand umschalten (toggle) oder Hinweis anzeigen ----
    /** Anzahl gesendeter Hinweise. */
    public static final AtomicInteger HINTS_SENT = new AtomicInteger();

    @Override
    protected InteractionResult useWithoutItem(BlockState stIn, Level level, BlockPos pos,
                                              Player player, BlockHitResult hit) {
        if (spec.toggle && state != null) {
            // naechster Zustand mit gleichem Bruchstatus
            int cur = stIn.getValue(state), nxt = cur;
            // The scan walks forward cyclically and stops at the first state whose isBroken result
            // matches the current one. For example, with 4 states of which only 3 is broken, state
            // 2 moves to 0. If no state matches, the click passes.
            for (int d = 1; d < spec.states; d++) {
                int cand = (cur + d) % spec.states;
                if (spec.isBroken(cand) == spec.isBroken(cur)) { nxt = cand; break; }
            }
            if (nxt == cur) return InteractionResult.PASS;
            if (!level.isClientSide()) {
                setMachineState(level, pos, stIn, nxt);
                // The sound id comes from the spec. If it has no registered sound event, the
                // toggle plays nothing.
                var sn = BuiltInRegistries.SOUND_EVENT
                        .getOptional(Identifier.parse(spec.toggleSound));
                sn.ifPresent(s -> level.playSound(null, pos, s,
                        SoundSource.BLOCKS, 0.8f, 1.0f));
            }
            // Both sides return SUCCESS, but only the server changes blocks.
            return InteractionResult.SUCCESS;
        }
        // The message key is message.b7_furniture.machine followed by the hint name. The counter
        // counts server-side sends.
        if (!spec.hint.isEmpty()) {
            if (!level.isClientSide()) {
                player.sendOverlayMessage(Component
                        .translatable("message.b7_furniture.machine." + spec.hint));
                HINTS_SENT.incrementAndGet();
            }
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    // ---- Licht ----
    public static int lightFor(MachineSpec spec, BlockState st) {
        // This method is static and finds the state property by name, because it is called from
        // the block properties and has no block instance. The index is clamped to the light array,
        // so with two light values, state 3 uses light[1].
        if (spec.states <= 1) return spec.light[0];
        for (var p : st.getProperties()) if (p instanceof IntegerProperty ip && "state".equals(p.getName()))
            return spec.light[Math.min(st.getValue(ip), spec.light.length - 1)];
        return spec.light[0];
    }

    /** Lichtstaerke eines Zustands dieses Blocks. */
    public int lightOf(BlockState st) {
        // This is the instance counterpart of lightFor, using this block's own state property and
        // the same clamp.
        return spec.light[state == null ? 0 : Math.min(st.getValue(state), spec.light.length - 1)];
    }
}
