package io.github.galvoto.schuetzenfest.fuhrpark;

import io.github.galvoto.schuetzenfest.erdbau.Baggerarbeit;
import io.github.galvoto.schuetzenfest.erdbau.Erdbau;
import io.github.galvoto.schuetzenfest.festaufbau.Baustelle;
import io.github.galvoto.schuetzenfest.festaufbau.Festaufbau;
import io.github.galvoto.schuetzenfest.taxi.Taxifahrt;
import io.github.galvoto.schuetzenfest.wegebau.Strassenwalze;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Leashable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Das Fahrzeug selbst: EIN Wesen, das an seinem Stellplatz steht, anfährt und
 * abfährt.
 */
public class FahrzeugEntity extends Entity implements Leashable {

    /** Wie oft (Ticks) geprüft wird, ob das Fahrzeug noch gebraucht wird. */
    static final int PRUEF_TAKT = 40;

    /** Was das Fahrzeug ist (siehe {@link Fahrzeugart}). */
    private static final EntityDataAccessor<Integer> ART =
            SynchedEntityData.defineId(FahrzeugEntity.class, EntityDataSerializers.INT);
    /** Was das Fahrzeug gerade TUT: 0 steht, 1 fährt an, 2 fährt ab, 3 fährt ab (frei),
     *  4 setzt sich rückwärts an, 5 fährt eine Bahn an, 6 fährt eine Bahn ab. */
    private static final EntityDataAccessor<Integer> PHASE =
            SynchedEntityData.defineId(FahrzeugEntity.class, EntityDataSerializers.INT);
    /** Der Stellplatz. */
    private static final EntityDataAccessor<BlockPos> PARK =
            SynchedEntityData.defineId(FahrzeugEntity.class, EntityDataSerializers.BLOCK_POS);
    /** Blickrichtung im Stand. */
    private static final EntityDataAccessor<Float> HECK =
            SynchedEntityData.defineId(FahrzeugEntity.class, EntityDataSerializers.FLOAT);
    /** Wie weit die Fahrt gehen soll (Blöcke). */
    private static final EntityDataAccessor<Integer> STRECKE =
            SynchedEntityData.defineId(FahrzeugEntity.class, EntityDataSerializers.INT);
    /** Wann DIESE Fahrt anfing (Spielzeit-Tick). */
    private static final EntityDataAccessor<Long> START =
            SynchedEntityData.defineId(FahrzeugEntity.class, EntityDataSerializers.LONG);
    /** Der Weg dieser Fahrt als Text (siehe {@link Lkwweg}). */
    private static final EntityDataAccessor<String> BAHN =
            SynchedEntityData.defineId(FahrzeugEntity.class, EntityDataSerializers.STRING);
    // Werkzeug des Autokrans:
    private static final EntityDataAccessor<BlockPos> KRAN_RAD =
            SynchedEntityData.defineId(FahrzeugEntity.class, EntityDataSerializers.BLOCK_POS);
    private static final EntityDataAccessor<Float> KRAN_RAD_YAW =
            SynchedEntityData.defineId(FahrzeugEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> KRAN_RADIUS =
            SynchedEntityData.defineId(FahrzeugEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> KRAN_ACHSE =
            SynchedEntityData.defineId(FahrzeugEntity.class, EntityDataSerializers.FLOAT);
    /** Die Ablage unterm Haken. */
    private static final EntityDataAccessor<BlockPos> KRAN_ABLAGE =
            SynchedEntityData.defineId(FahrzeugEntity.class, EntityDataSerializers.BLOCK_POS);
    /** Tick, ab dem der Kran rüstet (-1: noch nicht geparkt). */
    private static final EntityDataAccessor<Long> KRAN_RUESTEN =
            SynchedEntityData.defineId(FahrzeugEntity.class, EntityDataSerializers.LONG);
    /** Tick, ab dem der Kran arbeitet. */
    private static final EntityDataAccessor<Long> KRAN_ARBEIT =
            SynchedEntityData.defineId(FahrzeugEntity.class, EntityDataSerializers.LONG);
    /** Dauer der Arbeit; NEGATIV beim Aufbau. */
    private static final EntityDataAccessor<Integer> KRAN_DAUER =
            SynchedEntityData.defineId(FahrzeugEntity.class, EntityDataSerializers.INT);
    /** Tick, ab dem der Kran zusammenpackt. */
    private static final EntityDataAccessor<Long> KRAN_EINPACKEN =
            SynchedEntityData.defineId(FahrzeugEntity.class, EntityDataSerializers.LONG);
    /** Die Form der Kranarbeit. */
    private static final EntityDataAccessor<Integer> KRAN_FORM =
            SynchedEntityData.defineId(FahrzeugEntity.class, EntityDataSerializers.INT);
    /** Tick, ab dem der Bagger einen Hub fährt (-1: kein Hub). */
    private static final EntityDataAccessor<Long> BAGGER_HUB =
            SynchedEntityData.defineId(FahrzeugEntity.class, EntityDataSerializers.LONG);
    /** Neigung (Grad). */
    private static final EntityDataAccessor<Float> NEIGUNG =
            SynchedEntityData.defineId(FahrzeugEntity.class, EntityDataSerializers.FLOAT);

    /** Wie oft (Ticks) eine Fahrt prüft, ob noch jemand zuschaut. */
    static final int ZUSCHAUER_TAKT = 20;
    /** Größter Höhenschritt je Tick beim Angleichen an den Boden. */
    private static final double HOEHE_JE_TICK = 0.2;

    private BlockPos anker = BlockPos.ZERO;
    private Fahrzeugart danach;
    private int nummer;
    private Leashable.LeashData leine;
    /**
     * bahnText and bahn only cache the parsed form of BAHN and are not saved.
     */
    private String bahnText = "";
    private Lkwweg.Bahn bahn;

    public FahrzeugEntity(EntityType<? extends FahrzeugEntity> type, Level level) {
        super(type, level);
        // Die Bewegung steuert die Fahrt selbst.
        this.noPhysics = true;
    }

    /** Erstellt ein Fahrzeug, das an der gegebenen Stelle steht. */
    public static FahrzeugEntity erstellen(Level level, Fahrzeugart art, BlockPos anker,
                                           int nummer, double x, double y, double z,
                                           float heckRichtung) {
        FahrzeugEntity f = new FahrzeugEntity(Fuhrpark.FAHRZEUG, level);
        f.entityData.set(ART, art.ordinal());
        // An immutable copy, so a mutable position passed in cannot change later.
        f.anker = anker.immutable();
        f.nummer = nummer;
        f.setPos(x, y, z);
        f.setYRot(heckRichtung);
        // Parking spot and heading are set together with the position; they are what parken()
        // returns to.
        f.entityData.set(PARK, BlockPos.containing(x, y, z));
        f.entityData.set(HECK, heckRichtung);
        return f;
    }

    public boolean faehrtAn() {
        int phase = entityData.get(PHASE);
        return phase == 1 || phase == 4 || phase == 5; // rollt auch rückwärts an
    }

    public boolean faehrt() {
        return entityData.get(PHASE) != 0;
    }

    public float parkHeck() {
        return entityData.get(HECK);
    }

    /** Die Mitte des Stellplatzes. */
    public Vec3 stellplatz() {
        BlockPos p = entityData.get(PARK);
        // The position is centred horizontally on the block, with Y at the bottom of the block.
        return new Vec3(p.getX() + 0.5D, p.getY(), p.getZ() + 0.5D);
    }

    /** Setzt das Fahrzeug rückwärts an den Stellplatz an, {@code verzoegerung} Ticks später. */
    public void rueckwaertsAnsetzen(int strecke, long verzoegerung) {
        entityData.set(STRECKE, strecke);
        entityData.set(START, level().getGameTime() + verzoegerung);
        entityData.set(PHASE, 4);
        // It starts at the beginning of the reverse path; until START the time used is negative.
        Fahrt.Stand s = stand(0L); // noch am Start
        setPos(s.x(), boden(s.x(), s.z(), getY()), s.z());
    }

    /** Lässt das Fahrzeug anfahren (siehe {@link #freieFahrt}). */
    public void anfahren(int strecke) {
        entityData.set(STRECKE, strecke);
        entityData.set(START, level().getGameTime());
        entityData.set(PHASE, 1);
        Fahrt.Stand s = stand(0L); // noch am Start
        setPos(s.x(), boden(s.x(), s.z(), getY()), s.z());
    }

    /** Lässt das Fahrzeug die Bahn entlangrollen, {@code verzoegerung} Ticks später. */
    public void bahnFahren(Lkwweg.Bahn b, long verzoegerung) {
        bahnSetzen(b);
        entityData.set(START, level().getGameTime() + verzoegerung);
        entityData.set(PHASE, 5);
        Fahrt.Stand s = stand(0L); // noch am Anfang der Bahn
        setPos(s.x(), boden(s.x(), s.z(), getY()), s.z());
        setYRot(s.yRot());
    }

    private void bahnSetzen(Lkwweg.Bahn b) {
        String t = Lkwweg.text(b);
        entityData.set(BAHN, t);
        bahnText = t;
        bahn = Lkwweg.lesen(t);
    }

    /** Die Bahn dieser Fahrt (gepuffert, neu gelesen, sobald sich der Text ändert). */
    private Lkwweg.Bahn bahn() {
        String t = entityData.get(BAHN);
        if (!t.equals(bahnText)) {
            bahnText = t;
            bahn = Lkwweg.lesen(t);
        }
        return bahn;
    }

    /** Wo eine Anfahrt über {@code strecke} Blöcke beginnt. */
    public static double[] anfahrtStart(double x, double z, float heck, int strecke) {
        // The state of phase 1 at tick 0 is where the approach begins.
        Fahrt.Stand s = Fahrt.stand(1, x, z, heck, strecke, 0L);
        return new double[]{s.x(), s.z()};
    }

    public void art(Fahrzeugart art) {
        entityData.set(ART, art.ordinal());
    }

    /** Fährt los, {@code verzoegerung} Ticks später, und wird danach zu {@code danach}. */
    public void abziehen(long verzoegerung, Fahrzeugart danach) {
        this.danach = danach;
        // Without a player within 112 blocks, or off the server, it vanishes at once instead of
        // driving away.
        if (!(level() instanceof ServerLevel level) || !zuschauer(level, blockPosition())) {
            discard();
            return;
        }
        // Parking first resets the phase and position, so the route is computed from the parking
        // spot. An unrigged crane also starts rigging here.
        parken(); // die Abfahrt beginnt am Stellplatz
        BlockPos p = entityData.get(PARK);
        // Mit Bahn fährt es Phase 6, sonst frei vom Platz (Phase 3).
        Lkwweg.Bahn weg = Lkwweg.abfahrt(Taxifahrt.karte(level), p.getX() + 0.5D, p.getY(),
                p.getZ() + 0.5D, entityData.get(HECK), 72);
        if (weg != null) {
            bahnSetzen(weg);
            entityData.set(START, level().getGameTime() + verzoegerung);
            entityData.set(PHASE, 6);
            return;
        }
        // A free departure (phase 3) measures the path opposite to the parking heading. abfahren
        // (phase 2) measures along the heading itself.
        entityData.set(STRECKE, (int) freieFahrt(level, p, entityData.get(HECK) + 180F, 40D));
        entityData.set(START, level().getGameTime() + verzoegerung);
        entityData.set(PHASE, 3);
    }

    /** Fährt ab, {@code verzoegerung} Ticks später. */
    private void abfahren(long verzoegerung) {
        BlockPos p = entityData.get(PARK);
        int strecke = level() instanceof ServerLevel level
                ? (int) freieFahrt(level, p, entityData.get(HECK), 40D) : 40;
        entityData.set(STRECKE, strecke);
        entityData.set(START, level().getGameTime() + verzoegerung);
        entityData.set(PHASE, 2);
    }

    /** Die Stellung der laufenden Fahrt nach {@code verbraucht} Ticks. */
    private Fahrt.Stand stand(long verbraucht) {
        int phase = entityData.get(PHASE);
        if (phase == 5 || phase == 6) {
            Lkwweg.Bahn b = bahn();
            // With an unreadable route the ride ends immediately at the parking spot (fertig =
            // true).
            if (b == null) { // keine lesbare Bahn: am Stellplatz fertig
                BlockPos p = entityData.get(PARK);
                return new Fahrt.Stand(p.getX() + 0.5D, p.getZ() + 0.5D, entityData.get(HECK), true);
            }
            Fahrt.Stand s = Lkwweg.stand(b, verbraucht);
            // Vor Beginn der Abfahrt behält es die Parkrichtung.
            if (verbraucht <= 0L && phase == 6)
                s = new Fahrt.Stand(s.x(), s.z(), entityData.get(HECK), false);
            return s;
        }
        BlockPos p = entityData.get(PARK);
        return Fahrt.stand(entityData.get(PHASE), p.getX() + 0.5D, p.getZ() + 0.5D,
                entityData.get(HECK), entityData.get(STRECKE), verbraucht);
    }

    /** Die Bodenhöhe unter einer Position (nur auf dem Server, sonst {@code sonst}). */
    private double boden(double x, double z, double sonst) {
        if (level() instanceof ServerLevel level) {
            // It reads the top of the heightmap column; if the column is not loaded, the given
            // height is used.
            BlockPos spalte = BlockPos.containing(x, sonst, z);
            if (level.isLoaded(spalte))
                return level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spalte).getY();
        }
        return sonst;
    }

    /** Spielt die laufende Fahrt ab. Wahr, wenn das Fahrzeug in Bewegung ist. */
    private boolean fahren() {
        int phase = entityData.get(PHASE);
        if (phase == 0) return false;
        long dauer = level().getGameTime() - entityData.get(START);
        Fahrt.Stand s = stand(dauer);
        if (level() instanceof ServerLevel level) {
            // Am Ende (fertig, ungeladen oder ohne Zuschauer): Abfahrten verschwinden,
            // alles andere parkt am Stellplatz.
            boolean weg = phase == 2 || phase == 3 || phase == 6;
            // A position in an unloaded column counts as arrival. Departures then vanish and
            // everything else snaps to its parking spot.
            boolean angekommen = s.fertig() || !level.isLoaded(
                    BlockPos.containing(s.x(), getY(), s.z()));
            // The viewer check runs only every ZUSCHAUER_TAKT ticks and looks around the parking
            // spot, not around the current position.
            if (!angekommen && tickCount % ZUSCHAUER_TAKT == 0 && !zuschauer(level, entityData.get(PARK)))
                angekommen = true;
            if (angekommen) {
                if (weg) discard();
                else parken();
                // After discarding it returns true, so tick stops. After parking it returns false,
                // so the standing logic runs in the same tick.
                return weg;
            }
            // The type change waits until START, so during a delayed departure the vehicle still
            // shows its old type. It happens once, because danach is cleared.
            if (danach != null && level.getGameTime() >= entityData.get(START)) {
                art(danach);
                danach = null;
            }
            double ziel = boden(s.x(), s.z(), getY());
            // The height change per tick is clamped to ±HOEHE_JE_TICK. Example: a one-block step
            // takes 5 ticks.
            double y = getY() + Math.max(-HOEHE_JE_TICK, Math.min(HOEHE_JE_TICK,
                    ziel - getY()));
            setPos(s.x(), y, s.z());
        } else {
            // The client moves only horizontally; the height comes from the server through
            // position sync.
            setPos(s.x(), getY(), s.z());
        }
        setYRot(s.yRot());
        return true;
    }

    /** Stellt das Fahrzeug sofort an seinen Stellplatz. */
    public void dastehen() {
        parken();
    }

    /** Gleicht den Stellplatz an den Boden an und senkt/hebt das Fahrzeug schrittweise dorthin. */
    private void absetzen(ServerLevel level) {
        BlockPos p = entityData.get(PARK);
        // Every 10 ticks, and only when loaded, the parking height is re-matched to the ground
        // through FuhrparkRegeln.absetzen.
        if (tickCount % 10 == 0 && level.isLoaded(p)) {
            int y = FuhrparkRegeln.absetzen(p.getY(),
                    level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, p.getX(), p.getZ()));
            if (y != p.getY()) entityData.set(PARK, new BlockPos(p.getX(), y, p.getZ()));
        }
        double ziel = entityData.get(PARK).getY();
        // An der Leine regelt leineTick die Höhe.
        if (getY() != ziel && !isLeashed())
            setPos(getX(), getY() + Math.max(-HOEHE_JE_TICK,
                    Math.min(HOEHE_JE_TICK, ziel - getY())), getZ());
    }

