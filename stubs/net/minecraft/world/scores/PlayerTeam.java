// Stand-in for Minecraft's PlayerTeam (the game is not served here): only the members this mod calls.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.ChatFormatting;

public class PlayerTeam extends Team {
    final String name;
    final Set<String> players = new LinkedHashSet<>();
    private Visibility nameTagVisibility = Visibility.ALWAYS;
    private CollisionRule collisionRule = CollisionRule.ALWAYS;
    private ChatFormatting color;

    PlayerTeam(String name) {
        this.name = name;
    }

    /**
     * Only stores the value in this stub, unlike the game's setters, which also notify the
     * scoreboard of the team change.
     */
    public void m_83346_(Visibility visibility) {
        nameTagVisibility = visibility;
    }

    public void m_83344_(CollisionRule rule) {
        collisionRule = rule;
    }

    public void m_83351_(ChatFormatting color) {
        this.color = color;
    }

    public Collection<String> m_6809_() {
        return players;
    }
}
