// Stand-in for Minecraft 1.20.1's net.minecraft.core.NonNullList (no game jar is served here).
package net.minecraft.core;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/** A fixed-size list without nulls; clear() refills it with the default value. */
public class NonNullList<E> extends AbstractList<E> {
    private final List<E> list;
    private final E fill;

    private NonNullList(List<E> list, E fill) { this.list = list; this.fill = fill; }

    /** withSize */
    @SuppressWarnings("unchecked")
    public static <E> NonNullList<E> m_122780_(int size, E fill) {
        Object[] a = new Object[size];
        Arrays.fill(a, Objects.requireNonNull(fill));
        return new NonNullList<>((List<E>) Arrays.asList(a), fill);
    }

    @Override public E get(int i) { return list.get(i); }
    @Override public E set(int i, E e) { return list.set(i, Objects.requireNonNull(e)); }
    @Override public int size() { return list.size(); }
    @Override public void clear() { for (int i = 0; i < size(); i++) set(i, fill); }
}
