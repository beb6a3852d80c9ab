package de.ixvenia.dtcruinwerk;

import com.mojang.serialization.MapCodec;

import de.calsator.deko.blink.OpenGuard;
import de.ixvenia.dtcruinwerk.loot.NativeLoot;
import de.ixvenia.dtcruinwerk.motion.MotionBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Ein Ruinwerk. Welche Geometrie es hat und ob das Werk sich bewegt, steht im
 * {@linkplain Catalog Katalog} - dieses Block-Skelett ist für beides gleich.
 */
public class RuinwerkBlock extends HorizontalDirectionalBlock {

    /** Ob das Werk aufgefahren ist. Nur die bewegten Ruinwerke tragen diese Eigenschaft. */
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;

    /**
     * Indexed by Direction.get2DDataValue(), which runs 0 to 3 for the four horizontal facings.
     */
    private final VoxelShape[] shapes = new VoxelShape[4]; // Cache je 90°-Schritt
    private final boolean collide;
    private final String fx;
    private final Catalog.Entry entry;

    /**
     * Hält den Katalog-Eintrag, solange der Super-Konstruktor
     * {@link #createBlockStateDefinition} aufruft - dort ist {@link #entry} noch nicht gesetzt.
     */
    private static final ThreadLocal<Catalog.Entry> STAGED = new ThreadLocal<>();

