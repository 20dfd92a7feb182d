// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.Items (no game jar is served here).
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * The registered items: AIR, a BlockItem for every registered block, then the items the mod names,
 * the loot tables' items, spawn eggs of the default tier mobs and a few damageable tools.
 */
public class Items {
    /** AIR */
    public static final Item f_41852_ = airItem();

    static {
        // Vanilla gives items only to the blocks it lists, so some blocks have none. This loop
        // gives every registered block that lacks one a plain BlockItem, in registry order.
        for (Block b : BuiltInRegistries.BLOCK)
            if (!Item.BY_BLOCK.containsKey(b)) register(BuiltInRegistries.BLOCK.getKey(b), new BlockItem(b, new Item.Properties()));
    }

    public static final Item f_42009_ = block("chest"); // CHEST
    public static final Item f_42018_ = block("stone_bricks"); // STONE_BRICKS
    public static final Item f_42104_ = block("dragon_egg"); // DRAGON_EGG
    public static final Item f_42127_ = block("barrier"); // BARRIER
    public static final Item f_42228_ = block("red_shulker_box"); // RED_SHULKER_BOX
    public static final Item f_42271_ = block("lime_shulker_box"); // LIME_SHULKER_BOX
    public static final Item f_42312_ = block("green_concrete"); // GREEN_CONCRETE
    public static final Item f_42313_ = block("red_concrete"); // RED_CONCRETE
    public static final Item f_42679_ = block("wither_skeleton_skull"); // WITHER_SKELETON_SKULL

    /**
     * Vanilla builds these as PickaxeItem, SwordItem, BowItem, ArmorItem and ArrowItem with tiers
     * and attributes. Here each is a plain Item that carries only stack size and durability.
     */
    public static final Item f_42385_ = item("iron_pickaxe", new Item.Properties().durability(250)); // IRON_PICKAXE
    public static final Item f_42390_ = item("diamond_pickaxe", new Item.Properties().durability(1561)); // DIAMOND_PICKAXE
    public static final Item IRON_SWORD = item("iron_sword", new Item.Properties().durability(250));
    public static final Item DIAMOND_SWORD = item("diamond_sword", new Item.Properties().durability(1561));
    public static final Item BOW = item("bow", new Item.Properties().durability(384));
    public static final Item IRON_CHESTPLATE = item("iron_chestplate", new Item.Properties().durability(240));
    public static final Item ARROW = item("arrow");

    public static final Item f_42402_ = item("feather"); // FEATHER
    public static final Item f_42416_ = item("iron_ingot"); // IRON_INGOT
    public static final Item GOLD_INGOT = item("gold_ingot");
    public static final Item f_42587_ = item("gold_nugget"); // GOLD_NUGGET
    public static final Item f_42490_ = item("gray_dye"); // GRAY_DYE
    public static final Item f_42540_ = item("lime_dye"); // LIME_DYE
    public static final Item f_42516_ = item("paper"); // PAPER
    public static final Item f_42517_ = item("book"); // BOOK
    public static final Item f_42614_ = item("writable_book", new Item.Properties().stacksTo(1)); // WRITABLE_BOOK
    public static final Item f_42690_ = register("enchanted_book", new EnchantedBookItem(new Item.Properties().stacksTo(1))); // ENCHANTED_BOOK
    public static final Item f_42750_ = item("knowledge_book", new Item.Properties().stacksTo(1)); // KNOWLEDGE_BOOK
    public static final Item f_42522_ = item("compass"); // COMPASS
    public static final Item f_220207_ = item("oak_chest_boat", new Item.Properties().stacksTo(1)); // OAK_CHEST_BOAT

    public static final Item APPLE = item("apple");
    public static final Item BREAD = item("bread");
    public static final Item WHEAT = item("wheat");
    public static final Item COAL = item("coal");
    public static final Item DIAMOND = item("diamond");
    public static final Item EMERALD = item("emerald");
    public static final Item BONE = item("bone");
    public static final Item ROTTEN_FLESH = item("rotten_flesh");
    public static final Item STRING = item("string");
    public static final Item GUNPOWDER = item("gunpowder");
    public static final Item REDSTONE = item("redstone");
    public static final Item SADDLE = item("saddle", new Item.Properties().stacksTo(1));
    public static final Item NAME_TAG = item("name_tag");
    public static final Item GOLDEN_APPLE = item("golden_apple");
    public static final Item ENDER_PEARL = item("ender_pearl", new Item.Properties().stacksTo(16));

    /**
     * Vanilla gives each spawn egg its own two tint colours; both are 0 here.
     */
    public static final Item f_42555_ = egg("creeper", EntityType.CREEPER); // CREEPER_SPAWN_EGG
    public static final Item f_42630_ = egg("pig", EntityType.PIG); // PIG_SPAWN_EGG
    public static final Item HUSK_SPAWN_EGG = egg("husk", EntityType.HUSK);
    public static final Item RABBIT_SPAWN_EGG = egg("rabbit", EntityType.RABBIT);
    public static final Item SKELETON_SPAWN_EGG = egg("skeleton", EntityType.SKELETON);
    public static final Item STRAY_SPAWN_EGG = egg("stray", EntityType.STRAY);
    public static final Item ZOMBIE_SPAWN_EGG = egg("zombie", EntityType.ZOMBIE);
    public static final Item ZOMBIFIED_PIGLIN_SPAWN_EGG = egg("zombified_piglin", EntityType.ZOMBIFIED_PIGLIN);

    private static Item airItem() {
        // Vanilla's air item is an AirItem for the air block. This plain Item is linked to that
        // block only through BY_BLOCK, so the block loop skips it.
        Item air = register("air", new Item(new Item.Properties()));
        Item.BY_BLOCK.put(Blocks.f_50016_, air);
        return air;
    }

    /** The registered block's item; a plain item of that id where the stand-in has no such block. */
    private static Item block(String id) {
        Block b = BuiltInRegistries.BLOCK.m_7745_(new ResourceLocation("minecraft", id));
        Item i = b == null ? null : Item.BY_BLOCK.get(b);
        return i != null ? i : item(id, new Item.Properties().stacksTo(id.endsWith("shulker_box") ? 1 : 64));
    }

    private static Item egg(String mob, EntityType<? extends Mob> type) {
        return register(mob + "_spawn_egg", new SpawnEggItem(type, 0, 0, new Item.Properties()));
    }

    private static Item item(String id) { return item(id, new Item.Properties()); }
    private static Item item(String id, Item.Properties p) { return register(id, new Item(p)); }
    private static Item register(String id, Item item) { return register(new ResourceLocation("minecraft", id), item); }

    /** Stand-in: registers an item in the item registry (the bridged mods' items too). */
    public static Item register(ResourceLocation id, Item item) { return BuiltInRegistries.f_257033_.register(id, item); }
}
