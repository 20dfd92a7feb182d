// Stand-in for Minecraft 1.20.1's net.minecraft.commands.SharedSuggestionProvider (no game jar is served here).
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import net.minecraft.resources.ResourceLocation;

/** A command source that can answer suggestion requests, plus the suggestion helpers. */
public interface SharedSuggestionProvider {
    /** hasPermission */
    boolean m_6761_(int level);

    /** suggest: candidates matching the remaining text (case-insensitive, also after '_', ':', '/', '.'). */
    static CompletableFuture<Suggestions> m_82967_(String[] candidates, SuggestionsBuilder builder) {
        return m_82970_(Arrays.asList(candidates), builder);
    }

    static CompletableFuture<Suggestions> m_82970_(Iterable<String> candidates, SuggestionsBuilder builder) {
        String rem = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String c : candidates) if (matchesSubStr(rem, c.toLowerCase(Locale.ROOT))) builder.suggest(c);
        return builder.buildFuture();
    }

    /** suggestResource: ids whose full text or path matches. */
    static CompletableFuture<Suggestions> m_82926_(Iterable<ResourceLocation> ids, SuggestionsBuilder builder) {
        String rem = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (ResourceLocation id : ids)
            if (matchesSubStr(rem, id.toString()) || rem.indexOf(':') < 0 && matchesSubStr(rem, id.m_135815_())) builder.suggest(id.toString());
        return builder.buildFuture();
    }

    /** True if the candidate starts with the input at its start or right after a separator. */
    static boolean matchesSubStr(String input, String candidate) {
        for (int i = 0; !candidate.startsWith(input, i); i++) {
            while (i < candidate.length() && "_:/.".indexOf(candidate.charAt(i)) < 0) i++;
            if (i >= candidate.length()) return false;
        }
        return true;
    }
}
