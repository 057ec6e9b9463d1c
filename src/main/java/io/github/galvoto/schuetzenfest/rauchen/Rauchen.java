package io.github.galvoto.schuetzenfest.rauchen;

import com.mojang.serialization.Codec;

import io.github.galvoto.schuetzenfest.ModSounds;
import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.dorf.Schuetzendorf;
import io.github.galvoto.schuetzenfest.festplatz.Dienst;
import io.github.galvoto.schuetzenfest.festplatz.FestplatzConfig;
import io.github.galvoto.schuetzenfest.festplatz.FestplatzItems;
import io.github.galvoto.schuetzenfest.wertmarke.Wertmarken;

import java.util.Comparator;
import java.util.Optional;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Rauchen auf dem Festplatz: Jeder Dorfbewohner raucht nach seinem eigenen Takt aus
 * seinem eigenen Vorrat ({@link Raucher}) und verschenkt Zigaretten an Spieler und
 * Nachbarn. Spieler bekommen einen Rauchpegel ({@link RauchPegel}) und husten.
 */
public final class Rauchen {

	/**
	 * Static members only.
	 */
	private Rauchen() {
	}

	// --- Meldungen --------------------------------------------------------------------

	/** Ein Dorfbewohner hat dem Spieler eine Zigarette geschenkt. */
	public static final String GESCHENKT = "meldung.schuetzenfest.zigarette.geschenkt";

	public static final String VERSCHENKT = "meldung.schuetzenfest.zigarette.verschenkt";

	/** Der Vorrat des Dorfbewohners ist voll. */
	public static final String GENUG = "meldung.schuetzenfest.zigarette.genug";

	/** Ein Hustenstoß im Overlay. */
	public static final String HUSTEN = "meldung.schuetzenfest.zigarette.husten";
	public static final String HUSTEN_STARK = "meldung.schuetzenfest.zigarette.husten_stark";

	// --- Was am Stack hängt -----------------------------------------------------------

