/*
 * Feeds small catalogues to SpecParser.parse through a StringReader. Each entry is built from a
 * base of valid required fields plus override text. Bad catalogues must throw an
 * IllegalArgumentException, and its exact message is compared. Parsed specs are checked for how
 * shape keys are looked up, including the fallback to the 'all' boxes and a null result when no
 * shapes are given.
 */
package de.ixvenia.dtcdecor.spec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The rules {@code blocks.json} must follow; a catalogue that breaks one keeps b7_decor from constructing. */
class SpecParserTest {
    /**
     * Sets every field a spec needs to a value that passes the rules. One entry can then break
     * exactly one rule through its override.
     */
    private static final String BASE = "\"kind\": \"decor\", \"category\": \"street\", \"facing\": \"none\", \"axis\": false,"
            + " \"attach_face\": false, \"waterlogged\": false, \"sound\": \"STONE\", \"hardness\": 1, \"resistance\": 1,"
            + " \"light\": 0, \"emissive\": false, \"collision\": true, \"occlusion\": true, \"ladder\": false, \"flammable\": false";

    /** One entry with the given id and the base fields, the extra text overriding them (later keys win). */
    private static String entry(String id, String extra) {
        // With no override text, no trailing comma is added, so the JSON stays valid.
        return "{\"id\": \"" + id + "\", " + BASE + (extra.isEmpty() ? "" : ", " + extra) + "}";
    }

    private static String refused(String json) {
        // Only the message is returned, so each test compares the full wording: the block id, its
        // entry index and the field at fault.
        return assertThrows(IllegalArgumentException.class, () -> SpecParser.parse(new StringReader(json))).getMessage();
    }

    @Test
    void badCatalogueIsRefusedWithAMessageNamingBlockAndField() {
        assertEquals("blocks.json must be a JSON array of block specs", refused("{}"));
        // Without an id the entry can be named only by its index.
        assertEquals("blocks.json entry #0: missing required field 'id'", refused("[{\"kind\": \"decor\"}]"));
        assertEquals("Malformed spec for block 'a' (entry #0): missing required field 'ladder'",
                refused("[" + entry("a", "").replace(", \"ladder\": false", "") + "]"));
        // The second entry, index #1, is reported, since the first one holding id 'a' was valid.
        assertEquals("Malformed spec for block 'a' (entry #1): duplicate id", refused("[" + entry("a", "") + "," + entry("a", "") + "]"));
        // An upper-case 'A' fails the id pattern, which allows only lower-case letters, digits and
        // _ . / -.
        assertEquals("Malformed spec for block 'A' (entry #0): id must match [a-z0-9_./-]+", refused("[" + entry("A", "") + "]"));
        assertEquals("Malformed spec for block 'a' (entry #0): 'kind' must be one of [decor, cube, crate, stairs, slab, wall, fence,"
                + " fence_gate, pane, door, trapdoor, pressure_plate, button], got 'Stairs'", refused("[" + entry("a", "\"kind\": \"Stairs\"") + "]"));
        // A stairs base must come earlier in the file; the stairs below name one listed after them.
        assertEquals("Malformed spec for block 's' (entry #0): base_block 'b' must be an id listed earlier in blocks.json",
                refused("[" + entry("s", "\"kind\": \"stairs\", \"base_block\": \"b\"") + "," + entry("b", "") + "]"));
        assertEquals("Malformed spec for block 'a' (entry #0): attach_face only supports horizontal facing, got facing=all",
                refused("[" + entry("a", "\"facing\": \"all\", \"attach_face\": true") + "]"));
        assertEquals("Malformed spec for block 'a' (entry #0): axis cannot be combined with facing or attach_face",
                refused("[" + entry("a", "\"facing\": \"horizontal\", \"axis\": true") + "]"));
        // -1 is the one negative value allowed.
        assertEquals("Malformed spec for block 'a' (entry #0): hardness must be >= 0 or -1 (unbreakable), got -0.5",
                refused("[" + entry("a", "\"hardness\": -0.5") + "]"));
        assertEquals("Malformed spec for block 'a' (entry #0): 'light' must be an integer, got 7.5",
                refused("[" + entry("a", "\"light\": 7.5") + "]"));
        assertEquals("Malformed spec for block 'a' (entry #0): button_ticks must be positive, got 0",
                refused("[" + entry("a", "\"button_ticks\": 0") + "]"));
    }

    @Test
    void shapeKeysAreNormalisedCheckedAndLookedUpWithTheirFallback() {
        // Both spellings normalise to the same key, so the second one is refused as a duplicate.
        assertEquals("Malformed spec for block 'a' (entry #0): shape key 'west_wall' is a duplicate of 'wall_west'",
                refused("[" + entry("a", "\"shapes\": {\"wall_west\": [[0,0,0,1,1,1]], \"west_wall\": [[0,0,0,2,2,2]]}") + "]"));
        assertEquals("Malformed spec for block 'a' (entry #0): unknown shape key 'floor_up'",
                refused("[" + entry("a", "\"shapes\": {\"floor_up\": [[0,0,0,1,1,1]]}") + "]"));
        // 33 lies outside the allowed range of -16 to 32.
        assertEquals("Malformed spec for block 'a' (entry #0): shapes.all box [0,0,0,33,1,1] needs numbers in -16.0..32.0",
                refused("[" + entry("a", "\"shapes\": {\"all\": [[0,0,0,33,1,1]]}") + "]"));
        // Here min x is 4 and max x is 2, so the box is refused. It is echoed back with its
        // numbers as doubles.
        assertEquals("Malformed spec for block 'a' (entry #0): shapes.all box [4.0, 0.0, 0.0, 2.0, 1.0, 1.0] has min > max",
                refused("[" + entry("a", "\"shapes\": {\"all\": [[4,0,0,2,1,1]]}") + "]"));
        assertEquals("Malformed spec for block 'a' (entry #0): 'shapes' is empty (use null for a full cube)",
                refused("[" + entry("a", "\"shapes\": {}") + "]"));

        // Entry 'a' gives 'all' a lower half-slab box and 'north_ceiling' an upper one. Entry 'b'
        // sets shapes to null.
        List<BlockSpec> specs = SpecParser.parse(new StringReader("[" + entry("a", "\"shapes\": {\"all\": [[0,0,0,16,8,16]],"
                + " \"north_ceiling\": [[0,8,0,16,16,16]]}") + "," + entry("b", "\"shapes\": null") + "]"));
        BlockSpec shaped = specs.getFirst();
        // 'ceiling_north' normalises to the same key as 'north_ceiling'. Index 1 of a box is its
        // min y, which is 8 for the upper half.
        assertEquals(8.0, shaped.boxesFor("ceiling_north").getFirst()[1]);
        assertEquals(0.0, shaped.boxesFor("ceiling_south").getFirst()[1], "a key without boxes takes the 'all' boxes");
        assertNull(specs.get(1).boxesFor("north"), "no shapes means a full cube");
    }
}
