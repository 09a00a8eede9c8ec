// Stand-in for Minecraft's EntityDataAccessor (the game is not served here): only the members this mod calls.
package net.minecraft.network.syncher;

// A key into an entity's SynchedEntityData: keys are compared by identity.
public class EntityDataAccessor<T> {
    private final EntityDataSerializer<T> serializer;

    public EntityDataAccessor(EntityDataSerializer<T> serializer) {
        this.serializer = serializer;
    }
}
