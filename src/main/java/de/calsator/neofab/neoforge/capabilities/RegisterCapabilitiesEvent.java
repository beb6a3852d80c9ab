package de.calsator.neofab.neoforge.capabilities;

import de.calsator.neofab.bus.api.Event;
import de.calsator.neofab.fml.event.IModBusEvent;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** Posted on every mod bus after registration, before any level loads, to register capability providers. */
public class RegisterCapabilitiesEvent extends Event implements IModBusEvent {
    /** Makes the provider answer the capability for block entities of the type. */
    public <T, C, BE extends BlockEntity> void registerBlockEntity(BlockCapability<T, C> capability, BlockEntityType<BE> type,
            ICapabilityProvider<? super BE, C, T> provider) {
        capability.register(type, provider);
    }
}
