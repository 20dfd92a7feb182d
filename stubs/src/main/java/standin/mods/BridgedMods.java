// Stand-in only: what the bridged mods (Custom NPCs, Alex's Mobs, Create) register that the mod looks up.
package standin.mods;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import standin.Standins;

/** Registers the bridged mods' items and entity types, each only while that mod is present. */
public final class BridgedMods {
    private BridgedMods() {}

    public static void register() {
        if (Standins.isPresent("customnpcs")) {
            // Filled stones carry the captured entity's NBT under the stack tag's "Entity" compound.
            Items.register(new ResourceLocation("customnpcs", "npcsoulstonefilled"), new Item(new Item.Properties().stacksTo(1)));
            Items.register(new ResourceLocation("customnpcs", "npcsoulstoneempty"), new Item(new Item.Properties()));
        }
        if (Standins.isPresent("alexsmobs")) {
            EntityType.register(new ResourceLocation("alexsmobs", "cockroach"), Cockroach::new, 0.3f, 0.3f);
            Items.register(new ResourceLocation("alexsmobs", "maraca"), new Item(new Item.Properties().stacksTo(1)));
        }
        if (Standins.isPresent("create")) {
            EntityType.register(new ResourceLocation("create", "super_glue"), SuperGlueEntity::new, 1f, 1f);
        }
    }
}
