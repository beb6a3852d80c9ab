/*
 * Stores shared loot containers per prop position as world saved data under the b7_ruins
 * furniture_search id. A runtime map keyed by BlockPos.asLong holds one Cell per position, with
 * the block string and its compartments by id; each Compartment pairs a filled flag with a Box.
 * compartment() looks up or creates the entry, replacing a cell whose block string differs and
 * resizing a box while keeping overlapping slots. fromData and toData convert between this map and
 * the record lists the codec reads and writes. Any slot change in a Box marks the whole store
 * dirty through its setChanged override.
 */
package de.ixvenia.dtcruinwerk.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.ItemStackWithSlot;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * SavedData: {@link Box}-Container ausgespielter Faecher je Position+Compartment-ID.
 * Geteilt zwischen allen Spielern; mutierende Slot-Operationen markieren sofort dirty.
 */
public final class LootStore extends SavedData {
    /** Ein Compartment: Fuellstatus und geteilter Slot-Container. */
    public static final class Compartment {
        /**
         * Saved as "filled", read back as false when absent, and carried over when compartment()
         * swaps in a resized box.
         */
        boolean filled;
        final Box items;

        Compartment(boolean filled, Box items) {
            this.filled = filled;
            this.items = items;
        }
    }

    /** Eine Prop-Position: Compartment-ID → Container. */
    static final class Cell {
        final String block;
        /**
         * Insertion order is kept, so toData writes compartments in the order they were first
         * added; replacing a resized one under the same key keeps its place.
         */
        final Map<String, Compartment> comps = new LinkedHashMap<>();

        Cell(String block) {
            this.block = block;
        }
    }

