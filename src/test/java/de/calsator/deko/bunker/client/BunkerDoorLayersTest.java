/*
 * Goes through every BunkerDoorKind. BunkerDoorLayers.create must reject each roller kind with
 * IllegalArgumentException. For every other kind, each path from paths() must resolve in the baked
 * root, and the leaf names found must include a leaf-like part, plus an "led" part exactly when
 * the kind has a status light.
 */
package de.calsator.deko.bunker.client;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.calsator.deko.bunker.BunkerDoorKind;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

import org.junit.jupiter.api.Test;

/** The door layers hold every part the door model walks to, for each non-roller kind. */
class BunkerDoorLayersTest {
    @Test
    void everyPathResolvesInTheBakedLayer() {
        for (BunkerDoorKind kind : BunkerDoorKind.values()) {
            if (kind.isRoller()) {
                assertThrows(IllegalArgumentException.class, () -> BunkerDoorLayers.create(kind.id()));
                continue;
            }
            ModelPart root = BunkerDoorLayers.create(kind.id()).bakeRoot();
            List<String> names = new ArrayList<>();
            for (String path : BunkerDoorLayers.paths(kind.id())) {
                ModelPart part = root;
                // Walking the path is the check itself, because getChild throws on a name the
                // layer lacks.
                for (String segment : path.split("/")) part = part.getChild(segment);
                // A path without a slash gives lastIndexOf -1, so the whole path becomes the name.
                names.add(path.substring(path.lastIndexOf('/') + 1));
            }
            assertTrue(names.contains("leaf") || names.contains("lid") || names.contains("leaf_left"), kind.id());
            // The two values must match both ways: no led without a status light, and no status
            // light without a led.
            assertTrue(names.contains("led") == kind.statusLight(), kind.id());
        }
    }
}
