// Stand-in for EntityArgument (Minecraft), written from the mod's calls.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Comparator;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/** One player: a name, @s (the source) or @p (the nearest player). The text is resolved when the command runs. */
public class EntityArgument implements ArgumentType<EntityArgument.Selector> {
	public record Selector(String text) {
	}

	public static EntityArgument player() {
		return new EntityArgument();
	}

	@Override
	public Selector parse(StringReader reader) throws CommandSyntaxException {
		String s = reader.readUnquotedString();
		if (s.isEmpty()) throw new CommandSyntaxException("Expected a player");
		return new Selector(s);
	}

	public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
		String s = context.getArgument(name, Selector.class).text();
		CommandSourceStack source = context.getSource();
		// Only @s, @p and names resolve, unlike the game's full selectors; @p here also counts
		// players in other levels, which the game's @p skips.
		ServerPlayer p = switch (s) {
			case "@s" -> source.getPlayerOrException();
			case "@p" -> source.getServer().getPlayerList().getPlayers().stream()
					.min(Comparator.comparingDouble(q -> q.distanceToSqr(source.getPosition()))).orElse(null);
			default -> source.getServer().getPlayerList().getPlayerByName(s);
		};
		if (p == null) throw new CommandSyntaxException("No player was found");
		return p;
	}
}
