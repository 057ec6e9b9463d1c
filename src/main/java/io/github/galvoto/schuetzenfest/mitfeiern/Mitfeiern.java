package io.github.galvoto.schuetzenfest.mitfeiern;

import io.github.galvoto.schuetzenfest.dorf.Praesident;
import io.github.galvoto.schuetzenfest.fest.Festablauf;
import io.github.galvoto.schuetzenfest.fest.Festzustand;
import io.github.galvoto.schuetzenfest.festabend.Feiern;
import io.github.galvoto.schuetzenfest.festplatz.Dienst;
import io.github.galvoto.schuetzenfest.festplatz.GetraenkItem;
import io.github.galvoto.schuetzenfest.festplatz.Imbisswirt;
import io.github.galvoto.schuetzenfest.festplatz.Kellner;
import io.github.galvoto.schuetzenfest.festplatz.RauschRegeln;
import io.github.galvoto.schuetzenfest.festplatz.SpielerRausch;
import io.github.galvoto.schuetzenfest.festplatz.Wertmarkenverkaeufer;
import io.github.galvoto.schuetzenfest.generation.Generation;
import io.github.galvoto.schuetzenfest.kirmes.Fischverkaeufer;
import io.github.galvoto.schuetzenfest.kirmes.KirmesBloecke;
import io.github.galvoto.schuetzenfest.kirmes.KirmesConfig;
import io.github.galvoto.schuetzenfest.kirmes.KirmesEvents;
import io.github.galvoto.schuetzenfest.kirmes.LukasAmbossBlock;
import io.github.galvoto.schuetzenfest.kirmes.Schausteller;
import io.github.galvoto.schuetzenfest.kirmes.Suesswarenverkaeufer;
import io.github.galvoto.schuetzenfest.koenig.KoenigsRegister;
import io.github.galvoto.schuetzenfest.koenig.Koenigswuerde;
import io.github.galvoto.schuetzenfest.vogelschuss.VogelEvents;
import io.github.galvoto.schuetzenfest.wertmarke.Wertmarken;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Dörfler feiern mit: Prost, Plauderei, Zurufe, Wetten an Lukas und Schießbude und Jubel
 * am Vogel. Die reine Satzentscheidung steckt in
 * {@link MitfeiernRegeln}.
 */

public final class Mitfeiern {

    private Mitfeiern() { }

    /** Tag für Dörfler, deren Namensschild von hier vergeben wurde. */
    public static final String NAME_TAG = "schuetzenfest.mitfeiern_name";

    /** Radius um Spieler, in dem ungetaufte Dörfler einen Namen bekommen. */
    public static final double NAMEN_RADIUS = 48;

    /**
     * Der Name des Dörflers im Chat: sein Schild, falls er eines trägt, das nicht von hier
     * stammt — sonst sein Basisname. Der Tag zählt, nicht allein {@code hasCustomName()}.
     */
    public static String name(Villager v) {
        // A label set by benennen carries NAME_TAG, so such villagers fall back to basisName
        // instead of the label text. Only a label from elsewhere is used as is.
        if (!v.entityTags().contains(NAME_TAG) && v.hasCustomName()) {
            return v.getCustomName().getString();
        }
        return Generation.basisName(v);
    }

    /**
     * Schild und Tag setzen, falls der Dörfler noch keinen Namen trägt. Der Präsident
     * wird nicht umbenannt.
     *
     * @return {@code true}, falls er gerade frisch getauft wurde.
     */
    public static boolean benennen(Villager v) {
        // Any existing custom name blocks renaming, so repeated calls from namenVergeben change
        // nothing after the first.
        if (v.hasCustomName() || Praesident.ist(v)) return false;
        v.setCustomName(Component.literal(MitfeiernRegeln.name(v.getUUID())));
        v.setCustomNameVisible(true);
        v.addTag(NAME_TAG);
        return true;
    }

