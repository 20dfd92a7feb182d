// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.EnchantedBookItem (no game jar is served here).
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.ShortTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.enchantment.EnchantmentInstance;

/** A book holding enchantments under "StoredEnchantments". */
public class EnchantedBookItem extends Item {
    public EnchantedBookItem(Properties properties) { super(properties); }

    /** addEnchantment: adds {id, lvl}, keeping the higher level for an id already stored. */
    public static void m_41153_(ItemStack stack, EnchantmentInstance inst) {
        ListTag list = stack.m_41784_().m_128437_("StoredEnchantments", 10);
        String id = String.valueOf(BuiltInRegistries.ENCHANTMENT.getKey(inst.enchantment));
        boolean found = false;
        for (Tag t : list) {
            CompoundTag e = (CompoundTag) t;
            if (id.equals(e.m_128461_("id"))) {
                found = true;
                if (e.m_128451_("lvl") < inst.level) e.m_128365_("lvl", ShortTag.valueOf((short) inst.level));
            }
        }
        if (!found) list.add(ItemStack.enchantmentTag(id, inst.level));
        stack.m_41784_().m_128365_("StoredEnchantments", list);
    }
}
