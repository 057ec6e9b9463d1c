package io.github.galvoto.schuetzenfest.festaufbau;

import com.mojang.serialization.Codec;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.dorf.Dorf;
import io.github.galvoto.schuetzenfest.dorf.DorfRegister;
import io.github.galvoto.schuetzenfest.dorf.Festgelaende;
import io.github.galvoto.schuetzenfest.dorf.Festwiese;
import io.github.galvoto.schuetzenfest.dorf.Praesident;
import io.github.galvoto.schuetzenfest.dorf.Schuetzendorf;
import io.github.galvoto.schuetzenfest.fest.Festablauf;
import io.github.galvoto.schuetzenfest.festabend.SzenenlichtBlock;
import io.github.galvoto.schuetzenfest.festplatz.Bauplan;
import io.github.galvoto.schuetzenfest.festplatz.BausatzItem;
import io.github.galvoto.schuetzenfest.festplatz.BierwagenBloecke;
import io.github.galvoto.schuetzenfest.festplatz.Dienst;
import io.github.galvoto.schuetzenfest.festplatz.Dorfbewohner;
import io.github.galvoto.schuetzenfest.festplatz.FestplatzBloecke;
import io.github.galvoto.schuetzenfest.festschmuck.KettenSpannEntity;
import io.github.galvoto.schuetzenfest.fuhrpark.FahrzeugEntity;
import io.github.galvoto.schuetzenfest.fuhrpark.Fuhrpark;
import io.github.galvoto.schuetzenfest.kirmes.AdlerschwingeEntity;
import io.github.galvoto.schuetzenfest.kirmes.AutoscooterItem;
import io.github.galvoto.schuetzenfest.kirmes.AutoscooterKulisseEntity;
import io.github.galvoto.schuetzenfest.kirmes.AutoscooterWagen;
import io.github.galvoto.schuetzenfest.kirmes.BierwagenLichterEntity;
import io.github.galvoto.schuetzenfest.kirmes.BreakDanceEntity;
import io.github.galvoto.schuetzenfest.kirmes.CocktailbarLichterEntity;
import io.github.galvoto.schuetzenfest.kirmes.Fahrgeschaeft;
import io.github.galvoto.schuetzenfest.kirmes.FischLichterEntity;
import io.github.galvoto.schuetzenfest.kirmes.FreefallTowerEntity;
import io.github.galvoto.schuetzenfest.kirmes.HexentanzEntity;
import io.github.galvoto.schuetzenfest.kirmes.ImbissLichterEntity;
import io.github.galvoto.schuetzenfest.kirmes.KarussellEntity;
import io.github.galvoto.schuetzenfest.kirmes.KettenkarussellEntity;
import io.github.galvoto.schuetzenfest.kirmes.KinderkarussellEntity;
import io.github.galvoto.schuetzenfest.kirmes.KirmesBloecke;
import io.github.galvoto.schuetzenfest.kirmes.KirmesEntities;
import io.github.galvoto.schuetzenfest.kirmes.KirmesItems;
import io.github.galvoto.schuetzenfest.kirmes.LikoerLichterEntity;
import io.github.galvoto.schuetzenfest.kirmes.LosbudenLichterEntity;
import io.github.galvoto.schuetzenfest.kirmes.LukasKulisseEntity;
import io.github.galvoto.schuetzenfest.kirmes.MusikexpressEntity;
import io.github.galvoto.schuetzenfest.kirmes.PolypEntity;
import io.github.galvoto.schuetzenfest.kirmes.RiesenradEntity;
import io.github.galvoto.schuetzenfest.kirmes.SchiessbudenLichterEntity;
import io.github.galvoto.schuetzenfest.kirmes.SternenfliegerEntity;
import io.github.galvoto.schuetzenfest.kirmes.SuesswarenLichterEntity;
import io.github.galvoto.schuetzenfest.kirmes.WolkenwischerEntity;
import io.github.galvoto.schuetzenfest.vereinskasse.Vereinskassen;
import io.github.galvoto.schuetzenfest.vogelschuss.HolzvogelEntity;
import io.github.galvoto.schuetzenfest.vogelschuss.ModBloecke;
import io.github.galvoto.schuetzenfest.vogelschuss.ModEntities;
import io.github.galvoto.schuetzenfest.vogelschuss.VogelKonfig;
import io.github.galvoto.schuetzenfest.vogelschuss.block.GittermastBlock;
import io.github.galvoto.schuetzenfest.vogelschuss.block.KugelfangkastenBlock;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Baut die Festplätze der Dörfer auf und ab. Angeworbene Bewohner gehen
 * Schritt für Schritt zu den Stellen und setzen dort die Blöcke; Fahrgeschäfte
 * stellen sie auf, Lichter, Figuren und Vögel kommen nach dem Aufbau dazu.
 */
public final class Festaufbau {
    private Festaufbau() {}

    /** Die Bewohner, die der Aufbau anwirbt, tragen diesen Tag. */
    public static final String TAG = "schuetzenfest_aufbau";

    /** Wie viele eigene Helfer ein Dorf höchstens anwirbt. */
    public static final int MAX_HELFER = 6;

    /** Wer nicht zum Dorf gehört und als Aushelfer dazugeholt wurde. */
    public static final String AUSHELFER_TAG = "schuetzenfest_aushelfer";

    public static final String ANSAGE_AUSHELFER = "festaufbau.schuetzenfest.ansage.aushelfer";
    public static final String ANSAGE_AUSHELFER_NACHBARSCHAFT =
            "festaufbau.schuetzenfest.ansage.aushelfer_nachbarschaft";
    public static final String ANSAGE_BEGINN = "festaufbau.schuetzenfest.ansage.beginn";
    public static final String ANSAGE_FERTIG = "festaufbau.schuetzenfest.ansage.fertig";
    public static final String ANSAGE_KEIN_PLATZ = "festaufbau.schuetzenfest.ansage.kein_platz";
    public static final String ANSAGE_ABBAU = "festaufbau.schuetzenfest.ansage.abbau";
    public static final String ANSAGE_ABGEBAUT = "festaufbau.schuetzenfest.ansage.abgebaut";
    public static final String ANSAGE_UMBAU = "festaufbau.schuetzenfest.ansage.umbau";

    /** Wie oft (in Ticks) die Baustellen geprüft werden. */
    static final int PRUEF_TAKT = 20;
    /** Wie oft (in Ticks) nach einem Platz gesucht bzw. sofort fertiggestellt wird. */
    static final int SUCH_TAKT = 200;
    /** So nah an der Stelle steht einer, bauen geht. */
    static final double REICHWEITE = 2.5;
    /** Wie weit ein Helfer je Tick geht. */
    static final double SCHRITT = 0.16;
    /** Weiter weg versetzt sich der Helfer gleich an einen freien Stand nahe der Stelle. */
    static final double SPRUNG_ABSTAND = 64.0;

    /** Wie viel Höhe er je Tick höchstens gewinnt oder verliert. */
    static final double MAX_STEIGUNG = 0.6;

    /** Wie viele Schritte eine Arbeitssuche höchstens durchgeht. */
    static final int MAX_PRUEFUNGEN = 256;

    /**
     * Stored on the overworld and saved. Starts as an empty list. speichern and entfernen always
     * write an immutable copy, so the list is never changed in place.
     */
    public static final AttachmentType<List<Baustelle>> BAUSTELLEN = AttachmentRegistry.create(
            Schuetzenfest.id("festaufbau"),
            builder -> builder.persistent(Codec.list(Baustelle.CODEC)).initializer(List::of)
    );

    /** Alle gespeicherten Baustellen. */
    public static List<Baustelle> baustellen(MinecraftServer server) {
        return server.overworld().getAttachedOrCreate(BAUSTELLEN);
    }

    /** Die Baustelle des Dorfs mit diesem Zentrum. */
    public static Optional<Baustelle> baustelle(MinecraftServer server, BlockPos zentrum) {
        // There is at most one site per centre, because speichern replaces by centre.
        return baustellen(server).stream().filter(b -> b.zentrum().equals(zentrum)).findFirst();
    }

    static void speichern(MinecraftServer server, Baustelle neu) {
        List<Baustelle> liste = new ArrayList<>(baustellen(server));
        // Replaces the site with the same centre. The new one goes to the end of the list.
        liste.removeIf(b -> b.zentrum().equals(neu.zentrum()));
        liste.add(neu);
        server.overworld().setAttached(BAUSTELLEN, List.copyOf(liste));
    }

    static void entfernen(MinecraftServer server, BlockPos zentrum) {
        List<Baustelle> liste = new ArrayList<>(baustellen(server));
        if (liste.removeIf(b -> b.zentrum().equals(zentrum))) {
            server.overworld().setAttached(BAUSTELLEN, List.copyOf(liste));
        }
    }

    /** Weltposition einer Platzkoordinate; x = 10 liegt auf dem Ursprung. */
    public static BlockPos welt(Baustelle b, int x, int y, int z) {
        Direction rechts = b.vorwaerts().getClockWise();
        // Example: facing north (right = east) with origin (0, 64, 0), plan point (12, 1, 3) lies
        // 2 east, 1 up and 3 north, at (2, 65, -3).
        return b.ursprung().relative(rechts, x - 10).above(y).relative(b.vorwaerts(), z);
    }

    /** Ob die Weltkoordinate auf einer der Flächen des Platzes liegt. */
    static boolean aufPlatz(Baustelle b, double wx, double wz) {
        Direction v = b.vorwaerts();
        Direction r = v.getClockWise();
        double dx = wx - (b.ursprung().getX() + 0.5);
        double dz = wz - (b.ursprung().getZ() + 0.5);
        // This is the inverse of welt. The offset from the block centre is projected onto the
        // forward and right axes, then 10 is added back so local x matches plan x.
        double lz = dx * v.getStepX() + dz * v.getStepZ();
        double lx = dx * r.getStepX() + dz * r.getStepZ() + 10.0;
        for (Grundriss.Flaeche f : Grundriss.flaechen(b.layout())) {
            // Half a block of tolerance on each edge, so any world point inside an edge block
            // counts as on the site.
            if (lx >= f.xVon() - 0.5 && lx <= f.xBis() + 0.5 && lz >= f.zVon() - 0.5 && lz <= f.zBis() + 0.5) {
                return true;
            }
        }
        return false;
    }

    /** Dreht eine Richtung je Vierteldrehung nach rechts. */
    public static Direction drehen(Direction d, int vierteldrehungen) {
        // floorMod lets negative turns work: -1 becomes three clockwise turns, which is one turn
        // anticlockwise.
        for (int i = 0; i < Math.floorMod(vierteldrehungen, 4); i++) {
            d = d.getClockWise();
        }
        return d;
    }

    /** Weltposition eines Bauplanteils, gedreht mit dem Bauwerk. */
    public static BlockPos teilPos(Baustelle baustelle, Grundriss.Bauwerk bauwerk, Bauplan.Pos teil) {
        BlockPos ursprung = welt(baustelle, bauwerk.x(), 0, bauwerk.z());
        Direction vorw = drehen(baustelle.vorwaerts(), bauwerk.drehung());
        // The part's x is measured from the building's mitteX, to the right of the building's
        // rotated forward direction.
        return ursprung.relative(vorw.getClockWise(), teil.x() - bauwerk.mitteX())
                .above(teil.y())
                .relative(vorw, teil.z());
    }

    /** Ob der Block natürlich gewachsen ist und weichen darf. */
    public static boolean natuerlich(BlockState zustand) {
        return Platzsuche.natuerlich(zustand, true);
    }

    /**
     * Ob der Block beim Bauen weg darf. Ein Stamm nur, wenn über ihm
     * natürliches Laub wächst — also ein Baum, kein Bauwerk.
     */
    public static boolean abreissbar(ServerLevel level, BlockPos pos, BlockState zustand) {
        if (!natuerlich(zustand)) return false;
        if (!zustand.is(BlockTags.LOGS)) return true;
        BlockPos.MutableBlockPos cursor = pos.mutable();
        // Walks up the trunk at most 32 blocks. A taller solid log column is kept. The first
        // non-log block decides: only non-persistent leaves mark a tree, while persistent leaves
        // keep it as a structure.
        for (int h = 0; h < 32; h++) {
            cursor.move(Direction.UP);
            BlockState over = level.getBlockState(cursor);
            if (over.is(BlockTags.LOGS)) continue;
            return over.is(BlockTags.LEAVES)
                    && (!over.hasProperty(LeavesBlock.PERSISTENT) || !over.getValue(LeavesBlock.PERSISTENT));
        }
        return false;
    }

