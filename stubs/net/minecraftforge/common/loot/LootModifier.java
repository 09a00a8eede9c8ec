// Stand-in for Forge's LootModifier (the game is not served here): only the members this mod calls.
package net.minecraftforge.common.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public abstract class LootModifier implements IGlobalLootModifier {
    protected final LootItemCondition[] conditions;

    protected LootModifier(LootItemCondition[] conditions) {
        this.conditions = conditions;
    }

    // The "conditions" field of the modifier's JSON. The stand-in has no loot condition types,
    // so only an empty list can be read.
    protected static <T extends LootModifier> RecordCodecBuilder<T, LootItemCondition[]> codecStart(
            RecordCodecBuilder.Instance<T> instance) {
        return new RecordCodecBuilder<>(LootModifier::readConditions);
    }

    private static LootItemCondition[] readConditions(JsonObject json) {
        JsonElement list = json.get("conditions");
        if (list == null || !list.isJsonArray()) {
            throw new IllegalArgumentException("Missing conditions list in loot modifier: " + json);
        }
        JsonArray array = list.getAsJsonArray();
        if (!array.isEmpty()) {
            throw new IllegalArgumentException("Unsupported loot conditions: " + array);
        }
        return new LootItemCondition[0];
    }

    // The conditions are always empty here (see codecStart), so the modifier always applies.
    @Override
    public final ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        return doApply(generatedLoot, context);
    }

    protected abstract ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);
}
