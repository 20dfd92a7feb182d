// Stand-in for Minecraft 1.20.1's net.minecraft.commands.arguments.coordinates.WorldCoordinates (no game jar is served here).
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** Three world coordinates, each absolute or ~relative to the source's position. */
public record WorldCoordinates(Axis x, Axis y, Axis z) implements Coordinates {
    /**
     * Both messages are literal text in this stub, whereas the game uses translatable components
     * for them.
     */
    static final SimpleCommandExceptionType INCOMPLETE =
            new SimpleCommandExceptionType(Component.m_237113_("Incomplete (expected 3 coordinates)"));
    private static final SimpleCommandExceptionType MIXED =
            new SimpleCommandExceptionType(Component.m_237113_("Cannot mix world & local coordinates (everything must either use ^ or not)"));

    /** One coordinate: {@code relative} means ~ (offset from the source). */
    public record Axis(boolean relative, double value) {
        double get(double origin) { return relative ? origin + value : value; }
    }

    /** Block coordinates: integers, or ~ with an optional decimal offset. */
    public static WorldCoordinates parseInt(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        Axis x = axis(reader, start);
        expectSpace(reader, start);
        Axis y = axis(reader, start);
        expectSpace(reader, start);
        return new WorldCoordinates(x, y, axis(reader, start));
    }

    private static void expectSpace(StringReader reader, int start) throws CommandSyntaxException {
        if (reader.canRead() && reader.peek() == ' ') {
            reader.skip();
            return;
        }
        reader.setCursor(start);
        throw INCOMPLETE.createWithContext(reader);
    }

    private static Axis axis(StringReader reader, int start) throws CommandSyntaxException {
        // On input ending where a coordinate should begin, this stub rewinds to the start with the
        // incomplete error; the game reports a missing-integer error at the cursor instead.
        if (!reader.canRead()) {
            reader.setCursor(start);
            throw INCOMPLETE.createWithContext(reader);
        }
        if (reader.peek() == '^') throw MIXED.createWithContext(reader);
        if (reader.peek() == '~') {
            reader.skip();
            return new Axis(true, reader.canRead() && reader.peek() != ' ' ? reader.readDouble() : 0);
        }
        return new Axis(false, reader.readInt());
    }

    @Override public Vec3 getPosition(CommandSourceStack source) {
        Vec3 o = source.getPosition();
        return new Vec3(x.get(o.x), y.get(o.y), z.get(o.z));
    }

    @Override public BlockPos getBlockPos(CommandSourceStack source) {
        Vec3 p = getPosition(source);
        return new BlockPos(Mth.m_14107_(p.x), Mth.m_14107_(p.y), Mth.m_14107_(p.z));
    }
}
