package net.minecraft.nbt;

/** Stand-in for Minecraft's number tags: byte (b), short (s), int, long (L), float (f), double (d). */
public record NumericTag(Number value, char suffix) implements Tag {
    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public String toString() {
        return value + (suffix == 'i' ? "" : String.valueOf(suffix));
    }
}
