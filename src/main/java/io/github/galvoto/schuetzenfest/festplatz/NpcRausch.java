package io.github.galvoto.schuetzenfest.festplatz;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.dorf.Schuetzendorf;

import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.phys.Vec3;

/**
 * Der Rausch der Dorfbewohner.
 *
 * <p>Der Zustand sitzt als persistenter Anhang an den Dorfbewohnern und überlebt so den
 * Serverneustart. Einmal pro Sekunde werden Kater, Ausnüchterung und Wirkungen geprüft.
 */
public final class NpcRausch {

	/** Der gespeicherte Rausch eines Dorfbewohners. */
	public static final AttachmentType<Rausch> RAUSCH = AttachmentRegistry.create(
		Schuetzenfest.id("rausch"), builder -> builder.persistent(Rausch.CODEC));

	/** Modifikator, der betrunkenen Dorfbewohnern die Folgereichweite halbiert. */
	static final Identifier WAHRNEHMUNG = Schuetzenfest.id("rausch_wahrnehmung");

	private NpcRausch() {}

	/**
	 * A missing attachment reads as NUECHTERN without attaching anything.
	 */
	public static Rausch rausch(Villager villager) {
		Rausch gespeichert = villager.getAttached(RAUSCH);
		return gespeichert != null ? gespeichert : Rausch.NUECHTERN;
	}

	/** Ein Dorfbewohner hat ein Getränk ausgetrunken; nur alkoholische zählen. */
	public static void ausgetrunken(Villager v, Getraenk sorte) {
		if (!FestplatzConfig.aktuell().angeheitert()) return;
		// Client-side levels and non-alcoholic drinks leave the state untouched, as does the
		// disabled option above.
		if (!(v.level() instanceof ServerLevel level) || !(sorte.alkoholisch())) return;

		v.setAttached(RAUSCH, rausch(v).getrunken(sorte.alkoholisch(),
			level.getGameTime(), Schuetzendorf.heute(level.getServer()))
		);
	}

	/** Ob der Dorfbewohner noch ein Bier nimmt. */
	public static boolean trinktNoch(Villager villager) {
		return rausch(villager).biere() < RauschRegeln.TRINKT_BIS;
	}

	// --- die Sekunde ---

	private static void sekunde(MinecraftServer server) {
		if (!FestplatzConfig.aktuell().angeheitert()) return;
		long heute = Schuetzendorf.heute(server);
		// Sobering time in ticks: 10 minutes give 20 * 60 * 10 = 12000.
		long abbau = 20L * 60 * FestplatzConfig.aktuell().npcAusnuechternMinuten();
		for (ServerLevel level : server.getAllLevels()) {
			// Only living villagers carrying an attachment are checked, so sober ones cost
			// nothing.
			for (Villager v : level.getEntities(EntityTypes.VILLAGER,
					x -> x.isAlive() && x.hasAttached(RAUSCH))) {
				pruefen(level, v, level.getGameTime(), heute, abbau);
			}
		}
	}