    /** Ungetaufte Dörfler im Umkreis jedes Spielers bekommen einen Namen. */
    private static void namenVergeben(MinecraftServer server) {
        double r = NAMEN_RADIUS;
        for (var p : server.getPlayerList().getPlayers()) {
            if (!(p.level() instanceof ServerLevel level)) continue;
            // The box reaches 48 blocks sideways and 16 up and down. A villager near two players
            // may be found twice, and the hasCustomName check in benennen makes the second call a
            // no-op.
            for (Villager v : level.getEntitiesOfClass(Villager.class,
                p.getBoundingBox().inflate(r, 16, r), x -> !x.hasCustomName())) {
                benennen(v);
            }
        }
    }

    // ----- Ansprache -----------------------------------------------------------------

    /**
     * Dienst, Fest-Persönlichkeit oder Verkäufer schließen Reden aus; Baby
     * und Schläfer sowieso.
     */
    public static boolean ansprechbar(Villager v) {
        return v.isAlive()
            && !v.isBaby()
            && !v.isSleeping()
            && !Dienst.imDienst(v)
            && !Praesident.ist(v)
            && !Kellner.ist(v)
            && !Imbisswirt.ist(v)
            && !Wertmarkenverkaeufer.ist(v)
            && !Fischverkaeufer.ist(v)
            && !Schausteller.ist(v)
            && !Suesswarenverkaeufer.ist(v);
    }

    /** Ein Satz des Dörflers in Gelb — nur für Spieler im Umkreis von 12 Blöcken. */
    public static void sagen(Villager v, Component text) {
        if (!(v.level() instanceof ServerLevel level)) return;
        Component zeile = Component.empty()
            .append(Component.literal(name(v)).withStyle(ChatFormatting.GOLD))
            .append(Component.literal(": ").withStyle(ChatFormatting.GRAY))
            .append(text.copy().withStyle(ChatFormatting.YELLOW));
        // This is compared against the squared distance, so 12 blocks becomes 144.
        double r2 = 12.0 * 12.0;
        for (ServerPlayer p : level.players()) {
            if (p.distanceToSqr(v) <= r2) p.sendSystemMessage(zeile);
        }
    }

    private static Component spruch(ServerLevel level, MitfeiernRegeln.Spruch art, Object... args) {
        // One of art.anzahl() variants is picked uniformly. The args fill the placeholders of the
        // chosen translation.
        return Component.translatable(art.schluessel(level.getRandom().nextInt(art.anzahl())), args);
    }

    /** Ein kurzer Hüpfer, falls er am Boden steht und eine KI hat. */
    static void huepfen(Villager v) {
        if (v.onGround() && !v.isNoAi()) v.getJumpControl().jump();
    }

    private static void anschauen(Villager v, Entity ziel) {
        v.getLookControl().setLookAt(ziel, 30f, 30f);
        // Navigation is stopped so the villager keeps facing the target instead of walking off.
        v.getNavigation().stop();
    }

    // ----- Prost deines Zechbruders --------------------------------------------------

    private static final Map<UUID, Long> BEWOHNER_BEREIT = new HashMap<>();
    private static final Map<UUID, Long> STIMMUNG_BEREIT = new HashMap<>();

    /**
     * This both checks and arms the cooldown, so call it only right before acting. Called at tick
     * 100 with pause 40, it refuses until tick 140.
     */
    private static boolean bereit(Map<UUID, Long> karte, UUID id, long jetzt, long pause) {
        Long ab = karte.get(id);
        if (ab != null && jetzt < ab) return false;
        karte.put(id, jetzt + pause);
        return true;
    }

    /**
     * Prost: der Dörfler stößt an und antwortet. Das Stimmungs-Prost im Umkreis gibt es
     * je Spieler höchstens alle 200 Ticks, den Spruch je Dörfler alle 40 Ticks.
     */
    public static boolean zuprosten(ServerPlayer spieler, Villager v) {
        ServerLevel level = (ServerLevel) v.level();
        long jetzt = level.getGameTime();
        // It returns true even while cooling down, so the click is still consumed and the usual
        // villager handling does not run.
        if (!bereit(BEWOHNER_BEREIT, v.getUUID(), jetzt, 40L)) return true;

        anschauen(v, spieler);
        huepfen(v);
        level.playSound(null, v.blockPosition(),
            SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.NEUTRAL, 1.0f, 1.7f);
        level.playSound(null, v.blockPosition(),
            SoundEvents.VILLAGER_CELEBRATE, SoundSource.NEUTRAL, 0.8f, 1.0f);
        sagen(v, spruch(level, MitfeiernRegeln.Spruch.PROST, spieler.getName().getString()));

        // This per-player cooldown of 200 ticks is independent of the villager's 40-tick cooldown.
        if (bereit(STIMMUNG_BEREIT, spieler.getUUID(), jetzt, 200L)) {
            Feiern.prost(level, v.position());
        }
        return true;
    }

