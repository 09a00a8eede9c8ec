// Stand-in for Forge's EventPriority (the game is not served here): only the members this mod calls.
package net.minecraftforge.eventbus.api;

// Listeners run in declaration order of these constants.
public enum EventPriority {
    NORMAL,
    LOWEST
}
