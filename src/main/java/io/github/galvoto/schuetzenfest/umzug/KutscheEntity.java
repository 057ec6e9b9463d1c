package io.github.galvoto.schuetzenfest.umzug;

import io.github.galvoto.schuetzenfest.koenig.Hofstaat;
import io.github.galvoto.schuetzenfest.koenig.KoenigsRegister;
import io.github.galvoto.schuetzenfest.koenig.Koenigshistorie;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.IntStream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Leashable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * Die Königskutsche des Festumzugs.
 *
 * <p>Fünf Plätze nach {@link KutschenGeometrie}: König, Königin und zwei Hofdamen
 * aus dem Hofstaat, auf dem Kutschbock ein Dorfbewohner. Gezogen wird sie von den
 * Modellpferden oder von bis zu zwei echten Pferden, die ein Spieler an der Leine
 * heranführt. Ein Farbstoff in der Hand schmückt sie mit Blumen und Bändern
 * ({@link Kutschenschmuck}).
 *
 * <p>Bewegt wird sie von außen ({@code DorfUmzug.bewegen}); sie selbst hat keine KI.
 */
public class KutscheEntity extends Mob {

    /** Die Entity-Id je Sitzplatz, -1 für frei; damit setzt auch der Client die Mitfahrer richtig. */
    private static final List<EntityDataAccessor<Integer>> SITZ_IDS = IntStream.range(0, KutschenGeometrie.PLAETZE)
            .mapToObj(i -> SynchedEntityData.defineId(KutscheEntity.class, EntityDataSerializers.INT))
            .toList();
    /** Der Schmuck als Text (siehe {@link Kutschenschmuck#plaetze()}). */
    private static final EntityDataAccessor<String> SCHMUCK =
            SynchedEntityData.defineId(KutscheEntity.class, EntityDataSerializers.STRING);
    /** Wie viele eigene Pferde gerade angespannt sind. */
    private static final EntityDataAccessor<Integer> PFERDE =
            SynchedEntityData.defineId(KutscheEntity.class, EntityDataSerializers.INT);

    /** Wie weit ein Pferd an der Leine des Spielers entfernt sein darf, um angespannt zu werden. */
    static final double LEINE_REICHWEITE = 10.0;
    /** Die Plätze des Gefolges: die ersten beiden fahren als Hofdamen mit. */
    private static final int[] HOFDAMEN = {KutschenGeometrie.HOFDAME_LINKS, KutschenGeometrie.HOFDAME_RECHTS};
    /** Welche Entity als Pferd angespannt werden kann. */
    private static final Identifier PFERD = Identifier.withDefaultNamespace("horse");
    private static final String FARBSTOFF = "_dye";

    /** Wer auf welchem Platz sitzt (nur auf dem Server); ein Eintrag ohne Mitfahrer gilt als frei. */
    private final UUID[] sitze = new UUID[KutschenGeometrie.PLAETZE];
    /** Die angespannten Pferde je Gespannplatz (nur auf dem Server). */
    private final UUID[] pferde = new UUID[KutschenGeometrie.GESPANN_PLAETZE];
    /** Ob Spieler Schmuck angebracht haben; dann schmückt das Dorf nicht mehr. */
    private boolean vonSpielern;

