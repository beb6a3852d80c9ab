package net.minecraft.nbt;

/** Stand-in for Minecraft's string tag. */
public record StringTag(String value) implements Tag {
    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public String toString() {
        // This stub always quotes with double quotes, unlike Minecraft, which picks single quotes
        // for text that holds double quotes.
        return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + '"';
    }
}
