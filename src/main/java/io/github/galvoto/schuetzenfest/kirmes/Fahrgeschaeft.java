package io.github.galvoto.schuetzenfest.kirmes;

import io.github.galvoto.schuetzenfest.festplatz.Dienst;
import io.github.galvoto.schuetzenfest.fuhrpark.FahrzeugEntity;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Fahrgeschäft: steht fest, dreht sich, solange es {@linkplain #an() eingeschaltet} ist, nimmt
 * Mitfahrer auf, klappt sich zum Verladen ein und aus und setzt um sich eine begehbare Hülle.
 */
public abstract class Fahrgeschaeft extends Mob {

    /** Läuft das Geschäft? Synchronisiert zum Client. */
    private static final EntityDataAccessor<Boolean> AN =
            SynchedEntityData.defineId(Fahrgeschaeft.class, EntityDataSerializers.BOOLEAN);

    /** Die Plätze jedes Mitfahrers, als Text (siehe {@link FahrgeschaeftGeometrie#leseSitze}). */
    private static final EntityDataAccessor<String> SITZE =
            SynchedEntityData.defineId(Fahrgeschaeft.class, EntityDataSerializers.STRING);

    /** Die Drehstellung im Bogenmaß, für den Client. */
    private static final EntityDataAccessor<Float> WINKEL =
            SynchedEntityData.defineId(Fahrgeschaeft.class, EntityDataSerializers.FLOAT);

    /** Das Tempo, für den Client. */
    private static final EntityDataAccessor<Float> TEMPO =
            SynchedEntityData.defineId(Fahrgeschaeft.class, EntityDataSerializers.FLOAT);

    /** Klappzustand: 0 aufgeklappt, 1 klappt ein, 2 klappt aus, 3 verladen (auf dem Anhänger). */
    private static final EntityDataAccessor<Integer> KLAPP =
            SynchedEntityData.defineId(Fahrgeschaeft.class, EntityDataSerializers.INT);

    /** Spiel-Zeit, zu der das Klappen begann — daraus errechnet sich der Fortschritt der Animation. */
    private static final EntityDataAccessor<Long> KLAPP_START =
            SynchedEntityData.defineId(Fahrgeschaeft.class, EntityDataSerializers.LONG);

    /** Klappzustände: klappt ein, klappt aus. */
    public static final int KLAPP_EIN = 1, KLAPP_AUF = 2;

    /** Klappzustand: eingeklappt auf dem Anhänger verladen. */
    public static final int KLAPP_VERLADEN = 3;

    /** Id des Fahrzeugs, dem das Geschäft folgt; 0 = keins. */
    private static final EntityDataAccessor<Integer> ZUG =
            SynchedEntityData.defineId(Fahrgeschaeft.class, EntityDataSerializers.INT);

    /** Wo es sitzt — Versatz und Blickrichtung gegen das Fahrzeug. Gesetzt beim Ankoppeln. */
    private static final EntityDataAccessor<Float> ZUG_DX =
            SynchedEntityData.defineId(Fahrgeschaeft.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> ZUG_DZ =
            SynchedEntityData.defineId(Fahrgeschaeft.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> ZUG_BLICK =
            SynchedEntityData.defineId(Fahrgeschaeft.class, EntityDataSerializers.FLOAT);

    /**
     * Das angekoppelte Fahrzeug und sein Auftrag ({@link #BRINGT}, {@link #HOLT}, {@link #ZIEHT});
     * 0 = keins.
     */
    private int zugId;
    private int zugAuftrag;

    /** Der Tross bringt es — das Geschäft folgt dem Fahrzeug. */
    public static final int BRINGT = 1;

    /** Der Tross holt es ab: sobald es verladen ist, zieht er es mit. */
    public static final int HOLT = 2;

    /** Der Tross zieht das verladene Geschäft mit. */
    public static final int ZIEHT = 3;

    /** Wie lange das Klappen dauert, in Ticks. */
    public static final int KLAPP_DAUER = 200;

    /** Klappdauer mit Kran, in Ticks. */
    public static final int KLAPP_DAUER_KRAN = 1200;

    /** Klappdauer für hoch verladene Geschäfte, in Ticks. */
    public static final int KLAPP_DAUER_HOCH = 800;

    /** Wie oft Winkel und Tempo an den Client gehen, in Ticks. */
    private static final int ABGLEICH_TAKT = 10;

    /** Wie oft es nach Dorfbewohnern guckt, die mitfahren wollen — oder aussteigen sollen. */
    private static final int DORF_TAKT = 40;

    /** Wie lange ein Dorfbewohner nach der Fahrt auf eine neue wartet, in Ticks. */
    private static final int DORF_PAUSE = 1200;

    static final int ABFAHRT_PAUSE = 20;

    /** Wie oft die Hülle gepflegt wird, in Ticks. */
    static final int HUELLE_TAKT = 40;

    /** Drehstellung und Tempo, jeweils mit dem Wert des Vortakts zum Interpolieren. */
    private double winkel, winkelAlt;
    private double tempo, tempoAlt;

    /** Lesecache aus {@link #SITZE} für den Client — wird nur neu geparst, wenn sich der
     *  Datenwert ändert (also bei Ein-/Aussteigen, nicht pro Frame). */
    private Map<Integer, Integer> sitzeClient = Map.of();
    /**
     * Starts equal to the default of SITZE, so until seats are sent the empty map is returned
     * without parsing.
     */
    private String sitzeClientText = "";

    /** Wer wo sitzt (Entity-Id → Platz). Nur auf dem Server gepflegt; der Client liest
     *  {@link #SITZE}. */
    private final Map<Integer, Integer> sitze = new java.util.HashMap<>();

    /** Die gesetzten Hüllenblöcke. */
    private final Set<BlockPos> huelle = new HashSet<>();

    /** Die geforderten Hüllenblöcke mit ihrer Höhe in Sechzehnteln, gültig für
     *  {@link #huelleSchluessel}; nicht im Spielstand. */
    private Map<BlockPos, Integer> huelleSoll = Map.of();
    /**
     * The empty key never equals a built one, which always holds ';', so the first maintenance
     * builds the grid; huelleWeg resets it to force a rebuild.
     */
    private String huelleSchluessel = "";

    /** Darf das Geschäft seine Hülle setzen? Siehe {@link #huelleErlauben}. */
    private boolean huelleErlaubt;

    /** Wann ein Dorfbewohner zugestiegen ist, und bis wann er Pause hat — in {@code tickCount}. */
    private final Map<java.util.UUID, Integer> dorfEinstieg = new HashMap<>();
    private final Map<java.util.UUID, Integer> dorfPause = new HashMap<>();

    protected Fahrgeschaeft(EntityType<? extends Fahrgeschaeft> typ, Level welt) {
        super(typ, welt);
        // No AI, no gravity, no despawning, no sounds and no collision: the ride only moves
        // through its own code.
        setNoAi(true);
        setNoGravity(true);
        setPersistenceRequired();
        setSilent(true);
        noPhysics = true;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Health 1; damage never reaches it, since hurtServer always returns before the base
        // handling.
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 1.0);
    }

    /** Wie viele mitfahren können. */
    public abstract int plaetze();

    /** Das Höchsttempo, im Bogenmaß pro Tick; negativ dreht andersherum. */
    protected abstract double hoechstTempo();

    /** Wo Platz {@code platz} bei der Drehstellung {@code winkel} sitzt, relativ zur Mitte. */
    protected abstract double[] sitz(int platz, double winkel);

    /** Wohin von Platz {@code platz} ausgestiegen wird, relativ zur Mitte. */
    protected abstract double[] ausstieg(int platz, double winkel);

    /**
     * Ob die Plätze gerade am Einstieg sind — nur dann steigt man ein und steigen Dorfbewohner
     * nach ihrer Fahrt aus.
     */
    public boolean untenAmEinstieg() {
        return true;
    }

    /**
     * Wie sehr der Sitz den Blick dreht, in Grad, wenn sich die Stellung von {@code vorher}
     * auf {@code nachher} ändert. 0 (Vorgabe) lässt den Blick, wo er ist.
     */
    protected float blickDrehung(int platz, double vorher, double nachher) {
        return 0.0F;
    }

    /** Das Item, das beim Abbau zurückkommt. */
    public abstract Item alsItem();

    /** Wie schnell es soll: Höchsttempo, wenn {@linkplain #an an}, sonst 0. */
    protected double zielTempo() {
        return an() ? hoechstTempo() : 0.0;
    }

    public void beimAufstellen(ServerLevel welt) {}

    public void beimAbbauen(ServerLevel welt) {}

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(AN, false);
        builder.define(SITZE, "");
        builder.define(WINKEL, 0.0F);
        builder.define(TEMPO, 0.0F);
        builder.define(KLAPP, 0);
        builder.define(KLAPP_START, 0L);
        builder.define(ZUG, 0);
        builder.define(ZUG_DX, 0.0F);
        builder.define(ZUG_DZ, 0.0F);
        builder.define(ZUG_BLICK, 0.0F);
    }

    public boolean an() {
        return entityData.get(AN);
    }

    public void schalten(boolean an) {
        entityData.set(AN, an);
        // Abgeschaltet steigen alle Dorfbewohner aus, und das Grundlicht geht aus.
        if (!an) {
            dorfbewohnerAussteigen(true);
            if (level() instanceof ServerLevel welt) {
                grundlicht(welt, false);
            }
        }
    }

    /**
     * Klappt es ein oder aus. Einklappen schaltet es erst ab, setzt die Mitfahrer ab und
     * räumt die Hülle.
     */
    public void klappen(boolean einParam) {
        // Folding in switches off first, so villagers leave and the light goes out, then all
        // riders leave and the hull is cleared before the state changes.
        if (einParam) {
            schalten(false);
            ejectPassengers();
            if (level() instanceof ServerLevel welt) {
                huelleWeg(welt);
            }
        }
        entityData.set(KLAPP, einParam ? KLAPP_EIN : KLAPP_AUF);
        // Start time for both the animation in offen() and the timer in tick().
        entityData.set(KLAPP_START, level().getGameTime());
    }

    public boolean fahrgestell() {
        return true;
    }

    /** Eingeklappt auf dem Anhänger verladen. */
    public boolean verladen() {
        return entityData.get(KLAPP) == KLAPP_VERLADEN;
    }

    /** Koppelt an den Tross, mit dem Auftrag ({@link #BRINGT} bis {@link #ZIEHT}). */
    public void ankoppeln(FahrzeugEntity zug, int auftrag) {
        var platz = zug.stellplatz();
        zugId = zug.getId();
        zugAuftrag = auftrag;
        // The offset is kept in world axes from the vehicle's parking spot, together with the
        // ride's yaw at coupling.
        entityData.set(ZUG_DX, (float) (getX() - platz.x));
        entityData.set(ZUG_DZ, (float) (getZ() - platz.z));
        entityData.set(ZUG_BLICK, getYRot());
        // Nur beim Bringen folgt es dem Fahrzeug sofort.
        entityData.set(ZUG, auftrag == BRINGT ? zugId : 0);
    }

    /** Der Versatz zum Fahrzeug, mit dessen Drehung gedreht, solange ihm gefolgt wird. */
    public float[] zugRichtung() {
        int id = entityData.get(ZUG);
        if (id != 0 && level().getEntity(id) instanceof FahrzeugEntity zug && zug.isAlive()) {
            return gedreht(zug);
        }
        return new float[]{entityData.get(ZUG_DX), entityData.get(ZUG_DZ)};
    }

    /** Meldet das Geschäft als verladen. */
    public void verladenBereit() {
        entityData.set(KLAPP, KLAPP_VERLADEN);
        entityData.set(KLAPP_START, level().getGameTime());
    }

    /** Löst die Kupplung. */
    public void abkoppeln() {
        zugId = 0;
        zugAuftrag = 0;
        entityData.set(ZUG, 0);
    }

    /**
     * Hält die Kupplung: folgt dem Fahrzeug. Ist das Fahrzeug weg, verschwindet ein gezogenes
     * oder verladen abgeholtes Geschäft mit ihm.
     *
     * @return ob es weiter lebt — nein, wenn es {@linkplain #discard dahin} ist.
     */
    private boolean ziehen() {
        if (level() instanceof ServerLevel) {
            if (zugId == 0) return true;
            var eintrag = level().getEntity(zugId);
            var zug = eintrag instanceof FahrzeugEntity z && z.isAlive() ? z : null;
            if (zug == null) {
                // && binds tighter than ||: a towed ride vanishes, a fetched one only once loaded;
                // a ride being brought, or a fetched one not yet loaded, stays standing when the
                // vehicle is gone.
                boolean geklappt = zugAuftrag == ZIEHT || zugAuftrag == HOLT && verladen();
                abkoppeln();
                if (geklappt) {
                    discard();
                    return false;
                }
                return true;
            }
            if (zugAuftrag == HOLT) {
                // A fetch waits until the ride is loaded and the vehicle stands still.
                if (!verladen() || zug.faehrt()) return true;
                // Verladen und das Fahrzeug steht: es zieht los, das Geschäft folgt.
                zug.abziehen(20L, null);
                zugAuftrag = ZIEHT;
                entityData.set(ZUG, zugId);
            }
            folgen(zug);
            return true;
        }
        // Der Client folgt der synchronisierten Fahrzeug-Id.
        int id = entityData.get(ZUG);
        if (id != 0 && level().getEntity(id) instanceof FahrzeugEntity zug) folgen(zug);
        return true;
    }

    /** Folgt dem fahrenden Fahrzeug mit Position und Blick. */
    private void folgen(FahrzeugEntity zug) {
        // While the vehicle stands, the ride keeps its last position and yaw.
        if (zug.faehrt()) {
            var punkt = gedreht(zug);
            setPos(zug.getX() + punkt[0], zug.getY(), zug.getZ() + punkt[1]);
            setYRot(entityData.get(ZUG_BLICK) + drehung(zug));
            setYBodyRot(getYRot());
            setYHeadRot(getYRot());
        }
    }

    /** Die Drehung des Fahrzeugs gegen seine Parkrichtung — nur solange es fährt. */
    private static float drehung(FahrzeugEntity zug) {
        // Parked, the vehicle adds no turn, so the stored offset is used as it is.
        return zug.faehrt() ? zug.getYRot() - zug.parkHeck() : 0.0F;
    }

    /** Der Versatz zum Fahrzeug, um dessen Drehung gedreht. */
    private float[] gedreht(FahrzeugEntity zug) {
        double w = Math.toRadians(drehung(zug));
        float dx = entityData.get(ZUG_DX);
        float dz = entityData.get(ZUG_DZ);
        // Plane rotation of the offset: (2, 0) turned by 90° becomes (0, 2).
        return new float[]{(float) (dx * Math.cos(w) - dz * Math.sin(w)), (float) (dx * Math.sin(w) + dz * Math.cos(w))};
    }

    /** Wie lange das Klappen dauert — länger, wenn das Geschäft hoch verladen wird. */
    public int klappDauer() {
        // Computed on the first call and then kept; null means not yet looked up.
        if (hoch == null) {
            hoch = io.github.galvoto.schuetzenfest.festaufbau.Verladung.hoch(io.github.galvoto.schuetzenfest.festaufbau.Festaufbau.fahrtTyp(this));
        }
        return hoch ? KLAPP_DAUER_HOCH : KLAPP_DAUER;
    }

    private Boolean hoch;

    public boolean klapptEin() {
        return entityData.get(KLAPP) == KLAPP_EIN;
    }

    /** Wie weit ausgeklappt es ist — 0 zusammen, 1 auseinander, dazwischen mitten in der Animation. */
    public float offen(float teilTick) {
        int zustand = entityData.get(KLAPP);
        if (zustand == 0) return 1.0F;
        if (zustand == KLAPP_VERLADEN) return 0.0F;
        // Example: started 100 ticks ago with a duration of 200 gives 0.5, which while folding in
        // means half open. Values outside 0..1 are clamped.
        float fortschritt = (level().getGameTime() - entityData.get(KLAPP_START) + teilTick) / klappDauer();
        float rest = Math.max(0.0F, Math.min(1.0F, fortschritt));
        return zustand == KLAPP_EIN ? 1.0F - rest : rest;
    }

    /** Die Stellung, zwischen den Takten interpoliert. */
    public double winkel(float teilTick) {
        return winkelAlt + (winkel - winkelAlt) * teilTick;
    }

    /** Die Stellung im aktuellen Takt. */
    public double winkel() {
        return winkel;
    }

    /** Wie voll es schwingt: 0 steht still, 1 bei Höchsttempo. */
    public double schwung(float teilTick) {
        double jetzt = tempoAlt + (tempo - tempoAlt) * teilTick;
        double hoechst = Math.abs(hoechstTempo());
        // A top speed of 0 would divide by zero, so it counts as standing still.
        return hoechst <= 0.0 ? 0.0 : Math.max(0.0, Math.min(1.0, Math.abs(jetzt) / hoechst));
    }

    public double schwung() {
        return schwung(1.0F);
    }

    /** Auf welchem Platz dieser Mitfahrer sitzt. */
    public int platzVon(Entity mitfahrer) {
        // Der Client liest die Plätze aus dem synchronisierten Text.
        Map<Integer, Integer> kartei = level().isClientSide() ? clientSitze() : sitze;
        Integer eigener = kartei.get(mitfahrer.getId());
        if (eigener != null) {
            return eigener;
        }
        // Noch ohne zugeteilten Platz: nach der Reihenfolge der Mitfahrer.
        return Math.max(0, getPassengers().indexOf(mitfahrer)) % plaetze();
    }

    /** Die Tabelle zu den {@link #SITZE Mitfahrern} — geparst wird nur, wenn sie wirklich
     *  wechselt, also nicht in jedem Frame, in dem der Renderer nach einem Platz fragt. */
    private Map<Integer, Integer> clientSitze() {
        String text = entityData.get(SITZE);
        // Compared by content; parsing happens only when the synchronized text changes.
        if (!text.equals(sitzeClientText)) {
            sitzeClientText = text;
            sitzeClient = FahrgeschaeftGeometrie.leseSitze(text);
        }
        return sitzeClient;
    }

    /** Wo dieser Platz jetzt in der Welt steht. */
    public Vec3 sitzInWelt(int platz) {
        double[] welt = FahrgeschaeftGeometrie.inWelt(sitz(platz, winkel), getYRot());
        return position().add(welt[0], welt[1], welt[2]);
    }

    @Override
    public void tick() {
        // Set again before each base tick, so the base movement runs without collision.
        noPhysics = true;
        super.tick();

        // false means the ride was discarded, so nothing else in this tick may run.
        if (!ziehen()) return;

        // Ist die Klappzeit um: eingeklappt wird es abgebaut und bleibt verladen oder verschwindet,
        // ausgeklappt steht es bereit.
        if (klapptEin() || entityData.get(KLAPP) == KLAPP_AUF) {
            // The fold timer runs on the server only; the client just animates through offen().
            if (level() instanceof ServerLevel welt && welt.getGameTime() - entityData.get(KLAPP_START) >= klappDauer()) {
                if (klapptEin()) {
                    beimAbbauen(welt);
                    // Beim Abholen lebt es verladen weiter, sonst verschwindet es.
                    if (zugAuftrag == HOLT || zugAuftrag == ZIEHT) {
                        entityData.set(KLAPP, KLAPP_VERLADEN);
                        return;
                    } else {
                        discard();
                        return;
                    }
                } else {
                    // Ausgeklappt und bereit — die Gäste steigen ein
                    entityData.set(KLAPP, 0);
                }
            }
        }
        setYBodyRot(getYRot());
        setYHeadRot(getYRot());
        setDeltaMovement(Vec3.ZERO);

        tempoAlt = tempo;
        // The step per tick is a sixtieth of the top speed's magnitude, so the direction of
        // rotation does not change it.
        tempo = FahrgeschaeftGeometrie.naehern(tempo, zielTempo(), Math.abs(hoechstTempo()) / 60.0);
        winkelAlt = winkel;
        winkel += tempo;
        // Shifting winkelAlt by the same 2π keeps winkel(teilTick) continuous: winkelAlt 6.2 and
        // winkel 6.35 become -0.083 and 0.067, and interpolation still moves forward by 0.15.
        if (winkel > Math.PI * 2) {
            winkel -= Math.PI * 2;
            winkelAlt -= Math.PI * 2;
        } else if (winkel < 0) {
            winkel += Math.PI * 2;
            winkelAlt += Math.PI * 2;
        }

        if (level() instanceof ServerLevel welt) {
            // Between these updates the client advances winkel with its own tempo in this same
            // tick method; the sync only corrects drift.
            if (tickCount % ABGLEICH_TAKT == 0) {
                entityData.set(WINKEL, (float) winkel);
                entityData.set(TEMPO, (float) tempo);
            }
            if (tickCount % DORF_TAKT == 0) {
                dorfbewohner(welt);
            }
            // Das Grundlicht nur, solange es läuft und aufgeklappt ist.
            if (tickCount % DORF_TAKT == 0 && an() && entityData.get(KLAPP) == 0) {
                grundlicht(welt, true);
            }
            // Nach Id versetzt, damit nicht alle Geschäfte im selben Tick pflegen.
            if ((tickCount + getId()) % HUELLE_TAKT == 0) {
                huellePflegen(welt);
            }
        }
    }

    /** Die Form der Hülle, oder {@code null} für keine. */
    protected FahrgeschaeftHuelle huellenFormen() {
        return null;
    }

    /** Teil des Schlüssels, bei dessen Wechsel die Hülle neu berechnet wird. */
    protected String huellenVariante() {
        return "";
    }

    /** Erlaubt dem Geschäft, seine Hülle zu setzen. */
    public void huelleErlauben() {
        this.huelleErlaubt = true;
    }

    /** Ob die Hülle stehen darf: erlaubt, lebend, aufgeklappt und an keinem Fahrzeug. */
    public boolean huelleSteht() {
        // ZUG covers a ride that is following; zugId also covers a fetch order on the server,
        // where ZUG stays 0 until the ride is towed.
        return huelleErlaubt && isAlive()
                && entityData.get(KLAPP) == 0 && entityData.get(ZUG) == 0 && zugId == 0;
    }

    public Set<BlockPos> huelle() {
        return Collections.unmodifiableSet(huelle);
    }

    /** Gleicht die gesetzten Hüllenblöcke mit den geforderten ab — oder räumt sie, wenn die Hülle
     *  nicht stehen darf. */
    public void huellePflegen(ServerLevel welt) {
        if (!huelleSteht()) {
            if (!huelle.isEmpty()) huelleWeg(welt);
            return;
        }
        // Any change of position, even by a fraction, of yaw or of the variant rebuilds the wanted
        // grid.
        String schluessel = getX() + ";" + getY() + ";" + getZ() + ";" + getYRot()
                + ";" + huellenVariante();
        if (!schluessel.equals(huelleSchluessel)) {
            var rahmen = huellenFormen();
            Map<BlockPos, Integer> soll = new HashMap<>();
            if (rahmen != null) {
                rahmen.raster(getX(), getY(), getZ(), getYRot()).forEach(
                        (zelle, hoehe) -> soll.put(new BlockPos(zelle.x(), zelle.y(), zelle.z()), hoehe));
            }
            huelleSoll = soll;
            huelleSchluessel = schluessel;
        }
        // Wieder weg, was keiner mehr fordert …
        var weg = huelle.iterator();
        while (weg.hasNext()) {
            BlockPos feld = weg.next();
            if (!huelleSoll.containsKey(feld)) {
                huelleBlockWeg(welt, feld);
                weg.remove();
            }
        }
        // … und setzen, was noch fehlt: nur in Luft oder Licht, ohne Flüssigkeit und wo niemand steht.
        for (var eintrag : huelleSoll.entrySet()) {
            BlockPos feld = eintrag.getKey();
            // Unloaded fields are not recorded and are tried again at the next maintenance.
            if (!welt.isLoaded(feld)) continue;
            BlockState jetzt = welt.getBlockState(feld);
            BlockState gewollt = FahrgeschaeftHuelleBlock.mitHoehe(eintrag.getValue());
            // A hull block already in the field is taken over and set to the wanted height.
            if (jetzt.getBlock() instanceof FahrgeschaeftHuelleBlock) {
                if (!jetzt.equals(gewollt)) welt.setBlock(feld, gewollt, Block.UPDATE_CLIENTS);
                huelle.add(feld);
            } else if ((jetzt.isAir() || jetzt.getBlock() instanceof FahrgeschaeftLichtBlock)
                    && jetzt.getFluidState().isEmpty() && !jemandSteht(welt, feld, eintrag.getValue())) {
                welt.setBlock(feld, gewollt, Block.UPDATE_CLIENTS);
                huelle.add(feld);
            }
        }
    }

    /** Steht jemand (außer Fahrgeschäften, Mitfahrern und Zuschauern) im Feld, bis zur Höhe der Hülle? */
    private boolean jemandSteht(ServerLevel welt, BlockPos feld, int sechzehntel) {
        var unterGrenze = new AABB(feld.getX(), feld.getY(), feld.getZ(),
                feld.getX() + 1, feld.getY() + sechzehntel / 16.0, feld.getZ() + 1);
        return !welt.getEntitiesOfClass(LivingEntity.class, unterGrenze,
                e -> !(e instanceof Fahrgeschaeft) && !e.isPassenger() && !e.isSpectator()).isEmpty();
    }

    /** Räumt die Hülle ab. */
    void huelleWeg(ServerLevel welt) {
        for (BlockPos feld : huelle) {
            huelleBlockWeg(welt, feld);
        }
        huelle.clear();
        huelleSchluessel = "";
    }

    private static void huelleBlockWeg(ServerLevel welt, BlockPos feld) {
        // Only a field that still holds a hull block is cleared, so a block placed there since
        // stays.
        if (welt.isLoaded(feld) && welt.getBlockState(feld).getBlock() instanceof FahrgeschaeftHuelleBlock) {
            welt.setBlock(feld, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /** Wie hoch ein Ausstiegsplatz höchstens über die Hülle gehoben werden darf. */
    static final double AUSSTIEG_STUFE = 0.6;

    /**
     * Hebt einen Ausstiegsplatz auf die Hülle. Läge er dort zu hoch, wird in bis zu zwei Blöcken
     * Umkreis ein Platz gesucht, der niedrig genug liegt.
     */
    Vec3 aufDieHuelle(Vec3 fuss) {
        if (huelleUeber(fuss) > AUSSTIEG_STUFE) {
            for (int r = 1; r <= 2; r++) {
                for (int dx = -r; dx <= r; dx++) {
                    for (int dz = -r; dz <= r; dz++) {
                        // Only the border cells of each square ring are tried: 8 at distance 1, 16
                        // at distance 2.
                        if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                        Vec3 kandidat = fuss.add(dx, 0.0, dz);
                        BlockState zelle = level().getBlockState(BlockPos.containing(kandidat));
                        // A candidate must be air or a hull block; if none of the 24 fits, the
                        // unmoved point is lifted as it is.
                        if ((zelle.isAir() || zelle.getBlock() instanceof FahrgeschaeftHuelleBlock)
                                && huelleUeber(kandidat) <= AUSSTIEG_STUFE) {
                            return heben(kandidat);
                        }
                    }
                }
            }
        }
        return heben(fuss);
    }

    private double huelleUeber(Vec3 punkt) {
        return heben(punkt).y - punkt.y;
    }

    /** Hebt einen Punkt auf die Oberkante der Hüllenblöcke, in denen er steht. */
    private Vec3 heben(Vec3 stand) {
        // At most 18 steps. A hull block of full height (16) lifts the point into the block above,
        // so stacked hull blocks are climbed; a partial block ends the climb at its top.
        for (int kette = 0; kette < 18; kette++) {
            BlockPos feld = BlockPos.containing(stand);
            BlockState zelle = level().getBlockState(feld);
            if (!(zelle.getBlock() instanceof FahrgeschaeftHuelleBlock)) {
                break;
            }
            // Example: a point at y 64.2 in a block at y 64 with HOEHE 8 is lifted to 64.5; the
            // next pass finds the top not above it and stops.
            double oben = feld.getY() + zelle.getValue(FahrgeschaeftHuelleBlock.HOEHE) / 16.0;
            if (oben <= stand.y) {
                break;
            }
            stand = new Vec3(stand.x, oben, stand.z);
        }
        return stand;
    }

    @Override
    public void remove(Entity.RemovalReason grund) {
        // Only removals that destroy the entity clear light and hull; when it is merely unloaded
        // the blocks stay and are found again through the saved huelle_felder.
        if (grund.shouldDestroy() && level() instanceof ServerLevel welt) {
            grundlicht(welt, false);
            huelleWeg(welt);
        }
        super.remove(grund);
    }

    /** Setzt oder räumt die Lichtringe um das Geschäft, nach seinem {@link Bodenschein}. */
    void grundlicht(ServerLevel welt, boolean an) {
        // Without a Bodenschein entry the radius is 6 and the colour gold.
        float radius = Bodenschein.fuer(BuiltInRegistries.ENTITY_TYPE.getKey(getType()).getPath())
                .map(Bodenschein.Schein::radius).orElse(6.0F);
        BlockPos fuss = blockPosition().above(2);
        String farbe = Bodenschein.fuer(BuiltInRegistries.ENTITY_TYPE.getKey(getType()).getPath())
                .map(Bodenschein::hauptfarbe).orElse("gold");
        ring(welt, fuss, FahrgeschaeftLicht.versatz(radius), FahrgeschaeftLichtBlock.licht(), an);
        ring(welt, fuss, FahrgeschaeftLicht.versatzFarbe(radius), FahrgeschaeftLichtBlock.farblicht(farbe), an);
        ring(welt, fuss, FahrgeschaeftLicht.versatzAussen(radius), FahrgeschaeftLichtBlock.aussenlicht(), an);
    }

    /** Setzt das Licht in leere Felder oder ersetzt vorhandene Lichtblöcke durch ihre Flüssigkeit. */
    private static void ring(ServerLevel welt, BlockPos fuss, List<int[]> versatz, BlockState licht, boolean an) {
        for (int[] v : versatz) {
            BlockPos feld = fuss.offset(v[0], 0, v[1]);
            if (!welt.isLoaded(feld)) continue;
            BlockState zelle = welt.getBlockState(feld);
            // Light goes only into air; turning off touches only light blocks.
            if (an && zelle.isAir()) {
                // Flag 3 updates neighbours and clients.
                welt.setBlock(feld, licht, 3);
                continue;
            }
            if (!an && zelle.getBlock() instanceof FahrgeschaeftLichtBlock) {
                // Turning off puts back the fluid the light block holds, or air if it holds none.
                welt.setBlock(feld, zelle.getFluidState().createLegacyBlock(), 3);
            }
        }
    }

    /** Übernimmt auf dem Client Stellung und Tempo; der Vortakt wird mitverschoben, damit nichts ruckt. */
    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> daten) {
        super.onSyncedDataUpdated(daten);
        if (!level().isClientSide()) return;
        if (WINKEL.equals(daten)) {
            double neu = entityData.get(WINKEL);
            // Moving winkelAlt by the same jump keeps the per-tick step (winkel - winkelAlt)
            // unchanged, so a correction does not make the interpolation leap back or forward.
            winkelAlt += neu - winkel;
            winkel = neu;
        } else if (TEMPO.equals(daten)) {
            tempo = entityData.get(TEMPO);
        }
    }

    /**
     * Lässt Dorfbewohner aussteigen, deren Fahrt um ist, und — wenn es läuft, am Einstieg steht und
     * Platz hat — zufällig wartende aus dem Umkreis einsteigen.
     */
    private void dorfbewohner(ServerLevel welt) {
        // Pauses that have run out are dropped before the villagers are filtered.
        dorfPause.values().removeIf(bis -> bis < tickCount);
        dorfbewohnerAussteigen(false);
        var einstellungen = KirmesConfig.aktuell();
        if (!an() || !untenAmEinstieg() || !einstellungen.dorfbewohnerFahrenMit()
                || getPassengers().size() >= plaetze()) {
            return;
        }
        double weit = einstiegUmkreis();
        AABB umkreis = getBoundingBox().inflate(weit, 2.0, weit);
        var wartend = welt.getEntitiesOfClass(Villager.class, umkreis, dorfbewohner ->
                !dorfbewohner.isPassenger() && !dorfbewohner.isSleeping()
                        && !Dienst.imDienst(dorfbewohner)
                        && !Schausteller.ist(dorfbewohner)
                        && !dorfPause.containsKey(dorfbewohner.getUUID())
                        && nimmtMit(dorfbewohner));
        for (Villager dorfbewohner : wartend) {
            if (getPassengers().size() >= plaetze()) break;
            // Each waiting villager boards with even odds on each check, which comes every 40
            // ticks.
            if (random.nextBoolean() && dorfbewohner.startRiding(this)) {
                dorfEinstieg.put(dorfbewohner.getUUID(), tickCount);
            }
        }
    }

    /** Wie weit wartende Dorfbewohner zum Einsteigen entfernt sein dürfen. */
    protected double einstiegUmkreis() {
        return 4.0;
    }

    /** Wie lange ein Dorfbewohner mitfährt, in Ticks, aus der Konfiguration. */
    protected int dorfFahrtTicks() {
        // Seconds to ticks at 20 per tick-second, e.g. 30 becomes 600.
        return KirmesConfig.aktuell().fahrtSekunden() * 20;
    }

    public int anziehung() {
        return 1;
    }

    /** Ob es diesen Dorfbewohner mitnimmt. */
    protected boolean nimmtMit(Villager dorfbewohner) {
        return true;
    }

    /**
     * Lässt Dorfbewohner aussteigen — alle, oder nur die, deren Fahrt um ist; danach haben sie
     * {@link #DORF_PAUSE} Pause.
     */
    private void dorfbewohnerAussteigen(boolean allen) {
        // Timed exits happen only at the boarding position; a forced exit of all happens anywhere.
        if (!allen && !untenAmEinstieg()) return;
        int dauer = dorfFahrtTicks();
        // Copied because stopRiding changes the passenger list during the loop.
        for (Entity mitfahrer : List.copyOf(getPassengers())) {
            if (!(mitfahrer instanceof Villager)) continue;
            Integer seit = dorfEinstieg.get(mitfahrer.getUUID());
            // A villager without a boarding time, such as one still seated after a reload
            // (dorfEinstieg is not saved), leaves at the next check.
            if (allen || seit == null || tickCount - seit >= dauer) {
                mitfahrer.stopRiding();
                dorfPause.put(mitfahrer.getUUID(), tickCount + DORF_PAUSE);
            }
        }
    }

    /** Abbau mit Shift. */
    @Override
    public boolean hurtServer(ServerLevel welt, DamageSource quelle, float schaden) {
        // Only a player's hit counts, and only with Shift; every other hit does no damage and
        // returns false.
        if (quelle.getEntity() instanceof Player spieler) {
            if (spieler.isShiftKeyDown()) {
                ejectPassengers();
                beimAbbauen(welt);
                // Creative players get no item back.
                if (!spieler.getAbilities().instabuild) {
                    spawnAtLocation(welt, new ItemStack(alsItem()));
                }
                welt.playSound(null, getX(), getY(), getZ(), SoundEvents.WOOD_BREAK, SoundSource.BLOCKS, 1.0F, 0.8F);
                discard();
                return true;
            }
            if (spieler instanceof ServerPlayer serverSpieler) {
                serverSpieler.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.fahrgeschaeft.abbauen"));
            }
        }
        return false;
    }

    /** Ein Klick steigt ein, mit Shift wird das Geschäft an- oder ausgeschaltet. */
    @Override
    protected InteractionResult mobInteract(Player spieler, InteractionHand hand) {
        // Beim Klappen oder verladen nicht bedienbar.
        if (entityData.get(KLAPP) != 0) return InteractionResult.PASS;
        if (spieler.isShiftKeyDown()) {
            if (spieler instanceof ServerPlayer serverSpieler) {
                // The switch happens on the server only; the client still reports success.
                schalten(!an());
                serverSpieler.sendOverlayMessage(Component.translatable(
                        an() ? "meldung.schuetzenfest.fahrgeschaeft.an" : "meldung.schuetzenfest.fahrgeschaeft.aus",
                        getType().getDescription()));
                level().playSound(null, getX(), getY(), getZ(), SoundEvents.LEVER_CLICK, SoundSource.BLOCKS, 0.6F, an() ? 0.6F : 0.5F);
            }
            return InteractionResult.SUCCESS;
        }
        if (spieler.isPassenger()) return InteractionResult.PASS;
        if (spieler instanceof ServerPlayer serverSpieler) {
            if (!untenAmEinstieg()) {
                serverSpieler.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.fahrgeschaeft.warten"));
            } else if (getPassengers().size() >= plaetze()) {
                serverSpieler.sendOverlayMessage(Component.translatable("meldung.schuetzenfest.fahrgeschaeft.voll"));
            } else {
                // startRiding also goes through canAddPassenger, which caps riders at plaetze().
                spieler.startRiding(this);
            }
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected boolean canAddPassenger(Entity mitfahrer) {
        return getPassengers().size() < plaetze();
    }

    /** Teilt dem neuen Mitfahrer den freien Platz zu, der ihm am nächsten ist. */
    @Override
    protected void addPassenger(Entity mitfahrer) {
        super.addPassenger(mitfahrer);
        if (!level().isClientSide()) {
            // super.addPassenger must run first: sitzeSynchronisieren drops every entry whose id
            // is not among getPassengers(), so the new rider's seat would be removed again if it
            // were not yet listed.
            sitze.put(mitfahrer.getId(), freierPlatzBei(mitfahrer.position()));
            sitzeSynchronisieren();
        }
    }

    @Override
    protected void removePassenger(Entity mitfahrer) {
        // super.removePassenger runs first, so the rider is already gone from getPassengers() when
        // the seats are cleaned up and sent.
        super.removePassenger(mitfahrer);
        if (!level().isClientSide()) {
            sitze.remove(mitfahrer.getId());
            dorfEinstieg.remove(mitfahrer.getUUID());
            sitzeSynchronisieren();
        }
    }

    /** Räumt ab, wer nicht mehr sitzt, und sendet die Plätze. */
    private void sitzeSynchronisieren() {
        sitze.keySet().removeIf(id -> getPassengers().stream().noneMatch(p -> p.getId() == id));
        entityData.set(SITZE, FahrgeschaeftGeometrie.schreibeSitze(sitze));
    }

    /** Der freie Platz, der {@code wo} am nächsten ist; 0, wenn keiner frei ist. */
    private int freierPlatzBei(Vec3 wo) {
        // If every seat is taken, seat 0 comes back.
        int bester = 0;
        double abstand = Double.MAX_VALUE;
        for (int platz = 0; platz < plaetze(); platz++) {
            if (sitze.containsValue(platz)) continue;
            double d = sitzInWelt(platz).distanceToSqr(wo);
            if (d < abstand) {
                abstand = d;
                bester = platz;
            }
        }
        return bester;
    }

    /** Stellt jeden Mitfahrer an seinen Platz und dreht seinen Blick mit ({@link #blickDrehung}). */
    @Override
    protected void positionRider(Entity mitfahrer, Entity.MoveFunction bewegen) {
        if (!hasPassenger(mitfahrer)) return;
        int platz = platzVon(mitfahrer);
        Vec3 sitz = sitzInWelt(platz);
        // The rider's attachment point, not its feet, is brought onto the seat.
        Vec3 versatz = mitfahrer.getVehicleAttachmentPoint(this);
        bewegen.accept(mitfahrer, sitz.x - versatz.x, sitz.y - versatz.y, sitz.z - versatz.z);
        // The turn passed in is this tick's change of the ride's angle.
        float drehung = blickDrehung(platz, winkelAlt, winkel);
        if (drehung != 0.0F) {
            mitfahrer.setYRot(mitfahrer.getYRot() + drehung);
            mitfahrer.setYHeadRot(mitfahrer.getYHeadRot() + drehung);
            if (mitfahrer instanceof LivingEntity wesen) wesen.setYBodyRot(wesen.yBodyRot + drehung);
        }
    }

    /** Ausstieg am Ausstiegspunkt des Platzes, auf die Hülle gehoben. */
    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity mitfahrer) {
        double[] schritt = FahrgeschaeftGeometrie.inWelt(ausstieg(platzVon(mitfahrer), winkel), getYRot());
        return aufDieHuelle(position().add(schritt[0], schritt[1], schritt[2]));
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected void doPush(Entity entity) {}

    /**
     * A ride is never removed for being far from players.
     */
    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("an", an());
        output.putInt("klapp", entityData.get(KLAPP));
        output.putLong("klapp_start", entityData.get(KLAPP_START));
        output.putInt("zug_auftrag", zugAuftrag);
        output.putBoolean("huelle", huelleErlaubt);
        // Die Hülle relativ zum Geschäft.
        BlockPos fuss = blockPosition();
        int[] felder = new int[huelle.size() * 3];
        int i = 0;
        for (BlockPos feld : huelle) {
            felder[i++] = feld.getX() - fuss.getX();
            felder[i++] = feld.getY() - fuss.getY();
            felder[i++] = feld.getZ() - fuss.getZ();
        }
        output.putIntArray("huelle_felder", felder);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        entityData.set(AN, input.getBooleanOr("an", false));
        entityData.set(KLAPP, input.getIntOr("klapp", 0));
        entityData.set(KLAPP_START, input.getLongOr("klapp_start", 0L));
        zugAuftrag = input.getIntOr("zug_auftrag", 0);
        // A save without this key counts as allowed, unlike the field's initial false.
        huelleErlaubt = input.getBooleanOr("huelle", true);
        int[] felder = input.getIntArray("huelle_felder").orElse(new int[0]);
        BlockPos fuss = blockPosition();
        huelle.clear();
        // The hull is stored as x,y,z offset triples from blockPosition(); a trailing incomplete
        // triple is ignored.
        for (int i = 0; i + 2 < felder.length; i += 3) {
            huelle.add(fuss.offset(felder[i], felder[i + 1], felder[i + 2]));
        }
        // Ein gespeicherter Abhol-Auftrag wird nicht fortgesetzt: das Geschäft klappt sofort
        // fertig ein und wird abgebaut.
        if (zugAuftrag == HOLT || zugAuftrag == ZIEHT) {
            entityData.set(KLAPP, KLAPP_EIN);
            // A start of 0 makes the elapsed time equal to the whole game time, so the next server
            // tick sees the fold as finished once game time reaches klappDauer().
            entityData.set(KLAPP_START, 0L);
            // With no order left, the finished fold discards the ride instead of keeping it
            // loaded; zugId is not saved, so no coupling survives a reload.
            zugAuftrag = 0;
        }
    }
}
