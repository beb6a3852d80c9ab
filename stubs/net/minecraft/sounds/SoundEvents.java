package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

/** Stand-in for Minecraft's sounds. */
public final class SoundEvents {
    public static final SoundEvent REDSTONE_TORCH_BURNOUT = new SoundEvent(Identifier.withDefaultNamespace("block.redstone_torch.burnout"));

    private SoundEvents() {}
}
