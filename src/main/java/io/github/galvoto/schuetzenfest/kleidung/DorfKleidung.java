package io.github.galvoto.schuetzenfest.kleidung;

import io.github.galvoto.schuetzenfest.ModItems;
import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.dorf.DorfParade;
import io.github.galvoto.schuetzenfest.dorf.DorfRegister;
import io.github.galvoto.schuetzenfest.dorf.DorfUmzug;
import io.github.galvoto.schuetzenfest.dorf.Praesident;
import io.github.galvoto.schuetzenfest.dorf.Schuetzendorf;
import io.github.galvoto.schuetzenfest.fest.FestInhalte;
import io.github.galvoto.schuetzenfest.fest.Festablauf;
import io.github.galvoto.schuetzenfest.festbesuch.Festbesuch;
import io.github.galvoto.schuetzenfest.gliederung.Gliederung;
import io.github.galvoto.schuetzenfest.gliederung.Gliederungen;
import io.github.galvoto.schuetzenfest.musik.InstrumentItem;
import io.github.galvoto.schuetzenfest.vereinsfahne.Tragefahne;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentSyncPredicate;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;

/**
 * Die Uniform eines Dorfbewohners - ein Attachment am Dorfbewohner selbst
 * ({@link Villager#getAttached}).
 *
 * <p>Bestimmt wird alle {@link #TAKT} Ticks für alle lebenden Dorfbewohner der Oberwelt.
 */
public final class DorfKleidung {

    /** Alle 40 Ticks (2s). */
    public static final int TAKT = 40;

    /** Die angelegte Uniform. Ohne Eintrag trägt der Bewohner seine Alltagskleidung. */
    public static final AttachmentType<DorfUniform> UNIFORM = AttachmentRegistry.create(
            Schuetzenfest.id("dorf_uniform"),
            b -> b.persistent(DorfUniform.CODEC)
                    .syncWith(DorfUniform.STREAM_CODEC, AttachmentSyncPredicate.all()));

    /** Das grüne Banner zählt als Festausrüstung */
    private static final Identifier GRUENES_BANNER = Identifier.fromNamespaceAndPath("minecraft", "green_banner");

    private DorfKleidung() {}

    /** Die Uniform des Bewohners - ohne Eintrag: {@link DorfUniform#KEINE} */
    public static DorfUniform uniform(Villager v) {
        // The attachment is absent when no uniform has been set.
        DorfUniform u = v.getAttached(UNIFORM);
        // Mapping absence to KEINE means callers never receive null.
        return u == null ? DorfUniform.KEINE : u;
    }

    /** Anlegen oder ausziehen - nur bei Änderung schreibt das Attachment */
    public static void anwenden(Villager v, DorfUniform uniform) {
        // Skipping an unchanged value avoids rewriting and re-syncing the attachment to all
        // clients every cycle.
        if (uniform(v) == uniform) return;
        // KEINE is never stored: it is represented by removing the entry.
        if (uniform == DorfUniform.KEINE) v.removeAttached(UNIFORM);
        else v.setAttached(UNIFORM, uniform);
    }

    /**
     * Hält dieser Bewohner Festausrüstung in der Hand? Ein Instrument, das Schützengewehr,
     * das grüne Banner, eine Tragefahne oder ein Säbel.
     */
    static boolean festAusruestung(Villager v) {
        ItemStack hand = v.getMainHandItem();
        // Only the green banner counts, compared by registry key; banners of other colours do not.
        return hand.getItem() instanceof InstrumentItem
                || hand.is(ModItems.SCHUETZENGEWEHR)
                || BuiltInRegistries.ITEM.getKey(hand.getItem()).equals(GRUENES_BANNER)
                || Tragefahne.ist(hand)
                || Gliederungen.istSaebel(hand);
    }

    /**
     * Gehört ein Musiker zur Blaskapelle? Der Taktstock ja, der Tambourmajorstab und Gäste
     * nicht; sonst alle außer dem Spielmannszug.
     */
    static boolean blaskapelle(Villager v, ItemStack hand) {
        // The Taktstock is checked before the guest test, so a guest holding one still counts as
        // Blaskapelle.
        if (hand.is(FestInhalte.TAKTSTOCK)) return true;
        if (hand.is(FestInhalte.TAMBOURMAJORSTAB) || Festbesuch.istGast(v)) return false;
        return Gliederungen.gliederung(v) != Gliederung.SPIELMANNSZUG;
    }

    /** Was trägt dieser Bewohner im Moment? */
    static DorfUniform bestimmen(Villager v, boolean festLaeuft, DorfRegister doerfer) {
        ItemStack hand = v.getMainHandItem();
        // Tambourmajorstab and Taktstock count as instruments even though they are not
        // InstrumentItems.
        boolean stab = hand.is(FestInhalte.TAMBOURMAJORSTAB) || hand.is(FestInhalte.TAKTSTOCK);
        boolean instrument = hand.getItem() instanceof InstrumentItem || stab;
        boolean ausruestung = festAusruestung(v) || DorfUmzug.marschiert(v) || DorfParade.marschiert(v);

        // Damen ohne Festausrüstung und nicht im Umzug tragen keine Uniform
        if (!ausruestung && FrauenKleidung.dame(v)) return DorfUniform.KEINE;

        // With no registered villages, dorfUm is never consulted.
        BlockPos pos = v.blockPosition();
        // Ohne registrierte Dörfer zählt jeder Nicht-Gast als im Schützendorf
        boolean imSchuetzendorf = !Festbesuch.istGast(v)
                && (doerfer.doerfer().isEmpty() || doerfer.dorfUm(pos).isPresent());

        // blaskapelle is only evaluated when the villager holds an instrument or staff.
        DorfUniform neu = DorfUniform.bestimmen(festLaeuft, !v.isBaby(), imSchuetzendorf,
                Praesident.ist(v), instrument, instrument && blaskapelle(v, hand), ausruestung);
        // Compared against the stored uniform, so an earlier uniform can survive a cycle in which
        // nothing would be chosen.
        return DorfUniform.behalten(uniform(v), neu, festLaeuft, !v.isBaby());
    }

    /** Ein Takt: Uniform und Kleid aller lebenden Dorfbewohner der Oberwelt neu bestimmen */
    public static void aktualisieren(MinecraftServer server) {
        // Only overworld villagers are updated; those in other dimensions keep their last uniform
        // and dress.
        ServerLevel level = server.overworld();
        boolean festLaeuft = Festablauf.lesen(server).aktiv();
        boolean festzeltAbend = FrauenKleidung.festzeltAbend(server);
        // Einmal pro Takt gelesen
        DorfRegister doerfer = Schuetzendorf.lesen(server);
        // Only villagers for which isAlive is true are visited.
        for (Villager v : level.getEntities(EntityTypes.VILLAGER, Villager::isAlive)) {
            anwenden(v, bestimmen(v, festLaeuft, doerfer));
            // festAusruestung is evaluated a second time here for the dress, independently of
            // bestimmen above.
            FrauenKleidung.anwenden(v, FrauenKleidung.bestimmen(v, festLaeuft, festzeltAbend, festAusruestung(v)));
        }
    }

    public static void register() {
        // Loads FrauenKleidung so its KLEID attachment is created before the first cycle.
        FrauenKleidung.register();
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Runs on ticks 0, 40, 80, …, that is once every two seconds at 20 ticks per second.
            if (server.getTickCount() % TAKT == 0) aktualisieren(server);
        });
    }
}
