/*
 * Registers a standalone model for the model identifier of each joint of each loaded furniture
 * piece, and later returns the baked model for an identifier. KEYS is shared by both steps:
 * register fills it, and get only finds identifiers that went through register, returning null for
 * all others.
 */
package de.ixvenia.dtcdecor.client;

import de.calsator.neofab.Bruecke;
import de.calsator.neofab.neoforge.client.event.ModelEvent;
import de.calsator.neofab.neoforge.client.model.standalone.SimpleUnbakedStandaloneModel;
import de.calsator.neofab.neoforge.client.model.standalone.StandaloneModelKey;
import de.ixvenia.dtcdecor.furniture.FurnitureData;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * Die Modelle der Moebelteile als eigenstaendige Modelle, je Bezeichner ein Schluessel.
 */
public final class PartModels {

    private static final Map<Identifier, StandaloneModelKey<BlockStateModelPart>> KEYS = new HashMap<>();

    private PartModels() {}

    static void register(ModelEvent.RegisterStandalone event) {
        for (FurnitureData.Furniture furniture : FurnitureData.load().values()) {
            for (FurnitureData.Part part : furniture.parts()) {
                for (FurnitureData.Joint joint : part.joints()) {
                    add(event, joint.model());
                }
            }
        }
    }

    private static void add(ModelEvent.RegisterStandalone event, Identifier id) {
        // computeIfAbsent gives an identifier shared by several joints one key, which is
        // registered again for each joint that uses it.
        event.register(KEYS.computeIfAbsent(id,
                        k -> new StandaloneModelKey<>(k::toString)),
                SimpleUnbakedStandaloneModel.simpleModelWrapper(id));
    }

    /** Das gebackene Teilmodell zum Bezeichner, oder {@code null}. */
    public static @Nullable BlockStateModelPart get(@Nullable Identifier id) {
        if (id == null) return null;
        StandaloneModelKey<BlockStateModelPart> key = KEYS.get(id);
        // An identifier with no key yields null without asking the model manager.
        return key == null ? null
                : Bruecke.standaloneModel(Minecraft.getInstance().getModelManager(), key);
    }

}
