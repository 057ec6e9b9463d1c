package io.github.galvoto.schuetzenfest.festplatz;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.dorf.Dorf;
import io.github.galvoto.schuetzenfest.dorf.DorfUmzug;
import io.github.galvoto.schuetzenfest.dorf.Festwiese;
import io.github.galvoto.schuetzenfest.dorf.Schuetzendorf;
import io.github.galvoto.schuetzenfest.fest.Festablauf;
import io.github.galvoto.schuetzenfest.umzug.Formation;
import io.github.galvoto.schuetzenfest.umzug.Route;
import io.github.galvoto.schuetzenfest.umzug.Umzug;
import io.github.galvoto.schuetzenfest.umzug.UmzugEvents;
import io.github.galvoto.schuetzenfest.umzug.Zugordnung;
import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentSyncPredicate;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Der Ordner auf der Festwiese.
 *
 * <p>Technisch ist das ein {@link IronGolem} ohne eigene KI, der an seinen Stand gefuehrt wird
 * und den Umzug begleitet (Zugordnung: {@link Zugordnung.Zugteil#ORDNER}).
 *
 * <p>Zahl und Stand folgen der Wiese ({@link #gebraucht}); dazu kommen zusaetzlich gerufene
 * Ordner ({@link #ZUSATZ}).
 */
public final class Ordner {

	/** Der Uebersetzungsschluessel fuer den Namen des Ordners. */
	public static final String NAME = "name.schuetzenfest.ordner";

	/** Wie oft der Festplatz den Bestand prueft, Ticks. */
	static final int TAKT = 40;

	/** Seitlicher Abstand der Seitenposten von der Mitte, in Bloecken. */
	static final int SEITE = 10;

	/** Wie viele Ordner den Umzug mindestens mitgehen. */
	static final int ZUG_ORDNER = 2;

	/**
	 * Wo ein Ordner hingehoert: an einen Stand mit Blickrichtung, oder als Teil des Zuges.
	 */
	public record Einsatz(BlockPos stand, float blick, boolean imZug) {

		/** Fuer das Speichern am Golem. */
		public static final Codec<Einsatz> CODEC = RecordCodecBuilder.create(i -> i.group(
				BlockPos.CODEC.fieldOf("stand").forGetter(Einsatz::stand),
				Codec.FLOAT.fieldOf("blick").forGetter(Einsatz::blick),
				Codec.BOOL.optionalFieldOf("im_zug", false).forGetter(Einsatz::imZug)
		).apply(i, Einsatz::new));

		/** Fuer die Synchronisierung zum Client. */
		public static final StreamCodec<ByteBuf, Einsatz> STREAM_CODEC = StreamCodec.composite(
				BlockPos.STREAM_CODEC, Einsatz::stand,
				ByteBufCodecs.FLOAT, Einsatz::blick,
				ByteBufCodecs.BOOL, Einsatz::imZug,
				Einsatz::new
		);

		/**
		 * Keeps stand and blick, so a golem leaving the parade goes back to the same post.
		 */
		Einsatz mitZug(boolean zug) {
			return new Einsatz(this.stand, this.blick, zug);
		}
	}

	/**
	 * Der Einsatz haengt am Golem selbst, wird gespeichert und an alle Clients synchronisiert.
	 */
	public static final AttachmentType<Einsatz> EINSATZ = AttachmentRegistry.create(
			Schuetzenfest.id("ordner"),
			builder -> builder.persistent(Einsatz.CODEC)
					.syncWith(Einsatz.STREAM_CODEC, AttachmentSyncPredicate.all())
	);

	/**
	 * Ordner, die ueber den festen Bedarf hinaus gerufen wurden. Nur im Speicher.
	 */
	public static final List<Einsatz> ZUSATZ = new CopyOnWriteArrayList<>();

	/** Die im Dienst stehenden Ordner, nach UUID. */
	private static final Map<UUID, IronGolem> IM_DIENST = new LinkedHashMap<>();

	private Ordner() {
	}

	/** Ist diese Entitaet ein Ordner des Festplatzes? */
	public static boolean ist(Entity e) {
		// Only golems carrying the EINSATZ attachment count; plain iron golems are never treated
		// as Ordner.
		return e instanceof IronGolem g && g.hasAttached(EINSATZ);
	}

	/**
	 * Welche Einsaetze gerade gebraucht werden.
	 *
	 * <p>Vor der Wiese steht eine Wache je Seite, dazu alles, was gerufen wurde. Ohne aktiven
	 * Festablauf oder ohne Festwiese bleiben nur die gerufenen.
	 */
	static List<Einsatz> gebraucht(MinecraftServer server) {
		// Starts from a copy of ZUSATZ, so called-in posts stay needed even without a running
		// festival, and adding the side posts never changes ZUSATZ.
		List<Einsatz> liste = new ArrayList<>(ZUSATZ);
		if (!Festablauf.lesen(server).aktiv()) {
			return liste;
		}
		Festwiese wiese = Schuetzendorf.lesen(server).ausrichterDorf()
				.flatMap(Dorf::festwiese).orElse(null);
		if (wiese == null) {
			return liste;
		}
		ServerLevel level = server.overworld();
		Direction quer = wiese.richtung().getClockWise();
		// The posts stand two blocks out from the front edge, against the meadow's direction, and
		// face that way as well.
		BlockPos vorn = wiese.vorderkante().relative(wiese.richtung().getOpposite(), 2);
		float blick = wiese.richtung().getOpposite().toYRot();
		// One post on each side, SEITE = 10 blocks left and right of that point along quer.
		for (int seite : new int[] {-SEITE, SEITE}) {
			BlockPos p = vorn.relative(quer, seite);
			// Only a loaded position is dropped to ground height; otherwise the front edge's
			// height stays. Stands are compared by exact position, so this height decides which
			// golem holds the post.
			if (level.isLoaded(p)) {
				p = new BlockPos(p.getX(),
						level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, p.getX(), p.getZ()),
						p.getZ());
			}
			liste.add(new Einsatz(p, blick, false));
		}
		return liste;
	}

	/**
	 * Laesst einen Ordner an seinem Stand antreten — oder liefert den schon dort stehenden.
	 *
	 * <p>Steht niemand auf dem Platz und ist dort Raum, wird ein neuer eingestellt.
	 */
	public static IronGolem antreten(ServerLevel level, Einsatz einsatz) {
		// Reuses a living golem on the same stand, so the check every TAKT ticks never spawns a
		// second one there.
		IronGolem schon = zustaendig(einsatz.stand());
		if (schon != null) {
			return schon;
		}
		// Nur an einem echten Stand: Luft in Mannshoehe, fester Boden darunter.
		BlockPos s = einsatz.stand();
		// Needs three air blocks for the golem's body and a non-air block below. Otherwise it
		// returns null, and the next check tries again.
		if (!level.getBlockState(s).isAir() || !level.getBlockState(s.above()).isAir()
				|| !level.getBlockState(s.above(2)).isAir() || level.getBlockState(s.below()).isAir()) {
			return null;
		}
		return einstellen(level, s, einsatz);
	}

	/** Stellt einen Ordner an Ort und Stelle ein — an einem Stand oder als Teil des Zuges. */
	private static IronGolem einstellen(ServerLevel level, BlockPos wo, Einsatz einsatz) {
		// spawn may return null; nothing is registered then.
		IronGolem g = EntityTypes.IRON_GOLEM.spawn(level, wo, EntitySpawnReason.EVENT);
		if (g == null) {
			return null;
		}
		g.setAttached(EINSATZ, einsatz);
		g.setPlayerCreated(true);
		g.setNoAi(true);          // bewegt wird er von tick()
		g.setPersistenceRequired();
		g.setCustomName(Component.translatable(NAME).withStyle(ChatFormatting.GOLD));
		Vec3 fuss = Vec3.atBottomCenterOf(wo);
		g.snapTo(fuss.x, fuss.y, fuss.z, einsatz.blick(), 0);
		g.setYHeadRot(einsatz.blick());
		g.setYBodyRot(einsatz.blick());
		// Registered at once so that zustaendig sees it in the same pass. ENTITY_LOAD putting the
		// same UUID again does no harm.
		IM_DIENST.put(g.getUUID(), g);
		return g;
	}

	/** Steht an diesem Stand schon ein Ordner? (gleicht auch Mitlaeufer ab). */
	static IronGolem zustaendig(BlockPos stand) {
		// Dead golems are skipped, so a post whose golem died counts as empty and gets refilled.
		for (IronGolem g : IM_DIENST.values()) {
			if (g.isAlive() && g.hasAttached(EINSATZ)
					&& g.getAttached(EINSATZ).stand().equals(stand)) {
				return g;
			}
		}
		return null;
	}

	/**
	 * Gleicht den Bestand mit dem Bedarf ab: geladene Staende besetzen, Ordner ohne gebrauchten
	 * Stand entlassen und entfernte oder tote Ordner austragen.
	 *
	 * <p>Mitlaeufer im Zug bleiben.
	 */
	public static void aktualisieren(MinecraftServer server) {
		ServerLevel level = server.overworld();
		List<Einsatz> soll = gebraucht(server);
		Set<BlockPos> plaetze = new HashSet<>();
		for (Einsatz e : soll) {
			plaetze.add(e.stand());
			if (level.isLoaded(e.stand())) {
				antreten(level, e);
			}
		}
		// Iterates a copy because entries are removed inside the loop.
		for (IronGolem g : List.copyOf(IM_DIENST.values())) {
			if (g.isRemoved() || !g.isAlive()) {
				IM_DIENST.remove(g.getUUID());
				Umzug.abmelden(g.getUUID());
				continue;
			}
			Einsatz e = g.getAttached(EINSATZ);
			// Parade members stay even when their stand is no longer needed. A golem without an
			// attachment is dismissed.
			boolean halten = e != null && (e.imZug() || plaetze.contains(e.stand()));
			if (!halten) {
				entlassen(g);
			}
		}
	}

	/** Entlaesst einen Ordner: aus dem Dienst, aus dem Zug, aus der Welt. */
	private static void entlassen(IronGolem g) {
		IM_DIENST.remove(g.getUUID());
		Umzug.abmelden(g.getUUID());
		g.discard();
	}

	/** Prueft im Takt den Bestand und fuehrt alle Ordner an ihren Platz. */
	private static void tick(MinecraftServer server) {
		// Runs when the tick count is 31 mod 40, e.g. ticks 31, 71, 111.
		if (server.getTickCount() % TAKT == TAKT - 9) {
			aktualisieren(server);
		}
		for (IronGolem g : IM_DIENST.values()) {
			Einsatz e = g.getAttached(EINSATZ);
			// Removed golems are only skipped here; they leave the map at the next check or on
			// unload.
			if (g.isRemoved() || e == null) {
				continue;
			}
			if (e.imZug()) {
				// Mitlaeufer folgen ihrem Platz im Zug.
				Umzug.platzFuer(g.getUUID()).ifPresent(ziel -> DorfUmzug.bewegen(g, ziel));
				continue;
			}
			// A squared distance of 0.04 is 0.2 blocks; closer than that, no move is issued.
			if (g.position().distanceToSqr(Vec3.atBottomCenterOf(e.stand())) > 0.04) {
				DorfUmzug.bewegen(g, new Formation.Ziel(Vec3.atBottomCenterOf(e.stand()), e.blick()));
			}
		}
	}

	/**
	 * Der Umzug faehrt los: alle Ordner dieses Levels ausser den gerufenen gehen mit; fehlen
	 * welche, werden sie am Start der Route eingestellt.
	 */
	static void umzugGestartet(ServerLevel level, Route route) {
		List<IronGolem> zug = new ArrayList<>();
		for (IronGolem g : IM_DIENST.values()) {
			if (g.isAlive() && g.level() == level && g.hasAttached(EINSATZ)
					&& !ZUSATZ.contains(g.getAttached(EINSATZ))) {
				zug.add(g);
			}
		}
		// Fehlende Ordner entstehen am Startpunkt der Route.
		Vec3 start = route.positionBei(0);
		// Tops up to ZUG_ORDNER = 2 only while the route start is loaded, and stops at the first
		// failed spawn so the loop always ends.
		while (zug.size() < ZUG_ORDNER && level.isLoaded(BlockPos.containing(start))) {
			IronGolem g = einstellen(level, BlockPos.containing(start),
					new Einsatz(BlockPos.containing(start), 0f, true));
			if (g != null) {
				zug.add(g);
			} else {
				break;
			}
		}
		for (IronGolem g : zug) {
			// mitZug keeps the stand, so each golem can return to its post afterwards.
			g.setAttached(EINSATZ, g.getAttached(EINSATZ).mitZug(true));
			Umzug.anmelden(g.getUUID(), Zugordnung.Zugteil.ORDNER);
		}
	}

	/** Zug am Ziel oder abgebrochen — die Mitlaeufer werden wieder Wachposten. */
	static void umzugVorbei() {
		for (IronGolem g : IM_DIENST.values()) {
			Einsatz e = g.getAttached(EINSATZ);
			if (e != null && e.imZug()) {
				// With imZug cleared, tick walks the golem back to its stand.
				g.setAttached(EINSATZ, e.mitZug(false));
				Umzug.abmelden(g.getUUID());
			}
		}
	}

	static void register() {
		ServerTickEvents.END_SERVER_TICK.register(Ordner::tick);
		UmzugEvents.START.register(Ordner::umzugGestartet);
		UmzugEvents.ZIEL.register((l, r) -> umzugVorbei());
		UmzugEvents.ABGEBROCHEN.register(s -> umzugVorbei());
		ServerLifecycleEvents.SERVER_STOPPING.register(s -> {
			// Clears parade flags before shutdown, so no golem keeps imZug in its saved
			// attachment.
			umzugVorbei();
			IM_DIENST.clear();
		});
		ServerEntityEvents.ENTITY_LOAD.register((entity, level) -> {
			// Golems loaded from disk are recognised by their attachment and rejoin the registry.
			if (entity instanceof IronGolem g && g.hasAttached(EINSATZ)) {
				IM_DIENST.put(g.getUUID(), g);
			}
		});
		ServerEntityEvents.ENTITY_UNLOAD.register((entity, level) -> {
			// Any unloaded golem leaves the map; when it loads again, ENTITY_LOAD puts it back.
			if (entity instanceof IronGolem g) {
				IM_DIENST.remove(g.getUUID());
			}
		});
	}
}
