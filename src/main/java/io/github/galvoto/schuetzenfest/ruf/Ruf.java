package io.github.galvoto.schuetzenfest.ruf;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.dorf.DorfRegister;
import io.github.galvoto.schuetzenfest.dorf.Schuetzendorf;
import io.github.galvoto.schuetzenfest.festplatz.Hausverbot;
import io.github.galvoto.schuetzenfest.festplatz.Ordner;
import io.github.galvoto.schuetzenfest.festplatz.Security;
import io.github.galvoto.schuetzenfest.festplatz.Tuersteher;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

/**
 * Der Einbau in die Welt: Buch als dauerhaftes Attachment, die Ereignisse, die den Ruf
 * bewegen, der Erholungstakt und die Befehle. Die Regeln selbst liegen in
 * {@link RufBuch}, {@link RufRechner}, {@link RufTuer} und werden hier nur verdrahtet.
 */
public final class Ruf {

	/** Änderung am Ruf: Betrag und Grund. */
	public static final String MELDUNG_AENDERUNG = "ruf.schuetzenfest.aenderung";
	/** Die Abfrage: Stufe gefolgt von der Summe. */
	public static final String MELDUNG_STAND = "ruf.schuetzenfest.stand";
	/** Der GM-Griff: Spieler und festgesetzter Wert. */
	public static final String MELDUNG_GESETZT = "ruf.schuetzenfest.gesetzt";
	/** Meldung zum Hausverbot. */
	public static final String MELDUNG_HAUSVERBOT = "ruf.schuetzenfest.hausverbot";

	/** Umkreis, aus dem die Reputation der Dorfbewohner gemittelt wird. */
	static final double UMKREIS = 48.0;
	/** Takt der Erholung in Ticks. */
	static final int ERHOLUNG_TICKS = 6000; // alle 5 Minuten ein Schritt zur Neutralität
	/** Mindestabstand in Ticks zwischen zwei gewerteten Schlägen eines Spielers. */
	static final int SCHLAG_PAUSE = 100;
	/** Reichweite zum nächsten Dorfzentrum, wenn der Spieler in keinem Dorf steht. */
	static final int DORF_REICHWEITE = 192;

	/** Das Ruf-Buch als dauerhaftes Attachment, das den Tod übersteht. */
	public static final AttachmentType<RufBuch> BUCH = AttachmentRegistry.create(
			Schuetzenfest.id("ruf"),
			builder -> builder
					.persistent(RufBuch.CODEC)
					.initializer(() -> RufBuch.LEER)
					.copyOnDeath()
	);

	/** Wann ein Spieler zuletzt einen Dorfbewohner oder das Festpersonal geschlagen hat. */
	private static final Map<UUID, Long> LETZTER_SCHLAG = new HashMap<>();

	private Ruf() {
	}

	// ----- das Dorf des Spielers -----

	/**
	 * Der Schlüssel des Dorfs, in dem der Spieler steht; sonst des nächsten Dorfs innerhalb
	 * von {@link #DORF_REICHWEITE}. Ohne Dorf in der Nähe {@link RufBuch#AUSSERHALB}.
	 */
	public static String dorf(ServerPlayer spieler) {
		BlockPos pos = spieler.blockPosition();
		DorfRegister register = Schuetzendorf.lesen(spieler.level().getServer());
		// The village the player stands in wins. Otherwise the nearest centre within 192 blocks is
		// taken, compared as squared distance (192 * 192 = 36864).
		return register.dorfUm(pos)
				.or(() -> register.doerfer().stream()
						.filter(d -> d.zentrum().distSqr(pos) <= (double) DORF_REICHWEITE * DORF_REICHWEITE)
						.min(Comparator.comparingDouble(d -> d.zentrum().distSqr(pos))))
				.map(d -> RufBuch.schluessel(d.zentrum().asLong()))
				.orElse(RufBuch.AUSSERHALB);
	}

	// ----- das Buch des Spielers -----

	public static RufBuch buch(ServerPlayer spieler) {
		return spieler.getAttachedOrCreate(BUCH);
	}

	/** Das Konto an dem Ort, an dem der Spieler gerade steht. */
	public static RufKonto konto(ServerPlayer spieler) {
		return buch(spieler).konto(dorf(spieler));
	}

	/** Schreibt das Konto an dem Ort, an dem der Spieler steht. */
	private static void schreiben(ServerPlayer spieler, RufKonto konto) {
		// The village is resolved again here. It must be the same one konto used, which holds
		// because both run in the same call.
		spieler.setAttached(BUCH, buch(spieler).mit(dorf(spieler), konto));
	}