    /**
     * Save form of one compartment: missing fields load as not filled, size 9 and no items; items
     * lists only non-empty slots with their index.
     */
    private record CompData(String id, boolean filled, int size, List<ItemStackWithSlot> items) {
        static final Codec<CompData> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.fieldOf("id").forGetter(CompData::id),
                Codec.BOOL.optionalFieldOf("filled", false).forGetter(CompData::filled),
                Codec.INT.optionalFieldOf("size", 9).forGetter(CompData::size),
                ItemStackWithSlot.CODEC.listOf().optionalFieldOf("items", List.of())
                        .forGetter(CompData::items)).apply(i, CompData::new));
    }

    /**
     * pos is the BlockPos.asLong value, the same key the runtime map uses.
     */
    private record CellData(long pos, String block, List<CompData> comps) {
        static final Codec<CellData> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.LONG.fieldOf("pos").forGetter(CellData::pos),
                Codec.STRING.fieldOf("block").forGetter(CellData::block),
                CompData.CODEC.listOf().optionalFieldOf("compartments", List.of())
                        .forGetter(CellData::comps)).apply(i, CellData::new));
    }

    /**
     * The whole store is a single optional "cells" list, so data without that field loads as an
     * empty store.
     */
    static final Codec<LootStore> CODEC = CellData.CODEC.listOf()
            .optionalFieldOf("cells", List.of()).codec()
            .xmap(LootStore::fromData, LootStore::toData);

    public static final SavedDataType<LootStore> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("b7_ruins", "furniture_search"),
            LootStore::new, CODEC, null);

    /** Container eines Compartments; gueltig erst, wenn an Level, Position und Block gebunden. */
    public static final class Box extends SimpleContainer {
        /**
         * Back-reference used by setChanged, so an edit in any box marks the owning store for
         * saving.
         */
        private final LootStore store;
        private Level level;
        private BlockPos pos;
        private Block block;

        Box(LootStore store, int size) {
            super(size);
            this.store = store;
        }

        /** Bindet die Box an ihren Block; vorher ist stillValid immer false. */
        void bind(Level level, BlockPos pos, Block block) {
            this.level = level;
            this.pos = pos.immutable();
            this.block = block;
        }

        @Override
        public void setChanged() {
            super.setChanged();
            store.setDirty();
        }

        @Override
        public boolean stillValid(Player player) {
            // Gueltig, solange der Block noch steht und der Spieler in Reichweite ist.
            return level != null
                    && level.getBlockState(pos).is(block)
                    && player.isWithinBlockInteractionRange(pos, 4.0);
        }
    }

    // Runtime-Map.
    private final Map<Long, Cell> cells = new HashMap<>();

    /**
     * Holt (oder erzeugt) das Compartment; bei Aenderung der Container-Groesse wird die
     * Box ersetzt, vorhandene Slots ueber den Ueberlapp-Bereich uebernommen.
     */
    Compartment compartment(BlockPos pos, String block, String compId, int size) {
        // The lookup key is the packed position, so each position holds at most one cell.
        Cell cell = cells.get(pos.asLong());
        // A different block string at the same position discards the old cell together with all
        // its compartments and items.
        if (cell == null || !cell.block.equals(block)) {
            cell = new Cell(block);
            cells.put(pos.asLong(), cell);
            setDirty();
        }
        Compartment comp = cell.comps.get(compId);
        // Only a size mismatch rebuilds the box; a matching size returns the existing compartment
        // with its items untouched.
        if (comp == null || comp.items.getContainerSize() != size) {
            Box fresh = new Box(this, size);
            if (comp != null) {
                // Copies the overlapping slots only: shrinking from 9 to 5 keeps slots 0 to 4 and
                // drops whatever was in 5 to 8, while growing from 5 to 9 keeps 0 to 4 and leaves
                // 5 to 8 empty.
                for (int i = 0; i < Math.min(size, comp.items.getContainerSize()); i++) {
                    fresh.setItem(i, comp.items.getItem(i));
                }
            }
            // A brand-new compartment starts unfilled; a resized one keeps its previous flag.
            comp = new Compartment(comp != null && comp.filled, fresh);
            cell.comps.put(compId, comp);
            setDirty();
        }
        return comp;
    }

    /** Entfernt die Cell an dieser Position. */
    Cell remove(BlockPos pos) {
        // Returns null when no cell is stored at the position, and only an actual removal marks
        // the store dirty.
        Cell removed = cells.remove(pos.asLong());
        if (removed != null) setDirty();
        return removed;
    }

    private static LootStore fromData(List<CellData> data) {
        LootStore store = new LootStore();
        for (CellData cd : data) {
            Cell cell = new Cell(cd.block());
            for (CompData comp : cd.comps()) {
                // Math.max keeps a saved size of zero or less from building an empty box; such
                // data loads as one slot.
                Box box = new Box(store, Math.max(1, comp.size()));
                for (ItemStackWithSlot entry : comp.items()) {
                    // Slots ausserhalb der Box verwerfen.
                    if (entry.isValidInContainer(box.getContainerSize())) {
                        box.setItem(entry.slot(), entry.stack());
                    }
                }
                cell.comps.put(comp.id(), new Compartment(comp.filled(), box));
            }
            store.cells.put(cd.pos(), cell);
        }
        // Filling boxes above goes through setItem and thus setChanged, which sets the store
        // dirty; clearing it here stops freshly loaded data from counting as changed.
        store.setDirty(false);
        return store;
    }

    private List<CellData> toData() {
        List<CellData> out = new ArrayList<>(cells.size());
        for (Map.Entry<Long, Cell> e : cells.entrySet()) {
            List<CompData> comps = new ArrayList<>();
            for (Map.Entry<String, Compartment> c : e.getValue().comps.entrySet()) {
                Box box = c.getValue().items;
                List<ItemStackWithSlot> items = new ArrayList<>();
                for (int i = 0; i < box.getContainerSize(); i++) {
                    ItemStack stack = box.getItem(i);
                    if (!stack.isEmpty()) {
                        // A copy is stored so the saved list does not share stack objects with the
                        // live container.
                        items.add(new ItemStackWithSlot(i, stack.copy()));
                    }
                }
                // The live container size is written, so a box resized by compartment() keeps that
                // size when loaded again.
                comps.add(new CompData(c.getKey(), c.getValue().filled,
                        box.getContainerSize(), items));
            }
            out.add(new CellData(e.getKey(), e.getValue().block, comps));
        }
        return out;
    }
}
