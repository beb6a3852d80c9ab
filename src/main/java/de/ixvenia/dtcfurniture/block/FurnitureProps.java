/*
 * Holds the block-state properties that FurnitureBlock.propertiesFor adds to a block when its spec
 * names the matching feature, and the enums behind the custom enum properties.
 * FurnitureBlock.baseDefaults then sets every boolean here to false, FILL to 0, each shape
 * property to DEFAULT and BATH_PART to BOTTOM. CABINET_SHAPE, SOFA_SHAPE and TRAMPOLINE_SHAPE all
 * use the name "shape", and propertiesFor adds only one of them per block, chosen by the spec's
 * family.
 */
package de.ixvenia.dtcfurniture.block;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Custom block-state properties for states the catalog needs, plus re-exported vanilla ones.
 */
public final class FurnitureProps {
    private FurnitureProps() {}

    /**
     * Added only when the spec has "left" or "right" respectively, and both start false.
     */
    public static final BooleanProperty LEFT  = BooleanProperty.create("left");
    public static final BooleanProperty RIGHT = BooleanProperty.create("right");

    /** Swaps to the tucked shape when set. */
    public static final BooleanProperty TUCKED = BooleanProperty.create("tucked");

    public static final BooleanProperty DIRTY = BooleanProperty.create("dirty");
    /** Fill level 0..3. */
    public static final IntegerProperty FILL = IntegerProperty.create("fill", 0, 3);

    /** Cabinet corner shapes. */
    public static final EnumProperty<CabinetShape> CABINET_SHAPE = EnumProperty.create("shape", CabinetShape.class);
    /** Sofa join shape. */
    public static final EnumProperty<SofaShape> SOFA_SHAPE = EnumProperty.create("shape", SofaShape.class);
    /** Trampoline join shape. */
    public static final EnumProperty<TrampolineShape> TRAMPOLINE_SHAPE =
            EnumProperty.create("shape", TrampolineShape.class);
    /** Head/bottom part of two-part pieces. */
    public static final EnumProperty<BathPart> BATH_PART = EnumProperty.create("type", BathPart.class);

    // Re-exported vanilla properties so callers can reference the catalog's states symmetrically.
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    /**
     * These are the vanilla instances themselves, so hasProperty checks in FurnitureBlock and
     * vanilla code that reads POWERED or WATERLOGGED match the same property.
     */
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    public static final BooleanProperty LIT = BlockStateProperties.LIT;
    public static final BooleanProperty ENABLED = BlockStateProperties.ENABLED;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    public enum CabinetShape implements StringRepresentable {
        DEFAULT, INSIDE_CORNER_LEFT, INSIDE_CORNER_RIGHT, OUTSIDE_CORNER_LEFT, OUTSIDE_CORNER_RIGHT;
        /**
         * Lower-casing with Locale.ROOT keeps names such as inside_corner_left the same on every
         * system locale.
         */
        @Override public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }
    }

    public enum SofaShape implements StringRepresentable {
        DEFAULT, LEFT, RIGHT, MIDDLE, CORNER_LEFT, CORNER_RIGHT;
        @Override public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }
    }

    /**
     * Serialized under the property name "type", matching the spec feature "type" that adds it.
     */
    public enum BathPart implements StringRepresentable {
        HEAD, BOTTOM;
        @Override public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }
    }
}
