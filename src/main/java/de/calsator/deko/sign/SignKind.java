/*
 * Lists every sign variant with a fixed table of settings per kind: mount style, an optional
 * paired wall id, plate size and offset, inscription box and scaling, lettering flags, a minRead
 * value, a sound and four ink colours. Values are serialised by their id string through the codec.
 * Post kinds that name a paired id report it as their item id, so they share the item of their
 * wall kind. Line limits are not in the table; maxLines picks them by checking which constant this
 * is.
 */
package de.calsator.deko.sign;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.SoundType;

/**
 * Sign types. Every value carries plate geometry, inscription layout, sound and ink colours.
 */
public enum SignKind implements StringRepresentable {
    /**
     * Arguments follow the constructor order: id, mount, pairedId, plateW, plateH, plateY, depth,
     * textW, textH, textCy, textZ, maxScale, headScale, bold, upper, hand, engraved, spray,
     * twoSided, minRead, sound, ink. Every ink array has four entries, so ink(-1) returns slot 0
     * and ink(7) returns slot 3.
     */
    OFFICIAL("sign_official", Mount.WALL,  null, 16f, 10f,  3f, 1.0f, 13f,  7f, 8.0f,  0f, 1.55f, 1.45f, true,  true,  0f,   false, false, false, 0.80f, SoundType.COPPER, new int[]{ 0xFFF4F6F8, 0xFFF4F6F8, 0xFFF8F4F0, 0xFF1D2124 }),
    ENAMEL("sign_enamel",   Mount.WALL,  null, 14f, 10f,  3f, 0.8f, 11f,  7f, 8.0f,  0f, 1.45f, 1.35f, true,  true,  0f,   false, false, false, 0.80f, SoundType.COPPER, new int[]{ 0xFF1B2A4A, 0xFF5B1A16, 0xFFF4F6F8, 0xFF16130E }),
    BRASS("sign_brass",     Mount.WALL,  null, 12f,  7f,  5f, 0.8f,  8f, 4.4f, 8.5f,  0f, 1.20f, 1.00f, false, false, 0f,   true,  false,false, 0.70f, SoundType.CHAIN,  new int[]{ 0xFF3A2A10, 0xFF22262A, 0xFFE2C070, 0xFF1E2A1E }),
    PLASTIC("sign_plastic", Mount.WALL,  null, 16f,  6f,  5f, 1.0f, 13f,  4f, 8.5f,  0f, 1.30f, 1.20f, false, false, 0f,   false, false, false, 0.75f, SoundType.BAMBOO_WOOD, new int[]{ 0xFF1B1E22, 0xFF1B1E22, 0xFF3B1412, 0xFF1B1E22 }),
    INFO("sign_info",       Mount.WALL,  null, 16f,  8f,  4f, 1.0f, 13f,  5f, 8.0f,  0f, 1.50f, 1.40f, true,  true,  0f,   false, false, false, 0.80f, SoundType.COPPER, new int[]{ 0xFFF4F6F8, 0xFFF4F6F8, 0xFF1D2124, 0xFF16130E }),
    /**
     * BOARD is the kind that SignBlockEntity.kind() falls back to when the block is not a
     * SignBase.
     */
    BOARD("sign_board",     Mount.WALL,  null, 16f, 11f,  2f, 1.5f, 13f, 8.6f, 7.5f, 0f, 1.50f, 1.30f, true,  false, 1.0f, false, false, false, 0.70f, SoundType.WOOD,   new int[]{ 0xFFEFE6CF, 0xFF16120C, 0xFFB0241C, 0xFF151515 }),
    PAPER("sign_paper",     Mount.WALL,  null, 11f, 14f, 1.0f,0.3f, 9.2f,11.4f, 7.8f, 0f, 1.30f, 1.20f, false, false, 1.0f, false, false, false, 0.60f, SoundType.WOOL,   new int[]{ 0xFF1F2A55, 0xFF2A2010, 0xFF18130C, 0xFF7A1A18 }),
    WARNING("sign_warning", Mount.WALL,  null, 13f, 13f,  1f, 0.9f, 9.4f, 7.2f, 6.6f, 0f, 1.30f, 1.30f, true,  true,  0f,   false, false, false, 0.75f, SoundType.COPPER, new int[]{ 0xFF16130E, 0xFF1D2124, 0xFF16130E, 0xFF8A1812 }),
    SPRAY("sign_spray",     Mount.WALL,  null, 16f, 16f,  0f, 0.1f, 14f, 12f, 8.0f,  0f, 2.00f, 1.40f, true,  false, 1.0f, false, true,  false, 0.80f, SoundType.STONE,  new int[]{ 0xFFC0261C, 0xFFEDEDE6, 0xFF0E0E0E, 0xFFE8C21C }),
    STREET("sign_street",   Mount.WALL,  null, 16f,  6f,  6f, 0.8f, 13f,  3f, 9.0f,  0f, 1.35f, 1.00f, false, false, 0f,   false, false, false, 0.75f, SoundType.COPPER, new int[]{ 0xFF121416, 0xFFF4F6F8, 0xFF1B2A4A, 0xFFF4F6F8 }),
    NUMBER("sign_number",   Mount.WALL,  null,  8f,  7f,  6f, 0.8f,  5f,  4f, 9.5f,  0f, 2.60f, 1.00f, true,  false, 0f,   false, false, false, 0.90f, SoundType.COPPER, new int[]{ 0xFFF4F6F8, 0xFF121416, 0xFFE2C070, 0xFFF4F6F8 }),
    HANGING("sign_hanging", Mount.HANGING,null,16f,  9f,  1f,  1.0f, 13f,  6f, 5.5f,  0.5f, 1.45f, 1.30f, true,  true,  0f,   false, false, true, 0.80f, SoundType.CHAIN,  new int[]{ 0xFFF4F6F8, 0xFFF4F6F8, 0xFF1D2124, 0xFF16130E }),
    // posts paired with a wall kind
    OFFICIAL_POST("sign_official_post", Mount.POST, "sign_official", 16f, 10f,  5f, 1.5f, 13f,  7f, 10f, 2.5f, 1.55f, 1.45f, true,  true,  0f,   false, false, false,0.80f, SoundType.COPPER, new int[]{ 0xFFF4F6F8, 0xFFF4F6F8, 0xFFF8F4F0, 0xFF1D2124 }),
    /**
     * Each post row reuses the sound and ink of its wall kind but has its own geometry, with a
     * larger plateY and a non-zero textZ than its wall row.
     */
    INFO_POST("sign_info_post",     Mount.POST, "sign_info",      16f,  8f,  7f, 1.5f, 13f,  5f, 11f, 2.5f, 1.50f, 1.40f, true,  true,  0f,   false, false, false,0.80f, SoundType.COPPER, new int[]{ 0xFFF4F6F8, 0xFFF4F6F8, 0xFF1D2124, 0xFF16130E }),
    BOARD_POST("sign_board_post",   Mount.POST, "sign_board",     16f,  9f,  6f, 1.5f, 13f,  7f, 10.5f,2.5f,1.50f, 1.30f, true,  false, 1.0f, false, false, false,0.70f, SoundType.WOOD,   new int[]{ 0xFFEFE6CF, 0xFF16120C, 0xFFB0241C, 0xFF151515 }),
    WARNING_POST("sign_warning_post", Mount.POST, "sign_warning",  13f, 13f,  3f, 1.0f, 9.4f,7.2f,8.6f, 2.0f, 1.30f, 1.30f, true,  true,  0f,   false, false, false,0.75f, SoundType.COPPER, new int[]{ 0xFF16130E, 0xFF1D2124, 0xFF16130E, 0xFF8A1812 }),
    STREET_POST("sign_street_post", Mount.POST, "sign_street",    16f,  6f,  9f, 1.0f, 13f,  3f, 12f, 0.5f, 1.35f, 1.00f, false, false, 0f,   false, false, true, 0.75f, SoundType.COPPER, new int[]{ 0xFF121416, 0xFFF4F6F8, 0xFF1B2A4A, 0xFFF4F6F8 }),
    // grave marker: post mount with its own id, not paired
    GRAVE("sign_grave",     Mount.POST,  null, 11f,  6f,  4f, 0.8f,  8f,  4f,  7.0f, 1.8f, 1.20f, 1.00f, false, false, 1.0f, false, false, false, 0.55f, SoundType.WOOD,   new int[]{ 0xFF1B140C, 0xFF1B140C, 0xFF1B140C, 0xFF1B140C });

