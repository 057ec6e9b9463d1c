package io.github.galvoto.schuetzenfest.dorf;

import io.github.galvoto.schuetzenfest.strassen.Punkt;
import io.github.galvoto.schuetzenfest.strassen.Strassennetz;
import io.github.galvoto.schuetzenfest.umzug.Route;
import io.github.galvoto.schuetzenfest.umzug.Wegpunkt;
import io.github.galvoto.schuetzenfest.umzug.Wegsuche;
import io.github.galvoto.schuetzenfest.umzug.WeltGelaende;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Der Routenstab: Rechtsklick auf den Boden setzt oder ändert je nach Modus Routenpunkte und
 * Aufstellungsorte, Linksklick nimmt sie zurück. Schleichen mit Rechtsklick in die Luft wechselt
 * den Modus, Rechtsklick in die Luft setzt den Plan des Modus auf den Standard zurück.
 *
 * <p>Die Regeln liegen in {@link RoutenstabRegeln}. Wer den Stab in der Hand hält, bekommt den
 * Plan als Scheinblöcke angezeigt.
 */
public final class Routenstab {
	private Routenstab() {}

	public static final String MODUS = "dorf.schuetzenfest.routenstab.modus";
	public static final String KEIN_DORF = "dorf.schuetzenfest.routenstab.kein_dorf";
	public static final String PUNKT_GESETZT = "dorf.schuetzenfest.routenstab.punkt_gesetzt";
	public static final String PUNKT_GELOESCHT = "dorf.schuetzenfest.routenstab.punkt_geloescht";
	public static final String ZU_VIELE = "dorf.schuetzenfest.routenstab.zu_viele";
	public static final String AUSSERHALB = "dorf.schuetzenfest.routenstab.ausserhalb";
	public static final String STATION = "dorf.schuetzenfest.routenstab.station";
	public static final String GESETZT = "dorf.schuetzenfest.routenstab.gesetzt";
	public static final String GEDREHT = "dorf.schuetzenfest.routenstab.gedreht";
	public static final String GELOESCHT = "dorf.schuetzenfest.routenstab.geloescht";
	public static final String STANDARD = "dorf.schuetzenfest.routenstab.standard";
	public static final String NUR_ANZEIGE = "dorf.schuetzenfest.routenstab.nur_anzeige";
	public static final String PROBE_OK = "dorf.schuetzenfest.routenstab.probe_ok";
	public static final String PROBE_KEINE_ROUTE = "dorf.schuetzenfest.routenstab.probe_keine_route";
	public static final String PROBE_STUFE = "dorf.schuetzenfest.routenstab.probe_stufe";
	public static final String PROBE_WASSER = "dorf.schuetzenfest.routenstab.probe_wasser";
	public static final String PROBE_ENG = "dorf.schuetzenfest.routenstab.probe_eng";
	public static final String PROBE_UNGELADEN = "dorf.schuetzenfest.routenstab.probe_ungeladen";

	/** Wie weit die Anzeige um den Spieler reicht. */
	public static final int SICHTWEITE = 64;

	/** Höchstzahl angezeigter Blöcke je Aktualisierung. */
	public static final int MAX_ANZEIGE = 256;

	/** Alle so viele Ticks neu zeichnen. */
	static final int ANZEIGE_TAKT = 10;

	/** Nach so vielen Ticks wird die automatische Route neu berechnet. */
	static final int AUTOMATIK_NEU = 200;

	/** Höchstens so viele Meldungen der Marschprobe im Chat. */
	static final int MAX_MELDUNGEN = 8;

	/** Breite des Aufstellungsrasters. */
	static final int RASTER_BREITE = 9;

	/** Die Minecraft-Farben nach Farbnummer. */
	private static final String[] FARBNAMEN = {"white", "orange", "magenta", "light_blue", "yellow", "lime", "pink",
			"gray", "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black"};

	/** Was der Stab gerade tut, je Spieler. Nur im Speicher. */
	private static final Map<UUID, RoutenstabRegeln.Modus> MODI = new HashMap<>();

	/** Was dem Spieler gezeichnet ist. Gesendet werden nur Veränderungen. */
	private static final Map<UUID, Map<BlockPos, BlockState>> GEZEIGT = new HashMap<>();

