/*
 * Plays a swing of the caster's arm for a skill visual. When player animations are enabled, it
 * looks up the caster by id in f_91073_ and calls m_6674_ with a hand: the off hand for the four
 * shield-type effects and the main hand for every other type. It does nothing if the setting is
 * off, there is no level, or no player with that id is found.
 */
package com.norrilin.skills.client;

import com.norrilin.skills.SkillsConfig;
import com.norrilin.skills.effect.SkillEffectType;
import com.norrilin.skills.effect.SkillVisualContext;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class PlayerSkillAnimator {
    private PlayerSkillAnimator() {
    }

    public static void play(SkillVisualContext context) {
        if (!SkillsConfig.enablePlayerAnimations) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return;
        }

        Player player = minecraft.f_91073_.m_46003_(context.casterId());
        if (player == null) {
            return;
        }

        InteractionHand hand = usesShieldHand(context.type())
                ? InteractionHand.OFF_HAND
                : InteractionHand.MAIN_HAND;
        player.m_6674_(hand);
    }

    /**
     * Exactly four effect types count as shield actions; any new shield effect must be added here
     * or it will swing the main hand.
     */
    private static boolean usesShieldHand(SkillEffectType type) {
        return type == SkillEffectType.GUARD_STANCE
                || type == SkillEffectType.REFLECTING_SHIELD_READY
                || type == SkillEffectType.SHIELD_WAVE
                || type == SkillEffectType.KNIGHTLY_BREAKTHROUGH;
    }
}
