package de.calsator.deko.bunker;

import com.mojang.serialization.MapCodec;

import de.calsator.deko.DekoDoors;
import de.calsator.deko.roller.B7TuerSchloss;
import de.calsator.deko.roller.RollerLock;
import de.calsator.neofab.Bruecke;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * Eine Zelle einer mehrteiligen Bunker-Tuer: Jedes Feld der Tuer ist derselbe
 * Block, {@link #PART} gibt den Index in die Zellen-Liste der
 * [kind][BunkerDoorKind] an.
 */
public final class BunkerDoorBlock extends BaseEntityBlock {

  public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;
  /** Das Segment, Index in die Zellen-Liste der [BunkerDoorKind]. */
  public static final IntegerProperty PART = IntegerProperty.create("part", 0, 31);
  /** Offen oder geschlossen; bestimmt Form und Kollision. */
  public static final BooleanProperty OPEN = BooleanProperty.create("open");

  private final BunkerDoorKind kind;

  public BunkerDoorBlock(BunkerDoorKind kind, BlockBehaviour.Properties properties) {
    super(properties);
    this.kind = kind;
    registerDefaultState(stateDefinition.any()
        .setValue(FACING, Direction.NORTH)
        .setValue(PART, 0)
        .setValue(OPEN, false));
  }

  public BunkerDoorKind kind() {
    return kind;
  }

  /** A unit codec that always decodes to this same block instance. */
  @Override
  protected MapCodec<? extends BaseEntityBlock> codec() {
    return MapCodec.unit(this);
  }

  @Override
  protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    builder.add(FACING, PART, OPEN);
  }

  @Override
  protected RenderShape getRenderShape(BlockState state) {
    return RenderShape.INVISIBLE;
  }

  @Override
  protected VoxelShape getShape(
      BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
    VoxelShape shape = BunkerDoorShapes.shape(
        kind, state.getValue(PART), state.getValue(FACING), state.getValue(OPEN));
    if (!state.getValue(OPEN) || !kind.isRoller()) {
      return shape;
    }
    int[] cell = kind.cells().get(Math.min(state.getValue(PART), kind.partCount() - 1));
    // cell[1] is compared with the opening height. With opening height 3, only rows 0 to 2 get the
    // aim plane.
    if (cell[1] >= kind.openingHeight()) {
      return shape;
    }
    // Zellen in der offenen Einfahrt eines Rollers bekommen eine duenne
    // Zielflaeche, damit sie anvisierbar bleiben.
    VoxelShape aim = state.getValue(FACING).getAxis() == Direction.Axis.Z
        ? AIM_PLANE_Z : AIM_PLANE_X;
    return Shapes.or(shape, aim);
  }

  /** Duenne Zielflaeche mitten im Block, quer zur Blickrichtung der Tuer. */
  private static final VoxelShape AIM_PLANE_Z =
      Shapes.box(0, 0, 0.4375, 1, 1, 0.5);
  private static final VoxelShape AIM_PLANE_X =
      Shapes.box(0.4375, 0, 0, 0.5, 1, 1);

  @Override
  protected VoxelShape getCollisionShape(
      BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
    return BunkerDoorShapes.shape(
        kind, state.getValue(PART), state.getValue(FACING), state.getValue(OPEN));
  }

  /** Ursprung der Tuer — dort sitzt das BlockEntity. */
  public BlockPos masterPos(BlockPos pos, BlockState state) {
    // PART allows values up to 31, so it is clamped to this kind's last cell before indexing.
    int part = Math.min(state.getValue(PART), kind.partCount() - 1);
    int[] cell = kind.cells().get(part);
    // This subtracts the same rotated offset that cellPos adds, so for any valid part,
    // cellPos(masterPos(p, s), facing, part) gives back p.
    return pos.subtract(BunkerDoorShapes.cellOffset(
        state.getValue(FACING), cell[0], cell[1], cell[2]));
  }

  /** Weltposition der Zelle mit Index [part] in der Ausrichtung [facing]. */
  public BlockPos cellPos(BlockPos master, Direction facing, int part) {
    // Not clamped: part must be below kind.partCount().
    int[] cell = kind.cells().get(part);
    return master.offset(BunkerDoorShapes.cellOffset(facing, cell[0], cell[1], cell[2]));
  }

  /** Steht das Stueck noch? Index UND Richtung muessen stimmen. */
  public boolean intact(LevelReader level, BlockPos master, Direction facing) {
    for (int i = 0; i < kind.partCount(); i++) {
      BlockState s = level.getBlockState(cellPos(master, facing, i));
      // Checking FACING and PART as well as the block stops cells of another door of the same
      // block from counting as this one.
      if (!s.is(this) || s.getValue(FACING) != facing || s.getValue(PART) != i) {
        return false;
      }
    }
    return true;
  }

  @Override
  protected BlockState updateShape(
      BlockState state,
      LevelReader level,
      ScheduledTickAccess tickAccess,
      BlockPos pos,
      Direction directionToNeighbor,
      BlockPos neighborPos,
      BlockState neighborState,
      RandomSource random) {
    // Reisst irgendwo ein Feld ab, zerfaellt der ganze Verbund.
    if (!intact(level, masterPos(pos, state), state.getValue(FACING))) {
      // Every cell that finds the door broken becomes air, and each removal updates its
      // neighbours, so the whole door falls apart.
      return Blocks.AIR.defaultBlockState();
    }
    return super.updateShape(state, level, tickAccess, pos, directionToNeighbor, neighborPos, neighborState, random);
  }

  @Override
  public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
    // Bricht ein anderes Teil als 0, wird die Tuer hier gedroppt.
    if (!level.isClientSide() && !player.isCreative() && state.getValue(PART) != 0
        && Bruecke.correctTool(player, state, level, pos)) {
      Block.popResource(level, pos, new ItemStack(this.asItem()));
    }
    return super.playerWillDestroy(level, pos, state, player);
  }

  @Override
  protected InteractionResult useWithoutItem(
      BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
    // Halte-Tore oeffnen nicht per Klick; der Spieler bekommt einen Hinweis auf die Taste.
    if (kind.holdToOperate()) {
      if (!level.isClientSide()) {
        player.sendOverlayMessage(
            Component.translatable("message.b7_furniture.gate.hold",
                Component.keybind("key.b7_furniture.gate_hold")));
      }
      // Returns SUCCESS on both sides, so the click is used up even though nothing toggles.
      return InteractionResult.SUCCESS;
    }
    if (level.isClientSide()) {
      return InteractionResult.SUCCESS;
    }
    // Clicks on any cell go to the master cell, because only part 0 has the block entity.
    if (level.getBlockEntity(masterPos(pos, state)) instanceof BunkerDoorBlockEntity entity) {
      if (entity.isLocked()) {
        // Abgeschlossen: Hinweis und Schloss-Geraeusch, die Tuer bleibt zu.
        player.sendOverlayMessage(Component.translatable("message.b7_furniture.roller.locked"));
        level.playSound(null, pos, SoundEvents.CHEST_LOCKED,
            SoundSource.BLOCKS, 0.9F, 1.15F);
        return InteractionResult.CONSUME;
      }
      // A refused toggle still consumes the click, so it is never passed on.
      return entity.toggle(player)
          ? InteractionResult.SUCCESS_SERVER
          : InteractionResult.CONSUME;
    }
    return InteractionResult.PASS;
  }

  @Override
  protected void neighborChanged(
      BlockState state, Level level, BlockPos pos, Block neighborBlock,
      @Nullable Orientation orientation, boolean movedByPiston) {
    if (level.isClientSide() || kind.holdToOperate()) {
      // Halte-Tore reagieren nicht auf Redstone.
      return;
    }
    BlockPos master = masterPos(pos, state);
    if (!(level.getBlockEntity(master) instanceof BunkerDoorBlockEntity entity)) {
      return;
    }
    boolean powered = false;
    // A signal at any cell powers the whole door. The loop stops at the first powered cell.
    for (int i = 0; i < kind.partCount() && !powered; i++) {
      powered = level.hasNeighborSignal(cellPos(master, state.getValue(FACING), i));
    }
    entity.setPowered(powered);
  }

  @Override
  protected boolean isPathfindable(BlockState state, PathComputationType type) {
    // Closed doors and water paths are never pathfindable.
    if (type == PathComputationType.WATER || !state.getValue(OPEN)) {
      return false;
    }
    // Beim offenen Roller sind nur die Zellen unterhalb der Oeffnungshoehe begehbar.
    if (kind.isRoller()) {
      int[] cell =
          kind.cells().get(Math.min(state.getValue(PART), kind.partCount() - 1));
      return cell[1] < kind.openingHeight();
    }
    return true;
  }

  @Override
  public boolean isLadder(BlockState state, LevelReader level, BlockPos pos, LivingEntity entity) {
    // Die offene Luke zaehlt als Leiter, wenn darunter etwas Kletterbares steht.
    return kind.isHatch()
        && state.getValue(OPEN)
        && state.getValue(PART) == 0
        && level.getBlockState(pos.below()).is(BlockTags.CLIMBABLE);
  }

  @Override
  protected BlockState rotate(BlockState state, Rotation rotation) {
    return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
  }

  @Override
  protected BlockState mirror(BlockState state, Mirror mirror) {
    if (mirror == Mirror.NONE) {
      return state;
    }
    // A mirror turns FACING and swaps the cells across the door's width, so the cells still count
    // from the same master.
    int[] cell = kind.cells().get(Math.min(state.getValue(PART), kind.partCount() - 1));
    int part = kind.width() - 1 - cell[0] + kind.width() * (cell[2] + kind.depth() * cell[1]);
    return state.setValue(FACING, mirror.mirror(state.getValue(FACING))).setValue(PART, part);
  }

  @Override
  public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
    // Only part 0 holds the block entity, which masterPos and the ticker rely on.
    return state.getValue(PART) == 0 ? new BunkerDoorBlockEntity(pos, state) : null;
  }

  @Override
  public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
      Level level, BlockState state, BlockEntityType<T> type) {
    // Ticks run only on the server and only at part 0.
    if (level.isClientSide() || state.getValue(PART) != 0) {
      return null;
    }
    return createTickerHelper(type, DekoDoors.BUNKER_DOOR.get(),
        (lvl, worldPos, blockState, be) -> BunkerDoorBlockEntity.serverTick(lvl, worldPos, blockState, be));
  }

  /**
   * Setzt die Tuer als Ganzes: alle Zellen geschlossen samt {@link BunkerDoorBlockEntity}
   * am Ursprung; ist [locked] gesetzt, wird das Schloss entsprechend gestellt.
   */
  public void placeAssembly(Level level, BlockPos master, Direction facing, @Nullable Boolean locked) {
    BlockState base = defaultBlockState().setValue(FACING, facing).setValue(OPEN, false);
    for (int i = 0; i < kind.partCount(); i++) {
      // UPDATE_KNOWN_SHAPE skips shape updates while the door is only partly built. Without it,
      // updateShape would find the door not intact and turn each new cell into air.
      level.setBlock(cellPos(master, facing, i), base.setValue(PART, i), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
    }
    // Eine frisch gesetzte abschliessbare Tuer hat keinen Besitzer.
    if (level instanceof ServerLevel sl && B7TuerSchloss.abschliessbar(kind)) {
      RollerLock.forgetOwner(sl, master);
    }
    // The block entity exists here because part 0 was set in the loop above.
    if (level.getBlockEntity(master) instanceof BunkerDoorBlockEntity entity) {
      entity.markPlaced();
      if (locked != null) {
        entity.setLocked(locked);
      }
    }
    // Nachbarn aller Zellen benachrichtigen.
    for (int i = 0; i < kind.partCount(); i++) {
      level.updateNeighborsAt(cellPos(master, facing, i), this);
    }
  }

  /** Setzt [open] auf allen Zellen der Tuer am [master]. */
  public void setOpenState(ServerLevel level, BlockPos master, Direction facing, boolean open) {
    for (int i = 0; i < kind.partCount(); i++) {
      BlockPos cell = cellPos(master, facing, i);
      BlockState cur = level.getBlockState(cell);
      if (cur.is(this) && cur.getValue(OPEN) != open) {
        // The same flags are used here, and only cells whose OPEN value differs are rewritten. No
        // neighbour updates are sent when the door opens or closes.
        level.setBlock(cell, cur.setValue(OPEN, open), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
      }
    }
  }
}