	/** Tick des letzten Klicks je Spieler, gegen doppelt ausgelöste Klicks. */
	private static final Map<UUID, Integer> LETZTER_KLICK = new HashMap<>();
	/** Die automatische Route je Dorf, zwischengespeichert. */
	private static final Map<BlockPos, List<int[]>> AUTOMATIK = new HashMap<>();
	/** Wann die automatische Route je Dorf zuletzt berechnet wurde. */
	private static final Map<BlockPos, Integer> AUTOMATIK_STAND = new HashMap<>();

	/** Das Werkzeug. */
	public static class StabItem extends Item {
		public StabItem(Properties eigenschaften) { super(eigenschaften); }

		@Override
		public InteractionResult use(Level level, Player wer, InteractionHand hand) {
			// Only the server acts. The client still returns SUCCESS.
			if (wer instanceof ServerPlayer sp && level instanceof ServerLevel) {
				Routenstab.luft(sp);
			}
			return InteractionResult.SUCCESS;
		}

		@Override
		public InteractionResult useOn(UseOnContext zusammenhang) {
			if (zusammenhang.getPlayer() instanceof ServerPlayer sp
					&& zusammenhang.getLevel() instanceof ServerLevel) {
				Routenstab.boden(sp, zusammenhang.getClickedPos(), false);
			}
			// Nicht PASS, damit der Klick nicht an den angeklickten Block weitergeht.
			return InteractionResult.SUCCESS;
		}
	}

	public static boolean ist(ItemStack stapel) {
		return stapel.is(DorfInhalte.ROUTENSTAB);
	}

	/** Nur die Hände zählen. Ein Stab im Inventar bedeutet, dass man ihn gerade nicht benutzt. */
	static boolean haelt(Player wer) {
		return ist(wer.getMainHandItem()) || ist(wer.getOffhandItem());
	}

	public static RoutenstabRegeln.Modus modus(ServerPlayer sp) {
		// With no entry the mode is UMZUGSROUTE. Since MODI is held only in memory, modes reset
		// when the server restarts.
		return MODI.getOrDefault(sp.getUUID(), RoutenstabRegeln.Modus.UMZUGSROUTE);
	}

	/** Klicks innerhalb von 5 Ticks nach dem letzten werden verworfen. */
	private static boolean zuSchnell(ServerPlayer sp) {
		int jetzt = sp.level().getServer().getTickCount();
		Integer vorher = LETZTER_KLICK.put(sp.getUUID(), jetzt);
		// The tick is stored even when the click is rejected, so steady clicking stays blocked.
		// Accepted at 100, rejected at 103, and 107 is rejected too because 107 - 103 = 4.
		return vorher != null && jetzt - vorher < 5;
	}

	private static Optional<Dorf> dorfMitRecht(ServerPlayer sp, BlockPos wo) {
		MinecraftServer server = sp.level().getServer();
		// Villages are looked up only in the overworld. Other dimensions get the same "no village"
		// message.
		if (sp.level().dimension() != Level.OVERWORLD) {
			sp.sendOverlayMessage(Component.translatable(KEIN_DORF).withStyle(ChatFormatting.RED));
			return Optional.empty();
		}
		Optional<Dorf> dorf = Schuetzendorf.lesen(server).dorfUm(wo);
		if (dorf.isEmpty()) {
			sp.sendOverlayMessage(Component.translatable(KEIN_DORF).withStyle(ChatFormatting.RED));
			return Optional.empty();
		}
		if (!Schuetzendorf.darfAendern(sp, dorf.get())) {
			sp.sendOverlayMessage(Component.translatable("dorf.schuetzenfest.keine_rechte")
					.withStyle(ChatFormatting.RED));
			return Optional.empty();
		}
		return dorf;
	}

	// Luft

