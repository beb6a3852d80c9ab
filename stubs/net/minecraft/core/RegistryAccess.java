package net.minecraft.core;

/** Stand-in for Minecraft's access to the registries of a running game; here the built-in ones. */
public final class RegistryAccess implements HolderLookup.Provider {
    public static final RegistryAccess BUILT_IN = new RegistryAccess();

    private RegistryAccess() {}
}
