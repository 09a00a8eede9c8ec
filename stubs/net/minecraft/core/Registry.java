// Stand-in for Minecraft's Registry, also serving as Forge's registry view (the game is not served here).
package net.minecraft.core;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

// One store per kind of object, found both by id and by object.
public class Registry<T> {
    private static final Map<ResourceKey<?>, Registry<?>> ALL = new HashMap<>();
    // The vanilla constants register themselves when their holder class loads.
    private static final Map<String, String> HOLDERS = Map.of(
            "minecraft:item", "net.minecraft.world.item.Items",
            "minecraft:block", "net.minecraft.world.level.block.Blocks",
            "minecraft:entity_type", "net.minecraft.world.entity.EntityType");

    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private boolean loaded;
    private Map<String, T> vanilla = Map.of();
    private int taken;

    private Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
        String name = key.m_135782_().toString();
        this.defaultKey = name.equals("minecraft:item") || name.equals("minecraft:block")
                ? new ResourceLocation("air") : null;
    }

    @SuppressWarnings("unchecked")
    public static <T> Registry<T> byKey(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) ALL.computeIfAbsent(key, k -> new Registry<>(key));
    }

    public <V extends T> V register(String id, V value) {
        return register(new ResourceLocation(id), value);
    }

    public <V extends T> V register(ResourceLocation id, V value) {
        if (byId.containsKey(id) || byValue.containsKey(value)) {
            throw new IllegalStateException("Duplicate registration of " + id + " in " + key.m_135782_());
        }
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    // Initialises the holder class once; a holder may also list its constants in a static vanilla() map
    // (id -> object), whose new entries are taken in on every lookup.
    @SuppressWarnings("unchecked")
    private void load() {
        String holder = HOLDERS.get(key.m_135782_().toString());
        if (holder == null) {
            return;
        }
        try {
            if (!loaded) {
                loaded = true;
                Method list = Arrays.stream(Class.forName(holder, true, Registry.class.getClassLoader()).getMethods())
                        .filter(m -> m.getName().equals("vanilla") && m.getParameterCount() == 0).findFirst().orElse(null);
                vanilla = list == null ? Map.of() : (Map<String, T>) list.invoke(null);
            }
            if (vanilla.size() > taken) {
                vanilla.entrySet().stream().skip(taken).forEach(e -> {
                    if (!byValue.containsKey(e.getValue())) {
                        register(e.getKey(), e.getValue());
                    }
                });
                taken = vanilla.size();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // Forge's getKey: the object's id, or the default id (air) of the item and block registries.
    public ResourceLocation getKey(T value) {
        load();
        return byValue.getOrDefault(value, defaultKey);
    }

    // The vanilla name of getKey.
    public ResourceLocation m_7981_(T value) {
        return getKey(value);
    }

    public T getValue(ResourceLocation id) {
        load();
        T value = byId.get(id);
        return value != null || defaultKey == null ? value : byId.get(defaultKey);
    }

    public boolean containsKey(ResourceLocation id) {
        load();
        return byId.containsKey(id);
    }
}
