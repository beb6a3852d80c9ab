package de.ixvenia.dtcruinwerk.client;

import de.calsator.neofab.Bruecke;
import de.calsator.neofab.neoforge.client.event.ModelEvent;
import de.calsator.neofab.neoforge.client.model.standalone.SimpleUnbakedStandaloneModel;
import de.calsator.neofab.neoforge.client.model.standalone.StandaloneModelKey;
import de.ixvenia.dtcruinwerk.Catalog;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * The compartments' parts as standalone models: per part a distinct {@link
 * StandaloneModelKey} with a {@link SimpleUnbakedStandaloneModel} wrapping the part's model.
 */
final class PartModels {

    private PartModels() {}

    /**
     * Keyed by part id string and filled only by register, so get returns null before model
     * registration has run.
     */
    private static final Map<String, StandaloneModelKey<BlockStateModelPart>> KEYS = new HashMap<>();

    /** Registers a standalone model for every compartment part that has a motion. */
    static void register(ModelEvent.RegisterStandalone event) {
        for (var entry : Catalog.load().blocks) {
            for (var compartment : entry.comps()) {
                if (compartment.motion() == null) {
                    continue;
                }
                // A malformed part id throws here.
                var part = Identifier.parse(compartment.motion().part());
                // A part used by several compartments gets one shared key, named by the part id.
                event.register(KEYS.computeIfAbsent(compartment.motion().part(),
                        p -> new StandaloneModelKey<>(part::toString)),
                        SimpleUnbakedStandaloneModel.simpleModelWrapper(part));
            }
        }
    }

    /** {@code null} for parts that were never registered. */
    static @Nullable BlockStateModelPart get(String part) {
        var key = KEYS.get(part);
        return key == null ? null : Bruecke.standaloneModel(
                Minecraft.getInstance().getModelManager(), key);
    }
}
