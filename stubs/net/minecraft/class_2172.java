// Stand-in for Minecraft's CommandSource (intermediary class_2172): only suggestMatching.
package net.minecraft;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public interface class_2172 {
    static CompletableFuture<Suggestions> method_9265(Iterable<String> candidates, SuggestionsBuilder builder) {
        String remaining = builder.getRemainingLowerCase();
        for (String c : candidates) if (c.toLowerCase(Locale.ROOT).startsWith(remaining)) builder.suggest(c);
        return builder.buildFuture();
    }
}
