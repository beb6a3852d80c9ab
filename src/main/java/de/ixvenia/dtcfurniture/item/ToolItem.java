package de.ixvenia.dtcfurniture.item;

import net.minecraft.world.item.Item;

/**
 * A hand tool of the furniture mod: the kitchen knife, the spatula, the television remote, and the
 * base of the wrench. The tools carry no behaviour of their own beyond their item properties
 * (stack size, durability); the wrench adds its cable linking.
 */
public class ToolItem extends Item {

    public ToolItem(Item.Properties properties) {
        super(properties);
    }
}