	/** Der laufende Spieltag (24000 Ticks) für den Tagesdeckel. */
	static long heute(ServerPlayer spieler) {
		// Day index from game time, for example 30000 ticks gives day 1.
		return spieler.level().getGameTime() / 24000L;
	}

	// ----- Bewegungen -----

	/**
	 * Ändert den Ruf und meldet die tatsächliche Änderung (nach Tagesdeckel und Grenze) samt
	 * Grund; ändert sich nichts, wird nichts gemeldet.
	 */
	public static void aendern(ServerPlayer spieler, RufGrund grund) {
		RufKonto vorher = konto(spieler);
		RufKonto nachher = vorher.mit(grund.punkte, heute(spieler));
		schreiben(spieler, nachher);

		// The difference is taken after the daily cap and the clamp. At -100 a further -5 gives 0,
		// so nothing is shown.
		int diff = nachher.wert() - vorher.wert();
		if (diff != 0) {
			// The message goes to the action bar, not the chat log.
			spieler.sendSystemMessage(Component.translatable(MELDUNG_AENDERUNG,
					(diff > 0 ? "+" : "") + diff, Component.translatable(grund.sprachSchluessel())
			).withStyle(diff > 0 ? ChatFormatting.GREEN : ChatFormatting.RED), true);
		}
	}

	/** Der GM-Griff: setzt den Festruf fest (auf die Grenze geklemmt). Tagesdeckel und Hausverbot bleiben. */
	public static void setzen(ServerPlayer spieler, int wert) {
		schreiben(spieler, konto(spieler).gesetzt(wert));
	}

	/** Erteilt dem Spieler für {@code dauerTicks} Ticks Hausverbot. */
	public static void hausverbotErteilen(ServerPlayer spieler, long dauerTicks) {
		Hausverbot.erteilen(spieler, Security.Grund.SONSTIGES, dauerTicks);
	}

	// ----- Abfragen -----

	/**
	 * Das Gesamtbild in Punkten: ortsgebundener Festruf plus das Mittel der Reputation der
	 * Dorfbewohner in der Nähe, die den Spieler kennen, plus Heldenbonus.
	 */
	public static int gesamt(ServerPlayer spieler) {
		// Villagers with reputation 0 are left out, so strangers do not pull the mean toward 0.
		List<Villager> kennen = spieler.level().getEntitiesOfClass(Villager.class,
				spieler.getBoundingBox().inflate(UMKREIS),
				v -> v.isAlive() && v.getPlayerReputation(spieler) != 0);
		double schnitt = kennen.stream().mapToInt(v -> v.getPlayerReputation(spieler))
				.average().orElse(0.0);
		return RufRechner.gesamt(konto(spieler).wert(), schnitt,
				spieler.hasEffect(MobEffects.HERO_OF_THE_VILLAGE));
	}

	public static RufStufe stufe(ServerPlayer spieler) {
		return RufStufe.von(gesamt(spieler));
	}

	/** Ob der Spieler zum Königsschuss zugelassen ist. */
	public static boolean darfKoenigsschuss(ServerPlayer spieler) {
		return RufRechner.darfKoenigsschuss(stufe(spieler));
	}

	/** Ausdrückliches Hausverbot oder ein Ruf, der für sich schon Hausverbot bedeutet. */
	public static boolean hatHausverbot(ServerPlayer spieler) {
		return Hausverbot.hat(spieler) || RufRechner.hausverbot(stufe(spieler));
	}

	/** Der Preis für diesen Spieler; Basispreise bis 0 bleiben unverändert. */
	public static int preis(ServerPlayer spieler, int basis) {
		return basis <= 0 ? basis : RufRechner.preis(basis, stufe(spieler));
	}

	/** Schreibt die Ruf-Korrektur als Sonderpreis-Differenz in die Angebote eines Händlers. */
	public static void preiseAnpassen(MerchantOffers angebote, ServerPlayer spieler) {
		RufStufe stufe = stufe(spieler);
		for (MerchantOffer angebot : angebote) {
			// Example: base 10 at SCHLECHT gives ceil(12.5) = 13, so the diff is +3.
			int basis = angebot.getBaseCostA().getCount();
			// Differenz zum Grundpreis: akkumuliert nicht über Menüeröffnungen (setter, kein +=).
			angebot.setSpecialPriceDiff(RufRechner.preis(basis, stufe) - basis);
		}
	}

	// ----- der Takt -----

