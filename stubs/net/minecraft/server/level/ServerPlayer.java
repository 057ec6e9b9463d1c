// Stand-in for ServerPlayer (Minecraft), written from the mod's calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.google.common.collect.Maps;
import com.mojang.serialization.Codec;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundRecipeBookAddPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** The player on the server side: messages go to its connection, rights come from its operator level. */
public class ServerPlayer extends Player {
	/** Set when the player joins (see PlayerList.placeNewPlayer). */
	public ServerGamePacketListenerImpl connection;
	private final PlayerAdvancements advancements = new PlayerAdvancements(this);
	/** The ids of the recipes in the player's recipe book. */
	private final Set<Identifier> recipes = new LinkedHashSet<>();
	private int permissionLevel;
	private RespawnConfig respawnConfig;
	private Input lastClientInput = Input.EMPTY;

	public ServerPlayer(ServerLevel level, NameAndId profile) {
		super(level, profile);
	}

	@Override
	public ServerLevel level() {
		return (ServerLevel) super.level();
	}

	/** A chat line, or with overlay the line above the hotbar. */
	public void sendSystemMessage(Component message, boolean overlay) {
		connection.send(new ClientboundSystemChatPacket(message, overlay));
	}

	public void sendSystemMessage(Component message) {
		sendSystemMessage(message, false);
	}

	@Override
	public void sendOverlayMessage(Component message) {
		sendSystemMessage(message, true);
	}

	/** The name with the prefix of the player's scoreboard team in front, as chat shows a player. */
	@Override
	public Component getDisplayName() {
		PlayerTeam team = level().getServer().getScoreboard().getPlayersTeam(getScoreboardName());
		return team == null ? getName() : Component.empty().append(team.getPlayerPrefix()).append(getName());
	}

	/** The operator level the host gives (0 = none, 2 = game master, 4 = owner). */
	public void setPermissionLevel(int level) {
		permissionLevel = level;
	}

	public PermissionSet permissions() {
		return PermissionSet.ofLevel(permissionLevel);
	}

	public CommandSourceStack createCommandSourceStack() {
		return new CommandSourceStack(level().getServer(), level(), position(), this, permissions());
	}

	public NameAndId nameAndId() {
		return getGameProfile();
	}

	public PlayerAdvancements getAdvancements() {
		return advancements;
	}

	/** Unlocks the recipes; the new ones go to the client. Returns how many were new. */
	public int awardRecipes(Collection<RecipeHolder<?>> holders) {
		List<RecipeHolder<?>> neu = new ArrayList<>();
		for (RecipeHolder<?> r : holders) if (recipes.add(r.id().identifier())) neu.add(r);
		if (!neu.isEmpty() && connection != null) connection.send(new ClientboundRecipeBookAddPacket(neu));
		return neu.size();
	}

	/** The recipe book (the ids), the advancements' granted criteria and the game mode besides what every player saves. */
	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		output.store("recipeBook", Identifier.CODEC.listOf(), List.copyOf(recipes));
		output.store("advancements", Codec.unboundedMap(Identifier.CODEC, Codec.STRING.listOf()), Maps.transformValues(advancements.done, List::copyOf));
		output.putString("playerGameType", gameMode().name());
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		input.read("recipeBook", Identifier.CODEC.listOf()).ifPresent(recipes::addAll);
		input.read("advancements", Codec.unboundedMap(Identifier.CODEC, Codec.STRING.listOf())).ifPresent(m -> m.forEach((id, c) -> advancements.done.put(id, new HashSet<>(c))));
		setGameMode(GameType.valueOf(input.getStringOr("playerGameType", GameType.SURVIVAL.name())));
	}

	public Input getLastClientInput() {
		return lastClientInput;
	}

	public void setLastClientInput(Input input) {
		lastClientInput = input;
	}

	public RespawnConfig getRespawnConfig() {
		return respawnConfig;
	}

	public void setRespawnPosition(RespawnConfig config, boolean announce) {
		respawnConfig = config;
	}

	/** Where the player comes back after dying (a bed or anchor). */
	public record RespawnConfig(LevelData.RespawnData respawnData, boolean forced) {
	}
}
