package de.calsator.deko.roller;

public final class RollerGeometry {

    public static final float RAIL = 2.5F;
    public static final float BOX_Z0 = 0.0F;
    public static final float BOX_Z1 = 16.0F;
    public static final float PLATE_Z0 = 7.0F;
    public static final float PLATE_Z1 = 9.0F;
    public static final float[][] NONE = new float[0][];

    private RollerGeometry() {}

    //: Rahmen in Pixeln: Schienen links/rechts (z 4..12) über die volle
    //: Öffnungshöhe und ein voller Kasten (z 0..16) darüber.
    public static float[][] frame(int width, int height) {
        // Units are pixels, 16 per block. For width 2 and height 3, w is 32 and h is 48. The rails
        // then span x 0..2.5 and 29.5..32, and the box spans y 48..64.
        float w = 16.0F * width;
        float h = 16.0F * height;
        return new float[][] {
                {0, 0, 4, RAIL, h, 12},
                {w - RAIL, 0, 4, w, h, 12},
                {0, h, 0, w, h + 16, 16}
        };
    }

    //: Geschlossener Panzer: eine Platte zwischen den Schienen (z 7..9)
    //: auf voller Öffnungshöhe.
    public static float[][] closed(int width, int height) {
        // The plate spans only between the rails, from x 2.5 to w - 2.5.
        return new float[][] {{RAIL, 0, PLATE_Z0, 16.0F * width - RAIL, 16.0F * height, PLATE_Z1}};
    }
}
