// Stand-in host: the game's side of the start (what Minecraft with Fabric Loader does): calls the mod's entrypoints
// from fabric.mod.json, starts the server with the flat overworld, lets one player join (integrated server) or shows
// the version check refusing a bare client (dedicated server; with --mod-client a client with the mod joins it), then
// reads console lines until "quit" or end of input.
package standin.spiel;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.IntFunction;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import io.netty.buffer.Unpooled;

import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.audiochannel.AudioChannel;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerConfigurationConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.impl.networking.Netz;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.model.geom.LayerDefinitions;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitRecorder;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundRecipeBookAddPacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.network.protocol.game.ClientboundUpdateAdvancementsPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerConfigurationPacketListenerImpl;
import net.minecraft.server.players.NameAndId;
import net.minecraft.util.Util;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class Spiel {
	private Spiel() {}

	private static final NameAndId PROFIL = new NameAndId(UUID.nameUUIDFromBytes("OfflinePlayer:Spieler".getBytes(StandardCharsets.UTF_8)), "Spieler");
	/** The flat overworld preset, for the client's copy of the world (the server's level sets the same). */
	private static final IntFunction<BlockState> FLACH = y -> (y < 60 ? Blocks.STONE : y < 63 ? Blocks.DIRT : y == 63 ? Blocks.GRASS_BLOCK : Blocks.AIR).defaultBlockState();
	private static final InteractionHand HAND = InteractionHand.MAIN_HAND;

	static MinecraftServer server;
	/** The joined player on the server; null while no client is in the game. */
	static ServerPlayer spieler;
	/** The client (null on a dedicated server) and its player. */
	static Minecraft mc;
	static LocalPlayer lokal;
	static CommandDispatcher<CommandSourceStack> befehle;
	static VoicechatServerApi stimme;
	static EventRegistration stimmEreignisse;
	private static int gezeigt, anServer, clientChat, anClient;
	private static Screen offen;
	private static EditBox feld;
	private static boolean getrennt;
	private static Map<ModelLayerLocation, LayerDefinition> schichten;

	public static void start(JsonObject mod, boolean dediziert, boolean modClient) throws Exception {
		JsonObject punkte = mod.getAsJsonObject("entrypoints");
		einstiege(punkte, "main", o -> ((ModInitializer) o).onInitialize());
		if (!dediziert || modClient) {
			File ordner = FabricLoader.getInstance().getGameDir().toFile();
			mc = new Minecraft(ordner, !dediziert);
			mc.getSoundManager().addListener((ton, arten, weite) -> aus("[Ton] " + ton.getIdentifier() + " bei " + ort(ton.getX(), ton.getY(), ton.getZ()) + klang(ton.getVolume(), ton.getPitch()) + " (Client)"));
			// the game's own renderers that the mod adds layers to
			EntityRenderers.register(EntityTypes.VILLAGER, DorfbewohnerRenderer::new);
			einstiege(punkte, "client", o -> ((ClientModInitializer) o).onInitializeClient());
			versuch(() -> ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(mc));
		}
		einstiege(punkte, "voicechat", o -> {
			VoicechatPlugin plugin = (VoicechatPlugin) o;
			if (stimme == null) {
				stimme = new VoicechatServerApi();
				stimmEreignisse = new EventRegistration();
			}
			plugin.initialize(stimme);
			plugin.registerEvents(stimmEreignisse);
		});

		Weltgenerierung.strukturenRegistrieren();
		server = new MinecraftServer(dediziert ? null : PROFIL);
		Datenpakete.laden(server);
		Speicher.laden(server);
		befehle = new CommandDispatcher<>();
		Befehle.registriere(befehle);
		Datenpakete.registriere(befehle);
		versuch(() -> CommandRegistrationCallback.EVENT.invoker().register(befehle, server.registryAccess(), null));
		versuch(() -> ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server));
		versuch(() -> ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server));
		if (stimme != null) versuch(() -> stimmEreignisse.fire(new VoicechatServerStartedEvent(stimme)));
		aus("[Host] " + (dediziert ? "Dedizierter" : "Integrierter") + " Server gestartet");
		versuch(() -> beitreten(mc == null));
		nachrichten();
		konsole(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
	}

	/** Creates and runs the entrypoints of one kind; a class not in the build is reported and skipped. */
	private static void einstiege(JsonObject punkte, String art, Consumer<Object> aufruf) {
		if (!punkte.has(art)) return;
		for (JsonElement e : punkte.getAsJsonArray(art)) {
			String name = e.getAsString();
			try {
				// Fabric Loader fails the whole launch when an entrypoint class can't be loaded;
				// this host instead catches that, reports it and goes on with the remaining
				// entrypoints, so a partial build still starts.
				aufruf.accept(Class.forName(name, true, Spiel.class.getClassLoader()).getDeclaredConstructor().newInstance());
				aus("[Host] Einstiegspunkt " + art + " (" + name + ") aufgerufen");
			} catch (ClassNotFoundException | LinkageError ex) {
				aus("[Host] Einstiegspunkt " + art + " (" + name + ") ist nicht im Build: " + ex);
			} catch (Throwable t) {
				// An entrypoint that throws during initialisation would crash the game under
				// Fabric Loader; here the error and its first stack frames are printed and the
				// start continues with the next entrypoint.
				aus("[Host] Einstiegspunkt " + art + " (" + name + ") brach ab");
				fehler(t);
			}
		}
	}

	/** The configuration phase (the version check), then the join: server player, events, the client's world. */
	private static void beitreten(boolean dediziert) {
		// a bare client announces no channels
		ServerPlayer p = verbinden(PROFIL, dediziert ? Set.of() : Netz.CLIENT_KONFIG.keySet(), dediziert ? "ohne Mod" : "mit Mod", 4, Spiel::zeige, neu -> {
			spieler = neu;
			if (!dediziert) Netz.spieler = neu;
		});
		if (p == null) return;
		if (mc != null) {
			ClientLevel welt = new ClientLevel(Level.OVERWORLD);
			welt.setDefaultStates(FLACH);
			ServerLevel sl = server.overworld();
			welt.server = sl;
			// the server's blocks reach the client's world: those set before the join, then each change
			sl.changedBlocks().forEach((pos, s) -> welt.setBlock(pos, s, Block.UPDATE_KNOWN_SHAPE));
			sl.blockGesetzt = pos -> welt.setBlock(pos, sl.getBlockState(pos), Block.UPDATE_KNOWN_SHAPE);
			lokal = new LocalPlayer(welt, PROFIL);
			welt.addFreshEntity(lokal);
			mc.level = welt;
			mc.player = lokal;
			spiegeln();
		}
		aus("[Host] Spieler " + PROFIL.name() + " ist im Spiel (Operator, @" + p.getId() + ")");
	}

	/**
	 * A client that announces these channels connects: the configuration phase (the version check, its packets shown by
	 * zeigen), then its player at the spawn with its saved data, in the player list (angemeldet is told before the join
	 * events), the join events and the voice chat connection. Null if the client is refused.
	 */
	static ServerPlayer verbinden(NameAndId profil, Set<Identifier> kanaele, String client, int rechte, Consumer<Object> zeigen, Consumer<ServerPlayer> angemeldet) {
		ServerConfigurationPacketListenerImpl konfig = new ServerConfigurationPacketListenerImpl(kanaele);
		aus("[Host] Client " + client + " verbindet sich, meldet " + kanaele.size() + " Kanäle");
		ServerConfigurationConnectionEvents.CONFIGURE.invoker().onSendConfiguration(konfig, server);
		konfig.sent.forEach(zeigen);
		if (konfig.getDisconnectReason() != null) {
			aus("[Getrennt] " + zeile(konfig.getDisconnectReason()));
			return null;
		}
		ServerPlayer p = new ServerPlayer(server.overworld(), profil);
		p.setPermissionLevel(rechte);
		// Every joining player is placed at the fixed point 0.5, 64, 0.5, just above the grass
		// layer at y 63 of the flat preset, rather than at the level's spawn point as the game
		// does; saved player data loaded on the next line can still move them.
		p.snapTo(0.5, 64, 0.5, 0f, 0f);
		Speicher.spielerLaden(p);
		server.getPlayerList().placeNewPlayer(p);
		angemeldet.accept(p);
		ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(p.connection, nutzlast -> ServerPlayNetworking.send(p, nutzlast), server);
		if (stimme != null) stimme.connections.put(p.getUUID(), new VoicechatConnection(new de.maxhenkel.voicechat.api.ServerPlayer(p.getUUID()), false));
		return p;
	}

	static void konsole(BufferedReader ein) throws Exception {
		for (String zeile; (zeile = ein.readLine()) != null; ) {
			zeile = zeile.strip();
			if (zeile.isEmpty()) continue;
			// The game's server console shuts down on the stop command; this host ends on the bare
			// word quit or at the end of input, and then runs the stopping, save and stopped steps
			// in that order.
			if (zeile.equals("quit")) break;
			aus("> " + zeile);
			try {
				befehl(zeile);
			} catch (Throwable t) {
				fehler(t);
			}
			nachrichten();
		}
		versuch(() -> ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server));
		versuch(() -> Speicher.speichern(server));
		versuch(() -> ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server));
		aus("[Host] Ende");
	}

	static void befehl(String zeile) throws Exception {
		String[] w = zeile.split("\\s+");
		if (zeile.startsWith("/")) {
			if (spieler == null) {
				aus("[Host] kein Spieler im Spiel");
				return;
			}
			try {
				befehle.execute(zeile.substring(1), spieler.createCommandSourceStack());
			} catch (CommandSyntaxException e) {
				spieler.sendSystemMessage(Component.literal(e.getMessage()));
			}
			return;
		}
		switch (w[0]) {
			case "tick" -> {
				int n = w.length > 1 ? Integer.parseInt(w[1]) : 1;
				// In the game the server advances 20 ticks a second on its own; here game time
				// moves only when a tick command asks for it, so "tick 20" stands for one second
				// and "tick" alone for one tick.
				for (int i = 0; i < n; i++) tick();
				aus("[Host] " + n + " Ticks, Spielzeit " + server.overworld().getGameTime() + ", Tageszeit " + server.overworld().getOverworldClockTime());
			}
			case "look" -> {
				BlockPos pos = pos(w, 1);
				BlockEntity be = server.overworld().getBlockEntity(pos);
				aus("[Block] " + text(pos) + ": " + server.overworld().getBlockState(pos) + (be == null ? "" : " mit " + be.getClass().getSimpleName()));
				Blockfarben.zeige(mc, pos, server.overworld().getBlockState(pos));
			}
			case "entities" -> {
				for (Entity e : server.overworld().getAllEntities()) {
					aus("[Entity] @" + e.getId() + " " + BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()) + " \"" + e.getName().getString() + "\" bei " + ort(e.getX(), e.getY(), e.getZ()));
				}
			}
			case "screen" -> bildschirm();
			case "click" -> klick(zeile.substring(5).strip());
			case "type" -> tippen(zeile.substring(4).strip());
			case "close" -> {
				if (!ohneClient()) Schliessen.esc(mc);
			}
			case "scroll" -> rollen(Integer.parseInt(w[1]));
			case "tooltip" -> tooltip();
			case "hud" -> hud();
			case "speak" -> sprechen();
			case "render" -> zeichnen(w);
			case "join" -> Mitspieler.beitreten(w);
			case "as" -> Mitspieler.als(zeile);
			case "run" -> Echtzeit.laufen(w);
			case "struktur" -> Weltgenerierung.struktur(w);
			default -> spielerBefehl(w);
		}
	}

	/** The commands that need the player in the game. */
	private static void spielerBefehl(String[] w) throws Exception {
		if (!Set.of("inv", "use", "release", "attack", "break", "place", "sneak", "slot", "swap", "trinket", "keys", "jump").contains(w[0])) {
			aus("[Host] unbekannt: " + String.join(" ", w));
			return;
		}
		if (spieler == null) {
			aus("[Host] kein Spieler im Spiel");
			return;
		}
		ServerLevel level = spieler.level();
		switch (w[0]) {
			case "inv" -> {
				Inventory inv = spieler.getInventory();
				for (int i = 0; i < inv.getContainerSize(); i++) {
					ItemStack s = inv.getItem(i);
					if (!s.isEmpty()) aus("[Inventar] " + i + (i == inv.getSelectedSlot() ? "*" : "") + ": " + s.getCount() + " " + BuiltInRegistries.ITEM.getKey(s.getItem()) + " \"" + s.getHoverName().getString() + "\"");
				}
				aus("[Inventar] gewählt: " + inv.getSelectedSlot());
				Getragen.zeigen(spieler);
			}
			case "slot" -> {
				spieler.getInventory().setSelectedSlot(Integer.parseInt(w[1]));
				aus("[Host] Slot " + spieler.getInventory().getSelectedSlot() + ": " + spieler.getMainHandItem().getHoverName().getString());
			}
			case "sneak" -> Tasten.schleichen(w[1].equals("on"));
			case "keys" -> Tasten.halten(w);
			case "jump" -> Tasten.springen();
			case "use" -> {
				if (w.length == 1) {
					InteractionResult c = lokal == null ? null : gegenstand(mc.level, spiegeln());
					aus("[Host] use: Client " + c + ", Server " + gegenstand(level, spieler));
				} else if (w[1].startsWith("@")) {
					Entity e = level.getEntity(Integer.parseInt(w[1].substring(1)));
					if (e == null) aus("[Host] keine Entity " + w[1]);
					else aus("[Host] use " + w[1] + ": Server " + anEntity(level, spieler, e));
				} else {
					// an optional fifth word names the face clicked (default: the top)
					aufBlock("use " + text(pos(w, 1)), pos(w, 1), w.length > 4 ? Direction.valueOf(w[4].toUpperCase(java.util.Locale.ROOT)) : Direction.UP);
				}
			}
			case "place" -> {
				if (!(spieler.getMainHandItem().getItem() instanceof BlockItem)) aus("[Host] kein Block in der Hand");
				else aufBlock("place " + text(pos(w, 1)), pos(w, 1).below(), Direction.UP);
			}
			case "release" -> loslassen();
			case "swap" -> {
				ItemStack hand = spieler.getMainHandItem();
				spieler.setItemInHand(HAND, spieler.getOffhandItem());
				spieler.setItemInHand(InteractionHand.OFF_HAND, hand);
				aus("[Host] swap: Hand " + spieler.getMainHandItem().getHoverName().getString() + ", Nebenhand " + hand.getHoverName().getString());
			}
			case "trinket" -> Getragen.wechseln(spieler, w);
			case "attack" -> angreifen(w, level);
			case "break" -> abbauen(level, pos(w, 1));
			default -> throw new IllegalStateException();
		}
	}

	/** One tick of the server, then of the client. */
	static void tick() {
		Util.ioAbwarten();
		server.tickServer();
		Getragen.ticken(server);
		if (mc == null) return;
		if (lokal != null) anhaengeSpiegeln();
		// the server's position updates (a teleport, a ride) reach the client's player
		if (lokal != null) lokal.snapTo(spieler.getX(), spieler.getY(), spieler.getZ(), spieler.getYRot(), spieler.getXRot());
		ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(mc);
		Util.ioAbwarten();
		mc.runAllTasks();
		// the stop packets sent to the client since its last tick reach its sound manager, as its packet listener hands them on
		List<Object> gesendet = Netz.spieler == null ? List.of() : Netz.spieler.connection.sent;
		while (anClient < gesendet.size()) if (gesendet.get(anClient++) instanceof ClientboundStopSoundPacket h) mc.getSoundManager().stop(h.name(), h.source());
		if (mc.level != null) {
			mc.level.tickTime();
			for (Entity e : mc.level.getAllEntities()) if (e.level() == mc.level) e.tick();
		}
		mc.getSoundManager().tick();
		mc.getMusicManager().tick();
		if (mc.gui.screen() != null) mc.gui.screen().tick();
		ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
		Klaenge.zeige(mc, lokal);
	}

	// ---- the player's inputs, as the game runs them: the Fabric callback first, then the game's own methods ----

	/** The client's player gets the server player's inventory, slot, sneaking, game mode and place. */
	private static LocalPlayer spiegeln() {
		Inventory von = spieler.getInventory(), nach = lokal.getInventory();
		for (int i = 0; i < von.getContainerSize(); i++) nach.setItem(i, von.getItem(i).copy());
		nach.setSelectedSlot(von.getSelectedSlot());
		lokal.setItemInHand(InteractionHand.OFF_HAND, spieler.getOffhandItem().copy());
		lokal.setShiftKeyDown(spieler.isShiftKeyDown());
		lokal.setGameMode(spieler.gameMode());
		lokal.getCooldowns().copyFrom(spieler.getCooldowns());
		lokal.snapTo(spieler.getX(), spieler.getY(), spieler.getZ(), spieler.getYRot(), spieler.getXRot());
		anhaengeSpiegeln();
		return lokal;
	}

	/** The server player's synced attachments reach the client's player through their codec (what the sync packet does). */
	@SuppressWarnings("unchecked")
	private static void anhaengeSpiegeln() {
		Map<AttachmentType<?>, Object> werte;
		synchronized (AttachmentTarget.STORE) {
			werte = new HashMap<>(AttachmentTarget.STORE.getOrDefault(spieler, Map.of()));
		}
		for (AttachmentType<?> t : AttachmentRegistry.TYPES.values()) {
			if (t.syncCodec() == null) continue;
			Object wert = t.syncPredicate().test(spieler, spieler) ? werte.get(t) : null;
			if (wert != null) {
				var codec = (StreamCodec<RegistryFriendlyByteBuf, Object>) t.syncCodec();
				RegistryFriendlyByteBuf puffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
				codec.encode(puffer, wert);
				wert = codec.decode(puffer);
			}
			lokal.setAttached((AttachmentType<Object>) t, wert);
		}
	}

	private static InteractionResult gegenstand(Level level, Player p) {
		ItemStack s = p.getMainHandItem();
		// an item still cooling down is not used, nor one in a spectator's hand
		return s.isEmpty() || p.isSpectator() || p.getCooldowns().isOnCooldown(s) ? InteractionResult.PASS : s.getItem().use(level, p, HAND);
	}

	/** Clicking a block face: on the client (if there is one), then on the server. */
	private static void aufBlock(String was, BlockPos pos, Direction seite) {
		InteractionResult c = lokal == null ? null : anBlock(mc.level, spiegeln(), pos, seite);
		aus("[Host] " + was + ": Client " + c + ", Server " + anBlock(spieler.level(), spieler, pos, seite));
	}

	private static InteractionResult anBlock(Level level, Player p, BlockPos pos, Direction seite) {
		ItemStack s = p.getMainHandItem();
		Vec3 ort = Vec3.atCenterOf(pos).add(seite.getStepX() * 0.5, seite.getStepY() * 0.5, seite.getStepZ() * 0.5);
		BlockHitResult treffer = new BlockHitResult(ort, seite, pos, false);
		InteractionResult r = UseBlockCallback.EVENT.invoker().interact(p, level, HAND, treffer);
		// after the callback a spectator uses no block and no item
		if (r != InteractionResult.PASS || p.isSpectator()) return r;
		BlockState zustand = level.getBlockState(pos);
		if (!(p.isSecondaryUseActive() && !s.isEmpty())) {
			r = zustand.useItemOn(s, level, p, HAND, treffer);
			if (r == InteractionResult.TRY_WITH_EMPTY_HAND) r = zustand.useWithoutItem(level, p, treffer);
			if (r != InteractionResult.PASS && r != InteractionResult.TRY_WITH_EMPTY_HAND) return r;
		}
		if (s.isEmpty() || p.getCooldowns().isOnCooldown(s)) return InteractionResult.PASS;
		r = s.getItem().useOn(new UseOnContext(level, p, s, pos, seite, ort));
		return r != InteractionResult.PASS ? r : s.getItem().use(level, p, HAND);
	}

	private static InteractionResult anEntity(Level level, Player p, Entity e) {
		InteractionResult r = UseEntityCallback.EVENT.invoker().interact(p, level, HAND, e, null);
		if (r != InteractionResult.PASS || p.isSpectator()) return r;
		r = e.interact(p, HAND);
		if (r != InteractionResult.PASS) return r;
		ItemStack s = p.getMainHandItem();
		if (!s.isEmpty() && e instanceof LivingEntity ziel) {
			r = s.getItem().interactLivingEntity(s, p, ziel, HAND);
			if (r != InteractionResult.PASS) return r;
		}
		return gegenstand(level, p);
	}

	/** Letting go of the use key while an item is in use (a bow, a drink). */
	private static void loslassen() throws ReflectiveOperationException {
		if (!spieler.isUsingItem()) {
			aus("[Host] release: nichts in Gebrauch");
			return;
		}
		// LivingEntity's stand-in keeps the item in use and the ticks left private; read them until it has getters
		ItemStack s = (ItemStack) feldWert("useItem");
		int rest = (Integer) feldWert("useItemRemaining");
		boolean r = s.getItem().releaseUsing(s, spieler.level(), spieler, rest);
		spieler.stopUsingItem();
		aus("[Host] release: " + s.getHoverName().getString() + " nach " + rest + " Resttics -> " + r);
	}

	private static Object feldWert(String name) throws ReflectiveOperationException {
		Field f = LivingEntity.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(spieler);
	}

	private static void angreifen(String[] w, ServerLevel level) {
		if (w[1].startsWith("@")) {
			Entity e = level.getEntity(Integer.parseInt(w[1].substring(1)));
			if (e == null) {
				aus("[Host] keine Entity " + w[1]);
				return;
			}
			InteractionResult r = AttackEntityCallback.EVENT.invoker().interact(spieler, level, HAND, e, null);
			// no attack of its own in the stand-in player: a punch of 1 damage, none by a spectator
			boolean getroffen = r == InteractionResult.PASS && !spieler.isSpectator() && e.hurtServer(level, level.damageSources().mobAttack(spieler), 1f);
			aus("[Host] attack " + w[1] + ": " + r + (getroffen ? ", getroffen" : "") + (e instanceof LivingEntity l ? ", Leben " + l.getHealth() : ""));
			return;
		}
		BlockPos pos = pos(w, 1);
		InteractionResult c = lokal == null ? null : AttackBlockCallback.EVENT.invoker().interact(spiegeln(), mc.level, HAND, pos, Direction.UP);
		aus("[Host] attack " + text(pos) + ": Client " + c + ", Server " + AttackBlockCallback.EVENT.invoker().interact(spieler, level, HAND, pos, Direction.UP));
	}

	private static void abbauen(ServerLevel level, BlockPos pos) {
		BlockState zustand = level.getBlockState(pos);
		BlockEntity be = level.getBlockEntity(pos);
		// a spectator breaks nothing, after the event has run
		if (!PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(level, spieler, pos, zustand, be) || spieler.isSpectator()) {
			aus("[Host] break " + text(pos) + ": abgelehnt");
			return;
		}
		zustand = zustand.getBlock().playerWillDestroy(level, pos, zustand, spieler);
		// The block is removed at once, with no mining time, no tool speed and no break progress
		// as in the game's survival mode.
		boolean weg = level.removeBlock(pos, false);
		// a player not in creative gets the block's loot
		if (weg && !spieler.isCreative()) Block.dropResources(zustand, level, pos);
		if (weg) PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(level, spieler, pos, zustand, be);
		aus("[Host] break " + text(pos) + ": " + zustand + (weg ? " abgebaut" : " blieb"));
	}

	// ---- the voice chat ----

	private static void sprechen() {
		if (stimme == null || spieler == null) {
			aus("[Host] keine Sprachverbindung (Plug-in nicht im Build oder kein Spieler)");
			return;
		}
		Map<AudioChannel, Integer> vorher = new HashMap<>();
		for (AudioChannel k : stimme.channels) vorher.put(k, k.sentFrames());
		MicrophonePacketEvent e = new MicrophonePacketEvent(stimme, stimme.getConnectionOf(spieler.getUUID()), new MicrophonePacket(new byte[] {1, 2, 3}, false));
		stimmEreignisse.fire(e);
		aus("[Stimme] Paket " + (e.isCancelled() ? "umgeleitet (abgebrochen)" : "normal gehört") + ", " + stimme.channels.size() + " Kanäle");
		for (AudioChannel k : stimme.channels) {
			aus("[Stimme] " + k.getClass().getSimpleName() + " " + k.getCategory() + ": +" + (k.sentFrames() - vorher.getOrDefault(k, 0)) + " (" + k.sentFrames() + " gesamt)");
		}
	}

	// ---- the client's views ----

	private static boolean ohneClient() {
		if (mc != null) return false;
		aus("[Host] kein Client");
		return true;
	}

	private static void bildschirm() {
		if (ohneClient()) return;
		Screen s = mc.gui.screen();
		if (s == null) {
			aus("[Bildschirm] keiner offen");
			return;
		}
		aus("[Bildschirm] " + s.getTitle().getString() + " (" + s.getClass().getSimpleName() + ")");
		for (GuiEventListener k : s.children()) {
			if (k instanceof AbstractWidget w) {
				aus("[Widget] " + w.getClass().getSimpleName() + " \"" + w.getMessage().getString() + "\" bei " + w.getX() + "," + w.getY()
						+ (w instanceof EditBox b ? " Wert \"" + b.getValue() + "\"" : "") + (w.active ? "" : " (inaktiv)"));
			} else {
				aus("[Widget] " + k.getClass().getSimpleName());
			}
		}
		GuiGraphicsExtractor g = new GuiGraphicsExtractor(s.width, s.height);
		s.extractRenderState(g, 0, 0, 1f);
		for (GuiGraphicsExtractor.DrawnText t : g.texts) aus("[Text] " + t.x() + "," + t.y() + " \"" + t.text() + "\"");
	}

	/** Clicks the middle of the widget with that label (exact, else the first that contains it). */
	private static void klick(String label) {
		if (ohneClient()) return;
		Screen s = mc.gui.screen();
		AbstractWidget ziel = null;
		for (GuiEventListener k : s == null ? List.<GuiEventListener>of() : s.children()) {
			if (k instanceof AbstractWidget w && (ziel == null || w.getMessage().getString().equals(label)) && w.getMessage().getString().contains(label)) ziel = w;
		}
		if (ziel == null) {
			aus("[Host] kein Widget \"" + label + "\"");
			return;
		}
		if (ziel instanceof EditBox b) feld = b;
		boolean r = s.mouseClicked(new MouseButtonEvent(ziel.getX() + ziel.getWidth() / 2.0, ziel.getY() + ziel.getHeight() / 2.0, 0), false);
		aus("[Host] click \"" + ziel.getMessage().getString() + "\": " + (r ? "angenommen" : "nicht angenommen"));
	}

	/** Turns the mouse wheel over the screen's middle by n notches (positive: down). */
	private static void rollen(int n) {
		if (ohneClient()) return;
		Screen s = mc.gui.screen();
		boolean r = false;
		for (int i = 0; s != null && i < Math.abs(n); i++) r |= s.mouseScrolled(s.width / 2.0, s.height / 2.0, 0, -Math.signum(n));
		aus("[Host] scroll " + n + ": " + (r ? "angenommen" : "nicht angenommen"));
	}

	/** Types into the text field last clicked, else the screen's first. */
	private static void tippen(String text) {
		if (ohneClient()) return;
		Screen s = mc.gui.screen();
		EditBox b = feld != null && s != null && s.children().contains(feld) ? feld : null;
		for (GuiEventListener k : s == null ? List.<GuiEventListener>of() : s.children()) if (b == null && k instanceof EditBox e) b = e;
		if (b == null) {
			aus("[Host] kein Textfeld");
			return;
		}
		b.insertText(text);
		aus("[Host] type: \"" + b.getValue() + "\"");
	}

	/** The tooltip of the held item as the client builds it: name, the item's own lines, then the mods' callback. */
	private static void tooltip() {
		if (ohneClient()) return;
		if (spieler == null) {
			aus("[Host] kein Spieler im Spiel");
			return;
		}
		ItemStack s = spiegeln().getMainHandItem();
		List<Component> zeilen = new ArrayList<>(List.of(s.getHoverName()));
		Item.TooltipContext kontext = new Item.TooltipContext() {};
		TooltipFlag art = new TooltipFlag() {};
		s.getItem().appendHoverText(s, kontext, new TooltipDisplay(), zeilen::add, art);
		ItemTooltipCallback.EVENT.invoker().getTooltip(s, kontext, art, zeilen);
		zeilen.forEach(z -> aus("[Tooltip] " + zeile(z)));
	}

	private static void hud() {
		if (ohneClient()) return;
		// the HUD is drawn where the server has the player (a teleport reaches the client)
		if (lokal != null) spiegeln();
		for (var e : HudElementRegistry.ELEMENTS) {
			GuiGraphicsExtractor g = new GuiGraphicsExtractor(mc.getWindow().getWidth() / 2, mc.getWindow().getHeight() / 2);
			e.getValue().render(g, mc.getDeltaTracker());
			for (GuiGraphicsExtractor.DrawnText t : g.texts) aus("[HUD] " + e.getKey() + " " + t.x() + "," + t.y() + " \"" + t.text() + "\"");
		}
	}

	/** Runs the renderer of the entity (render @id) or block entity (render x y z) once and prints what it submitted. */
	private static void zeichnen(String[] w) {
		if (ohneClient()) return;
		ServerLevel level = server.overworld();
		List<String> zeilen;
		// the stand-in client has no copies of entities and block entities: the renderers see the server's
		if (w[1].startsWith("@")) {
			Entity e = level.getEntity(Integer.parseInt(w[1].substring(1)));
			EntityRendererProvider<?> p = e == null ? null : EntityRenderers.PROVIDERS.get(e.getType());
			if (p == null) {
				aus("[Host] " + (e == null ? "keine Entity " + w[1] : "kein Renderer für " + BuiltInRegistries.ENTITY_TYPE.getKey(e.getType())));
				return;
			}
			zeilen = zeichneEntity(p, e);
		} else {
			BlockEntity be = level.getBlockEntity(pos(w, 1));
			BlockEntityRendererProvider<?, ?> p = be == null ? null : BlockEntityRenderers.PROVIDERS.get(be.getType());
			if (p == null) {
				aus("[Host] " + (be == null ? "kein Block-Entity dort" : "kein Renderer für " + be.getClass().getSimpleName()));
				return;
			}
			zeilen = zeichneBlock(p, be);
		}
		zeilen.forEach(z -> aus("[Render] " + z));
		aus("[Render] " + zeilen.size() + " Einreichungen");
	}

	@SuppressWarnings("unchecked")
	private static <T extends Entity, S extends EntityRenderState> List<String> zeichneEntity(EntityRendererProvider<?> p, Entity e) {
		if (schichten == null) {
			schichten = new HashMap<>(LayerDefinitions.createRoots());
			// built once, as the game bakes them on loading; a layer that can't be built is reported and left out
			ModelLayerRegistry.LAYERS.forEach((k, v) -> {
				try {
					schichten.put(k, v.get());
				} catch (RuntimeException ex) {
					aus("[Host] Modellschicht " + k + " nicht gebaut: " + ex.getMessage());
				}
			});
		}
		EntityRendererProvider.Context kontext = new EntityRendererProvider.Context(schichten);
		EntityRenderer<T, S> r = (EntityRenderer<T, S>) p.create(kontext);
		// as Fabric does for every living entity's renderer: mods add their layers
		if (r instanceof LivingEntityRenderer<?, ?, ?> l) {
			LivingEntityRenderer<LivingEntity, LivingEntityRenderState, EntityModel<LivingEntityRenderState>> lr = (LivingEntityRenderer<LivingEntity, LivingEntityRenderState, EntityModel<LivingEntityRenderState>>) l;
			LivingEntityRenderLayerRegistrationCallback.EVENT.invoker().registerRenderLayers((EntityType<? extends LivingEntity>) e.getType(), l,
					schicht -> lr.addLayer((RenderLayer<LivingEntityRenderState, EntityModel<LivingEntityRenderState>>) schicht), kontext);
		}
		S s = r.createRenderState();
		r.extractRenderState((T) e, s, 1f);
		SubmitRecorder rec = new SubmitRecorder();
		r.submit(s, new PoseStack(), rec, new CameraRenderState());
		return rec.lines;
	}

	@SuppressWarnings("unchecked")
	private static <T extends BlockEntity, S extends BlockEntityRenderState> List<String> zeichneBlock(BlockEntityRendererProvider<?, ?> p, BlockEntity be) {
		BlockEntityRenderer<T, S> r = (BlockEntityRenderer<T, S>) p.create(new BlockEntityRendererProvider.Context());
		S s = r.createRenderState();
		r.extractRenderState((T) be, s, 1f, spieler == null ? Vec3.ZERO : spieler.getEyePosition(), null);
		SubmitRecorder rec = new SubmitRecorder();
		r.submit(s, new PoseStack(), rec, new CameraRenderState());
		return rec.lines;
	}

	// ---- output ----

	/** Prints what reached the player since the last call (chat, overlay, titles, sounds, payloads) and a newly opened screen. */
	private static void nachrichten() {
		while (anServer < Netz.AN_SERVER.size()) {
			CustomPacketPayload n = Netz.AN_SERVER.get(anServer++);
			aus("[Paket an Server] " + n.type().id() + " " + kurz(n.toString()));
		}
		if (spieler != null) {
			List<Object> s = spieler.connection.sent;
			while (gezeigt < s.size()) zeige(s.get(gezeigt++));
			if (!getrennt && spieler.connection.getDisconnectReason() != null) {
				getrennt = true;
				aus("[Getrennt] " + zeile(spieler.connection.getDisconnectReason()));
			}
		}
		Mitspieler.nachrichten();
		while (lokal != null && clientChat < lokal.chat.size()) aus("[Chat Client] " + zeile(lokal.chat.get(clientChat++)));
		Klaenge.zeige(mc, lokal);
		if (mc != null && mc.gui.screen() != offen) {
			offen = mc.gui.screen();
			aus(offen == null ? "[Bildschirm] geschlossen" : "[Bildschirm] " + offen.getTitle().getString() + " (" + offen.getClass().getSimpleName() + ")");
		}
	}

	static void zeige(Object paket) {
		switch (paket) {
			case ClientboundSystemChatPacket c -> aus((c.overlay() ? "[Leiste] " : "[Chat] ") + zeile(c.content()));
			case ClientboundSetTitleTextPacket t -> aus("[Titel] " + zeile(t.text()));
			case ClientboundSetSubtitleTextPacket t -> aus("[Untertitel] " + zeile(t.text()));
			case ClientboundSoundPacket t -> aus("[Ton] " + t.sound().value().location() + " bei " + ort(t.x(), t.y(), t.z()) + klang(t.volume(), t.pitch()));
			case ClientboundRecipeBookAddPacket r -> Datenpakete.toast(r);
			case ClientboundUpdateAdvancementsPacket f -> Datenpakete.toast(f);
			case CustomPacketPayload n -> aus("[Paket] " + n.type().id() + " " + kurz(n.toString()));
			default -> aus("[Paket] " + paket);
		}
	}

	/** A message on one line: its line breaks become " | ". */
	private static String zeile(Component text) {
		return text.getString().replace("\n", " | ");
	}

	private static String kurz(String s) {
		return s.length() <= 200 ? s : s.substring(0, 200) + "…";
	}

	static BlockPos pos(String[] w, int i) {
		return new BlockPos(Integer.parseInt(w[i]), Integer.parseInt(w[i + 1]), Integer.parseInt(w[i + 2]));
	}

	private static String text(BlockPos p) {
		return p.getX() + " " + p.getY() + " " + p.getZ();
	}

	static String ort(double x, double y, double z) {
		return String.format(java.util.Locale.ROOT, "%.1f %.1f %.1f", x, y, z);
	}

	private static String klang(float lautstaerke, float tonhoehe) {
		return String.format(java.util.Locale.ROOT, ", Lautstärke %.2f, Tonhöhe %.2f", lautstaerke, tonhoehe);
	}

	/** A step of the start: a listener that throws is reported, and the start goes on. */
	private static void versuch(Runnable schritt) {
		try {
			schritt.run();
		} catch (RuntimeException | LinkageError t) {
			fehler(t);
		}
	}

	/** The exception and where it came from (the first frames). */
	private static void fehler(Throwable t) {
		aus("[Fehler] " + t);
		StackTraceElement[] st = t.getStackTrace();
		for (int i = 0; i < Math.min(6, st.length); i++) aus("[Fehler]   bei " + st[i]);
		if (t.getCause() != null) fehler(t.getCause());
	}

	/** Put before each printed line (the name of a further player whose messages are printed). */
	static String vorsatz = "";

	static void aus(String zeile) {
		System.out.println(vorsatz + zeile);
	}
}
