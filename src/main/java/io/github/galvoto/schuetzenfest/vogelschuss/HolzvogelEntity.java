package io.github.galvoto.schuetzenfest.vogelschuss;

import io.github.galvoto.schuetzenfest.vogelschuss.kern.Neigung;
import io.github.galvoto.schuetzenfest.vogelschuss.kern.TeilZustand;
import io.github.galvoto.schuetzenfest.vogelschuss.kern.TrefferErgebnis;
import io.github.galvoto.schuetzenfest.vogelschuss.kern.VogelTeil;
import io.github.galvoto.schuetzenfest.vogelschuss.kern.Vogelvorlage;
import io.github.galvoto.schuetzenfest.vogelschuss.kern.Vogelzustand;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * Der Holzvogel: eine unbewegte Entity ohne KI und Schwerkraft, die am Kugelfangkasten hängt.
 * Treffer werden über einen Strahltest gegen die Teile des Vogels bestimmt ({@linkplain #strahlTest}).
 *
 * <p>Der HP-Zustand aller Teile wird über synchronisierte Entity-Daten an den Client gespiegelt.
 * Verschwindet der Kasten, wird der Vogel entfernt; ein unversehrter Vogel fällt dabei als Item zurück.</p>
 */
public class HolzvogelEntity extends Mob {
    // Alle Teile in fester Reihenfolge (Index für die synchronisierten Felder).
    private static final VogelTeil[] TEILE = VogelTeil.values();
    /**
     * Verpackt pro Teil <b>Maximum und Rest</b> in einen Wert: Maximum in den oberen acht Bits, der
     * Rest in den unteren.
     */
    @SuppressWarnings("unchecked")
    private static final EntityDataAccessor<Integer>[] HP = new EntityDataAccessor[TEILE.length];

    static {
        // One accessor per part, indexed by the part's position in TEILE, so reordering the
        // VogelTeil constants changes which synced field belongs to which part.
        for (int i = 0; i < TEILE.length; i++) HP[i] = SynchedEntityData.defineId(HolzvogelEntity.class, EntityDataSerializers.INT);
    }

    // Zusammensetzung und Zustand; der Kasten ist der Block, in dem der Vogel steckt.
    private Vogelzustand zustand = new Vogelzustand(Vogelvorlage.STANDARD);
    private BlockPos kasten;

    public HolzvogelEntity(EntityType<? extends HolzvogelEntity> typ, Level welt) {
        super(typ, welt);
        // No AI, gravity or sound, and persistence is required. Together with removeWhenFarAway,
        // the bird never despawns.
        setNoAi(true);
        setNoGravity(true);
        setPersistenceRequired();
        setSilent(true);
        noPhysics = true;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // One health point is enough, because hurtServer rejects all damage.
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 1.0D);
    }

    /**
     * Setzt den Vogel in den Kasten: Blick in dessen offene Richtung, um einen halben Block zur
     * offenen Seite hin versetzt.
     */
    public void einsetzen(Vogelvorlage vorlage, BlockPos kastenPos, Direction blickrichtung) {
        zustand = new Vogelzustand(vorlage);
        // immutable() keeps a later change to a mutable caller position from moving the stored
        // box.
        kasten = kastenPos.immutable();
        float rotY = blickrichtung.toYRot();
        // The bird sits half a block toward the open side, on the box's floor level. Facing south
        // (stepZ = 1) from box z = 10 gives z = 11.0.
        snapTo(kastenPos.getX() + 0.5 + blickrichtung.getStepX() * 0.5,
                kastenPos.getY(),
                kastenPos.getZ() + 0.5 + blickrichtung.getStepZ() * 0.5,
                rotY, 0);
        setYHeadRot(rotY);
        setYBodyRot(rotY);
        synchronisieren();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder sync) {
        super.defineSynchedData(sync);
        // Startwert: volle HP der Standardvorlage.
        for (int i = 0; i < TEILE.length; i++) {
            // A part the standard template does not list starts as 0/0.
            int max = Vogelvorlage.STANDARD.maxHp().getOrDefault(TEILE[i], 0);
            sync.define(HP[i], packe(max, max));
        }
    }

    private void synchronisieren() {
        // Every part is rewritten, so this must run after any change to zustand for clients to see
        // it.
        for (int i = 0; i < TEILE.length; i++) entityData.set(HP[i], packe(zustand.maxHp(TEILE[i]), zustand.hp(TEILE[i])));
    }

    /**
     * Both values must lie in 0–255, or the client's unpacking mixes them up. Maximum 12 with rest
     * 7 packs to 3079.
     */
    private static int packe(int maximum, int rest) {
        return maximum * 256 + rest;
    }

    /** Der synchronisierte (auf dem Client) bzw. der echte (auf dem Server) Zustand. */
    public Vogelzustand zustand() {
        if (level().isClientSide()) {
            // Auf dem Client die synchronisierten Felder lesen und die Vorlage daraus ableiten; ohne
            // Rumpf-Maximum fällt der Zustand auf die Standardvorlage zurück.
            int[] max = new int[TEILE.length];
            int[] hp = new int[TEILE.length];
            for (int i = 0; i < TEILE.length; i++) {
                int paket = entityData.get(HP[i]);
                max[i] = paket >> 8 & 0xFF;
                hp[i] = paket & 0xFF;
            }
            if (max[VogelTeil.RUMPF.ordinal()] == 0) return new Vogelzustand(Vogelvorlage.STANDARD);
            // The part order is not synced, so the client's template is built with an empty order.
            return Vogelzustand.ausFeld(Vogelvorlage.ausFeld(max, List.of()), hp);
        }
        return zustand;
    }

    /** Der Zustand eines einzelnen Teils. */
    public TeilZustand teilZustand(VogelTeil teil) {
        return zustand().zustand(teil);
    }

    /** Der Kasten, in dem der Vogel steckt – oder leer, falls keiner bekannt ist. */
    public Optional<BlockPos> kasten() {
        return Optional.ofNullable(kasten);
    }

    /** Bucht einen Treffer ein. Nur vom Server aufzurufen. */
    public TrefferErgebnis treffer(VogelTeil teil, int schaden) {
        // Only the server's zustand is authoritative; the client copy is rebuilt from synced
        // fields on every call.
        if (level().isClientSide()) throw new IllegalStateException("Treffer werden nur auf dem Server verarbeitet");
        TrefferErgebnis ergebnis = zustand.treffer(teil, schaden);
        // Nur wirksame Treffer ändern den Zustand und werden synchronisiert.
        if (!ergebnis.wirkungslos()) synchronisieren();
        return ergebnis;
    }

    /**
     * Strahltest gegen die Teile des Vogels: Start und Richtung werden in die geneigte
     * Vogel-Umgebung umgerechnet; das Ergebnis ist das erste getroffene Teil innerhalb der Reichweite.
     */
    public Optional<Vogelzustand.Treffpunkt> strahlTest(Vec3 mund, Vec3 richtung, double reichweite) {
        double rad = Math.toRadians(getYRot());
        double ox = Math.cos(rad), oy = Math.sin(rad);       // Seite des Vogels in der Mittelebene
        double vx = -Math.sin(rad), vy = Math.cos(rad);      // Vorderseite des Vogels
        Vec3 von = mund.subtract(position());
        // Side and forward are the projections of the offset onto the bird's axes. At yaw 0, side
        // is +X and forward is +Z. Only height and forward pass through the tilt; the side
        // component is handed over unchanged.
        double[] zaehl = Neigung.inVogel(von.y, von.x * vx + von.z * vy);
        double[] richt = Neigung.inVogel(
                richtung.y, richtung.x * vx + richtung.z * vy);
        return zustand().erstesTeilImStrahl(von.x * ox + von.z * oy, zaehl[0], zaehl[1],
                richtung.x * ox + richtung.z * oy, richt[0], richt[1], reichweite);
    }

    /** Die Mitte eines Teils in der Welt. */
    public Vec3 teilMitte(VogelTeil teil) {
        double rad = Math.toRadians(getYRot());
        double[] lokal = teil.mitte(); // seitlich, oben, voraus, bezogen auf die 16er-Teilung
        // Part centres are in sixteenths of a block, so 8 becomes 0.5 blocks.
        double[] geneigt = Neigung.inWelt(lokal[1] / 16.0, lokal[2] / 16.0);
        double seitlich = lokal[0] / 16.0;
        // Rotates back with the same side axis (cos, sin) and forward axis (-sin, cos) that
        // strahlTest projects onto.
        return position().add(seitlich * Math.cos(rad) - geneigt[1] * Math.sin(rad),
                geneigt[0],
                seitlich * Math.sin(rad) + geneigt[1] * Math.cos(rad));
    }

    /** Blickrichtung des Vogels in der Waagerechten. */
    public Vec3 vorwaerts() {
        double rad = Math.toRadians(getYRot());
        // Yaw 0 points to +Z and yaw 90 to -X.
        return new Vec3(-Math.sin(rad), 0, Math.cos(rad));
    }

    @Override
    public void tick() {
        // Kein eigenes Verhalten: Ausrichtung halten, Position halten, sonst nichts.
        noPhysics = true;
        super.tick();
        // Rotation and zero motion are reapplied after super.tick(), so the base tick cannot turn
        // or move the bird.
        setYBodyRot(getYRot());
        setYHeadRot(getYRot());
        setDeltaMovement(Vec3.ZERO);

        // The box is checked only on the server, once every 20 ticks.
        if (level() instanceof ServerLevel sv && tickCount % 20 == 0) pruefeKasten(sv);
    }

    /** Der Vogel bleibt nur bestehen, solange sein Kasten steht. */
    private void pruefeKasten(ServerLevel sv) {
        // With no known box, the bird is also removed at its next check.
        if (kasten != null && sv.getBlockState(kasten).is(ModBloecke.KUGELFANGKASTEN)) return;
        // Ohne Kasten wird der Vogel entfernt; nur ein unversehrter fällt als Item zurück.
        if (zustand.unversehrt()) spawnAtLocation(sv, new ItemStack(ModItems.HOLZVOGEL));
        discard();
    }

    @Override
    public boolean hurtServer(ServerLevel sv, DamageSource quelle, float schaden) {
        // Kein Lebenspunktekonto: Schaden läuft nur über treffer().
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected void doPush(Entity entity) {
    }

    @Override
    public boolean removeWhenFarAway(double entfernung) {
        return false;
    }

    // region Persistenz

    @Override
    protected void addAdditionalSaveData(ValueOutput ausgabe) {
        super.addAdditionalSaveData(ausgabe);
        // The maximum and remaining HP arrays are stored in the template's field order.
        ausgabe.putIntArray("max_hp", zustand.vorlage().alsFeld());
        ausgabe.putIntArray("hp", zustand.alsFeld());
        // The part order is stored as comma-separated part ids.
        ausgabe.putString("reihenfolge", String.join(",", zustand.vorlage().reihenfolge().stream().map(VogelTeil::id).toList()));
        if (kasten != null) ausgabe.putIntArray("kasten", new int[]{kasten.getX(), kasten.getY(), kasten.getZ()});
    }

    @Override
    protected void readAdditionalSaveData(ValueInput eingabe) {
        super.readAdditionalSaveData(eingabe);
        // Fehlt das Maximum-Feld oder hat der Rumpf kein Maximum, gilt die Standardvorlage.
        var reihenfolge = VogelKonfig.leseTeile(List.of(
                eingabe.getStringOr("reihenfolge", "").split(",")));
        Vogelvorlage vorlage = eingabe.getIntArray("max_hp")
                .filter(feld -> feld.length > VogelTeil.RUMPF.ordinal() && feld[VogelTeil.RUMPF.ordinal()] > 0)
                .map(feld -> Vogelvorlage.ausFeld(feld, reihenfolge))
                .orElse(Vogelvorlage.STANDARD);
        // Without saved HP, the bird loads at full HP for the loaded template.
        zustand = eingabe.getIntArray("hp")
                .map(feld -> Vogelzustand.ausFeld(vorlage, feld))
                .orElseGet(() -> new Vogelzustand(vorlage));
        // A box position is only accepted with exactly three coordinates; otherwise it stays null
        // and the bird is removed at its next check.
        kasten = eingabe.getIntArray("kasten")
                .filter(feld -> feld.length == 3)
                .map(feld -> new BlockPos(feld[0], feld[1], feld[2]))
                .orElse(null);
        // The loaded state is pushed into the synced fields, replacing the standard-template
        // defaults.
        synchronisieren();
    }

    // endregion
}
