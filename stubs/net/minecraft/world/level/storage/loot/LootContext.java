// Stand-in for Minecraft's LootContext (the game is not served here): only the members this mod calls.
package net.minecraft.world.level.storage.loot;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

// The roll of one loot table: its id and the random it rolls with.
public class LootContext {
    private final ResourceLocation lootTableId;
    private final RandomSource random;

    public LootContext(ResourceLocation lootTableId, RandomSource random) {
        this.lootTableId = lootTableId;
        this.random = random;
    }

    public ResourceLocation getQueriedLootTableId() {
        return lootTableId;
    }

    public RandomSource m_230907_() {
        return random;
    }
}