    /** Parkt es. Ein Autokran beginnt dabei zu rüsten, falls er es noch nicht tut. */
    private void parken() {
        BlockPos p = entityData.get(PARK);
        // A negative value means "never parked". Only the first parking starts the rigging clock;
        // later parks do not restart it.
        if (art() == Fahrzeugart.AUTOKRAN && entityData.get(KRAN_RUESTEN) < 0L)
            entityData.set(KRAN_RUESTEN, level().getGameTime());
        entityData.set(PHASE, 0);
        setPos(p.getX() + 0.5D, p.getY(), p.getZ() + 0.5D);
        setYRot(entityData.get(HECK));
    }

    /** Steht der Kran und ist fertig gerüstet? */
    public boolean kranBereit() {
        long r = entityData.get(KRAN_RUESTEN);
        // Ready only while standing, and only 100 ticks after rigging began.
        return entityData.get(PHASE) == 0 && r >= 0L && level().getGameTime() - r >= 100L;
    }

    /** Beauftragt den Autokran mit der Grundform. */
    public void kranArbeit(BlockPos rad, float radYaw, double radius, double achse,
                           BlockPos ablage, int dauer, boolean aufbau) {
        kranArbeit(0, rad, radYaw, radius, achse, ablage, dauer, aufbau);
    }

