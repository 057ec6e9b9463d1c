package io.github.galvoto.schuetzenfest.client.kirmes;

import io.github.galvoto.schuetzenfest.ModSounds;
import io.github.galvoto.schuetzenfest.client.musik.EigeneLiederClient;
import io.github.galvoto.schuetzenfest.festabend.lieder.EigeneLieder;
import io.github.galvoto.schuetzenfest.kirmes.AutoscooterKulisseEntity;
import io.github.galvoto.schuetzenfest.kirmes.AutoscooterWagen;
import io.github.galvoto.schuetzenfest.kirmes.Fahrgeschaeft;
import io.github.galvoto.schuetzenfest.kirmes.KirmesMusik;
import io.github.galvoto.schuetzenfest.kirmes.musik.KirmesListen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.OptionalDouble;
import java.util.Set;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Die Musik der Fahrgeschäfte — clientseitig gemischt: je Fahrgeschäft entscheidet die
 * festgelegte Liste, welches Stück gerade spielt; welche Quellen der Spieler hört,
 * bestimmt {@link KirmesMusik#auswahl}.
 */
public final class KirmesMusikClient {

    /** Wie oft (in Ticks) nach den Quellen gesehen wird. */
    private static final int SUCH_TAKT = 10;

    /** Laufende Stücke je Fahrgeschäft. */
    private static final Map<Integer, FahrmusikKlang> AKTIV = new HashMap<>();
    /** Spielzeit, zu der ein Stück an seiner Quelle gestartet wurde. */
    private static final Map<Integer, Long> START = new HashMap<>();

    /** Ticks, die vom Start abgezogen werden, bevor die Musikzeit zählt. */
    private static final int ANLAUF_TICKS = 4;

    private static int takt;

    /** Mindestrest eines Stücks in Millisekunden, damit es noch gestartet wird. */
    private static final long REST_MINDESTENS = 3000L;

    private KirmesMusikClient() {
    }

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(KirmesMusikClient::tick);
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            AKTIV.clear();
            START.clear();
        });
    }

    /**
     * Wie viel des Stücks an dieser Quelle schon gespielt hat: die Zeit seit dem Start,
     * abzüglich des Anlaufs.
     *
     * @return Musikticks im Stück, oder leer, wenn an dieser Quelle keine Musik (mehr) spielt
     */
    public static OptionalDouble musikTicks(int entityId, long spielzeit, float teilTick) {
        Long start = START.get(entityId);
        FahrmusikKlang klang = AKTIV.get(entityId);
        if (start == null || klang == null || klang.isStopped()) return OptionalDouble.empty();
        // Example: started at 100, game time 104, partial tick 0.5 gives 104 - 100 - 4 + 0.5 =
        // 0.5; during the first four ticks the value is held at 0.
        return OptionalDouble.of(Math.max(0f, spielzeit - start - ANLAUF_TICKS + teilTick));
    }

    /** Eine Quelle: Entity, Stück und Ort des Klangs. */
    private record Quelle(Entity entity, KirmesMusik.Stueck stueck, Supplier<Vec3> ort) {
    }

    private static void tick(Minecraft mc) {
        ClientLevel level = mc.level;
        // Without a world or player every record is dropped, so nothing stale is carried into the
        // next world.
        if (level == null || mc.player == null) {
            AKTIV.clear();
            START.clear();
            return;
        }
        // Counts every client tick but searches only every 10th; the music in between is left as
        // it is.
        if (++takt % SUCH_TAKT != 0) return;

        // Was nicht mehr klingt, fällt raus.
        AKTIV.values().removeIf(AbstractTickableSoundInstance::isStopped);
        // Start times are kept only for sources that still sound, so musikTicks goes empty once a
        // sound has stopped.
        START.keySet().retainAll(AKTIV.keySet());

        Vec3 hoerer = mc.player.getEyePosition();
        // Bis zur größten Reichweite plus Spielraum; zu weit entfernte scheiden in der Auswahl aus.
        double weite = KirmesMusik.groessteReichweite() + 4.0 + 16.0;
        AABB umkreis = AABB.ofSize(hoerer, weite * 2, weite * 2, weite * 2);

        Map<Integer, Quelle> quellen = new HashMap<>();

        // Eingeschaltete Fahrgeschäfte sind ihre eigene Quelle.
        for (Fahrgeschaeft f : level.getEntitiesOfClass(Fahrgeschaeft.class, umkreis, Fahrgeschaeft::an)) {
            // Keyed by entity id, so each ride appears at most once; its sound position follows
            // the ride as it moves.
            KirmesMusik.fuer(name(f)).ifPresent(s ->
                    quellen.put(f.getId(), new Quelle(f, s, () -> f.position().add(0, s.hoehe(), 0))));
        }

        // Der Autoscooter spielt nur, solange in seiner Halle ein Wagen gefahren wird.
        KirmesMusik.fuer("autoscooter").ifPresent(s -> {
            // The bumper-car hall is keyed by its backdrop's id, so each hall is one source
            // however many cars drive.
            for (AutoscooterKulisseEntity kulisse : level.getEntitiesOfClass(AutoscooterKulisseEntity.class, umkreis)) {
                AABB halle = autoscooterHalle(kulisse);
                if (level.getEntitiesOfClass(AutoscooterWagen.class, halle, Entity::isVehicle).isEmpty()) continue;
                // Der Klang sitzt fest über der Hallenmitte.
                Vec3 mitte = halle.getCenter();
                // Computed once here; the supplier hands out this same fixed point.
                Vec3 ort = new Vec3(mitte.x, kulisse.getY() + s.hoehe(), mitte.z);
                quellen.put(kulisse.getId(), new Quelle(kulisse, s, () -> ort));
            }
        });

        // Festlegen, was jede Quelle spielen darf.
        List<KirmesMusik.Kandidat> kandidaten = new ArrayList<>();
        for (Map.Entry<Integer, Quelle> e : quellen.entrySet()) {
            Quelle q = e.getValue();
            // The riding flag is true only when the player sits on this very entity; the last flag
            // tells the selection whether the source already plays.
            kandidaten.add(new KirmesMusik.Kandidat(
                    e.getKey(), q.stueck(),
                    hoerer.distanceTo(q.ort().get()),
                    mc.player.getVehicle() == q.entity(),
                    AKTIV.containsKey(e.getKey())));
        }

        Set<Integer> spielen = new HashSet<>();
        for (KirmesMusik.Kandidat k : KirmesMusik.auswahl(kandidaten)) spielen.add(k.id());

        // Die Spur, die jede gewählte Quelle gerade spielen soll.
        Map<Integer, KirmesListen.Spur> spuren = new HashMap<>();
        for (Integer id : spielen) spuren.put(id, spur(quellen.get(id).stueck()));

        // Ein Klang mit anderer Kennung als seine Spur wird sofort angehalten; die übrigen
        // erfahren, ob sie weiterspielen sollen.
        for (Map.Entry<Integer, FahrmusikKlang> e : AKTIV.entrySet()) {
            KirmesListen.Spur soll = spuren.get(e.getKey());
            // A source that was not chosen has no track here and is only told to stop playing, not
            // stopped at once.
            if (soll != null && !soll.kennung().equals(e.getValue().kennung)) {
                mc.getSoundManager().stop(e.getValue());
                e.getValue().soll(false);
            } else {
                e.getValue().soll(spielen.contains(e.getKey()));
            }
        }

        // Angehaltene Klänge geben ihren Eintrag frei.
        AKTIV.entrySet().removeIf(e -> {
            KirmesListen.Spur soll = spuren.get(e.getKey());
            return soll != null && !soll.kennung().equals(e.getValue().kennung);
        });

        // Neue Stücke starten an der Stelle ihrer Spur.
        for (Integer id : spielen) {
            // A source that already sounds is never restarted, even if its track has moved on.
            if (AKTIV.containsKey(id)) continue;
            Quelle q = quellen.get(id);
            KirmesListen.Spur spur = spuren.get(id);

            // Zu wenig Rest: gar nicht erst anfangen.
            if (spur.restMillis() < REST_MINDESTENS) continue;

            // The song name is stored as the sound's identifier and compared with the track's
            // identifier on later searches.
            FahrmusikKlang klang = spur.eigenesStueck()
                    ? new FahrmusikKlang(q.entity(), q.stueck(), ModSounds.kirmesMusik(q.stueck()), q.ort(),
                    "", spur.abMillis())
                    : new FahrmusikKlang(q.entity(), q.stueck(), EigeneLieder.klang(spur.lied()), q.ort(),
                            spur.lied(), spur.abMillis());
            mc.getSoundManager().play(klang);
            AKTIV.put(id, klang);
            // Start time in game ticks; musikTicks counts from here.
            START.put(id, level.getGameTime());
        }
    }

    /** Eine eingelegte Liste, deren Stück da ist, spielt; sonst das eigene Stück. */
    private static KirmesListen.Spur spur(KirmesMusik.Stueck stueck) {
        // Falls back to the ride's own piece when no list is set or the listed song is not present
        // on this client.
        return KirmesListenClient.spur(stueck.fahrgeschaeft())
                .filter(s -> s.eigenesStueck() || EigeneLiederClient.vorhanden(s.lied()))
                .orElse(EIGENES);
    }

    /** Keine Liste oder Lied nicht vorhanden: das eigene Stück gilt. */
    private static final KirmesListen.Spur EIGENES =
            new KirmesListen.Spur(null, 0L, Long.MAX_VALUE, 0L);

    private static String name(Entity entity) {
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        // Types from other namespaces map to the empty name.
        return "schuetzenfest".equals(id.getNamespace()) ? id.getPath() : "";
    }

    /** Die Halle, in der die Wagen fahren — vor der Kulisse in ihrer Blickrichtung. */
    private static AABB autoscooterHalle(AutoscooterKulisseEntity kulisse) {
        Direction vorwaerts = Direction.fromYRot(kulisse.getYRot());
        double halbeTiefe = 10.0;
        // Hall centre is 10 blocks ahead of the backdrop, in the direction it faces.
        Vec3 mitte = kulisse.position().add(vorwaerts.getStepX() * halbeTiefe, 0,
                vorwaerts.getStepZ() * halbeTiefe);
        boolean entlangX = vorwaerts.getAxis() == Direction.Axis.X;
        // 20 blocks along the facing, 14 across, plus 1 on each side. Example: facing along Z
        // gives 16 by 22 blocks, from 1 below to 4 above the backdrop.
        double halbX = (entlangX ? 20 : 14) / 2.0 + 1;
        double halbZ = (entlangX ? 14 : 20) / 2.0 + 1;
        return new AABB(mitte.x - halbX, mitte.y - 1, mitte.z - halbZ,
                mitte.x + halbX, mitte.y + 4, mitte.z + halbZ);
    }
}
