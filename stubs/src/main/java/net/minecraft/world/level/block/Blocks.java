// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.Blocks (no game jar is served here).
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluids;

/** The blocks the stand-in knows, each registered into BuiltInRegistries.BLOCK under its vanilla id. */
public class Blocks {
    /**
     * Only the blocks listed here exist, and each plain new Block() is a full, sturdy cube with a
     * single state and no properties.
     */
    public static final Block f_50016_ = reg("air", new AirBlock());
    public static final Block f_50069_ = reg("stone", new Block());
    /**
     * Vanilla grass_block has a snowy property; here it has one state.
     */
    public static final Block f_50440_ = reg("grass_block", new Block());
    public static final Block f_50493_ = reg("dirt", new Block());
    public static final Block f_50652_ = reg("cobblestone", new Block());
    public static final Block f_50705_ = reg("oak_planks", new Block());
    public static final Block f_50752_ = reg("bedrock", new Block());
    /**
     * Water and lava carry no level property here, unlike vanilla, so each has a single block
     * state.
     */
    public static final Block f_49990_ = reg("water", new LiquidBlock(Fluids.f_76193_));
    public static final Block f_49991_ = reg("lava", new LiquidBlock(Fluids.f_76195_));
    public static final Block f_50058_ = reg("glass", new Block());
    public static final Block f_50041_ = reg("white_wool", new Block());
    public static final Block f_50042_ = reg("orange_wool", new Block());
    public static final Block f_50096_ = reg("magenta_wool", new Block());
    public static final Block f_50097_ = reg("light_blue_wool", new Block());
    public static final Block f_50098_ = reg("yellow_wool", new Block());
    public static final Block f_50099_ = reg("lime_wool", new Block());
    public static final Block f_50100_ = reg("pink_wool", new Block());
    public static final Block f_50101_ = reg("gray_wool", new Block());
    public static final Block f_50102_ = reg("light_gray_wool", new Block());
    public static final Block f_50103_ = reg("cyan_wool", new Block());
    public static final Block f_50104_ = reg("purple_wool", new Block());
    public static final Block f_50105_ = reg("blue_wool", new Block());
    public static final Block f_50106_ = reg("brown_wool", new Block());
    public static final Block f_50107_ = reg("green_wool", new Block());
    public static final Block f_50108_ = reg("red_wool", new Block());
    public static final Block f_50109_ = reg("black_wool", new Block());
    /**
     * Vanilla fire is a FireBlock with age and side properties; this anonymous subclass has one
     * state.
     */
    public static final Block f_50083_ = reg("fire", new BaseFireBlock() {});
    public static final Block f_50087_ = reg("chest", new ChestBlock());
    public static final Block f_50287_ = reg("white_terracotta", new Block());
    public static final Block f_50288_ = reg("orange_terracotta", new Block());
    public static final Block f_50289_ = reg("magenta_terracotta", new Block());
    public static final Block f_50290_ = reg("light_blue_terracotta", new Block());
    public static final Block f_50291_ = reg("yellow_terracotta", new Block());
    public static final Block f_50292_ = reg("lime_terracotta", new Block());
    public static final Block f_50293_ = reg("pink_terracotta", new Block());
    public static final Block f_50294_ = reg("gray_terracotta", new Block());
    public static final Block f_50295_ = reg("light_gray_terracotta", new Block());
    public static final Block f_50296_ = reg("cyan_terracotta", new Block());
    public static final Block f_50297_ = reg("purple_terracotta", new Block());
    public static final Block f_50298_ = reg("blue_terracotta", new Block());
    public static final Block f_50299_ = reg("brown_terracotta", new Block());
    public static final Block f_50300_ = reg("green_terracotta", new Block());
    public static final Block f_50301_ = reg("red_terracotta", new Block());
    public static final Block f_50302_ = reg("black_terracotta", new Block());
    public static final Block f_50542_ = reg("white_concrete", new Block());
    public static final Block f_50543_ = reg("orange_concrete", new Block());
    public static final Block f_50544_ = reg("magenta_concrete", new Block());
    public static final Block f_50545_ = reg("light_blue_concrete", new Block());
    public static final Block f_50494_ = reg("yellow_concrete", new Block());
    public static final Block f_50495_ = reg("lime_concrete", new Block());
    public static final Block f_50496_ = reg("pink_concrete", new Block());
    public static final Block f_50497_ = reg("gray_concrete", new Block());
    public static final Block f_50498_ = reg("light_gray_concrete", new Block());
    public static final Block f_50499_ = reg("cyan_concrete", new Block());
    public static final Block f_50500_ = reg("purple_concrete", new Block());
    public static final Block f_50501_ = reg("blue_concrete", new Block());
    public static final Block f_50502_ = reg("brown_concrete", new Block());
    public static final Block f_50503_ = reg("green_concrete", new Block());
    public static final Block f_50504_ = reg("red_concrete", new Block());
    public static final Block f_50505_ = reg("black_concrete", new Block());

    private static Block reg(String path, Block block) {
        return BuiltInRegistries.BLOCK.register(new ResourceLocation("minecraft", path), block);
    }
}
