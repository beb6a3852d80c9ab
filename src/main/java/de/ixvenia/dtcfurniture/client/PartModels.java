/*
 * Gathers model identifiers from every catalog block (its parts, its parts per hinge, and its
 * blade model) and registers each one as a standalone model during the register event. KEYS keeps
 * one StandaloneModelKey per identifier. get looks that key up and asks the model manager for the
 * baked part through Bruecke, so it finds only identifiers seen during register and returns null
 * for all others.
 */
package de.ixvenia.dtcfurniture.client;

import de.calsator.neofab.Bruecke;
import de.calsator.neofab.neoforge.client.event.ModelEvent;
import de.calsator.neofab.neoforge.client.model.standalone.SimpleUnbakedStandaloneModel;
import de.calsator.neofab.neoforge.client.model.standalone.StandaloneModelKey;
import de.ixvenia.dtcfurniture.catalog.BlockSpec;
import de.ixvenia.dtcfurniture.catalog.Catalog;
import de.ixvenia.dtcfurniture.catalog.PartSpec;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * Freie Modelle der Teile aus dem Katalog, je Modell-Kennung einmal registriert.
 */
public final class PartModels {

    /**
     * One key per identifier, so parts that share a model share a key; get depends on finding
     * exactly this key again.
     */
    private static final Map<Identifier, StandaloneModelKey<BlockStateModelPart>> KEYS = new HashMap<>();

    private PartModels() {
    }

    /** Registriert die Teilmodelle jedes Katalogblocks: Teile, Teile je Scharnier und Fluegel. */
    static void register(ModelEvent.RegisterStandalone event) {
        Catalog catalog = Catalog.get();
        for (BlockSpec block : catalog.blocks) {
            add(event, block.parts);
            for (var sweep : block.partsByHinge.values()) add(event, sweep);
            // blades is a string parsed into an identifier; when it is null, the block has no
            // blade model.
            if (block.blades != null) add(event, Identifier.parse(block.blades));
        }
    }

    private static void add(ModelEvent.RegisterStandalone event, List<PartSpec> parts) {
        // Parts without a model identifier are skipped and have no standalone model.
        for (var part : parts) if (part.model() != null) add(event, part.model());
    }

    private static void add(ModelEvent.RegisterStandalone event, Identifier identifier) {
        // computeIfAbsent creates the key on first sight of an identifier and reuses it for later
        // occurrences.
        event.register(KEYS.computeIfAbsent(identifier,
                        id -> new StandaloneModelKey<>(id::toString)),
                SimpleUnbakedStandaloneModel.simpleModelWrapper(identifier));
    }

    /** Das gebackene Modell, {@code null} ohne Kennung oder ohne registrierten Schluessel. */
    public static @Nullable BlockStateModelPart get(@Nullable Identifier identifier) {
        // A null identifier returns null before the map is consulted.
        if (identifier == null) return null;
        StandaloneModelKey<BlockStateModelPart> key = KEYS.get(identifier);
        return key == null ? null
                : Bruecke.standaloneModel(Minecraft.getInstance().getModelManager(), key);
    }
}
