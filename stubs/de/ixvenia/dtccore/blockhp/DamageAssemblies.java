package de.ixvenia.dtccore.blockhp;

/** Stand-in for b7_core's building blocks of damage assemblies: how a hit opens a hole, and what the assembly is made of. */
public final class DamageAssemblies {
    /** Hits open no hole. */
    public static final Hole NONE_HOLE = new Hole("none");
    /** A solid body throughout. */
    public static final Profile SOLID_PROFILE = new Profile("solid");

    private DamageAssemblies() {}

    /** How hits open holes in an assembly. */
    public record Hole(String name) {}

    /** What an assembly's body is made of. */
    public record Profile(String name) {}
}