    /**
     * Encodes and decodes by getSerializedName(), so changing an id string changes how stored or
     * transmitted values are read back.
     */
    public static final Codec<SignKind> CODEC = StringRepresentable.fromEnum(SignKind::values);

    /**
     * pairedId is null for every wall and hanging kind and for GRAVE. Only the five POST rows
     * ending in _POST set it.
     */
    private final String id, pairedId;
    private final Mount mount;
    private final float plateW, plateH, plateY, depth, textW, textH, textCy, textZ, maxScale, headScale, hand, minRead;
    private final boolean bold, upper, engraved, spray, twoSided;
    private final SoundType sound;
    private final int[] ink;

    /** How this kind attaches: {@link #WALL}, {@link #POST} or {@link #HANGING}. */
    public enum Mount { WALL, POST, HANGING }

    /**
     * Stores the table values unchanged; the ink array is kept as passed, not copied. pairedId may
     * be null, and pairedId() and itemId() rely on that.
     */
    SignKind(String id, Mount mount, String pairedId,
             float plateW, float plateH, float plateY, float depth,
             float textW, float textH, float textCy, float textZ,
             float maxScale, float headScale, boolean bold, boolean upper,
             float hand, boolean engraved, boolean spray, boolean twoSided,
             float minRead, SoundType sound, int[] ink) {
        this.id = id; this.mount = mount; this.pairedId = pairedId;
        this.plateW = plateW; this.plateH = plateH; this.plateY = plateY; this.depth = depth;
        this.textW = textW; this.textH = textH; this.textCy = textCy; this.textZ = textZ;
        this.maxScale = maxScale; this.headScale = headScale; this.bold = bold; this.upper = upper;
        this.hand = hand; this.engraved = engraved; this.spray = spray; this.twoSided = twoSided;
        this.minRead = minRead; this.sound = sound; this.ink = ink;
    }

