// Stand-in for Forge's RegisterEvent (the game is not served here): posted once on the mod bus by the host.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

// Each DeferredRegister creates and registers its objects when this is posted.
public class RegisterEvent extends Event {
}
