package io.github.galvoto.schuetzenfest.dorf;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.strassen.Punkt;
import io.github.galvoto.schuetzenfest.strassen.Strassennetz;
import io.github.galvoto.schuetzenfest.umzug.Route;
import io.github.galvoto.schuetzenfest.umzug.Wegpunkt;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * "Umzugsplan" eines Dorfes: eine Draufsicht auf das Dorf, auf der die Route des Umzugs gesetzt wird.
 * Menü-Logik und Payloads der Draufsicht.
 */
public final class UmzugsplanMenue {
    /** Umzugsplan wurde gespeichert. */
    public static final String GESPEICHERT = "dorf.schuetzenfest.umzugsplan.gespeichert";
    /** Der Umzugsplan wurde geleert und damit zurückgesetzt. */
    public static final String ZURUECKGESETZT = "dorf.schuetzenfest.umzugsplan.zurueckgesetzt";
    /** Ungültiger Umzugsplan – wurde nicht gespeichert. */
    public static final String UNGUELTIG = "dorf.schuetzenfest.umzugsplan.ungueltig";
    /** Dorfkarte wurde neu gezeichnet. */
    public static final String NEU_GEZEICHNET = "dorf.schuetzenfest.umzugsplan.neu_gezeichnet";

    /** Wie nah ein Ausgangs- oder Endpunkt an Markt- bzw. Paradeplatz liegen darf, um einzurasten. */
    static final double FEST_RADIUS = 8.0;

    /** Obergrenzen beim Einlesen der übertragenen Daten. */
    private static final int MAX_KNOTEN = 4096;
    private static final int MAX_LINIE = 4096;

    private UmzugsplanMenue() {
    }

    /** Schreibt ein Straßennetz in den Puffer (für die Karte). */
    static void netzSchreiben(FriendlyByteBuf buf, Strassennetz netz) {
        // The field order here must match netzLesen exactly: nodes as position then kind, and
        // edges as from, to, width, dirt-road flag, then their points.
        buf.writeVarInt(netz.knoten().size());
        for (Strassennetz.Knoten k : netz.knoten()) {
            punktSchreiben(buf, k.pos());
            buf.writeEnum(k.art());
        }
        buf.writeVarInt(netz.kanten().size());
        for (Strassennetz.Kante e : netz.kanten()) {
            buf.writeVarInt(e.von());
            buf.writeVarInt(e.nach());
            buf.writeVarInt(e.breite());
            buf.writeBoolean(e.feldweg());
            buf.writeVarInt(e.punkte().size());
            e.punkte().forEach(p -> punktSchreiben(buf, p));
        }
    }

    /** Liest ein Straßennetz wieder ein – nie mehr als {@value #MAX_KNOTEN} Knoten und {@value #MAX_LINIE} Kanten bzw. Linienpunkte je Kante. */
    static Strassennetz netzLesen(FriendlyByteBuf buf) {
        // The count is capped before the list is sized, so a large announced count cannot force a
        // large allocation.
        int nk = Math.min(buf.readVarInt(), MAX_KNOTEN);
        List<Strassennetz.Knoten> knoten = new ArrayList<>(nk);
        for (int i = 0; i < nk; i++) {
            // Java evaluates arguments left to right, so the position is read before the kind,
            // matching the order netzSchreiben writes them.
            knoten.add(new Strassennetz.Knoten(punktLesen(buf), buf.readEnum(Strassennetz.Art.class)));
        }
        int ne = Math.min(buf.readVarInt(), MAX_LINIE);
        List<Strassennetz.Kante> kanten = new ArrayList<>(ne);
        for (int i = 0; i < ne; i++) {
            int von = buf.readVarInt();
            int nach = buf.readVarInt();
            int breite = buf.readVarInt();
            boolean feldweg = buf.readBoolean();
            int np = Math.min(buf.readVarInt(), MAX_LINIE);
            List<Punkt> punkte = new ArrayList<>(np);
            for (int j = 0; j < np; j++) {
                punkte.add(punktLesen(buf));
            }
            // Kanten mit kaputten Endknoten lesen wir gar nicht erst ein
            if (von >= 0 && nach >= 0 && von < nk && nach < nk && punkte.size() >= 2) {
                kanten.add(new Strassennetz.Kante(von, nach, punkte, breite, feldweg));
            }
        }
        return new Strassennetz(knoten, kanten);
    }

