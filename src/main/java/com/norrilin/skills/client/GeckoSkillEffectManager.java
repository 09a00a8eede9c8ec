/*
 * Decides whether a model-based effect was played for a skill visual. When enableGeckoEffects is
 * off it returns false early; otherwise it also returns false.
 */
package com.norrilin.skills.client;

import com.norrilin.skills.SkillsConfig;
import com.norrilin.skills.effect.SkillVisualContext;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class GeckoSkillEffectManager {
    private GeckoSkillEffectManager() {
    }

    public static boolean tryPlay(SkillVisualContext context) {
        if (!SkillsConfig.enableGeckoEffects) {
            return false;
        }

        return false;
    }
}