    /**
     * Die Arbeit für einen Schritt: erst Spalten einebnen, dann Bauteile
     * setzen, zuletzt Fahrgeschäfte aufstellen. Leer, wenn es dort nichts zu
     * tun gibt.
     */
    static Optional<Arbeit> arbeit(ServerLevel level, Baustelle b, int index) {
        // Index ranges in build order: first the levelling columns, then the block parts, then the
        // rides. teilschritt returns null past the last part.
        if (b.abbau()) return abbauArbeit(level, b, index);
        if (index < Grundriss.spalten(b.layout())) {
            int[] s = Grundriss.spalte(index, b.layout());
            return einebnen(level, b, s[0], s[1]);
        }
        Grundriss.Teilschritt t = Grundriss.teilschritt(index, b.layout());
        if (t == null) {
            Grundriss.Fahrt f = Grundriss.fahrt(index, b.layout());
            return f == null ? Optional.empty() : fahrtAufstellen(level, b, f);
        }
        BlockPos pos = teilPos(b, t.bauwerk(), t.schritt().pos());
        if (!level.isLoaded(pos) || level.isOutsideBuildHeight(pos)) return Optional.empty();
        BlockState soll = BausatzItem.zustand(t.schritt().teil(),
                drehen(b.vorwaerts(), t.bauwerk().drehung()));
        BlockState ist = level.getBlockState(pos);
        // Steht das Teil schon oder lässt sich das Vorhandene nicht abreißen, gibt es nichts zu tun.
        if (gleicherBlock(ist, soll.getBlock()) || !abreissbar(level, pos, ist)) return Optional.empty();
        Item werkzeug = soll.getBlock().asItem();
        // Parts without an item form are shown with an axe in the helper's hand.
        if (werkzeug == Items.AIR) {
            werkzeug = Items.IRON_AXE;
        }
        // Der Kugelfangkasten ist zwei Blöcke hoch: die obere Hälfte gleich mit.
        if (KugelfangkastenBlock.istUnten(soll)) {
            BlockState oben = soll.setValue(KugelfangkastenBlock.HALF, DoubleBlockHalf.UPPER);
            return Optional.of(new Arbeit(pos, List.of(new Setzen(pos, soll), new Setzen(pos.above(), oben)), werkzeug));
        }
        return Optional.of(new Arbeit(pos, List.of(new Setzen(pos, soll)), werkzeug));
    }

    /**
     * Ebnet die Spalte an (x, z) ein: Löcher darunter (bis sieben tief) mit
     * Erde und obenauf Gras füllen, alles Natürliche darüber bis zur Freihöhe
     * der Fläche abtragen.
     */
    static Optional<Arbeit> einebnen(ServerLevel level, Baustelle b, int x, int z) {
        BlockPos boden = welt(b, x, 0, z);
        if (!level.isLoaded(boden)) return Optional.empty();
        List<Setzen> setzen = new ArrayList<>();
        BlockPos unter = boden.below();
        int tiefe = 0;
        while (tiefe < 7 && luecke(level.getBlockState(unter.below(tiefe)))) tiefe++;
        for (int i = tiefe - 1; i >= 0; i--) {
            setzen.add(new Setzen(unter.below(i), i == 0
                    ? Blocks.GRASS_BLOCK.defaultBlockState()
                    : Blocks.DIRT.defaultBlockState()));
        }
        // Wird auf Bodenhöhe etwas abgetragen und liegt darunter Erde, wird die zu Gras.
        boolean abtragen = abreissbar(level, boden, level.getBlockState(boden))
                && !level.getBlockState(boden).isAir()
                && !level.getBlockState(boden).canBeReplaced();
        // Only when nothing was filled in, so grass is not set twice on the top block.
        if (tiefe == 0 && abtragen && level.getBlockState(unter).is(Blocks.DIRT)) {
            setzen.add(new Setzen(unter, Blocks.GRASS_BLOCK.defaultBlockState()));
        }
        int hoehe = Grundriss.flaeche(x, z, b.layout()).freiHoehe();
        // From the clear height down to and including the ground block. The upper blocks come
        // first in the list.
        for (int y = hoehe; y >= 0; y--) {
            BlockPos pos = boden.above(y);
            BlockState zustand = level.getBlockState(pos);
            if (!zustand.isAir() && abreissbar(level, pos, zustand)) {
                setzen.add(new Setzen(pos, Blocks.AIR.defaultBlockState()));
            }
        }
        // An empty list counts as no work, so the step is passed over.
        if (setzen.isEmpty()) return Optional.empty();
        return Optional.of(new Arbeit(boden, List.copyOf(setzen), Items.IRON_SHOVEL));
    }

    /** Ob dort aufgefüllt werden muss. */
    private static boolean luecke(BlockState zustand) {
        // Replaceable blocks with a fluid in them are not gaps, but real liquid blocks are.
        return zustand.isAir() || (zustand.canBeReplaced() && zustand.getFluidState().isEmpty())
                || fluessigkeit(zustand);
    }

    /** Ob der Block eine Flüssigkeit ist. */
    private static boolean fluessigkeit(BlockState zustand) {
        return zustand.getBlock() instanceof LiquidBlock;
    }

