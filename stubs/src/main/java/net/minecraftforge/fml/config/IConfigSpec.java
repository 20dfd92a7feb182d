// Stand-in for Forge's net.minecraftforge.fml.config.IConfigSpec (no Forge jar is served here).
package net.minecraftforge.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;

public interface IConfigSpec<T extends IConfigSpec<T>> {
    /** Binds the spec to loaded (and corrected) config data. */
    void acceptConfig(CommentedConfig data);

    /** Fixes missing, wrong-typed or out-of-range entries (and comments); returns how many were changed. */
    int correct(CommentedConfig data);
}