	public static void register() {
		// Schläge gegen Dorfbewohner und Festpersonal; gewertet höchstens einmal je SCHLAG_PAUSE.
		AttackEntityCallback.EVENT.register((spieler, world, hand, ziel, antwort) -> {
			// Hits on the client and by spectators never count.
			if (!world.isClientSide() && spieler instanceof ServerPlayer s && !s.isSpectator()) {
				RufGrund grund = ziel instanceof Villager ? RufGrund.DORFBEWOHNER_GESCHLAGEN
						: ziel instanceof IronGolem g && (Tuersteher.ist(g) || Ordner.ist(g))
								? RufGrund.FESTPERSONAL_GESCHLAGEN : null;
				long jetzt = world.getGameTime();
				// The first hit passes null as the last time.
				if (grund != null && RufTuer.pauseVorbei(LETZTER_SCHLAG.get(s.getUUID()), jetzt, SCHLAG_PAUSE)) {
					// The time is stored only for a hit that counts, so ignored hits do not
					// stretch the pause.
					LETZTER_SCHLAG.put(s.getUUID(), jetzt);
					aendern(s, grund);
				}
			}
			// PASS lets the attack go on as usual.
			return InteractionResult.PASS;
		});

		// Vorfälle der Security: Schlägerei und sonstiger Rauswurf.
		Security.VORFALL.register((world, stoerer, grund) -> {
			if (stoerer instanceof ServerPlayer s) {
				switch (grund) {
					case SCHLAEGEREI -> aendern(s, RufGrund.PRUEGELEI);
					case SONSTIGES -> aendern(s, RufGrund.RAUSWURF);
					case ZECHPRELLEREI -> aendern(s, RufGrund.ZECHPRELLEREI);
					// Enforcing an existing ban leaves the reputation untouched.
					default -> {
					}
				}
			}
		});

		// Ein von einem Spieler getöteter Dorfbewohner.
		ServerLivingEntityEvents.AFTER_DEATH.register((tot, quelle) -> {
			// Only a death whose causing entity is a player counts.
			if (tot instanceof Villager && quelle.getEntity() instanceof ServerPlayer s) {
				aendern(s, RufGrund.DORFBEWOHNER_GETOETET);
			}
		});

		// The map is static and keyed by game time of one world. It is cleared so old times do not
		// carry into the next server start.
		ServerLifecycleEvents.SERVER_STOPPED.register(server -> LETZTER_SCHLAG.clear());

		// Erholung: alle paar Minuten ein Schritt Richtung Neutralität, für alle still.
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			// 6000 ticks at 20 per second is 5 minutes. Each step adds 1, so -100 needs 100 steps,
			// about 500 minutes.
			if (server.getTickCount() % ERHOLUNG_TICKS == 0) {
				erholen(server);
			}
		});

		// "/schuetzenfest ruf" fragt die eigene Stufe ab; "/schuetzenfest ruf <spieler> <wert>"
		// setzt den Ruf und ist Spielleitern vorbehalten.
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, umgebung) ->
				dispatcher.register(Commands.literal("schuetzenfest")
						.then(Commands.literal("ruf")
								.executes(ctx -> {
									ServerPlayer s = ctx.getSource().getPlayerOrException();
									int gesamt = gesamt(s);
									ctx.getSource().sendSuccess(() -> Component.translatable(MELDUNG_STAND,
											Component.translatable(RufStufe.von(gesamt).sprachSchluessel()), gesamt
									), false);
									// The command result is the total and can be negative.
									return gesamt;
								})
								.then(Commands.argument("spieler", EntityArgument.player())
										.requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
										.then(Commands.argument("wert", IntegerArgumentType.integer(RufKonto.MIN, RufKonto.MAX))
												.executes(ctx -> {
													ServerPlayer s = EntityArgument.getPlayer(ctx, "spieler");
													int wert = IntegerArgumentType.getInteger(ctx, "wert");
													setzen(s, wert);
													ctx.getSource().sendSuccess(() -> Component.translatable(MELDUNG_GESETZT,
															s.getDisplayName(), wert), true);
													return 1;
												}))))));
	}

	/** Rückt die schlechten Konten aller Spieler einen Schritt Richtung Neutralität. */
	static void erholen(MinecraftServer server) {
		for (ServerPlayer s : server.getPlayerList().getPlayers()) {
			RufBuch b = buch(s);
			// The attachment is written only when some account is negative.
			if (b.hatSchlechten()) {
				s.setAttached(BUCH, b.erholt());
			}
		}
	}
}
