// Stand-in for Forge's net.minecraftforge.fml.DistExecutor (no Forge jar is served here).
package net.minecraftforge.fml;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

import java.util.function.Supplier;

public final class DistExecutor {
    private DistExecutor() {}

    /** Runs the supplied code only when the current distribution is {@code dist}. */
    public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun) {
        if (dist == FMLEnvironment.dist) toRun.get().run();
    }
}
