// Stand-in for Minecraft's LeavesBlock (the game is not served here): only the members this mod calls.
package net.minecraft.world.level.block;

public class LeavesBlock extends Block {
    LeavesBlock() {
        super(FULL, "");
    }
}
