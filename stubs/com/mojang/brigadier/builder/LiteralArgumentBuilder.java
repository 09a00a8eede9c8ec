// Stand-in for Mojang brigadier's LiteralArgumentBuilder (the game is not served here).
package com.mojang.brigadier.builder;

// A fixed word of a command, e.g. "set".
public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    public LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public String getLiteral() {
        return literal;
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }
}