    /** …mit der gewählten Form. */
    public void kranArbeit(int form, BlockPos rad, float radYaw, double radius, double achse,
                           BlockPos ablage, int dauer, boolean aufbau) {
        long jetzt = level().getGameTime();
        kranZiel(form, rad, radYaw, radius, achse, ablage);
        entityData.set(KRAN_ARBEIT, jetzt);
        // The sign of KRAN_DAUER marks build-up versus tear-down. The pack-up tick always uses the
        // positive duration.
        entityData.set(KRAN_DAUER, aufbau ? -dauer : dauer);
        entityData.set(KRAN_EINPACKEN, jetzt + dauer);
    }

    /** Setzt nur das Ziel des Krans, ohne Arbeit zu beginnen. */
    public void kranZiel(BlockPos rad, float radYaw, double radius, double achse, BlockPos ablage) {
        kranZiel(0, rad, radYaw, radius, achse, ablage);
    }

    /** …mit der gewählten Form. */
    public void kranZiel(int form, BlockPos rad, float radYaw, double radius, double achse, BlockPos ablage) {
        entityData.set(KRAN_FORM, form);
        entityData.set(KRAN_RAD, rad.immutable());
        entityData.set(KRAN_RAD_YAW, radYaw);
        entityData.set(KRAN_RADIUS, (float) radius);
        entityData.set(KRAN_ACHSE, (float) achse);
        entityData.set(KRAN_ABLAGE, ablage.immutable());
    }

