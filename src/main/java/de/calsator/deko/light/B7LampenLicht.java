package de.calsator.deko.light;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Licht-, Verdeckungs- und Kollisionsformen sowie die Setzlogik für
 * {@code PANEL}-Leuchten.
 */
public final class B7LampenLicht {

    /**
     * Each shape is a full block minus a 1/16 layer on one side. DECKE lacks the bottom layer,
     * BODEN the top, N the north, S the south, W the west and O the east.
     */
    private static final VoxelShape DECKE = Block.box(0, 1, 0, 16, 16, 16);

    private static final VoxelShape BODEN = Block.box(0, 0, 0, 16, 15, 16);

    private static final VoxelShape N = Block.box(0, 0, 1, 16, 16, 16);

    private static final VoxelShape S = Block.box(0, 0, 0, 16, 16, 15);

    private static final VoxelShape W = Block.box(1, 0, 0, 16, 16, 16);

    private static final VoxelShape O = Block.box(0, 0, 0, 15, 16, 16);

    private B7LampenLicht() {
    }

    /**
     * A lamp without a spec never counts as a panel, so every method here returns the given form
     * unchanged.
     */
    static boolean panel(LampBlock block) {
        return block.spec != null && block.spec.form() == LampForm.PANEL;
    }

    /**
     * @param block  der Leuchtenkörper
     * @param state  sein Blockzustand
     * @return {@code true} für ein Panel mit Montagezustand
     */
    public static boolean lichtform(LampBlock block, BlockState state) {
        return panel(block) && state.hasProperty(LampBlock.MOUNT_PANEL);
    }

    /**
     * Verdeckungsform eines Panels: der volle Block, an einer Seite um eine
     * 1/16-Schicht gekürzt, je nach Montage und Blickrichtung.
     *
     * @param block  der Leuchtenkörper
     * @param state  sein Blockzustand
     * @param rohform die Form der unterliegenden Klasse
     * @return die Verdeckungsform
     */
    public static VoxelShape okklusion(LampBlock block, BlockState state, VoxelShape rohform) {
        if (!panel(block) || !state.hasProperty(LampBlock.MOUNT_PANEL)) {
            return rohform;
        }
        LampMount montage = state.getValue(LampBlock.MOUNT_PANEL);
        if (montage == LampMount.CEILING) {
            return DECKE;
        }
        if (montage == LampMount.FLOOR) {
            return BODEN;
        }
        // A wall panel without FACING is treated as facing north.
        Direction dir = state.hasProperty(LampBlock.FACING)
                ? state.getValue(LampBlock.FACING) : Direction.NORTH;
        return switch (dir) {
            case NORTH -> N;
            case SOUTH -> S;
            case WEST -> W;
            case EAST -> O;
            // UP or DOWN falls back to the form of the underlying class.
            default -> rohform;
        };
    }

    /**
     * Panels kollidieren als voller Block, außer mit Geschossen.
     *
     * @param block  der Leuchtenkörper
     * @param state  sein Blockzustand
     * @param context der Kollisionskontext der Abfrage
     * @param rohform die Form der unterliegenden Klasse
     * @return die Kollisionsform
     */
    public static VoxelShape kollision(LampBlock block, BlockState state, CollisionContext context, VoxelShape rohform) {
        if (!panel(block)) {
            return rohform;
        }
        // Projectiles hit the real lamp shape, not the full block.
        if (context instanceof EntityCollisionContext entity
                && entity.getEntity() instanceof Projectile) {
            return rohform;
        }
        // Every other query, including ones without an entity, collides with the full cube.
        return Shapes.block();
    }

    /**
     * Hängt ein Panel beim Setzen an die Decke, wenn der Block darüber eine
     * tragfähige Unterseite hat und darunter nichts kollidiert.
     *
     * @param block  der Leuchtenkörper
     * @param context der Setzkontext
     * @param vorbote  der Zustand der unterliegenden Klasse
     * @return der korrigierte Zustand
     */
    public static BlockState setzen(LampBlock block, BlockPlaceContext context, BlockState vorbote) {
        try {
            // A null state, a non-panel, a state without the property or one already on the
            // ceiling is returned unchanged.
            if (vorbote == null || !panel(block) || !vorbote.hasProperty(LampBlock.MOUNT_PANEL)
                    || vorbote.getValue(LampBlock.MOUNT_PANEL) == LampMount.CEILING) {
                return vorbote;
            }
            Level welt = context.getLevel();
            BlockPos pos = context.getClickedPos();
            BlockState ueber = welt.getBlockState(pos.above());
            BlockState unter = welt.getBlockState(pos.below());
            // Ceiling mount needs a non-air block above with a sturdy underside, and air or an
            // empty collision shape below. Stone above with a torch below moves the panel to the
            // ceiling; with stone below it stays as it was.
            boolean deckeTraegt = !ueber.isAir()
                    && ueber.isFaceSturdy(welt, pos.above(), Direction.DOWN)
                    && (unter.isAir() || unter.getCollisionShape(welt, pos.below()).isEmpty());
            if (!deckeTraegt) {
                return vorbote;
            }
            return vorbote.setValue(LampBlock.MOUNT_PANEL, LampMount.CEILING);
        } catch (Throwable x) {
            return vorbote;
        }
    }
}
