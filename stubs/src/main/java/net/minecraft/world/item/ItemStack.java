// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.ItemStack (no game jar is served here).
package net.minecraft.world.item;

import java.util.Objects;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.ShortTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;
import org.jetbrains.annotations.Nullable;

/** An item, a count and an optional NBT tag in the vanilla layout (display, Damage, Enchantments, ...). */
public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((Item) null, 0, null);
    @Nullable private final Item item;
    private int count;
    @Nullable private CompoundTag tag;

    public ItemStack(ItemLike item) { this(item, 1); }
    public ItemStack(ItemLike item, int count) { this(item == null ? null : item.m_5456_(), count, null); }

    private ItemStack(@Nullable Item item, int count, @Nullable CompoundTag tag) {
        this.item = item;
        this.count = count;
        this.tag = tag;
    }

    /** of: from {id, Count, tag}; EMPTY for an unknown id. */
    public static ItemStack m_41712_(CompoundTag t) {
        ResourceLocation id = ResourceLocation.m_135820_(t.m_128461_("id"));
        Item item = id == null ? null : BuiltInRegistries.f_257033_.m_7745_(id);
        if (item == null || item == Items.f_41852_) return f_41583_;
        return new ItemStack(item, t.getByte("Count"), t.m_128425_("tag", 10) ? t.m_128469_("tag").m_6426_() : null);
    }

    /** save: {id, Count:byte, tag}. */
    public CompoundTag m_41739_(CompoundTag t) {
        ResourceLocation id = BuiltInRegistries.f_257033_.getKey(m_41720_());
        t.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        t.putByte("Count", (byte) count);
        if (tag != null) t.m_128365_("tag", tag.m_6426_());
        return t;
    }

    public boolean m_41619_() { return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0; }
    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }
    public boolean m_150930_(Item i) { return m_41720_() == i; }
    public int m_41613_() { return m_41619_() ? 0 : count; }
    public void m_41764_(int n) { count = n; }
    public void m_41774_(int n) { count -= n; }
    public void m_41769_(int n) { count += n; }
    public int m_41741_() { return m_41720_().getMaxStackSize(); }

    public ItemStack m_41777_() { return m_41619_() ? f_41583_ : new ItemStack(item, count, tag == null ? null : tag.m_6426_()); }

    /** split: takes up to n items off into a new stack. */
    public ItemStack m_41620_(int n) {
        int k = Math.min(n, m_41613_());
        ItemStack out = m_41777_();
        if (k <= 0) return f_41583_;
        out.count = k;
        count -= k;
        return out;
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.m_41720_() == b.m_41720_(); }
    public static boolean m_150942_(ItemStack a, ItemStack b) { return isSameItem(a, b) && Objects.equals(a.tag, b.tag); }

    @Nullable public CompoundTag m_41783_() { return tag; }
    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public CompoundTag m_41698_(String key) {
        if (m_41784_().m_128425_(key, 10)) return tag.m_128469_(key);
        CompoundTag c = new CompoundTag();
        tag.m_128365_(key, c);
        return c;
    }

    @Nullable public CompoundTag m_41737_(String key) { return tag != null && tag.m_128425_(key, 10) ? tag.m_128469_(key) : null; }
    public void m_41700_(String key, Tag value) { m_41784_().m_128365_(key, value); }

    public void m_41749_(String key) {
        if (tag == null) return;
        tag.m_128473_(key);
        if (tag.m_128456_()) tag = null;
    }

    /** setHoverName: JSON text at display.Name (null removes it, keeping Lore). */
    public ItemStack m_41714_(@Nullable Component name) {
        if (name != null) {
            m_41698_("display").m_128359_("Name", Component.Serializer.m_130703_(name));
            return this;
        }
        // Vanilla fetches display with getOrCreateTagElement before removing Name, so clearing the
        // name of an untagged stack leaves an empty display compound behind. This stub drops an
        // emptied display, and the whole tag if that leaves it empty, so the stack can match an
        // untagged one again.
        CompoundTag d = m_41737_("display");
        if (d != null) {
            d.m_128473_("Name");
            if (d.m_128456_()) m_41749_("display");
        }
        return this;
    }

    /** getHoverName: the custom name, else the item's name. */
    public Component m_41786_() {
        CompoundTag d = m_41737_("display");
        if (d != null && d.m_128425_("Name", 8)) {
            // Vanilla also removes the Name entry when it parses to null or fails to parse. Here
            // it stays, so hasCustomHoverName keeps reporting true for such a stack.
            try {
                Component c = Component.Serializer.fromJson(d.m_128461_("Name"));
                if (c != null) return c;
            } catch (RuntimeException e) {
                // vanilla drops an unreadable name and falls back to the item's name
            }
        }
        return m_41720_().m_41466_();
    }

    public boolean hasCustomHoverName() {
        CompoundTag d = m_41737_("display");
        return d != null && d.m_128425_("Name", 8);
    }

    public boolean m_41763_() { return m_41776_() > 0 && (tag == null || !tag.m_128471_("Unbreakable")); }
    public int m_41776_() { return m_41720_().getMaxDamage(); }
    public int getDamageValue() { return tag == null ? 0 : tag.m_128451_("Damage"); }
    public void m_41721_(int damage) { m_41784_().m_128405_("Damage", Math.max(0, damage)); }

    /** enchant: appends {id, lvl} to "Enchantments". */
    public void m_41663_(Enchantment e, int level) {
        ListTag list = m_41784_().m_128437_("Enchantments", 10);
        list.add(enchantmentTag(String.valueOf(BuiltInRegistries.ENCHANTMENT.getKey(e)), level));
        tag.m_128365_("Enchantments", list);
    }

    static CompoundTag enchantmentTag(String id, int level) {
        CompoundTag t = new CompoundTag();
        t.m_128359_("id", id);
        t.m_128365_("lvl", ShortTag.valueOf((short) level));
        return t;
    }

    @Override public String toString() { return m_41613_() + " " + m_41720_(); }
}
