// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.storage.loot.LootTable (no game jar is served here).
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** A loot table: pools with rolls (constant or uniform) of weighted item/empty entries, with set_count. */
public class LootTable {
    private static final Logger LOGGER = LoggerFactory.getLogger(LootTable.class);
    /** EMPTY. */
    public static final LootTable f_79105_ = new LootTable(List.of());

    private record Range(int min, int max) {
        int roll(Random r) { return max <= min ? min : min + r.nextInt(max - min + 1); }
    }
    private record Entry(@Nullable Item item, int weight, Range count) {}
    private record Pool(Range rolls, List<Entry> entries) {}

    private final List<Pool> pools;

    private LootTable(List<Pool> pools) { this.pools = pools; }

    /** Parses a vanilla loot-table JSON; unknown item ids are dropped with a warning, other functions ignored. */
    static LootTable fromJson(JsonObject json) {
        List<Pool> pools = new ArrayList<>();
        if (json.has("pools")) for (JsonElement pe : json.getAsJsonArray("pools")) {
            JsonObject p = pe.getAsJsonObject();
            List<Entry> entries = new ArrayList<>();
            if (p.has("entries")) for (JsonElement ee : p.getAsJsonArray("entries")) {
                JsonObject e = ee.getAsJsonObject();
                String type = e.has("type") ? e.get("type").getAsString() : "minecraft:item";
                int weight = e.has("weight") ? e.get("weight").getAsInt() : 1;
                Item item = null;
                // Any entry type not ending in item, such as a nested loot_table, tag or
                // alternatives entry, stays an empty pick with its weight, where vanilla would
                // expand it; entry conditions and quality are not read.
                if (type.endsWith("item")) {
                    ResourceLocation id = ResourceLocation.m_135820_(e.get("name").getAsString());
                    item = id == null ? null : BuiltInRegistries.f_257033_.m_7745_(id);
                    if (item == null) { LOGGER.warn("Unknown loot item {}", e.get("name")); continue; }
                }
                Range count = new Range(1, 1);
                if (e.has("functions")) for (JsonElement fe : e.getAsJsonArray("functions")) {
                    JsonObject f = fe.getAsJsonObject();
                    // Here set_count always replaces the count, while vanilla adds to the current
                    // count when its add flag is true.
                    if (f.get("function").getAsString().endsWith("set_count")) count = range(f.get("count"));
                }
                entries.add(new Entry(item, weight, count));
            }
            // Pool conditions and bonus_rolls are not read, so every pool rolls unconditionally,
            // unlike vanilla.
            pools.add(new Pool(p.has("rolls") ? range(p.get("rolls")) : new Range(1, 1), entries));
        }
        return new LootTable(pools);
    }

    /** A number provider: a number, {type: constant, value} or {type: uniform, min, max}. */
    private static Range range(JsonElement e) {
        if (e.isJsonPrimitive()) { int v = Math.round(e.getAsFloat()); return new Range(v, v); }
        JsonObject o = e.getAsJsonObject();
        if (o.has("value")) { int v = Math.round(o.get("value").getAsFloat()); return new Range(v, v); }
        return new Range(Math.round(o.get("min").getAsFloat()), Math.round(o.get("max").getAsFloat()));
    }

    private List<ItemStack> roll(Random r) {
        List<ItemStack> out = new ArrayList<>();
        for (Pool p : pools) {
            int total = 0;
            for (Entry e : p.entries()) total += Math.max(0, e.weight());
            if (total <= 0) continue;
            for (int n = p.rolls().roll(r); n > 0; n--) {
                int pick = r.nextInt(total);
                for (Entry e : p.entries()) {
                    if ((pick -= Math.max(0, e.weight())) >= 0) continue;
                    if (e.item() != null) {
                        int max = new ItemStack(e.item()).m_41741_();
                        for (int c = e.count().roll(r); c > 0; c -= max) out.add(new ItemStack(e.item(), Math.min(c, max)));
                    }
                    break;
                }
            }
        }
        return out;
    }

    /** getRandomItems: one roll with the level's random. */
    public List<ItemStack> m_287195_(LootParams params) {
        // The rolls use a java.util.Random seeded from the level random instead of a vanilla loot
        // context, so luck never changes the result.
        return roll(new Random(params.getLevel().m_213780_().m_188505_()));
    }

    /** fill: rolls with the seed, splits stacks over the empty slots (vanilla) and puts each into a random one. */
    public void m_287188_(Container container, LootParams params, long seed) {
        Random r = new Random(seed);
        List<ItemStack> items = roll(r);
        List<Integer> free = new ArrayList<>();
        for (int i = 0; i < container.m_6643_(); i++) if (container.m_8020_(i).m_41619_()) free.add(i);
        Collections.shuffle(free, r);
        spread(items, free.size(), r);
        for (ItemStack stack : items) {
            if (free.isEmpty()) { LOGGER.warn("Tried to over-fill a container"); return; }
            container.m_6836_(free.remove(free.size() - 1), stack);
        }
    }

    /** As vanilla's shuffleAndSplitItems: splits stacks at random while empty slots would be left over, then shuffles. */
    private static void spread(List<ItemStack> stacks, int slots, Random r) {
        List<ItemStack> split = new ArrayList<>();
        stacks.removeIf(s -> s.m_41613_() > 1 && split.add(s));
        while (slots - stacks.size() - split.size() > 0 && !split.isEmpty()) {
            ItemStack s = split.remove(r.nextInt(split.size()));
            ItemStack part = s.m_41620_(1 + r.nextInt(s.m_41613_() / 2));
            for (ItemStack x : List.of(s, part)) (x.m_41613_() > 1 && r.nextBoolean() ? split : stacks).add(x);
        }
        stacks.addAll(split);
        Collections.shuffle(stacks, r);
    }
}
