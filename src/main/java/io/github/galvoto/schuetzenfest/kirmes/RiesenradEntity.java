package io.github.galvoto.schuetzenfest.kirmes;

import io.github.galvoto.schuetzenfest.ModSounds;
import io.github.galvoto.schuetzenfest.dorf.Dorf;
import io.github.galvoto.schuetzenfest.dorf.DorfRegister;
import io.github.galvoto.schuetzenfest.dorf.Schuetzendorf;

import java.util.Comparator;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Das Riesenrad: ein Fahrgeschäft, das mit der Zahl der Bewohner seines
 * Dorfes Stufe um Stufe größer wird.
 */
public class RiesenradEntity extends Fahrgeschaeft {

    /** Dauer des Auf- und Zuklappens in Ticks. */
    @Override
    public int klappDauer() { return 1200; }

    /** Welche Größe gerade steht. */
    private static final EntityDataAccessor<Integer> GROESSE =
            SynchedEntityData.defineId(RiesenradEntity.class, EntityDataSerializers.INT);

    /** Wie oft das Rad prüft, ob sein Dorf gewachsen ist (alle 30 s). */
    private static final int WACHSTUM_TAKT = 600;
    /** Spieler in diesem Halbmesser (48 Blöcke) erfahren vom Wachstum. */
    private static final double MELDUNG_RADIUS = 48.0;
    /** Reichweite, in der ein Dorf das Rad noch als zugehörig umfasst. */
    private static final int ZUGEHOERIG_RADIUS = 600;

    public RiesenradEntity(EntityType<? extends RiesenradEntity> typ, Level welt) {
        super(typ, welt);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // The size is synced as its ordinal, so reordering the enum changes which stage a stored
        // index means. Unknown indices are clamped when read back.
        builder.define(GROESSE, RiesenradGroesse.KLEIN.ordinal());
    }

    /** Gerade aufgebaute Größe des Riesenrads. */
    public RiesenradGroesse groesse() {
        // An index outside the enum is clamped to the nearest stage, not rejected.
        return RiesenradGroesse.nachIndex(entityData.get(GROESSE));
    }

    /** Das Rad steht ohne Fahrgestell am Boden. */
    @Override
    public boolean fahrgestell() { return false; }

    /** Öffentliche Setzvariante für Nachrüsten und die Wiederherstellung. */
    public void setGroesse(RiesenradGroesse groesse) {
        // The hitbox height depends on the stage, so dimensions must be refreshed right after
        // every change.
        this.entityData.set(GROESSE, groesse.ordinal());
        this.refreshDimensions();
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> daten) {
        super.onSyncedDataUpdated(daten);
        // Clients only receive the new index through sync. Refreshing here keeps their hitbox in
        // line with the server's.
        if (GROESSE.equals(daten)) {
            this.refreshDimensions();
        }
    }

    /** Die Höhe der Trefferbox folgt der aktuellen Größe. */
    @Override
    public EntityDimensions getDefaultDimensions(Pose pose) {
        // The width is fixed. The height follows the stage, e.g. KLEIN 8.25 + 6.0 + 0.5 = 14.75
        // blocks.
        return EntityDimensions.scalable((float) RiesenradGroesse.BREITE, (float) groesse().hoehe());
    }

    // ── Gondeln ──

    @Override
    public int plaetze() {
        return groesse().plaetze();
    }

    /** Winkelgeschwindigkeit je Tick der aktuellen Größe. */
    @Override
    protected double hoechstTempo() {
        return groesse().tempo();
    }

    /** Sitzposition eines Platzes beim gegebenen Drehwinkel. */
    @Override
    protected double[] sitz(int platz, double winkel) {
        return FahrgeschaeftGeometrie.riesenradSitz(groesse(), platz, winkel);
    }

    /** Ausgestiegen wird seitlich versetzt vor dem Rad. */
    @Override
    protected double[] ausstieg(int platz, double winkel) {
        // Offsets repeat every four seats: -1.2, -0.4, 0.4, 1.2 blocks sideways, always 3 blocks
        // forward.
        double quer = (platz % 4 - 1.5) * 0.8;
        return new double[]{quer, 0.0, 3.0};
    }

    /** Halbmesser, aus dem Dorfbewohner zum Einstieg herantreten. */
    @Override
    protected double einstiegUmkreis() {
        return RiesenradGroesse.einstiegUmkreis(groesse());
    }

    /** Dauer einer Dorffahrt, abhängig von der Größe und der eingestellten Fahrtzeit. */
    @Override
    protected int dorfFahrtTicks() {
        return RiesenradGroesse.dorfFahrtTicks(groesse(), KirmesConfig.aktuell().fahrtSekunden());
    }

    /** Ein großes Rad zieht mehr Besucher an. */
    @Override
    public int anziehung() {
        return RiesenradGroesse.anziehung(groesse());
    }

    @Override
    public net.minecraft.world.item.Item alsItem() {
        return KirmesItems.RIESENRAD;
    }

    @Override
    protected FahrgeschaeftHuelle huellenFormen() {
        return FahrgeschaeftHuellen.riesenrad(groesse());
    }

    /** Eigene Hülle je Radgröße. */
    @Override
    protected String huellenVariante() {
        return groesse().name();
    }

    /** Beim Aufbau passt sich das Rad gleich der Größe seines Dorfes an. */
    @Override
    public void beimAufstellen(ServerLevel welt) {
        if (KirmesConfig.aktuell().riesenradWaechstMitDorf()) {
            setGroesse(RiesenradGroesse.fuer(bewohnerImDorf(welt, this.position())));
        }
    }