	/**
	 * Rechtsklick in die Luft: mit Schleichen den Modus wechseln, im Anzeigemodus die Marschprobe,
	 * sonst den Plan des Modus auf den Standard zurücksetzen.
	 */
	static void luft(ServerPlayer sp) {
		// Air and ground clicks share one timer, so a ground click followed within 5 ticks by an
		// air click drops the second one.
		if (zuSchnell(sp)) { return; }

		if (sp.isShiftKeyDown()) {
			RoutenstabRegeln.Modus neu = modus(sp).naechster();
			MODI.put(sp.getUUID(), neu);
			sp.sendOverlayMessage(Component.translatable(MODUS,
					Component.translatable(neu.sprachSchluessel())).withStyle(ChatFormatting.GOLD));
			return;
		}

		RoutenstabRegeln.Modus m = modus(sp);
		// Only reads the plan, so no permission check is made here, unlike the branches that
		// change it.
		if (m == RoutenstabRegeln.Modus.ANZEIGEN) {
			// Im Anzeigemodus wird nichts geändert, sondern die Route probeweise abgegangen.
			Schuetzendorf.lesen(sp.level().getServer()).dorfUm(sp.blockPosition())
					.filter(d -> sp.level().dimension() == Level.OVERWORLD)
					.ifPresentOrElse(d -> marschprobe(sp, d),
							() -> sp.sendOverlayMessage(Component.translatable(KEIN_DORF)
									.withStyle(ChatFormatting.RED)));
			return;
		}

		Optional<Dorf> dorf = dorfMitRecht(sp, sp.blockPosition());
		if (dorf.isEmpty()) {
			return;
		}
		MinecraftServer server = sp.level().getServer();
		BlockPos zentrum = dorf.get().zentrum();
		Umzugsplan plan = Umzugsplaene.plan(server, zentrum);

		Umzugsplan neu = switch (m) {
			case UMZUGSROUTE -> plan.mitPunkten(List.of());
			case ANTRETEN -> plan.mitAntreten(Optional.empty());
			case ZAPFENSTREICH -> plan.mitZapfenstreich(Optional.empty());
			case PARADE -> plan.mitParade(Optional.empty());
			// Never reached because ANZEIGEN returned above. The switch needs every constant.
			case ANZEIGEN -> plan;
		};
		Umzugsplaene.speichern(server, zentrum, neu);
		sp.sendSystemMessage(Component.translatable(STANDARD,
				Component.translatable(m.sprachSchluessel())).withStyle(ChatFormatting.GREEN));
	}

	// Boden

	/** Klick auf einen Block: setzt oder ändert je nach Modus; mit {@code loeschen} wird zurückgenommen. */
	static void boden(ServerPlayer sp, BlockPos pos, boolean loeschen) {
		if (zuSchnell(sp)) { return; }
		RoutenstabRegeln.Modus m = modus(sp);
		if (m == RoutenstabRegeln.Modus.ANZEIGEN) {
			sp.sendOverlayMessage(Component.translatable(NUR_ANZEIGE).withStyle(ChatFormatting.YELLOW));
			return;
		}

		Optional<Dorf> dorf = dorfMitRecht(sp, pos);
		if (dorf.isEmpty()) {
			return;
		}

		MinecraftServer server = sp.level().getServer();
		BlockPos zentrum = dorf.get().zentrum();
		Umzugsplan plan = Umzugsplaene.plan(server, zentrum);
		// The position must lie on the plan's map around the village centre. This is checked after
		// the permission check.
		if (!Umzugsplan.aufKarte(zentrum, pos.getX(), pos.getZ())) {
			sp.sendOverlayMessage(Component.translatable(AUSSERHALB).withStyle(ChatFormatting.RED));
			return;
		}

		Umzugsplan neu = m == RoutenstabRegeln.Modus.UMZUGSROUTE
				? route(sp, dorf.get(), plan, pos, loeschen)
				: aufstellung(sp, m, plan, pos, loeschen);
		// null means nothing changed, so nothing is saved.
		if (neu != null) {
			Umzugsplaene.speichern(server, zentrum, neu);
		}
	}