    /** Plauderei: nach Festphase und amtierendem König. */
    public static boolean plaudern(ServerPlayer spieler, Villager v) {
        ServerLevel level = (ServerLevel) v.level();
        // This shares BEWOHNER_BEREIT with zuprosten, so a toast and a chat share one 40-tick
        // cooldown per villager.
        if (!bereit(BEWOHNER_BEREIT, v.getUUID(), level.getGameTime(), 40L)) {
            return true;
        }
        anschauen(v, spieler);
        level.playSound(null, v.blockPosition(),
            SoundEvents.VILLAGER_AMBIENT, SoundSource.NEUTRAL, 1.0f, 1.0f);

        Festzustand z = Festablauf.lesen(level.getServer());
        Optional<String> koenig = KoenigsRegister.lesen(level.getServer())
            .amtierend().map(e -> e.name());
        Component text;
        // Outside the festival only the anticipation line is used. The king line comes about one
        // time in three, and only while a king is reigning.
        if (!z.aktiv()) {
            text = Component.translatable("mitfeiern.schuetzenfest.vorfreude");
        } else if (koenig.isPresent() && level.getRandom().nextInt(3) == 0) {
            text = spruch(level, MitfeiernRegeln.Spruch.KOENIG_PLAUSCH, koenig.get());
        } else {
            text = Component.translatable(
                MitfeiernRegeln.plausch(z.phase(), level.getRandom().nextInt(2)));
        }
        sagen(v, text);
        return true;
    }

    // ----- Zuruf aus der Ferne -------------------------------------------------------

    /** Stufe 0 nüchtern, 1 angeheitert, 2 besoffen. */
    private static int rausch(ServerPlayer p) {
        RauschRegeln.Stufe s = SpielerRausch.rausch(p).stufe();
        // This relies on the declaration order of Stufe: BESOFFEN or later gives 2, NUECHTERN
        // gives 0, and everything else gives 1.
        return s.compareTo(RauschRegeln.Stufe.BESOFFEN) >= 0 ? 2
            : s == RauschRegeln.Stufe.NUECHTERN ? 0 : 1;
    }

    private static boolean istKoenig(MinecraftServer server, Player p) {
        return KoenigsRegister.lesen(server).amtierend()
            .map(e -> e.koenig().equals(p.getUUID())).orElse(false);
    }

    /**
     * Ein ansprechbarer Bewohner innerhalb von 10 Blöcken ruft dem Spieler etwas zu.
     *
     * @return {@code true}, falls jemand gerufen hat.
     */
    public static boolean zurufen(ServerPlayer p) {
        ServerLevel level = p.level();
        double r = 10.0;
        // The box reaches 10 blocks sideways and 4 up and down around the player's block.
        List<Villager> nah = level.getEntitiesOfClass(Villager.class,
            new AABB(p.blockPosition()).inflate(r, 4, r),
            // Kein Zuruf durch Wände: nur, wer den Spieler sieht.
            v -> ansprechbar(v) && v.hasLineOfSight(p));
        if (nah.isEmpty()) return false;
        Villager v = nah.get(level.getRandom().nextInt(nah.size()));

        boolean koenig = istKoenig(level.getServer(), p);
        MitfeiernRegeln.Spruch art = MitfeiernRegeln.zuruf(koenig,
            Feiern.polonaiseOhne(p), rausch(p));
        anschauen(v, p);
        if (koenig) huepfen(v);
        sagen(v, spruch(level, art, p.getName().getString()));
        return true;
    }

