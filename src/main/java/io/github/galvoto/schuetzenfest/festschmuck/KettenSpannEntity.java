package io.github.galvoto.schuetzenfest.festschmuck;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Eine gespannte Wimpel- oder Lichterkette zwischen zwei Ankern, gespannt von der
 * Kettenrolle ({@link KettenRolleItem}) oder als Dorfschmuck.
 *
 * Der Verlauf ist eine Gerade mit Durchhang: {@link #durchhang} legt die Tiefe fest,
 * {@link #punkt} liefert Punkte auf der Kette. Die Anker werden relativ zur
 * Kettenmitte an den Client übertragen.
 */
public class KettenSpannEntity extends Entity {

    /** Größte Reichweite einer Kette in Blöcken. */
    public static final double MAX_LAENGE = 32.0;

    /** Kürzeste Kette in Blöcken. */
    public static final double MIN_LAENGE = 1.0;

    /** Wie oft die Anker geprüft werden (Ticks). */
    static final int PRUEF_TAKT = 20;

    /**
     * Anchors are synced as floats relative to the entity, which sits at the chain middle. The
     * offsets stay small, so float precision is enough.
     */
    private static final EntityDataAccessor<Float> AX = SynchedEntityData.defineId(KettenSpannEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> AY = SynchedEntityData.defineId(KettenSpannEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> AZ = SynchedEntityData.defineId(KettenSpannEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> BX = SynchedEntityData.defineId(KettenSpannEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> BY = SynchedEntityData.defineId(KettenSpannEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> BZ = SynchedEntityData.defineId(KettenSpannEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> LICHT = SynchedEntityData.defineId(KettenSpannEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Blockanker beider Enden; wird einer davon zu Luft, fällt die Kette.
     */
    private BlockPos haltA = BlockPos.ZERO;

    /**
     * Both stay BlockPos.ZERO until erstellen or loading sets them.
     */
    private BlockPos haltB = BlockPos.ZERO;

    /**
     * Vom Dorf gehängter Schmuck: gibt beim Abnehmen keine Rolle zurück ({@link #abnehmen}).
     */
    private boolean schmuck;

    public KettenSpannEntity(EntityType<? extends KettenSpannEntity> type, Level level) {
        super(type, level);
        // With noPhysics set, movement ignores block collisions.
        noPhysics = true;
    }

    /** Wie tief die Kette in der Mitte durchhängt, höchstens 2,5 Blöcke. */
    public static double durchhang(double laenge) {
        // For example, length 10 gives 0.85 and length 32 gives 2.28. The 2.5 cap is only reached
        // above about 35.4 blocks, which is beyond MAX_LAENGE.
        return Math.min(2.5, 0.2 + laenge * 0.065);
    }

    /**
     * Punkt auf der Kette bei {@code t} (0 bis 1): linear zwischen a und b, parabelförmig
     * um {@link #durchhang} abgesenkt.
     */
    public static Vec3 punkt(Vec3 a, Vec3 b, double t) {
        double s = durchhang(a.distanceTo(b));
        // 4t(1−t) is 0 at both ends and 1 at t = 0.5, e.g. t = 0.25 lowers the point by 0.75 of
        // the sag.
        return a.lerp(b, t).subtract(0.0, s * 4.0 * t * (1.0 - t), 0.0);
    }

    public static KettenSpannEntity erstellen(Level level, Vec3 a, Vec3 b,
            BlockPos haltA, BlockPos haltB, boolean licht) {
        // The middle is also the lowest point of the chain.
        KettenSpannEntity e = new KettenSpannEntity(FestschmuckEntities.KETTENSPANN, level);
        // Die Entity sitzt in der Kettenmitte, die Anker liegen relativ dazu.
        Vec3 mitte = punkt(a, b, 0.5);
        e.setPos(mitte.x, mitte.y, mitte.z);
        e.anker(a.subtract(mitte), b.subtract(mitte));
        // Stored immutable so the anchors do not follow later changes to mutable positions.
        e.haltA = haltA.immutable();
        e.haltB = haltB.immutable();
        e.entityData.set(LICHT, licht);
        return e;
    }

    /**
     * Spannt Dorfschmuck zwischen zwei Mastspitzen; mit {@code pruefen} nur, wenn der
     * Verlauf frei ist, sonst {@code null}.
     */
    public static @Nullable KettenSpannEntity schmuckSpannen(ServerLevel level, BlockPos mastA,
            BlockPos mastB, boolean pruefen) {
        Vec3 a = mastSpitze(mastA);
        Vec3 b = mastSpitze(mastB);
        // Without pruefen the chain is hung even through blocks.
        if (pruefen && !frei(level, a, b)) {
            return null;
        }
        // Chains between masts are always pennant chains.
        return schmuckSpannen(level, a, b, mastA, mastB, false);
    }

    /**
     * Hängt Dorfschmuck zwischen a und b; hängt dort schon derselbe Schmuck an denselben
     * Blockankern, wird dieser zurückgegeben.
     */
    public static KettenSpannEntity schmuckSpannen(ServerLevel level, Vec3 a,
            Vec3 b, BlockPos haltA, BlockPos haltB, boolean licht) {
        // The lookup box reaches 1 block around the middle. A match needs the schmuck flag and
        // haltA/haltB in the same order. Swapped ends create a new chain. licht is not compared,
        // so an existing chain of the other kind is returned.
        Vec3 mitte = punkt(a, b, 0.5);
        // Nur Schmuck mit denselben Blockankern zählt als schon vorhanden.
        return level.getEntitiesOfClass(KettenSpannEntity.class, new AABB(mitte, mitte).inflate(1.0),
                            k -> k.schmuck && k.haltA.equals(haltA) && k.haltB.equals(haltB))
                    .stream().findFirst().orElseGet(() -> {
                        KettenSpannEntity kette = erstellen(level, a, b, haltA, haltB, licht);
                        // The flag is set before adding, so it is saved with the entity.
                        kette.schmuck = true;
                        level.addFreshEntity(kette);
                        return kette;
                    });
    }

    /**
     * Hängt Schmuck unter zwei vorhandene, geladene Blöcke, um {@code tiefer} abgesenkt;
     * sonst {@code null}.
     */
    public static @Nullable KettenSpannEntity unterHaengen(ServerLevel level, BlockPos haltA,
            BlockPos haltB, boolean licht, double tiefer) {
        // Unloaded or air holds give null, and nothing is spawned.
        if (!level.isLoaded(haltA) || !level.isLoaded(haltB)
                || level.getBlockState(haltA).isAir() || level.getBlockState(haltB).isAir()) {
            return null;
        }
        // Anchors hang at the block centre, tiefer below the block's bottom face, e.g. y 70 with
        // tiefer 0.5 gives 69.5.
        var a = new net.minecraft.world.phys.Vec3(haltA.getX() + 0.5, haltA.getY() - tiefer, haltA.getZ() + 0.5);
        var b = new net.minecraft.world.phys.Vec3(haltB.getX() + 0.5, haltB.getY() - tiefer, haltB.getZ() + 0.5);
        return schmuckSpannen(level, a, b, haltA, haltB, licht);
    }

    /** Ankerpunkt oben mittig auf dem Mast. */
    public static Vec3 mastSpitze(BlockPos mast) {
        return new Vec3(mast.getX() + 0.5, mast.getY() + 0.95, mast.getZ() + 0.5);
    }

    /** Ob der Kettenverlauf zwischen a und b frei ist; ungeladene Stellen gelten als belegt. */
    public static boolean frei(ServerLevel level, Vec3 a, Vec3 b) {
        // Zwei Proben je Block Länge entlang des durchhängenden Verlaufs, ohne die Ankerblöcke.
        var schritte = Math.max(2, (int) Math.ceil(a.distanceTo(b) * 2.0));
        // For example, 5 blocks give 10 steps, with probes at i = 1 to 9. Spans under 1 block
        // still get one probe at t = 0.5. The ends themselves are never probed.
        for (var i = 1; i < schritte; i++) {
            var pos = net.minecraft.core.BlockPos.containing(punkt(a, b, (double) i / schritte));
            // Probes inside the anchor blocks are ignored, because those blocks hold the chain.
            if (pos.equals(net.minecraft.core.BlockPos.containing(a))
                    || pos.equals(net.minecraft.core.BlockPos.containing(b))) {
                continue;
            }
            if (!level.isLoaded(pos) || !level.getBlockState(pos).isAir()) {
                return false;
            }
        }
        return true;
    }

    public void alsSchmuck() {
        this.schmuck = true;
    }

    public boolean schmuck() {
        return schmuck;
    }

    private void anker(Vec3 a, Vec3 b) {
        entityData.set(AX, (float) a.x);
        entityData.set(AY, (float) a.y);
        entityData.set(AZ, (float) a.z);
        entityData.set(BX, (float) b.x);
        entityData.set(BY, (float) b.y);
        entityData.set(BZ, (float) b.z);
    }

    /** Beide Anker, relativ zur Kettenmitte. */
    public Vec3 ankerA() {
        // Relative to the chain middle; add position() to get world coordinates.
        return new Vec3(entityData.get(AX), entityData.get(AY), entityData.get(AZ));
    }

    public Vec3 ankerB() {
        return new Vec3(entityData.get(BX), entityData.get(BY), entityData.get(BZ));
    }

    /** Lichterkette statt Wimpelkette. */
    public boolean licht() {
        return entityData.get(LICHT);
    }

    /** Blockanker am Anfang der Kette. */
    public BlockPos haltA() {
        return haltA;
    }

    public BlockPos haltB() {
        return haltB;
    }

    /** Die Rolle, die beim Abnehmen zurückkommt. */
    public ItemStack rolle() {
        return new ItemStack(licht() ? FestschmuckItems.LICHTERROLLE : FestschmuckItems.WIMPELROLLE);
    }

    @Override
    public void tick() {
        super.tick();
        // Only the server checks anchors.
        if (!(level() instanceof ServerLevel level)) {
            return;
        }
        // Anker nur alle PRUEF_TAKT Ticks prüfen.
        if (tickCount % PRUEF_TAKT == 0 && !haelt(level)) {
            // A missing anchor can go unnoticed for up to 19 ticks. When the chain falls, the roll
            // drops unless the chain is village decoration.
            abnehmen(level, true);
        }
    }

    /**
     * Ob beide Blockanker noch stehen; ungeladene Anker gelten als vorhanden.
     */
    boolean haelt(ServerLevel level) {
        // Only air counts as gone; any other block keeps the chain. Unloaded anchors count as
        // present, so a chain does not fall when one end's chunk unloads.
        for (BlockPos pos : new BlockPos[] {haltA, haltB}) {
            if (level.isLoaded(pos) && level.getBlockState(pos).isAir()) {
                return false;
            }
        }
        return true;
    }

    /** Nimmt die Kette ab; mit {@code rolle} fällt die Rolle heraus, außer bei Dorfschmuck. */
    public void abnehmen(ServerLevel level, boolean rolle) {
        // Village decoration never drops a roll, whatever rolle says.
        if (rolle && !schmuck) {
            spawnAtLocation(level, rolle());
        }
        discard();
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        // Keeps a second hit on an already removed chain from dropping another roll.
        if (isRemoved()) {
            return false;
        }
        // Spieler im Kreativmodus nehmen ab, ohne dass eine Rolle fällt.
        Player amPlayer = source.getEntity() instanceof Player p ? p : null;
        // Sources without a player, and players not in creative mode, get the roll.
        abnehmen(level, amPlayer == null || !amPlayer.getAbilities().instabuild);
        return true;
    }

    @Override
    public boolean isPickable() {
        // Makes the chain hittable, which is how hurtServer takes it down.
        return true;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // Sichtbar bis 128 Blöcke.
        return distance < 128.0 * 128.0;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Until anker() runs, both anchors sit at the entity position.
        builder.define(AX, 0f).define(AY, 0f).define(AZ, 0f);
        builder.define(BX, 0f).define(BY, 0f).define(BZ, 0f);
        builder.define(LICHT, false);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // Anchors are stored as raw float bits, so they round-trip exactly. Missing or
        // wrong-length arrays keep the current values.
        int[] a = input.getIntArray("anker").orElse(new int[0]);
        if (a.length == 6) {
            anker(new Vec3(Float.intBitsToFloat(a[0]), Float.intBitsToFloat(a[1]), Float.intBitsToFloat(a[2])),
                    new Vec3(Float.intBitsToFloat(a[3]), Float.intBitsToFloat(a[4]), Float.intBitsToFloat(a[5])));
        }
        int[] h = input.getIntArray("halt").orElse(new int[0]);
        if (h.length == 6) {
            haltA = new BlockPos(h[0], h[1], h[2]);
            haltB = new BlockPos(h[3], h[4], h[5]);
        }
        // Missing flags load as a pennant chain that is not decoration.
        entityData.set(LICHT, input.getBooleanOr("licht", false));
        schmuck = input.getBooleanOr("schmuck", false);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        Vec3 a = ankerA();
        Vec3 b = ankerB();
        output.putIntArray("anker", new int[] {
                Float.floatToIntBits((float) a.x), Float.floatToIntBits((float) a.y), Float.floatToIntBits((float) a.z),
                Float.floatToIntBits((float) b.x), Float.floatToIntBits((float) b.y), Float.floatToIntBits((float) b.z)});
        output.putIntArray("halt", new int[] {haltA.getX(), haltA.getY(), haltA.getZ(), haltB.getX(), haltB.getY(), haltB.getZ()});
        output.putBoolean("licht", licht());
        output.putBoolean("schmuck", schmuck);
    }
}
