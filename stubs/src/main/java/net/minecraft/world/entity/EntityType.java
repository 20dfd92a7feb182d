// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.EntityType (no game jar is served here).
package net.minecraft.world.entity;

import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Stray;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

/** A kind of entity: registry id, size and factory (none for players, which are never created from NBT). */
public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = register("player", null, 0.6f, 1.8f);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new, 0.25f, 0.25f);
    public static final EntityType<Zombie> ZOMBIE = register("zombie", Zombie::new, 0.6f, 1.95f);
    public static final EntityType<Husk> HUSK = register("husk", Husk::new, 0.6f, 1.95f);
    public static final EntityType<Skeleton> SKELETON = register("skeleton", Skeleton::new, 0.6f, 1.99f);
    public static final EntityType<Stray> STRAY = register("stray", Stray::new, 0.6f, 1.99f);
    public static final EntityType<ZombifiedPiglin> ZOMBIFIED_PIGLIN = register("zombified_piglin", ZombifiedPiglin::new, 0.6f, 1.95f);
    public static final EntityType<Rabbit> RABBIT = register("rabbit", Rabbit::new, 0.4f, 0.5f);
    public static final EntityType<Pig> PIG = register("pig", Pig::new, 0.9f, 0.9f);
    public static final EntityType<Creeper> CREEPER = register("creeper", Creeper::new, 0.6f, 1.7f);

    /** Builds an entity of the given type in a level. */
    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    @Nullable private final EntityFactory<T> factory;
    public final float width, height;
    private final String descriptionId;

    public EntityType(ResourceLocation id, @Nullable EntityFactory<T> factory, float width, float height) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.descriptionId = "entity." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
    }

    private static <T extends Entity> EntityType<T> register(String path, @Nullable EntityFactory<T> factory, float w, float h) {
        return register(new ResourceLocation("minecraft", path), factory, w, h);
    }

    /** Stand-in: creates and registers a type in the entity-type registry. */
    public static <T extends Entity> EntityType<T> register(ResourceLocation id, @Nullable EntityFactory<T> factory, float w, float h) {
        EntityType<T> type = new EntityType<>(id, factory, w, h);
        BuiltInRegistries.f_256780_.register(id, type);
        return type;
    }

    /** Whether entities of this type are saved with an "id" (not players). */
    public boolean canSerialize() { return factory != null; }

    /** create: a new entity, not yet in the level (null for types that cannot be created). */
    @Nullable public T m_20615_(Level level) { return factory == null ? null : factory.create(this, level); }

    /** create(CompoundTag, Level): the entity named by "id", loaded from the tag. */
    public static Optional<Entity> m_20642_(CompoundTag tag, Level level) {
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("id"));
        EntityType<?> type = id == null ? null : BuiltInRegistries.f_256780_.m_7745_(id);
        Entity e = type == null ? null : type.m_20615_(level);
        if (e == null) return Optional.empty();
        try {
            e.m_20258_(tag);
        } catch (RuntimeException ex) {
            return Optional.empty();
        }
        return Optional.of(e);
    }

    public String m_20675_() { return descriptionId; }
    /** getDescription: the English name, e.g. "Zombified Piglin". */
    public Component m_20676_() { return Component.m_237113_(englishName(descriptionId.substring(descriptionId.lastIndexOf('.') + 1))); }

    /** "iron_pickaxe" → "Iron Pickaxe" (the en_us names follow this pattern for the registered ids). */
    public static String englishName(String path) {
        StringBuilder sb = new StringBuilder();
        for (String w : path.split("_")) {
            if (w.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        }
        return sb.toString();
    }

    @Override public String toString() { return descriptionId; }
}
