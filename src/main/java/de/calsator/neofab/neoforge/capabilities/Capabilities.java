package de.calsator.neofab.neoforge.capabilities;

import de.calsator.neofab.neoforge.transfer.ResourceHandler;
import de.calsator.neofab.neoforge.transfer.energy.EnergyHandler;
import de.calsator.neofab.neoforge.transfer.fluid.FluidResource;
import de.calsator.neofab.neoforge.transfer.item.ItemResource;

import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;

/** The block capabilities: fluid, energy and item handlers, queried with the side (or null). */
public final class Capabilities {
    private Capabilities() {}

    /** Fluid handlers. */
    public static final class Fluid {
        /** The fluid handler of a block. */
        public static final BlockCapability<ResourceHandler<FluidResource>, Direction> BLOCK =
                new BlockCapability<>(Identifier.fromNamespaceAndPath("neoforge", "fluid_handler"));

        private Fluid() {}
    }

    /** Energy handlers. */
    public static final class Energy {
        /** The energy handler of a block. */
        public static final BlockCapability<EnergyHandler, Direction> BLOCK =
                new BlockCapability<>(Identifier.fromNamespaceAndPath("neoforge", "energy_handler"));

        private Energy() {}
    }

    /** Item handlers. */
    public static final class Item {
        /** The item handler of a block. */
        public static final BlockCapability<ResourceHandler<ItemResource>, Direction> BLOCK =
                new BlockCapability<>(Identifier.fromNamespaceAndPath("neoforge", "item_handler"));

        private Item() {}
    }
}
