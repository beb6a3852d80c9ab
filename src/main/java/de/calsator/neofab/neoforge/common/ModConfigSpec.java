package de.calsator.neofab.neoforge.common;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import org.jspecify.annotations.Nullable;

/**
 * The values of one config, each under a dotted path made of its sections and key. A value reads
 * as its default until {@link #load} gives it a loaded one.
 */
public final class ModConfigSpec {
    private final Map<String, ConfigValue<?>> values;

    private ModConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = values;
    }

    /**
     * Loads values by dotted path, as read from a config file. Values missing from the map or not
     * readable keep their defaults; numbers outside their range are clamped into it.
     */
    public void load(Map<String, String> entries) {
        for (ConfigValue<?> value : values.values()) {
            String text = entries.get(value.path());
            if (text == null) {
                value.reset();
            } else {
                value.load(text.trim());
            }
        }
    }

    /** Builds a spec; sections opened with {@link #push} must be closed with {@link #pop}. */
    public static class Builder {
        private final Deque<String> sections = new ArrayDeque<>();
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        private @Nullable String comment;

        /** Opens a section: the following keys are defined inside it. */
        public Builder push(String section) {
            sections.addLast(section);
            return this;
        }

        /**
         * Closes the section opened last.
         *
         * @throws IllegalStateException if no section is open
         */
        public Builder pop() {
            if (sections.isEmpty()) throw new IllegalStateException("No section to pop");
            sections.removeLast();
            return this;
        }

        /** Sets the comment of the next value defined. */
        public Builder comment(String text) {
            comment = text;
            return this;
        }

        /** Defines a whole number between {@code min} and {@code max} (inclusive). */
        public IntValue defineInRange(String key, int defaultValue, int min, int max) {
            return add(new IntValue(path(key), comment, defaultValue, min, max));
        }

        /** Defines a decimal number between {@code min} and {@code max} (inclusive). */
        public DoubleValue defineInRange(String key, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(key), comment, defaultValue, min, max));
        }

        /** Defines a switch. */
        public BooleanValue define(String key, boolean defaultValue) {
            return add(new BooleanValue(path(key), comment, defaultValue));
        }

        /**
         * The spec of every value defined so far.
         *
         * @throws IllegalStateException if a section is still open
         */
        public ModConfigSpec build() {
            if (!sections.isEmpty()) throw new IllegalStateException("Section " + String.join(".", sections) + " is not popped");
            return new ModConfigSpec(new LinkedHashMap<>(values));
        }

        private String path(String key) {
            List<String> parts = new ArrayList<>(sections);
            parts.add(key);
            return String.join(".", parts);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            if (values.putIfAbsent(value.path(), value) != null) throw new IllegalArgumentException("Config key " + value.path() + " is defined twice");
            comment = null;
            return value;
        }
    }

    /** One value of a config. */
    public abstract static class ConfigValue<T> implements Supplier<T> {
        private final String path;
        private final @Nullable String comment;
        private final T defaultValue;
        private volatile T value;

        ConfigValue(String path, @Nullable String comment, T defaultValue) {
            this.path = path;
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        /** The dotted path of sections and key. */
        public String path() {
            return path;
        }

        /** The comment given for the value, or null. */
        public @Nullable String comment() {
            return comment;
        }

        /** The loaded value, or the default before a load. Never throws. */
        @Override
        public T get() {
            return value;
        }

        void reset() {
            value = defaultValue;
        }

        void load(String text) {
            T parsed = parse(text);
            value = parsed == null ? defaultValue : parsed;
        }

        /** The value the text stands for, limited to the allowed values, or null if it is not readable. */
        abstract @Nullable T parse(String text);
    }

    /** A whole number in a range. */
    public static final class IntValue extends ConfigValue<Integer> implements IntSupplier {
        private final int min;
        private final int max;

        IntValue(String path, @Nullable String comment, int defaultValue, int min, int max) {
            super(path, comment, checkRange(defaultValue, min, max));
            this.min = min;
            this.max = max;
        }

        @Override
        public int getAsInt() {
            return get();
        }

        @Override
        @Nullable Integer parse(String text) {
            try {
                return Math.clamp(Long.parseLong(text), min, max);
            } catch (NumberFormatException e) {
                return null;
            }
        }

        private static int checkRange(int value, int min, int max) {
            if (min > max || value < min || value > max) throw new IllegalArgumentException("Default " + value + " outside " + min + ".." + max);
            return value;
        }
    }

    /** A decimal number in a range. */
    public static final class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(String path, @Nullable String comment, double defaultValue, double min, double max) {
            super(path, comment, checkRange(defaultValue, min, max));
            this.min = min;
            this.max = max;
        }

        @Override
        @Nullable Double parse(String text) {
            try {
                double parsed = Double.parseDouble(text);
                return Double.isNaN(parsed) ? null : Math.clamp(parsed, min, max);
            } catch (NumberFormatException e) {
                return null;
            }
        }

        private static double checkRange(double value, double min, double max) {
            if (!(min <= value && value <= max)) throw new IllegalArgumentException("Default " + value + " outside " + min + ".." + max);
            return value;
        }
    }

    /** A switch. */
    public static final class BooleanValue extends ConfigValue<Boolean> implements BooleanSupplier {
        BooleanValue(String path, @Nullable String comment, boolean defaultValue) {
            super(path, comment, defaultValue);
        }

        @Override
        public boolean getAsBoolean() {
            return get();
        }

        @Override
        @Nullable Boolean parse(String text) {
            return text.equalsIgnoreCase("true") ? Boolean.TRUE : text.equalsIgnoreCase("false") ? Boolean.FALSE : null;
        }
    }
}
