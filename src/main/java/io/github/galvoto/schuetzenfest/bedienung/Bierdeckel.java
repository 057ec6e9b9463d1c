package io.github.galvoto.schuetzenfest.bedienung;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.fest.FestPhase;
import io.github.galvoto.schuetzenfest.fest.Festablauf;
import io.github.galvoto.schuetzenfest.fest.Festzustand;
import io.github.galvoto.schuetzenfest.festplatz.Hausverbot;
import io.github.galvoto.schuetzenfest.festplatz.Security;
import io.github.galvoto.schuetzenfest.vereinskasse.Buchungsart;
import io.github.galvoto.schuetzenfest.vereinskasse.Vereinskassen;
import io.github.galvoto.schuetzenfest.wertmarke.Wertmarken;
import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentSyncPredicate;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Der Bierdeckel eines Spielers: angeschriebene Glaeser, der offene Betrag
 * und das Zentrum des Zelts, in dem angeschrieben wurde. Er haengt persistent
 * am Spieler und bleibt beim Tod erhalten. Wer sich mit offenem Deckel zu weit
 * entfernt und nicht innerhalb der Frist zurueckkommt oder bezahlt, bekommt
 * Hausverbot.
 */
public final class Bierdeckel {

	public static final String ANGESCHRIEBEN = "bedienung.schuetzenfest.deckel.angeschrieben";
	public static final String ANZEIGE = "bedienung.schuetzenfest.deckel.anzeige";
	public static final String LEER = "bedienung.schuetzenfest.deckel.leer";
	public static final String BEZAHLT = "bedienung.schuetzenfest.deckel.bezahlt";
	public static final String ZU_WENIG = "bedienung.schuetzenfest.deckel.zu_wenig";
	public static final String KNOPF_BEZAHLEN = "bedienung.schuetzenfest.deckel.knopf_bezahlen";
	public static final String ABKASSIERT = "bedienung.schuetzenfest.deckel.abkassiert";
	public static final String KREIDE = "bedienung.schuetzenfest.deckel.kreide";
	public static final String HALT = "bedienung.schuetzenfest.deckel.halt";
	public static final String ZURUECK = "bedienung.schuetzenfest.deckel.zurueck";
	public static final String ZECHPRELLER = "bedienung.schuetzenfest.deckel.zechpreller";

	/**
	 * offen is true if either counter is positive, so free glasses alone (betrag 0) still count as
	 * open. Payment removes the deckel rather than zeroing it.
	 */
	public record Deckel(int glaeser, int betrag, BlockPos zentrum) {

		public static final Codec<Deckel> CODEC = RecordCodecBuilder.create(i -> i.group(
				Codec.INT.fieldOf("glaeser").forGetter(Deckel::glaeser),
				Codec.INT.fieldOf("betrag").forGetter(Deckel::betrag),
				BlockPos.CODEC.fieldOf("zentrum").forGetter(Deckel::zentrum)
		).apply(i, Deckel::new));

		public static final StreamCodec<ByteBuf, Deckel> STREAM_CODEC = StreamCodec.composite(
				ByteBufCodecs.VAR_INT, Deckel::glaeser,
				ByteBufCodecs.VAR_INT, Deckel::betrag,
				BlockPos.STREAM_CODEC, Deckel::zentrum,
				Deckel::new
		);

		public boolean offen() {
			return glaeser > 0 || betrag > 0;
		}
	}

	/**
	 * Der Deckel am Spieler: gespeichert, beim Tod uebernommen und nur an den
	 * Spieler selbst synchronisiert.
	 */
	public static final AttachmentType<Deckel> DECKEL = AttachmentRegistry.create(
			Schuetzenfest.id("bierdeckel"),
			builder -> builder
					.persistent(Deckel.CODEC)
					.copyOnDeath()
					.syncWith(Deckel.STREAM_CODEC, AttachmentSyncPredicate.targetOnly()));

	/** Seit wann die Frist je Spieler laeuft. */
	private static final Map<UUID, Long> FRIST = new HashMap<>();
	/** Zuletzt gesehener {@link #abend abend}. */
	private static String letzterAbend;

