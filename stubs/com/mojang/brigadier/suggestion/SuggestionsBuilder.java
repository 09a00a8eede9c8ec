// Stand-in for Mojang brigadier's SuggestionsBuilder (the game is not served here).
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;

// Collects completions for the word of the input that starts at `start`.
public class SuggestionsBuilder {
    private final String input;
    private final int start;
    private final List<String> texts = new ArrayList<>();

    public SuggestionsBuilder(String input, int start) {
        this.input = input;
        this.start = start;
    }

    // The part of the word typed so far.
    public String getRemaining() {
        return input.substring(start);
    }

    public SuggestionsBuilder suggest(String text) {
        texts.add(text);
        return this;
    }

    public Suggestions build() {
        return new Suggestions(texts);
    }
}
