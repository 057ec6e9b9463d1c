package io.github.galvoto.schuetzenfest.taxi;

import io.github.galvoto.schuetzenfest.ModSounds;
import io.github.galvoto.schuetzenfest.mitfeiern.MitfeiernRegeln;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Das Taxi: holt einen Gast ab und bringt ihn nach Hause oder zum Zelt.
 *
 * Der Wagen folgt einer Route aus Feldern, die {@link Taxiroute} sucht.
 * Am Steuer sitzt ein Villager mit {@link #FAHRER_TAG}, der Gast sitzt
 * daneben. Phasen: Anfahrt, Warten, Fahrt zum Ziel, Abfahrt; abends
 * wartet das Taxi vor der Heimtür noch auf eine Rückfahrt zum Zelt.
 */
public class TaxiEntity extends Mob {

	/**
	 * Ride targets stored in zielArt. A ride that starts from VOR_DER_TUER is switched to
	 * ZIEL_ZELT, and nothing shown here sets it back to ZIEL_HEIM.
	 */
	static final int ZIEL_HEIM = 0;
	static final int ZIEL_ZELT = 1;

	/** Tag, an dem der Taxifahrer-Villager erkannt wird. */
	public static final String FAHRER_TAG = "schuetzenfest.taxifahrer";

	/** Der Fahrer dreht gerade den Kopf zum Gast (beim Labern). */
	private static final EntityDataAccessor<Boolean> LABERT = SynchedEntityData.defineId(TaxiEntity.class, EntityDataSerializers.BOOLEAN);
	/**
	 * Entity id of the driver who boarded, synced to the client. It stays -1 until fahrerHolen
	 * seats a villager.
	 */
	private static final EntityDataAccessor<Integer> FAHRER_ID = SynchedEntityData.defineId(TaxiEntity.class, EntityDataSerializers.INT);

	private UUID fahrgast; // wer das Taxi bestellt hat
	private Vec3 halt = Vec3.ZERO; // Halteplatz beim Gast
	private int phase = TaxiRegeln.ANFAHRT;
	private int ticks; // in der aktuellen Phase

	/**
	 * An empty route makes folgen report arrival at once.
	 */
	private List<int[]> route = List.of(); // Pfad aus Feldern {x, y, z}
	private int routeI;
	private boolean routeErreicht; // hat der Pfad das Ziel selbst erreicht?
	private Vec3 ziel;
	private double zielReichweite;
	private int zielArt = ZIEL_HEIM;

	private double tempo;
	private int planPause; // Ticks bis zur nächsten Routenplanung
	/**
	 * Starts at the maximum so the first planning of a ride always counts as progress.
	 */
	private double besterRest = Double.MAX_VALUE; // Fortschrittsschutz
	private int ohneFortschritt;

	/** Reihenfolge der Sprüche, jede Runde neu gemischt. */
	private final List<Integer> sprueche = new ArrayList<>();
	private int spruchI;
	private int labernIn; // Ticks bis zum nächsten Spruch
	private int kopfTicks; // Ticks, die der Fahrer den Kopf noch zum Gast dreht

	/** Gefahrene Strecke, nur clientseitig gezählt. */
	private double gefahren;

	/**
	 * Movement comes only from setPos in folgen, so AI, gravity and block collision are switched
	 * off.
	 */
	public TaxiEntity(EntityType<? extends TaxiEntity> type, Level level) {
		super(type, level);
		this.setNoAi(true);
		this.setNoGravity(true);
		this.setSilent(true);
		this.noPhysics = true;
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(LABERT, false);
		builder.define(FAHRER_ID, -1);
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 1.0);
	}

	/** Bestellt das Taxi zum Halteplatz des Gastes. */
	public void bestellen(UUID fuer, Vec3 halt, float yaw) {
		this.fahrgast = fuer;
		this.halt = halt;
		this.phase = TaxiRegeln.ANFAHRT;
		this.ticks = 0;
		// Anfahrtsroute vorberechnen: von einem Punkt HINTER dem Gast
		// los, rückwärts gesucht und dann umgedreht
		Vec3 start = halt;
		float startYaw = yaw;
		if (this.level() instanceof ServerLevel level) {
			// The search target lies 21 blocks behind the guest, against the given facing.
			Vec3 hinten = halt.add(vorwaerts(yaw).scale(-21.0));
			// The search runs from the stop toward the point behind it. The fields are reversed
			// afterwards so the taxi drives toward the stop.
			Taxiroute.Route r = Taxiroute.suchen(Taxifahrt.karte(level),
				Mth.floor(halt.x), Mth.floor(halt.y), Mth.floor(halt.z),
				Mth.floor(hinten.x), Mth.floor(hinten.z),
				2.0, TaxiRegeln.ANFAHRT_KNOTEN);
			List<int[]> zurueck = new ArrayList<>(r.felder());
			// Shorter results are ignored because the taxi needs a start field and a second field
			// to aim at.
			if (zurueck.size() >= 4) {
				// This is taken before reversing, so a is the far end of the search and becomes
				// the starting point.
				int[] a = zurueck.get(zurueck.size() - 1);
				Collections.reverse(zurueck);
				// zuletzt genau auf den Halteplatz
				zurueck.add(new int[] { Mth.floor(halt.x), Mth.floor(halt.y), Mth.floor(halt.z) });
				start = new Vec3(a[0] + 0.5, a[1], a[2] + 0.5);
				// am Start schon zum zweiten Feld der Route ausrichten
				int[] b = zurueck.get(1);
				// Yaw 0 faces +z, matching vorwaerts. For example, a second field at dx = -1, dz =
				// 0 gives atan2(1, 0) = 90°, which vorwaerts turns into (-1, 0, 0).
				startYaw = (float) Math.toDegrees(Math.atan2(-(b[0] + 0.5 - start.x), (b[2] + 0.5) - start.z));
				this.route = zurueck;
				this.routeI = 0;
				// direkt mit etwas Schwung los
				this.tempo = 0.24;
			}
		}
		this.snapTo(start.x, start.y, start.z, startYaw, 0);
		// Also true when not on a ServerLevel. With ticks at ANFAHRT_MAX, the next server tick
		// ends the approach.
		if (this.route.isEmpty()) { // keine Route gefunden -
			this.snapTo(halt.x, halt.y, halt.z, yaw, 0); // dann steht er gleich am Halteplatz
			this.ticks = TaxiRegeln.ANFAHRT_MAX;
		}
	}

	public UUID fahrgast() { return this.fahrgast; }
	public int phase() { return this.phase; }
	public double gefahren() { return this.gefahren; }

	private static Vec3 vorwaerts(float yaw) {
		double[] v = TaxiRegeln.inWelt(new double[] { 0.0, 0.0, 1.0 }, yaw);
		return new Vec3(v[0], 0.0, v[2]);
	}

	@Override
	public void tick() {
		this.noPhysics = true; // keine Kollision mit Blöcken
		super.tick();
		// Position is set directly each tick, so leftover velocity would move the taxi a second
		// time.
		this.setDeltaMovement(Vec3.ZERO);
		this.setYBodyRot(this.getYRot());
		this.setYHeadRot(this.getYRot());

		if (this.level() instanceof ServerLevel level) {
			this.fahren(level);
		} else {
			// clientseitig die gefahrene Strecke mitzählen
			double dx = this.getX() - this.xo, dz = this.getZ() - this.zo;
			// Horizontal distance since the previous tick's position (xo/zo).
			this.gefahren += Math.sqrt(dx * dx + dz * dz);
		}
	}

	private void fahren(ServerLevel level) {
		// A taxi that was never ordered has no guest and removes itself.
		if (this.fahrgast == null) { this.discard(); return; }
		// Retried every tick while no driver is seated, because fahrerHolen can fail.
		if (this.fahrer() == null) this.fahrerHolen(level);
		// nach dem Spruch den Kopf wieder geradeaus
		if (this.kopfTicks > 0 && --this.kopfTicks == 0) this.entityData.set(LABERT, false);
		this.ticks++;

		ServerPlayer gast = level.getServer().getPlayerList().getPlayer(this.fahrgast);
		boolean drin = gast != null && gast.getVehicle() == this;

		switch (this.phase) {
			case TaxiRegeln.ANFAHRT -> {
				// Reaching the route's end or timing out both put the taxi exactly on the stop.
				if (this.folgen(level, TaxiRegeln.TEMPO) || this.ticks >= TaxiRegeln.ANFAHRT_MAX) {
					// genau auf den Halteplatz setzen
					this.setPos(this.halt.x, this.halt.y, this.halt.z);
					this.tempo = 0;
					this.naechste(TaxiRegeln.WARTEN);
					level.playSound(null, this.getX(), this.getY(), this.getZ(), ModSounds.TAXI_HUPE, SoundSource.NEUTRAL, 1.0f, 1.0f);
				}
			}
			case TaxiRegeln.WARTEN, TaxiRegeln.VOR_DER_TUER -> { // wartet auf den Gast
				int warten = this.phase == TaxiRegeln.WARTEN ? TaxiRegeln.WARTEZEIT : TaxiRegeln.RUECKFAHRT_WARTEN;
				if (drin) {
					// Only the evening wait turns the next ride into a ride to the tent.
					if (this.phase == TaxiRegeln.VOR_DER_TUER) this.zielArt = ZIEL_ZELT;
					this.losfahren(level, gast);
				} else if (this.ticks > warten || gast == null || gast.level() != level
						|| gast.distanceToSqr(this) > 48 * 48) {
					this.abfahren(level); // zu lange gewartet oder weg
				}
			}
			case TaxiRegeln.LOSFAHRT -> { // Fahrt zum Ziel
				if (!drin) { this.abfahren(level); return; }
				this.labern(gast);
				boolean tuer = this.folgen(level, TaxiRegeln.TEMPO_STRASSE);
				// angekommen: nah genug am Ziel, oder am Ende einer Route,
				// die das Ziel selbst erreicht
				double rest = this.horizontal(this.ziel);
				// && binds tighter than ||. The 0.5 adds slack to the reach, so at a door
				// (AN_DER_TUER 2.5) 3.0 blocks counts as arrived.
				if (rest <= this.zielReichweite + 0.5 || tuer && this.routeErreicht) {
					this.ankommen(level, gast);
				} else if (this.ticks > TaxiRegeln.FAHRT_MAX || this.ohneFortschritt > 3) {
					// kommt partout nicht ans Ziel: der Gast wird die
					// letzten Blöcke hinteleportiert
					if (this.zielArt == ZIEL_HEIM) Heimweg.ankommen(gast, this);
					else { gast.stopRiding(); gast.teleportTo(this.ziel.x, this.ziel.y, this.ziel.z); }
					this.abfahren(level);
				} else {
					// planPause counts down only here. The route is replanned once the pause is
					// over and the taxi is at or within 3 fields of the route's end.
					if (--this.planPause <= 0 && (tuer || this.routeI >= this.route.size() - 3)) this.planen(level);
				}
			}
			case TaxiRegeln.ABFAHRT -> { // wegfahren und verschwinden
				boolean zurueck = this.folgen(level, TaxiRegeln.TEMPO);
				// Any player within 64 blocks counts as a watcher. With none near, the taxi
				// vanishes at once.
				boolean zuschauer = level.getNearestPlayer(this.getX(), this.getY(), this.getZ(), 64, p -> true) != null;
				if (zurueck || !zuschauer || this.ticks >= TaxiRegeln.ABFAHRT_TICKS) {
					// alle außer dem Fahrer aussteigen lassen
					for (Entity p : List.copyOf(this.getPassengers()))
						if (!istFahrer(p)) p.stopRiding();
					this.discard();
				}
			}
		}
	}

	private void losfahren(ServerLevel level, ServerPlayer gast) {
		if (this.zielArt == ZIEL_ZELT) {
			Optional<Taxifahrt.Ziel> z = Taxifahrt.zelt(level, this.blockPosition());
			// The guest is put out before the taxi leaves without a tent to go to.
			if (z.isEmpty()) { gast.stopRiding(); this.abfahren(level); return; } // kein Zelt mehr
			this.ziel = z.get().punkt();
			this.zielReichweite = z.get().reichweite();
			gast.sendOverlayMessage(Component.translatable(TaxiTexte.ZUM_ZELT).withStyle(ChatFormatting.YELLOW));
		} else {
			// A home ride needs both a home and a standing spot in front of it.
			Optional<Vec3> tuer = Heimweg.zuhause(gast).flatMap(b -> Heimweg.standplatz(level, b));
			if (tuer.isEmpty()) { // kein Platz vor der Tür
				Heimweg.ankommen(gast, this);
				this.abfahren(level);
				return;
			}
			this.ziel = tuer.get();
			this.zielReichweite = TaxiRegeln.AN_DER_TUER;
		}
		this.naechste(TaxiRegeln.LOSFAHRT);
		this.labernIn = TaxiRegeln.LABERN_ERSTER;
		// Progress tracking restarts for every ride, so an earlier ride cannot count as missing
		// progress.
		this.besterRest = Double.MAX_VALUE;
		this.ohneFortschritt = 0;
		this.planen(level);
	}

	private void planen(ServerLevel level) {
		this.planPause = TaxiRegeln.PLAN_PAUSE;
		Taxiroute.Route r = Taxiroute.suchen(Taxifahrt.karte(level),
			this.getBlockX(), Mth.floor(this.getY() + 0.5), this.getBlockZ(),
			Mth.floor(this.ziel.x), Mth.floor(this.ziel.z),
			this.zielReichweite, TaxiRegeln.FAHRT_KNOTEN);
		this.route = r.felder();
		this.routeI = 0;
		this.routeErreicht = r.erreicht();
		// Fortschritt messen: ohne echte Annäherung zählt die Planung als vergeblich
		double rest = this.horizontal(this.ziel);
		// Counts only as progress if the taxi is more than 2 blocks closer than its best so far.
		// Example: best 50.0, now 48.5, so the counter goes up by one.
		if (rest < this.besterRest - 2.0) { this.besterRest = rest; this.ohneFortschritt = 0; }
		else this.ohneFortschritt++;
	}

	private void ankommen(ServerLevel level, ServerPlayer gast) {
		this.tempo = 0;
		gast.stopRiding();
		// daheim direkt vor die Tür, am Zelt neben den Wagen
		Vec3 aus = this.zielArt == ZIEL_HEIM ? this.ziel : this.platzInWelt(TaxiRegeln.AUSSTIEG);
		gast.teleportTo(aus.x, aus.y, aus.z);
		// Clears fall distance built up before the teleport so it does not carry over.
		gast.resetFallDistance();
		level.playSound(null, this.getX(), this.getY(), this.getZ(), ModSounds.TAXI_HUPE, SoundSource.NEUTRAL, 0.4f, 1.0f);
		// abends, wenn ein Zelt da ist: vor der Tür auf eine Rückfahrt warten
		if (this.zielArt == ZIEL_HEIM && Taxifahrt.abends(level) && Taxifahrt.zelt(level, this.blockPosition()).isPresent()) {
			gast.sendOverlayMessage(Component.translatable(TaxiTexte.RUECKFAHRT).withStyle(ChatFormatting.YELLOW));
			// hier stehen bleiben, ohne Route
			this.halt = this.position();
			this.route = List.of();
			this.naechste(TaxiRegeln.VOR_DER_TUER);
			return;
		}
		gast.sendOverlayMessage(Component.translatable(this.zielArt == ZIEL_HEIM ? TaxiTexte.ZU_HAUSE : TaxiTexte.AM_ZELT).withStyle(ChatFormatting.YELLOW));
		this.abfahren(level);
	}

	private void abfahren(ServerLevel level) {
		// Resets ticks, so ABFAHRT_TICKS counts from the moment the taxi starts leaving.
		this.naechste(TaxiRegeln.ABFAHRT);
		// nur ein Stück geradeaus weiter, dann verschwinden
		Vec3 weg = this.position().add(vorwaerts(this.getYRot()).scale(TaxiRegeln.ABFAHRT_STRECKE));
		Taxiroute.Route r = Taxiroute.suchen(Taxifahrt.karte(level),
			this.getBlockX(), Mth.floor(this.getY() + 0.5), this.getBlockZ(),
			Mth.floor(weg.x), Mth.floor(weg.z),
			3.0, TaxiRegeln.ANFAHRT_KNOTEN);
		this.route = r.felder();
		this.routeI = 0;
	}

	/** Fährt der Route ab; {@code true} = am Ende angekommen. */
	private boolean folgen(ServerLevel level, double hoechstens) {
		// With no route, the approach goes straight to waiting and a departing taxi vanishes.
		if (this.route.isEmpty()) return true;
		// Skips fields already within 1.5 blocks but never moves past the last field.
		while (this.routeI < this.route.size() - 1 && this.horizontal(this.route.get(this.routeI)) < 1.5)
			this.routeI++;
		int[] ende = this.route.get(this.route.size() - 1);
		double rest = this.horizontal(ende);
		// Done at the last field once within HALT_ABSTAND - 1.2 = 0.8 blocks of it.
		if (this.routeI >= this.route.size() - 1 && rest < TaxiRegeln.HALT_ABSTAND - 1.2) return true;
		// den Zielpunkt ein Stück voraus auf der Route wählen
		int i = Taxiroute.zielpunkt(this.route, this.routeI, this.getX(), this.getZ(), TaxiRegeln.VORSCHAU);
		int[] p = this.route.get(i);
		double tx = p[0] + 0.5, tz = p[2] + 0.5;
		// weicht der Kurs stark vom Zielpunkt ab, wird für die Kurve gebremst
		float abw = Taxiroute.abweichung(this.getX(), this.getZ(), this.getYRot(), tx, tz);
		// Above 45° off course, speed drops to 0.18. Between 20° and 45°, it uses the average:
		// with TEMPO_STRASSE (0.18 + 0.6) / 2 = 0.39.
		double soll = abw > 45 ? TaxiRegeln.TEMPO_KURVE : abw > 20 ? (TaxiRegeln.TEMPO_KURVE + hoechstens) / 2 : hoechstens;
		// vor dem Routenende sanft ausrollen
		soll = Math.min(soll, 0.06 + rest * 0.1);
		// mit Anlauf, wie ein Fahrzeug: kein Autoscooter, das sofort
		// vollen Schub gibt und auf der Stelle stoppt
		this.tempo += Mth.clamp(soll - this.tempo, -0.04, 0.02);
		// A floor of 0.05 keeps the taxi creeping on until the route's end is reached.
		this.tempo = Math.max(this.tempo, 0.05);
		float yaw = Taxiroute.lenken(this.getX(), this.getZ(), this.getYRot(), tx, tz, this.tempo, TaxiRegeln.WENDEKREIS);
		Vec3 v = vorwaerts(yaw).scale(this.tempo);
		// die Höhe nur langsam an die Route angleichen
		int[] hier = this.route.get(Math.min(this.routeI, this.route.size() - 1));
		// Height changes by at most 0.2 per tick, so a one-block step takes 5 ticks.
		double y = this.getY() + Mth.clamp(hier[1] - this.getY(), -0.2, 0.2);
		this.setYRot(yaw);
		this.setPos(this.getX() + v.x, y, this.getZ() + v.z);
		return false;
	}

	private double horizontal(int[] feld) {
		double dx = feld[0] + 0.5 - this.getX(), dz = feld[2] + 0.5 - this.getZ();
		return Math.sqrt(dx * dx + dz * dz);
	}

	private double horizontal(Vec3 p) {
		double dx = p.x - this.getX(), dz = p.z - this.getZ();
		return Math.sqrt(dx * dx + dz * dz);
	}

	/**
	 * Every phase change restarts the tick count that the timeouts use.
	 */
	private void naechste(int neu) { this.phase = neu; this.ticks = 0; }

	// ---- Einsteigen -------------------------------------------------------

	public InteractionResult anklicken(Player spieler, InteractionHand hand) {
		return this.mobInteract(spieler, hand);
	}

	@Override
	protected InteractionResult mobInteract(Player spieler, InteractionHand hand) {
		// The client only reports success. Boarding is decided on the server.
		if (!(spieler instanceof ServerPlayer s)) return InteractionResult.SUCCESS;
		// With no guest recorded, everyone is turned away.
		if (!s.getUUID().equals(this.fahrgast)) {
			s.sendOverlayMessage(Component.translatable(TaxiTexte.BESETZT).withStyle(ChatFormatting.YELLOW));
		} else if ((this.phase == TaxiRegeln.WARTEN || this.phase == TaxiRegeln.VOR_DER_TUER) && !s.isPassenger()) {
			// startRiding passes through canAddPassenger, which admits only the guest.
			if (!s.startRiding(this)) return InteractionResult.FAIL;
			s.sendOverlayMessage(Component.translatable(this.phase == TaxiRegeln.VOR_DER_TUER ? TaxiTexte.ZUM_ZELT : TaxiTexte.EINGESTIEGEN).withStyle(ChatFormatting.YELLOW));
		} else if (this.phase == TaxiRegeln.ANFAHRT) {
			s.sendOverlayMessage(Component.translatable(TaxiTexte.KOMMT).withStyle(ChatFormatting.YELLOW));
		}
		return InteractionResult.SUCCESS;
	}

	@Override
	protected boolean canAddPassenger(Entity mitfahrer) {
		if (istFahrer(mitfahrer)) return this.fahrer() == null; // nur ein Fahrer
		// The guest is accepted only while the driver is the only one aboard, which limits the car
		// to one guest.
		return mitfahrer.getUUID().equals(this.fahrgast)
			&& this.getPassengers().stream().allMatch(TaxiEntity::istFahrer);
	}

	@Override
	public LivingEntity getControllingPassenger() {
		// No passenger steers. The taxi moves only through folgen.
		return null; // niemand steuert selbst
	}

	// ---- Sitze (Koordinaten: x rechts, y hoch, z voraus — drehen mit) ---

	/** Welt-Position für einen Punkt im Wagen-Koordinatensystem. */
	public Vec3 platzInWelt(double[] lokal) {
		double[] w = TaxiRegeln.inWelt(lokal, this.getYRot());
		return this.position().add(w[0], w[1], w[2]);
	}

	@Override
	protected void positionRider(Entity mitfahrer, Entity.MoveFunction bewegen) {
		if (!this.hasPassenger(mitfahrer)) return;
		boolean fahrer = amSteuer(mitfahrer);
		Vec3 sitz = this.platzInWelt(fahrer ? TaxiRegeln.FAHRER : TaxiRegeln.FAHRGAST);
		Vec3 versatz = mitfahrer.getVehicleAttachmentPoint(this);
		// Subtracting the rider's attachment point puts that point, not the rider's feet, on the
		// seat.
		bewegen.accept(mitfahrer, sitz.x - versatz.x, sitz.y - versatz.y, sitz.z - versatz.z);
		if (fahrer && mitfahrer instanceof Mob m) {
			float yaw = this.getYRot();
			m.setYRot(yaw);
			m.setYBodyRot(yaw);
			// While LABERT is set, the driver's head turns KOPF_DREHEN (55°) toward the guest's
			// side.
			m.setYHeadRot(yaw + (this.entityData.get(LABERT) ? TaxiRegeln.KOPF_DREHEN : 0f));
		}
	}

	// ---- der Fahrer selbst: ein echter Villager -------------------------

	/** Sitzt am Steuer: der gemerkte Fahrer oder einer mit Fahrer-Tag. */
	private boolean amSteuer(Entity e) {
		// The synced id comes first, with the tag check as a fallback.
		return e.getId() == this.entityData.get(FAHRER_ID) || istFahrer(e);
	}

	public static boolean istFahrer(Entity e) {
		return e instanceof Villager && e.entityTags().contains(FAHRER_TAG);
	}

	public Villager fahrer() {
		for (Entity p : this.getPassengers()) if (istFahrer(p)) return (Villager) p;
		return null;
	}

	private void fahrerHolen(ServerLevel level) {
		// create may return null. There is no driver then, and the next tick tries again.
		Villager v = EntityTypes.VILLAGER.create(level, EntitySpawnReason.EVENT);
		if (v == null) return;
		v.snapTo(this.getX(), this.getY(), this.getZ(), this.getYRot(), 0);
		v.setNoAi(true);
		v.setSilent(true);
		v.addTag(FAHRER_TAG);
		// Name für die Sprüche, aber nicht über dem Kopf
		v.setCustomName(Component.literal(MitfeiernRegeln.name(v.getUUID())));
		v.setCustomNameVisible(false);
		// etwas kleiner, damit er in den Wagen passt
		{ AttributeInstance groesse = v.getAttribute(Attributes.SCALE);
		  if (groesse != null) groesse.setBaseValue(TaxiRegeln.FAHRER_GROESSE); }
		// The id is recorded only if the villager both spawned and boarded. Otherwise it is
		// removed so no stray villager is left behind.
		if (level.addFreshEntity(v) && v.startRiding(this)) this.entityData.set(FAHRER_ID, v.getId());
		else v.discard(); // ohne Platz im Wagen kein Fahrer
	}

	private Component fahrerName() {
		Villager v = this.fahrer();
		return v != null && v.getCustomName() != null ? v.getCustomName()
			: Component.translatable(TaxiTexte.FAHRER);
	}

	/** Alle paar Sekunden ein neuer Spruch, jede Runde neu gemischt. */
	private void labern(ServerPlayer gast) {
		if (--this.labernIn > 0) return;
		// Next line in 150 to 209 ticks, since nextInt(60) yields 0 to 59.
		this.labernIn = TaxiRegeln.LABERN_ABSTAND + this.random.nextInt(TaxiRegeln.LABERN_STREUUNG);
		// After all SPRUECHE lines have been said once, the indices 0 to 23 are reshuffled, so no
		// line repeats within a round.
		if (this.spruchI >= this.sprueche.size()) {
			this.sprueche.clear();
			for (int i = 0; i < TaxiRegeln.SPRUECHE; i++) this.sprueche.add(i);
			Collections.shuffle(this.sprueche, new Random(this.random.nextLong()));
			this.spruchI = 0;
		}
		// For example, index 7 gives the key ending in "labern.7".
		String spruch = TaxiTexte.LABERN + this.sprueche.get(this.spruchI++);
		gast.sendOverlayMessage(Component.translatable(TaxiTexte.SPRUCH,
			this.fahrerName().copy().withStyle(ChatFormatting.GOLD),
			Component.translatable(spruch)).withStyle(ChatFormatting.WHITE));
		// der Fahrer dreht den Kopf kurz zum Gast
		this.entityData.set(LABERT, true);
		this.kopfTicks = TaxiRegeln.KOPF_TICKS;
	}

	@Override
	public void remove(Entity.RemovalReason grund) {
		Villager v = this.fahrer();
		// der Fahrer verschwindet mit dem Wagen
		if (v != null && grund.shouldDestroy()) v.discard();
		super.remove(grund);
	}

	/** Wo der Gast aussteigt: neben dem Wagen. */
	@Override
	public Vec3 getDismountLocationForPassenger(LivingEntity mitfahrer) {
		return this.platzInWelt(TaxiRegeln.AUSSTIEG);
	}

	@Override
	public boolean shouldBeSaved() { return false; } // nicht dauerhaft

	@Override
	public boolean hurtServer(ServerLevel level, DamageSource quelle, float menge) {
		return false; // unzerstörbar
	}

	@Override public boolean isPushable() { return false; }
	@Override protected void doPush(Entity entity) { }
	/**
	 * Never despawned for distance. Only the phases remove it.
	 */
	@Override public boolean removeWhenFarAway(double distance) { return false; }
}
