/*
 * Checks that the debug item commands carry an item in both directions. Copy sends the held item
 * to the player's client, which writes it under a nickname in config/mellavio/saved_items.dat;
 * give asks the client for it and the server restores it to the inventory. One tick lets each
 * exchange finish. Other cases cover a truncated file, an unknown nickname, an empty hand and an
 * answer that arrives after the player lost operator status.
 */
package com.mellavio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mellavio.support.Host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** /dungeon debug item copy|give through MellaVioNetwork and the player's local client. */
class ItemRoundTripTest {
    private static Inventory inv(String name) {
        ServerPlayer p = Host.get().server.getPlayerList().getPlayerByName(name);
        return p.m_150109_();
    }

    @Test
    void copyStoresOnTheClientAndGiveRestoresItWithItsNbt() throws Exception {
        Host.run("/give minecraft:iron_sword 1 {Damage:5,display:{Name:'\"Blade\"'},Enchantments:[{id:\"minecraft:sharpness\",lvl:2s}]}");
        // A copy of the held stack taken before the commands run, used as the expected item and
        // NBT.
        ItemStack held = inv("Dev").m_8020_(0).m_41777_();
        assertTrue(Host.text("/dungeon debug item copy sword1", "/tick 1").contains("Sent 'sword1' (iron_sword x1)"));
        Path file = Host.gameDir().resolve("config/mellavio/saved_items.dat");
        // Reads the stored stack straight from the file to compare its NBT with the held sword's.
        ItemStack stored = ItemStack.m_41712_(NbtIo.m_128937_(file.toFile()).m_128469_("sword1"));
        assertEquals(held.m_41783_(), stored.m_41783_());
        String out = Host.text("/dungeon debug item give sword1", "/tick 1");
        // The request message must come before the restore message.
        assertTrue(out.indexOf("Asked your client for 'sword1'") < out.indexOf("Restored 'sword1' x1."), out);
        // The restored sword goes to slot 1 because slot 0 still holds the original.
        ItemStack back = inv("Dev").m_8020_(1);
        assertEquals(held.m_41720_(), back.m_41720_());
        assertEquals(held.m_41783_(), back.m_41783_());
        // a file cut short (an interrupted write) is left as it is, not rewritten with the new item alone
        byte[] cut = Arrays.copyOf(Files.readAllBytes(file), 20);
        Files.write(file, cut);
        Host.run("/dungeon debug item copy sword2", "/tick 1");
        // The next copy leaves the cut file byte for byte as it was.
        assertArrayEquals(cut, Files.readAllBytes(file));
    }

    @Test
    void unknownNicknameEmptyHandAndNonOpAnswerDropped() {
        assertTrue(Host.text("/dungeon debug item give nope", "/tick 1").contains("No saved item under 'nope'."));
        // Pat is made an operator so the copy commands are allowed.
        Host.run("/login Pat", "/op Pat");
        assertTrue(Host.text("as Pat /dungeon debug item copy loaf").contains("Hold an item in your main hand first."));
        Host.run("/give Pat minecraft:bread 1", "as Pat /dungeon debug item copy loaf", "/tick 1");
        // Pat loses op while the client's answer is on its way: the server drops it
        String out = Host.text("as Pat /dungeon debug item give loaf", "/deop Pat", "/tick 1");
        assertFalse(out.contains("Restored"), out);
        // Pat keeps the single loaf and gets no restored copy in slot 1.
        assertEquals(1, inv("Pat").m_8020_(0).m_41613_());
        assertTrue(inv("Pat").m_8020_(1).m_41619_());
    }
}