    public KutscheEntity(EntityType<? extends KutscheEntity> type, Level level) {
        super(type, level);
        setNoAi(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        for (EntityDataAccessor<Integer> sitz : SITZ_IDS) builder.define(sitz, -1);
        builder.define(SCHMUCK, Kutschenschmuck.LEER.plaetze());
        builder.define(PFERDE, 0);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes();
    }

    // ---- Schmuck ----------------------------------------------------------

    public Kutschenschmuck schmuck() {
        return Kutschenschmuck.lesen(entityData.get(SCHMUCK));
    }

    public void setzeSchmuck(Kutschenschmuck schmuck) {
        entityData.set(SCHMUCK, schmuck.plaetze());
    }

    /** Ob Spieler die Kutsche geschmückt haben. */
    public boolean vonSpielernGeschmueckt() {
        return vonSpielern;
    }

    /** Die Farbe eines Farbstoffs als DyeColor-Id, sonst -1. */
    private static int farbstoff(ItemStack stapel) {
        if (stapel.isEmpty()) return -1;
        Identifier id = BuiltInRegistries.ITEM.getKey(stapel.getItem());
        String pfad = id.getPath();
        if (!"minecraft".equals(id.getNamespace()) || !pfad.endsWith(FARBSTOFF)) return -1;
        DyeColor farbe = DyeColor.byName(pfad.substring(0, pfad.length() - FARBSTOFF.length()), null);
        return farbe == null ? -1 : farbe.getId();
    }

    // ---- Plätze -----------------------------------------------------------

    /**
     * Der Platz, der dem Spieler zusteht: König und Königin ihre Plätze, die ersten beiden
     * aus dem Gefolge die der Hofdamen; sonst -1.
     */
    public static int platzFuer(ServerPlayer spieler) {
        MinecraftServer server = spieler.level().getServer();
        Optional<UUID> koenig = KoenigsRegister.lesen(server).amtierend().map(Koenigshistorie.Eintrag::koenig);
        if (koenig.isEmpty()) return -1;
        UUID id = spieler.getUUID();
        if (id.equals(koenig.get())) return KutschenGeometrie.KOENIG;
        Hofstaat hof = KoenigsRegister.hofstaat(server);
        if (hof.koenigin().filter(m -> m.id().equals(id)).isPresent()) return KutschenGeometrie.KOENIGIN;
        List<Hofstaat.Mitglied> gefolge = hof.gefolge();
        for (int i = 0; i < gefolge.size() && i < HOFDAMEN.length; i++) {
            if (gefolge.get(i).id().equals(id)) return HOFDAMEN[i];
        }
        return -1;
    }

    /** Wer gerade auf dem Platz sitzt, oder {@code null}. */
    private Entity aufPlatz(int platz) {
        UUID id = sitze[platz];
        if (id == null) return null;
        for (Entity e : getPassengers()) if (id.equals(e.getUUID())) return e;
        return null;
    }

    /** Ob der Platz (0 bis 4) frei ist. */
    public boolean frei(int platz) {
        return platz >= 0 && platz < KutschenGeometrie.PLAETZE && !level().isClientSide() && aufPlatz(platz) == null;
    }

    /** Der Platz eines Mitfahrers, oder -1. */
    private int platzVon(Entity e) {
        for (int i = 0; i < KutschenGeometrie.PLAETZE; i++) {
            boolean da = level().isClientSide()
                    ? entityData.get(SITZ_IDS.get(i)) == e.getId()
                    : e.getUUID().equals(sitze[i]);
            if (da) return i;
        }
        return -1;
    }

    /**
     * Setzt {@code wer} auf den Platz. Ein Spieler verdrängt dabei einen Dorfbewohner, einen
     * anderen Spieler nicht. {@code false}, wenn er nicht eingestiegen ist, auch wenn er dort
     * schon sitzt.
     */
    public boolean einsteigen(Entity wer, int platz) {
        if (level().isClientSide() || platz < 0 || platz >= KutschenGeometrie.PLAETZE
                || wer == this || !wer.isAlive() || isRemoved()) {
            return false;
        }
        Entity sitzt = aufPlatz(platz);
        if (sitzt == wer) return false;
        if (sitzt != null) {
            if (!(wer instanceof Player) || sitzt instanceof Player) return false;
            sitzt.stopRiding();
        }
        // Wer schon reitet, auch auf einem anderen Platz dieser Kutsche, steigt erst ab.
        if (wer.isPassenger()) wer.stopRiding();
        for (int i = 0; i < KutschenGeometrie.PLAETZE; i++) {
            if (wer.getUUID().equals(sitze[i])) sitze[i] = null;
        }
        sitze[platz] = wer.getUUID();
        if (!wer.startRiding(this)) {
            sitze[platz] = null;
            return false;
        }
        sitzeMelden();
        return true;
    }

    /** Vergisst verlassene Plätze und überträgt die Belegung an die Clients. */
    private void sitzeMelden() {
        for (int i = 0; i < KutschenGeometrie.PLAETZE; i++) {
            Entity e = aufPlatz(i);
            if (e == null) sitze[i] = null;
            entityData.set(SITZ_IDS.get(i), e == null ? -1 : e.getId());
        }
    }

    @Override
    protected boolean canAddPassenger(Entity mitfahrer) {
        // Nur wer über einsteigen einen Platz bekommen hat.
        return getPassengers().size() < KutschenGeometrie.PLAETZE && platzVon(mitfahrer) >= 0;
    }

    @Override
    public LivingEntity getControllingPassenger() {
        // Niemand lenkt selbst; die Kutsche fährt im Zug.
        return null;
    }

    /** Welt-Position eines Punkts im Kutschen-Raum {seitwärts, Höhe, längs}. */
    private Vec3 inWelt(double[] lokal) {
        // Yaw 0 faces +z; yaw 90 turns the forward axis to -x.
        double w = Math.toRadians(getYRot());
        double cos = Math.cos(w), sin = Math.sin(w);
        return position().add(lokal[0] * cos - lokal[2] * sin, lokal[1], lokal[0] * sin + lokal[2] * cos);
    }

    @Override
    protected void positionRider(Entity mitfahrer, Entity.MoveFunction bewegen) {
        int platz = platzVon(mitfahrer);
        if (!hasPassenger(mitfahrer) || platz < 0) {
            super.positionRider(mitfahrer, bewegen);
            return;
        }
        Vec3 sitz = inWelt(KutschenGeometrie.sitz(platz));
        Vec3 versatz = mitfahrer.getVehicleAttachmentPoint(this);
        bewegen.accept(mitfahrer, sitz.x - versatz.x, sitz.y - versatz.y, sitz.z - versatz.z);
        if (mitfahrer instanceof Mob m) {
            // Die Hofdamen sitzen dem Königspaar gegenüber.
            float yaw = getYRot() + (KutschenGeometrie.rueckwaerts(platz) ? 180.0f : 0.0f);
            m.setYRot(yaw);
            m.setYBodyRot(yaw);
            m.setYHeadRot(yaw);
        }
    }

    /** Ausgestiegen wird neben dem eigenen Sitz. */
    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity mitfahrer) {
        int platz = platzVon(mitfahrer);
        return platz < 0 ? super.getDismountLocationForPassenger(mitfahrer)
                : inWelt(KutschenGeometrie.ausstieg(platz));
    }

