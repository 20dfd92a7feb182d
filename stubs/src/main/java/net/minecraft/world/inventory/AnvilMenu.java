// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.AnvilMenu (no game jar is served here).
package net.minecraft.world.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

/**
 * The anvil: inputs 0/1, result 2 and the rename text. The stand-in leaves createResult, mayPickup and
 * onTake (cost and XP in vanilla) to subclasses; the mod's anvil menus supply all three.
 */
public abstract class AnvilMenu extends ItemCombinerMenu {
    public static final int MAX_NAME_LENGTH = 50;
    @Nullable private String itemName;

    public AnvilMenu(int id, Inventory inv, ContainerLevelAccess access) {
        super(MenuType.ANVIL, id, inv, access);
    }

    /** setItemName: a valid new name renames the result and re-runs createResult. */
    public boolean m_39020_(String name) {
        String s = validateName(name);
        if (s == null || s.equals(itemName)) return false;
        itemName = s;
        Slot result = getSlot(RESULT_SLOT);
        if (result.hasItem()) {
            ItemStack st = result.getItem();
            st.m_41714_(s.isBlank() ? null : Component.m_237113_(s));
        }
        m_6640_();
        return true;
    }

    /** Control characters and '§' are dropped; over 50 characters is invalid. */
    @Nullable private static String validateName(@Nullable String name) {
        if (name == null) return null;
        StringBuilder sb = new StringBuilder();
        for (char c : name.toCharArray()) if (c != '§' && c >= ' ' && c != 127) sb.append(c);
        return sb.length() <= MAX_NAME_LENGTH ? sb.toString() : null;
    }
}
