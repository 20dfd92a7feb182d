// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.SpawnEggItem (no game jar is served here).
package net.minecraft.world.item;

import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import org.jetbrains.annotations.Nullable;

/** A spawn egg for one entity type (a stack's EntityTag.id may name another). */
public class SpawnEggItem extends Item {
    private static final Map<EntityType<?>, SpawnEggItem> BY_ID = new IdentityHashMap<>();
    @Nullable private final EntityType<?> defaultType;

    public SpawnEggItem(@Nullable EntityType<? extends Mob> type, int backgroundColor, int highlightColor, Properties properties) {
        super(properties);
        this.defaultType = type;
        if (type != null) BY_ID.put(type, this);
    }

    /** byId: the egg of an entity type, or null. */
    @Nullable public static SpawnEggItem byId(@Nullable EntityType<?> type) { return BY_ID.get(type); }

    /** getType: EntityTag.id of the given stack tag if it names a type, else the egg's own type. */
    public EntityType<?> m_43228_(@Nullable CompoundTag tag) {
        if (tag != null && tag.m_128425_("EntityTag", 10)) {
            CompoundTag et = tag.m_128469_("EntityTag");
            ResourceLocation id = et.m_128425_("id", 8) ? ResourceLocation.m_135820_(et.m_128461_("id")) : null;
            EntityType<?> t = id == null ? null : BuiltInRegistries.f_256780_.m_7745_(id);
            if (t != null) return t;
        }
        return defaultType;
    }
}
