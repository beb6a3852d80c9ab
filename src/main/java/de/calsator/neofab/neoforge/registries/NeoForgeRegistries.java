package de.calsator.neofab.neoforge.registries;

import de.calsator.neofab.neoforge.attachment.AttachmentType;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** The registries the loader adds to the game's. */
public final class NeoForgeRegistries {
    /** The data attachment types; filled on its registry event, after the game's registries. */
    public static final Registry<AttachmentType<?>> ATTACHMENT_TYPES = BuiltInRegistries.create(
            ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("neoforge", "attachment_types")), null);

    private NeoForgeRegistries() {}
}
