// Stand-in host: the few vanilla commands the console needs to set a scene (give, setblock, summon, tp with rotation, time),
// to change a player's rights (op, deop), game mode (gamemode) and the server's pace (tick), registered as Brigadier commands like the game's own.
package standin.spiel;

import java.util.Locale;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.ServerTickRateManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permission;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;

final class Befehle {
	private Befehle() {}

	/** An id argument ("stone", "schuetzenfest:x"): everything up to the next space. */
	private record Kennung() implements ArgumentType<Identifier> {
		@Override
		public Identifier parse(StringReader r) throws CommandSyntaxException {
			String rest = r.getRemaining();
			int anfang = r.getCursor();
			while (r.canRead() && r.peek() != ' ') r.skip();
			try {
				return Identifier.parse(rest.substring(0, r.getCursor() - anfang));
			} catch (IllegalArgumentException e) {
				throw new CommandSyntaxException(e.getMessage());
			}
		}
	}

	/** An angle in degrees ("-15", "3.6"). */
	private record Winkel() implements ArgumentType<Float> {
		@Override
		public Float parse(StringReader r) throws CommandSyntaxException {
			return (float) r.readDouble();
		}
	}

	/** The lowest operator level: whoever has it is an operator. */
	private static final Permission OPERATOR = new Permission(1);

	private static <T> T wert(Registry<T> registry, CommandContext<CommandSourceStack> c, String name) throws CommandSyntaxException {
		Identifier id = c.getArgument(name, Identifier.class);
		return registry.getOptional(id).orElseThrow(() -> new CommandSyntaxException("Unknown id " + id));
	}