	private Bierdeckel() {
	}

	public static Deckel deckel(ServerPlayer spieler) {
		Deckel d = spieler.getAttached(DECKEL);
		// A missing attachment yields an empty deckel at BlockPos.ZERO without attaching it.
		return d == null ? new Deckel(0, 0, BlockPos.ZERO) : d;
	}

	public static boolean offen(ServerPlayer spieler) {
		return deckel(spieler).offen();
	}

	/** Schreibt ein Glas zum Preis {@code preis} im Zelt bei {@code zentrum} an. */
	public static void anschreiben(ServerPlayer spieler, BlockPos zentrum, int preis) {
		Deckel d = deckel(spieler);
		// Each call adds one glass; a negative price adds nothing. zentrum is replaced by the
		// latest tent, so the deadline is measured from there. immutable() keeps a mutable
		// position from changing the stored record.
		Deckel neu = new Deckel(d.glaeser() + 1, d.betrag() + Math.max(0, preis),
				zentrum.immutable());
		spieler.setAttached(DECKEL, neu);
	}

	/** Anzeige des Deckels mit Strichliste und Bezahlknopf. */
	public static MutableComponent anzeige(Deckel d) {
		if (!d.offen()) {
			return Component.translatable(LEER);
		}

		return Component.translatable(ANZEIGE,
				BedienungsRegeln.striche(d.glaeser()), d.glaeser(), d.betrag())
				.append(" ")
				.append(knopfBezahlen());
	}

	/** Knopf, der {@code /schuetzenfest deckel bezahlen} ausfuehrt. */
	static MutableComponent knopfBezahlen() {
		return Component.translatable(KNOPF_BEZAHLEN)
				.withStyle(s -> s
						.withColor(ChatFormatting.GREEN)
						.withClickEvent(new ClickEvent.RunCommand(
								"/schuetzenfest deckel bezahlen"))
						.withHoverEvent(new HoverEvent.ShowText(
								Component.translatable(KNOPF_BEZAHLEN))));
	}

	/**
	 * Bezahlt den Deckel mit Wertmarken und bucht den Betrag in die
	 * Vereinskasse; Spieler mit unbegrenztem Material zahlen nichts.
	 *
	 * @return ob der Deckel bezahlt wurde
	 */
	public static boolean bezahlen(ServerPlayer spieler) {
		Deckel d = deckel(spieler);
		if (!d.offen()) {
			spieler.sendSystemMessage(Component.translatable(LEER));
			return false;
		}

		// Players with infinite materials clear the deckel without any deduction or booking into
		// the club funds.
		if (!spieler.hasInfiniteMaterials()) {
			// Booking happens only after a successful deduction. On failure the deckel and any
			// running deadline stay unchanged.
			if (!Wertmarken.abbuchen(spieler, d.betrag())) {
				spieler.sendSystemMessage(Component.translatable(ZU_WENIG,
								d.betrag(), Wertmarken.zaehle(spieler))
						.withStyle(ChatFormatting.RED));
				return false;
			}

			Vereinskassen.einnehmen(spieler, Buchungsart.AUSSCHANK, d.betrag());
		}

		// The attachment and the deadline are removed together, so a paid guest is no longer
		// tracked.
		spieler.removeAttached(DECKEL);
		FRIST.remove(spieler.getUUID());

		spieler.sendSystemMessage(Component.translatable(BEZAHLT, d.betrag())
				.withStyle(ChatFormatting.GREEN));
		return true;
	}

	/**
	 * Kassiert alle offenen Deckel ab, die gedeckt sind; wer zu wenig
	 * Wertmarken hat, bekommt einen Hinweis mit Bezahlknopf.
	 */
	static void abrechnen(MinecraftServer server) {
		for (ServerPlayer spieler : server.getPlayerList().getPlayers()) {
			Deckel d = deckel(spieler);
			if (!d.offen()) {
				continue;
			}

			// The balance is checked first so bezahlen is only called for covered deckels. The
			// player then receives ABKASSIERT followed by BEZAHLT.
			if (spieler.hasInfiniteMaterials()
					|| Wertmarken.zaehle(spieler) >= d.betrag()) {
				spieler.sendSystemMessage(Component.translatable(ABKASSIERT));
				bezahlen(spieler);
			} else {
				spieler.sendSystemMessage(Component.translatable(KREIDE, d.betrag())
						.withStyle(ChatFormatting.GOLD)
						.append(" ")
						.append(knopfBezahlen()));
			}
		}
	}