	private static Umzugsplan route(ServerPlayer sp, Dorf dorf, Umzugsplan plan, BlockPos pos, boolean loeschen) {
		List<Umzugsplan.Punkt> punkte = new ArrayList<>(plan.punkte());
		// Finds an existing point within 2 blocks. A negative result means none.
		int i = RoutenstabRegeln.punktBei(punkte, pos.getX(), pos.getZ(), 2.0);

		if (loeschen) {
			if (i < 0) {
				return null;
			}
			punkte.remove(i);
			sp.sendOverlayMessage(Component.translatable(PUNKT_GELOESCHT, punkte.size())
					.withStyle(ChatFormatting.YELLOW));
			return plan.mitPunkten(punkte);
		}
		// A click near an existing point cycles its station instead of adding a point.
		if (i >= 0) {
			Umzugsplan.Punkt p = punkte.get(i);
			Umzugsplan.Station s = p.station().naechste();
			punkte.set(i, new Umzugsplan.Punkt(p.x(), p.z(), s));
			sp.sendOverlayMessage(Component.translatable(STATION, Component.translatable(s.sprachSchluessel()))
					.withStyle(ChatFormatting.GOLD));
			return plan.mitPunkten(punkte);
		}
		// The limit of 64 applies only to adding, so deleting and changing stations still work at
		// the limit.
		if (punkte.size() >= 64) {
			sp.sendOverlayMessage(Component.translatable(ZU_VIELE, 64).withStyle(ChatFormatting.RED));
			return null;
		}

		// Einrasten auf die Straßenmitte.
		ServerLevel level = sp.level().getServer().overworld();
		// Snaps to the points of the stored road edges. Without a stored network the list is
		// empty.
		int[] xz = RoutenstabRegeln.einrasten(pos.getX(), pos.getZ(), strassenmitte(level, dorf.zentrum()));
		punkte.add(new Umzugsplan.Punkt(xz[0], xz[1], Umzugsplan.Station.KEINE));
		sp.sendOverlayMessage(Component.translatable(PUNKT_GESETZT, punkte.size())
				.withStyle(ChatFormatting.GREEN));
		return plan.mitPunkten(punkte);
	}

	private static Umzugsplan aufstellung(ServerPlayer sp, RoutenstabRegeln.Modus m, Umzugsplan plan,
			BlockPos pos, boolean loeschen) {
		// The default branch stands for PARADE. ANZEIGEN returns early in boden, and UMZUGSROUTE
		// goes to route.
		Optional<Umzugsplan.Paradeort> alt = switch (m) {
			case ANTRETEN -> plan.antreten();
			case ZAPFENSTREICH -> plan.zapfenstreich();
			default -> plan.parade();
		};
		Component name = Component.translatable(m.sprachSchluessel());

		Optional<Umzugsplan.Paradeort> neu;
		if (loeschen) {
			if (alt.isEmpty()) {
				return null;
			}
			neu = Optional.empty();
			sp.sendOverlayMessage(Component.translatable(GELOESCHT, name).withStyle(ChatFormatting.YELLOW));
		} else if (alt.isPresent() && RoutenstabRegeln.nahe(alt.get(), pos.getX(), pos.getZ(), 2.0)) {
			// Ein Klick auf den vorhandenen Ort dreht dessen Blickrichtung weiter.
			Umzugsplan.Paradeort o = alt.get();
			neu = Optional.of(new Umzugsplan.Paradeort(o.x(), o.z(), RoutenstabRegeln.drehen(o.blick())));
			sp.sendOverlayMessage(Component.translatable(GEDREHT, name).withStyle(ChatFormatting.GOLD));
		} else {
			// Die Blickrichtung zeigt dem Spieler entgegen.
			neu = Optional.of(new Umzugsplan.Paradeort(pos.getX(), pos.getZ(),
					RoutenstabRegeln.gegenueber(sp.getYRot())));
			sp.sendOverlayMessage(Component.translatable(GESETZT, name).withStyle(ChatFormatting.GREEN));
		}
		return switch (m) {
			case ANTRETEN -> plan.mitAntreten(neu);
			case ZAPFENSTREICH -> plan.mitZapfenstreich(neu);
			default -> plan.mitParade(neu);
		};
	}

	/** Alle Punkte der gespeicherten Straßenkanten, zum Einrasten. */
	static List<int[]> strassenmitte(ServerLevel level, BlockPos zentrum) {
		List<int[]> felder = new ArrayList<>();
		Strassennetze.gespeichert(level, zentrum).ifPresent(netz -> {
			for (Strassennetz.Kante k : netz.kanten()) {
				for (Punkt p : k.punkte()) {
					felder.add(new int[]{p.x(), p.z()});
				}
			}
		});
		return felder;
	}