	static void registriere(CommandDispatcher<CommandSourceStack> d) {
		// Unlike vanilla give <targets> <item> [count], the item comes first and always goes to
		// the player running the command, and the cap is a fixed 6400, where vanilla caps at a
		// hundred stacks of the item, which is 6400 only for items that stack to 64.
		d.register(Commands.literal("give").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
				.then(Commands.argument("item", new Kennung()).executes(c -> gib(c, 1))
						.then(Commands.argument("count", IntegerArgumentType.integer(1, 6400)).executes(c -> gib(c, IntegerArgumentType.getInteger(c, "count"))))));
		d.register(Commands.literal("setblock").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
				.then(Commands.argument("pos", BlockPosArgument.blockPos()).then(Commands.argument("block", new Kennung()).executes(c -> {
					BlockPos pos = BlockPosArgument.getBlockPos(c, "pos");
					// Only a bare block id is read and set in its default state; vanilla setblock
					// also takes state properties, block data and a destroy, keep or replace mode.
					Block block = wert(BuiltInRegistries.BLOCK, c, "block");
					if (!c.getSource().getLevel().setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL)) throw new CommandSyntaxException("Could not set the block");
					c.getSource().sendSuccess(() -> Component.literal("Changed the block at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ()), true);
					return 1;
				}))));
		ArgumentBuilder<CommandSourceStack, ?> wesen = Commands.argument("entity", new Kennung()).executes(c -> rufe(c, BlockPos.containing(c.getSource().getPosition())))
				.then(Commands.argument("pos", BlockPosArgument.blockPos()).executes(c -> rufe(c, BlockPosArgument.getBlockPos(c, "pos"))));
		d.register(Commands.literal("summon").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS)).then(wesen));
		d.register(Commands.literal("tp").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
				.then(Commands.argument("pos", BlockPosArgument.blockPos()).executes(c -> hin(c, false))
						.then(Commands.argument("yaw", new Winkel()).then(Commands.argument("pitch", new Winkel())
								.executes(c -> hin(c, true))))));
		d.register(Commands.literal("time").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
				.then(Commands.literal("set").then(Commands.argument("time", IntegerArgumentType.integer(0, Integer.MAX_VALUE)).executes(c -> zeit(c, false))))
				.then(Commands.literal("add").then(Commands.argument("time", IntegerArgumentType.integer(0, Integer.MAX_VALUE)).executes(c -> zeit(c, true))))
				.then(Commands.literal("query").then(Commands.literal("daytime").executes(c -> {
					long t = c.getSource().getLevel().getOverworldClockTime() % 24000;
					c.getSource().sendSuccess(() -> Component.literal("The time is " + t), false);
					return (int) t;
				}))));
		// Only a player in the game, found by exact name, is accepted, and its level is set
		// directly; vanilla op and deop take game profiles and change the server's operator list.
		d.register(Commands.literal("op").requires(Commands.hasPermission(Commands.LEVEL_ADMINS))
				.then(Commands.argument("targets", StringArgumentType.word()).executes(c -> rechte(c, true))));
		d.register(Commands.literal("deop").requires(Commands.hasPermission(Commands.LEVEL_ADMINS))
				.then(Commands.argument("targets", StringArgumentType.word()).executes(c -> rechte(c, false))));
		var modus = Commands.literal("gamemode").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS));
		for (GameType g : GameType.values()) {
			modus.then(Commands.literal(g.name().toLowerCase(Locale.ROOT)).executes(c -> spielmodus(c, g, c.getSource().getPlayerOrException()))
					.then(Commands.argument("target", StringArgumentType.word()).executes(c -> spielmodus(c, g, spielerNamens(c, "target")))));
		}
		d.register(modus);
		// There is no step subcommand here, unlike vanilla tick.
		d.register(Commands.literal("tick").requires(Commands.hasPermission(Commands.LEVEL_ADMINS))
				.then(Commands.literal("query").executes(c -> takt(c, r -> {})))
				.then(Commands.literal("rate").then(Commands.argument("rate", new Winkel()).executes(c -> {
					float rate = c.getArgument("rate", Float.class);
					if (rate < 1 || rate > 10000) throw new CommandSyntaxException("The tick rate must be between 1 and 10000, found " + rate);
					return takt(c, r -> r.setTickRate(rate));
				})))
				.then(Commands.literal("freeze").executes(c -> takt(c, r -> r.setFrozen(true))))
				.then(Commands.literal("unfreeze").executes(c -> takt(c, r -> r.setFrozen(false))))
				.then(Commands.literal("sprint")
						.then(Commands.literal("stop").executes(c -> takt(c, r -> r.requestGameToSprint(0))))
						.then(Commands.argument("ticks", IntegerArgumentType.integer(1, Integer.MAX_VALUE))
								.executes(c -> takt(c, r -> r.requestGameToSprint(IntegerArgumentType.getInteger(c, "ticks")))))));
	}

	/** tick …: changes the server's pace and tells how it runs now. */
	private static int takt(CommandContext<CommandSourceStack> c, java.util.function.Consumer<ServerTickRateManager> aenderung) {
		ServerTickRateManager r = c.getSource().getServer().tickRateManager();
		aenderung.accept(r);
		String wie = r.isSprinting() ? "sprinting" : r.runsNormally() ? "running normally" : "frozen";
		c.getSource().sendSuccess(() -> Component.literal("The game is " + wie + ", target tick rate " + r.tickrate() + " per second"), true);
		return (int) r.tickrate();
	}

	private static ServerPlayer spielerNamens(CommandContext<CommandSourceStack> c, String argument) throws CommandSyntaxException {
		ServerPlayer p = c.getSource().getServer().getPlayerList().getPlayerByName(StringArgumentType.getString(c, argument));
		if (p == null) throw new CommandSyntaxException("No player was found");
		return p;
	}

	/** gamemode survival|creative|spectator [player]: the player's mode and abilities change; the same mode again changes nothing. */
	private static int spielmodus(CommandContext<CommandSourceStack> c, GameType g, ServerPlayer p) {
		if (!p.setGameMode(g)) return 0;
		String name = g.name().charAt(0) + g.name().substring(1).toLowerCase(Locale.ROOT) + " Mode";
		String wessen = p == c.getSource().getEntity() ? "own" : p.getName().getString() + "'s";
		c.getSource().sendSuccess(() -> Component.literal("Set " + wessen + " game mode to " + name), true);
		return 1;
	}

	/** op / deop: a player in the game becomes an operator of the highest level (4), or no operator (0). */
	private static int rechte(CommandContext<CommandSourceStack> c, boolean operator) throws CommandSyntaxException {
		ServerPlayer p = spielerNamens(c, "targets");
		if (p.permissions().hasPermission(OPERATOR) == operator) {
			throw new CommandSyntaxException(operator ? "Nothing changed. The player already is an operator" : "Nothing changed. The player is not an operator");
		}
		p.setPermissionLevel(operator ? 4 : 0);
		String wer = p.getName().getString();
		c.getSource().sendSuccess(() -> Component.literal(operator ? "Made " + wer + " a server operator" : "Made " + wer + " no longer a server operator"), true);
		return 1;
	}

	/** tp x y z [yaw pitch]: to the block's middle, turned as given (degrees). */
	private static int hin(CommandContext<CommandSourceStack> c, boolean gedreht) throws CommandSyntaxException {
		BlockPos pos = BlockPosArgument.getBlockPos(c, "pos");
		Entity wer = c.getSource().getEntity();
		if (wer == null) throw new CommandSyntaxException("An entity is required to run this command here");
		// a rider is taken off its vehicle first
		wer.stopRiding();
		wer.teleportTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
		if (gedreht) {
			wer.setYRot(c.getArgument("yaw", Float.class));
			wer.setXRot(c.getArgument("pitch", Float.class));
		}
		c.getSource().sendSuccess(() -> Component.literal("Teleported " + wer.getName().getString() + " to " + (pos.getX() + 0.5) + ", " + pos.getY() + ", " + (pos.getZ() + 0.5)), true);
		return 1;
	}

	private static int gib(CommandContext<CommandSourceStack> c, int anzahl) throws CommandSyntaxException {
		Item item = wert(BuiltInRegistries.ITEM, c, "item");
		ItemStack stack = new ItemStack(item, anzahl);
		Component name = stack.getHoverName();
		// Whatever does not fit in the inventory is not dropped, unlike vanilla give, which drops
		// the rest at the player.
		c.getSource().getPlayerOrException().getInventory().add(stack);
		c.getSource().sendSuccess(() -> Component.literal("Gave " + anzahl + " [" + name.getString() + "] to " + c.getSource().getEntity().getName().getString()), true);
		return anzahl;
	}

	private static int rufe(CommandContext<CommandSourceStack> c, BlockPos pos) throws CommandSyntaxException {
		EntityType<?> typ = wert(BuiltInRegistries.ENTITY_TYPE, c, "entity");
		// the stand-in has no COMMAND spawn reason; TRIGGERED is the nearest
		Entity e = typ.create(c.getSource().getLevel(), EntitySpawnReason.TRIGGERED);
		if (e == null) throw new CommandSyntaxException("Unable to summon entity");
		// Without a position the entity goes to the middle of the block the source stands in,
		// where vanilla summon uses the source's exact position.
		e.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0f, 0f);
		if (!c.getSource().getLevel().addFreshEntity(e)) throw new CommandSyntaxException("Unable to summon entity");
		c.getSource().sendSuccess(() -> Component.literal("Summoned new " + e.getName().getString() + " @" + e.getId()), true);
		return 1;
	}

	private static int zeit(CommandContext<CommandSourceStack> c, boolean dazu) {
		int t = IntegerArgumentType.getInteger(c, "time");
		for (var level : c.getSource().getServer().getAllLevels()) level.setDayTime(dazu ? level.getOverworldClockTime() + t : t);
		c.getSource().sendSuccess(() -> Component.literal("Set the time to " + c.getSource().getLevel().getOverworldClockTime()), true);
		return t;
	}
}