	/**
	 * Kennung des aktuellen Festabschnitts: {@code festNummer:tag:istFestzeltAbend},
	 * oder {@code aus} ohne laufendes Fest.
	 */
	static String abend(MinecraftServer server) {
		Festzustand z = Festablauf.lesen(server);
		if (!z.aktiv()) {
			return "aus";
		}
		// Example: "3:2:true" for fest 3, day 2, during the Festzelt evening. A change in number,
		// day or phase changes the key.
		return z.festNummer() + ":" + z.tag() + ":" + (z.phase() == FestPhase.FESTZELT_ABEND);
	}

	/**
	 * Laeuft jede Sekunde: rechnet ab, wenn der Festzelt-Abend vorbei ist, und
	 * ueberwacht die Frist fuer Gaeste mit offenem Deckel, die sich vom Zelt
	 * entfernt haben.
	 */
	static void sekunde(MinecraftServer server, long jetzt) {
		String abend = abend(server);
		// abrechnen, sobald sich der Abschnitt geaendert hat und kein Festzelt-Abend laeuft
		boolean gehuckt = letzterAbend != null && !letzterAbend.equals(abend)
				&& !abend.endsWith(":true");
		letzterAbend = abend;
		if (gehuckt) {
			abrechnen(server);
		}

		for (ServerPlayer spieler : server.getPlayerList().getPlayers()) {
			Deckel d = deckel(spieler);
			UUID id = spieler.getUUID();

			// Deckels without a betrag, banned players and spectators get no deadline, and an
			// existing one is dropped without a message.
			if (!d.offen() || d.betrag() <= 0
					|| Hausverbot.hat(spieler) || spieler.isSpectator()) {
				FRIST.remove(id);
				continue;
			}

			// If no tent is found at zentrum, the guest never counts as gone.
			Festzelte.Zelt zelt = Festzelte.von(server, d.zentrum()).orElse(null);
			// Being in any dimension other than the overworld counts as gone, whatever the
			// distance.
			boolean weg = zelt != null
					&& (spieler.level() != server.overworld()
					|| zelt.abstand(spieler.position()) > BedienungsRegeln.ABHAU_ABSTAND);

			Long seit = FRIST.get(id);
			// Returning before expiry clears the deadline and sends ZURUECK; staying near sends
			// nothing.
			if (!weg) {
				if (seit != null) {
					FRIST.remove(id);
					spieler.sendSystemMessage(Component.translatable(ZURUECK));
				}
				continue;
			}

			// The first second away starts the deadline and warns. The ban can only come in a
			// later second, once ABHAU_FRIST has passed.
			if (seit == null) {
				FRIST.put(id, jetzt);
				spieler.sendSystemMessage(Component.translatable(HALT,
								d.betrag(), BedienungsRegeln.ABHAU_FRIST)
						.withStyle(ChatFormatting.RED)
						.append(" ")
						.append(knopfBezahlen()));
			} else if (BedienungsRegeln.abgehauen(seit, jetzt)) {
				// The deadline entry is removed before the ban; the deckel itself stays open.
				FRIST.remove(id);

				Hausverbot.erteilen(spieler, Security.Grund.ZECHPRELLEREI);
				Security.VORFALL.invoker().vorfall(spieler.level(), spieler,
						Security.Grund.ZECHPRELLEREI);

				Component meldung = Component.translatable(ZECHPRELLER, spieler.getDisplayName())
						.withStyle(ChatFormatting.RED);
				server.getPlayerList().broadcastSystemMessage(meldung, false);
			}
		}
	}

	static void zuruecksetzen() {
		// Deadlines live only in memory and are lost here. Resetting letzterAbend makes the next
		// first second record the key without settling.
		FRIST.clear();
		letzterAbend = null;
	}
}