    // ---- Gespann ----------------------------------------------------------

    public int eigenePferde() {
        return entityData.get(PFERDE);
    }

    private static boolean istPferd(Entity e) {
        return PFERD.equals(BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()));
    }

    /** Spannt die Pferde an, die der Spieler an der Leine hat, solange Gespannplätze frei sind. */
    private boolean anspannen(ServerPlayer spieler) {
        boolean angespannt = false;
        for (Mob m : level().getEntitiesOfClass(Mob.class, getBoundingBox().inflate(LEINE_REICHWEITE),
                KutscheEntity::istPferd)) {
            if (!(m instanceof Leashable leine) || leine.getLeashHolder() != spieler) continue;
            int platz = -1;
            for (int i = 0; i < pferde.length && platz < 0; i++) if (pferde[i] == null) platz = i;
            if (platz < 0) break;
            // Die Leine geht vom Spieler an die Kutsche über.
            leine.setLeashedTo(this, true);
            pferde[platz] = m.getUUID();
            angespannt = true;
        }
        return angespannt;
    }

    /** Stellt die Pferde vor die Kutsche; wer nicht mehr an ihrer Leine hängt, ist abgespannt. */
    private void gespannFuehren(ServerLevel level) {
        int da = 0;
        for (int i = 0; i < pferde.length; i++) {
            if (pferde[i] == null) continue;
            Entity e = level.getEntity(pferde[i]);
            // Nicht geladen: bleibt angespannt, zählt aber nicht.
            if (e == null) continue;
            // Right after loading the leash may know its holder only by id, so no holder counts.
            boolean angespannt = e.isAlive() && e instanceof Leashable leine && leine.isLeashed()
                    && (leine.getLeashHolder() == null || leine.getLeashHolder() == this);
            if (!angespannt) {
                pferde[i] = null;
                continue;
            }
            Vec3 p = inWelt(KutschenGeometrie.gespann(i));
            e.setPos(p.x, p.y, p.z);
            e.setDeltaMovement(Vec3.ZERO);
            e.setYRot(getYRot());
            e.setYBodyRot(getYRot());
            e.setYHeadRot(getYRot());
            da++;
        }
        entityData.set(PFERDE, da);
    }

    // ---- Ablauf -----------------------------------------------------------

    @Override
    public void tick() {
        super.tick();
        if (level() instanceof ServerLevel level) {
            sitzeMelden();
            gespannFuehren(level);
        }
    }

    /**
     * Pferde an der Leine werden angespannt, ein Farbstoff schmückt (erst Blumen, dann Bänder),
     * sonst steigt der Spieler ein: auf seinen Platz, sonst in der Einstiegsreihenfolge.
     */
    @Override
    protected InteractionResult mobInteract(Player spieler, InteractionHand hand) {
        // Entschieden wird auf dem Server.
        if (!(spieler instanceof ServerPlayer sp)) return InteractionResult.SUCCESS;
        if (anspannen(sp)) return InteractionResult.SUCCESS;
        ItemStack stapel = sp.getItemInHand(hand);
        int farbe = farbstoff(stapel);
        if (farbe >= 0) {
            Kutschenschmuck alt = schmuck();
            Optional<Kutschenschmuck> neu = alt.blume(farbe).or(() -> alt.band(farbe));
            if (neu.isPresent()) {
                setzeSchmuck(neu.get());
                vonSpielern = true;
                stapel.consume(1, sp);
                return InteractionResult.SUCCESS;
            }
        }
        if (sp.isPassenger()) return InteractionResult.PASS;
        int eigener = platzFuer(sp);
        if (eigener >= 0 && einsteigen(sp, eigener)) return InteractionResult.SUCCESS;
        for (int platz : KutschenGeometrie.EINSTIEG) {
            if (frei(platz) && einsteigen(sp, platz)) return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource quelle, float menge) {
        return false; // unzerstörbar
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean removeWhenFarAway(double abstand) {
        return false;
    }

    // ---- Speichern --------------------------------------------------------

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putString("schmuck", schmuck().plaetze());
        output.putBoolean("von_spielern", vonSpielern);
        for (int i = 0; i < sitze.length; i++) {
            if (sitze[i] != null) output.putString("sitz_" + i, sitze[i].toString());
        }
        for (int i = 0; i < pferde.length; i++) {
            if (pferde[i] != null) output.putString("pferd_" + i, pferde[i].toString());
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        setzeSchmuck(Kutschenschmuck.lesen(input.getStringOr("schmuck", "")));
        vonSpielern = input.getBooleanOr("von_spielern", false);
        for (int i = 0; i < sitze.length; i++) sitze[i] = uuid(input.getStringOr("sitz_" + i, ""));
        for (int i = 0; i < pferde.length; i++) pferde[i] = uuid(input.getStringOr("pferd_" + i, ""));
    }

    /** Eine gespeicherte UUID; leer oder unlesbar gibt {@code null}. */
    private static UUID uuid(String text) {
        try {
            return text.isEmpty() ? null : UUID.fromString(text);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
