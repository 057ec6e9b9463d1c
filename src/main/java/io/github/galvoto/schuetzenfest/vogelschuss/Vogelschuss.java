/*
 * Evaluates a shot at a wooden bird on a shooting stand. It finds the stand at the shooter's
 * position, picks a living bird inside the stand's box, ray-tests the bird, checks for blocks in
 * the way and then damages the part that was hit. One static, replaceable TrefferFreigabe is
 * shared by every call: it is asked before shooting and before a part may be damaged, and it is
 * told after each scored shot. When a part falls, a trophy drops, nearby players get an
 * announcement and events fire; if the body falls, the bird is removed. Every path returns a
 * SchussErgebnis of a specific kind.
 */
package io.github.galvoto.schuetzenfest.vogelschuss;

import io.github.galvoto.schuetzenfest.ModSounds;
import io.github.galvoto.schuetzenfest.schuss.Schuss;
import io.github.galvoto.schuetzenfest.schuss.SchussErgebnis;
import io.github.galvoto.schuetzenfest.vogelschuss.kern.TrefferErgebnis;
import io.github.galvoto.schuetzenfest.vogelschuss.kern.VogelTeil;
import io.github.galvoto.schuetzenfest.vogelschuss.kern.Vogelzustand;

import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ablauf des Vogelschusses: Stand erkennen → Vogel am Kasten suchen → Strahltest → Teiltreffer →
 * Abfall mit Trophäe und Durchsage.
 *
 * <p>Ob ein Schütze schießen und ein Teil treffen darf, entscheidet die
 * {@linkplain TrefferFreigabe Treffer-Freigabe}.</p>
 */
public final class Vogelschuss {

	public static final Logger LOGGER = LoggerFactory.getLogger("schuetzenfest/vogelschuss");

	/** Schaden je wirksamem Treffer. */
	public static final int SCHADEN = 1;

	/** Reichweite der Durchsage nach dem Abschuss. */
	private static final double ANSAGE_RADIUS = 64.0;

	/**
	 * Mutable rule shared by all shots; replacing it through setzeTrefferFreigabe affects every
	 * later call.
	 */
	private static TrefferFreigabe freigabe = TrefferFreigabe.STANDARD;

	private Vogelschuss() {
	}

	/**
	 * Ersetzt die Freigabe-Regel.
	 */
	public static void setzeTrefferFreigabe(TrefferFreigabe neu) {
		// Rejecting null keeps freigabe non-null for the unguarded calls in schuss and scharf.
		freigabe = Objects.requireNonNull(neu, "freigabe");
	}

	public static TrefferFreigabe trefferFreigabe() {
		return freigabe;
	}

	/**
	 * Wertet einen Schuss aus. Steht der Schütze außerhalb eines Standes, erhält er die Mängel der
	 * nächsten Auflage gemeldet; steht kein lebender Vogel im Kasten, bleibt der Schuss ohne Wirkung.
	 */
	public static SchussErgebnis schuss(Schuss schuss) {
		var level = schuss.level();
		var schuetze = schuss.schuetze();

		var stand = Schiessstand.standAm(level, schuetze.position());
		if (stand.isEmpty()) {
			// Outside a stand, only the first defect of the nearest rest is reported; with no rest
			// nearby or no defects, the shooter gets no message.
			Schiessstand.naechsteAuflage(level, schuetze.position())
					.map(naheAuflage -> Schiessstand.pruefen(level, naheAuflage).maengel())
					.filter(maengel -> !maengel.isEmpty())
					.ifPresent(maengel -> schuetze.sendSystemMessage(Schiessstand.meldung(maengel.getFirst())));
			return SchussErgebnis.von(SchussErgebnis.Art.KEIN_STAND);
		}
		var auflage = stand.get().auflage();
		var kasten = stand.get().kasten();

		// The box is inflated by 0.25 on each side so a bird overlapping its edge still counts; if
		// several match, only the first in the list is shot at.
		var voegel = level.getEntitiesOfClass(HolzvogelEntity.class, new AABB(kasten).inflate(0.25),
				v -> v.isAlive());
		if (voegel.isEmpty()) {
			return SchussErgebnis.von(SchussErgebnis.Art.KEIN_VOGEL);
		}
		var vogel = voegel.getFirst();

		if (!freigabe.darfSchiessen(schuetze, vogel)) {
			return SchussErgebnis.von(SchussErgebnis.Art.NICHT_FREIGEGEBEN);
		}

		// geschossen is reported for every shot that reaches scharf, misses included, but not when
		// the stand, the bird or the permission is lacking.
		var ergebnis = scharf(schuss, level, schuetze, vogel, auflage, kasten);
		freigabe.geschossen(schuetze, vogel);
		return ergebnis;
	}

