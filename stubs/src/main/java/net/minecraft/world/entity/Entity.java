// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.Entity (no game jar is served here).
package net.minecraft.world.entity;

import java.util.Random;
import java.util.UUID;
import net.minecraft.commands.CommandSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

/** A thing in a level: type, position, rotation, UUID, Forge persistent data, NBT save/load. */
public abstract class Entity implements CommandSource {
    private static final DamageSources DAMAGE_SOURCES = new DamageSources();
    protected final Random random = new Random();
    private final EntityType<?> type;
    private Level level;
    private double x, y, z;
    private float yRot, xRot;
    private UUID uuid = UUID.randomUUID();
    private boolean removed;
    private CompoundTag persistentData;
    public int f_19797_;
    public int tickCount;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> m_6095_() { return type; }
    public Level m_9236_() { return level; }
    public Level level() { return level; }
    /** Stand-in: moves the entity to another level's bookkeeping (teleport). */
    public void setLevel(Level level) { this.level = level; }
    @Nullable public MinecraftServer m_20194_() { return level.m_7654_(); }

    public UUID m_20148_() { return uuid; }
    public UUID getUUID() { return uuid; }
    public void m_20084_(UUID id) { uuid = id; }

    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    /** moveTo: position and rotation. */
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot % 360f;
        this.xRot = Math.max(-90f, Math.min(90f, xRot));
    }

    public BlockPos m_20183_() { return new BlockPos(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z)); }
    public ChunkPos m_146902_() { return new ChunkPos(Mth.m_14107_(x) >> 4, Mth.m_14107_(z) >> 4); }

    /** The box the entity occupies (the type's width and height around its feet). */
    public AABB getBoundingBox() {
        double w = type.width / 2;
        return new AABB(x - w, y, z - w, x + w, y + type.height, z + w);
    }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean isRemoved() { return removed; }
    /** discard: gone at once, no death event, no drops. */
    public void m_146870_() { removed = true; }
    public boolean m_6084_() { return !removed; }
    public boolean isAlive() { return m_6084_(); }

    /** hurt: plain entities take no damage. */
    public boolean m_6469_(DamageSource source, float amount) { return false; }
    public DamageSources m_269291_() { return DAMAGE_SOURCES; }

    protected int getPermissionLevel() { return 0; }
    public boolean m_20310_(int level) { return getPermissionLevel() >= level; }
    public boolean hasPermissions(int level) { return m_20310_(level); }

    /** sendSystemMessage: entities other than players ignore chat. */
    @Override public void m_213846_(Component message) {}

    /** Forge: the entity's persistent data, saved as "ForgeData". */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    /** Stand-in: one entity tick. */
    public void standinTick() {
        f_19797_++;
        tickCount++;
    }

    /** saveWithoutId */
    public CompoundTag m_20240_(CompoundTag tag) {
        // Only position, rotation, UUID and Forge data are written here. Vanilla also saves
        // motion, fall distance, fire, air, tags, custom name, passengers and more.
        ListTag pos = new ListTag();
        pos.add(DoubleTag.m_128500_(x));
        pos.add(DoubleTag.m_128500_(y));
        pos.add(DoubleTag.m_128500_(z));
        tag.m_128365_("Pos", pos);
        ListTag rot = new ListTag();
        rot.add(FloatTag.valueOf(yRot));
        rot.add(FloatTag.valueOf(xRot));
        tag.m_128365_("Rotation", rot);
        tag.m_128362_("UUID", uuid);
        if (persistentData != null && !persistentData.m_128456_()) tag.m_128365_("ForgeData", persistentData.m_6426_());
        addAdditionalSaveData(tag);
        return tag;
    }

    /** save: with the type id; false for removed entities or types that are not saved (players). */
    public boolean m_20223_(CompoundTag tag) {
        ResourceLocation id = BuiltInRegistries.f_256780_.getKey(type);
        if (removed || id == null || !type.canSerialize()) return false;
        tag.m_128359_("id", id.toString());
        m_20240_(tag);
        return true;
    }

    /** load */
    public void m_20258_(CompoundTag tag) {
        ListTag pos = tag.m_128437_("Pos", 6);
        // A missing or short "Pos" list keeps the current position here, and non-finite values are
        // accepted. Vanilla reads 0 for absent entries and throws on non-finite positions.
        if (pos.size() == 3) setPos(pos.m_128772_(0), pos.m_128772_(1), pos.m_128772_(2));
        ListTag rot = tag.m_128437_("Rotation", 5);
        if (rot.size() == 2) m_7678_(x, y, z, ((NumericTag) rot.get(0)).getAsFloat(), ((NumericTag) rot.get(1)).getAsFloat());
        if (tag.hasUUID("UUID")) uuid = tag.m_128342_("UUID");
        if (tag.m_128425_("ForgeData", 10)) persistentData = tag.m_128469_("ForgeData").m_6426_();
        readAdditionalSaveData(tag);
    }

    /** Type-specific keys; entities without extra state write none. */
    protected void addAdditionalSaveData(CompoundTag tag) {}
    protected void readAdditionalSaveData(CompoundTag tag) {}

    @Override public String toString() {
        return getClass().getSimpleName() + "[" + BuiltInRegistries.f_256780_.getKey(type) + " " + uuid + " @ " + x + ", " + y + ", " + z + "]";
    }
}
