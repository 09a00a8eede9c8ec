// Stand-in for Mojang brigadier's Suggestions (the game is not served here).
package com.mojang.brigadier.suggestion;

import java.util.List;

// Plain replacement: the suggested words.
public class Suggestions {
    private final List<String> list;

    public Suggestions(List<String> list) {
        this.list = List.copyOf(list);
    }

    public List<String> getList() {
        return list;
    }
}
