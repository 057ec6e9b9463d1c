package io.github.galvoto.schuetzenfest.kirmes;

import io.github.galvoto.schuetzenfest.festplatz.Dienst;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Ein einsitziger Autoscooter. Ein Spieler lenkt ihn mit den Richtungstasten, ein mitfahrender
 * Dorfbewohner fährt vorwärts und lenkt zufällig; auf der Fahrbahn rempeln sich die Wagen an.
 * Ein leerer Wagen neben der Bahn setzt sich auf die nächste freie Fahrbahn zurück. Ob Dorfbewohner
 * mitfahren, entscheidet die Einstellung {@code dorfbewohnerFahrenMit}.
 */
public class AutoscooterWagen extends Mob {

	/** so viele Farben gibt es für den Wagen. */
	public static final int FARBEN = 6;

	/**
	 * Colour index, synced to the client; farbe() and setFarbe() keep it in 0 to FARBEN-1.
	 */
	private static final EntityDataAccessor<Integer> FARBE = SynchedEntityData.defineId(AutoscooterWagen.class, EntityDataSerializers.INT);

	/** alle so viele Takte sucht der Wagen einen Dorfbewohner zum Mitfahren. */
	private static final int DORF_TAKT = 40;
	/** so lange darf ein Dorfbewohner nach seiner Fahrt nicht wieder einsteigen (60 Sekunden). */
	private static final int DORF_PAUSE = 1200;

	/** so viele Takte lang spielt ein Wagen keinen zweiten Rempelton. */
	private static final int KLANG_PAUSE = 8;

	/** alle so viele Takte versucht ein leerer Wagen neben der Bahn, sich zurück auf sie zu setzen. */
	private static final int HEIM_TAKT = 20;
	/** so weit sucht er ringsum nach einer Fahrbahn. */
	private static final int HEIM_WEITE = 10;

	/** die eigene Fahrt in Blöcken je Tick. */
	private double tempo;
	/** wohin ein Rempler ihn schiebt; klingt jeden Takt ab. */
	private Vec3 stoss = Vec3.ZERO;
	/**
	 * Ticks until the next bump sound may play. klang() sets it to KLANG_PAUSE, and fahren()
	 * counts it down once per tick.
	 */
	private int klangPause;
	/** wie lange ein fahrender Dorfbewohner noch in dieselbe Richtung lenkt. */
	private int lenkZeit;
	/**
	 * -1 steers left, 0 straight, 1 right; it is only read while a villager drives.
	 */
	private int lenkRichtung;
	/** seit wann ein Dorfbewohner fährt ({@code -1}: nach dem Aussteigen). */
	private int dorfSeit = -1;
	/** Dorfbewohner, die bis zum jeweiligen Takt nicht wieder einsteigen. */
	private final Map<UUID, Integer> dorfPause = new HashMap<>();

	/**
	 * setSilent mutes only the mob's own sounds; bump and break sounds go through level.playSound
	 * and still play.
	 */
	public AutoscooterWagen(EntityType<? extends AutoscooterWagen> type, Level level) {
		super(type, level);
		setNoAi(true);
		setNoGravity(true);
		setPersistenceRequired();
		setSilent(true);
		// The colour is rolled only on the server; the client receives it through the synced data.
		if (!level.isClientSide()) {
			entityData.set(FARBE, random.nextInt(FARBEN));
		}
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Mob.createMobAttributes()
			.add(Attributes.MAX_HEALTH, 1.0D)
			// keine Stufen: der Wagen klettert nicht.
			.add(Attributes.STEP_HEIGHT, 0.0D);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(FARBE, 0);
	}

	public int farbe() {
		// floorMod keeps any stored value in range, e.g. -1 becomes 5 and 8 becomes 2.
		return Math.floorMod(entityData.get(FARBE), FARBEN);
	}

	public void setFarbe(int farbe) {
		entityData.set(FARBE, Math.floorMod(farbe, FARBEN));
	}

	/** die Fahrt in Blöcken je Tick, mit Vorzeichen (negativ: rückwärts). */
	public double tempo() {
		return tempo;
	}