    // ----- Verwettete Leistungen -----------------------------------------------------

    /** Um welche Art Stunt ihr wettet — Treffer und Hau zählen auf verschiedenen Ereignissen. */
    public enum Wettart { LUKAS, SCHIESSBUDE }

    /** Was der Bewohner vorgelegt hat: Treffer bei der Bude, Kraft beim Hammer. */
    record Wette(UUID bewohner, Wettart art, int vorgabe, long bis) { }

    private static final Map<UUID, Wette> WETTEN = new HashMap<>();

    /** Die Vorgabe der gerade offenen Wette des Spielers. */
    public static Optional<Integer> vorgabe(ServerPlayer p) {
        return Optional.ofNullable(WETTEN.get(p.getUUID())).map(Wette::vorgabe);
    }

    /** Ein Block dieser Art binnen 6 Blöcken Radius (±2 in der Höhe) — Amboss oder Theke. */
    private static Optional<BlockPos> suche(ServerLevel level, BlockPos mitte, Block block) {
        int r = 6;
        // The scan covers 13 × 5 × 13 = 845 positions and returns the first match. betweenClosed
        // reuses one mutable position, so it must be copied with immutable() before leaving the
        // loop.
        for (BlockPos q : BlockPos.betweenClosed(mitte.offset(-r, -2, -r), mitte.offset(r, 2, r))) {
            if (level.getBlockState(q).is(block)) return Optional.of(q.immutable());
        }
        return Optional.empty();
    }

    /**
     * Ein Bewohner in der Nähe fordert den Spieler heraus und legt eine Leistung vor.
     *
     * @return {@code true}, falls eine Wette angeboten wurde.
     */
    public static boolean herausfordern(ServerPlayer p) {
        ServerLevel level = p.level();
        // A player has at most one open bet. The coin flip returns false half the time, and tick
        // then tries a shout instead.
        if (WETTEN.containsKey(p.getUUID()) || level.getRandom().nextBoolean()) return false;

        // Wo er steht, zählt die Leistung: am Hammer oder an der Bude.
        Optional<BlockPos> amboss = suche(level, p.blockPosition(), KirmesBloecke.LUKAS_AMBOSS);
        // If both an anvil and a counter are near, the anvil wins. The counter is only searched
        // when no anvil is found.
        Optional<BlockPos> theke = amboss.isPresent() ? Optional.empty()
            : suche(level, p.blockPosition(), KirmesBloecke.SCHIESSBUDE_THEKE);
        if (amboss.isEmpty() && theke.isEmpty()) return false;

        double r = 10.0;
        List<Villager> nah = level.getEntitiesOfClass(Villager.class,
            new AABB(p.blockPosition()).inflate(r, 4, r),
            Mitfeiern::ansprechbar);
        if (nah.isEmpty()) return false;
        Villager v = nah.get(level.getRandom().nextInt(nah.size()));

        String spieler = p.getName().getString();
        // The bet stays open for 1800 ticks, which is 90 seconds at 20 ticks per second.
        long bis = level.getGameTime() + 1800L;
        anschauen(v, p);

        if (amboss.isPresent()) {
            int kraft = LukasAmbossBlock.dorfbewohnerHaut(level, amboss.get(), v, level.getRandom());
            // A negative strength opens no bet. The false result lets tick fall back to a shout.
            if (kraft < 0) return false;
            WETTEN.put(p.getUUID(), new Wette(v.getUUID(), Wettart.LUKAS, kraft, bis));
            sagen(v, spruch(level, MitfeiernRegeln.Spruch.HERAUSFORDERUNG_LUKAS,
                spieler, kraft, 2));
        } else {
            int schuss = KirmesConfig.aktuell().schussJeRunde();
            int treffer = MitfeiernRegeln.schiessbudenVorgabe(schuss, level.getRandom().nextDouble());
            WETTEN.put(p.getUUID(), new Wette(v.getUUID(), Wettart.SCHIESSBUDE, treffer, bis));
            sagen(v, spruch(level, MitfeiernRegeln.Spruch.HERAUSFORDERUNG_SCHIESSBUDE,
                spieler, treffer, schuss, 2));
        }
        return true;
    }

