// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.BaseFireBlock (no game jar is served here).
package net.minecraft.world.level.block;

public abstract class BaseFireBlock extends Block {
    protected BaseFireBlock() { super(false, false); }
}
