package com.norrilin.skills;

import com.mojang.authlib.GameProfile;
import com.norrilin.skills.example.SkillsHost;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.BeforeEach;

/** Loads the mod once through the example host, as Forge does; each test joins a new world as a new player. */
abstract class HostTest {
    static final SkillsHost HOST = SkillsHost.start();

    ServerLevel level;
    ServerPlayer player;

    @BeforeEach
    void joinNewWorld() {
        level = new ServerLevel(1L);
        player = join(level, "Alex");
    }

    /** The single-player client joins {@code level} as a new player, who logs in. */
    static ServerPlayer join(ServerLevel level, String name) {
        ServerPlayer joined = new ServerPlayer(new MinecraftServer(), level, new GameProfile(UUID.randomUUID(), name));
        level.m_7967_(joined);
        HOST.minecraft.f_91073_ = new ClientLevel(level);
        HOST.minecraft.f_91074_ = joined;
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(joined));
        joined.messages.clear();
        return joined;
    }

    static List<String> told(ServerPlayer player) {
        return player.messages.stream().map(Component::getString).toList();
    }
}
