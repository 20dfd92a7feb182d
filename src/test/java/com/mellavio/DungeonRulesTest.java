/*
 * Checks the rules inside one activated dungeon, r1, pasted at the host origin and set up once for
 * the whole class. The tests read command output, block ids and entities from the host level, and
 * they share r1 and the player Dev. The boss-room test kills both bosses, so any test that runs
 * after it sees a dungeon with no boss alive. The helpers read block ids, collect entities by a
 * persistent-data flag, and summon entities while returning the new entity's id.
 */
package com.mellavio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mellavio.support.Dungeons;
import com.mellavio.support.Host;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.mods.Cockroach;

/**
 * The rules in an activated dungeon pasted at 0 64 0 of javd:void: entry onto the spawn pad,
 * protection, boss-room confinement, boss death effects and the mob alliance.
 */
class DungeonRulesTest {
    static ServerPlayer dev;
    static ServerLevel host;

    @BeforeAll
    static void activate() {
        dev = Host.get().currentPlayer();
        // Dungeons' shell at 300 64 300 plus a second boss marker, a reveal marker (oak planks next to
        // it, stone two blocks away) and a gate marker, all inside the boss room 3 0 3 .. 6 4 6
        String box = Dungeons.build(300, 300);
        // The boss room 303 64 303..306 68 306 is pasted at host 3 64 3..6 68 6, the same -300
        // shift on x and z as the rest of the shell.
        Host.run("/setblock 304 65 305 minecraft:black_wool", "/setblock 303 66 303 minecraft:pink_concrete",
                "/setblock 304 66 303 minecraft:oak_planks", "/setblock 303 65 304 minecraft:purple_concrete",
                "/dungeon set r1 " + box, "/dungeon boss r1 303 64 303 306 68 306", "/dungeon activate r1", "/tick 40");
        // Finds the host level by its dimension id and keeps it for all tests.
        for (ServerLevel l : dev.f_8924_.m_129785_()) if (l.m_46472_().m_135782_().toString().equals("javd:void")) host = l;
    }

    /**
     * Returns only the block id, dropping state properties, unlike ActivationJobsTest's helper.
     */
    static String block(int x, int y, int z) {
        return BuiltInRegistries.BLOCK.getKey(host.m_8055_(new BlockPos(x, y, z)).m_60734_()).toString();
    }

    static List<Entity> tagged(String tag) {
        List<Entity> out = new ArrayList<>();
        // Keeps each entity whose persistent data has the given flag set, such as the boss-room
        // boss flag.
        for (Entity e : host.m_8583_()) if (e.getPersistentData().m_128471_(tag)) out.add(e);
        return out;
    }

    static String summon(String what) {
        String out = Host.text("/summon " + what);
        // The last word of the summon output is the new entity's id, which later commands use to
        // refer to it.
        return out.substring(out.lastIndexOf(' ') + 1);
    }

    @Test
    void entryLandsOnTheActiveSpawnPad() {
        // Builds an overworld entrance p1 with its trigger at 114 64 114, then steps Dev onto the
        // trigger.
        Host.run("/fill 112 63 112 127 63 127 minecraft:stone", "/setblock 114 64 114 minecraft:red_wool",
                "/tp 120 64 120 minecraft:overworld", "/dungeon entrance set p1", "/tp 114.5 65 114.5", "/tick 5");
        // Dev lands on top of the spawn pad at 1 65 1, centred at 1.5 66 1.5 in the host level.
        assertEquals(List.of(host, 1.5, 66.0, 1.5), List.of(dev.level(), dev.getX(), dev.getY(), dev.getZ()));
    }

    @Test
    void protectionRefusesNonOpsOnlyAndExplosionsSpareTheDungeon() {
        // Bob is not an operator and stands inside the dungeon.
        Host.run("/login Bob", "/tp Bob 2.5 65 2.5 javd:void");
        String bob = Host.text("as Bob /break 0 66 2", "as Bob /place 2 65 2 minecraft:stone", "/tick 40",
                "as Bob /place 2 65 3 minecraft:fire");
        assertTrue(bob.contains("[to Bob] [mellavio] you can't break blocks inside an active dungeon"), bob);
        assertTrue(bob.contains("Placing minecraft:stone at 2 65 2 was cancelled"), bob);
        assertTrue(bob.contains("[to Bob] [mellavio] you can't place fire blocks inside an active dungeon"), bob);
        // The break was refused (stone still there), and the place was cancelled and the fire
        // refused (both spots still air).
        assertEquals(List.of("minecraft:stone", "minecraft:air", "minecraft:air"), List.of(block(0, 66, 2), block(2, 65, 2), block(2, 65, 3)));
        // outside the dungeon's box nothing is refused
        assertTrue(Host.text("as Bob /place 8 65 8 minecraft:stone").contains("Bob placed minecraft:stone at 8 65 8"));

        Host.run("/tp 2.5 65 2.5 javd:void");
        // Dev is an operator, so the same break and fire place succeed.
        String op = Host.text("/break 0 66 2", "/place 2 65 3 minecraft:fire");
        assertTrue(op.contains("Dev broke minecraft:stone at 0 66 2") && op.contains("Dev placed minecraft:fire at 2 65 3"), op);

        // The glass at 7 66 6 is just outside the box, next to the explosion at 6 66 6.
        Host.run("/setblock 7 66 6 minecraft:glass javd:void");
        assertTrue(Host.text("/explode 6 66 6 2").contains(": 1 of "));
        // The explosion destroys only the glass outside the box; the dungeon stone at 6 66 6 and 6
        // 67 6 is untouched.
        assertEquals(List.of("minecraft:air", "minecraft:stone", "minecraft:stone"), List.of(block(7, 66, 6), block(6, 66, 6), block(6, 67, 6)));
    }

