package net.minecraft.nbt;

/** Stand-in for Minecraft's reader of the text form of tags, as typed into a console command. */
public final class TagParser {
    private final String text;
    private int pos;

    private TagParser(String text) {
        this.text = text;
    }

    /** Reads a whole compound such as {@code {key:"sign.exit",n:3,flag:1b,Parts:[I;255,0]}}. */
    public static CompoundTag parseCompoundFully(String text) {
        TagParser parser = new TagParser(text);
        Tag tag = parser.value();
        parser.skip();
        if (!(tag instanceof CompoundTag compound) || parser.pos != text.length()) throw parser.error("Expected one compound");
        return compound;
    }

    /**
     * Parse failures here are unchecked IllegalArgumentExceptions carrying the offset and the
     * whole text, unlike Minecraft's parser, which throws the checked CommandSyntaxException.
     */
    private IllegalArgumentException error(String message) {
        return new IllegalArgumentException(message + " at " + pos + ": " + text);
    }

    private void skip() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    }

    private char peek() {
        skip();
        if (pos >= text.length()) throw error("Unexpected end");
        return text.charAt(pos);
    }

    private void expect(char c) {
        if (peek() != c) throw error("Expected '" + c + "'");
        pos++;
    }

    private Tag value() {
        char c = peek();
        if (c == '{') {
            pos++;
            CompoundTag compound = new CompoundTag();
            if (peek() == '}') {
                pos++;
                return compound;
            }
            do {
                String key = peek() == '"' || peek() == '\'' ? quoted() : word();
                expect(':');
                compound.put(key, value());
            } while (next(','));
            expect('}');
            return compound;
        }
        if (c == '[') {
            pos++;
            if (text.startsWith("I;", pos) || text.startsWith("B;", pos) || text.startsWith("L;", pos)) return typedArray();
            ListTag list = new ListTag();
            if (peek() == ']') {
                pos++;
                return list;
            }
            do list.add(value()); while (next(','));
            expect(']');
            return list;
        }
        if (c == '"' || c == '\'') return new StringTag(quoted());
        return scalar(word());
    }

    /** The rest of a typed array {@code [I;1,2,3]}, {@code [B;1b,2b]} or {@code [L;1L,2L]} after its bracket. */
    private Tag typedArray() {
        char type = text.charAt(pos);
        pos += 2;
        java.util.List<Long> values = new java.util.ArrayList<>();
        if (peek() != ']') {
            do {
                String word = word();
                values.add(Long.parseLong(Character.isDigit(word.charAt(word.length() - 1)) ? word : word.substring(0, word.length() - 1)));
            } while (next(','));
        }
        expect(']');
        return switch (type) {
            case 'B' -> {
                byte[] bytes = new byte[values.size()];
                for (int i = 0; i < bytes.length; i++) bytes[i] = values.get(i).byteValue();
                yield new ByteArrayTag(bytes);
            }
            case 'L' -> new LongArrayTag(values.stream().mapToLong(Long::longValue).toArray());
            default -> new IntArrayTag(values.stream().mapToInt(Long::intValue).toArray());
        };
    }

    private boolean next(char c) {
        if (peek() != c) return false;
        pos++;
        return true;
    }

    private String quoted() {
        char quote = text.charAt(pos++);
        StringBuilder out = new StringBuilder();
        while (pos < text.length() && text.charAt(pos) != quote) {
            char c = text.charAt(pos++);
            if (c == '\\' && pos < text.length()) {
                char e = text.charAt(pos++);
                out.append(e == 'n' ? '\n' : e);
            } else {
                out.append(c);
            }
        }
        if (pos >= text.length()) throw error("Unclosed string");
        pos++;
        return out.toString();
    }

    private String word() {
        skip();
        int start = pos;
        while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || "_-.+".indexOf(text.charAt(pos)) >= 0)) pos++;
        if (start == pos) throw error("Expected a value");
        return text.substring(start, pos);
    }

    private static Tag scalar(String word) {
        if (word.equals("true") || word.equals("false")) return new NumericTag((byte) (word.equals("true") ? 1 : 0), 'b');
        char last = Character.toLowerCase(word.charAt(word.length() - 1));
        String digits = word.substring(0, word.length() - 1);
        try {
            return switch (last) {
                case 'b' -> new NumericTag(Byte.parseByte(digits), 'b');
                case 's' -> new NumericTag(Short.parseShort(digits), 's');
                case 'l' -> new NumericTag(Long.parseLong(digits), 'L');
                case 'f' -> new NumericTag(Float.parseFloat(digits), 'f');
                case 'd' -> new NumericTag(Double.parseDouble(digits), 'd');
                default -> word.contains(".") ? new NumericTag(Double.parseDouble(word), 'd') : new NumericTag(Integer.parseInt(word), 'i');
            };
        } catch (NumberFormatException e) {
            return new StringTag(word);
        }
    }
}
