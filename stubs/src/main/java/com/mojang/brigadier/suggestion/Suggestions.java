// Stand-in for Brigadier's com.mojang.brigadier.suggestion.Suggestions (no Brigadier jar is served here).
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private static final Suggestions EMPTY = new Suggestions(StringRange.at(0), List.of());
    private final StringRange range;
    private final List<Suggestion> suggestions;

    public Suggestions(StringRange range, List<Suggestion> suggestions) {
        this.range = range;
        this.suggestions = suggestions;
    }

    public StringRange getRange() { return range; }
    public List<Suggestion> getList() { return suggestions; }
    public boolean isEmpty() { return suggestions.isEmpty(); }

    public static CompletableFuture<Suggestions> empty() { return CompletableFuture.completedFuture(EMPTY); }

    /** Merges several results over the command, widening each suggestion to the common range; sorted, without duplicates. */
    public static Suggestions merge(String command, Collection<Suggestions> input) {
        // Brigadier returns a single input unchanged, but this stub always rebuilds, so even one
        // result comes back widened and re-sorted.
        LinkedHashSet<Suggestion> texts = new LinkedHashSet<>();
        for (Suggestions s : input) texts.addAll(s.getList());
        return create(command, texts);
    }

    public static Suggestions create(String command, Collection<Suggestion> suggestions) {
        if (suggestions.isEmpty()) return EMPTY;
        int start = Integer.MAX_VALUE, end = Integer.MIN_VALUE;
        for (Suggestion s : suggestions) {
            start = Math.min(start, s.getRange().getStart());
            end = Math.max(end, s.getRange().getEnd());
        }
        StringRange range = new StringRange(start, end);
        LinkedHashSet<Suggestion> widened = new LinkedHashSet<>();
        for (Suggestion s : suggestions) {
            String text = command.substring(start, s.getRange().getStart()) + s.getText() + command.substring(s.getRange().getEnd(), end);
            widened.add(new Suggestion(range, text));
        }
        List<Suggestion> sorted = new ArrayList<>(widened);
        sorted.sort((a, b) -> a.getText().compareToIgnoreCase(b.getText()));
        return new Suggestions(range, sorted);
    }
}