    /**
     * The super constructor calls createBlockStateDefinition before any field here is set, so the
     * entry is handed over through STAGED.
     */
    public RuinwerkBlock(BlockBehaviour.Properties properties, Catalog.Entry entry) {
        super(stage(properties, entry));
        // Cleared as soon as super returns, so the entry does not stay on the thread for the next
        // block built there.
        STAGED.remove();
        this.entry = entry;
        this.collide = entry.collide();
        this.fx = entry.fx();
        // Jede Richtung wird einmal gebaut und danach nur noch nachgeschlagen.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            // Each facing gets the catalog shape turned by entry.turn() extra quarters. With turn
            // 1, the NORTH slot holds the shape built for EAST.
            this.shapes[direction.get2DDataValue()] = buildShape(entry.shape(),
                    turn(direction, entry.turn()));
        }
        BlockState defaults = this.stateDefinition.any().setValue(FACING, Direction.NORTH);
        if (defaults.hasProperty(OPEN)) { // OPEN gibt es nur bei bewegten Einträgen
            defaults = defaults.setValue(OPEN, false);
        }
        this.registerDefaultState(defaults);
    }

    /**
     * Runs as the argument of super(...), the only spot where code can run before the super
     * constructor.
     */
    private static BlockBehaviour.Properties stage(
            BlockBehaviour.Properties properties, Catalog.Entry entry) {
        STAGED.set(entry);
        return properties;
    }

    /** Ob der Block den OPEN-Zustand trägt. */
    public boolean moving() {
        // True only if OPEN was added at definition time, which depends on entry.moving() during
        // construction.
        return this.stateDefinition.getProperties().contains(OPEN);
    }

    /** Nach Katalog-Id. */
    public RuinwerkBlock(String id, BlockBehaviour.Properties properties) {
        this(properties, Catalog.entry(id));
    }

    /** Der Katalog-Eintrag dieses Blocks. */
    public Catalog.Entry entry() { return this.entry; }

    /** A unit codec that always decodes to this same block instance. */
    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return MapCodec.unit(this);
    }

    /** Nur ein Block mit beweglichen Teilen hat den OPEN-Zustand. */
    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
        Catalog.Entry staged = STAGED.get();
        // Without a staged entry, the block gets FACING alone and never OPEN.
        if (staged != null && staged.moving()) builder.add(OPEN);
    }

    /** Solange das Werk offen ist, prüft der nächste Tick, ob es schließen darf. */
    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction direction, BlockPos neighbor, BlockState neighborState, RandomSource random) {
        // Any neighbour update while the block is open brings a check one tick later. Closing
        // happens only in tick.
        if (state.hasProperty(OPEN) && state.getValue(OPEN)) ticks.scheduleTick(pos, this, 1);
        return super.updateShape(state, level, ticks, pos, direction, neighbor, neighborState, random);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // The block stays open while reclamp() or OpenGuard report work left. Without a
        // MotionBlockEntity it closes at once.
        super.tick(state, level, pos, random);
        if (state.hasProperty(OPEN) && state.getValue(OPEN)) {
            if (level.getBlockEntity(pos) instanceof MotionBlockEntity mbe) {
                if (mbe.reclamp()) return;
                if (OpenGuard.anyOpenOrWait(mbe)) return;
            }
            // UPDATE_ALL notifies neighbours and clients. The neighbour update on a closed block
            // schedules nothing more.
            level.setBlock(pos, state.setValue(OPEN, false), Block.UPDATE_ALL);
        }
    }

    /** Die Front schaut zum Spieler, um die Drehung des Katalog-Eintrags zurückgenommen. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Example: a player looking north gives SOUTH. With turn 1, turn(SOUTH, -1) is three
        // clockwise steps, ending at EAST. The EAST slot holds the shape turned one more step to
        // SOUTH, so the front faces the player.
        return this.defaultBlockState().setValue(FACING, turn(context.getHorizontalDirection().getOpposite(), -entry.turn()));
    }

    /** Dreht eine Richtung um {@code steps} Viertel im Uhrzeigersinn. */
    static Direction turn(Direction direction, int steps) {
        Direction current = direction;
        // floorMod keeps the count between 0 and 3 for negative steps, so -1 becomes 3 quarters.
        for (int i = 0, times = Math.floorMod(steps, 4); i < times; i++) current = current.getClockWise();
        return current;
    }

    /** Offen kommt die Form der ausgefahrenen Teile dazu. */
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        VoxelShape base = this.shapes[state.getValue(FACING).get2DDataValue()];
        if (!state.hasProperty(OPEN) || !state.getValue(OPEN)) return base;
        // An open block without a MotionBlockEntity keeps its base shape.
        if (!(level.getBlockEntity(pos) instanceof MotionBlockEntity mbe)) return base;
        return Shapes.or(base, mbe.openShape());
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // Collision never includes the extended parts. If collide is false, nothing blocks
        // movement.
        return this.collide ? this.shapes[state.getValue(FACING).get2DDataValue()] : Shapes.empty();
    }

    /** Das Werk verdeckt nichts. */
    @Override
    protected VoxelShape getOcclusionShape(BlockState state) {
        // With an empty occlusion shape, neighbouring faces are never culled against this block.
        return Shapes.empty();
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState state) {
        // Sky light passes through unchanged.
        return true;
    }

    /** Keine Abdunklung durch Umgebungsverdeckung. */
    @Override
    protected float getShadeBrightness(BlockState state, BlockGetter level, BlockPos pos) {
        return 1.0F;
    }

    /** Werke mit Fächern öffnen über {@link NativeLoot}; sonst das Übliche. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!entry.comps().isEmpty()) {
            InteractionResult native_ = NativeLoot.open(this, entry, state.getValue(FACING), level, pos, player, hit);
            // NativeLoot returning PASS falls through to the default handling.
            if (native_ != InteractionResult.PASS) return native_;
        }
        return super.useWithoutItem(state, level, pos, player, hit);
    }

    /** Werke mit Fächern melden das Entfernen an {@link NativeLoot}. */
    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        // Neighbours are updated first, then NativeLoot is told about the removal.
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
        if (!entry.comps().isEmpty()) NativeLoot.removed(state, level, pos);
    }

    /** Feuer-Werke flackern und rauchen. */
    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        if ("fire".equals(fx)) {
            // Particles spread ±0.2 around the centre and 0.85 to 1.05 up. Flames appear on one
            // call in three, smoke on one in four, 0.3 higher.
            double x = pos.getX() + 0.5 + (random.nextDouble() - 0.5) * 0.4;
            double z = pos.getZ() + 0.5 + (random.nextDouble() - 0.5) * 0.4;
            double y = pos.getY() + 0.85 + random.nextDouble() * 0.2;
            if (random.nextInt(3) == 0) level.addParticle(ParticleTypes.FLAME, x, y, z, 0, 0.02, 0);
            if (random.nextInt(4) == 0) level.addParticle(ParticleTypes.LARGE_SMOKE, x, y + 0.3, z, 0, 0.04, 0);
        }

    }

    /**
     * Baut die Form aus Quadern {@code [x1,y1,z1,x2,y2,z2]} in Pixeln, NORTH voraus, gedreht nach
     * {@code facing}. Flache Quader fallen weg; bleibt nichts, gibt es eine dünne Bodenplatte.
     */
    static VoxelShape buildShape(double[][] boxes, Direction facing) {
        VoxelShape shape = Shapes.empty();
        for (double[] box : boxes) {
            double x1 = box[0], y1 = box[1], z1 = box[2], x2 = box[3], y2 = box[4], z2 = box[5];
            // Only x and z are rotated; heights stay as given. Corners are re-sorted because
            // rotation can swap them. For EAST, x 0..4, z 0..16 becomes x 0..16, z 0..4.
            double[] a = rotate(x1, z1, facing), b = rotate(x2, z2, facing);
            double minX = Math.min(a[0], b[0]), maxX = Math.max(a[0], b[0]);
            double minZ = Math.min(a[1], b[1]), maxZ = Math.max(a[1], b[1]);
            // Boxes thinner than 1e-4 pixel on any axis are dropped.
            if (maxX - minX < 1e-4 || y2 - y1 < 1e-4 || maxZ - minZ < 1e-4) continue;
            shape = Shapes.or(shape, Shapes.create(
                    minX / 16, y1 / 16, minZ / 16, maxX / 16, y2 / 16, maxZ / 16));
        }
        // If nothing remains, a one-pixel floor plate (0.0625) is used so the block keeps a shape.
        return shape.isEmpty() ? Shapes.create(0, 0, 0, 1, 0.0625, 1) : shape.optimize();
    }

    /** Dreht einen Punkt der Grundfläche im Uhrzeigersinn um die Blockmitte. */
    private static double[] rotate(double x, double z, Direction facing) {
        return switch (facing) {
            // Each case adds one clockwise quarter around (8, 8) in pixel space.
            case EAST -> new double[]{16 - z, x};
            case SOUTH -> new double[]{16 - x, 16 - z};
            case WEST -> new double[]{z, 16 - x};
            default -> new double[]{x, z};
        };
    }
}
