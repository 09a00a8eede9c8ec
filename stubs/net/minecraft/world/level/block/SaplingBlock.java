// Stand-in for Minecraft's SaplingBlock (the game is not served here): only the members this mod calls.
package net.minecraft.world.level.block;

public class SaplingBlock extends Block {
    SaplingBlock() {
        super(EMPTY, null);
    }
}
