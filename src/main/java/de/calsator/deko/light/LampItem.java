package de.calsator.deko.light;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;

/** Item einer Lampe: setzt die {@code _wired}-Variante. */
public final class LampItem extends BlockItem {
    public LampItem(LampBlock wired, Item.Properties props) {
        super(wired, props);
    }
}
