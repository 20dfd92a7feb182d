// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.enchantment.EnchantmentInstance (no game jar is served here).
package net.minecraft.world.item.enchantment;

/** An enchantment with a level. */
public class EnchantmentInstance {
    public final Enchantment enchantment;
    public final int level;

    public EnchantmentInstance(Enchantment enchantment, int level) {
        this.enchantment = enchantment;
        this.level = level;
    }
}
