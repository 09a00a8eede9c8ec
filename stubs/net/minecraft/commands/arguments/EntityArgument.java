// Stand-in for Minecraft's EntityArgument (the game is not served here): only the members this mod calls.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

// Plain replacement: the argument is a player's name, or @s for the source's own player.
public class EntityArgument implements ArgumentType<String> {
    // player
    public static EntityArgument m_91466_() {
        return new EntityArgument();
    }

    @Override
    public String parse(String word) {
        return word;
    }

    // getPlayer: an online player of the source's level, by name (ignoring case).
    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String target = context.getArgument(name, String.class);
        CommandSourceStack source = context.getSource();
        if (target.equals("@s")) {
            return source.m_81375_();
        }
        if (source.m_81372_() != null) {
            for (ServerPlayer player : source.m_81372_().m_6907_()) {
                if (player.m_36316_().getName().equalsIgnoreCase(target)) {
                    return player;
                }
            }
        }
        throw new CommandSyntaxException("No player was found");
    }
}
