// Stand-in for Minecraft's Scoreboard (the game is not served here): only the members this mod calls.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new HashMap<>();
    private final Map<String, PlayerTeam> teamOfEntry = new HashMap<>();

    public PlayerTeam m_83489_(String name) {
        return teams.get(name);
    }

    public PlayerTeam m_83492_(String name) {
        if (teams.containsKey(name)) {
            throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        }
        PlayerTeam team = new PlayerTeam(name);
        teams.put(name, team);
        return team;
    }

    // An entry belongs to one team at most: joining a team leaves the previous one.
    public boolean m_6546_(String entry, PlayerTeam team) {
        PlayerTeam previous = teamOfEntry.get(entry);
        if (previous != null) {
            m_6519_(entry, previous);
        }
        teamOfEntry.put(entry, team);
        return team.players.add(entry);
    }

    public void m_6519_(String entry, PlayerTeam team) {
        if (teamOfEntry.get(entry) != team) {
            throw new IllegalStateException("Player is either on another team or not on any team. Cannot remove from team '" + team.name + "'.");
        }
        teamOfEntry.remove(entry);
        team.players.remove(entry);
    }
}
