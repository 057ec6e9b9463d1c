package io.github.galvoto.schuetzenfest.dorf;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.buergerhalle.Hallenwirte;
import io.github.galvoto.schuetzenfest.buergerhalle.bau.HallenLage;
import io.github.galvoto.schuetzenfest.buergerhalle.bau.HallenPlan;
import io.github.galvoto.schuetzenfest.buergerhalle.bau.Hallenbau;
import io.github.galvoto.schuetzenfest.fest.FestInhalte;
import io.github.galvoto.schuetzenfest.fest.Festablauf;
import io.github.galvoto.schuetzenfest.festaufbau.Festaufbau;
import io.github.galvoto.schuetzenfest.fuhrpark.FahrzeugEntity;
import io.github.galvoto.schuetzenfest.kirmes.AutoscooterWagen;
import io.github.galvoto.schuetzenfest.kirmes.Fahrgeschaeft;
import io.github.galvoto.schuetzenfest.koenig.Koenigsscheibe;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

/**
 * Reißt das alte Vereinsheim ab und baut die Bürgerhalle neu an der Festwiese.
 */
public final class Hallenumbau {

    private Hallenumbau() {}


    /**
     * Der Längsbereich, in dem nach altem und neuem Umriss gesucht wird.
     */
    private static final int U_VON = Math.min(43, Vereinsheim.vorne() - 1);
    /**
     * The search rows cover at least 43 to 83 and reach one row beyond the old building at both
     * ends.
     */
    private static final int U_BIS = Math.max(83, Vereinsheim.hinten() + 1);

    /**
     * Der Querbereich zu beiden Seiten der Mitte.
     */
    private static final int QUER = Math.max(Math.max(22, 13), 21);
    /** Wie viele Blöcke über der Planierhöhe abgerissen werden. */
    static final int HOEHE = 18;

    /** Wie weit die Abstellplätze vor der Halle quer zu jeder Seite reichen. */
    private static final int DRAUSSEN_HALB = 4;
    /** Die erste Reihe der Abstellplätze, vor der Halle. */
    private static final int DRAUSSEN_R = -3;
    /** Wie viele Reihen davon. */
    private static final int DRAUSSEN_REIHEN = 4;
    /**
     * Wie viele auf einen Block gestellt werden.
     */
    private static final int JE_BLOCK = 4;
    /** Wie weit um den Bauraum nach Fahrgeschäften und Fahrzeugen gesucht wird. */
    private static final double FAHRT_RAND = 16;

    /** Was beim Neubau herausgekommen ist. */
    public enum Ergebnis {
        /** Die Halle steht. */
        GEBAUT,
        /** Das Dorf hat keine Festwiese. */
        KEINE_WIESE,
        /** Die Festwiese ist zu kurz. */
        WIESE_ZU_KURZ,
        /** Ein Fest ist aufgebaut oder wird gerade ausgerichtet. */
        FEST,
        /** Ein Teil des Geländes ist nicht geladen. */
        NICHT_GELADEN,
        /** Etwas steht im Weg. */
        VERBAUT
    }

    /**
     * Die Länge der Festwiese entlang ihrer Richtung.
     */
    static int laenge(Festwiese wiese) {
        // von and bis are both inclusive, hence the + 1: von 10 and bis 85 give 76, exactly
        // LAENGE.
        return wiese.richtung().getAxis() == Direction.Axis.X
                ? wiese.bis().getX() - wiese.von().getX() + 1
                : wiese.bis().getZ() - wiese.von().getZ() + 1;
    }

    /**
     * Die Lage der Plattform an der Festwiese.
     */
    static Gelaendeplan.Lage lage(Festwiese wiese) {
        Direction r = wiese.richtung();
        // abstand is 0 because this position does not come from the candidate ring. With weg equal
        // to the axis step, welt(0, mitte()) lands back on the meadow's front edge.
        BlockPos mitte = wiese.vorderkante().relative(r, Gelaendeplan.MITTE_U);
        return new Gelaendeplan.Lage(
                mitte.getX(), mitte.getZ(),
                r.getAxis() == Direction.Axis.X,
                r.getAxisDirection().getStep(),
                0, wiese.breite());
    }