    private static void punktSchreiben(FriendlyByteBuf buf, Punkt p) {
        buf.writeVarInt(p.x());
        buf.writeVarInt(p.y());
        buf.writeVarInt(p.z());
    }

    private static Punkt punktLesen(FriendlyByteBuf buf) {
        // Arguments are read left to right, so x, y and z come back in the order punktSchreiben
        // wrote them.
        return new Punkt(buf.readVarInt(), buf.readVarInt(), buf.readVarInt());
    }

    // ---------------------------------------------------------------- Server: Öffnen

    /** Öffnet die Draufsicht auf {@code dorf}. */
    public static void oeffnen(ServerPlayer spieler, Dorf dorf) {
        MinecraftServer server = spieler.level().getServer();
        ServerLevel level = server.overworld();
        // If the village has no road network, the empty network is sent.
        Strassennetz netz = Strassennetze.netz(level, dorf).orElse(Strassennetz.LEER);
        // Das Kartenbild wird getrennt angefordert, ohne Neuzeichnen zu erzwingen
        Dorfkarte.anfordern(spieler, dorf, false);
        ServerPlayNetworking.send(spieler, new Karte(dorf.zentrum(), dorf.name(),
            Dorfkarte.groesse(dorf), Dorfkarte.fassung(dorf.zentrum()), netz,
            Umzugsplaene.plan(server, dorf.zentrum()), automatisch(level, dorf),
            Schuetzendorf.darfAendern(spieler, dorf)));
    }

    /** Die automatisch berechnete Route des Dorfes als Blockpositionen, gekürzt auf {@value #MAX_KNOTEN} Punkte. */
    private static List<BlockPos> automatisch(ServerLevel level, Dorf dorf) {
        Optional<Route> route = DorfRouten.automatisch(level, dorf);
        List<BlockPos> p = route.map(r -> r.punkte().stream().map(Wegpunkt::pos).toList()).orElse(List.of());
        // This keeps the list within the MAX_KNOTEN cap the Karte reader applies. For example,
        // 5000 points are cut to the first 4096.
        return p.size() > MAX_KNOTEN ? p.subList(0, MAX_KNOTEN) : p;
    }

    // ---------------------------------------------------------------- Anfragen

    /**
     * Setzt Markt- und Paradeplatz als Start und Ziel der Route. Liegt der erste bzw. letzte Punkt höchstens
     * {@link #FEST_RADIUS} vom Platz entfernt, übernimmt er dessen Position und behält seine Station;
     * sonst wird der Platz vorn bzw. hinten angehängt. Leere Routen bleiben leer.
     */
    static List<Umzugsplan.Punkt> startUndZiel(List<Umzugsplan.Punkt> punkte, Optional<Punkt> markt,
                                                Optional<Punkt> parade) {
        // Returning here means an empty plan never gains market or parade points, so it can be
        // saved as empty.
        if (punkte.isEmpty()) return punkte;
        List<Umzugsplan.Punkt> neu = new ArrayList<>(punkte);
        markt.ifPresent(m -> {
            Umzugsplan.Punkt erster = neu.getFirst();
            // The distance is measured in x and z only. Offsets of 6 and 5 give about 7.81, which
            // snaps. Offsets of 6 and 6 give about 8.49, so the market square is added in front
            // instead.
            if (Math.hypot(erster.x() - m.x(), erster.z() - m.z()) <= FEST_RADIUS) {
                // The first point keeps its station and only takes over the square's coordinates.
                neu.set(0, new Umzugsplan.Punkt(m.x(), m.z(), erster.station()));
            } else {
                neu.addFirst(new Umzugsplan.Punkt(m.x(), m.z(), Umzugsplan.Station.KEINE));
            }
        });
        parade.ifPresent(p -> {
            Umzugsplan.Punkt letzter = neu.getLast();
            // With a single point that the market step may already have moved onto the market
            // square, snapping it again would overwrite the start. In that case the parade square
            // is appended, giving at least two points.
            if (neu.size() > 1 && Math.hypot(letzter.x() - p.x(), letzter.z() - p.z()) <= FEST_RADIUS) {
                neu.set(neu.size() - 1, new Umzugsplan.Punkt(p.x(), p.z(), letzter.station()));
            } else {
                neu.add(new Umzugsplan.Punkt(p.x(), p.z(), Umzugsplan.Station.KEINE));
            }
        });
        return neu;
    }

