/*
 * Reads a block state in command form into a BlockState; allowNbt is ignored, so unlike Minecraft
 * no {...} block-entity data is read, and the string overload refuses a trailing '{'.
 */
package net.minecraft.commands.arguments.blocks;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/** Stand-in for Minecraft's reader of block states as typed in commands: {@code id[name=value,...]}. */
public final class BlockStateParser {
    private BlockStateParser() {}

    /** The parsed state. */
    public record BlockResult(BlockState blockState) {
    }

    /**
     * Reads a block id and its optional property list from the reader; the reader stops right
     * behind them. Unknown blocks, properties or values are refused.
     */
    public static BlockResult parseForBlock(HolderLookup<Block> blocks, StringReader reader, boolean allowNbt) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && isIdChar(reader.peek())) reader.skip();
        String name = reader.getString().substring(start, reader.getCursor());
        Identifier id;
        try {
            id = Identifier.parse(name);
        } catch (IllegalArgumentException e) {
            throw new CommandSyntaxException("Invalid block id '" + name + "'");
        }
        Optional<Holder.Reference<Block>> holder = blocks.get(ResourceKey.create(Registries.BLOCK, id));
        if (holder.isEmpty()) throw new CommandSyntaxException("Unknown block type '" + id + "'");
        Block block = holder.get().value();
        BlockState state = block.defaultBlockState();
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            reader.skipWhitespace();
            while (reader.canRead() && reader.peek() != ']') {
                String key = word(reader);
                reader.skipWhitespace();
                if (!reader.canRead() || reader.read() != '=') throw new CommandSyntaxException("Expected value for property '" + key + "'");
                reader.skipWhitespace();
                String value = word(reader);
                Property<?> property = block.getStateDefinition().getProperty(key);
                if (property == null) throw new CommandSyntaxException("Block " + id + " does not have property '" + key + "'");
                state = withValue(state, property, value, id);
                reader.skipWhitespace();
                // Unlike Minecraft, which requires ',' or ']' here and refuses a property set
                // twice, a missing comma is passed over and a repeated property keeps its last
                // value.
                if (reader.canRead() && reader.peek() == ',') {
                    reader.skip();
                    reader.skipWhitespace();
                }
            }
            if (!reader.canRead()) throw new CommandSyntaxException("Expected end of properties");
            reader.skip();
        }
        return new BlockResult(state);
    }

    /** Reads a whole string as a block id and its optional property list; nothing may follow them. */
    public static BlockResult parseForBlock(HolderLookup<Block> blocks, String text, boolean allowNbt) throws CommandSyntaxException {
        StringReader reader = new StringReader(text);
        BlockResult result = parseForBlock(blocks, reader, allowNbt);
        if (reader.canRead()) throw new CommandSyntaxException("Unexpected '" + text.substring(reader.getCursor()) + "' after the block state");
        return result;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value, Identifier id) throws CommandSyntaxException {
        Optional<T> parsed = property.getValue(value);
        if (parsed.isEmpty()) throw new CommandSyntaxException("Block " + id + " does not accept '" + value + "' for " + property.getName() + " property");
        return state.setValue(property, parsed.get());
    }

    private static String word(StringReader reader) {
        int start = reader.getCursor();
        while (reader.canRead() && isIdChar(reader.peek())) reader.skip();
        return reader.getString().substring(start, reader.getCursor());
    }

    private static boolean isIdChar(char c) {
        return c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || "_-.:/+".indexOf(c) >= 0;
    }
}