    /** Der Kran packt jetzt zusammen. */
    public void kranEinpacken() {
        entityData.set(KRAN_EINPACKEN, level().getGameTime());
    }

    /** Die aktuelle {@link Kranarbeit.Lage} zum Zeitpunkt {@code jetzt}. */
    public Kranarbeit.Lage kranLage(double jetzt) {
        BlockPos r = entityData.get(KRAN_RAD);
        BlockPos a = entityData.get(KRAN_ABLAGE);
        return new Kranarbeit.Lage(getX(), getY(), getZ(), getYRot(),
                new Kranarbeit.Punkt(r.getX() + 0.5, r.getY(), r.getZ() + 0.5),
                entityData.get(KRAN_RAD_YAW),
                entityData.get(KRAN_RADIUS), entityData.get(KRAN_ACHSE),
                new Kranarbeit.Punkt(a.getX() + 0.5, a.getY() + 2.6,
                        a.getZ() + 0.5),
                jetzt, entityData.get(KRAN_RUESTEN), entityData.get(KRAN_ARBEIT),
                entityData.get(KRAN_DAUER), entityData.get(KRAN_EINPACKEN),
                entityData.get(KRAN_FORM));
    }

    /**
     * Wie weit das Fahrzeug von {@code front} aus in {@code richtung} rollen kann, höchstens
     * {@code planVorfahrt} Blöcke. Geprüft werden drei Spuren (Mitte und 1,2 Blöcke je Seite);
     * es hält vor ungeladenen Spalten und vor Stufen höher als ein Block.
     */
    public static double freieFahrt(ServerLevel level, BlockPos front, float richtung, double planVorfahrt) {
        double r = Math.toRadians(richtung);
        double vx = -Math.sin(r), vz = Math.cos(r); // Fahrtrichtung
        double qx = -vz, qz = vx; // quer zur Fahrt
        double fx = front.getX() + 0.5D, fz = front.getZ() + 0.5D;
        double[] quer = {-1.2D, 0.0D, 1.2D};
        int[] vorher = new int[quer.length];
        // Every lane starts at the parking height, so a step right at the vehicle's front already
        // counts.
        for (int i = 0; i < quer.length; i++) vorher[i] = front.getY();

        // It samples every 0.5 blocks on three lanes. Each lane compares against its own previous
        // height, so a steady slope of one block per sample passes, while a jump of two stops it.
        for (double d = 0.5D; d <= planVorfahrt; d += 0.5D) {
            for (int i = 0; i < quer.length; i++) {
                int x = Mth.floor(fx + vx * d + qx * quer[i]);
                int z = Mth.floor(fz + vz * d + qz * quer[i]);
                if (!level.isLoaded(new BlockPos(x, front.getY(), z)))
                    return Math.max(0D, d - 0.5D); // ungeladen: Halt
                int h = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                if (Math.abs(h - vorher[i]) > 1) return Math.max(0D, d - 0.5D); // Stufe: Halt
                vorher[i] = h;
            }
        }
        return planVorfahrt;
    }

