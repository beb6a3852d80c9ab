/*
 * Checks the defaults Catalog.entry gives for keys an entry leaves out. It also checks how
 * Motion.parse and ContentsData.Room.parse treat incomplete JSON: some gaps give null, while
 * others throw.
 */
package de.ixvenia.dtcruinwerk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.ixvenia.dtcruinwerk.contents.ContentsData;
import de.ixvenia.dtcruinwerk.motion.Motion;

import org.junit.jupiter.api.Test;

/** How the catalog reads its entries, their defaults and the comps it cannot read. */
class CatalogTest {

    /**
     * Gson's getAsJsonObject throws if the text is not a JSON object, so each literal below must
     * be an object.
     */
    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    @Test
    void optionalKeysTakeTheirDefaultsAndUnknownIdsThrow() {
        // rubble_pile is read with every optional key at its default: no fx, turn 0, no comps, and
        // both flags false.
        Catalog.Entry rubble = Catalog.entry("rubble_pile");
        assertNull(rubble.fx());
        assertEquals(0, rubble.turn());
        assertTrue(rubble.comps().isEmpty());
        assertFalse(rubble.moving() || rubble.legacyTwin());
        assertTrue(Catalog.entry("old_crate").legacyTwin());
        assertTrue(Catalog.entry("kitchen_cabinet").moving());
        assertFalse(Catalog.entry("wooden_crate").moving());
        // An id missing from the catalog throws instead of returning null.
        assertThrows(IllegalArgumentException.class, () -> Catalog.entry("no_such_prop"));
    }

    @Test
    void aCompMovesOnlyWithAKnownJointAndAPart() {
        // An unknown joint type gives null, and so does a slide without a part on the next line.
        assertNull(Motion.parse(json("{\"joint\":{\"type\":\"spring\"},\"part\":\"b7_ruins:block/x\"}")));
        assertNull(Motion.parse(json("{\"joint\":{\"type\":\"slide\",\"move\":[0,0,-8],\"grab\":[8,8,0]}}")));
        Motion slide = Motion.parse(json("{\"joint\":{\"type\":\"slide\",\"move\":[0,0,-8],\"grab\":[8,8,0]},\"part\":\"b7_ruins:block/x\",\"pieces\":[]}"));
        // The 8-pixel move along -z reads as a travel of 0.5, which is half a 16-pixel block.
        assertEquals(0.5, slide.travel(), 1e-9);
        // A motion without pieces, or a room without its flags, breaks the whole catalog.
        assertThrows(NullPointerException.class, () -> Motion.parse(json("{\"joint\":{\"type\":\"hinge\",\"pivot\":[0,0,0],\"axis\":\"y\",\"limit\":90,\"grab\":[0,0,0]},\"part\":\"b7_ruins:block/x\"}")));
        // No room key means no room, so the result is null rather than an exception.
        assertNull(ContentsData.Room.parse(json("{}")));
        assertThrows(NullPointerException.class, () -> ContentsData.Room.parse(json("{\"room\":{\"box\":[0,0,0,16,16,16]}}")));
        // Once both flags are present the room parses, and with no threshold key its threshold is
        // 90.
        assertEquals(90, ContentsData.Room.parse(json("{\"room\":{\"box\":[0,0,0,16,16,16],\"carry\":false,\"surface\":true}}")).threshold());
    }
}