	/** Anzahl Zigaretten am Stack. */
	public static final DataComponentType<Integer> ZIGARETTEN = Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE,
			Schuetzenfest.id("zigaretten"),
			DataComponentType.<Integer>builder().persistent(Codec.intRange(0, RauchRegeln.ZIGARETTEN_STAPEL))
					.networkSynchronized(ByteBufCodecs.VAR_INT).build());

	/** Der Steckbrief eines Dorfbewohners. */
	public static final AttachmentType<Raucher> RAUCHER = AttachmentRegistry.create(
			Schuetzenfest.id("raucher"), builder -> builder.persistent(Raucher.CODEC));

	/** Wie stark ein Spieler gerade angeraucht ist — am Spieler. */
	public static final AttachmentType<RauchPegel> PEGEL = AttachmentRegistry.create(
			Schuetzenfest.id("rauch_pegel"), builder -> builder.persistent(RauchPegel.CODEC));

	// --- Eigenschaften ----------------------------------------------------------------

	/**
	 * Der Steckbrief eines Dorfbewohners. Fehlt er, wird er auf dem Server beim ersten
	 * Zugriff ausgewürfelt und angehängt; sonst bleibt es bei {@code null}.
	 */
	public static Raucher raucher(Villager v) {
		// The profile is rolled only on the server. On the client, or before the first server
		// access, callers get null and must handle it.
		Raucher r = v.getAttached(RAUCHER);
		if (r == null && v.level() instanceof ServerLevel level) {
			// Today's village day becomes nachschubTag, so a fresh profile gets no restock on the
			// day it is created.
			r = Raucher.neu(ThreadLocalRandom.current(), level.getGameTime(), Schuetzendorf.heute(level.getServer()));
			v.setAttached(RAUCHER, r);
		}
		return r;
	}

	/** Die Zigarette in der Haupthand? */
	static boolean zigaretteInDerHand(LivingEntity e) {
		return e.getMainHandItem().is(FestplatzItems.ZIGARETTE);
	}

	/** Der Rauch, der vor dem Mund aufsteigt. */
	static void rauch(ServerLevel level, LivingEntity wer, int menge) {
		Vec3 blick = wer.getLookAngle();
		// Only the horizontal part of the look direction is used: 0.35 blocks ahead and 0.1 below
		// eye height.
		level.sendParticles(ParticleTypes.SMOKE, wer.getX() + blick.x * 0.35, wer.getEyeY() - 0.1,
				wer.getZ() + blick.z * 0.35, menge, 0.04, 0.04, 0.04, 0.005);
	}

	// --- Vom Spieler an den Dorfbewohner ----------------------------------------------

	/**
	 * Der Spieler gibt einem Dorfbewohner eine Zigarette aus dem Stapel in der Hand,
	 * ein Item je Klick.
	 *
	 * @return ob eine Zigarette abgenommen wurde
	 */
	public static boolean vomSpielerGeben(ServerPlayer spieler, Villager v, ItemStack zigaretten) {
		Raucher r = raucher(v);
		// A missing profile or a full supply (MAX_VORRAT, 10) refuses the gift, and nothing is
		// taken from the stack.
		if (r == null || r.vorrat() >= RauchRegeln.MAX_VORRAT) {
			spieler.sendOverlayMessage(Component.translatable(GENUG, v.getDisplayName()));
			return false;
		}
		v.setAttached(RAUCHER, r.vomSpieler());
		zigaretten.consume(1, spieler);
		ServerLevel level = (ServerLevel) v.level();
		level.sendParticles(ParticleTypes.HAPPY_VILLAGER, v.getX(), v.getEyeY() + 0.3, v.getZ(), 3, 0.2, 0.1, 0.2, 0.0);
		level.playSound(null, v.blockPosition(), SoundEvents.VILLAGER_YES, SoundSource.NEUTRAL, 0.8F, 1.0F);
		return true;
	}

	/** Der Spieler hat eine Zigarette aufgeraucht: sein Pegel steigt. */
	public static void geraucht(ServerPlayer spieler) {
		long jetzt = spieler.level().getGameTime();
		// A player without an attached level starts from LEER, that is 0.
		RauchPegel p = spieler.getAttachedOrElse(PEGEL, RauchPegel.LEER);
		spieler.setAttached(PEGEL, p.geraucht(jetzt));
	}

	// --- Husten -----------------------------------------------------------------------

	/**
	 * Ein Hustenstoß mit Geräusch; Dorfbewohner husten tiefer. Spieler bekommen eine
	 * Meldung, bei einem harten Anfall dazu Langsamkeit und Übelkeit.
	 */
	public static void husten(ServerLevel level, LivingEntity wer, boolean anfall) {
		// Villagers cough at 0.85 times the pitch. The random factor below adds a spread of 0.9 to
		// 1.1.
		float hoehe = wer instanceof Villager ? 0.85F : 1.0F;
		// Jeder Stoß klingt etwas anders: leicht zufällige Tonhöhe.
		level.playSound(null, wer.blockPosition(), ModSounds.RAUCHEN_HUSTEN, wer.getSoundSource(),
				0.9F, hoehe * (0.9F + 0.2F * ThreadLocalRandom.current().nextFloat()));
		if (wer instanceof ServerPlayer spieler) {
			spieler.sendOverlayMessage(Component.translatable(anfall ? HUSTEN_STARK : HUSTEN));
			if (anfall) {
				int d = RauchRegeln.HUSTEN_ANFALL_DAUER;
				// Slowness amplifier 1 for 80 ticks. Nausea lasts 40 ticks longer (120), so it
				// outlasts the slowness.
				spieler.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, d, 1, false, false, true));
				spieler.addEffect(new MobEffectInstance(MobEffects.NAUSEA, d + 20 * 2, 0, false, false, true));
			}
		}
	}

	/**
	 * Runs once per second, so hustChance is used directly as a chance per roll.
	 */
	private static void spieler(ServerPlayer s, long jetzt) {
		RauchPegel p = s.getAttached(PEGEL);
		if (p == null) {
			return;
		}
		// Once the level has fully decayed, the attachment is removed and the player carries no
		// stale level.
		if (p.leer(jetzt)) {
			s.removeAttached(PEGEL);
			return;
		}
		// Dead or spectating players do not cough, but their level keeps decaying.
		if (s.isAlive() && !s.isSpectator() && ThreadLocalRandom.current().nextDouble() < p.hustChance(jetzt)) {
			husten(s.level(), s, p.stufe(jetzt) >= 2);
		}
	}

	// --- Die Schlaufe -----------------------------------------------------------------

	private static void sekunde(MinecraftServer server) {
		// Config and village day are read once per pass and shared by every level.
		boolean an = FestplatzConfig.aktuell().npcRauchen();
		long heute = Schuetzendorf.heute(server);
		for (ServerLevel level : server.getAllLevels()) {
			long jetzt = level.getGameTime();
			for (ServerPlayer s : level.players()) {
				spieler(s, jetzt);
			}
			for (Villager v : level.getEntities(EntityTypes.VILLAGER,
					x -> x.isAlive() && !x.isBaby())) {
				dorfbewohner(level, v, jetzt, heute, an);
			}
		}
	}

	/**
	 * Ein Dorfbewohner in seinem Takt: anzünden oder weglegen, schenken, husten.
	 */
	static void dorfbewohner(ServerLevel level, Villager v, long jetzt, long heute, boolean an) {
		Raucher r = raucher(v);
		if (r == null) {
			return;
		}
		// An einem neuen Dorftag kauft ein Raucher nach.
		Raucher neu = r.nachschub(heute);
		// Lighting, gifting and smoking on all need this. Asleep, on duty or switched off means
		// no.
		boolean darf = an && !v.isSleeping() && !Dienst.imDienst(v);
		if (neu.raucht(jetzt)) {
			// Wer nicht darf (abgeschaltet, schlafend oder im Dienst), macht die Zigarette aus.
			if (!darf) {
				neu = neu.ausmachen(jetzt);
			} else if (zigaretteInDerHand(v) && (jetzt / 20L) % 2L == 0L) {
				// Jede zweite Sekunde steigt Rauch auf.
				rauch(level, v, 1);
			} else if (zigaretteInDerHand(v) && ThreadLocalRandom.current().nextDouble() < RauchRegeln.HUSTEN_CHANCE_DORFBEWOHNER) {
				husten(level, v, false);
			}
		}
		// Ist die Zigarette aus, verschwindet sie aus der Hand; danach zündet er
		// vielleicht die nächste an oder verschenkt eine.
		if (!neu.raucht(jetzt)) {
			// Only a cigarette is removed from the hand. Any other held item stays, and it then
			// blocks lighting, which needs an empty main hand.
			if (zigaretteInDerHand(v)) {
				v.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
			}
			ThreadLocalRandom zufall = ThreadLocalRandom.current();
			if (darf && v.getMainHandItem().isEmpty() && neu.kannAnzuenden(jetzt)
					&& zufall.nextDouble() < RauchRegeln.ANZUEND_CHANCE) {
				// The pause is drawn from 3600 to 9600 ticks inclusive and counted from the end of
				// burning. At jetzt 1000 with pause 3600, naechste becomes 4800.
				neu = neu.anzuenden(jetzt, zufall.nextLong(RauchRegeln.PAUSE_MIN, RauchRegeln.PAUSE_MAX + 1));
				v.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(FestplatzItems.ZIGARETTE));
				// Das Anzünden ist zu hören.
				level.playSound(null, v.blockPosition(), SoundEvents.FLINTANDSTEEL_USE, SoundSource.NEUTRAL, 0.4F, 1.4F);
				rauch(level, v, 2);
			} else if (darf && neu.kannSchenken(jetzt) && zufall.nextDouble() < RauchRegeln.SCHENK_CHANCE) {
				// Gifting is only tried in a second when no cigarette was lit, so both never
				// happen together.
				neu = schenken(level, v, neu, jetzt);
			}
		}
		// The attachment is written only when the record changed, not every second.
		if (!neu.equals(r)) {
			v.setAttached(RAUCHER, neu);
		}
	}

	/**
	 * Ein Dorfbewohner verschenkt eine Zigarette: zuerst an den nächsten Spieler in
	 * Reichweite, der sie als Item bekommt, sonst an einen Nachbarn ohne Vorrat. Findet
	 * er niemanden, bleibt sein Steckbrief, wie er war.
	 */
	public static Raucher schenken(ServerLevel level, Villager geber, Raucher r, long jetzt) {
		// Squared distances are compared: 3 blocks gives 9.
		double max = RauchRegeln.SCHENK_ABSTAND * RauchRegeln.SCHENK_ABSTAND;
		// The nearest eligible player always takes precedence over neighbouring villagers.
		Optional<ServerPlayer> spieler = level.players().stream()
				.filter(s -> !s.isSpectator() && s.isAlive() && s.distanceToSqr(geber) <= max)
				.min(Comparator.comparingDouble(s -> s.distanceToSqr(geber)));
		if (spieler.isPresent()) {
			ServerPlayer s = spieler.get();
			Wertmarken.geben(s, new ItemStack(FestplatzItems.ZIGARETTE));
			s.sendOverlayMessage(Component.translatable(GESCHENKT, geber.getDisplayName()));
			uebergabe(level, geber, s);
			return r.verschenkt(jetzt);
		}
		// The inflated box only narrows the search. The squared-distance check keeps it to a
		// 3-block radius.
		Optional<Villager> nachbar = level.getEntitiesOfClass(Villager.class,
						geber.getBoundingBox().inflate(RauchRegeln.SCHENK_ABSTAND),
						x -> x != geber && x.isAlive() && !x.isBaby() && !x.isSleeping()
								&& x.distanceToSqr(geber) <= max)
				.stream()
				.filter(x -> {
					// This may roll and attach a profile for a neighbour seen for the first time.
					Raucher n = raucher(x);
					return n != null && n.kannBekommen(jetzt);
				})
				.min(Comparator.comparingDouble(x -> x.distanceToSqr(geber)));
		if (nachbar.isEmpty()) {
			return r;
		}
		Villager n = nachbar.get();
		// raucher(n) is not null here, because the filter above already required a profile.
		n.setAttached(RAUCHER, raucher(n).bekommt(jetzt));
		uebergabe(level, geber, n);
		return r.verschenkt(jetzt);
	}

	/** Der Geber schaut den Nehmer an; dazu Partikel und Geräusch. */
	private static void uebergabe(ServerLevel level, Villager geber, LivingEntity nehmer) {
		geber.getLookControl().setLookAt(nehmer);
		level.sendParticles(ParticleTypes.HAPPY_VILLAGER, nehmer.getX(), nehmer.getEyeY() + 0.3, nehmer.getZ(), 3, 0.2, 0.1, 0.2, 0.0);
		level.playSound(null, nehmer.blockPosition(), SoundEvents.ITEM_PICKUP, SoundSource.NEUTRAL, 0.6F, 1.2F);
	}

	public static void register() {
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			// Runs once every 20 ticks, at offset 13 within each second.
			if (server.getTickCount() % 20 == 13) {
				sekunde(server);
			}
		});
		// Stirbt ein Dorfbewohner mit Zigarette in der Hand, verschwindet sie, statt fallen gelassen zu werden.
		ServerLivingEntityEvents.ALLOW_DEATH.register((entity, quelle, schaden) -> {
			if (entity instanceof Villager v && zigaretteInDerHand(v)) {
				v.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
			}
			// Death is never prevented here. Only the held cigarette is cleared.
			return true;
		});
	}
}