	/** ob er auf einer Bahn steht, also in oder auf einem Scooterfahrbahn-Block. */
	public boolean aufFahrbahn() {
		return fahrbahnBei(blockPosition());
	}

	private boolean fahrbahnBei(BlockPos pos) {
		// der Block selbst oder der darunter.
		return level().getBlockState(pos).is(KirmesBloecke.AUTOSCOOTER_FAHRBAHN)
			|| level().getBlockState(pos.below()).is(KirmesBloecke.AUTOSCOOTER_FAHRBAHN);
	}

	@Override
	public void tick() {
		// die Bewegung bestimmt der Wagen selbst, die Mob-Physik soll nicht dazwischenfunken.
		setDeltaMovement(Vec3.ZERO);
		super.tick();
		if (level() instanceof ServerLevel level) {
			fahren(level);
			if (tickCount % DORF_TAKT == 0) {
				dorfbewohner(level);
			}
			// Every 20 ticks, and only while off the track.
			if (tickCount % HEIM_TAKT == 0 && !aufFahrbahn()) {
				zurueckholen(level);
			}
		}
		// Körper und Kopf zeigen in Fahrtrichtung.
		setYBodyRot(getYRot());
		setYHeadRot(getYRot());
	}

	private void fahren(ServerLevel level) {
		boolean vor = false;
		boolean zurueck = false;
		boolean links = false;
		boolean rechts = false;
		Entity fahrer = getFirstPassenger();
		if (fahrer instanceof ServerPlayer spieler) {
			Input tasten = spieler.getLastClientInput();
			vor = tasten.forward();
			zurueck = tasten.backward();
			links = tasten.left();
			rechts = tasten.right();
		} else if (fahrer instanceof Villager) {
			// ein Dorfbewohner fährt immer vorwärts und lenkt zufällig.
			vor = true;
			if (--lenkZeit <= 0) {
				// -1 links, 0 geradeaus, 1 rechts; geradeaus kommt doppelt so oft.
				lenkRichtung = random.nextInt(4) - 1;
				lenkRichtung = lenkRichtung > 1 ? 0 : lenkRichtung;
				// Keep the new steering for 10 to 39 ticks.
				lenkZeit = 10 + random.nextInt(30);
			}
			links = lenkRichtung < 0;
			rechts = lenkRichtung > 0;
		}
		// Tempo und Lenkung nach den Regeln.
		boolean bahn = aufFahrbahn();
		tempo = AutoscooterRegeln.tempo(tempo, vor, zurueck, bahn);
		setYRot(AutoscooterRegeln.lenken(getYRot(), tempo, links, rechts));
		double[] vorn = AutoscooterRegeln.vorn(getYRot());
		Vec3 weg = new Vec3(vorn[0] * tempo, 0.0D, vorn[1] * tempo).add(stoss);
		// Moves shorter than 0.001 blocks (squared 1e-6) are skipped, so a standing car does not
		// call move().
		if (weg.lengthSqr() > 1.0E-6D) {
			Vec3 vorher = position();
			move(MoverType.SELF, weg);
			// The edge check applies only when the car began this tick on the track; a car off the
			// track moves freely until zurueckholen() picks it up.
			boolean kante = bahn && !aufFahrbahn();
			if (kante) {
				setPos(vorher); // an der Kante der Bahn bleibt er stehen.
			}
			if (horizontalCollision || kante) {
				// Bounce: reverse at half speed, e.g. 0.4 becomes -0.2, and flip and halve the
				// push as well.
				tempo = -tempo * 0.5D;
				stoss = stoss.scale(-0.5D);
				lenkRichtung = random.nextBoolean() ? 1 : -1; // ein Dorfbewohner lenkt danach in eine zufällige Richtung.
				lenkZeit = 15;
				klang(level, 0.7F);
			}
		}
		// The push fades by 18 % per tick, e.g. 0.1 drops to about 0.014 after ten ticks; below a
		// length of about 0.003 it is set to zero.
		stoss = stoss.scale(0.82D);
		if (stoss.lengthSqr() < 1.0E-5D) {
			stoss = Vec3.ZERO;
		}
		if (klangPause > 0) {
			klangPause--;
		}
		// Bumping runs after this car's own move, against the other cars' current positions.
		rempeln(level);
	}

