// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.state.StateHolder (no game jar is served here).
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;
import net.minecraft.world.level.block.state.properties.Property;

public abstract class StateHolder<O, S> {
    protected final O owner;
    private final Map<Property<?>, Comparable<?>> values;

    protected StateHolder(O owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = Collections.unmodifiableMap(values);
    }

    /** The holder for the same owner with these values. */
    protected abstract S withValues(Map<Property<?>, Comparable<?>> values);

    /** hasProperty. */
    public boolean m_61138_(Property<?> property) { return values.containsKey(property); }

    /** setValue: the state with the property changed; the property must belong to this state. */
    public <T extends Comparable<T>, V extends T> S m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property) || !property.getPossibleValues().contains(value))
            throw new IllegalArgumentException("Cannot set property " + property.getName() + " to " + value + " on " + owner);
        Map<Property<?>, Comparable<?>> copy = new LinkedHashMap<>(values);
        copy.put(property, value);
        return withValues(copy);
    }

    /** The property values in declaration order (getValues). */
    public Map<Property<?>, Comparable<?>> getValues() { return values; }

    @Override public String toString() {
        StringJoiner j = new StringJoiner(",", "[", "]");
        values.forEach((p, v) -> j.add(p.getName() + "=" + p.valueName(v)));
        return owner + (values.isEmpty() ? "" : j.toString());
    }
}