	/**
	 * Die Strecke, die für dieses Dorf gilt: der gesteckte Umzugsplan, sonst die automatische
	 * Route, jeweils verfeinert. {@code Optional.empty()} heißt: noch keine vorhanden.
	 */
	static Optional<Route> routeVon(ServerLevel level, Dorf dorf) {
		// A planned route takes precedence over the automatic one. Both are refined against the
		// terrain.
		return Umzugsplaene.route(level, dorf.zentrum())
				.or(() -> DorfRouten.automatisch(level, dorf))
				.map(r -> Wegsuche.verfeinern(new WeltGelaende(level), r));
	}

	// Marschprobe: Der Stab geht die Route ab und meldet Stufen, Wasser, enge Stellen und
	// ungeladene Chunks. Geprüft wird nur der Boden.

	/** Geht die Route des Dorfs ab und schickt dem Spieler das Ergebnis. */
	static void marschprobe(ServerPlayer sp, Dorf dorf) {
		ServerLevel level = sp.level().getServer().overworld();
		Optional<Route> roh = routeVon(level, dorf);
		if (roh.isEmpty()) {
			sp.sendSystemMessage(Component.translatable(PROBE_KEINE_ROUTE).withStyle(ChatFormatting.RED));
			return;
		}
		Route r = roh.get();

		List<Component> meldungen = new ArrayList<>();
		List<BlockPos> gemeldet = new ArrayList<>();
		// MIN_VALUE means there is no previous height to compare with.
		int vorher = Integer.MIN_VALUE;
		// One sample per block of length, including s = 0. A length of 10.4 gives samples 0 to 10.
		for (double s = 0; s <= r.laenge(); s += 1.0) {
			Vec3 p = r.positionBei(s);
			// floor rather than a cast, so negative coordinates land in the right block: -0.5
			// gives -1, not 0.
			int x = (int) Math.floor(p.x);
			int z = (int) Math.floor(p.z);
			// The arithmetic shift gives the chunk coordinate also for negatives: -1 >> 4 is -1.
			if (!level.hasChunk(x >> 4, z >> 4)) {
				// Ungeladene Chunks kann die Probe nicht prüfen; sie werden gemeldet.
				melden(meldungen, gemeldet, PROBE_UNGELADEN, new BlockPos(x, (int) p.y, z));
				// Clearing the previous height keeps the first loaded sample after a gap from
				// being compared with the height before the gap.
				vorher = Integer.MIN_VALUE;
				continue;
			}
			int y = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
			BlockPos hier = new BlockPos(x, y, z);

			if (vorher != Integer.MIN_VALUE && Math.abs(y - vorher) > 1) {
				melden(meldungen, gemeldet, PROBE_STUFE, hier);
			}
			// Checks the topmost block itself, i.e. the one just below the first free y, for
			// fluid.
			if (!level.getFluidState(hier.below()).isEmpty()) {
				melden(meldungen, gemeldet, PROBE_WASSER, hier);
			}
			// breite is at most 5 (the middle plus two per side), so only a path free for the full
			// width passes.
			if (breite(level, r, s, y) < 5) {
				melden(meldungen, gemeldet, PROBE_ENG, hier);
			}
			vorher = y;
		}

		sp.sendSystemMessage(Component.translatable(PROBE_OK,
				Math.round(r.laenge()), r.anzahlHalte(), meldungen.size())
				.withStyle(meldungen.isEmpty() ? ChatFormatting.GREEN : ChatFormatting.GOLD));
		// The summary counts all reports, but only the first MAX_MELDUNGEN are listed.
		meldungen.stream().limit(MAX_MELDUNGEN).forEach(sp::sendSystemMessage);
	}

