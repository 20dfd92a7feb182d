// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.state.properties.EnumProperty (no game jar is served here).
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

public class EnumProperty<T extends Enum<T>> extends Property<T> {
    private final List<T> values;

    protected EnumProperty(String name, List<T> values) {
        super(name);
        this.values = List.copyOf(values);
    }

    @Override public List<T> getPossibleValues() { return values; }

    /**
     * Value names are the lowercased enum constant names, unlike vanilla, which uses each value's
     * getSerializedName().
     */
    @Override public String getName(T value) { return value.name().toLowerCase(Locale.ROOT); }

    @Override public Optional<T> getValue(String name) {
        return values.stream().filter(v -> getName(v).equals(name)).findFirst();
    }
}