    /**
     * The id doubles as the codec name, so it must stay unique across all kinds.
     */
    @Override public String getSerializedName() { return id; }
    public String id() { return id; }
    public Mount mount() { return mount; }
    /** True for post-mounted kinds. */
    public boolean post() { return mount == Mount.POST; }
    /**
     * Only HANGING is mounted this way. twoSided, by contrast, is set for both HANGING and
     * STREET_POST.
     */
    public boolean hanging() { return mount == Mount.HANGING; }
    /** Id of the wall kind this post is paired with, or null. */
    public String pairedId() { return pairedId; }
    /** The paired wall kind's id if there is one, otherwise the kind's own id. */
    public String itemId() { return pairedId != null ? pairedId : id; }

    // plate geometry
    public float plateW() { return plateW; }
    public float plateH() { return plateH; }
    public float plateY() { return plateY; }
    public float depth() { return depth; }
    // inscription
    public float textW() { return textW; }
    public float textH() { return textH; }
    public float textCy() { return textCy; }
    public float textZ() { return textZ; }
    public float maxScale() { return maxScale; }
    public float headScale() { return headScale; }
    public boolean bold() { return bold; }
    public boolean upperHead() { return upper; }
    public boolean engraved() { return engraved; }
    public boolean spray() { return spray; }
    public boolean twoSided() { return twoSided; }
    public float hand() { return hand; }
    public float minRead() { return minRead; }
    public SoundType sound() { return sound; }
    /** Colour of the i-th ink slot; the index is clamped to the available slots. */
    public int ink(int i) { return ink[Math.max(0, Math.min(ink.length - 1, i))]; }
    /**
     * NUMBER allows 2 lines; SPRAY, GRAVE, STREET and STREET_POST allow 3; every other kind allows
     * 4. For example, STREET_POST passes the outer check and, not being NUMBER, gets 3.
     * maxLineLength likewise caps NUMBER at 6 characters and all others at 26.
     */
    public int maxLines() { return (this == SPRAY || this == GRAVE || this == NUMBER || this == STREET || this == STREET_POST) ? (this == NUMBER ? 2 : 3) : 4; }
    /** Maximum characters per inscription line. */
    public int maxLineLength() { return this == NUMBER ? 6 : 26; }
}