    private static Optional<Punkt> ort(Strassennetz netz, Strassennetz.Art art) {
        return netz.ort(art).map(i -> netz.knoten().get(i).pos());
    }

    /** Speichert den Umzugsplan und aktualisiert die Ansicht des Präsidenten. */
    private static void empfangen(Speichern s, ServerPlayer spieler) {
        MinecraftServer server = spieler.level().getServer();
        // Nur ein Dorf in Reichweite des Spielers wird angenommen
        Optional<Dorf> dorf = Schuetzendorf.lesen(server).dorfBei(s.zentrum());
        // A request for an unknown village, or one out of the player's reach, is ignored without
        // any message.
        if (dorf.isEmpty() || !PraesidentMenue.inReichweite(spieler, dorf.get()))
            return;
        if (!Schuetzendorf.darfAendern(spieler, dorf.get())) {
            spieler.sendSystemMessage(Component.translatable("dorf.schuetzenfest.keine_rechte")
                .withStyle(ChatFormatting.RED));
            return;
        }
        // Market and parade positions come from the stored road network for this centre. If none
        // is stored, the empty network is used.
        Strassennetz netz = Strassennetze.gespeichert(server.overworld(), s.zentrum()).orElse(Strassennetz.LEER);
        // Start und Ziel auf Markt- und Paradeplatz legen
        Umzugsplan plan = s.plan().mitPunkten(startUndZiel(s.plan().punkte(),
            ort(netz, Strassennetz.Art.MARKTPLATZ), ort(netz, Strassennetz.Art.PARADEPLATZ)));
        // Ein Plan mit genau einem Punkt ist keine Strecke und wird nicht gespeichert
        if (!plan.gueltigFuer(s.zentrum()) || plan.punkte().size() == 1) {
            spieler.sendSystemMessage(Component.translatable(UNGUELTIG).withStyle(ChatFormatting.RED));
            return;
        }
        // Before the stored plan is overwritten, the new plan is combined with it through
        // mitAufstellungenVon.
        Umzugsplan neu = plan.mitAufstellungenVon(Umzugsplaene.plan(server, s.zentrum()));
        Umzugsplaene.speichern(server, s.zentrum(), neu);
        // The message is chosen from the plan as sent. An empty submission stays empty and is
        // reported as a reset.
        spieler.sendSystemMessage(Component.translatable(s.plan().leer() ? ZURUECKGESETZT : GESPEICHERT)
            .withStyle(ChatFormatting.GREEN));
        // Frisch vom Server (inkl. Aufstellungen) öffnen
        oeffnen(spieler, dorf.get());
    }

    /** Zeichnet die Dorfkarte auf Anfrage neu. */
    private static void neuZeichnen(NeuZeichnen n, ServerPlayer spieler) {
        Optional<Dorf> dorf = Schuetzendorf.lesen(spieler.level().getServer()).dorfBei(n.zentrum());
        if (dorf.isEmpty() || !PraesidentMenue.inReichweite(spieler, dorf.get()))
            return;
        if (!Schuetzendorf.darfAendern(spieler, dorf.get())) {
            spieler.sendSystemMessage(Component.translatable("dorf.schuetzenfest.keine_rechte")
                .withStyle(ChatFormatting.RED));
            return;
        }
        // Passing true forces the map to be redrawn, after the same range and permission checks as
        // saving.
        Dorfkarte.anfordern(spieler, dorf.get(), true);
        spieler.sendSystemMessage(Component.translatable(NEU_GEZEICHNET).withStyle(ChatFormatting.GRAY));
    }

