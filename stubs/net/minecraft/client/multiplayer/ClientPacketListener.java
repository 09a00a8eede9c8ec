// Stand-in for Minecraft's ClientPacketListener (the game is not served here): only the members this mod calls.
package net.minecraft.client.multiplayer;

import java.util.UUID;

import net.minecraft.client.Minecraft;

// The client's connection; its player list is the players of the client level.
public class ClientPacketListener {
    private final Minecraft minecraft;

    public ClientPacketListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public PlayerInfo m_104949_(UUID id) {
        return minecraft.f_91073_ != null && minecraft.f_91073_.m_46003_(id) != null ? new PlayerInfo(id) : null;
    }
}