    /** Alle dreißig Sekunden schaut das Rad, ob sein Dorf gewachsen ist. */
    @Override
    public void tick() {
        super.tick();
        // Runs on the server only, once every 600 ticks.
        if (level() instanceof ServerLevel welt && this.tickCount % WACHSTUM_TAKT == 0) {
            wachstumPruefen(welt);
        }
    }

    /**
     * Wächst das Rad mit seinem Dorf um eine Stufe? Liefert, ob es gerade
     * gewachsen ist.
     */
    public boolean wachstumPruefen(ServerLevel welt) {
        if (!KirmesConfig.aktuell().riesenradWaechstMitDorf()) return false;
        RiesenradGroesse ziel = RiesenradGroesse.fuer(bewohnerImDorf(welt, this.position()));
        RiesenradGroesse jetzt = groesse();
        // The wheel only ever grows. A smaller village never shrinks it back.
        if (ziel.ordinal() <= jetzt.ordinal()) return false;
        // Grows one stage per check even if the target is several stages higher. Further stages
        // follow on later checks.
        RiesenradGroesse neu = jetzt.naechste();
        // A blocked space leaves the size unchanged. The check simply repeats next cycle.
        if (!platzFrei(welt, neu)) return false;
        wachsen(welt, neu);
        return true;
    }

    /** Passt die gegebene Stufe noch auf den Platz, ohne an Blöcke zu stoßen? */
    public boolean platzFrei(ServerLevel welt, RiesenradGroesse g) {
        // Any non-empty block collision inside the larger box blocks growth, except the ride
        // hull blocks, which stand under the wheel itself.
        for (VoxelShape form : welt.getBlockCollisions(this, hitbox(g))) {
            BlockPos feld = BlockPos.containing(form.min(Direction.Axis.X), form.min(Direction.Axis.Y), form.min(Direction.Axis.Z));
            if (!form.isEmpty() && !(welt.getBlockState(feld).getBlock() instanceof FahrgeschaeftHuelleBlock)) return false;
        }
        return true;
    }

    /** Die Trefferbox einer Stufe an der aktuellen Position. */
    public AABB hitbox(RiesenradGroesse g) {
        // Half-width 2.0 matches BREITE 4.0. The height reaches the new stage's full height.
        double nah = 2.0;
        return new AABB(getX() - nah, getY(), getZ() - nah,
                getX() + nah, getY() + g.hoehe(), getZ() + nah);
    }

    private void wachsen(ServerLevel welt, RiesenradGroesse neu) {
        setGroesse(neu);
        welt.playSound(null, getX(), getY(), getZ(), ModSounds.FEST_TUSCH, SoundSource.RECORDS, 2.0f, 1.0f);
        Component meldung = Component.translatable("meldung.schuetzenfest.riesenrad.gewachsen",
                neu.gondeln());
        // Compared squared to avoid a root: 48 × 48 = 2304.
        double nah = MELDUNG_RADIUS * MELDUNG_RADIUS;
        for (ServerPlayer spieler : welt.players()) {
            if (spieler.distanceToSqr(this) <= nah) spieler.sendOverlayMessage(meldung);
        }
    }

    /**
     * Wie viele Dorfbewohner das Rad zählt: die um das Rad selbst, oder, falls
     * mehr, die um das Zentrum des Dorfes, zu dem das Rad gehört.
     */
    public static int bewohnerImDorf(ServerLevel welt, Vec3 wo) {
        // Always counted, so this is the result outside the overworld or without a village.
        int umsRad = bewohnerUm(welt, wo);
        // Dörfer gibt es nur in der Oberwelt.
        if (welt != welt.getServer().overworld()) return umsRad;
        // Das umgebende Dorf, sonst das nächste, das die Position noch umfasst.
        BlockPos pos = BlockPos.containing(wo);
        DorfRegister register = Schuetzendorf.lesen(welt.getServer());
        // Prefers the village the position lies in. Otherwise takes the one with the nearest
        // centre among those that still include the position within 600.
        Optional<Dorf> dorf = register.dorfUm(pos).or(() -> register.doerfer().stream()
                .filter(d -> d.umfasst(pos, ZUGEHOERIG_RADIUS))
                .min(Comparator.comparingDouble(d -> d.zentrum().distSqr(pos))));
        // The larger of the two counts wins, so standing outside the centre never lowers the
        // result.
        return dorf.map(d -> Math.max(umsRad,
                bewohnerUm(welt, Vec3.atBottomCenterOf(d.zentrum()))))
                .orElse(umsRad);
    }

    private static int bewohnerUm(ServerLevel welt, Vec3 wo) {
        // Gezählt werden Dorfbewohner im waagerechten Kreis um den Punkt.
        int r = 300;
        // The box spans 600 × 64 × 600. The predicate then trims it to a horizontal circle, but
        // the height stays limited to ±32.
        AABB bereich = new AABB(wo, wo).inflate(r, 32.0, r);
        return welt.getEntitiesOfClass(Villager.class, bereich,
                v -> { double dx = v.getX() - wo.x, dz = v.getZ() - wo.z;
                       // Squared comparison: 300 × 300 = 90000.
                       return dx * dx + dz * dz <= (double) r * r; }).size();
    }

    // ── Sichern ──

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Saved by name rather than ordinal, so reordering the enum does not corrupt saves.
        output.putString("groesse", groesse().name());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A missing or unknown name falls back to KLEIN. setGroesse then also refreshes the
        // hitbox.
        String name = input.getStringOr("groesse", RiesenradGroesse.KLEIN.name());
        var g = RiesenradGroesse.KLEIN;
        for (var kandidat : RiesenradGroesse.values()) {
            if (kandidat.name().equals(name)) g = kandidat;
        }
        setGroesse(g);
    }
}