	/** stößt nahe Wagen voneinander weg; jedes Paar nur einmal je Takt. */
	private void rempeln(ServerLevel level) {
		AABB umkreis = getBoundingBox().inflate(1.45D);
		// Only the car with the lower id handles a pair, so each pair is pushed once per tick, not
		// twice.
		for (AutoscooterWagen anderer : level.getEntitiesOfClass(AutoscooterWagen.class, umkreis, w -> w != this && w.getId() > getId())) {
			double[] s = AutoscooterRegeln.stoss(getX(), getZ(), anderer.getX(), anderer.getZ());
			// null means the rules give no push for this pair.
			if (s == null) {
				continue;
			}
			// The push is replaced, not added; with several neighbours the last one handled wins.
			stoss = new Vec3(s[0], 0.0D, s[1]);
			anderer.stoss = new Vec3(-s[0], 0.0D, -s[1]);
			tempo *= 0.3D;
			anderer.tempo *= 0.3D;
			// Sound plays only if neither car is in its pause. klang() sets this car's pause, and
			// the other car's pause is set here so the pair does not sound twice.
			if (klangPause == 0 && anderer.klangPause == 0) {
				klang(level, 1.0F);
				anderer.klangPause = KLANG_PAUSE;
			}
		}
	}

	private void klang(ServerLevel level, float lautstaerke) {
		if (klangPause > 0) {
			return;
		}
		klangPause = KLANG_PAUSE;
		// ein Quietschen, kein Klirren.
		level.playSound(null, getX(), getY(), getZ(), SoundEvents.SLIME_SQUISH, SoundSource.NEUTRAL, lautstaerke, 0.7F + random.nextFloat() * 0.3F);
	}

	/** der leere Wagen setzt sich auf die nächste freie Fahrbahn zurück. */
	private void zurueckholen(ServerLevel level) {
		if (isVehicle()) {
			return; // nur leere Wagen.
		}
		BlockPos mitte = blockPosition();
		BlockPos bester = null;
		double besterAbstand = Double.MAX_VALUE;
		// Searches 21 by 4 by 21 positions: ten blocks each way sideways, two below to one above.
		for (BlockPos p : BlockPos.betweenClosed(mitte.offset(-HEIM_WEITE, -2, -HEIM_WEITE), mitte.offset(HEIM_WEITE, 1, HEIM_WEITE))) {
			if (!level.getBlockState(p).is(KirmesBloecke.AUTOSCOOTER_FAHRBAHN)) {
				continue;
			}
			double abstand = p.distSqr(mitte);
			// Strict comparison: among equally close spots the first one found stays.
			if (abstand >= besterAbstand) {
				continue;
			}
			// nur wohin er passt, ohne Block oder anderen Wagen im Weg.
			Vec3 ziel = new Vec3(p.getX() + 0.5D, p.getY() + 1.0D / 16.0D, p.getZ() + 0.5D);
			AABB platz = getDimensions(getPose()).makeBoundingBox(ziel);
			if (level.noCollision(this, platz) && level.getEntitiesOfClass(AutoscooterWagen.class, platz, w -> w != this).isEmpty()) {
				// betweenClosed hands out one reused mutable position, so immutable() is needed to
				// keep the found one.
				bester = p.immutable();
				besterAbstand = abstand;
			}
		}
		if (bester == null) {
			return;
		}
		// Cleared so the car stays put after the jump.
		tempo = 0.0D;
		stoss = Vec3.ZERO;
		// The car is turned round by 180 degrees and levelled to pitch 0.
		snapTo(bester.getX() + 0.5D, bester.getY() + 1.0D / 16.0D, bester.getZ() + 0.5D, getYRot() + 180.0F, 0.0F);
	}

