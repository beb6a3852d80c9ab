/*
 * Checks that "datapack list" in a fresh client-side game reports exactly one pack: the built-in
 * optional loot compatibility pack, which is always on and sits at the bottom.
 */
package de.ixvenia.dtcfurniture.port263;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.calsator.neofab.api.distmarker.Dist;

import host.Game;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The built-in data pack offered while Immersive Loot is absent. */
class OptionalLootCompatTest {
    @Test
    void lootCompatPackIsOnWithoutImmersiveLoot() {
        assertEquals(List.of("data packs 1", "  b7_furniture:builtin/optional_loot_compat \"Block 7 Furniture: optional loot compatibility\" "
                + "(built-in, always on, bottom): Block 7 Furniture: optional loot compatibility"), Game.start(Dist.CLIENT).run("datapack list"));
    }
}