    /**
     * Führt eine Arbeit aus: das Fahrgeschäft auf- oder abbauen und die Blöcke
     * setzen; sichtbar mit Partikeln und Klang.
     */
    static void ausfuehren(ServerLevel level, Arbeit a, boolean sichtbar) {
        // The ride is set up or taken down before any blocks in the same work item are set.
        if (a.fahrt() != null) {
            if (a.abbau()) fahrtAbbauen(level, a);
            else fahrtAusfuehren(level, a, sichtbar);
        }
        for (Setzen s : a.setzen()) {
            BlockState ist = level.getBlockState(s.pos());
            // Teardown entries only replace a block when the expected block still stands there.
            // Anything the world changed in the meantime stays untouched.
            if (s.erwartet() != null) {
                if (!ist.is(s.erwartet())) continue;
                level.setBlock(s.pos(), s.zustand(), 259);
                if (sichtbar) {
                    level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, ist),
                            s.pos().getX() + 0.5, s.pos().getY() + 0.5, s.pos().getZ() + 0.5,
                            6, 0.25, 0.25, 0.25, 0.05);
                    level.playSound(null, s.pos(), ist.getSoundType().getBreakSound(), SoundSource.BLOCKS,
                            0.8f, 0.9f + level.getRandom().nextFloat() * 0.2f);
                }
                continue;
            }
            // Blocks are only set over natural blocks or liquids, never over foreign buildings.
            // The state is checked again here because work runs later than it was planned.
            if (ist.is(s.zustand().getBlock()) || !(natuerlich(ist) || fluessigkeit(ist))) continue;
            // Zäune und Gittermasten verbinden sich mit ihren Nachbarn: die Form nachziehen.
            BlockState zustand = s.zustand();
            if (zustand.getBlock() instanceof FenceBlock || zustand.getBlock() instanceof GittermastBlock) {
                // The shape is taken from the neighbours so fences and lattice masts connect as
                // soon as they are placed.
                zustand = Block.updateFromNeighbourShapes(zustand, level, s.pos());
            }
            level.setBlock(s.pos(), zustand, Block.UPDATE_ALL);
            if (sichtbar) {
                // When a block is removed, the particles show the old block.
                BlockState sichtbarer = s.zustand().isAir() ? ist : s.zustand();
                if (!sichtbarer.isAir()) {
                    level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, sichtbarer),
                            s.pos().getX() + 0.5, s.pos().getY() + 0.5, s.pos().getZ() + 0.5,
                            6, 0.25, 0.25, 0.25, 0.05);
                }
            }
        }
        // Ein Klang je Arbeit, am zuletzt gesetzten Block.
        if (sichtbar && !a.abbau() && !a.setzen().isEmpty()) {
            Setzen letzte = a.setzen().get(a.setzen().size() - 1);
            // Beim Abtragen klingt es nach Erde.
            BlockState klang = letzte.zustand().isAir() ? Blocks.DIRT.defaultBlockState() : letzte.zustand();
            level.playSound(null, letzte.pos(), klang.getSoundType().getPlaceSound(), SoundSource.BLOCKS,
                    0.8f, 0.9f + level.getRandom().nextFloat() * 0.2f);
        }
    }

    /** Was nach dem Aufbau noch dazukommt: Vögel, Figuren, Leinen, Wagen, Kulissen und Lichter. */
    static void nachDemAufbau(ServerLevel level, Baustelle b) {
        // Called after a build finishes, from sofortFertig and fertigPruefen. Birds, lights and
        // bumper cars check for existing ones, so a repeat call does not duplicate them.
        vogelAufhaengen(level, b);
        figurenEinsetzen(level, b);
        leinenSpannen(level, b);
        autoscooterWagen(level, b, true);
        autoscooterKulisse(level, b);
        losbudenLichter(level, b);
        suesswarenLichter(level, b);
        cocktailbarLichter(level, b);
        likoerLichter(level, b);
        fischLichter(level, b);
        lukasKulisse(level, b);
        imbissLichter(level, b);
        bierwagenLichter(level, b);
        schiessbudenLichter(level, b);
    }

    /** Stellt Lichter an fertige Schießbuden, wo noch keine stehen. */
    static int schiessbudenLichter(ServerLevel level, Baustelle b) {
        int n = 0;
        // Plan x of the front and counter column for this stall. Each stall type has its own
        // value.
        int mitte = 4;
        for (Grundriss.Bauwerk w : Grundriss.bauwerke(b.layout())) {
            // The pattern for all the light methods: the building must have its counter block (a
            // sign it is finished), its front must be loaded, and no light of the same kind may be
            // within two blocks. The return value counts the new lights.
            if (!w.name().equals(Festwiesenplan.Stand.SCHIESSBUDE.getSerializedName())) continue;
            BlockPos vorn = teilPos(b, w, new Bauplan.Pos(mitte, 0, 0));
            BlockPos theke = teilPos(b, w, new Bauplan.Pos(mitte, 0, 1));
            if (!level.isLoaded(vorn)) continue;
            if (!level.getBlockState(theke).is(KirmesBloecke.SCHIESSBUDE_THEKE)) continue;
            if (!level.getEntitiesOfClass(SchiessbudenLichterEntity.class,
                    new AABB(vorn).inflate(2.0)).isEmpty()) continue;
            level.addFreshEntity(SchiessbudenLichterEntity.erstellen(level, vorn,
                    drehen(b.vorwaerts(), w.drehung()), theke));
            n++;
        }
        return n;
    }

    /** Stellt Lichter an fertige Imbisswagen, wo noch keine stehen. */
    static int imbissLichter(ServerLevel level, Baustelle b) {
        int n = 0;
        int mitte = 5;
        for (Grundriss.Bauwerk w : Grundriss.bauwerke(b.layout())) {
            if (!w.name().equals(Festwiesenplan.Stand.IMBISSWAGEN.bauwerkName())) continue;
            BlockPos vorn = teilPos(b, w, new Bauplan.Pos(mitte, 0, 0));
            BlockPos theke = teilPos(b, w, new Bauplan.Pos(mitte, 0, 1));
            if (!level.isLoaded(vorn)) continue;
            if (!level.getBlockState(theke).is(FestplatzBloecke.IMBISS_THEKE)) continue;
            if (!level.getEntitiesOfClass(ImbissLichterEntity.class,
                    new AABB(vorn).inflate(2.0)).isEmpty()) continue;
            level.addFreshEntity(ImbissLichterEntity.erstellen(level, vorn,
                    drehen(b.vorwaerts(), w.drehung()), theke));
            n++;
        }
        return n;
    }

    /** Stellt Lichter an fertige Likörstände, wo noch keine stehen. */
    static int likoerLichter(ServerLevel level, Baustelle b) {
        int n = 0;
        int mitte = 3;
        for (Grundriss.Bauwerk w : Grundriss.bauwerke(b.layout())) {
            if (!w.name().equals(Festwiesenplan.Stand.LIKOERSTAND.getSerializedName())) continue;
            BlockPos vorn = teilPos(b, w, new Bauplan.Pos(mitte, 0, 0));
            BlockPos theke = teilPos(b, w, new Bauplan.Pos(mitte, 0, 0));
            if (!level.isLoaded(vorn)) continue;
            if (!level.getBlockState(theke).is(KirmesBloecke.LIKOER_THEKE)) continue;
            if (!level.getEntitiesOfClass(LikoerLichterEntity.class,
                    new AABB(vorn).inflate(2.0)).isEmpty()) continue;
            level.addFreshEntity(LikoerLichterEntity.erstellen(level, vorn,
                    drehen(b.vorwaerts(), w.drehung()), theke));
            n++;
        }
        return n;
    }

    /** Stellt Lichter an fertige Fischbuden, wo noch keine stehen. */
    static int fischLichter(ServerLevel level, Baustelle b) {
        int n = 0;
        int mitte = 3;
        for (Grundriss.Bauwerk w : Grundriss.bauwerke(b.layout())) {
            if (!w.name().equals(Festwiesenplan.Stand.FISCHBUDE.getSerializedName())) continue;
            BlockPos vorn = teilPos(b, w, new Bauplan.Pos(mitte, 0, 0));
            BlockPos theke = teilPos(b, w, new Bauplan.Pos(mitte, 0, 0));
            if (!level.isLoaded(vorn)) continue;
            if (!level.getBlockState(theke).is(KirmesBloecke.FISCH_THEKE)) continue;
            if (!level.getEntitiesOfClass(FischLichterEntity.class,
                    new AABB(vorn).inflate(2.0)).isEmpty()) continue;
            level.addFreshEntity(FischLichterEntity.erstellen(level, vorn,
                    drehen(b.vorwaerts(), w.drehung()), theke));
            n++;
        }
        return n;
    }

    /** Stellt Lichter an fertige Bierwagen, wo noch keine stehen. */
    static int bierwagenLichter(ServerLevel level, Baustelle b) {
        int n = 0;
        int mitte = 5;
        for (Grundriss.Bauwerk w : Grundriss.bauwerke(b.layout())) {
            if (!w.name().equals(Festwiesenplan.Stand.BIERWAGEN.bauwerkName())) continue;
            BlockPos vorn = teilPos(b, w, new Bauplan.Pos(mitte, 0, 0));
            BlockPos theke = teilPos(b, w, new Bauplan.Pos(mitte, 0, 1));
            if (!level.isLoaded(vorn)) continue;
            if (!level.getBlockState(theke).is(BierwagenBloecke.THEKE)) continue;
            if (!level.getEntitiesOfClass(BierwagenLichterEntity.class,
                    new AABB(vorn).inflate(2.0)).isEmpty()) continue;
            level.addFreshEntity(BierwagenLichterEntity.erstellen(level, vorn,
                    drehen(b.vorwaerts(), w.drehung()), theke));
            n++;
        }
        return n;
    }

    /** Stellt Lichter an fertige Süßwarenstände, wo noch keine stehen. */
    static int suesswarenLichter(ServerLevel level, Baustelle b) {
        int n = 0;
        int mitte = 4;
        for (Grundriss.Bauwerk w : Grundriss.bauwerke(b.layout())) {
            if (!w.name().equals(Festwiesenplan.Stand.SUESSWAREN.getSerializedName())) continue;
            BlockPos vorn = teilPos(b, w, new Bauplan.Pos(mitte, 0, 0));
            BlockPos theke = teilPos(b, w, new Bauplan.Pos(mitte, 0, 1));
            if (!level.isLoaded(vorn)) continue;
            if (!level.getBlockState(theke).is(KirmesBloecke.SUESSWAREN_THEKE)) continue;
            if (!level.getEntitiesOfClass(SuesswarenLichterEntity.class,
                    new AABB(vorn).inflate(2.0)).isEmpty()) continue;
            level.addFreshEntity(SuesswarenLichterEntity.erstellen(level, vorn,
                    drehen(b.vorwaerts(), w.drehung()), theke));
            n++;
        }
        return n;
    }

    /** Stellt Lichter an fertige Cocktailbars, wo noch keine stehen. */
    static int cocktailbarLichter(ServerLevel level, Baustelle b) {
        int n = 0;
        for (Grundriss.Bauwerk w : Grundriss.bauwerke(b.layout())) {
            if (!w.name().equals(Festwiesenplan.Stand.COCKTAILBAR.getSerializedName())) continue;
            BlockPos vorn = teilPos(b, w, new Bauplan.Pos(6, 0, 0));
            BlockPos theke = teilPos(b, w, new Bauplan.Pos(6, 0, 1));
            if (!level.isLoaded(vorn)) continue;
            if (!level.getBlockState(theke).is(FestplatzBloecke.COCKTAIL_THEKE)) continue;
            if (!level.getEntitiesOfClass(CocktailbarLichterEntity.class,
                    new AABB(vorn).inflate(2.0)).isEmpty()) continue;
            level.addFreshEntity(CocktailbarLichterEntity.erstellen(level, vorn,
                    drehen(b.vorwaerts(), w.drehung()), theke));
            n++;
        }
        return n;
    }

    /** Stellt die Kulisse über den Amboss des Hau-den-Lukas. */
    static int lukasKulisse(ServerLevel level, Baustelle b) {
        int n = 0;
        for (Grundriss.Bauwerk w : Grundriss.bauwerke(b.layout())) {
            if (!w.name().equals(Festwiesenplan.Stand.LUKAS.getSerializedName())) continue;
            BlockPos amboss = teilPos(b, w, new Bauplan.Pos(1, 0, 1));
            // Counted only when aufstellen returns an entity.
            if (LukasKulisseEntity.aufstellen(level, amboss,
                    drehen(b.vorwaerts(), w.drehung())) != null) n++;
        }
        return n;
    }

    /** Stellt die Kulisse der Autoscooterhalle auf. */
    static int autoscooterKulisse(ServerLevel level, Baustelle b) {
        int n = 0;
        for (Grundriss.Bauwerk w : Grundriss.bauwerke(b.layout())) {
            if (!w.name().equals(Festwiesenplan.Stand.AUTOSCOOTER.getSerializedName())) continue;
            BlockPos ecke = teilPos(b, w, new Bauplan.Pos(0, 0, 0));
            BlockPos gegenecke = teilPos(b, w, new Bauplan.Pos(13, 0, 19));
            BlockPos anker = teilPos(b, w, new Bauplan.Pos(5, 0, 0));
            if (AutoscooterKulisseEntity.aufstellen(level, ecke, gegenecke, anker,
                    drehen(b.vorwaerts(), w.drehung())) != null) n++;
        }
        return n;
    }

    /** Stellt Lichter an fertige Losbuden, wo noch keine stehen. */
    static int losbudenLichter(ServerLevel level, Baustelle b) {
        int n = 0;
        int mitte = 4;
        for (Grundriss.Bauwerk w : Grundriss.bauwerke(b.layout())) {
            if (!w.name().equals(Festwiesenplan.Stand.LOSBUDE.getSerializedName())) continue;
            BlockPos vorn = teilPos(b, w, new Bauplan.Pos(mitte, 0, 0));
            BlockPos theke = teilPos(b, w, new Bauplan.Pos(mitte, 0, 1));
            if (!level.isLoaded(vorn)) continue;
            if (!level.getBlockState(theke).is(KirmesBloecke.LOSBUDE_THEKE)) continue;
            if (!level.getEntitiesOfClass(LosbudenLichterEntity.class,
                    new AABB(vorn).inflate(2.0)).isEmpty()) continue;
            level.addFreshEntity(LosbudenLichterEntity.erstellen(level, vorn,
                    drehen(b.vorwaerts(), w.drehung()), theke));
            n++;
        }
        return n;
    }

    /** Setzt die Autoscooter-Wagen in die Halle oder räumt sie (setzen = false) ab. */
    static int autoscooterWagen(ServerLevel level, Baustelle b, boolean setzen) {
        int n = 0;
        for (Grundriss.Bauwerk w : Grundriss.bauwerke(b.layout())) {
            if (!w.name().equals(Festwiesenplan.Stand.AUTOSCOOTER.getSerializedName())) continue;
            // Die Halle von Ecke zu Gegenecke, bis unters Dach.
            BlockPos a = teilPos(b, w, new Bauplan.Pos(0, 0, 0));
            // y = 6 covers the hall up to the roof. minmax covers both corners whatever the
            // rotation.
            BlockPos c = teilPos(b, w, new Bauplan.Pos(13, 6, 19));
            if (!level.isLoaded(a) || !level.isLoaded(c)) continue;
            var halle = new AABB(a).minmax(new AABB(c));
            var da = level.getEntitiesOfClass(AutoscooterWagen.class, halle);
            if (!setzen) {
                // Auch Wagen, die aus der Halle gefahren sind, einsammeln.
                for (var wagen : level.getEntitiesOfClass(AutoscooterWagen.class,
                        halle.inflate(10.0, 2.0, 10.0))) {
                    wagen.ejectPassengers();
                    wagen.discard();
                    n++;
                }
                continue;
            }
            // A single car already in the hall stops the whole set from being placed again.
            if (!da.isEmpty()) continue;
            Direction vorw = drehen(b.vorwaerts(), w.drehung());
            int i = 0;
            for (Bauplan.Pos p : AutoscooterPlan.wagenPlaetze()) {
                BlockPos pos = teilPos(b, w, p);
                var wagen = AutoscooterItem.aufstellen(level,
                        new Vec3(pos.getX() + 0.5, pos.getY() + 0.0625, pos.getZ() + 0.5),
                        vorw.toYRot() + (i % 2 == 0 ? 0f : 180f));
                if (wagen != null) {
                    wagen.setFarbe(i++);
                    n++;
                }
            }
        }
        return n;
    }

    /** Spannt die Leinen der Bauwerke. */
    static int leinenSpannen(ServerLevel level, Baustelle b) {
        int n = 0;
        for (Grundriss.Bauwerk w : Grundriss.bauwerke(b.layout())) {
            for (Bauplan.Leine l : w.leinen()) {
                if (KettenSpannEntity.unterHaengen(level, teilPos(b, w, l.a()), teilPos(b, w, l.b()),
                        l.licht(), l.tiefer()) != null) n++;
            }
        }
        return n;
    }

    /** Besetzt die Figurenplätze der Bauwerke mit Bewohnern, nach Beruf und mit Blick zu den Gästen. */
    public static int figurenEinsetzen(ServerLevel level, Baustelle b) {
        int n = 0;
        for (Grundriss.Bauwerk w : Grundriss.bauwerke(b.layout())) {
            // Figures face the guests, which means against the building's rotated forward
            // direction.
            Direction gast = drehen(b.vorwaerts(), w.drehung()).getOpposite();
            for (Bauplan.Figur f : w.figuren()) {
                BlockPos pos = teilPos(b, w, f.pos());
                if (!level.isLoaded(pos)) continue;
                if (!Dorfbewohner.besetzen(level, pos, teilPos(b, w, f.arbeitsplatz()), gast, f.beruf())) continue;
                n++;
            }
        }
        return n;
    }

    /** Hängt in jeden fertigen Kugelfangkasten einen Vogel, wo noch keiner hängt. */
    public static int vogelAufhaengen(ServerLevel level, Baustelle b) {
        int n = 0;
        for (Grundriss.Bauwerk w : Grundriss.bauwerke(b.layout())) {
            for (Bauablauf.Schritt s : w.schritte()) {
                if (s.teil().art() != Bauplan.Art.KUGELFANGKASTEN) continue;
                BlockPos pos = teilPos(b, w, s.pos());
                if (!level.isLoaded(pos)) continue;
                BlockState kasten = level.getBlockState(pos);
                if (!kasten.is(ModBloecke.KUGELFANGKASTEN)) continue;
                if (!KugelfangkastenBlock.istUnten(kasten)) continue;
                // Heruntergeschossene Vögel weg; hängt noch ein heiler, keinen zweiten.
                boolean belegt = false;
                // The box covers only the lower block of the catch box. Fallen birds there are
                // discarded, and a whole one blocks a new one.
                for (HolzvogelEntity alt : level.getEntitiesOfClass(HolzvogelEntity.class, new AABB(pos))) {
                    if (alt.zustand().rumpfGefallen()) {
                        alt.discard();
                    } else {
                        belegt = true;
                    }
                }
                if (belegt) continue;
                HolzvogelEntity vogel = new HolzvogelEntity(ModEntities.HOLZVOGEL, level);
                // The bird follows the catch box's own facing, not the site's direction.
                vogel.einsetzen(VogelKonfig.aktuell().vorlage(), pos,
                        kasten.getValue(KugelfangkastenBlock.FACING));
                level.addFreshEntity(vogel);
                n++;
            }
        }
        return n;
    }

    /** Arbeit, ein Fahrgeschäft aufzustellen — nur wenn dort noch keins steht und der Platz frei ist. */
    static Optional<Arbeit> fahrtAufstellen(ServerLevel level, Baustelle b, Grundriss.Fahrt f) {
        BlockPos pos = welt(b, f.x(), 0, f.z());
        if (!level.isLoaded(pos)) return Optional.empty();
        // A ride of this class within FAHRT_UMKREIS (4) that is not loaded on a vehicle means the
        // step is done. Loaded ones are still being delivered.
        if (!level.getEntitiesOfClass(klasse(f.typ()), new AABB(pos).inflate(4.0),
                g -> !g.verladen()).isEmpty()) return Optional.empty();
        if (!platzFrei(level, b, f)) return Optional.empty();
        Item werkzeug = item(f.typ());
        // A ride work item sets no blocks. It carries the ride and the direction it faces.
        return Optional.of(new Arbeit(pos, List.of(), werkzeug, f, drehen(b.vorwaerts(), f.drehung()), false));
    }

    /** Zu welcher Geschäftsklasse ein Eintrag vom Plan gehört. */
    static Class<? extends Fahrgeschaeft> klasse(Grundriss.Fahrt.Typ typ) {
        // The three switches have no default and must list every type. A new type fails to compile
        // until all three are extended.
        return switch (typ) {
            case KARUSSELL -> KarussellEntity.class;
            case RIESENRAD -> RiesenradEntity.class;
            case MUSIKEXPRESS -> MusikexpressEntity.class;
            case BREAK_DANCE -> BreakDanceEntity.class;
            case FREEFALL -> FreefallTowerEntity.class;
            case KINDERKARUSSELL -> KinderkarussellEntity.class;
            case KETTENKARUSSELL -> KettenkarussellEntity.class;
            case POLYP -> PolypEntity.class;
            case ADLERSCHWINGE -> AdlerschwingeEntity.class;
            case WOLKENWISCHER -> WolkenwischerEntity.class;
            case STERNENFLIEGER -> SternenfliegerEntity.class;
            case HEXENTANZ -> HexentanzEntity.class;
        };
    }

    /** Der Entitätstyp zu einem Eintrag vom Plan. */
    static EntityType<? extends Fahrgeschaeft> entityTyp(Grundriss.Fahrt.Typ typ) {
        return switch (typ) {
            case KARUSSELL -> KirmesEntities.KARUSSELL;
            case RIESENRAD -> KirmesEntities.RIESENRAD;
            case MUSIKEXPRESS -> KirmesEntities.MUSIKEXPRESS;
            case BREAK_DANCE -> KirmesEntities.BREAK_DANCE;
            case FREEFALL -> KirmesEntities.FREEFALL_TOWER;
            case KINDERKARUSSELL -> KirmesEntities.KINDERKARUSSELL;
            case KETTENKARUSSELL -> KirmesEntities.KETTENKARUSSELL;
            case POLYP -> KirmesEntities.POLYP;
            case ADLERSCHWINGE -> KirmesEntities.ADLERSCHWINGE;
            case WOLKENWISCHER -> KirmesEntities.WOLKENWISCHER;
            case STERNENFLIEGER -> KirmesEntities.STERNENFLIEGER;
            case HEXENTANZ -> KirmesEntities.HEXENTANZ;
        };
    }

    /** Das Item, das der Helfer beim Aufstellen in der Hand hält. */
    static Item item(Grundriss.Fahrt.Typ typ) {
        return switch (typ) {
            case KARUSSELL -> KirmesItems.KARUSSELL;
            case RIESENRAD -> KirmesItems.RIESENRAD;
            case MUSIKEXPRESS -> KirmesItems.MUSIKEXPRESS;
            case BREAK_DANCE -> KirmesItems.BREAK_DANCE;
            case FREEFALL -> KirmesItems.FREEFALL_TOWER;
            case KINDERKARUSSELL -> KirmesItems.KINDERKARUSSELL;
            case KETTENKARUSSELL -> KirmesItems.KETTENKARUSSELL;
            case POLYP -> KirmesItems.POLYP;
            case ADLERSCHWINGE -> KirmesItems.ADLERSCHWINGE;
            case WOLKENWISCHER -> KirmesItems.WOLKENWISCHER;
            case STERNENFLIEGER -> KirmesItems.STERNENFLIEGER;
            case HEXENTANZ -> KirmesItems.HEXENTANZ;
        };
    }

    /** Ob die Grundfläche der Fahrt geladen ist und bis vier Blöcke hoch nur Natürliches trägt. */
    static boolean platzFrei(ServerLevel level, Baustelle b, Grundriss.Fahrt f) {
        // The Stand constant is looked up by the type's name. A type without a matching Stand name
        // throws at runtime.
        Festwiesenplan.Rechteck r = Festwiesenplan.flaeche(Festwiesenplan.Stand.valueOf(f.typ().name()),
                f.x(), f.z(), f.drehung());
        for (int x = r.xVon(); x <= r.xBis(); x++) {
            for (int z = r.zVon(); z <= r.zBis(); z++) {
                // Checks heights 0 to 3 above ground across the whole footprint. One unloaded or
                // non-natural block blocks setup.
                for (int y = 0; y < 4; y++) {
                    BlockPos p = welt(b, x, y, z);
                    if (!level.isLoaded(p) || !natuerlich(level.getBlockState(p))) return false;
                }
            }
        }
        return true;
    }

    /**
     * Stellt das Fahrgeschäft auf: ein angeliefertes wird abgekoppelt und an
     * seinen Platz gesetzt, sonst kommt ein neues.
     */
    private static void fahrtAusfuehren(ServerLevel level, Arbeit a, boolean sichtbar) {
        // A delivered (loaded) ride within four blocks is preferred over creating a new one.
        Fahrgeschaeft gebracht = level.getEntitiesOfClass(klasse(a.fahrt().typ()),
                new AABB(a.stelle()).inflate(4.0), Fahrgeschaeft::verladen).stream().findFirst().orElse(null);
        if (gebracht != null) {
            BlockPos pos = a.stelle();
            gebracht.abkoppeln();
            gebracht.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
            if (a.blick() != null) {
                float blick = a.blick().toYRot();
                gebracht.setYRot(blick);
                gebracht.setYBodyRot(blick);
                gebracht.setYHeadRot(blick);
            }
            gebracht.huelleErlauben();
            gebracht.beimAufstellen(level);
            gebracht.klappen(false);
            level.playSound(null, pos, SoundEvents.WOOD_PLACE, SoundSource.BLOCKS, 1.0f, 0.8f);
            return;
        }
        Fahrgeschaeft neu = entityTyp(a.fahrt().typ()).create(level, EntitySpawnReason.SPAWN_ITEM_USE);
        if (neu == null) return;
        BlockPos pos = a.stelle();
        // Build work items from fahrtAufstellen always carry a direction, so blick is not checked
        // here.
        float blick = a.blick().toYRot();
        neu.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, blick, 0.0f);
        neu.setYHeadRot(blick);
        neu.setYBodyRot(blick);
        neu.huelleErlauben();
        neu.beimAufstellen(level);
        // Schaut jemand zu, klappt es sichtbar auf.
        if (sichtbar && FahrzeugEntity.zuschauer(level, pos)) {
            neu.klappen(false);
        }
        level.addFreshEntity(neu);
        if (sichtbar) {
            level.playSound(null, pos, SoundEvents.WOOD_PLACE, SoundSource.BLOCKS, 1.0f, 0.8f);
        }
    }

    /** Hängt das Fahrgeschäft dieses Schritts verladen an den Zug, wenn sein Platz frei ist. */
    public static void verladenBringen(ServerLevel level, Baustelle b, int index, FahrzeugEntity zug) {
        Grundriss.Fahrt f = Grundriss.fahrt(index, b.layout());
        if (f == null) return;
        BlockPos pos = welt(b, f.x(), 0, f.z());
        // Nothing is delivered while any ride of this class, loaded or not, stands within four
        // blocks.
        if (!level.isLoaded(pos) || !platzFrei(level, b, f)
                || !level.getEntitiesOfClass(klasse(f.typ()), new AABB(pos).inflate(4.0)).isEmpty()) return;
        Fahrgeschaeft g = entityTyp(f.typ()).create(level, EntitySpawnReason.SPAWN_ITEM_USE);
        // Only rides with a chassis can be loaded onto the vehicle.
        if (g == null || !g.fahrgestell()) return;
        float blick = drehen(b.vorwaerts(), f.drehung()).toYRot();
        g.snapTo(pos.getX() + 0.5, zug.getY(), pos.getZ() + 0.5, blick, 0.0f);
        g.setYHeadRot(blick);
        g.setYBodyRot(blick);
        g.verladenBereit();
        g.ankoppeln(zug, 1);
        // Keeps the offset from the vehicle's parking spot. Example: ride at x 100.5, parking spot
        // x 95, vehicle at x 90 gives x 95.5.
        g.setPos(zug.getX() + (g.getX() - zug.stellplatz().x), zug.getY(),
                zug.getZ() + (g.getZ() - zug.stellplatz().z));
        level.addFreshEntity(g);
    }

    /** Der Typname eines Fahrgeschäfts, klein geschrieben; leer, wenn unbekannt. */
    public static String fahrtTyp(Fahrgeschaeft g) {
        for (Grundriss.Fahrt.Typ t : Grundriss.Fahrt.Typ.values()) {
            // The first type whose class matches wins, in the declared order.
            if (klasse(t).isInstance(g)) return t.name().toLowerCase(Locale.ROOT);
        }
        return "";
    }

    /** Was das Geschäft auf der Wiese braucht: Breite und Tiefe. */
    public static int[] grundflaeche(Fahrgeschaeft g) {
        for (Grundriss.Fahrt.Typ t : Grundriss.Fahrt.Typ.values()) {
            if (klasse(t).isInstance(g)) {
                // Nur die Maße zählen, der Ort ist egal.
                Festwiesenplan.Rechteck r = Festwiesenplan.flaeche(
                        Festwiesenplan.Stand.valueOf(t.name()), 0, 0, 0);
                // Bounds are inclusive: xVon 0 to xBis 8 is 9 blocks. Unknown rides fall back to 9
                // × 9.
                return new int[]{r.xBis() - r.xVon() + 1, r.zBis() - r.zVon() + 1};
            }
        }
        return new int[]{9, 9};
    }

    /** Ein Fahrgeschäft mit Fahrgestell, das dieser Abbauschritt gerade einklappt — oder keins. */
    public static Fahrgeschaeft klappendesFahrgeschaeft(ServerLevel level, Baustelle b, int index) {
        Grundriss.Abbauschritt a = Grundriss.abbauschritt(index, b.layout(), b.umbau());
        if (a == null || a.fahrt() == null) return null;
        BlockPos pos = welt(b, a.fahrt().x(), 0, a.fahrt().z());
        return level.getEntitiesOfClass(klasse(a.fahrt().typ()), new AABB(pos).inflate(4.0),
                g -> g.klapptEin() && g.fahrgestell()).stream().findFirst().orElse(null);
    }

    /** Die Abbauarbeit für einen Schritt. */
    static Optional<Arbeit> abbauArbeit(ServerLevel level, Baustelle baustelle, int index) {
        Grundriss.Abbauschritt a = Grundriss.abbauschritt(index, baustelle.layout(), baustelle.umbau());
        if (a == null) {
            return Optional.empty();
        }
        if (a.fahrt() != null) {
            Grundriss.Fahrt f = a.fahrt();
            BlockPos pos = welt(baustelle, f.x(), 0, f.z());
            if (!level.isLoaded(pos)) return Optional.empty();
            if (fahrgeschaefte(level, pos, f).isEmpty()) return Optional.empty();
            return Optional.of(new Arbeit(pos, List.of(), Items.IRON_AXE, f, null, true));
        }
        Grundriss.Teilschritt t = a.teil();
        BlockPos pos = teilPos(baustelle, t.bauwerk(), t.schritt().pos());
        if (!level.isLoaded(pos) || level.isOutsideBuildHeight(pos)) {
            return Optional.empty();
        }
        BlockState soll = BausatzItem.zustand(t.schritt().teil(),
                drehen(baustelle.vorwaerts(), t.bauwerk().drehung()));
        // Air parts and parts that no longer match the plan are left alone. Teardown removes only
        // what it built.
        if (soll.isAir() || !gleicherBlock(level.getBlockState(pos), soll.getBlock())) {
            return Optional.empty();
        }
        // Ein Szenenlicht wird so abgebaut, wie es gerade dort steht.
        soll = soll.getBlock() instanceof SzenenlichtBlock ? level.getBlockState(pos) : soll;
        // Wooden floor is turned back into grass. Everything else becomes air.
        BlockState danach = t.schritt().teil().art() == Bauplan.Art.HOLZBODEN
                ? Blocks.GRASS_BLOCK.defaultBlockState()
                : Blocks.AIR.defaultBlockState();
        List<Setzen> setzen = new ArrayList<>();
        // Beim Kugelfangkasten die obere Hälfte mit.
        if (KugelfangkastenBlock.istUnten(soll)) {
            // The upper half expects the same block as the lower half. is() checks only the block,
            // so HALF = UPPER matches.
            setzen.add(new Setzen(pos.above(), Blocks.AIR.defaultBlockState(), soll.getBlock()));
        }
        setzen.add(new Setzen(pos, danach, soll.getBlock()));
        Item werkzeug = t.schritt().teil().art() == Bauplan.Art.HOLZBODEN ? Items.IRON_SHOVEL : Items.IRON_AXE;
        return Optional.of(new Arbeit(pos, List.copyOf(setzen), werkzeug, null, null, true));
    }

    /** Aufgebaute Fahrgeschäfte dieser Fahrt, die weder einklappen noch verladen sind. */
    private static List<? extends Fahrgeschaeft> fahrgeschaefte(ServerLevel level, BlockPos pos, Grundriss.Fahrt f) {
        return level.getEntitiesOfClass(klasse(f.typ()), new AABB(pos).inflate(4.0),
                g -> !g.klapptEin() && !g.verladen());
    }

    /** Baut die Fahrgeschäfte ab; schaut jemand zu, klappen sie stattdessen ein. */
    private static void fahrtAbbauen(ServerLevel level, Arbeit a) {
        for (Fahrgeschaeft g : fahrgeschaefte(level, a.stelle(), a.fahrt())) {
            g.schalten(false);
            g.ejectPassengers();
            // With watchers present, the ride folds up instead of vanishing. After that, klapptEin
            // keeps it out of fahrgeschaefte.
            if (FahrzeugEntity.zuschauer(level, a.stelle())) {
                g.klappen(true);
            } else {
                g.beimAbbauen(level);
                g.discard();
                level.playSound(null, a.stelle(), SoundEvents.WOOD_BREAK, SoundSource.BLOCKS, 1.0f, 0.8f);
            }
        }
    }

    /** Beendet den Dienst der Bewohner an den Figurenplätzen. */
    static int dienstBeenden(ServerLevel level, Baustelle baustelle) {
        int n = 0;
        for (Grundriss.Bauwerk w : Grundriss.bauwerke(baustelle.layout())) {
            // Was stehen bleibt, behält seine Leute — außer beim Umbau.
            if (!baustelle.umbau() && Grundriss.BLEIBT_STEHEN.contains(w.name())) continue;
            for (Bauplan.Figur f : w.figuren()) {
                BlockPos pos = teilPos(baustelle, w, f.pos());
                if (!level.isLoaded(pos)) continue;
                Optional<Villager> v = Dienst.besetzt(level, pos);
                if (v.isPresent()) {
                    Dienst.beenden(v.get());
                    n++;
                }
            }
        }
        return n;
    }

    /** Ob der Abbau ansteht. */
    static boolean abbauFaellig(Baustelle b, long heute, boolean richtetAus, long naechsterTermin) {
        return !b.abbau()
                && Bauablauf.festVorbei(b.ziel(), heute, richtetAus, naechsterTermin, 4);
    }

    /** Beginnt den Abbau und sagt ihn an. */
    static Baustelle abbauBeginnen(ServerLevel level, Dorf dorf, Baustelle b, boolean perBefehl) {
        // Order matters: helpers are released and the closing rounds reset before the new state is
        // saved. dienstBeenden and autoscooterWagen then read the layout and rebuild flag from the
        // saved teardown site.
        alleFreigeben(dorf.zentrum());
        SCHLUSSRUNDEN.remove(dorf.zentrum());
        Baustelle neu = b.abbauBeginnen(perBefehl);
        speichern(level.getServer(), neu);
        dienstBeenden(level, neu);
        autoscooterWagen(level, neu, false);
        level.getServer().getPlayerList().broadcastSystemMessage(
                Component.translatable(ANSAGE_ABBAU, dorf.name()).withStyle(ChatFormatting.GOLD), false);
        return neu;
    }

    /** Ob die Stelle dieses Schritts geladen ist. */
    static boolean geladen(ServerLevel level, Baustelle b, int index) {
        if (b.abbau()) {
            Grundriss.Abbauschritt a = Grundriss.abbauschritt(index, b.layout(), b.umbau());
            // A step without work counts as loaded, so scans move past it.
            if (a == null) return true;
            return a.fahrt() != null
                    ? level.isLoaded(welt(b, a.fahrt().x(), 0, a.fahrt().z()))
                    : level.isLoaded(teilPos(b, a.teil().bauwerk(), a.teil().schritt().pos()));
        }
        if (index < Grundriss.spalten(b.layout())) {
            int[] s = Grundriss.spalte(index, b.layout());
            return level.isLoaded(welt(b, s[0], 0, s[1]));
        }
        Grundriss.Teilschritt t = Grundriss.teilschritt(index, b.layout());
        if (t != null) return level.isLoaded(teilPos(b, t.bauwerk(), t.schritt().pos()));
        Grundriss.Fahrt f = Grundriss.fahrt(index, b.layout());
        return f == null || level.isLoaded(welt(b, f.x(), 0, f.z()));
    }

    /** Der erste Schritt, der ungeladen oder noch offen ist; -1, wenn alles steht. */
    static int ersterOffener(ServerLevel level, Baustelle b) {
        for (int i = 0; i < b.schritte(); i++) {
            // An unloaded step is returned as well, so callers stop there instead of skipping it.
            if (!geladen(level, b, i)) return i;
            if (arbeit(level, b, i).isPresent()) return i;
        }
        return -1;
    }

    /** Führt einen Schritt sofort aus. Liefert, ob es dort etwas zu tun gab. */
    public static boolean schrittAusfuehren(ServerLevel level, Baustelle b, int index) {
        Optional<Arbeit> a = arbeit(level, b, index);
        a.ifPresent(arbeit -> ausfuehren(level, arbeit, true));
        return a.isPresent();
    }

    /**
     * Führt alle Schritte sofort aus. An einem ungeladenen Schritt bleibt es
     * stehen und merkt sich den Stand.
     */
    public static int sofortFertig(ServerLevel level, Baustelle b) {
        int n = 0;
        for (int i = 0; i < b.schritte(); i++) {
            // At the first unloaded step the progress is saved and the method returns without
            // marking the site finished. A later call carries on from there.
            if (!geladen(level, b, i)) {
                speichern(level.getServer(), b.mitStand(i));
                return n;
            }
            Optional<Arbeit> a = arbeit(level, b, i);
            if (a.isPresent()) {
                ausfuehren(level, a.get(), false);
                n++;
            }
        }
        // The site counts as finished only after every step has been passed.
        speichern(level.getServer(), b.mitStand(b.schritte()).fertiggestellt());
        alleFreigeben(b.zentrum());
        if (!b.abbau()) nachDemAufbau(level, b);
        return n;
    }

    public static boolean hilft(Villager v) {
        return HELFER.containsKey(v.getUUID());
    }

    /** Wie viele Aushelfer gerade für das Dorf arbeiten. */
    static int aushelferAnzahl(BlockPos zentrum) {
        int n = 0;
        for (Helfer h : HELFER.values()) {
            if (h.zentrum.equals(zentrum) && h.bewohner.entityTags().contains(AUSHELFER_TAG)) n++;
        }
        return n;
    }

    /**
     * Holt Aushelfer von außerhalb, bis soll erreicht ist. Sie erscheinen
     * hinter dem Platz an einer zufälligen Stelle der Breite. Kommen die
     * ersten, wird es angesagt.
     */
    private static void aushelferHolen(ServerLevel level, DorfRegister register,
                                       Dorf dorf, Baustelle b, int soll) {
        // Only the missing number is spawned. Zero or less does nothing.
        int fehlen = soll - aushelferAnzahl(dorf.zentrum());
        if (fehlen <= 0) return;
        // They arrive four blocks behind the origin, spread randomly up to four blocks either
        // side.
        BlockPos ankunft = b.ursprung().relative(b.vorwaerts().getOpposite(), 4);
        if (!level.isLoaded(ankunft)) return;
        var zufall = ThreadLocalRandom.current();
        int da = 0;
        for (int i = 0; i < fehlen; i++) {
            BlockPos spalte = ankunft
                    .relative(b.vorwaerts().getClockWise(), zufall.nextInt(-4, 5));
            // If the random column is unloaded, they fall back to the middle column.
            if (!level.isLoaded(spalte)) spalte = ankunft;
            BlockPos p = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spalte);
            Villager v = EntityTypes.VILLAGER.spawn(level, p, EntitySpawnReason.EVENT);
            if (v == null) continue;
            v.addTag(AUSHELFER_TAG);
            anwerben(v, dorf.zentrum());
            da++;
        }
        // soll - fehlen is the number of helpers from outside already there. The announcement is
        // made only for the first arrivals. Example: soll 3 with none present gives fehlen 3 and 3
        // - 3 = 0, so it is announced.
        if (da > 0 && soll - fehlen == 0) {
            // Angesagt wird mit dem nächstgelegenen Nachbardorf, sonst mit der Nachbarschaft.
            Optional<Dorf> nachbar = register.doerfer().stream()
                    .filter(o -> !o.zentrum().equals(dorf.zentrum()))
                    .min(Comparator.comparingDouble(o -> o.zentrum().distSqr(dorf.zentrum())));
            var text = nachbar.isPresent()
                    ? Component.translatable(ANSAGE_AUSHELFER, da, nachbar.get().name(), dorf.name())
                    : Component.translatable(ANSAGE_AUSHELFER_NACHBARSCHAFT, da, dorf.name());
            level.getServer().getPlayerList()
                    .broadcastSystemMessage(text.copy().withStyle(ChatFormatting.GOLD), false);
        }
    }

    /** Wie viele Helfer gerade für das Dorf arbeiten. */
    public static int helferAnzahl(BlockPos zentrum) {
        int n = 0;
        for (Helfer h : HELFER.values()) {
            if (h.zentrum.equals(zentrum)) n++;
        }
        return n;
    }

    /** Wie viele Helfer mit dieser Rolle gerade für das Dorf arbeiten. */
    public static int helferAnzahl(BlockPos zentrum, Bauablauf.Rolle rolle) {
        int n = 0;
        for (Helfer h : HELFER.values()) {
            if (h.zentrum.equals(zentrum) && h.rolle == rolle) n++;
        }
        return n;
    }

    /** Wie viele Dorfbewohner (ohne Aushelfer) gerade am Bau sind. */
    static int eigeneHelfer(BlockPos zentrum) {
        // Helpers from outside are subtracted so only the village's own people count against
        // MAX_HELFER.
        return helferAnzahl(zentrum, Bauablauf.Rolle.SCHUETZEN) - aushelferAnzahl(zentrum);
    }

    /** Wer für diesen Schritt zuständig ist; null heißt jeder. */
    static Bauablauf.Rolle rolle(Baustelle b, int index) {
        if (b.abbau()) {
            Grundriss.Abbauschritt a = Grundriss.abbauschritt(index, b.layout(), b.umbau());
            if (a == null) return null;
            // Fahrgeschäfte sind Sache der Schausteller.
            if (a.fahrt() != null) return Bauablauf.Rolle.SCHAUSTELLER;
            return Bauablauf.zustaendig(a.teil().bauwerk().name(), a.teil().schritt().abschnitt());
        }
        if (index < Grundriss.spalten(b.layout())) {
            // Einebnen darf jeder.
            return null;
        }
        Grundriss.Teilschritt t = Grundriss.teilschritt(index, b.layout());
        if (t == null) return Bauablauf.Rolle.SCHAUSTELLER;
        return Bauablauf.zustaendig(t.bauwerk().name(), t.schritt().abschnitt());
    }

    /** Nimmt einen Bewohner als Helfer auf; ab jetzt steuert ihn der Aufbau. */
    public static void anwerben(Villager v, BlockPos zentrum) {
        v.addTag(TAG);
        // AI is switched off because the build moves and turns the villager itself. A repeat
        // recruitment replaces the HELFER entry under the same UUID.
        v.setNoAi(true);
        v.getNavigation().stop();
        v.setDeltaMovement(Vec3.ZERO);
        HELFER.put(v.getUUID(), new Helfer(v, zentrum.immutable()));
    }

    /**
     * Entlässt einen Helfer. Aushelfer und Leute der Firmen verschwinden,
     * eigene Dorfbewohner leben normal weiter.
     */
    public static void freigeben(Villager v) {
        // Removed from HELFER first, so hilft is false from here on. Helpers from outside and
        // anyone whose role is not SCHUETZEN are discarded instead of set free.
        Helfer h = HELFER.remove(v.getUUID());
        v.removeTag(TAG);
        if (v.entityTags().contains(AUSHELFER_TAG) || Fuhrpark.rolle(v) != Bauablauf.Rolle.SCHUETZEN) {
            v.discard();
            return;
        }
        v.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        v.setNoAi(false);
        // Steckt er in einer Wand, wird er vor den Platz gestellt.
        if (h != null && v.level() instanceof ServerLevel level && v.isInWall()) {
            baustelle(level.getServer(), h.zentrum).ifPresent(b -> {
                BlockPos vor = b.ursprung().relative(b.vorwaerts().getOpposite(), 3);
                BlockPos oben = level.getHeightmapPos(
                        Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, vor);
                v.setPos(oben.getX() + 0.5, oben.getY(), oben.getZ() + 0.5);
            });
        }
    }

    static void alleFreigeben(BlockPos zentrum) {
        // Works on a copy because freigeben removes entries from HELFER. zentrum null releases
        // helpers of every village.
        for (Helfer h : List.copyOf(HELFER.values())) {
            if (zentrum != null && !h.zentrum.equals(zentrum)) {
                continue;
            }
            // A removed entity is only taken off the list, without touching the entity.
            if (h.bewohner.isRemoved()) {
                HELFER.remove(h.bewohner.getUUID());
            } else {
                freigeben(h.bewohner);
            }
        }
    }

    /** Wirbt die nächststehenden freien Bewohner an, bis [anzahl] eigene Helfer da sind. */
    private static void anwerbenBis(ServerLevel level, Baustelle b, int anzahl) {
        int fehlen = anzahl - eigeneHelfer(b.zentrum());
        if (fehlen <= 0) return;
        // Searches 300 blocks around the centre horizontally and 32 vertically. The isNoAi filter
        // leaves out villagers who are already controlled.
        int r = 300;
        var bereich = new AABB(b.zentrum()).inflate(r, 32, r);
        var kandidaten = new ArrayList<>(level.getEntitiesOfClass(Villager.class, bereich,
                v -> v.isAlive() && !v.isBaby() && !v.isSleeping()
                        && !v.isNoAi() && !v.isTrading() && !v.isPassenger()
                        && !Praesident.ist(v)
                        && !hilft(v)));
        Vec3 ziel = Vec3.atCenterOf(b.ursprung());
        // The villagers closest to the site's origin are recruited first.
        kandidaten.sort(Comparator.comparingDouble(v -> v.position().distanceToSqr(ziel)));
        for (int i = 0; i < Math.min(fehlen, kandidaten.size()); i++) {
            anwerben(kandidaten.get(i), b.zentrum());
        }
    }

    /**
     * Finds the next step for the helper, at most MAX_PRUEFUNGEN steps per call. Steps with
     * nothing to do are passed over, and arbeit stays null if nothing is found.
     */
    private static void arbeitHolen(ServerLevel level, Helfer h) {
        Optional<Baustelle> gefunden = baustelle(level.getServer(), h.zentrum);
        if (gefunden.isEmpty()) {
            return;
        }
        Baustelle b = gefunden.get();
        // The step counter is a local copy. Each step is claimed by post-incrementing it, and the
        // finally block saves it before the next helper in the same tick reads the site again. Two
        // helpers therefore never get the same index.
        int stand = b.stand();
        int gesamt = b.schritte();
        try {
        for (int i = 0; i < MAX_PRUEFUNGEN && stand < gesamt; i++) {
            if (!geladen(level, b, stand)) {
                return;
            }
            // Ist ein anderer für den Schritt zuständig und darf er nicht aushelfen, wartet er.
            Bauablauf.Rolle zustaendig = rolle(b, stand);
            // The helper waits if his role may not stand in for the responsible role. darf is told
            // whether anyone with that role is present.
            if (zustaendig != null && !Bauablauf.darf(h.rolle, zustaendig,
                    helferAnzahl(h.zentrum, zustaendig) > 0)) {
                return;
            }
            int index = stand++;
            Optional<Arbeit> a = arbeit(level, b, index);
            if (a.isEmpty()) {
                continue;
            }
            // Noch nicht bereit zur Verladung: später an diesem Schritt weitermachen.
            if (!Verladung.bereit(level, b, index)) {
                stand = index;
                return;
            }
            Grundriss.Teilschritt t = b.abbau()
                    ? Optional.ofNullable(Grundriss.abbauschritt(index, b.layout(), b.umbau())).map(Grundriss.Abbauschritt::teil).orElse(null)
                    : Grundriss.teilschritt(index, b.layout());
            // Invisible parts are done at once without walking, and the loop carries on with the
            // next step in the same call.
            if (t != null && Bauablauf.unsichtbar(t.schritt().teil().art())) {
                // Unsichtbare Teile gleich mit erledigen.
                ausfuehren(level, a.get(), false);
                continue;
            }
            h.arbeit = a.get();
            h.index = index;
            h.bewohner.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(a.get().werkzeug()));
            return;
        }
        } finally {
            // Den Fortschritt merken, auf jedem Weg hinaus.
            if (stand != b.stand()) {
                speichern(level.getServer(), b.mitStand(stand));
            }
        }
    }

    /**
     * Runs every tick. It moves each helper one step on his path, runs his assembly, or fetches
     * and executes work.
     */
    private static void tick(MinecraftServer server) {
        if (HELFER.isEmpty()) {
            return;
        }
        ServerLevel level = server.overworld();
        // Entfernte und tote Helfer austragen.
        Iterator<Map.Entry<UUID, Helfer>> it = HELFER.entrySet().iterator();
        List<Helfer> liste = new ArrayList<>();
        while (it.hasNext()) {
            Helfer h = it.next().getValue();
            if (h.bewohner.isRemoved() || !h.bewohner.isAlive()) {
                it.remove();
            } else {
                liste.add(h);
            }
        }
        for (Helfer h : liste) {
            // Inzwischen freigegeben.
            if (!HELFER.containsKey(h.bewohner.getUUID())) continue;
            if (h.montage != null) {
                montieren(level, h);
                continue;
            }
            if (h.arbeit == null) {
                arbeitHolen(level, h);
                if (h.arbeit == null) {
                    fertigPruefen(level, h.zentrum);
                    continue;
                }
            }
            Vec3 stelle = Vec3.atBottomCenterOf(h.arbeit.stelle());
            // warten only counts down while the helper stands at the spot, because of the
            // short-circuit. A newly recruited helper starts at 0, so his first step runs on
            // arrival.
            if (gehen(level, h, stelle) && --h.warten <= 0) {
                ausfuehren(level, h.arbeit, true);
                int index = h.index;
                // index is copied into an effectively final local so the lambda can use it.
                baustelle(level.getServer(), h.zentrum).ifPresent(b -> Verladung.gekoppelt(level, b, index));
                h.montage = montage(level, h.arbeit);
                if (h.montage != null) {
                    // Solange das Fahrgeschäft aufklappt, montiert er daran.
                    continue;
                }
                h.arbeit = null;
                // The pause before the next step comes from the village's pace. It falls back to
                // PRUEF_TAKT (20 ticks) until pruefen has stored one.
                h.warten = TAKT.getOrDefault(h.zentrum, PRUEF_TAKT);
            }
        }
    }

    /**
     * Eine Montage am eben aufgestellten Fahrgeschäft, solange es noch
     * aufklappt; null, wenn es nichts zu montieren gibt.
     */
    static Montage montage(ServerLevel level, Arbeit a) {
        if (a.fahrt() == null) return null;
        Fahrgeschaeft g = level.getEntitiesOfClass(klasse(a.fahrt().typ()),
                        new AABB(a.stelle()).inflate(4.0),
                        x -> x.isAlive() && (x.klapptEin() || x.offen(0) < 1.0f))
                .stream().findFirst().orElse(null);
        if (g == null) return null;
        // Der Umkreis richtet sich nach der Grundfläche, höchstens MONTAGE_RADIUS.
        Festwiesenplan.Rechteck r = Festwiesenplan.flaeche(
                Festwiesenplan.Stand.valueOf(a.fahrt().typ().name()), 0, 0, 0);
        // The radius is half the shorter side plus one, but at most MONTAGE_RADIUS. Example: a
        // footprint 0..8 by 0..12 gives min(8, 12) / 2 + 1 = 5.
        double radius = Math.min(MONTAGE_RADIUS, Math.min(
                r.xBis() - r.xVon(), r.zBis() - r.zVon()) / 2.0 + 1.0);
        // The assembly ends once the ride's fold-out time has passed. montieren then clears both
        // montage and arbeit.
        return new Montage(g.blockPosition(), radius, level.getGameTime() + g.klappDauer());
    }

    /** Ein Tick Montage: zu einer Stelle am Rand gehen, zur Mitte schauen und hämmern. */
    private static void montieren(ServerLevel level, Helfer h) {
        Montage m = h.montage;
        long jetzt = level.getGameTime();
        Villager v = h.bewohner;
        if (jetzt >= m.ende) {
            h.montage = null;
            h.arbeit = null;
            h.warten = TAKT.getOrDefault(h.zentrum, PRUEF_TAKT);
            return;
        }
        if (m.stelle == null || jetzt >= m.wechsel) {
            // Neue Stelle auf dem Kreis um die Mitte, dazu ein anderes Werkzeug.
            double w = level.getRandom().nextDouble() * Math.PI * 2;
            var rand = BlockPos.containing(m.mitte.getX() + 0.5 + Math.cos(w) * m.radius,
                    m.mitte.getY(), m.mitte.getZ() + 0.5 + Math.sin(w) * m.radius);
            m.stelle = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, rand);
            // A new spot every MONTAGE_STELLE plus 0 to 39 ticks. 100 * 2 / 5 = 40 is the
            // exclusive upper bound.
            m.wechsel = jetzt + MONTAGE_STELLE + level.getRandom().nextInt(MONTAGE_STELLE * 2 / 5);
            v.setItemSlot(EquipmentSlot.MAINHAND,
                    new ItemStack(MONTAGE_WERKZEUG[level.getRandom().nextInt(MONTAGE_WERKZEUG.length)]));
        }
        if (!gehen(level, h, Vec3.atBottomCenterOf(m.stelle))) return;
        // The same yaw formula as in gehen, here aimed at the centre of the ride.
        float yaw = (float) (Mth.atan2(m.mitte.getZ() + 0.5 - v.getZ(), m.mitte.getX() + 0.5 - v.getX()) * Mth.RAD_TO_DEG) - 90.0f;
        v.setYRot(yaw);
        v.setYBodyRot(yaw);
        v.setYHeadRot(yaw);
        // Die Entitäts-ID versetzt den Takt, damit nicht alle gleichzeitig schlagen.
        long takt = jetzt + v.getId();
        if (takt % MONTAGE_SCHLAG == 0) {
            v.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT, false);
            // Nur jeder zweite Schlag klingt.
            if (takt % (MONTAGE_SCHLAG * 2) == 0) {
                float hoehe = 1.5f + level.getRandom().nextFloat() * 0.4f;
                int welcher = level.getRandom().nextInt(3);
                if (welcher == 0) {
                    level.playSound(null, v.blockPosition(), SoundEvents.ANVIL_LAND, SoundSource.NEUTRAL, 0.2f, hoehe);
                } else if (welcher == 1) {
                    level.playSound(null, v.blockPosition(), SoundEvents.IRON_DOOR_CLOSE, SoundSource.NEUTRAL, 0.3f, hoehe);
                } else {
                    level.playSound(null, v.blockPosition(), SoundEvents.LEVER_CLICK, SoundSource.NEUTRAL, 0.4f, hoehe - 0.4f);
                }
            }
        }
    }

    /**
     * Sind alle Schritte durch, wird nachgeprüft: Ist noch etwas offen, geht
     * es bis zu MAX_SCHLUSSRUNDEN Mal von dort weiter; sonst ist die Baustelle
     * fertig und wird angesagt.
     */
    private static void fertigPruefen(ServerLevel level, BlockPos zentrum) {
        Optional<Baustelle> b = baustelle(level.getServer(), zentrum);
        // This only runs once the counter has passed the last step and the site is not yet marked
        // finished. While steps remain, helpers keep drawing work instead.
        if (b.isEmpty() || b.get().fertig() || b.get().stand() < b.get().schritte()) return;
        // Erst prüfen, wenn keiner mehr an einer Arbeit ist.
        for (Helfer h : HELFER.values()) {
            if (h.zentrum.equals(zentrum) && h.arbeit != null) return;
        }
        int offen = ersterOffener(level, b.get());
        // merge counts a round only when something is still open, because the && short-circuits.
        // After MAX_SCHLUSSRUNDEN (3) restarts at the first open step, the site is marked finished
        // even if steps remain open.
        if (offen >= 0 && SCHLUSSRUNDEN.merge(zentrum, 1, Integer::sum) <= MAX_SCHLUSSRUNDEN) {
            speichern(level.getServer(), b.get().mitStand(offen));
            return;
        }
        SCHLUSSRUNDEN.remove(zentrum);
        speichern(level.getServer(), b.get().fertiggestellt());
        alleFreigeben(zentrum);
        if (!b.get().abbau()) nachDemAufbau(level, b.get());
        // Ein Umbau wird nicht als fertig angesagt.
        if (b.get().umbau()) return;
        String name = Schuetzendorf.lesen(level.getServer()).dorfBei(zentrum)
                .map(Dorf::name).orElse("");
        level.getServer().getPlayerList().broadcastSystemMessage(
                Component.translatable(b.get().abbau() ? ANSAGE_ABGEBAUT : ANSAGE_FERTIG, name).withStyle(ChatFormatting.GOLD),
                false);
    }

    /**
     * Geht auf die Stelle zu. Liefert, ob er nah genug steht.
     * Ist die Stelle weiter als ein Sprung entfernt, wird er an einen freien
     * Stand nahe der Stelle versetzt.
     */
    static boolean gehen(ServerLevel level, Helfer h, Vec3 ziel) {
        Villager v = h.bewohner;
        Vec3 hier = v.position();
        double dx = ziel.x - hier.x;
        double dz = ziel.z - hier.z;
        double abstand = Math.sqrt(dx * dx + dz * dz);
        boolean da = abstand <= REICHWEITE;
        BlockPos stelle = BlockPos.containing(ziel);
        // He is only placed near the spot when he is more than SPRUNG_ABSTAND (64) away. If no
        // free stand is found within eight rings, he walks instead.
        final Optional<BlockPos> platz = !da && abstand > SPRUNG_ABSTAND
                ? freierStand(level, stelle) : Optional.<BlockPos>empty();
        if (platz.isPresent()) {
            BlockPos p = platz.get();
            v.setPos(p.getX() + 0.5, p.getY(), p.getZ() + 0.5);
            // After the jump the old path no longer fits and is thrown away.
            h.weg = null;
            hier = v.position();
            dx = ziel.x - hier.x;
            dz = ziel.z - hier.z;
        } else if (!da) {
            da = folgen(level, h, stelle);
            // Beim Gehen schaut er in Laufrichtung.
            Vec3 neu = v.position();
            // He faces the direction of travel only if he actually moved this tick. Otherwise
            // dx/dz still point at the target.
            if (!neu.equals(hier)) {
                dx = neu.x - hier.x;
                dz = neu.z - hier.z;
            }
        }
        // Angekommen, schaut er auf die Stelle.
        if (da) {
            dx = ziel.x - v.getX();
            dz = ziel.z - v.getZ();
        }
        // This turns atan2 into a game yaw, where 0 faces +z. Example: a target straight towards
        // +z gives atan2 = 90°, minus 90 = 0.
        float yaw = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0f;
        v.setDeltaMovement(Vec3.ZERO);
        v.setYRot(yaw);
        v.setYBodyRot(yaw);
        v.setYHeadRot(yaw);
        return da;
    }

    /**
     * Geht einen Schritt auf dem Weg zur Stelle. Liefert, ob er nahe genug
     * steht. Wird der Weg zu oft neu geplant, tritt er einfach heran.
     */
    private static boolean folgen(ServerLevel level, Helfer h, BlockPos stelle) {
        Villager v = h.bewohner;
        // The path is planned again when there is none or the target changed. The counter resets
        // for a new target. After MAX_NEU_GEPLANT (4) re-plans for the same target, he steps
        // straight up to it.
        if (h.weg == null || !stelle.equals(h.wegFuer)) {
            if (!stelle.equals(h.wegFuer)) {
                h.neuGeplant = 0;
            } else if (++h.neuGeplant > MAX_NEU_GEPLANT) {
                return heranTreten(level, v, stelle);
            }
            Laufweg.Weg w = Laufweg.suchen((x, z, y) -> standhoehe(level, x, z, y), v.blockPosition(), stelle, REICHWEITE);
            h.weg = w.felder();
            h.wegIndex = 0;
            h.wegErreicht = w.erreicht();
            h.wegFuer = stelle.immutable();
        }
        if (h.wegIndex >= h.weg.size()) {
            Vec3 p = v.position();
            // Weg zu Ende, aber nicht angekommen und noch weit weg: neu planen.
            if (!h.wegErreicht && Math.hypot(stelle.getX() + 0.5 - p.x, stelle.getZ() + 0.5 - p.z) > NAH
                    && h.neuGeplant < MAX_NEU_GEPLANT) {
                h.weg = null;
                return false;
            }
            return heranTreten(level, v, stelle);
        }
        BlockPos feld = h.weg.get(h.wegIndex);
        int hoehe = standhoehe(level, feld.getX(), feld.getZ(), feld.getY());
        // The height of the square was fixed when the path was planned. If a block has since been
        // placed or removed there, the path is dropped and planned again next tick.
        if (hoehe != feld.getY()) {
            h.weg = null;
            return false;
        }
        tuerOeffnen(level, feld);
        tuerOeffnen(level, feld.above());
        Vec3 hier = v.position();
        double tx = feld.getX() + 0.5 - hier.x;
        double tz = feld.getZ() + 0.5 - hier.z;
        double rest = Math.sqrt(tx * tx + tz * tz);
        // Vertical movement per tick is capped at MAX_STEIGUNG and horizontal movement at SCHRITT.
        // A one-block step up takes two ticks: 0.6, then 0.4.
        double ny = hier.y + Mth.clamp(feld.getY() - hier.y, -MAX_STEIGUNG, MAX_STEIGUNG);
        // Within one step of the square's centre he snaps onto it and moves to the next square.
        // This stops him from overshooting.
        if (rest <= SCHRITT) {
            v.setPos(feld.getX() + 0.5, ny, feld.getZ() + 0.5);
            h.wegIndex++;
        } else {
            v.setPos(hier.x + tx / rest * SCHRITT, ny, hier.z + tz / rest * SCHRITT);
        }
        return false;
    }

    /** Die begehbare Höhe in der Spalte, höchstens einen Block von yNahe weg; sonst Integer.MIN_VALUE. */
    static int standhoehe(ServerLevel level, int x, int z, int yNahe) {
        if (!level.isLoaded(new BlockPos(x, yNahe, z))) return Integer.MIN_VALUE;
        // The order is the same height first, then one block up, then one block down. Climbing is
        // preferred over descending. For d = 0 only yNahe itself is tested.
        for (int d = 0; d <= 1; d++) {
            if (begehbar(level, x, yNahe + d, z)) return yNahe + d;
            if (d > 0 && begehbar(level, x, yNahe - d, z)) return yNahe - d;
        }
        return Integer.MIN_VALUE;
    }

    /** Ob man dort stehen kann: fester Boden ohne Zaun und Flüssigkeit, zwei Blöcke Platz darüber. */
    private static boolean begehbar(ServerLevel level, int x, int y, int z) {
        BlockPos fuss = new BlockPos(x, y, z);
        BlockPos unten = fuss.below();
        BlockState b = level.getBlockState(unten);
        // Fences are rejected as floor even though they are solid, because their shape rises above
        // a full block. Two passable blocks are needed for head room.
        return !b.getCollisionShape(level, unten).isEmpty() && b.getFluidState().isEmpty()
                && !(b.getBlock() instanceof FenceBlock) && durchlaessig(level, fuss)
                && durchlaessig(level, fuss.above());
    }

    /** Ob man durch den Block gehen kann; Holztüren zählen als offen. */
    private static boolean durchlaessig(ServerLevel level, BlockPos p) {
        BlockState s = level.getBlockState(p);
        // Wooden doors count as passable because tuerOeffnen opens them on the way. Iron doors
        // block the path.
        if (s.getBlock() instanceof DoorBlock && DoorBlock.isWoodenDoor(s)) return true;
        return s.getCollisionShape(level, p).isEmpty() && s.getFluidState().isEmpty();
    }

    /** Öffnet eine geschlossene Holztür. */
    private static void tuerOeffnen(ServerLevel level, BlockPos p) {
        BlockState s = level.getBlockState(p);
        if (!(s.getBlock() instanceof DoorBlock tuer) || !DoorBlock.isWoodenDoor(s) || tuer.isOpen(s)) return;
        tuer.setOpen(null, level, s, p, true);
    }

    /** Stellt ihn auf den nächsten begehbaren Platz neben der Stelle; gilt danach als angekommen. */
    private static boolean heranTreten(ServerLevel level, Villager v, BlockPos stelle) {
        Vec3 hier = v.position();
        if (Math.hypot(stelle.getX() + 0.5 - hier.x, stelle.getZ() + 0.5 - hier.z) <= REICHWEITE) {
            return true;
        }
        BlockPos bester = null;
        double besterAbstand = Double.MAX_VALUE;
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                for (int dy = -4; dy <= 2; dy++) {
                    int x = stelle.getX() + dx;
                    int y = stelle.getY() + dy;
                    int z = stelle.getZ() + dz;
                    // Nicht auf die Stelle selbst, nur innerhalb der Reichweite.
                    if ((dx != 0 || dz != 0) && dx * dx + dz * dz <= 6.25 && level.isLoaded(new BlockPos(x, y, z))) {
                        if (begehbar(level, x, y, z)) {
                            double a = hier.distanceToSqr(x + 0.5, y, z + 0.5);
                            if (a < besterAbstand) {
                                bester = new BlockPos(x, y, z);
                                besterAbstand = a;
                            }
                        }
                    }
                }
            }
        }
        // Even when no standable square exists he counts as arrived. This way the step still gets
        // done instead of blocking the helper forever.
        if (bester == null) {
            return true;
        }
        v.setPos(bester.getX() + 0.5, bester.getY(), bester.getZ() + 0.5);
        return true;
    }

    /** Der nächste begehbare Stand in Ringen um die Stelle, bis acht Blöcke weit. */
    private static Optional<BlockPos> freierStand(ServerLevel level, BlockPos stelle) {
        for (int r = 1; r <= 8; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Only the border of the square ring at Chebyshev distance r is tested. Ring 1
                    // has 8 cells, ring 2 has 16, and so on.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    int x = stelle.getX() + dx;
                    int z = stelle.getZ() + dz;
                    BlockPos spalte = new BlockPos(x, stelle.getY(), z);
                    if (!level.isLoaded(spalte)) continue;
                    // Von einem über bis acht unter der Stelle, sonst ganz oben.
                    for (int y = stelle.getY() + 1; y >= stelle.getY() - 8; y--) {
                        if (begehbar(level, x, y, z)) return Optional.of(new BlockPos(x, y, z));
                    }
                    int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                    if (begehbar(level, x, y, z)) return Optional.of(new BlockPos(x, y, z));
                }
            }
        }
        return Optional.empty();
    }

    public static Baustelle aufFestwiese(BlockPos zentrum, Festwiese w) {
        // Der Ursprung liegt zwei Blöcke hinter der Vorderkante und fünf nach links.
        BlockPos ursprung = w.vorderkante()
                .relative(w.richtung(), 2)
                .relative(w.richtung().getCounterClockWise(), 5);
        Baustelle b = new Baustelle(zentrum, ursprung, w.richtung(), 0, Long.MIN_VALUE, false, false);
        return b.mitKirmes(kirmesAufWiese(b, w));
    }

    /** Ob die Kirmesflächen ganz im freien Bereich der Festwiese liegen. */
    static boolean kirmesAufWiese(Baustelle b, Festwiese w) {
        // The meadow's corners are sorted first, since freiVon and freiBis can lie in either
        // order.
        int minX = Math.min(w.freiVon().getX(), w.freiBis().getX());
        int maxX = Math.max(w.freiVon().getX(), w.freiBis().getX());
        int minZ = Math.min(w.freiVon().getZ(), w.freiBis().getZ());
        int maxZ = Math.max(w.freiVon().getZ(), w.freiBis().getZ());
        for (Grundriss.Flaeche k : List.of(Grundriss.KIRMES, Grundriss.RECHTS)) {
            // Checking the four corners is enough. welt only turns by quarter turns, so the
            // fairground areas stay axis-aligned.
            for (int x : new int[]{k.xVon(), k.xBis()}) {
                for (int z : new int[]{k.zVon(), k.zBis()}) {
                    BlockPos p = welt(b, x, 0, z);
                    if (p.getX() < minX || p.getX() > maxX
                            || p.getZ() < minZ || p.getZ() > maxZ) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Legt Plan und Kirmes der Baustelle fest und richtet die Festwiese her,
     * wenn auf ihr gebaut wird.
     */
    static Baustelle kirmesPruefen(ServerLevel level, Dorf dorf, Baustelle durchgang) {
        MinecraftServer server = level.getServer();
        Optional<Festwiesenplan> eigener = Festwiesenplaene.plan(server, dorf.zentrum());
        // Vom eigenen Plan nur, was die Vereinskasse angeschafft hat.
        Baustelle b = durchgang.mitPlan(eigener
                .map(p -> Vereinskassen.nurAngeschafft(server, dorf.zentrum(), p)));
        if (!b.kirmes()) {
            Baustelle ohne = b;
            // A fairground is allowed if it fits on the meadow or if Platzsuche finds free space
            // next to the site.
            boolean platz = dorf.festwiese().map(w -> kirmesAufWiese(ohne, w)).orElse(false)
                    || Platzsuche.kirmesFrei(level, ohne);
            b = platz ? b.mitKirmes(true) : b;
        }
        // Without a plan of its own, a village with a fairground uses the standard plan, limited
        // to what the club funds have bought.
        if (eigener.isEmpty() && b.kirmes()) {
            b = b.mitPlan(Optional.of(
                    Vereinskassen.nurAngeschafft(server, dorf.zentrum(), Festwiesenplan.STANDARD)));
        }
        // Hergerichtet wird nur, wenn auf der Festwiese gebaut wird.
        Baustelle fertig = b;
        dorf.festwiese()
                .filter(w -> aufFestwiese(dorf.zentrum(), w).ursprung().equals(fertig.ursprung()))
                .ifPresent(w -> platzHerrichten(level, dorf.zentrum(), w,
                        fertig.layout()));
        return b;
    }

    /** Richtet das Gelände um die Stellplätze des Plans her. */
    public static int platzHerrichten(ServerLevel level, BlockPos zentrum, Festwiese w,
                                      Festwiesenplan plan) {
        Baustelle b = aufFestwiese(zentrum, w);
        List<int[]> kaesten = new ArrayList<>();
        for (Festwiesenplan.Stellplatz p : plan.plaetze()) {
            // Mit einem Rand um jeden Stellplatz.
            Festwiesenplan.Rechteck f = p.flaeche();
            // A margin of 2 (HERRICHTEN_RAND) around each pitch. Each box is stored as min x, min
            // z, max x, max z in world coordinates after rotation.
            BlockPos a = welt(b, f.xVon() - 2, 0, f.zVon() - 2);
            BlockPos c = welt(b, f.xBis() + 2, 0, f.zBis() + 2);
            kaesten.add(new int[]{Math.min(a.getX(), c.getX()), Math.min(a.getZ(), c.getZ()),
                    Math.max(a.getX(), c.getX()), Math.max(a.getZ(), c.getZ())});
        }
        return Festgelaende.herrichten(level, zentrum, w, kaesten);
    }

    /** Bis wann gebaut sein soll: der Termin des Dorfs, sonst der Festbeginn beim Ausrichter. */
    static long ziel(Dorf dorf, DorfRegister register, boolean richtetAus) {
        // No date and not the host gives Long.MIN_VALUE.
        return dorf.hatTermin() ? dorf.termin()
                : richtetAus ? register.festBeginn() : Long.MIN_VALUE;
    }

    /** Startet, beobachtet und vollendet die Baustellen aller Dörfer. */
    static void pruefen(MinecraftServer server) {
        ServerLevel level = server.overworld();
        DorfRegister register = Schuetzendorf.lesen(server);
        long uhrzeit = level.getOverworldClockTime();
        long heute = Schuetzendorf.heute(server);
        boolean festAktiv = Festablauf.lesen(server).aktiv();
        Optional<BlockPos> ausrichter = Schuetzendorf.ausrichter(server);

        // Baustellen von Dörfern, die es nicht mehr gibt, weg.
        for (Baustelle b : baustellen(server)) {
            if (register.dorfBei(b.zentrum()).isEmpty()) {
                alleFreigeben(b.zentrum());
                entfernen(server, b.zentrum());
            }
        }

        for (Dorf dorf : register.doerfer()) {
            boolean richtetAus = festAktiv
                    && ausrichter.filter(dorf.zentrum()::equals).isPresent();
            Optional<Baustelle> vorhanden = baustelle(server, dorf.zentrum());

            // Per Befehl gestartet und noch nicht fertig (oder im Umbau): ohne Rücksicht auf die Zeit.
            boolean perBefehl = vorhanden
                    .map(b -> b.sofort() && (!b.fertig() || b.umbau()))
                    .orElse(false);
            boolean abbau = false;
            // Without a date, the deadline counts as infinitely far away.
            long termin = dorf.hatTermin() ? dorf.termin() : Long.MAX_VALUE;
            Baustelle alt = vorhanden.orElse(null);
            // A running teardown continues, unless this village is hosting the current festival.
            boolean abbauLaeuft = alt != null && alt.abbau() && !alt.fertig() && !richtetAus;
            if (!perBefehl && alt != null && (abbauLaeuft || abbauFaellig(alt, heute, richtetAus, termin))) {
                if (!alt.abbau()) {
                    vorhanden = Optional.of(abbauBeginnen(level, dorf, alt, false));
                }
                abbau = true;
            } else if (!perBefehl && !Bauablauf.aufbauzeit(termin, heute, richtetAus)) {
                alleFreigeben(dorf.zentrum());
                continue;
            }
            // Command rounds and teardowns keep their saved deadline. Otherwise it is worked out
            // again.
            long ziel = perBefehl || abbau ? vorhanden.get().ziel() : ziel(dorf, register, richtetAus);

            if (vorhanden.isEmpty()) {
                // Nach einer Meldung ohne Platz seltener suchen.
                int suchTakt = KEIN_PLATZ_GEMELDET.contains(dorf.zentrum())
                        ? 1200
                        : SUCH_TAKT;
                if (server.getTickCount() % suchTakt != 0
                        || !level.isLoaded(dorf.zentrum())) {
                    continue;
                }
                // Erst die Festwiese, sonst einen Platz suchen.
                Optional<Baustelle> neu = dorf.festwiese()
                        .map(w -> aufFestwiese(dorf.zentrum(), w))
                        .or(() -> Platzsuche.suchen(level, dorf.zentrum()));
                if (neu.isEmpty()) {
                    // Nur einmal melden.
                    if (KEIN_PLATZ_GEMELDET.add(dorf.zentrum())) {
                        server.getPlayerList().broadcastSystemMessage(
                                Component.translatable(ANSAGE_KEIN_PLATZ, dorf.name())
                                        .withStyle(ChatFormatting.YELLOW), false);
                    }
                    continue;
                }
                KEIN_PLATZ_GEMELDET.remove(dorf.zentrum());
                vorhanden = Optional.of(kirmesPruefen(level, dorf, neu.get().neuerDurchgang(ziel, false)));
                speichern(server, vorhanden.get());
                ansageBeginn(server, dorf, vorhanden.get());
            } else if (vorhanden.get().umbau() && !vorhanden.get().fertig()) {
                // Ein laufender Umbau baut erst ab.
                abbau = true;
            } else if (vorhanden.get().ziel() != ziel || vorhanden.get().umbau()) {
                // Neues Ziel oder fertiger Umbau: nächster Durchgang.
                vorhanden = Optional.of(naechsterDurchgang(level, dorf, vorhanden.get(), ziel,
                        vorhanden.get().umbau() && vorhanden.get().sofort()));
                abbau = vorhanden.get().umbau();
            }
            Baustelle baustelle = vorhanden.get();
            if (baustelle.fertig()) {
                alleFreigeben(dorf.zentrum());
                continue;
            }
            // Gebaut wird zur Arbeitszeit; beim Ausrichter und per Befehl rund um die Uhr.
            boolean rundUmDieUhr = richtetAus || baustelle.sofort();
            if (!rundUmDieUhr && !Bauablauf.arbeitszeit(uhrzeit)) {
                alleFreigeben(dorf.zentrum());
                continue;
            }
            if (!level.isLoaded(baustelle.ursprung())) {
                continue;
            }

            // Wenn das Fest beginnt, wird der Rest auf einmal fertiggestellt.
            if (Bauablauf.zumFestFertigstellen(richtetAus, abbau, baustelle.fertig())) {
                // Tries again every SUCH_TAKT ticks. sofortFertig can stop at an unloaded step, so
                // the announcement is only made once the site is really finished.
                if (server.getTickCount() % SUCH_TAKT == 0) {
                    alleFreigeben(dorf.zentrum());
                    sofortFertig(level, baustelle);
                    if (baustelle(server, dorf.zentrum()).map(Baustelle::fertig).orElse(false)) {
                        server.getPlayerList().broadcastSystemMessage(
                                Component.translatable(ANSAGE_FERTIG, dorf.name())
                                        .withStyle(ChatFormatting.GOLD), false);
                    }
                }
                continue;
            }

            anwerbenBis(level, baustelle, MAX_HELFER);
            // Verbleibende Arbeitszeit in Ticks, nach der sich der Takt richtet.
            long rest = baustelle.sofort() ? 6000L
                    : abbau ? 12000L
                    : richtetAus ? 0L
                    : Bauablauf.restArbeitszeit(ziel, heute, uhrzeit);
            int restSchritte = baustelle.schritte() - baustelle.stand();
            Fuhrpark.vorOrt(level, baustelle, dorf.name(),
                    Bauablauf.firmenArbeiter(rest, restSchritte));
            // Aushelfer nur beim regulären Aufbau.
            if (!abbau && !baustelle.sofort() && !richtetAus) {
                aushelferHolen(level, register, dorf, baustelle,
                        Bauablauf.aushelfer(rest, restSchritte, eigeneHelfer(dorf.zentrum())));
            }
            // Wie viele Helfer am nächsten Schritt wirksam arbeiten können.
            Bauablauf.Rolle naechste = baustelle.stand() < baustelle.schritte()
                    ? rolle(baustelle, baustelle.stand()) : null;
            // Schützen are added to other roles because they may help out there.
            int helfer = Bauablauf.wirksam(naechste, helferAnzahl(dorf.zentrum()),
                    naechste == null ? 0 : helferAnzahl(dorf.zentrum(), naechste)
                            // Schützen dürfen bei anderen Rollen mit anpacken.
                            + (naechste == Bauablauf.Rolle.SCHUETZEN ? 0 :
                            helferAnzahl(dorf.zentrum(), Bauablauf.Rolle.SCHUETZEN)));
            // tick uses this pace as the pause between two steps of a helper.
            TAKT.put(dorf.zentrum(), Bauablauf.takt(rest, restSchritte, helfer));
        }
    }

    private static void ansageBeginn(MinecraftServer server, Dorf dorf, Baustelle b) {
        BlockPos p = b.ursprung();
        server.getPlayerList().broadcastSystemMessage(Component.translatable(ANSAGE_BEGINN,
                        dorf.name(), p.getX() + " " + p.getY() + " " + p.getZ())
                .withStyle(ChatFormatting.GOLD), false);
    }

    /**
     * Beginnt sofort einen Durchgang per Befehl: an der gegebenen Stelle, sonst
     * an der bisherigen Baustelle, der Festwiese oder einem gesuchten Platz.
     */
    public static Optional<Baustelle> sofortBeginnen(ServerLevel level, Dorf dorf,
                                                     BlockPos platz, Direction richtung) {
        MinecraftServer server = level.getServer();
        // A given spot starts a new site with the given direction. Otherwise the search order is
        // the existing site, then the meadow, then a searched spot.
        Optional<Baustelle> b = platz != null
                ? Optional.of(new Baustelle(dorf.zentrum(), platz, richtung, 0,
                Long.MIN_VALUE, false, true))
                : baustelle(server, dorf.zentrum())
                .or(() -> dorf.festwiese().map(w -> aufFestwiese(dorf.zentrum(), w)))
                .or(() -> Platzsuche.suchen(level, dorf.zentrum()));
        if (b.isEmpty()) {
            return Optional.empty();
        }
        alleFreigeben(dorf.zentrum());
        return Optional.of(naechsterDurchgang(level, dorf, b.get(), b.get().ziel(), true));
    }

    /**
     * Beginnt den nächsten Durchgang. Muss für den neuen Plan etwas weg, wird
     * zuerst umgebaut.
     */
    static Baustelle naechsterDurchgang(ServerLevel level, Dorf dorf, Baustelle alt,
                                        long ziel, boolean perBefehl) {
        MinecraftServer server = level.getServer();
        Baustelle neu = kirmesPruefen(level, dorf, alt.neuerDurchgang(ziel, perBefehl));
        Optional<Festwiesenplan> weg = alt.umzubauen(neu);
        if (weg.isPresent()) {
            SCHLUSSRUNDEN.remove(dorf.zentrum());
            Baustelle umbau = alt.umbauBeginnen(weg.get());
            // Per Befehl läuft auch der Umbau sofort.
            umbau = perBefehl
                    ? new Baustelle(umbau.zentrum(), umbau.ursprung(), umbau.vorwaerts(), 0,
                    umbau.ziel(), false, true, umbau.kirmes(), true, umbau.plan(), true)
                    : umbau;
            speichern(server, umbau);
            dienstBeenden(level, umbau);
            autoscooterWagen(level, umbau, false);
            server.getPlayerList().broadcastSystemMessage(
                    Component.translatable(ANSAGE_UMBAU, dorf.name()).withStyle(ChatFormatting.GOLD), false);
            return umbau;
        }
        speichern(server, neu);
        ansageBeginn(server, dorf, neu);
        return neu;
    }

    public static void register() {
        Festwiesenplaene.register();
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // pruefen runs every PRUEF_TAKT (20) ticks, and the helpers move every tick.
            if (server.getTickCount() % PRUEF_TAKT == 0) {
                pruefen(server);
            }
            tick(server);
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            alleFreigeben(null);
            TAKT.clear();
            SCHLUSSRUNDEN.clear();
            KEIN_PLATZ_GEMELDET.clear();
        });
        // Ein geladener Bewohner mit dem Aufbau-Tag, der nicht mehr hilft, wird freigegeben.
        ServerEntityEvents.ENTITY_LOAD.register((entity, level) -> {
            // removeTag returns true only if the villager carried the tag. HELFER lives only in
            // memory and the tag is saved with the entity, so a helper loaded after a restart is
            // found here and gets its AI back.
            if (entity instanceof Villager v && !hilft(v) && v.removeTag(TAG)) {
                freigeben(v);
            }
        });
        // Helfer nehmen keinen Schaden, wenn sie in einer Wand stecken.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, quelle, menge) ->
                !(entity instanceof Villager v && hilft(v) && quelle.is(DamageTypes.IN_WALL)));
    }

    /** Eine Arbeit an einer Stelle: Blöcke setzen oder ein Fahrgeschäft auf- bzw. abbauen. */
    record Arbeit(BlockPos stelle, List<Setzen> setzen, Item werkzeug,
                         Grundriss.Fahrt fahrt, Direction blick, boolean abbau) {
        /**
         * A block work item with no ride and no direction, for building.
         */
        Arbeit(BlockPos stelle, List<Setzen> setzen, Item werkzeug) {
            this(stelle, setzen, werkzeug, null, null, false);
        }
    }

    /** Ob der Block der gewünschte ist; Szenenlichter gelten untereinander als gleich. */
    static boolean gleicherBlock(BlockState ist, Block soll) {
        return ist.is(soll)
                || (soll instanceof SzenenlichtBlock && ist.getBlock() instanceof SzenenlichtBlock);
    }

    /** Ein zu setzender Block; mit erwartet nur, wenn dort gerade dieser Block steht. */
    record Setzen(BlockPos pos, BlockState zustand, Block erwartet) {
        /**
         * Without an expected block, the entry places over natural blocks and liquids.
         */
        Setzen(BlockPos pos, BlockState zustand) {
            this(pos, zustand, null);
        }
    }

    /** Hantieren an einem aufklappenden Fahrgeschäft, bis es offen ist. */
    static final class Montage {
        final BlockPos mitte;
        final double radius;
        final long ende;
        /**
         * null until montieren picks the first spot.
         */
        BlockPos stelle;
        long wechsel;

        Montage(BlockPos mitte, double radius, long ende) {
            this.mitte = mitte;
            this.radius = radius;
            this.ende = ende;
        }
    }

    /** Werkzeuge, die beim Montieren wechseln. */
    static final Item[] MONTAGE_WERKZEUG = {
            Items.IRON_PICKAXE, Items.IRON_AXE, Items.SHEARS, Items.IRON_SHOVEL};

    /** Nach wie vielen Ticks der Handgriff woandershin wandert und wechselt (~5 s). */
    static final int MONTAGE_STELLE = 100;

    /** Wie ruhig er steht: ein Schlag alle zwölf Ticks, der Hall nur an jedem zweiten. */
    static final int MONTAGE_SCHLAG = 12;

    /**
     * LinkedHashMap keeps recruitment order for tick. The map is kept only in memory.
     */
    private static final Map<UUID, Helfer> HELFER = new LinkedHashMap<>();
    /** Arbeitstakt je Dorf in Ticks. */
    private static final Map<BlockPos, Integer> TAKT = new HashMap<>();
    /** Kein Platz gemeldet — bis es einen gibt. */
    private static final Set<BlockPos> KEIN_PLATZ_GEMELDET = new HashSet<>();
    /** Wie oft je Dorf schon nachgebessert wurde. */
    private static final Map<BlockPos, Integer> SCHLUSSRUNDEN = new HashMap<>();
    static final class Helfer {
        final Villager bewohner;
        final BlockPos zentrum;
        /** Wofür er zuständig ist. */
        final Bauablauf.Rolle rolle;
        /** Die aktuelle Arbeit, oder null. */
        Arbeit arbeit;
        /**
         * -1 until the first step is taken.
         */
        int index = -1;
        int warten;
        /** Der geplante Laufweg. */
        List<BlockPos> weg;
        int wegIndex;
        /** Ob der Weg bis an die Stelle reicht. */
        boolean wegErreicht;
        /**
         * The target the current path was planned for. A different target means planning again.
         */
        BlockPos wegFuer;
        int neuGeplant;
        /** Montage am Fahrgeschäft, solange es aufklappt. */
        Montage montage;

        Helfer(Villager bewohner, BlockPos zentrum) {
            this.bewohner = bewohner;
            this.zentrum = zentrum;
            this.rolle = Fuhrpark.rolle(bewohner);
        }
    }
    /** Wie weit der Ursprung auf der Festwiese nach links rückt. */
    static final int WIESE_LINKS = 5;

    /** Wie weit der Ursprung hinter der Vorderkante der Festwiese liegt. */
    static final int WIESE_TIEFE = 2;

    /** Wie oft am Ende höchstens nachgebessert wird. */
    static final int MAX_SCHLUSSRUNDEN = 3;

    /** Umkreis, in dem ein Fahrgeschäft seiner Fahrt zugeordnet wird. */
    static final double FAHRT_UMKREIS = 4.0;

    /** Größter Abstand der Montagestellen von der Mitte. */
    static final double MONTAGE_RADIUS = 8.0;

    /** Wie oft ein Weg zur selben Stelle höchstens neu geplant wird. */
    static final int MAX_NEU_GEPLANT = 4;

    /** Näher als das gilt ein unvollständiger Weg als genug. */
    static final double NAH = 6.0;

    /** Rand um jeden Stellplatz beim Herrichten. */
    static final int HERRICHTEN_RAND = 2;

}
