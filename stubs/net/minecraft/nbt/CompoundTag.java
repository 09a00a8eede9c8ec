// Stand-in for Minecraft's CompoundTag (the game is not served here): only the members this mod calls.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

// A keyed store; values are Byte (booleans), Integer, Long, Float, Double, String, int[] or CompoundTag.
public class CompoundTag {
    /**
     * Entries keep insertion order here, whereas the game's tag keeps them in a hash map with no
     * set order.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    private static int typeOf(Object value) {
        if (value instanceof Byte) return 1;
        if (value instanceof Integer) return 3;
        if (value instanceof Long) return 4;
        if (value instanceof Float) return 5;
        if (value instanceof Double) return 6;
        if (value instanceof String) return 8;
        if (value instanceof CompoundTag) return 10;
        if (value instanceof int[]) return 11;
        return 0;
    }

    public boolean m_128441_(String key) {
        return values.containsKey(key);
    }

    // 99 matches any number, as in the game.
    public boolean m_128425_(String key, int type) {
        int actual = typeOf(values.get(key));
        return actual == type || (type == 99 && actual >= 1 && actual <= 6);
    }

    public void m_128473_(String key) {
        values.remove(key);
    }

    public Set<String> m_128431_() {
        return values.keySet();
    }

    private Number number(String key) {
        return values.get(key) instanceof Number n ? n : 0;
    }

    public int m_128451_(String key) {
        Number n = number(key);
        return n instanceof Float || n instanceof Double ? (int) Math.floor(n.doubleValue()) : n.intValue();
    }

    public long m_128454_(String key) {
        Number n = number(key);
        return n instanceof Float || n instanceof Double ? (long) Math.floor(n.doubleValue()) : n.longValue();
    }

    public float m_128457_(String key) {
        return number(key).floatValue();
    }

    public double m_128459_(String key) {
        return number(key).doubleValue();
    }

    public boolean m_128471_(String key) {
        return number(key).byteValue() != 0;
    }

    public String m_128461_(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    public CompoundTag m_128469_(String key) {
        return values.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public boolean m_128403_(String key) {
        return values.get(key) instanceof int[] a && a.length == 4;
    }

    /**
     * A missing entry, or one that is not a four-int array, gives a UUID built from four zeros
     * here, whereas the game throws.
     */
    public UUID m_128342_(String key) {
        int[] a = values.get(key) instanceof int[] v && v.length == 4 ? v : new int[4];
        return new UUID((long) a[0] << 32 | (a[1] & 0xFFFFFFFFL), (long) a[2] << 32 | (a[3] & 0xFFFFFFFFL));
    }

    public void m_128405_(String key, int value) {
        values.put(key, value);
    }

    public void m_128356_(String key, long value) {
        values.put(key, value);
    }

    public void m_128350_(String key, float value) {
        values.put(key, value);
    }

    public void m_128347_(String key, double value) {
        values.put(key, value);
    }

    public void m_128379_(String key, boolean value) {
        values.put(key, (byte) (value ? 1 : 0));
    }

    public void m_128359_(String key, String value) {
        values.put(key, Objects.requireNonNull(value));
    }

    public void m_128365_(String key, CompoundTag value) {
        values.put(key, Objects.requireNonNull(value));
    }

    public void m_128362_(String key, UUID id) {
        long hi = id.getMostSignificantBits();
        long lo = id.getLeastSignificantBits();
        values.put(key, new int[] {(int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo});
    }

    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        values.forEach((key, value) -> copy.values.put(key, value instanceof CompoundTag c ? c.m_6426_()
                : value instanceof int[] a ? a.clone() : value));
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof CompoundTag tag) || !values.keySet().equals(tag.values.keySet())) {
            return false;
        }
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            if (!Objects.deepEquals(entry.getValue(), tag.values.get(entry.getKey()))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes only the key set, whereas the game also hashes the values; tags that are equal
        // still hash alike.
        return values.keySet().hashCode();
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        // Values print bare here, without the game's type suffixes, quoted strings or [I;...]
        // array form.
        values.forEach((key, value) -> out.append(out.length() > 1 ? "," : "").append(key).append(':')
                .append(value instanceof int[] a ? java.util.Arrays.toString(a) : value));
        return out.append('}').toString();
    }
}