	private static SchussErgebnis scharf(Schuss schuss, ServerLevel level, ServerPlayer schuetze,
			HolzvogelEntity vogel, BlockPos auflage, BlockPos kasten) {
		Optional<Vogelzustand.Treffpunkt> treffpunkt = vogel.strahlTest(schuss.start(), schuss.richtung(),
				schuss.reichweite());
		if (treffpunkt.isEmpty()) {
			return SchussErgebnis.von(SchussErgebnis.Art.DANEBEN);
		}
		// The hit point is start plus direction scaled by t; for example, start (0,64,0),
		// direction (1,0,0) and t 5 give (5,64,0).
		var punkt = schuss.start().add(schuss.richtung().scale(treffpunkt.get().t()));

		// The block test runs only from the muzzle to the hit point, so blocks behind the bird
		// never count.
		if (blockiert(level, schuss, punkt, auflage, kasten)) {
			return SchussErgebnis.von(SchussErgebnis.Art.DANEBEN);
		}

		var teil = treffpunkt.get().teil();
		Component teilName = Component.translatable(teil.sprachSchluessel());
		// An ineffective hit only gives 3 splinters and a lower-pitched sound; it deals no damage
		// and skips the part check.
		if (!treffpunkt.get().wirksam()) {
			splitter(level, punkt, 3);
			level.playSound(null, punkt.x, punkt.y, punkt.z, ModSounds.VOGEL_TREFFER, SoundSource.BLOCKS, 2.0F,
					0.7F);
			return SchussErgebnis.treffer(SchussErgebnis.Art.WIRKUNGSLOS, punkt, teilName);
		}

		// The part check comes after the effectiveness check, so a locked part still reports its
		// point and name.
		if (!freigabe.teilFreigegeben(schuetze, vogel, teil)) {
			return SchussErgebnis.treffer(SchussErgebnis.Art.TEIL_GESPERRT, punkt, teilName);
		}

		var ergebnis = vogel.treffer(teil, SCHADEN);
		// A falling part produces 24 splinters, an ordinary hit 6.
		splitter(level, punkt, ergebnis.abgefallen() ? 24 : 6);
		level.playSound(null, punkt.x, punkt.y, punkt.z, trefferKlang(ergebnis), SoundSource.BLOCKS, 4.0F,
				1.0F);

		// GETROFFEN fires for every damaging hit, before teilAbgefallen fires TEIL_ABGEFALLEN.
		VogelEvents.GETROFFEN.invoker().getroffen(schuetze, vogel, ergebnis);

		if (ergebnis.abgefallen()) {
			teilAbgefallen(level, schuetze, vogel, ergebnis, teilName);
			return SchussErgebnis.treffer(SchussErgebnis.Art.TEIL_ABGEFALLEN, punkt, teilName);
		}
		return SchussErgebnis.treffer(SchussErgebnis.Art.TREFFER, punkt, teilName);
	}

	/**
	 * Der Klang richtet sich nach der Bedeutung des Treffers: ein einfacher Treffer, ein abgefallenes
	 * Teil oder der Königsschuss, wenn der Rumpf fällt.
	 */
	static SoundEvent trefferKlang(TrefferErgebnis ergebnis) {
		if (!ergebnis.abgefallen()) {
			return ModSounds.VOGEL_TREFFER;
		}
		// For example, a fallen RUMPF gives the king's-shot sound, and any other fallen part gives
		// VOGEL_TEIL_AB.
		return ergebnis.teil() == VogelTeil.RUMPF ? ModSounds.VOGEL_KOENIGSSCHUSS : ModSounds.VOGEL_TEIL_AB;
	}

