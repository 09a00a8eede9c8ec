/*
 * Forwards each visual context to the player animator, then to the Gecko manager; tryPlay's result
 * is ignored, so the animator call runs regardless of it.
 */
package com.norrilin.skills.client;

import com.norrilin.skills.effect.SkillVisualContext;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class SkillAnimationManager {
    private SkillAnimationManager() {
    }

    public static void play(SkillVisualContext context) {
        PlayerSkillAnimator.play(context);
        GeckoSkillEffectManager.tryPlay(context);
    }
}
