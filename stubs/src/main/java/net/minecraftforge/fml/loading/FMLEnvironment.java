// Stand-in for Forge's net.minecraftforge.fml.loading.FMLEnvironment (no Forge jar is served here).
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLEnvironment {
    /** The console host is an integrated server with local clients, so the distribution is CLIENT. */
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {}
}