    @Test
    void bossRoomConfinesUntilTheLastBossDiesWhichFillsRevealsStripsGatesAndDropsBounty() {
        List<Entity> bosses = tagged("mellavio.boss_room_boss");
        // The extra boss marker gives two bosses in the room.
        assertEquals(2, bosses.size());
        // Before the last boss dies, the reveal position 3 66 3 is air and the gate at 3 65 4 is
        // still stone.
        assertEquals(List.of("minecraft:air", "minecraft:stone"), List.of(block(3, 66, 3), block(3, 65, 4)));
        Host.run("/tp 4.5 65 3.5 javd:void");
        assertTrue(Host.text("/tick 5").contains("[mellavio] you are confined to the boss room until the boss is dead"));
        // After 60 ticks Dev teleports out of the room, and the next ticks pull him back with a
        // message.
        Host.run("/tick 60", "/tp 1.5 66 1.5 javd:void");
        assertTrue(Host.text("/tick 5").contains("[to Dev] [mellavio] you can't leave until the boss is dead"));
        // The room spans blocks 3..6 on x and z, so a confined player's position lies in [3, 7).
        assertTrue(dev.getX() >= 3 && dev.getX() < 7 && dev.getZ() >= 3 && dev.getZ() < 7, dev.position().toString());

        // one boss left: still confined, markers untouched, but this boss's bounty drops
        Host.run("/kill " + bosses.get(0).m_20148_(), "/tp 1.5 66 1.5 javd:void", "/tick 5");
        assertTrue(dev.getX() >= 3, dev.position().toString());
        assertEquals(List.of("minecraft:air", "minecraft:stone"), List.of(block(3, 66, 3), block(3, 65, 4)));
        // The first boss's bounty is three Cockroaches in the room, dancing and holding maracas.
        List<Cockroach> roaches = host.m_6443_(Cockroach.class, new AABB(3, 64, 3, 7, 69, 7), c -> true);
        assertEquals(3, roaches.size());
        for (Cockroach c : roaches) {
            assertTrue(c.hasMaracas() && c.isDancing());
            assertEquals("alexsmobs:maraca", BuiltInRegistries.f_257033_.getKey(c.m_21205_().m_41720_()).toString());
        }

        // The last boss's death frees the room and announces it.
        assertTrue(Host.text("/kill " + bosses.get(1).m_20148_()).contains("[to Dev] [mellavio] boss defeated — you may leave the room"));
        // the reveal takes its nearest sample (the planks one block away, not the stone two away)
        assertEquals(List.of("minecraft:oak_planks", "minecraft:air"), List.of(block(3, 66, 3), block(3, 65, 4)));
        Host.run("/tp 1.5 66 1.5 javd:void", "/tick 5");
        // Dev's x stays at 1.5 after the teleport, so he is no longer pulled back.
        assertEquals(1.5, dev.getX());
    }

    @Test
    void invalidBountyNbtIsSkippedAndTheSpawnGoesOn() {
        // Dropping one closing brace makes the bounty NBT text unparsable; the next line summons
        // and kills a rabbit flagged as a boss, and the line after restores the config.
        Host.editConfig("Dancing:1b}\"", "Dancing:1b\"");
        Host.run("/kill " + summon("minecraft:rabbit -5 65 -5 javd:void {ForgeData:{\"mellavio.boss\":1b}}"));
        Host.editConfig("Dancing:1b\"", "Dancing:1b}\"");
        // The bounty appears around the dead rabbit at -5 65 -5.
        List<Cockroach> roaches = host.m_6443_(Cockroach.class, new AABB(-7, 64, -7, -3, 69, -3), c -> true);
        assertEquals(3, roaches.size());
        // Three Cockroaches still spawn without the broken NBT's extras, and each still holds a
        // maraca, so the held item is set apart from that NBT.
        assertFalse(roaches.get(0).hasMaracas());
        assertEquals("alexsmobs:maraca", BuiltInRegistries.f_257033_.getKey(roaches.get(0).m_21205_().m_41720_()).toString());
    }

    @Test
    void dungeonMobsNeitherTargetNorHurtEachOther() {
        // The summon NBT flags both monsters as dungeon mobs.
        String mob = "{ForgeData:{\"mellavio.dungeon_mob\":1b}}";
        String a = summon("minecraft:zombie 20 65 20 javd:void " + mob), b = summon("minecraft:husk 21 65 20 javd:void " + mob);
        String pig = summon("minecraft:pig 22 65 20 javd:void");
        // Two dungeon mobs cannot target each other, and attacks between them do nothing in either
        // direction.
        assertTrue(Host.text("/target " + a + " " + b).endsWith("targets nothing"));
        assertTrue(Host.text("/attack " + a + " " + b).contains("no damage (cancelled or immune)"));
        assertTrue(Host.text("/attack " + b + " " + a).contains("no damage (cancelled or immune)"));
        // The player and a pig without the flag can still be targeted and hurt normally.
        assertTrue(Host.text("/target " + a + " Dev").endsWith("targets Dev"));
        assertTrue(Host.text("/attack " + a + " Dev").contains("hit, health"));
        assertTrue(Host.text("/attack Dev " + a).contains("hit, health"));
        assertTrue(Host.text("/target " + a + " " + pig).contains("targets minecraft:pig"));
        assertFalse(Host.text("/attack " + pig + " " + a).contains("no damage"));
    }
}
