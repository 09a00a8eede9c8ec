// Stand-in for Minecraft's EntityDataSerializer (the game is not served here): names the kind of a synched value.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