    static void register() {
        // Payload types are registered before the receivers that handle them.
        PayloadTypeRegistry.clientboundPlay().register(Karte.TYPE, Karte.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(Kartenbild.TYPE, Kartenbild.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(Speichern.TYPE, Speichern.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(NeuZeichnen.TYPE, NeuZeichnen.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(Speichern.TYPE,
            (s, context) -> empfangen(s, context.player()));
        ServerPlayNetworking.registerGlobalReceiver(NeuZeichnen.TYPE,
            (n, context) -> neuZeichnen(n, context.player()));
        Dorfkarte.register();
    }

    /** Server → Client: Öffnen der Draufsicht mit allem, was die Zeichnung braucht. */
    public record Karte(BlockPos zentrum, String name, int groesse, int fassung, Strassennetz netz,
                        Umzugsplan plan, List<BlockPos> automatisch, boolean darfAendern) implements CustomPacketPayload {
        public static final Type<Karte> TYPE = new Type<>(Schuetzenfest.id("umzugsplan_karte"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Karte> CODEC = StreamCodec.of(
            (buf, k) -> {
                buf.writeBlockPos(k.zentrum);
                // The name is limited to 256 characters on both sides.
                buf.writeUtf(k.name, 256);
                buf.writeVarInt(k.groesse);
                buf.writeVarInt(k.fassung);
                netzSchreiben(buf, k.netz);
                k.plan.schreiben(buf);
                buf.writeVarInt(k.automatisch.size());
                k.automatisch.forEach(buf::writeBlockPos);
                buf.writeBoolean(k.darfAendern);
            },
            buf -> {
                BlockPos zentrum = buf.readBlockPos();
                String name = buf.readUtf(256);
                // The size is clamped to 16..400, so 3 becomes 16 and 500 becomes 400. The
                // Kartenbild reader clamps the same way.
                int groesse = Math.clamp(buf.readVarInt(), 16, 400);
                int fassung = buf.readVarInt();
                Strassennetz netz = netzLesen(buf);
                Umzugsplan plan = Umzugsplan.lesen(buf);
                // wie beim Straßennetz mit einer harten Obergrenze
                int n = Math.min(buf.readVarInt(), MAX_KNOTEN);
                List<BlockPos> auto = new ArrayList<>(n);
                for (int i = 0; i < n; i++) {
                    auto.add(buf.readBlockPos());
                }
                // The flag is read last because it is written after the list.
                return new Karte(zentrum, name, groesse, fassung, netz, plan, auto, buf.readBoolean());
            });

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Client → Server: Bitte, die Dorfkarte neu zu zeichnen. */
    public record NeuZeichnen(BlockPos zentrum) implements CustomPacketPayload {
        public static final Type<NeuZeichnen> TYPE = new Type<>(Schuetzenfest.id("umzugsplan_neu_zeichnen"));
        public static final StreamCodec<RegistryFriendlyByteBuf, NeuZeichnen> CODEC = StreamCodec.of(
            (buf, p) -> buf.writeBlockPos(p.zentrum),
            buf -> new NeuZeichnen(buf.readBlockPos()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Server → Client: das gepackte Kartenbild des Dorfes. */
    public record Kartenbild(BlockPos zentrum, int fassung, int groesse, byte[] gepackt) implements CustomPacketPayload {
        public static final Type<Kartenbild> TYPE = new Type<>(Schuetzenfest.id("umzugsplan_kartenbild"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Kartenbild> CODEC = StreamCodec.of(
            (buf, k) -> {
                buf.writeBlockPos(k.zentrum);
                buf.writeVarInt(k.fassung);
                buf.writeVarInt(k.groesse);
                buf.writeByteArray(k.gepackt);
            },
            buf -> new Kartenbild(buf.readBlockPos(), buf.readVarInt(), Math.clamp(buf.readVarInt(), 16, 400),
                buf.readByteArray(161024)));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Client → Server: der gesetzte Umzugsplan – vom Server gegen das eigene Dorf geprüft. */
    public record Speichern(BlockPos zentrum, Umzugsplan plan) implements CustomPacketPayload {
        public static final Type<Speichern> TYPE = new Type<>(Schuetzenfest.id("umzugsplan_speichern"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Speichern> CODEC = StreamCodec.of(
            (buf, s) -> {
                buf.writeBlockPos(s.zentrum);
                s.plan.schreiben(buf);
            },
            buf -> new Speichern(buf.readBlockPos(), Umzugsplan.lesen(buf)));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
