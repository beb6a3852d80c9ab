package de.calsator.neofab.neoforge.event;

import de.calsator.neofab.bus.api.Event;
import de.calsator.neofab.fml.event.IModBusEvent;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.repository.RepositorySource;

/**
 * Posted on every mod bus when a pack repository is created, once per pack type, so that mods can
 * add packs built into their resources.
 */
public class AddPackFindersEvent extends Event implements IModBusEvent {
    /**
     * A built-in pack a mod added.
     *
     * @param path where the pack lies in the mod's resources, as namespace and path
     * @param packType what the pack holds
     * @param title the name the pack is shown with
     * @param source where the pack counts as coming from
     * @param alwaysActive whether the pack is always enabled
     * @param position where the pack sorts among the others
     */
    public record PackFinder(Identifier path, PackType packType, Component title, PackSource source, boolean alwaysActive,
            Pack.Position position) {}

    private final PackType packType;
    private final List<PackFinder> packFinders = new ArrayList<>();
    private final List<RepositorySource> repositorySources = new ArrayList<>();

    public AddPackFindersEvent(PackType packType) {
        this.packType = packType;
    }

    /** The type of packs the repository being created holds. */
    public PackType getPackType() {
        return packType;
    }

    /** Adds a pack from the mod's resources; ignored unless {@code type} is this event's pack type. */
    public void addPackFinders(Identifier path, PackType type, Component title, PackSource source, boolean alwaysActive,
            Pack.Position position) {
        if (type == packType) packFinders.add(new PackFinder(path, type, title, source, alwaysActive, position));
    }

    /** Adds a source of ready-made packs to the repository being created. */
    public void addRepositorySource(RepositorySource source) {
        repositorySources.add(source);
    }

    /** The sources added, in order; the host loads their packs into the repository. */
    public List<RepositorySource> getRepositorySources() {
        return List.copyOf(repositorySources);
    }

    /** The packs added, in order; the host puts them into the repository. */
    public List<PackFinder> getPackFinders() {
        return List.copyOf(packFinders);
    }
}