	/** Wie breit der Weg ist: die Mitte plus, wie weit es zu beiden Seiten auf gleicher Höhe frei geht. */
	private static int breite(ServerLevel level, Route r, double s, int y) {
		Vec3 p = r.positionBei(s);
		// Quer zur Fahrtrichtung.
		Vec3 d = r.richtungBei(s);
		// Turns the direction by 90 degrees: direction (1, 0) gives the cross direction (0, 1).
		double qx = -d.z;
		double qz = d.x;
		int frei = 1;
		// Each side stops at its first unloaded or height-differing sample, so the result ranges
		// from 1 to 5.
		for (int seite = -1; seite <= 1; seite += 2) {
			for (int k = 1; k <= 2; k++) {
				int x = (int) Math.floor(p.x + qx * k * seite);
				int z = (int) Math.floor(p.z + qz * k * seite);
				if (!level.hasChunk(x >> 4, z >> 4)
						|| Math.abs(level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - y) > 1) {
					break;
				}
				frei++;
			}
		}
		return frei;
	}

	/** Nahe beieinander liegende Stellen werden nur einmal gemeldet. */
	private static void melden(List<Component> meldungen, List<BlockPos> gemeldet, String schluessel, BlockPos wo) {
		for (BlockPos g : gemeldet) {
			// The distance includes y. Any earlier report of any kind within 6 suppresses this
			// one, so at one spot a step hides water and narrowness, since they are checked in
			// that order.
			if (g.distManhattan(wo) < 6) {
				return;
			}
		}
		gemeldet.add(wo);
		meldungen.add(Component.translatable(schluessel).withStyle(ChatFormatting.YELLOW)
				.append(" ").append(DorfBefehle.koordinaten(wo)));
	}

	/**
	 * Sendet jedem Spieler, der den Stab hält, die Anzeige als Scheinblöcke und nimmt nicht mehr
	 * angezeigte Blöcke zurück. Gesendet werden nur Veränderungen.
	 */
	private static void tick(MinecraftServer server) {
		// Redraws only on every ANZEIGE_TAKT-th tick, the one whose remainder is 3 (ticks 3, 13,
		// 23, …), so the display lags behind the player by up to 10 ticks.
		if (server.getTickCount() % ANZEIGE_TAKT != 3) {
			return;
		}
		// Entries of players who left are dropped. A player who rejoins starts with nothing
		// recorded.
		GEZEIGT.keySet().removeIf(u -> server.getPlayerList().getPlayer(u) == null);

		for (ServerPlayer sp : server.getPlayerList().getPlayers()) {
			Map<BlockPos, BlockState> alt = GEZEIGT.getOrDefault(sp.getUUID(), Map.of());
			ServerLevel level = sp.level();
			Map<BlockPos, BlockState> neu = haelt(sp) && level.dimension() == Level.OVERWORLD
					? anzeige(level, sp) : Map.of();
			if (alt.isEmpty() && neu.isEmpty()) {
				continue;
			}

			for (BlockPos p : alt.keySet()) {
				// Outside the overworld the recorded positions belong to another level, so no
				// reset is sent. The record is dropped below because neu is then empty.
				if (!neu.containsKey(p) && level.dimension() == Level.OVERWORLD) {
					sp.connection.send(new ClientboundBlockUpdatePacket(level, p));
				}
			}
			neu.forEach((p, state) -> {
				// Only new or changed states are sent. A position not shown before has alt.get(p)
				// == null, which never equals a state.
				if (!state.equals(alt.get(p))) {
					sp.connection.send(new ClientboundBlockUpdatePacket(p, state));
				}
			});

			// Players with nothing shown lose their entry, so the skip above applies to them next
			// time.
			if (neu.isEmpty()) {
				GEZEIGT.remove(sp.getUUID());
			} else {
				GEZEIGT.put(sp.getUUID(), neu);
			}
		}
	}

