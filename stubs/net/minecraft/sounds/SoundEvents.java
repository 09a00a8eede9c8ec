// Stand-in for Minecraft's SoundEvents (the game is not served here): only the members this mod calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

public class SoundEvents {
    public static final SoundEvent f_11668_ = sound("block.anvil.land");
    public static final SoundEvent f_11686_ = sound("entity.arrow.hit_player");
    public static final SoundEvent f_11871_ = sound("entity.experience_orb.pickup");
    public static final SoundEvent f_11913_ = sound("entity.generic.explode");
    public static final Holder.Reference<SoundEvent> f_12210_ = new Holder.Reference<>(sound("block.note_block.bell"));
    public static final SoundEvent f_12275_ = sound("entity.player.levelup");
    public static final SoundEvent f_12313_ = sound("entity.player.attack.crit");
    public static final SoundEvent f_12317_ = sound("entity.player.attack.sweep");
    public static final SoundEvent f_12346_ = sound("item.shield.block");
    public static final SoundEvent f_12382_ = sound("entity.skeleton.shoot");
    public static final SoundEvent f_12513_ = sound("item.totem.use");
    public static final SoundEvent f_12517_ = sound("item.trident.riptide_1");
    public static final SoundEvent f_144073_ = sound("block.azalea_leaves.break");
    public static final SoundEvent f_144074_ = sound("block.azalea_leaves.fall");
    public static final SoundEvent f_144243_ = sound("block.amethyst_block.chime");
    public static final SoundEvent f_276532_ = sound("block.amethyst_block.resonate");

    /**
     * Builds an event from its id alone; unlike Minecraft, nothing enters a sound registry, so
     * these events exist only as the fields above.
     */
    private static SoundEvent sound(String path) {
        return new SoundEvent("minecraft:" + path);
    }
}
