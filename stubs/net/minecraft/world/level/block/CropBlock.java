// Stand-in for Minecraft's CropBlock (the game is not served here): only the members this mod calls.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockState;

// One state per age, 0 (the default state) to the maximum age (grown). Young crops drop their seed;
// grown ones drop their produce and a seed.
public class CropBlock extends Block {
    private final BlockState[] states;
    private final String seed;
    private final String produce;

    CropBlock(int maxAge, String seed, String produce) {
        super(EMPTY, null);
        this.seed = seed;
        this.produce = produce;
        states = new BlockState[maxAge + 1];
        states[0] = m_49966_();
        for (int age = 1; age <= maxAge; age++) {
            states[age] = new BlockState(this);
        }
    }

    // getMaxAge
    public int m_7419_() {
        return states.length - 1;
    }

    // getStateForAge
    public BlockState m_52289_(int age) {
        return states[Math.max(0, Math.min(age, m_7419_()))];
    }

    // getAge
    public int m_52305_(BlockState state) {
        for (int age = 0; age < states.length; age++) {
            if (states[age] == state) {
                return age;
            }
        }
        return 0;
    }

    // isMaxAge
    public boolean m_52307_(BlockState state) {
        return m_52305_(state) >= m_7419_();
    }

    // The seed is the crop's item, as in the game (wheat gives wheat seeds).
    @Override
    public Item m_5456_() {
        return item(seed);
    }

    @Override
    List<Item> drops(BlockState state) {
        return m_52307_(state) ? List.of(item(produce), item(seed)) : List.of(item(seed));
    }
}