	/**
	 * Was dieser Spieler sehen soll, wo er gerade steht: die Route mit Stationspfosten, sonst die
	 * automatische Route, dazu die Aufstellungsorte.
	 */
	static Map<BlockPos, BlockState> anzeige(ServerLevel level, ServerPlayer sp) {
		Optional<Dorf> dorf = Schuetzendorf.lesen(level.getServer()).dorfUm(sp.blockPosition());
		if (dorf.isEmpty()) {
			return Map.of();
		}
		Umzugsplan plan = Umzugsplaene.plan(level.getServer(), dorf.get().zentrum());
		int farbe = RoutenstabRegeln.naechsteFarbe(DorfFarben.von(dorf.get()).hauptfarbe());
		BlockState wolle = farbig(farbe, "_wool");
		BlockState teppich = farbig(farbe, "_carpet");

		List<BlockPos[]> kandidaten = new ArrayList<>();
		List<BlockState[]> zustaende = new ArrayList<>();

		if (!plan.punkte().isEmpty()) {
			List<int[]> linie = new ArrayList<>();
			for (Umzugsplan.Punkt p : plan.punkte()) {
				linie.add(new int[]{p.x(), p.z()});
			}
			for (int[] f : RoutenstabRegeln.linie(linie, 2.0)) {
				boden(level, f[0], f[1], teppich, null, kandidaten, zustaende);
			}
			for (int i = 0; i < plan.punkte().size(); i++) {
				Umzugsplan.Punkt p = plan.punkte().get(i);
				// Stationen bekommen ein eigenes Symbol, einfache Punkte die Dorffarbe.
				BlockState oben = p.station() == Umzugsplan.Station.KEINE
						? wolle : symbol(p.station());
				boden(level, p.x(), p.z(), Blocks.OAK_FENCE.defaultBlockState(), oben, kandidaten, zustaende);
			}
		} else {
			// Keine geplante Strecke: die automatische, in Hellgrau.
			for (int[] f : RoutenstabRegeln.linie(automatik(level, dorf.get()), 2.0)) {
				// Colour number 8 is light_gray in FARBNAMEN.
				boden(level, f[0], f[1], farbig(8, "_carpet"), null, kandidaten, zustaende);
			}
		}
		plan.antreten().ifPresent(o -> raster(level, o, teppich, wolle, kandidaten, zustaende));
		plan.zapfenstreich().ifPresent(o -> raster(level, o, teppich, wolle, kandidaten, zustaende));
		plan.parade().ifPresent(o -> {
			boden(level, o.x(), o.z(), Blocks.OAK_FENCE.defaultBlockState(), Blocks.GOLD_BLOCK.defaultBlockState(), kandidaten, zustaende);
			// Drei Teppiche zeigen die Blickrichtung.
			double[] r = o.richtung();
			for (int k = 1; k <= 3; k++) {
				boden(level, (int) Math.round(o.x() + r[0] * k), (int) Math.round(o.z() + r[1] * k), teppich, null,
						kandidaten, zustaende);
			}
		});

		// Nach Nähe zum Spieler sortiert; gezeichnet wird nur in Luft, bis Sichtweite oder
		// Höchstzahl erreicht sind.
		Vec3 auge = sp.position();
		List<Integer> reihenfolge = new ArrayList<>();
		for (int i = 0; i < kandidaten.size(); i++) {
			reihenfolge.add(i);
		}
		reihenfolge.sort((a, b) -> Double.compare(kandidaten.get(a)[0].distToCenterSqr(auge),
				kandidaten.get(b)[0].distToCenterSqr(auge)));

		Map<BlockPos, BlockState> ergebnis = new LinkedHashMap<>();
		for (int i : reihenfolge) {
			BlockPos[] pos = kandidaten.get(i);
			BlockState[] st = zustaende.get(i);
			// The order is sorted by distance, so every later candidate is also beyond SICHTWEITE.
			if (pos[0].distToCenterSqr(auge) > (double) SICHTWEITE * SICHTWEITE) {
				// Nach Nähe sortiert: ab hier ist alles weit weg.
				break;
			}
			// Each candidate adds up to two blocks. When MAX_ANZEIGE is reached in the middle of a
			// pair, the ground block may be drawn without the block above it.
			for (int k = 0; k < pos.length && ergebnis.size() < MAX_ANZEIGE; k++) {
				// Null heißt: an dieser Stelle nichts zeichnen.
				if (st[k] != null && level.getBlockState(pos[k]).isAir()) {
					// Candidates arrive nearest first, so where two overlap, the nearer one's
					// block is kept.
					ergebnis.putIfAbsent(pos[k], st[k]);
				}
			}
			if (ergebnis.size() >= MAX_ANZEIGE) {
				break;
			}
		}
		return ergebnis;
	}