	/**
	 * Folgen eines Abschusses: Trophäe fallen lassen, Durchsage an Spieler in der Nähe, Event auslösen
	 * und, wenn der Rumpf gefallen ist, Tusch spielen und den Vogel entfernen.
	 */
	static void teilAbgefallen(ServerLevel level, LivingEntity schuetze, HolzvogelEntity vogel,
			TrefferErgebnis ergebnis, Component teilName) {
		// The trophy records the shooter's plain name string and the current year.
		var preis = Trophaee.erstellen(ergebnis.teil(), schuetze.getName().getString(),
				Trophaee.aktuellesJahr());
		trophaeeFallenLassen(level, vogel, ergebnis.teil(), preis);

		Component ansage = Component.translatable("meldung.schuetzenfest.vogel.teil_abgeschossen",
				schuetze.getDisplayName(), teilName);
		for (ServerPlayer spieler : level.players()) {
			// Squared distances are compared against 64² = 4096, so a player exactly 64 blocks
			// away still hears the announcement.
			if (spieler.distanceToSqr(vogel) <= ANSAGE_RADIUS * ANSAGE_RADIUS) {
				spieler.sendSystemMessage(ansage);
			}
		}

		LOGGER.info("{} hat {} abgeschossen", schuetze.getName().getString(), ergebnis.teil().id());

		VogelEvents.TEIL_ABGEFALLEN.invoker().teilAbgefallen(schuetze, vogel, ergebnis);

		// The bird's state is read after the hit; the fanfare uses the bird's position, so it must
		// play before discard removes the entity.
		if (vogel.zustand().rumpfGefallen()) {
			level.playSound(null, vogel.getX(), vogel.getY(), vogel.getZ(), ModSounds.FEST_TUSCH,
					net.minecraft.sounds.SoundSource.RECORDS, 4.0F, 1.0F);
			vogel.discard();
		}
	}

	private static void trophaeeFallenLassen(ServerLevel level, HolzvogelEntity vogel, VogelTeil teil,
			ItemStack preis) {
		var mitte = vogel.teilMitte(teil);
		var vorn = vogel.vorwaerts().scale(0.6);
		// The item spawns 0.6 in front of the part's centre horizontally, at the same height, and
		// moves at 0.2 of that offset sideways and 0.1 upward.
		var item = new ItemEntity(level, mitte.x + vorn.x, mitte.y, mitte.z + vorn.z, preis, vorn.x * 0.2,
				0.1, vorn.z * 0.2);
		// An unlimited lifetime keeps the trophy from despawning while it lies uncollected.
		item.setUnlimitedLifetime();
		item.setDefaultPickUpDelay();
		level.addFreshEntity(item);
		TrophaeenSchutz.schuetzen(level, item);
	}

	/**
	 * Bremst der erste Block auf dem Weg vom Lauf zum Ziel den Schuss? Auflage, Kasten und der Block
	 * über dem Kasten zählen nicht – sie gehören zum Stand.
	 */
	private static boolean blockiert(ServerLevel level, Schuss schuss, Vec3 punkt, BlockPos auflage,
			BlockPos kasten) {
		// The test uses collision shapes, ignores fluids and passes the shooter as the context
		// entity.
		BlockHitResult hit = level.clip(new ClipContext(schuss.start(), punkt, ClipContext.Block.COLLIDER,
				ClipContext.Fluid.NONE, schuss.schuetze()));
		if (hit.getType() != HitResult.Type.BLOCK) {
			return false;
		}
		BlockPos pos = hit.getBlockPos();
		// Hitting the rest, the box or the block above the box counts as unobstructed, because
		// those blocks belong to the stand.
		return !pos.equals(auflage) && !pos.equals(kasten) && !pos.equals(kasten.above());
	}

	private static void splitter(ServerLevel level, Vec3 punkt, int anzahl) {
		// Oak-plank particles are spread 0.1 along each axis at speed 0.05.
		level.sendParticles(
				new BlockParticleOption(ParticleTypes.BLOCK, Blocks.OAK_PLANKS.defaultBlockState()),
				punkt.x, punkt.y, punkt.z, anzahl, 0.1, 0.1, 0.1, 0.05);
	}
}