    /** Ist ein Spieler in 112 Blöcken Umkreis? */
    public static boolean zuschauer(ServerLevel level, BlockPos pos) {
        return level.getNearestPlayer(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, 112D, e -> true) != null;
    }

    public Fahrzeugart art() {
        return Fahrzeugart.von(entityData.get(ART));
    }

    public BlockPos anker() {
        return anker;
    }

    public int nummer() {
        return nummer;
    }

    /** Startet einen Hub des Baggers ab Tick {@code start} (-1: kein Hub). */
    public void baggerHub(long start) { entityData.set(BAGGER_HUB, start); }

    /** Tick, ab dem der aktuelle Hub läuft (-1: kein Hub). */
    public long baggerHub() { return entityData.get(BAGGER_HUB); }

    /** Die aktuelle {@link Baggerarbeit}-Stellung (-1 ohne Hub). */
    public Baggerarbeit.Stellung baggerStellung(double jetzt) {
        long start = entityData.get(BAGGER_HUB);
        return Baggerarbeit.stellung(start < 0L ? -1D : jetzt - start);
    }

    /** Neigung (Grad). */
    public float neigung() {
        return entityData.get(NEIGUNG);
    }

    /** Setzt die Neigung; kleine Änderungen werden nicht übertragen. */
    public void neigung(float grad) {
        // Changes of 0.05 degrees or less are not stored, which saves a sync.
        if (Math.abs(grad - entityData.get(NEIGUNG)) > 0.05F) entityData.set(NEIGUNG, grad);
    }

    /** Setzt das Fahrzeug samt Stellplatz an eine neue Stelle. */
    public void versetzen(double x, double y, double z, float heck) {
        setPos(x, y, z);
        setYRot(heck);
        entityData.set(PARK, BlockPos.containing(x, y, z));
        entityData.set(HECK, heck);
    }

    /** Messpunkt für den Radweg. NaN = noch kein Bezug. */
    private double radX = Double.NaN;
    private double radZ;

    public static final String LEINE_AN = "fuhrpark.schuetzenfest.leine.an";
    public static final String LEINE_AB = "fuhrpark.schuetzenfest.leine.ab";
    public static final String LEINE_FEST = "fuhrpark.schuetzenfest.leine.fest";

    /** Wie viele Ticks das Fahrzeug an der Leine schon feststeckt. */
    private int festTicks;

    /** Der Radweg zum Bild-Zeitpunkt. */
    public float radWeg(float pt) {
        // Interpolates between the previous and the current tick for smooth wheels.
        return Mth.lerp(pt, radWegO, radWeg);
    }

    private float radWeg;
    private float radWegO;

