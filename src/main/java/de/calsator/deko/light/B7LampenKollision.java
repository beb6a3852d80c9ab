package de.calsator.deko.light;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;

/**
 * Entscheidet, welche Leuchten ohne Kollision sind.
 */
public final class B7LampenKollision {

    private B7LampenKollision() {
    }

    /**
     * Wand- und Deckenformen sind immer ohne Kollision, MOUNT3- und
     * PANEL-Leuchten, sofern sie nicht am Boden stehen. Geschosse treffen
     * die Leuchte immer.
     *
     * @param block  der Leuchtenkörper
     * @param state  sein Blockzustand
     * @param context der Kollisionskontext der Abfrage
     * @return {@code true}, wenn die Leuchte keine Kollision haben soll
     */
    public static boolean ohne(LampBlock block, BlockState state, CollisionContext context) {
        // Checked first, so projectiles collide even with wall and ceiling lamps.
        if (context instanceof EntityCollisionContext entity
                && entity.getEntity() instanceof Projectile) {
            return false;
        }
        LampForm form = block.spec.form();
        // These four forms have no collision whatever their state.
        if (form == LampForm.WALL || form == LampForm.CEIL
                || form == LampForm.CEIL_AXIS || form == LampForm.CEIL_FACING) {
            return true;
        }
        if (form == LampForm.MOUNT3) {
            // Without the property the lamp keeps its collision.
            return state.hasProperty(LampBlock.MOUNT3)
                    && state.getValue(LampBlock.MOUNT3) != LampMount.FLOOR;
        }
        if (form == LampForm.PANEL) {
            return state.hasProperty(LampBlock.MOUNT_PANEL)
                    && state.getValue(LampBlock.MOUNT_PANEL) != LampMount.FLOOR;
        }
        // All other forms keep their collision.
        return false;
    }
}
