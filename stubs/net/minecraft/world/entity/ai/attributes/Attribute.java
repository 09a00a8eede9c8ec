// Stand-in for Minecraft's Attribute (the game is not served here): only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    public final String id;
    final double defaultValue;
    private final double min;
    private final double max;

    Attribute(String id, double defaultValue, double min, double max) {
        this.id = id;
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
    }

    double sanitize(double value) {
        return Double.isNaN(value) ? min : Math.max(min, Math.min(max, value));
    }

    @Override
    public String toString() {
        return id;
    }
}
