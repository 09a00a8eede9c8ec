/*
 * Turns a skill visual packet into a SkillVisualContext and passes that one context to the
 * animation manager, then the particle manager, then the sound manager. Each manager receives the
 * same context object.
 */
package com.norrilin.skills.client;

import com.norrilin.skills.SkillVisualPacket;
import com.norrilin.skills.effect.SkillVisualContext;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class ClientSkillVisuals {
    private ClientSkillVisuals() {
    }

    public static void play(SkillVisualPacket packet) {
        SkillVisualContext context = new SkillVisualContext(
                packet.casterId(),
                packet.skillId(),
                packet.origin(),
                packet.direction(),
                packet.target(),
                packet.colorA(),
                packet.colorB(),
                packet.power(),
                packet.durationTicks());
        SkillAnimationManager.play(context);
        SkillParticleManager.play(context);
        SkillSoundManager.play(context);
    }
}