    /**
     * Reißt den Altbau ab und baut die Halle neu an der Festwiese des Dorfes.
     */
    public static Ergebnis neuBauen(ServerLevel level, Dorf dorf) {
        if (dorf.festwiese().isEmpty()) {
            return Ergebnis.KEINE_WIESE;
        }
        Festwiese wiese = dorf.festwiese().get();
        // Every check up to the first removal of an item frame leaves the world untouched, so an
        // early return changes nothing.
        if (laenge(wiese) < Gelaendeplan.LAENGE) {
            return Ergebnis.WIESE_ZU_KURZ;
        }
        if (festLaeuft(level.getServer(), dorf)) {
            return Ergebnis.FEST;
        }
        Gelaendeplan.Lage lage = lage(wiese);
        int hoehe = wiese.vorderkante().getY();
        HallenLage halle = HallenLage.von(wiese);
        Festgelaende.Spalten altGanz = (u, v) -> Vereinsheim.alterUmriss(u, v - lage.mitte(), true);
        Festgelaende.Spalten neu = (u, v) -> Festgelaende.imUmriss(lage, u, v);

        // Alle betroffenen Spalten müssen geladen sein; dabei den Umriss in Weltkoordinaten sammeln.
        int[] kasten = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
        for (int u = U_VON; u <= U_BIS; u++) {
            for (int v = lage.mitte() - QUER; v <= lage.mitte() + QUER; v++) {
                if (!altGanz.gilt(u, v) && !neu.gilt(u, v)) {
                    continue;
                }
                int[] xz = lage.welt(u, v);
                if (!level.isLoaded(new BlockPos(xz[0], hoehe, xz[1]))) {
                    return Ergebnis.NICHT_GELADEN;
                }
                kasten[0] = Math.min(kasten[0], xz[0]);
                kasten[1] = Math.min(kasten[1], xz[1]);
                kasten[2] = Math.max(kasten[2], xz[0]);
                kasten[3] = Math.max(kasten[3], xz[1]);
            }
        }
        // The centre must be loaded because its table and the market place are read and possibly
        // cleared later.
        if (!level.isLoaded(dorf.zentrum())) {
            return Ergebnis.NICHT_GELADEN;
        }
        // Auch die Abstellplätze vor der Halle müssen geladen sein.
        for (int x = -DRAUSSEN_HALB; x <= DRAUSSEN_HALB; x++) {
            for (int i = 0; i < DRAUSSEN_REIHEN; i++) {
                if (!level.isLoaded(halle.welt(x, 0, DRAUSSEN_R - i))) {
                    return Ergebnis.NICHT_GELADEN;
                }
            }
        }

        boolean neueSteht = Vereinsheim.neueHalle(level, wiese);
        // The old annex is only looked for when no new hall stands.
        boolean alterAnbau = !neueSteht && Vereinsheim.alterAnbauSteht(level, lage, hoehe);
        // Below, u - 45 counts rows from the house start (LAENGE - HAUS_TIEFE = 45), and rechts *
        // (v - mitte) gives the hall's cross coordinate.
        int rechts = Festgelaende.rechts(lage);
        // Was jetzt schon steht: die neue Halle oder der alte Umriss.
        Festgelaende.Spalten steht = neueSteht
                ? (u, v) -> neu.gilt(u, v)
                        && Hallenbau.beruehrt(rechts * (v - lage.mitte()), u - 45)
                : (u, v) -> Vereinsheim.alterUmriss(u, v - lage.mitte(), alterAnbau);
        // Only columns the building does not already occupy are checked for obstacles and
        // levelled, so the standing hall never blocks its own rebuild.
        Festgelaende.Spalten nurNeu = (u, v) -> neu.gilt(u, v) && !steht.gilt(u, v);
        Optional<String> hindernis = Festgelaende.hindernis(level, lage, hoehe, 96, nurNeu);
        if (hindernis.isPresent()) {
            Schuetzenfest.LOGGER.info("Bürgerhalle von „{}“ nicht neu gebaut, im Weg: {}", dorf.name(), hindernis.get());
            return Ergebnis.VERBAUT;
        }
        // The underground check is skipped when the new hall already stands.
        Optional<BlockPos> darunter = neueSteht ? Optional.empty() : Festgelaende.untergrundHindernis(level, halle);
        if (darunter.isPresent()) {
            Schuetzenfest.LOGGER.info("Bürgerhalle von „{}“ nicht neu gebaut, unter der Halle im Weg: {} bei {}",
                    dorf.name(), level.getBlockState(darunter.get()), darunter.get().toShortString());
            return Ergebnis.VERBAUT;
        }

        // The maxima get + 1 because AABB upper bounds are exclusive while the box holds block
        // coordinates. Vertically it spans from the row below the level to one above the
        // demolition height.
        AABB raum = new AABB(kasten[0], hoehe - 1, kasten[1], kasten[2] + 1, hoehe + HOEHE + 1, kasten[3] + 1);
        // Rides are searched 16 blocks beyond the box because their footprint can reach past their
        // entity position.
        Festgelaende.Spalten abriss = (u, v) -> steht.gilt(u, v) || neu.gilt(u, v);
        // Fahrgeschäfte und Fahrzeuge, die den Abriss berühren, verhindern den Bau.
        Optional<Entity> geraet = level.getEntitiesOfClass(Entity.class, raum.inflate(FAHRT_RAND),
                e -> festgeraet(e) && beruehrt(lage, halle, abriss, flaeche(e))).stream().findFirst();
        if (geraet.isPresent()) {
            Schuetzenfest.LOGGER.info("Bürgerhalle von „{}“ nicht neu gebaut, im Weg: {} bei {}",
                    dorf.name(), geraet.get().getName().getString(), geraet.get().blockPosition().toShortString());
            return Ergebnis.VERBAUT;
        }

        // Rahmen abnehmen: Königsscheiben werden später wieder aufgehängt, der Rest vor die Tür gelegt.
        List<ItemStack> scheiben = new ArrayList<>();
        List<ItemStack> sonstiges = new ArrayList<>();
        for (ItemFrame rahmen : level.getEntitiesOfClass(ItemFrame.class, raum,
                r -> inSpalten(lage, halle, abriss, r.blockPosition()))) {
            // The item is copied before the frame is discarded.
            ItemStack inhalt = rahmen.getItem().copy();
            if (inhalt.is(FestInhalte.KOENIGSSCHEIBE)) {
                scheiben.add(inhalt);
            } else if (!inhalt.isEmpty()) {
                sonstiges.add(inhalt);
            }
            rahmen.discard();
        }
        for (Villager v : level.getEntitiesOfClass(Villager.class, raum, Hallenwirte::ist)) {
            v.discard();
        }

        BlockPos draussen = level.getHeightmapPos(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Vereinsheim.vorDerTuer(wiese));
        // Wer im Abriss steht, wird vor die Halle gestellt.
        List<LivingEntity> raus = level.getEntitiesOfClass(LivingEntity.class, raum,
                w -> !w.isSpectator() && inSpalten(lage, halle, abriss, w.blockPosition()));
        // 9 = 2 × DRAUSSEN_HALB + 1 spots per row, and 4 rows make 36 blocks for 144 entities;
        // beyond that, spots repeat. For i = 37: platz 9, cross offset -4, row -4.
        final int breite = 9;
        for (int i = 0; i < raus.size(); i++) {
            LivingEntity w = raus.get(i);
            if (w.isPassenger()) {
                w.stopRiding();
            }
            int platz = i / JE_BLOCK;
            BlockPos ziel = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    halle.welt(platz % breite - DRAUSSEN_HALB, 0, DRAUSSEN_R - platz / breite % DRAUSSEN_REIHEN));
            // Die auf einem Block verteilen sich auf seine vier Viertel.
            double dx = (i % JE_BLOCK % 2) * 0.5 - 0.25;
            // i from 0 to 3 lands in the quarters (-,-), (+,-), (-,+) and (+,+). i / 2 % 2 equals
            // i % 4 / 2.
            double dz = (i / 2 % 2) * 0.5 - 0.25;
            w.teleportTo(ziel.getX() + 0.5 + dx, ziel.getY(), ziel.getZ() + 0.5 + dz);
            if (w instanceof Mob m) {
                // Stopping navigation keeps mobs from following an old path back into the site.
                m.getNavigation().stop();
            }
        }