    /** Wertet die offene Wette nach Hau oder Schießrunde aus und verrechnet den Einsatz in Wertmarken. */
    public static void wetteAuswerten(ServerPlayer p, Wettart art, int ergebnis) {
        Wette w = WETTEN.get(p.getUUID());
        ServerLevel level = p.level();
        // A result of the other kind leaves the bet open. An expired bet is left here and removed
        // later by tick.
        if (w == null || w.art() != art || level.getGameTime() > w.bis()) return;
        // The bet is removed before the villager check, so if the villager is gone the bet ends
        // with no payout and no charge.
        WETTEN.remove(p.getUUID());

        if (!(level.getEntity(w.bewohner()) instanceof Villager v) || !v.isAlive()) return;
        anschauen(v, p);
        String spieler = p.getName().getString();
        int einsatz = 2;
        switch (MitfeiernRegeln.wette(ergebnis, w.vorgabe())) {
            case GEWONNEN -> {
                Wertmarken.gutschreiben(p, einsatz);
                huepfen(v);
                sagen(v, spruch(level, MitfeiernRegeln.Spruch.WETTE_GEWONNEN, spieler, einsatz));
            }
            case GLEICH -> sagen(v, spruch(level, MitfeiernRegeln.Spruch.WETTE_GLEICH, spieler));
            case VERLOREN -> {
                // Im Kreativmodus gilt der Einsatz als bezahlt.
                boolean bezahlt = p.getAbilities().instabuild || Wertmarken.abbuchen(p, einsatz);
                level.playSound(null, v.blockPosition(), SoundEvents.VILLAGER_YES, SoundSource.NEUTRAL, 1.0f, 1.0f);
                sagen(v, spruch(level, bezahlt ? MitfeiernRegeln.Spruch.WETTE_VERLOREN
                    : MitfeiernRegeln.Spruch.WETTE_PLEITE, spieler, einsatz));
            }
        }
    }

    // ----- Stangenjubel --------------------------------------------------------------

    private static final Map<Villager, Integer> JUBEL = new HashMap<>();

    private static void jubeln(ServerLevel level, Vec3 wo, double radius, int huepfer,
                               MitfeiernRegeln.Spruch art, String name) {
        List<Villager> alle = level.getEntitiesOfClass(Villager.class,
            new AABB(wo, wo)
                .inflate(radius, 8.0, radius),
            v -> v.isAlive() && !v.isSleeping());
        if (alle.isEmpty()) return;

        // Merging with max keeps the larger remaining hop count. A coronation's 4 hops are not cut
        // down by a later part falling with 1.
        for (Villager v : alle) JUBEL.merge(v, huepfer, Math::max);

        Villager rufer = alle.get(level.getRandom().nextInt(alle.size()));
        level.playSound(null, rufer.blockPosition(),
            SoundEvents.VILLAGER_CELEBRATE, SoundSource.NEUTRAL, 1.5f, 1.0f);
        // Babies hop along but never speak.
        if (!rufer.isBaby()) sagen(rufer, spruch(level, art, name));
    }

