// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.enchantment.Enchantment (no game jar is served here).
package net.minecraft.world.item.enchantment;

import java.util.function.Predicate;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

/** An enchantment: level range, the items it applies to and its exclusivity group. */
public class Enchantment {
    private final int maxLevel;
    private final Predicate<Item> category;
    @Nullable private final String exclusiveGroup;

    public Enchantment(int maxLevel, Predicate<Item> category, @Nullable String exclusiveGroup) {
        this.maxLevel = maxLevel;
        this.category = category;
        this.exclusiveGroup = exclusiveGroup;
    }

    /** canEnchant */
    public boolean m_6081_(ItemStack stack) { return category.test(stack.m_41720_()); }

    /** isCompatibleWith: not itself and not in the same exclusive group. */
    public boolean m_44695_(Enchantment other) {
        return this != other && (exclusiveGroup == null || !exclusiveGroup.equals(other.exclusiveGroup));
    }

    public int m_44702_() { return 1; }
    public int m_6586_() { return maxLevel; }

    @Override public String toString() { return String.valueOf(BuiltInRegistries.ENCHANTMENT.getKey(this)); }
}
