// Stand-in for Forge's net.minecraftforge.common.ForgeConfigSpec (no Forge jar is served here); the TOML is night-config's.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileConfig;
import net.minecraftforge.fml.config.IConfigSpec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

/** Typed config values in nested sections; bound to a loaded file by ConfigTracker. */
public class ForgeConfigSpec implements IConfigSpec<ForgeConfigSpec> {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private CommentedConfig childConfig;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
        values.forEach(v -> v.spec = this);
    }

    public boolean isLoaded() { return childConfig != null; }

    @Override
    public void acceptConfig(CommentedConfig data) {
        childConfig = data;
        values.forEach(v -> v.cached = null);
    }

    /** Writes the in-memory values to the config file. */
    public void save() {
        if (childConfig == null) throw new IllegalStateException("Cannot save config value without assigned Config object present");
        if (childConfig instanceof FileConfig file) file.save();
    }

    /** Replaces missing and invalid values (clamping numbers, dropping bad list elements) and sets the comments. */
    @Override
    public int correct(CommentedConfig data) {
        int count = 0;
        // Only defined values are checked; keys in the data that no value defines are kept, unlike
        // Forge's correct, which removes them.
        for (ConfigValue<?> v : values) {
            Object raw;
            try {
                raw = data.get(v.path);
            } catch (ClassCastException e) {
                raw = null;
            }
            if (!v.validator.test(raw)) {
                data.set(v.path, v.corrector.apply(raw));
                count++;
            }
            if (v.comment != null && !Objects.equals(v.comment, data.getComment(v.path))) data.setComment(v.path, v.comment);
        }
        sectionComments.forEach((path, comment) -> {
            if (data.contains(path)) data.setComment(path, comment);
        });
        return count;
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private String[] comment;

        public Builder() {}

        /** Comment lines for the next define (or push). */
        public Builder comment(String... lines) {
            comment = lines;
            return this;
        }

        public Builder push(String path) {
            currentPath.addAll(Arrays.asList(path.split("\\.")));
            if (comment != null) sectionComments.put(List.copyOf(currentPath), String.join("\n", comment));
            comment = null;
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) throw new IllegalArgumentException("Attempted to pop off more levels than were pushed");
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            Class<?> type = defaultValue.getClass();
            return add(new ConfigValue<>(), path, defaultValue, o -> o != null && type.isInstance(o), o -> defaultValue, null);
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(), path, defaultValue, o -> o instanceof Boolean, o -> defaultValue, null);
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            String range = max == Integer.MAX_VALUE ? "> " + min : min == Integer.MIN_VALUE ? "< " + max : min + " ~ " + max;
            return add(new IntValue(), path, defaultValue,
                    o -> o instanceof Integer i && i >= min && i <= max,
                    o -> o instanceof Integer n ? Math.max(min, Math.min(max, n)) : defaultValue,
                    "Range: " + range);
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(), path, defaultValue,
                    o -> o instanceof List<?> l && l.stream().allMatch(elementValidator),
                    o -> o instanceof List<?> l && l.stream().anyMatch(elementValidator) ? new ArrayList<>(l.stream().filter(elementValidator).toList()) : new ArrayList<>(defaultValue),
                    null);
        }

        private <T, V extends ConfigValue<T>> V add(V value, String path, T defaultValue, Predicate<Object> validator,
                                                    Function<Object, Object> corrector, String extraComment) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(Arrays.asList(path.split("\\.")));
            List<String> lines = new ArrayList<>(comment == null ? List.of() : Arrays.asList(comment));
            if (extraComment != null) lines.add(extraComment);
            value.init(List.copyOf(full), () -> defaultValue, validator, corrector, lines.isEmpty() ? null : String.join("\n", lines));
            comment = null;
            values.add(value);
            return value;
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(List.copyOf(values), new LinkedHashMap<>(sectionComments));
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private List<String> path;
        private Supplier<T> defaultSupplier;
        private Predicate<Object> validator;
        private Function<Object, Object> corrector;
        private String comment;
        private ForgeConfigSpec spec;
        private T cached;

        ConfigValue() {}

        void init(List<String> path, Supplier<T> defaultSupplier, Predicate<Object> validator, Function<Object, Object> corrector, String comment) {
            this.path = path;
            this.defaultSupplier = defaultSupplier;
            this.validator = validator;
            this.corrector = corrector;
            this.comment = comment;
        }

        public T getDefault() { return defaultSupplier.get(); }

        /** The loaded value; the default while no config file is bound. */
        @Override
        public T get() {
            // While no config is bound this returns the default; Forge's ConfigValue.get throws an
            // IllegalStateException instead.
            if (spec == null || spec.childConfig == null) return getDefault();
            // A key missing from the data gives null here, and a NullPointerException in
            // IntValue.convert, unlike Forge, which returns the default for a missing entry.
            if (cached == null) cached = convert(spec.childConfig.get(path));
            return cached;
        }

        @SuppressWarnings("unchecked")
        protected T convert(Object raw) { return (T) raw; }

        /** Sets the in-memory value only; save() writes it. */
        public void set(T value) {
            if (spec == null || spec.childConfig == null) throw new IllegalStateException("Cannot set config value before the config is loaded");
            spec.childConfig.set(path, value);
            cached = value;
        }

        public void save() {
            if (spec == null) throw new IllegalStateException("Cannot save config value before the spec is built");
            spec.save();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue() {}
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue() {}

        @Override
        protected Integer convert(Object raw) { return ((Number) raw).intValue(); }
    }
}
