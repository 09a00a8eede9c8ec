// Stand-in for Mojang brigadier's ArgumentType (the game is not served here).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

// Plain replacement: every argument here is one space-separated word of the command line.
public interface ArgumentType<T> {
    T parse(String word) throws CommandSyntaxException;
}
