// Stand-in for Mojang DataFixerUpper's Codec (the game is not served here): only the members this mod calls.
package com.mojang.serialization;

import com.google.gson.JsonElement;

// Plain replacement: a codec here only decodes an object from its JSON data.
@FunctionalInterface
public interface Codec<A> {
    A decode(JsonElement json);
}
