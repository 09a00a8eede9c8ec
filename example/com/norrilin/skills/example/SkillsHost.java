// Example host: does, shortly, what Forge does when it loads the mod (the game is not served here),
// then reads console lines and runs each one as the player Steve.
package com.norrilin.skills.example;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.norrilin.skills.SkillsClientEvents;
import com.norrilin.skills.SkillsMod;
import com.norrilin.skills.client.ClientOreSenseHighlights;
import com.norrilin.skills.client.SkillHudOverlay;
import com.norrilin.skills.client.SkillKeybinds;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Holds everything one loaded mod needs: the mod event bus, the client object, the captured
 * renderer and creative-tab events, the command dispatcher, one ServerLevel and the player in it.
 * It is built only through start, so every caller shares the same registrations, level and player.
 */
public final class SkillsHost {
    /** The mod's {@code @Mod.EventBusSubscriber} classes, as Forge finds them by their annotation. */
    static final Class<?>[] SUBSCRIBERS = {SkillsClientEvents.class, SkillsClientEvents.ClientModEvents.class,
            SkillKeybinds.Registration.class, SkillKeybinds.Input.class, SkillHudOverlay.class, ClientOreSenseHighlights.class};

    /**
     * Set by the first start call and kept for the rest of the process; start is synchronized so
     * two threads cannot build two hosts.
     */
    private static SkillsHost instance;

    public final IEventBus modBus = IEventBus.create();
    public final Minecraft minecraft = Minecraft.m_91087_();
    public final EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
    public final List<BuildCreativeModeTabContentsEvent> creativeTabs = List.of(
            new BuildCreativeModeTabContentsEvent(CreativeModeTabs.f_256869_), new BuildCreativeModeTabContentsEvent(CreativeModeTabs.f_256968_));
    public final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    public final ServerLevel level = new ServerLevel(0L);
    public final ServerPlayer player;

    private SkillsHost() {
        // Installed before SkillsMod is constructed, so the mod's constructor finds this host's
        // mod bus as the current loading context.
        FMLJavaModLoadingContext.setCurrent(new FMLJavaModLoadingContext(modBus));
        new SkillsMod();
        for (Class<?> subscriber : SUBSCRIBERS) {
            // Each subscriber goes to a bus chosen by its annotation: MOD goes to modBus, any
            // other value goes to the Forge event bus. A class in the array without the annotation
            // makes getAnnotation return null and fails here.
            boolean mod = subscriber.getAnnotation(Mod.EventBusSubscriber.class).bus() == Mod.EventBusSubscriber.Bus.MOD;
            (mod ? modBus : MinecraftForge.EVENT_BUS).register(subscriber);
        }
        // Posted only after every subscriber is registered, in the order registries, entity
        // attributes, key mappings, renderers, creative tabs; a subscriber registered later would
        // miss all of them.
        modBus.post(new RegisterEvent());
        modBus.post(new EntityAttributeCreationEvent(DefaultAttributes.MODDED));
        modBus.post(new RegisterKeyMappingsEvent(minecraft.f_91066_));
        // The same event object stays in the renderers field, so a caller can later look up the
        // renderer provider the mod registered for an entity type.
        modBus.post(renderers);
        creativeTabs.forEach(modBus::post);

        // The UUID is derived from the name's bytes, so every run gives "Steve" the same UUID.
        player = new ServerPlayer(new MinecraftServer(), level, new GameProfile(UUID.nameUUIDFromBytes("Steve".getBytes(StandardCharsets.UTF_8)), "Steve"));
        level.m_7967_(player);
        // The client side is pointed at the server's own level and player, so client-side handlers
        // see the same objects the server changes.
        minecraft.f_91073_ = new ClientLevel(level);
        minecraft.f_91074_ = player;
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        // Commands are registered only after the login event, into the dispatcher that run uses.
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    /** Loads the mod once per process, as Forge does. */
    public static synchronized SkillsHost start() {
        if (instance == null) {
            instance = new SkillsHost();
        }
        return instance;
    }

    /** Runs a console line as {@code player} (operator level 2) and answers what the player was told. */
    public List<String> run(ServerPlayer player, String line) {
        // Only messages added after this index are returned, so chat from earlier calls does not
        // leak into this answer.
        int seen = player.messages.size();
        List<String> out = new ArrayList<>();
        try {
            // Runs at permission level 2. On a syntax error the exception's message comes first,
            // followed by any messages the player still received.
            dispatcher.execute(line, new CommandSourceStack((ServerLevel) player.m_9236_(), player, 2));
        } catch (CommandSyntaxException exception) {
            out.add(exception.getMessage());
        }
        // Example: with 3 older messages and 2 new ones, subList(3, 5) yields just the 2 new ones,
        // as plain strings.
        for (Component message : player.messages.subList(seen, player.messages.size())) {
            out.add(message.getString());
        }
        return out;
    }

    public static void main(String[] args) throws Exception {
        SkillsHost host = start();
        // Drops the messages sent while loading. run already reports only the messages of each
        // command, so this just keeps the list short.
        host.player.messages.clear();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            // Blank lines are skipped without an echo; any other line is echoed with a "> " prefix
            // and then run trimmed.
            if (line.isBlank()) {
                continue;
            }
            System.out.println("> " + line);
            host.run(host.player, line.trim()).forEach(System.out::println);
        }
    }
}
