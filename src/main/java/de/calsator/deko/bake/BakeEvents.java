/*
 * Wraps the baked models of open container states and resets the Bake tables once model baking is
 * done. umhuellen turns Bake off, then walks the block-state model map. Each state whose "open"
 * flag is set and whose block namespace has a parts table gets its model wrapped in a BakeModel.
 * Bake is turned back on only if at least one model was wrapped. fertig then drops all tracks and
 * caches that were built against the old models.
 */
package de.calsator.deko.bake;

import de.calsator.neofab.api.distmarker.Dist;
import de.calsator.neofab.bus.api.SubscribeEvent;
import de.calsator.neofab.fml.common.EventBusSubscriber;
import de.calsator.neofab.neoforge.client.event.ModelEvent;
import de.ixvenia.dtcfurniture.client.B7Bake;

import java.util.Map;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Huellt die Modelle offener Behaelter beim Modellbacken ein und setzt die
 * Bake-Tabellen nach dem Neuladen zurueck.
 */
@EventBusSubscriber(modid = "b7_furniture", value = Dist.CLIENT)
public final class BakeEvents {
    private static final Logger LOG = LoggerFactory.getLogger("b7_furniture");

    private BakeEvents() {}

    @SubscribeEvent
    public static void umhuellen(ModelEvent.ModifyBakingResult event) {
        // Off first, so vorher returns FREI or GESCHLOSSEN while models are swapped; the early
        // return on failure leaves it off.
        Bake.aktiv(false);
        Map<BlockState, BlockStateModel> tabelle = event.getBakingResult().blockStateModels();

        // eingehuellte Modelle je Mod: Moebel, Deko, Ruinen
        int[] haus = new int[3];
        for (Map.Entry<BlockState, BlockStateModel> eintrag : tabelle.entrySet()) {
            BlockState zustand = eintrag.getKey();
            if (!offen(zustand)) continue;
            Identifier ort = BuiltInRegistries.BLOCK.getKey(zustand.getBlock());
            if (ort == null) continue;
            // Namespaces without a parts table yield null and are skipped below.
            Teile<?> teile = switch (ort.getNamespace()) {
                case "b7_furniture" -> B7Bake.TEILE;
                case "b7_decor" -> de.ixvenia.dtcdecor.client.B7Bake.TEILE;
                case "b7_ruins" -> de.ixvenia.dtcruinwerk.client.B7Bake.TEILE;
                default -> null;
            };
            // Models that are already wrapped are left alone, so a repeated pass never nests a
            // BakeModel inside another.
            if (teile == null || eintrag.getValue() instanceof BakeModel<?>) continue;
            try {
                eintrag.setValue(huelle(eintrag.getValue(), teile));
            } catch (RuntimeException nich) {
                LOG.warn("B7_BEHAELTER_MESH Modelltabelle nicht aenderbar ({}), Behaelter bleiben beim alten Zeichnen",
                        nich.toString());
                return;
            }
            // Counter slot: furniture 0, decor 1, and 2 for the only other namespace that gets
            // this far, ruins.
            haus[switch (ort.getNamespace()) {
                case "b7_furniture" -> 0;
                case "b7_decor" -> 1;
                default -> 2;
            }]++;
        }
        Bake.aktiv(haus[0] + haus[1] + haus[2] > 0);
        LOG.info("B7_BEHAELTER_MESH Modelle offen: Moebel {} Deko {} Ruinen {}", haus[0], haus[1], haus[2]);
    }

    /**
     * Captures the wildcard Teile<?> as a named B so BakeModel can be built with matching types.
     */
    private static <B extends BlockEntity> BakeModel<B> huelle(BlockStateModel modell, Teile<B> teile) {
        return new BakeModel<>(modell, teile);
    }

    @SubscribeEvent
    public static void fertig(ModelEvent.BakingCompleted event) {
        // Raises the generation and clears tracks, shifted-part cache and inset matrices.
        Bake.neuGeladen();
    }

    /** Hat der Zustand eine boolesche Eigenschaft "open", die gesetzt ist? */
    static boolean offen(BlockState zustand) {
        for (Property<?> eigenschaft : zustand.getProperties()) {
            // The first boolean "open" property decides; states without one count as closed and
            // are never wrapped.
            if (eigenschaft instanceof BooleanProperty bool && "open".equals(eigenschaft.getName())) {
                return zustand.getValue(bool);
            }
        }
        return false;
    }
}
