// Stand-in for Minecraft 1.20.1's net.minecraft.commands.arguments.coordinates.BlockPosArgument (no game jar is served here).
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.Collection;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

/** A block position argument {@code x y z}, each absolute or ~relative. */
public class BlockPosArgument implements ArgumentType<Coordinates> {
    private static final SimpleCommandExceptionType OUT_OF_WORLD =
            new SimpleCommandExceptionType(Component.m_237113_("That position is out of this world!"));

    /** blockPos */
    public static BlockPosArgument m_118239_() { return new BlockPosArgument(); }

    /** getLoadedBlockPos: resolved against the source; fails outside the world (every chunk counts as loaded here). */
    public static BlockPos m_118242_(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        BlockPos pos = ctx.getArgument(name, Coordinates.class).getBlockPos(ctx.getSource());
        ServerLevel level = ctx.getSource().m_81372_();
        if (pos.m_123342_() < level.m_141937_() || pos.m_123342_() >= level.m_151558_()
                || Math.abs(pos.m_123341_()) >= 30_000_000 || Math.abs(pos.m_123343_()) >= 30_000_000)
            throw OUT_OF_WORLD.create();
        return pos;
    }

    @Override public Coordinates parse(StringReader reader) throws CommandSyntaxException { return WorldCoordinates.parseInt(reader); }

    @Override public Collection<String> getExamples() { return List.of("0 0 0", "~ ~ ~", "~1 ~-2 ~"); }
}
