package de.ixvenia.dtcfurniture.contents;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.ixvenia.dtcfurniture.DtcFurniture;
import de.ixvenia.dtcfurniture.blockentity.StorageBlockEntity;
import de.ixvenia.dtcfurniture.catalog.PartSpec;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;

import org.jspecify.annotations.Nullable;

/**
 * The contents-room boxes of the storage parts, read once from a bundled JSON resource and keyed by part id and hinge
 * side. Each room is the free interior in which that compartment's contents stand; frame and interaction share
 * exactly this box.
 */
public final class ContentsRooms {
    private static final String PATH = "/data/b7_furniture/contents_boxes.json";

    /**
     * One room: model units, min xyz - max xyz, plus two flags. {@code carry} rooms move with their part's motion
     * (a drawer sliding out); {@code surface} rooms show their contents from a different open level.
     */
    public record Room(double[] box, boolean carry, boolean surface) {
        /** The door-open level from which this room's contents show. */
        public int visibleFrom() {
            // These are the same values as VISIBLE_SURFACE and VISIBLE below; keep them equal.
            return surface ? 89 : 51;
        }
    }

    /** The door-open levels from which contents show, for hidden and for surface rooms. */
    public static final int VISIBLE = 51, VISIBLE_SURFACE = 89;

    /**
     * Volatile is needed so the double-checked read in all() sees a fully built map.
     */
    private static volatile @Nullable Map<String, Map<String, List<Room>>> rooms;

    private ContentsRooms() {
    }

    /** The room of door {@code door} for the block entity's part and hinge side. */
    public static @Nullable Room room(StorageBlockEntity storage, int door) {
        return room(storage.spec().id, storage.getBlockState(), door);
    }

    public static @Nullable Room room(String id, BlockState state, int door) {
        Map<String, List<Room>> part = all().get(id);
        if (part == null) {
            return null;
        }
        // Hinged blocks are keyed by the hinge's serialized name; blocks without a hinge property
        // use "-".
        List<Room> sides = part.get(state.hasProperty(BlockStateProperties.DOOR_HINGE)
                ? state.getValue(BlockStateProperties.DOOR_HINGE).getSerializedName() : "-");
        if (sides == null) {
            // An unknown side falls back to "-" if present, otherwise to "left".
            sides = part.get(part.containsKey("-") ? "-" : "left");
        }
        // The result is null for an unknown part, a door index out of range, or a null JSON entry
        // at that index.
        return sides == null || door < 0 || door >= sides.size() ? null : sides.get(door);
    }

    /**
     * Whether a door's room shows its contents at the open level {@code doorOpen} - the single shared rule of renderer,
     * label and hit test.
     */
    public static boolean shows(StorageBlockEntity storage, int door, int doorOpen) {
        Room room = room(storage, door);
        // A part without a room never shows contents, whatever the open level.
        return room != null && doorOpen >= room.visibleFrom();
    }

    /** The container slot range {from, to} of a part, clamped to the block entity's real inventory. */
    public static int[] slots(StorageBlockEntity storage, PartSpec part) {
        int from = Math.max(0, part.slotFrom());
        // From is never below 0 and to never exceeds the container size.
        int to = Math.min(storage.getContainerSize(), Math.max(from, part.slotTo()));
        return new int[]{from, to};
    }

    private static Map<String, Map<String, List<Room>>> all() {
        Map<String, Map<String, List<Room>>> cached = rooms;
        if (cached == null) {
            synchronized (ContentsRooms.class) {
                cached = rooms;
                if (cached == null) {
                    // Even an empty result is cached, so a missing or unreadable resource is not
                    // read again.
                    rooms = cached = load();
                }
            }
        }
        return cached;
    }

    private static Map<String, Map<String, List<Room>>> load() {
        Map<String, Map<String, List<Room>>> result = new HashMap<>();
        try (InputStream is = ContentsRooms.class.getResourceAsStream(PATH)) {
            if (is == null) {
                // A missing resource yields no rooms, so all contents stay hidden.
                return Collections.emptyMap();
            }
            JsonObject root = JsonParser.parseReader(new InputStreamReader(is, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> part : root.entrySet()) {
                Map<String, List<Room>> sides = new HashMap<>();
                for (Map.Entry<String, JsonElement> side : part.getValue().getAsJsonObject().entrySet()) {
                    List<Room> doors = new ArrayList<>();
                    for (JsonElement entry : side.getValue().getAsJsonArray()) {
                        if (entry == null || entry.isJsonNull()) {
                            // A null entry keeps the following doors at their indices.
                            doors.add(null);
                            continue;
                        }
                        JsonArray box = entry.getAsJsonArray();
                        double[] room = new double[6];
                        for (int i = 0; i < 6; i++) {
                            room[i] = box.get(i).getAsDouble();
                        }
                        // Each entry holds six box doubles, then the carry and surface flags,
                        // where any nonzero value means true. A short array throws and is caught
                        // below, which hides all rooms.
                        doors.add(new Room(room, box.get(6).getAsInt() != 0, box.get(7).getAsInt() != 0));
                    }
                    // The lists are unmodifiable because they are shared by every caller through
                    // the cache.
                    sides.put(side.getKey(), Collections.unmodifiableList(doors));
                }
                result.put(part.getKey(), sides);
            }
        } catch (RuntimeException | IOException e) {
            // Unreadable data leaves every room hidden.
            DtcFurniture.LOGGER.warn("DTC Furniture: contents boxes unreadable, contents stay hidden", e);
            return Collections.emptyMap();
        }
        return result;
    }
}
