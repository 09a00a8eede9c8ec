// Stand-in for Forge's LootModifierManager (the game is not served here): reads the global loot modifiers
// from the data files on the class path and applies them to the loot that a table generates.
package net.minecraftforge.common.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraftforge.registries.ForgeRegistries;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LootModifierManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("LootModifierManager");
    private static List<IGlobalLootModifier> loaded;

    // The modifiers of the current data, read once when first needed (after the registry event, as on a server start).
    public static synchronized List<IGlobalLootModifier> getAllLootMods() {
        if (loaded == null) {
            loaded = load(LootModifierManager.class.getClassLoader());
        }
        return loaded;
    }

    // ForgeHooks.modifyLoot: every modifier in turn gets the loot the table generated.
    public static ObjectArrayList<ItemStack> modifyLoot(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        for (IGlobalLootModifier modifier : getAllLootMods()) {
            generatedLoot = modifier.apply(generatedLoot, context);
        }
        return generatedLoot;
    }

    // data/forge/loot_modifiers/global_loot_modifiers.json lists the entries (a later file with "replace" drops
    // the earlier ones); entry ns:path is data/ns/loot_modifiers/path.json, decoded by the codec registered
    // under its "type". An entry that cannot be read is skipped with a warning.
    public static List<IGlobalLootModifier> load(ClassLoader loader) {
        Set<ResourceLocation> entries = new LinkedHashSet<>();
        try {
            for (URL url : Collections.list(loader.getResources("data/forge/loot_modifiers/global_loot_modifiers.json"))) {
                JsonObject list = read(url.openStream()).getAsJsonObject();
                if (list.has("replace") && list.get("replace").getAsBoolean()) {
                    entries.clear();
                }
                list.getAsJsonArray("entries").forEach(entry -> entries.add(new ResourceLocation(entry.getAsString())));
            }
        } catch (IOException | RuntimeException exception) {
            LOGGER.warn("Could not read the global loot modifier list", exception);
        }
        Registry<Codec<? extends IGlobalLootModifier>> codecs = Registry.byKey(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS);
        List<IGlobalLootModifier> modifiers = new ArrayList<>();
        for (ResourceLocation id : entries) {
            String path = "data/" + id.m_135827_() + "/loot_modifiers/" + id.m_135815_() + ".json";
            try (InputStream in = loader.getResourceAsStream(path)) {
                if (in == null) {
                    throw new IOException("missing " + path);
                }
                JsonObject json = read(in).getAsJsonObject();
                Codec<? extends IGlobalLootModifier> codec = codecs.getValue(new ResourceLocation(json.get("type").getAsString()));
                if (codec == null) {
                    throw new IOException("no loot modifier codec " + json.get("type"));
                }
                modifiers.add(codec.decode(json));
            } catch (IOException | RuntimeException exception) {
                LOGGER.warn("Could not decode global loot modifier {}: {}", id, exception.toString());
            }
        }
        return List.copyOf(modifiers);
    }

    private static JsonElement read(InputStream in) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }
}