	private static void boden(ServerLevel level, int x, int z, BlockState teppich, BlockState halt,
			List<BlockPos[]> kandidaten, List<BlockState[]> zustaende) {
		if (!level.hasChunk(x >> 4, z >> 4)) {
			return;
		}
		// The heightmap gives the first free y above the surface. The ground block goes there and
		// the second block one above, e.g. a fence at y and wool at y + 1.
		int y = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
		BlockPos p = new BlockPos(x, y, z);
		// kandidaten and zustaende are parallel lists. Index i in both describes the same pair
		// [ground, above].
		kandidaten.add(new BlockPos[]{p, p.above()});
		zustaende.add(new BlockState[]{teppich, halt});
	}

	private static void raster(ServerLevel level, Umzugsplan.Paradeort o, BlockState teppich, BlockState pfahl,
			List<BlockPos[]> kandidaten, List<BlockState[]> zustaende) {
		for (int[] f : RoutenstabRegeln.raster(o.x(), o.z(), o.blick(), RASTER_BREITE, 3)) {
			boden(level, f[0], f[1], teppich, null, kandidaten, zustaende);
		}
		boden(level, o.x(), o.z(), Blocks.OAK_FENCE.defaultBlockState(), pfahl, kandidaten, zustaende);
	}

	/** Der Block der Farbe {@code farbe} und der Art {@code art} (etwa "_wool"), sonst Eichenbretter. */
	static BlockState farbig(int farbe, String art) {
		// farbe must be 0 to 15, or the array index fails. Names not found in the registry fall
		// back to oak planks.
		return BuiltInRegistries.BLOCK
				.getOptional(Identifier.fromNamespaceAndPath("minecraft", FARBNAMEN[farbe] + art))
				.map(Block::defaultBlockState)
				.orElse(Blocks.OAK_PLANKS.defaultBlockState());
	}

	private static BlockState symbol(Umzugsplan.Station s) {
		return switch (s) {
			case STAENDCHEN -> Blocks.NOTE_BLOCK.defaultBlockState();
			case FREIBIER -> Blocks.BARREL.defaultBlockState();
			case KOENIG_ABHOLEN -> Blocks.GOLD_BLOCK.defaultBlockState();
			case GLOCKEN -> Blocks.BELL.defaultBlockState();
			case KRANZNIEDERLEGUNG -> Blocks.OAK_LEAVES.defaultBlockState();
			case EHRUNG -> Blocks.CAKE.defaultBlockState();
			// Anzeige draws plain points as village-coloured wool and never asks for KEINE here.
			// The switch still needs the case.
			case KEINE -> farbig(0, "_wool");
		};
	}

	// Automatische Route

	/** Die Felder der automatischen Route, höchstens alle {@link #AUTOMATIK_NEU} Ticks neu berechnet. */
	private static List<int[]> automatik(ServerLevel level, Dorf dorf) {
		int jetzt = level.getServer().getTickCount();
		Integer stand = AUTOMATIK_STAND.get(dorf.zentrum());
		// Recomputed when there is no entry yet or at least AUTOMATIK_NEU ticks have passed. An
		// empty result is cached too, so a missing route is retried only after 200 ticks.
		if (stand == null || jetzt - stand >= AUTOMATIK_NEU) {
			List<int[]> felder = new ArrayList<>();
			DorfRouten.automatisch(level, dorf).ifPresent(r -> {
				for (Wegpunkt w : r.punkte()) {
					felder.add(new int[]{w.pos().getX(), w.pos().getZ()});
				}
			});
			AUTOMATIK.put(dorf.zentrum(), felder);
			AUTOMATIK_STAND.put(dorf.zentrum(), jetzt);
		}
		return AUTOMATIK.getOrDefault(dorf.zentrum(), List.of());
	}

	static void register() {
		ServerTickEvents.END_SERVER_TICK.register(Routenstab::tick);
		// Linksklick mit dem Stab nimmt Punkte und Aufstellungsorte zurück.
		AttackBlockCallback.EVENT.register((spieler, level, hand, pos, richtung) -> {
			// With any other item the attack goes on as usual.
			if (!ist(spieler.getItemInHand(hand))) {
				return InteractionResult.PASS;
			}
			if (spieler instanceof ServerPlayer sp) {
				boden(sp, pos, true);
			}
			// Anything but PASS ends handling of the attack. On the client this happens without
			// any action.
			return InteractionResult.SUCCESS;
		});
	}
}
