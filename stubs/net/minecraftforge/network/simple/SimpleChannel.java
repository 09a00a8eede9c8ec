// Stand-in for Forge's SimpleChannel (the game is not served here): only the members this mod calls.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    // Single-player: the client's player is the logged-in ServerPlayer held by Minecraft. It sends
    // what sendToServer sends, and client-bound packets reach the client when they target it.
    // With no player there, no client is connected and nothing is delivered.
    private static ServerPlayer clientPlayer() {
        return Minecraft.m_91087_().f_91074_ instanceof ServerPlayer player ? player : null;
    }

    private record Message<M>(int id, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    private final Map<Class<?>, Message<?>> byClass = new HashMap<>();
    private final Map<Integer, Message<?>> byId = new HashMap<>();

    public <M> void registerMessage(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        Message<M> message = new Message<>(id, encoder, decoder, handler);
        byId.put(id, message);
        byClass.put(type, message);
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        ServerPlayer client = clientPlayer();
        if (client != null && target.reaches(client)) {
            deliver(message, null);
        }
    }

    public <M> void sendToServer(M message) {
        ServerPlayer client = clientPlayer();
        if (client != null) {
            deliver(message, client);
        }
    }

    // Encodes the message with its id, decodes it again and hands it to the handler on the receiving side.
    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, ServerPlayer sender) {
        Message<M> out = (Message<M>) byClass.get(message.getClass());
        if (out == null) {
            throw new IllegalArgumentException("Unregistered message " + message.getClass().getName());
        }
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.m_130130_(out.id());
        out.encoder().accept(message, buf);
        Message<Object> in = (Message<Object>) byId.get(buf.m_130242_());
        Object received = in.decoder().apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        in.handler().accept(received, () -> context);
    }
}
