// Stand-in for Minecraft 1.20.1's net.minecraft.commands.arguments.ResourceLocationArgument (no game jar is served here).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.List;
import java.util.Collection;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** An id argument: {@code ns:path}, namespace minecraft when left out. */
public class ResourceLocationArgument implements ArgumentType<ResourceLocation> {
    /**
     * The message here is literal text, whereas the game builds this error from a translatable
     * component, so localised clients see their own wording.
     */
    private static final SimpleCommandExceptionType INVALID = new SimpleCommandExceptionType(Component.m_237113_("Invalid ID"));

    /** id */
    public static ResourceLocationArgument m_106984_() { return new ResourceLocationArgument(); }

    /** getId */
    public static ResourceLocation m_107011_(CommandContext<CommandSourceStack> ctx, String name) {
        return ctx.getArgument(name, ResourceLocation.class);
    }

    @Override public ResourceLocation parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && allowed(reader.peek())) reader.skip();
        ResourceLocation id = ResourceLocation.m_135820_(reader.getString().substring(start, reader.getCursor()));
        if (id == null) {
            reader.setCursor(start);
            throw INVALID.createWithContext(reader);
        }
        return id;
    }

    private static boolean allowed(char c) {
        return c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c == '_' || c == ':' || c == '/' || c == '.' || c == '-';
    }

    @Override public Collection<String> getExamples() { return List.of("foo", "foo:bar", "012"); }
}