	/**
	 * Eine Prüfrunde: Kater, Ausnüchterung, Wirkungen, Kotzen. Ist der Dorfbewohner wieder ganz
	 * nüchtern, fällt der Zustand ab.
	 */
	public static void pruefen(ServerLevel level, Villager villager, long jetzt, long heute,
			long abbauTicks) {
		Rausch alt = villager.getAttached(RAUSCH);
		if (alt == null) return;

		// r is the working copy; alt stays for the change check at the end.
		Rausch r = alt;

		// The hangover is handled before sobering, from the recorded peak, and the tipsy effect is
		// removed.
		if (r.katerFaellig(heute)) {
			RauschRegeln.Kater k = RauschRegeln.kater(r.spitze());
			if (k.da()) {
				villager.addEffect(new MobEffectInstance(Angeheitert.KATER, k.dauer(), 0, false, false, true));
				wirkung(villager, MobEffects.SLOWNESS, k.langsamkeit(), k.dauer());
				wirkung(villager, MobEffects.WEAKNESS, k.schwaeche(), k.dauer());
			}
			villager.removeEffect(Angeheitert.ANGEHEITERT);
			r = r.nachKater();
		}

		// The stage comes from the sobered state, not from the stored one.
		r = r.ausnuechtern(jetzt, abbauTicks);
		RauschRegeln.Stufe stufe = r.stufe();

		// Eingeschränkte Wahrnehmung ab BESOFFEN.
		wahrnehmung(villager, stufe.ordinal() >= RauschRegeln.Stufe.BESOFFEN.ordinal());

		if (stufe != RauschRegeln.Stufe.NUECHTERN) {
			// 60 ticks outlasts the 20-tick gap between checks, so the effect stays continuous.
			// Amplifier is the stage ordinal minus one, capped at 3.
			villager.addEffect(new MobEffectInstance(Angeheitert.ANGEHEITERT, 60,
				Math.min(3, stufe.ordinal() - 1), false, false, true));
		}

		wirkung(villager, MobEffects.SLOWNESS, RauschRegeln.langsamkeit(stufe), 60);

		RandomSource zufall = villager.getRandom();
		// Ab BESOFFEN dreht er den Kopf zufällig und wankt am Boden; als Mitfahrer nicht.
		if (stufe.ordinal() >= RauschRegeln.Stufe.BESOFFEN.ordinal() && !villager.isPassenger()) {
			// Turns the head by up to 35 degrees either way each check.
			float blick = villager.getYHeadRot() + (zufall.nextFloat() - 0.5f) * 70f;
			villager.setYHeadRot(blick);
			if (villager.onGround()) {
				// For example, ordinal 3 gives 0.1, a push of up to ±0.05 on each horizontal axis.
				double staerke = 0.05 * (stufe.ordinal() - 1);
				villager.push((zufall.nextDouble() - 0.5) * staerke, 0.0,
					(zufall.nextDouble() - 0.5) * staerke);
			}
		}

		if (r.darfKotzen(jetzt)) {
			kotzen(level, villager);
			// Next vomit allowed 800 to 1600 ticks later; nextLong excludes its upper bound, hence
			// 1601.
			r = r.gekotzt(jetzt, ThreadLocalRandom.current().nextLong(800, 1601));
		}

		// Absolut betrunken: geschwächt und auf höchstens 4 Lebenspunkte gedrückt.
		if (stufe == RauschRegeln.Stufe.ABSOLUT) {
			wirkung(villager, MobEffects.WEAKNESS, 1, 60);
			// Applied again every check, so healing cannot lift health above 4 while ABSOLUT.
			if (villager.getHealth() > 4.0f) villager.setHealth(4.0f);
			r = r.mitGeschwaecht(true);
		} else if (r.geschwaecht()) {
			// Danach langsam heilen, bis die Lebenspunkte wieder voll sind.
			if (jetzt % 200 < 20) villager.heal(1.0f);
			// With checks 20 ticks apart, about one in ten lands in the heal window, roughly 1
			// health per 200 ticks. The flag stays until health is full.
			if (villager.getHealth() >= villager.getMaxHealth()) {
				r = r.mitGeschwaecht(false);
			}
		}

		// Ganz nüchtern: Anhang entfernen, sonst nur bei Änderung speichern.
		if (r.biere() == 0 && r.spitze() == 0 && !r.geschwaecht()) {
			// The modifier was already cleared earlier in this run. Without the attachment the
			// villager drops out of the per-second scan.
			villager.removeAttached(RAUSCH);
		} else if (!r.equals(alt)) {
			// Record equality skips the write when nothing changed.
			villager.setAttached(RAUSCH, r);
		}
	}

	private static void wirkung(Villager v, Holder<MobEffect> effekt, int stufe, int dauer) {
		// A negative level means no effect. Particles and icon are hidden.
		if (stufe >= 0) {
			v.addEffect(new MobEffectInstance(effekt, dauer, stufe, false, false, false));
		}
	}

	private static void wahrnehmung(Villager v, boolean eingeschraenkt) {
		AttributeInstance reichweite = v.getAttribute(Attributes.FOLLOW_RANGE);
		if (reichweite == null) return;
		if (eingeschraenkt) {
			// Multiplies the total by 0.5, e.g. 48 becomes 24. addOrUpdate keeps a single modifier
			// despite per-second calls. Being transient it is not saved, and the next check after
			// loading adds it again.
			reichweite.addOrUpdateTransientModifier(new AttributeModifier(WAHRNEHMUNG, -0.5,
				AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
		} else {
			reichweite.removeModifier(WAHRNEHMUNG);
		}
	}

	/** Bleibt stehen, neigt den Kopf und kotzt Schleimpartikel vor sich. */
	static void kotzen(ServerLevel level, Villager villager) {
		// Stopping navigation keeps it standing; a pitch of 40 tilts the head down.
		villager.getNavigation().stop();
		villager.setXRot(40f);

		// Partikel ein Stück vor dem Kopf, in Blickrichtung.
		Vec3 blick = Vec3.directionFromRotation(0f, villager.getYHeadRot());
		// Pitch 0 keeps the direction horizontal. Particles appear 0.5 blocks ahead and 0.3 below
		// eye height.
		level.sendParticles(ParticleTypes.ITEM_SLIME,
			villager.getX() + blick.x * 0.5, villager.getEyeY() - 0.3, villager.getZ() + blick.z * 0.5,
			12, 0.1, 0.05, 0.1, 0.05);
		level.playSound(null, villager.blockPosition(), SoundEvents.PLAYER_BURP,
			SoundSource.NEUTRAL, 1.0f, 0.5f);
	}

	static void register() {
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			// Einmal pro Sekunde, gegen Tick 0 versetzt.
			if (server.getTickCount() % 20 == 17) sekunde(server);
		});
	}
}
