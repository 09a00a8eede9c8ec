// Stand-in for Minecraft's RandomSource (the game is not served here): only the members this mod calls.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource m_216327_() {
        return new JavaRandom(new Random());
    }

    static RandomSource m_216335_(long seed) {
        return new JavaRandom(new Random(seed));
    }

    double m_188500_();

    float m_188501_();

    int m_188503_(int bound);

    // setSeed
    void m_188584_(long seed);

    // The one implementation: java.util.Random, seedable.
    record JavaRandom(Random random) implements RandomSource {
        public double m_188500_() {
            return random.nextDouble();
        }

        public float m_188501_() {
            return random.nextFloat();
        }

        public int m_188503_(int bound) {
            return random.nextInt(bound);
        }

        public void m_188584_(long seed) {
            random.setSeed(seed);
        }
    }
}
