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
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.BeforeEach;

/** Loads the mod once through the example host, as Forge does; each test joins a new world as a new player. */
abstract class HostTest {
    static final SkillsHost HOST = SkillsHost.start();

    /** A plain hostile mob (the stand-in names no vanilla monster); a boss cannot change dimensions. */
    static final class Zombie extends PathfinderMob implements Enemy {
        static final EntityType<Zombie> TYPE = new EntityType<>(Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F, "minecraft:zombie");
        boolean boss;

        Zombie(EntityType<Zombie> type, Level level) {
            super(type, level);
        }

        @Override
        public boolean m_6072_() {
            return !boss;
        }
    }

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