	@Override
	protected InteractionResult mobInteract(Player spieler, InteractionHand hand) {
		// Shift-Klick ist zum Abbauen da; wer schon fährt, steigt nicht um.
		if (spieler.isShiftKeyDown() || spieler.isPassenger()) {
			return InteractionResult.PASS;
		}
		if (spieler instanceof ServerPlayer serverSpieler) {
			if (isVehicle()) {
				serverSpieler.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.fahrgeschaeft.voll"));
			} else {
				spieler.startRiding(this);
			}
		}
		// SUCCESS is returned on both sides, even when the car is full, so the click is used up.
		return InteractionResult.SUCCESS;
	}

	@Override
	protected boolean canAddPassenger(Entity mitfahrer) {
		return !isVehicle(); // nur ein Fahrer.
	}

	@Override
	protected void removePassenger(Entity mitfahrer) {
		super.removePassenger(mitfahrer);
		dorfSeit = -1; // beim Aussteigen ist der Fahrer kein Dorfbewohner mehr.
	}

	/** lässt Dorfbewohner mitfahren und nach der eingestellten Fahrtzeit wieder aussteigen. */
	private void dorfbewohner(ServerLevel level) {
		// Expired pauses are dropped; an entry ending exactly on this tick stays until the next
		// check. The map is not written to the save data.
		dorfPause.values().removeIf(bis -> bis < tickCount);
		KirmesConfig.Einstellungen e = KirmesConfig.aktuell();
		Entity fahrer = getFirstPassenger();
		if (fahrer instanceof Villager v) {
			// ohne bekannten Einstiegstakt (etwa nach dem Laden) zählt die Fahrt ab jetzt.
			if (dorfSeit < 0) {
				dorfSeit = tickCount;
			}
			// nach der eingestellten Fahrtzeit steigt er aus und pausiert.
			if (dorfSeit >= 0 && tickCount - dorfSeit >= e.fahrtSekunden() * 20) {
				v.stopRiding();
				dorfPause.put(v.getUUID(), tickCount + DORF_PAUSE);
			}
			return;
		}
		// Only an empty car on the track takes a villager, and only with the setting on.
		if (fahrer != null || !e.dorfbewohnerFahrenMit() || !aufFahrbahn()) {
			return;
		}
		// jeder Wartende steigt nur mit einem Drittel Chance ein.
		List<Villager> wartend = level.getEntitiesOfClass(Villager.class, getBoundingBox().inflate(4.0D, 2.0D, 4.0D),
			v -> !v.isPassenger() && !v.isSleeping() && !v.isBaby() && !Dienst.imDienst(v)
				&& !Schausteller.ist(v) && !dorfPause.containsKey(v.getUUID()));
		for (Villager v : wartend) {
			// The first villager that wins the 1-in-3 roll and actually mounts ends the search.
			if (random.nextInt(3) == 0 && v.startRiding(this)) {
				dorfSeit = tickCount;
				return;
			}
		}
	}

	@Override
	public boolean hurtServer(ServerLevel level, DamageSource quelle, float menge) {
		// Only player hits count; anything else does no damage. Without Shift the car stays and
		// the player gets a hint.
		if (!(quelle.getEntity() instanceof Player spieler)) {
			return false;
		}
		if (!spieler.isShiftKeyDown()) {
			if (spieler instanceof ServerPlayer serverSpieler) {
				serverSpieler.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.fahrgeschaeft.abbauen"));
			}
			return false;
		}
		// mit Shift abgebaut: außer im Kreativmodus gibt es den Wagen als Gegenstand zurück.
		ejectPassengers();
		if (!spieler.getAbilities().instabuild) {
			spawnAtLocation(level, new ItemStack(KirmesItems.AUTOSCOOTER));
		}
		level.playSound(null, getX(), getY(), getZ(), SoundEvents.METAL_BREAK, SoundSource.BLOCKS, 1.0F, 1.0F);
		discard();
		return true;
	}

	@Override
	public boolean isPushable() {
		return false; // geschoben wird nur durch Rempler.
	}

	/**
	 * Left empty so contact neither pushes this car nor other entities.
	 */
	@Override
	protected void doPush(Entity entity) {
	}

	@Override
	public boolean removeWhenFarAway(double distance) {
		// Never despawns by distance.
		return false;
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		output.putInt("farbe", farbe());
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		// A missing colour loads as 0.
		setFarbe(input.getIntOr("farbe", 0));
	}
}
