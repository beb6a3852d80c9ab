package com.dtc.immersiveloot;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;

/**
 * Stand-in for DTC Immersive Loot's search menu: a chest menu over what a furniture piece holds,
 * which tells the block it searches and the compartment it presents.
 */
public class FurnitureMenu extends ChestMenu {
    private final BlockPos position;
    private final int compartment;

    /** A menu of {@code rows} rows (1 to 6) over the contents of the compartment of the block at the position. */
    public FurnitureMenu(int containerId, Inventory inventory, Container contents, int rows, BlockPos position, int compartment) {
        super(switch (rows) {
            case 1 -> MenuType.GENERIC_9x1;
            case 2 -> MenuType.GENERIC_9x2;
            case 3 -> MenuType.GENERIC_9x3;
            case 4 -> MenuType.GENERIC_9x4;
            case 5 -> MenuType.GENERIC_9x5;
            default -> MenuType.GENERIC_9x6;
        }, containerId, inventory, contents, rows);
        this.position = position.immutable();
        this.compartment = compartment;
    }

    /** The searched block. */
    public BlockPos position() {
        return position;
    }

    /** The compartment the menu presents. */
    public int presentationCompartment() {
        return compartment;
    }
}
