// Stand-in only: fills the registries before anything looks them up, as the game's bootstrap does.
package standin;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import standin.mods.BridgedMods;

/**
 * Forces only these five class initializers and then the bridged mods' registrations, unlike the
 * game's bootstrap, which sets up much more.
 */
public final class Bootstrap {
    private static boolean done;

    private Bootstrap() {}

    public static synchronized void run() {
        if (done) return;
        done = true;
        for (Class<?> c : new Class<?>[] {Blocks.class, Items.class, EntityType.class, Enchantments.class, MobEffects.class}) {
            try {
                Class.forName(c.getName(), true, c.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        BridgedMods.register();
    }
}
