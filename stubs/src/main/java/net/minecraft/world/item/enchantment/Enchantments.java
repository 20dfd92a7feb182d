// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.enchantment.Enchantments (no game jar is served here).
package net.minecraft.world.item.enchantment;

import java.util.function.Predicate;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** A few registered enchantments with vanilla levels, targets and exclusivity. */
public class Enchantments {
    private static final Predicate<Item> SWORD = i -> i.toString().endsWith("_sword");
    /**
     * Only pickaxes match, while vanilla's digger category also covers axes, shovels and hoes, so
     * efficiency, silk touch and fortune reject those here.
     */
    private static final Predicate<Item> DIGGER = i -> i.toString().endsWith("_pickaxe");
    private static final Predicate<Item> BOW = i -> i.toString().equals("bow");
    /**
     * Vanilla protection targets every armor piece; here only chestplates qualify.
     */
    private static final Predicate<Item> CHEST_ARMOR = i -> i.toString().endsWith("_chestplate");
    private static final Predicate<Item> BREAKABLE = i -> i.getMaxDamage() > 0;

    public static final Enchantment PROTECTION = register("protection", 4, CHEST_ARMOR, "protection");
    public static final Enchantment SHARPNESS = register("sharpness", 5, SWORD, "damage");
    public static final Enchantment SMITE = register("smite", 5, SWORD, "damage");
    public static final Enchantment BLOCK_EFFICIENCY = register("efficiency", 5, DIGGER, null);
    public static final Enchantment SILK_TOUCH = register("silk_touch", 1, DIGGER, "loot");
    public static final Enchantment BLOCK_FORTUNE = register("fortune", 3, DIGGER, "loot");
    public static final Enchantment POWER_ARROWS = register("power", 5, BOW, null);
    public static final Enchantment INFINITY_ARROWS = register("infinity", 1, BOW, "infinity_mending");
    public static final Enchantment UNBREAKING = register("unbreaking", 3, BREAKABLE, null);
    public static final Enchantment MENDING = register("mending", 1, BREAKABLE, "infinity_mending");

    private static Enchantment register(String id, int maxLevel, Predicate<Item> category, String group) {
        return BuiltInRegistries.ENCHANTMENT.register(new ResourceLocation("minecraft", id), new Enchantment(maxLevel, category, group));
    }
}
