package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;

/** Stand-in for Minecraft's potions: plain water. */
public final class Potions {
    /**
     * Only water; Minecraft's Potions holds every brew, such as awkward.
     */
    public static final Holder<Potion> WATER = holder(new Potion("water"));

    private Potions() {}

    private static Holder<Potion> holder(Potion potion) {
        return new Holder<>() {
            @Override
            public Potion value() {
                return potion;
            }

            @Override
            public boolean is(TagKey<Potion> tag) {
                return false;
            }
        };
    }
}