    private static void tick(MinecraftServer server) {
        long t = server.overworld().getGameTime();

        // This gives one hop every 12 ticks. A count of 4 yields 4 hops, and the entry is dropped
        // on the first pass after it reaches 0.
        if (t % 12L == 0 && !JUBEL.isEmpty()) {
            Iterator<Map.Entry<Villager, Integer>> it = JUBEL.entrySet().iterator();
            while (it.hasNext()) {
                var e = it.next();
                Villager v = e.getKey();
                // The map holds entity references, so dead or removed villagers must be dropped
                // here or they would linger.
                if (!v.isAlive() || v.isRemoved() || e.getValue() <= 0) {
                    it.remove();
                    continue;
                }
                huepfen(v);
                e.setValue(e.getValue() - 1);
            }
        }

        // Naming, bet cleanup and shouts run only every 100 ticks.
        if (t % 100L != 0) return;
        namenVergeben(server);
        // Verfallene Wetten räumen.
        WETTEN.values().removeIf(w -> t > w.bis());
        // Zurufe gibt es nur während des Festes.
        if (!Festablauf.lesen(server).aktiv()) return;

        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (p.isSpectator() || p.isSleeping()) continue;
            Long ab = ZURUF_BEREIT.get(p.getUUID());
            // On first sight a player is only scheduled, never shouted at, so shouts do not start
            // right on login or at festival start.
            if (ab == null) {
                ZURUF_BEREIT.put(p.getUUID(), t
                    + MitfeiernRegeln.zurufPause(p.getRandom().nextDouble()));
                continue;
            }
            // The timer advances only when something actually happened. Otherwise the player is
            // retried every 100 ticks until a villager is in range.
            if (t >= ab && (herausfordern(p) || zurufen(p))) {
                ZURUF_BEREIT.put(p.getUUID(), t
                    + MitfeiernRegeln.zurufPause(p.getRandom().nextDouble()));
            }
        }
    }

    private static final Map<UUID, Long> ZURUF_BEREIT = new HashMap<>();

    public static void register() {
        // Ansprechen: Prost mit Getränk, Plausch mit leerer Hand beim Schleichen
        UseEntityCallback.EVENT.register((spieler, level, hand, ziel, treffer) -> {
            // Only the main hand counts, so the second callback for the off hand does not fire
            // twice.
            if (hand != InteractionHand.MAIN_HAND || spieler.isSpectator()) return InteractionResult.PASS;
            if (!(ziel instanceof Villager v) || !ansprechbar(v)) return InteractionResult.PASS;
            // Alles andere bleibt beim gewöhnlichen Umgang mit Dorfbewohnern.
            boolean prost = spieler.getMainHandItem().getItem() instanceof GetraenkItem;
            boolean plausch = spieler.getMainHandItem().isEmpty() && spieler.isShiftKeyDown();
            if (!prost && !plausch) return InteractionResult.PASS;
            // On the client the interaction is claimed without running any logic. The checks above
            // are the same on both sides, so client and server agree on whether to claim it.
            if (level.isClientSide()) return InteractionResult.SUCCESS;
            if (!(spieler instanceof ServerPlayer sp)) return InteractionResult.PASS;

            return (prost ? zuprosten(sp, v) : plaudern(sp, v))
                ? InteractionResult.SUCCESS : InteractionResult.PASS;
        });

        // Fällt ein Teil vom Vogel, jubeln die Dörfler in der Nähe und hüpfen.
        VogelEvents.TEIL_ABGEFALLEN.register((schuetze, vogel, treffer) -> {
            if (vogel.level() instanceof ServerLevel level) {
                jubeln(level, vogel.position(), 24.0,
                    1, MitfeiernRegeln.Spruch.TEIL,
                    schuetze.getName().getString());
            }
        });

        // Bei der Krönung jubelt das Dorf im weiten Umkreis.
        Koenigswuerde.GEKROENT.register((server, koenig, historie) -> {
            if (koenig.level() instanceof ServerLevel level) {
                jubeln(level, koenig.position(), 48.0,
                    4, MitfeiernRegeln.Spruch.KROENUNG,
                    koenig.getName().getString());
            }
        });

        // Wetten auswerten
        KirmesEvents.LUKAS_GEHAUEN.register(
            (spieler, amboss, kraft) -> wetteAuswerten(spieler, Wettart.LUKAS, kraft));
        KirmesEvents.RUNDE_GESCHOSSEN.register(
            (spieler, treffer, schuss) -> wetteAuswerten(spieler, Wettart.SCHIESSBUDE, treffer));

        ServerTickEvents.END_SERVER_TICK.register(Mitfeiern::tick);
        // These static maps would otherwise outlive the server within the same process, and stale
        // UUIDs, entities and deadlines would carry over to the next world.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            BEWOHNER_BEREIT.clear();
            STIMMUNG_BEREIT.clear();
            ZURUF_BEREIT.clear();
            JUBEL.clear();
            WETTEN.clear();
        });
    }
}
