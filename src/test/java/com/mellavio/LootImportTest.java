/*
 * Exercises /dungeon importloottable through the Host command driver. A player running it receives
 * a named chest whose stored items each carry a CncLoot compound. When the inventory is full, the
 * chest is dropped at the player's position instead. A second test covers an unknown table id, a
 * console source and tab completion of table ids.
 */
package com.mellavio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mellavio.support.Host;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** /dungeon importloottable. */
class LootImportTest {
    private static final String TABLE = "minecraft:chests/simple_dungeon";

    /** The chest item is named after the table and its BlockEntityTag items carry CncLoot with Min = Max = count. */
    private static void assertImportChest(ItemStack chest) {
        assertEquals(Items.f_42009_, chest.m_41720_());
        assertEquals("Loot import: " + TABLE, chest.m_41786_().getString());
        ListTag items = chest.m_41737_("BlockEntityTag").m_128437_("Items", 10);
        assertFalse(items.isEmpty());
        for (Tag t : items) {
            CompoundTag it = (CompoundTag) t;
            CompoundTag cnc = it.m_128469_("tag").m_128469_("CncLoot");
            ItemStack st = ItemStack.m_41712_(it);
            int count = st.m_41613_();
            // DurMin and DurMax are expected to be 100 when this check on the stack holds, and -1
            // otherwise.
            int dur = st.m_41763_() ? 100 : -1;
            assertEquals(count, cnc.m_128451_("Min"), it.toString());
            assertEquals(count, cnc.m_128451_("Max"), it.toString());
            assertEquals(100, cnc.m_128451_("Chance"));
            assertEquals(dur, cnc.m_128451_("DurMin"), it.toString());
            assertEquals(dur, cnc.m_128451_("DurMax"));
            assertEquals("KEEP", cnc.m_128461_("Enchant"));
        }
    }

    @Test
    void importGivesStampedChestOrDropsItAtTheFeet() {
        ServerPlayer dev = Host.get().currentPlayer();
        assertTrue(Host.text("/dungeon importloottable " + TABLE).contains("Imported '" + TABLE + "'"));
        assertImportChest(dev.m_150109_().m_8020_(0));
        // Fills the inventory: the chest occupies one of the 36 main slots, and the remaining 35 ×
        // 64 = 2240 stone fill the rest, so the second import has no free slot.
        Host.run("/give minecraft:stone 2240");
        assertTrue(Host.text("/dungeon importloottable " + TABLE).contains("Imported '" + TABLE + "'"));
        ItemEntity drop = null;
        // Keeps the last ItemEntity found among the entities of the player's level; the import
        // chest is expected to be the only one, lying at the player's block position.
        for (Entity e : dev.m_284548_().m_8583_()) if (e instanceof ItemEntity ie) drop = ie;
        assertTrue(drop != null && drop.m_20183_().equals(dev.m_20183_()));
        assertImportChest(drop.getItem());
    }

    @Test
    void unknownTableConsoleSourceAndSuggestions() {
        assertTrue(Host.text("/dungeon importloottable minecraft:chests/nope").contains("Unknown loot table: minecraft:chests/nope"));
        assertTrue(Host.text("console /dungeon importloottable " + TABLE)
                .contains("[console] [mellavio] /dungeon importloottable must be run by a player."));
        // The trailing space asks for completions of the table argument, which must include more
        // than one chest table.
        String s = Host.text("/suggest /dungeon importloottable ");
        assertTrue(s.contains(TABLE) && s.contains("minecraft:chests/end_city_treasure"), s);
    }
}