        // Den stehenden Bau abreißen; wo der Plan keinen Boden hat, wird Grasboden gelegt.
        HallenPlan plan = Hallenbau.gespeichert();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int u = U_VON; u <= U_BIS; u++) {
            for (int v = lage.mitte() - QUER; v <= lage.mitte() + QUER; v++) {
                if (steht.gilt(u, v)) {
                    int[] xz = lage.welt(u, v);
                    for (int dy = 0; dy <= HOEHE; dy++) {
                        p.set(xz[0], hoehe + dy, xz[1]);
                        if (!level.getBlockState(p).isAir()) {
                            // Flag 2 updates clients without neighbour updates while whole columns
                            // are cleared.
                            level.setBlock(p, Blocks.AIR.defaultBlockState(), 2);
                        }
                    }
                    // y = -1 is the plan's floor layer. Where it has none, the ground is built up
                    // and topped with grass at hoehe - 1.
                    if (!plan.hat(rechts * (v - lage.mitte()), -1, u - 45)) {
                        Festgelaende.unterbau(level, xz[0], xz[1], hoehe - 1, Festgelaende.grund(level, xz[0], xz[1]));
                        p.set(xz[0], hoehe - 1, xz[1]);
                        level.setBlock(p, Blocks.GRASS_BLOCK.defaultBlockState(), 2);
                    }
                }
            }
        }

        // Levelling and building come after demolition, so nothing new is cleared again.
        Festgelaende.planieren(level, lage, hoehe, 96, nurNeu);
        Vereinsheim.bauen(level, lage, hoehe, wiese.richtung(), !neueSteht);
        Festgelaende.boeschungHalle(level, lage, hoehe, Festgelaende.marktplatz(level, dorf.zentrum()));
        // Der Vereinstisch zieht an seinen neuen Platz um.
        BlockPos tisch = Vereinssitz.tischplatz(wiese);
        // The old table is removed only if it sits elsewhere and is still a table.
        dorf.sitz().filter(a -> !a.equals(tisch) && level.getBlockState(a).is(DorfInhalte.VEREINSTISCH)).ifPresent(
                a -> level.setBlock(a, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL));
        level.setBlock(tisch, DorfInhalte.VEREINSTISCH.defaultBlockState(), Block.UPDATE_ALL);
        Schuetzendorf.sitzSetzen(level.getServer(), dorf.zentrum(), tisch);
        Vereinssitz.praesidentHolen(level, dorf, wiese, tisch);
        // A table left at the village centre is cleared unless that is the new spot.
        if (level.getBlockState(dorf.zentrum()).is(DorfInhalte.VEREINSTISCH)
                && !dorf.zentrum().equals(tisch)) {
            level.setBlock(dorf.zentrum(), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }

        // Königsscheiben wieder aufhängen; was keinen Platz findet, kommt vor die Tür.
        List<BlockPos> plaetze = Koenigsscheibe.plaetze(wiese);
        int haengen = 0;
        for (ItemStack s : scheiben) {
            Optional<BlockPos> haengt = Koenigsscheibe.aufhaengen(level, plaetze, wiese.richtung().getOpposite(), s);
            if (haengt.isEmpty()) {
                // Discs that cannot be hung join sonstiges, so the logged count of things outside
                // includes them.
                sonstiges.add(s);
                continue;
            }
            haengen++;
        }
        for (ItemStack s : sonstiges) {
            ablegen(level, draussen, s);
        }

        Schuetzenfest.LOGGER.info("Bürgerhalle von „{}“ neu gebaut ({} von {} Königsscheiben wieder aufgehängt, {} Dinge vor der Tür)",
                dorf.name(), haengen, scheiben.size(), sonstiges.size());
        return Ergebnis.GEBAUT;
    }

    /** Legt einen Gegenstand vor die Tür, ohne dass er verschwindet. */
    private static void ablegen(ServerLevel level, BlockPos draussen, ItemStack s) {
        ItemEntity e = new ItemEntity(level,
                draussen.getX() + 0.5, draussen.getY() + 0.25, draussen.getZ() + 0.5, s);
        // With an unlimited lifetime, dropped items do not despawn.
        e.setUnlimitedLifetime();
        level.addFreshEntity(e);
    }

    /**
     * Ob im Dorf ein Fest aufgebaut ist oder das Dorf gerade ein laufendes Fest ausrichtet.
     */
    static boolean festLaeuft(MinecraftServer server, Dorf dorf) {
        boolean aufgebaut = Festaufbau.baustelle(server, dorf.zentrum())
                .filter(b -> !b.abgebaut()).isPresent();
        boolean richtetAus = Festablauf.lesen(server).aktiv()
                && Schuetzendorf.ausrichter(server).filter(dorf.zentrum()::equals).isPresent();
        return aufgebaut || richtetAus;
    }

    private static boolean festgeraet(Entity e) {
        return e instanceof Fahrgeschaeft
                || e instanceof AutoscooterWagen
                || e instanceof FahrzeugEntity;
    }

    /**
     * Die Fläche, die ein Gerät einnimmt; bei Fahrgeschäften samt Grundfläche.
     */
    private static AABB flaeche(Entity e) {
        AABB k = e.getBoundingBox();
        if (e instanceof Fahrgeschaeft g) {
            int[] f = Festaufbau.grundflaeche(g);
            // Half the larger footprint side makes a square around the ride's position, merged
            // with its box.
            double halb = Math.max(f[0], f[1]) / 2.0;
            return new AABB(
                    Math.min(k.minX, g.getX() - halb), k.minY, Math.min(k.minZ, g.getZ() - halb),
                    Math.max(k.maxX, g.getX() + halb), k.maxY, Math.max(k.maxZ, g.getZ() + halb));
        }
        return k;
    }

    /**
     * Ob eine Fläche eine der Spalten berührt.
     */
    private static boolean beruehrt(Gelaendeplan.Lage lage, HallenLage halle, Festgelaende.Spalten spalten, AABB kasten) {
        // Only columns count; the height is fixed at the hall origin.
        int y = halle.ursprung().getY();
        // floor and ceil with an exclusive upper end cover every column the box touches, even
        // partly.
        for (int x = Mth.floor(kasten.minX); x < Mth.ceil(kasten.maxX); x++) {
            for (int z = Mth.floor(kasten.minZ); z < Mth.ceil(kasten.maxZ); z++) {
                if (inSpalten(lage, halle, spalten, new BlockPos(x, y, z))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Ob ein Block in einer der Spalten liegt.
     */
    private static boolean inSpalten(Gelaendeplan.Lage lage, HallenLage halle, Festgelaende.Spalten spalten, BlockPos p) {
        int[] l = halle.lokal(p);
        // This reverses the mapping above: l[2] is the depth from u = 45, and l[0] is the cross
        // offset scaled by rechts.
        return spalten.gilt(45 + l[2], lage.mitte() + Festgelaende.rechts(lage) * l[0]);
    }
}
