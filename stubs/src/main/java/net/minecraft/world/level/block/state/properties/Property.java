// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.state.properties.Property (no game jar is served here).
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
    private final String name;

    protected Property(String name) { this.name = name; }

    public String getName() { return name; }

    /** The allowed values; the first one is the default. */
    public abstract List<T> getPossibleValues();

    /** The value's name in a block-state palette. */
    public abstract String getName(T value);

    /** Parses a palette value name. */
    public abstract Optional<T> getValue(String name);

    /** getName for a value held as Comparable<?> (block-state maps). */
    @SuppressWarnings("unchecked")
    public String valueName(Comparable<?> value) { return getName((T) value); }
}