    private void raederMessen() {
        radWegO = radWeg;
        if (!Double.isNaN(radX)) {
            double dx = getX() - radX, dz = getZ() - radZ;
            // The offset is projected onto the heading: forward is (-sin, cos) of the yaw, so
            // driving forward makes radWeg smaller and reversing makes it larger. Example: at yaw
            // 0, moving +0.5 in z subtracts 0.5. The test value 4 is the squared distance, i.e.
            // two blocks.
            if (dx * dx + dz * dz < 4D) { // mehr als zwei Blöcke am Stück? ein Sprung, kein Fahren
                float h = (float) Math.toRadians(getYRot());
                radWeg += (float) (dx * Math.sin(h) - dz * Math.cos(h));
            }
        }
        radX = getX();
        radZ = getZ();
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) raederMessen();
        if (level() instanceof ServerLevel level) {
            leineTick(level);
        }
        if (fahren()) return;
        // Setting the same position again rebuilds the bounding box, which depends on yaw and
        // vehicle type.
        setPos(getX(), getY(), getZ());
        if (level() instanceof ServerLevel level) {
            // Bagger and Walze skip ground leveling of the parking spot.
            if (art() != Fahrzeugart.BAGGER && art() != Fahrzeugart.WALZE) absetzen(level);
        }
        if (art() == Fahrzeugart.BAGGER || art() == Fahrzeugart.WALZE) {
            // Bagger und Walze verschwinden, sobald ihr Auftrag fehlt.
            if (level() instanceof ServerLevel level && tickCount % PRUEF_TAKT == 0
                    && !(art() == Fahrzeugart.BAGGER
                            ? Erdbau.hatAuftrag(level, anker)
                            : Strassenwalze.hatAuftrag(level, anker))) discard();
            return;
        }
        if (level() instanceof ServerLevel level && tickCount % PRUEF_TAKT == 0) {
            // Without a building site, both abbau and fertig are passed as false.
            Optional<Baustelle> b = Festaufbau.baustelle(level.getServer(), anker);
            if (!FuhrparkRegeln.bleibt(art(), b.isPresent(),
                    b.map(Baustelle::abbau).orElse(false),
                    b.map(Baustelle::fertig).orElse(false))) {
                if (zuschauer(level, blockPosition())) {
                    // If someone is watching, it drives off with a delay set by its number. If
                    // nobody is watching, it is removed at once.
                    abfahren(Fahrt.abfahrtVerzoegerung(nummer));
                } else discard(); // niemand sieht es: gleich weg
            }
        }
    }

    // --- Leine ----------------------------------------------------------------------------

    @Override
    public LeashData getLeashData() {
        return leine;
    }

    @Override
    public void setLeashData(LeashData daten) {
        leine = daten;
    }

    @Override
    public boolean canBeLeashed() {
        return schiebbar();
    }

    /** Hält {@code spieler} die Leine? */
    public boolean anLeine(Entity spieler) {
        return isLeashed() && getLeashHolder() == spieler;
    }

    /**
     * Klick auf das Fahrzeug: Leine lösen (eigene Leine mit leerer Hand oder Leine, jede mit
     * der Schere) oder mit einer Leine anbinden. Wahr, wenn der Klick verbraucht ist.
     */
    public boolean leineKlick(ServerLevel level, ServerPlayer spieler, ItemStack hand) {
        // The and/or precedence means shears release any leash, even one held by another player. A
        // bare hand or a lead releases only the clicking player's own leash.
        if (isLeashed() && (anLeine(spieler) && (hand.isEmpty() || hand.is(Items.LEAD)) || hand.is(Items.SHEARS))) {
            removeLeash();
            ItemStack zurueck = new ItemStack(Items.LEAD);
            // Unless the player has infinite materials, the lead goes back into the inventory. If
            // the inventory is full, it drops at the vehicle.
            if (!spieler.hasInfiniteMaterials() && !spieler.getInventory().add(zurueck)) this.spawnAtLocation(level, zurueck);
            level.playSound(null, blockPosition(), SoundEvents.LEAD_UNTIED, SoundSource.NEUTRAL, 1f, 1f);
            spieler.sendOverlayMessage(Component.translatable(LEINE_AB).withStyle(ChatFormatting.YELLOW));
            return true;
        }
        // Any other item without a release leaves the click unused.
        if (!hand.is(Items.LEAD)) return false;
        if (!schiebbar()) {
            spieler.sendOverlayMessage(
                    Component.translatable("fuhrpark.schuetzenfest.schieben.belegt").withStyle(ChatFormatting.YELLOW));
            return true;
        }
        // Leashing to a new player drops the old lead.
        if (isLeashed()) {
            // Die alte Leine fällt zu Boden.
            removeLeash();
            spawnAtLocation(level, new ItemStack(Items.LEAD));
        }
        setLeashedTo(spieler, true);
        hand.consume(1, spieler);
        level.playSound(null, blockPosition(), SoundEvents.LEAD_TIED, SoundSource.NEUTRAL, 1f, 1f);
        spieler.sendOverlayMessage(Component.translatable("fuhrpark.schuetzenfest.leine.an").withStyle(ChatFormatting.GREEN));
        return true;
    }

    /** Löst die Leine und lässt sie fallen. */
    private void leineFallenLassen(ServerLevel level) {
        removeLeash();
        spawnAtLocation(level, new ItemStack(Items.LEAD));
    }

    private void leineTick(ServerLevel level) {
        Leashable.tickLeash(level, this);

        if (!isLeashed()) {
            festTicks = 0;
            return;
        }
        Entity han = getLeashHolder();
        if (!schiebbar() || han == null || han.isRemoved()
                || han.level() != level) {
            // A holder that is missing but not set keeps the leash for now. The lead drops only
            // when a holder exists but is removed or in another level, or when the vehicle can no
            // longer be pushed.
            if (han != null || !schiebbar()) leineFallenLassen(level);
            return;
        }
        // Beyond 14 blocks of horizontal distance the leash breaks and the lead drops.
        if (Math.hypot(han.getX() - getX(), han.getZ() - getZ()) > 14D) { // zu weit weg: Leine reißt
            leineFallenLassen(level);
            level.playSound(null, blockPosition(), SoundEvents.LEAD_UNTIED, SoundSource.NEUTRAL, 1f, 1f);
            return;
        }

        double[] n = FuhrparkRegeln.ziehen(getX(), getZ(), getYRot(), laenge(art()),
                han.getX(), han.getZ());
        // With no pull needed, the stuck counter resets.
        if (n == null) { festTicks = 0; return; } // kein Zug nötig

        BlockPos park = entityData.get(PARK);
        BlockPos spalte = BlockPos.containing(n[0], getY(), n[1]);
        // It waits for the column to load without counting as stuck.
        if (!level.isLoaded(spalte)) return; // warten, bis die Spalte geladen ist
        int boden = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spalte.getX(), spalte.getZ());
        float heck = (float) n[2];
        // Steckt es schon fest, darf es sich auch ohne freien Zielplatz herausziehen.
        boolean steckt = festTicks > 0 && !frei(level, getX(), park.getY(), getZ(), getYRot());
        // Target ground may differ from the parking height by at most one block. The vehicle
        // climbs toward it at most HOEHE_JE_TICK per tick, while PARK jumps to the new column at
        // once.
        if (Math.abs(boden - park.getY()) <= 1 && (steckt || frei(level, n[0], boden, n[1], heck))) {
            festTicks = 0;
            double y = getY() + Math.max(-HOEHE_JE_TICK, Math.min(HOEHE_JE_TICK,
                    boden - getY()));
            setYRot(heck);
            setPos(n[0], y, n[1]);
            entityData.set(PARK, new BlockPos(spalte.getX(), boden, spalte.getZ()));
            entityData.set(HECK, heck);
        } else if (festTicks++ == 10 && han instanceof ServerPlayer sp)
            sp.sendOverlayMessage(Component.translatable(LEINE_FEST).withStyle(ChatFormatting.YELLOW));
    }

    /**
     * Ist die Fläche, die das Fahrzeug an dieser Stelle mit dieser Richtung einnähme, frei von
     * Stufen, festen Blöcken und anderen Fahrzeugen?
     */
    private boolean frei(ServerLevel level, double fx, int y, double fz, float heck) {
        double r = Math.toRadians(heck);
        double hx = -Math.sin(r), hz = Math.cos(r); // längs
        double qx = -hz, qz = hx; // quer
        double l = laenge(art());
        // Other vehicles are searched within length+2 horizontally and from 2 below to 4 above.
        List<Entity> andere = level.getEntities(this,
                new AABB(fx - l - 2D, y - 2, fz - l - 2D, fx + l + 2D, y + 4, fz + l + 2D),
                e -> e instanceof FahrzeugEntity);
        double[] quer = {-1.1D, 0D, 1.1D};
        // Samples run along the length at 0.2, 0.7, … up to l, on three lanes 1.1 blocks to each
        // side. Example: l = 6 gives 12 steps, so 36 points.
        for (double d = 0.2D; d <= l; d += 0.5D)
            for (double q : quer) {
                double x = fx + hx * d + qx * q, z = fz + hz * d + qz * q;
                BlockPos s = BlockPos.containing(x, y, z);
                if (!level.isLoaded(s)) return false;
                // A ground surface more than one block above y counts as a step.
                if (level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, s.getX(), s.getZ()) - y > 1)
                    return false; // Stufe
                for (int dy = 0; dy < 3; dy++) {
                    BlockPos p = s.above(dy);
                    VoxelShape form = level.getBlockState(p).getCollisionShape(level, p);
                    // Am Boden stören nur Formen höher als ein Block, darüber jede.
                    if (!form.isEmpty() && (dy > 0 || form.max(Direction.Axis.Y) > 1D)) return false;
                }
                for (Entity e : andere)
                    if (e.getBoundingBox().contains(x, y + 0.5D, z)) return false;
            }
        return true;
    }

    /** Beim endgültigen Entfernen fällt eine angebundene Leine zu Boden. */
    @Override
    public void remove(Entity.RemovalReason grund) {
        // Only removals that destroy the vehicle drop the lead; unloading does not.
        if (grund.shouldDestroy() && isLeashed() && level() instanceof ServerLevel level)
            leineFallenLassen(level);
        super.remove(grund);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false; // ein Fahrzeug nimmt keinen Schaden
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean isPickable() {
        // Moving vehicles cannot be targeted or collided with.
        return !isRemoved() && !faehrt();
    }

    @Override
    public boolean canBeCollidedWith(Entity anderes) {
        return !faehrt();
    }

    /** Die Grundfläche folgt Länge und Richtung des Fahrzeugs. */
    @Override
    protected AABB makeBoundingBox(Vec3 pos) {
        // Entity's own constructor builds the first box before this class has set up entityData,
        // and laenge(art()) reads ART from it. The box is 3.2 blocks tall from pos.y; its
        // footprint follows the yaw and the length of the vehicle type.
        if (entityData == null) return super.makeBoundingBox(pos); // noch im Konstruktor von Entity
        double[] g = FuhrparkRegeln.grundflaeche(pos.x, pos.z, getYRot(), laenge(art()));
        return new AABB(g[0], pos.y, g[1], g[2], pos.y + 3.2D, g[3]);
    }

    /** Fahrzeuglängen in Blöcken je Art (0: noch nicht ermittelt). */
    private static final float[] LAENGEN = new float[Fahrzeugart.values().length];
    public static final String SCHIEBEN_KEIN_PLATZ = "fuhrpark.schuetzenfest.schieben.kein_platz";
    public static final String SCHIEBEN_BELEGT = "fuhrpark.schuetzenfest.schieben.belegt";

    /** Die Länge einer Fahrzeugart aus den Modelldaten, ersatzweise 6, mindestens 1. */
    public static float laenge(Fahrzeugart art) {
        // Computed lazily per type, with 0 meaning "not yet". The stored value is at least 1, so
        // each type is computed only once. If the model data throws, the length falls back to 6.
        if (LAENGEN[art.ordinal()] == 0F) {
            float l;
            try {
                l = FahrzeugModelle.daten().laenge(art);
            } catch (RuntimeException e) {
                l = 6F;
            }
            LAENGEN[art.ordinal()] = Math.max(1F, l);
        }
        return LAENGEN[art.ordinal()];
    }

    /** Darf man es schieben oder an die Leine nehmen? */
    public boolean schiebbar() {
        // Only standing vehicles with a number below 1000 can be pushed or leashed, and never a
        // crane, excavator or roller.
        return !faehrt() && nummer < 1000 && art() != Fahrzeugart.AUTOKRAN
                && art() != Fahrzeugart.BAGGER && art() != Fahrzeugart.WALZE;
    }

    /**
     * Schiebt das Fahrzeug zwei, sonst einen Block in Blickrichtung des Spielers.
     *
     * @return ob es sich tatsächlich bewegt hat
     */
    public boolean schieben(ServerLevel level, ServerPlayer spieler) {
        if (!schiebbar()) {
            spieler.sendOverlayMessage(
                    Component.translatable("fuhrpark.schuetzenfest.schieben.belegt").withStyle(ChatFormatting.YELLOW));
            return false;
        }
        int[] r = FuhrparkRegeln.schubRichtung(spieler.getYRot());
        BlockPos park = entityData.get(PARK);
        // Steckt es schon fest, darf es auch ohne freien Zielplatz verschoben werden.
        boolean steckt = !frei(level, getX(), park.getY(), getZ(), getYRot());
        // It tries two blocks first, then one. Unloaded target columns are skipped, not treated as
        // blocked.
        for (int s = 2; s >= 1; s--) {
            BlockPos spalte = park.offset(r[0] * s, 0, r[1] * s);
            if (!level.isLoaded(spalte)) continue;
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spalte.getX(), spalte.getZ());
            BlockPos neu = new BlockPos(spalte.getX(), y, spalte.getZ());
            if (Math.abs(y - park.getY()) <= 1
                    && (steckt || frei(level, neu.getX() + 0.5D, y, neu.getZ() + 0.5D, entityData.get(HECK)))) {
                entityData.set(PARK, neu);
                setPos(neu.getX() + 0.5D, neu.getY(), neu.getZ() + 0.5D);
                level.playSound(null, neu, SoundEvents.PISTON_EXTEND, SoundSource.NEUTRAL, 0.4f, 0.6f);
                return true;
            }
        }
        spieler.sendOverlayMessage(
                Component.translatable("fuhrpark.schuetzenfest.schieben.kein_platz").withStyle(ChatFormatting.YELLOW));
        return false;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double abstand) {
        // The distance is squared: it renders up to 128 blocks.
        return abstand < 128D * 128D;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(ART, 0);
        builder.define(PHASE, 0);
        builder.define(PARK, BlockPos.ZERO);
        builder.define(HECK, 0F);
        builder.define(STRECKE, 0);
        builder.define(START, 0L);
        builder.define(BAHN, "");
        builder.define(KRAN_RAD, BlockPos.ZERO);
        builder.define(KRAN_RAD_YAW, 0F);
        builder.define(KRAN_RADIUS, 6F);
        builder.define(KRAN_ACHSE, 8F);
        builder.define(KRAN_ABLAGE, BlockPos.ZERO);
        builder.define(KRAN_RUESTEN, -1L);
        builder.define(KRAN_ARBEIT, 0L);
        builder.define(KRAN_DAUER, 0);
        builder.define(KRAN_EINPACKEN, -1L);
        builder.define(KRAN_FORM, 0);
        builder.define(BAGGER_HUB, -1L);
        builder.define(NEIGUNG, 0F);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        entityData.set(ART, input.getIntOr("art", 0));
        nummer = input.getIntOr("nummer", 0);
        // Without a valid saved anchor, the anchor stays BlockPos.ZERO.
        int[] a = input.getIntArray("anker").orElse(new int[0]);
        if (a.length == 3) anker = new BlockPos(a[0], a[1], a[2]);
        int[] p = input.getIntArray("park").orElse(new int[0]);
        // A missing parking spot falls back to the current block position, and a missing heading
        // to the current yaw.
        entityData.set(PARK, p.length == 3 ? new BlockPos(p[0], p[1], p[2]) : blockPosition());
        entityData.set(HECK, input.getFloatOr("heck", getYRot()));
        entityData.set(STRECKE, input.getIntOr("strecke", 0));
        entityData.set(START, input.getLongOr("start", 0L));
        entityData.set(BAHN, input.getStringOr("bahn", ""));
        entityData.set(PHASE, input.getIntOr("phase", 0));
        int[] kr = input.getIntArray("kran_rad").orElse(new int[0]);
        if (kr.length == 3) entityData.set(KRAN_RAD, new BlockPos(kr[0], kr[1], kr[2]));
        int[] ka = input.getIntArray("kran_ablage").orElse(new int[0]);
        if (ka.length == 3) entityData.set(KRAN_ABLAGE, new BlockPos(ka[0], ka[1], ka[2]));
        entityData.set(KRAN_RAD_YAW, input.getFloatOr("kran_rad_yaw", 0F));
        entityData.set(KRAN_RADIUS, input.getFloatOr("kran_radius", 6F));
        entityData.set(KRAN_ACHSE, input.getFloatOr("kran_achse", 8F));
        entityData.set(KRAN_RUESTEN, input.getLongOr("kran_ruesten", -1L));
        entityData.set(KRAN_ARBEIT, input.getLongOr("kran_arbeit", 0L));
        entityData.set(KRAN_DAUER, input.getIntOr("kran_dauer", 0));
        entityData.set(KRAN_EINPACKEN, input.getLongOr("kran_einpacken", -1L));
        entityData.set(KRAN_FORM, input.getIntOr("kran_form", 0));
        entityData.set(BAGGER_HUB, input.getLongOr("bagger_hub", -1L));
        // Crane fields are written only for AUTOKRAN; other types load the defaults.
        readLeashData(input);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // The type is written through art(), so the saved ordinal is whatever Fahrzeugart.von
        // returns.
        output.putInt("art", art().ordinal());
        output.putInt("nummer", nummer);
        output.putIntArray("anker", new int[]{anker.getX(), anker.getY(), anker.getZ()});
        BlockPos p = entityData.get(PARK);
        output.putIntArray("park", new int[]{p.getX(), p.getY(), p.getZ()});
        output.putFloat("heck", entityData.get(HECK));
        output.putInt("strecke", entityData.get(STRECKE));
        output.putLong("start", entityData.get(START));
        output.putString("bahn", entityData.get(BAHN));
        output.putInt("phase", entityData.get(PHASE));
        output.putLong("bagger_hub", entityData.get(BAGGER_HUB));
        writeLeashData(output, leine);
        // Only cranes save their crane state.
        if (art() == Fahrzeugart.AUTOKRAN) {
            BlockPos kr = entityData.get(KRAN_RAD), ka = entityData.get(KRAN_ABLAGE);
            output.putIntArray("kran_rad", new int[]{kr.getX(), kr.getY(), kr.getZ()});
            output.putIntArray("kran_ablage", new int[]{ka.getX(), ka.getY(), ka.getZ()});
            output.putFloat("kran_rad_yaw", entityData.get(KRAN_RAD_YAW));
            output.putFloat("kran_radius", entityData.get(KRAN_RADIUS));
            output.putFloat("kran_achse", entityData.get(KRAN_ACHSE));
            output.putLong("kran_ruesten", entityData.get(KRAN_RUESTEN));
            output.putLong("kran_arbeit", entityData.get(KRAN_ARBEIT));
            output.putInt("kran_dauer", entityData.get(KRAN_DAUER));
            output.putLong("kran_einpacken", entityData.get(KRAN_EINPACKEN));
            output.putInt("kran_form", entityData.get(KRAN_FORM));
        }
    }
}
