package de.ixvenia.dtcruinwerk.compat;

import com.dtc.immersiveloot.adapter.ContentAdapter;
import com.dtc.immersiveloot.adapter.IntegrationRegistry;

import net.minecraft.resources.Identifier;

/** Meldet b7_ruins als Adapter bei der Beute-Integration an. */
public final class LootCompat {

    private LootCompat() {
    }

    public static void install() {
        // Registers the adapter with the loot integration, so the mod id below is known there.
        IntegrationRegistry.register(new Adapter());
    }

    static final class Adapter implements ContentAdapter {

        @Override
        public String modId() {
            // Same namespace as the contents payload type.
            return "b7_ruins";
        }

        @Override
        public boolean ownMechanism(Identifier id) {
            // Kein Block bringt einen eigenen Mechanismus mit.
            return false;
        }
    }
}
