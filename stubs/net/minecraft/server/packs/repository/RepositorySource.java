package net.minecraft.server.packs.repository;

import java.util.function.Consumer;

/** Stand-in for Minecraft's source of packs for a repository. */
@FunctionalInterface
public interface RepositorySource {
    void loadPacks(Consumer<Pack> packs);
}
