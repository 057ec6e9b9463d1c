/*
 * Works out which club colours apply at a place and sends the villages' own colours to clients.
 * Each village with its own colours becomes an Eintrag holding its centre, colours and an enlarged
 * grounds rectangle. The list of entries goes out as a Payload when a player joins, and to all
 * players whenever geaendert finds the list differs between two registry states. bei uses a
 * village's colours only in the server overworld and otherwise returns the server's current
 * colours. register must run before any send so that the payload type has its codec.
 */
package io.github.galvoto.schuetzenfest.dorf;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.farben.Vereinsfarben;
import io.github.galvoto.schuetzenfest.farben.VereinsfarbenServer;
import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * Die Vereinsfarben der Schützendörfer, bis zum Client.
 */
public final class DorfFarben {

    private DorfFarben() {
    }

    /**
     * Wo ein Dorf wie gefärbt ist.
     *
     * <p>Rund um das Zentrum, und auf dem ganzen Festgelände.</p>
     */
    public record Eintrag(BlockPos zentrum, Vereinsfarben farben,
        BlockPos von, BlockPos bis) {

        /**
         * Field order here is the wire order, and both sides use this codec, so reordering changes
         * the packet format.
         */
        static final StreamCodec<ByteBuf, Eintrag> CODEC = StreamCodec
            .composite(
                BlockPos.STREAM_CODEC, Eintrag::zentrum,
                Vereinsfarben.STREAM_CODEC, Eintrag::farben,
                BlockPos.STREAM_CODEC, Eintrag::von,
                BlockPos.STREAM_CODEC, Eintrag::bis,
                Eintrag::new
            );

        public boolean umfasst(int x, int z) {
            long dx = x - zentrum.getX();
            long dz = z - zentrum.getZ();
            // A circle of radius 300 in x and z, ignoring y; squaring in long avoids int overflow.
            // Example: dx 300, dz 0 gives 90000, which is inside; dx 212, dz 213 gives 90313,
            // which is outside.
            return dx * dx + dz * dz <= 300L * 300L;
        }

        public boolean aufGelaende(int x, int z) {
            // Both bounds are inclusive and y is ignored.
            return x >= von.getX() && x <= bis.getX()
                && z >= von.getZ() && z <= bis.getZ();
        }
    }

    /**
     * The grounds grow by 96 blocks on each horizontal side, so a festwiese from (0,64,0) to
     * (40,64,40) yields (-96,64,-96) to (136,64,136). Without a festwiese both corners equal the
     * centre.
     */
    static Eintrag eintrag(Dorf d, Vereinsfarben f) {
        var von = d.festwiese()
            .map(w -> w.von().offset(-96, 0, -96))
            .orElse(d.zentrum());
        var bis = d.festwiese()
            .map(w -> w.bis().offset(96, 0, 96))
            .orElse(d.zentrum());
        return new Eintrag(d.zentrum(), f, von, bis);
    }

    public record Payload(List<Eintrag> eintraege) implements CustomPacketPayload {
        public static final Type<Payload> TYPE =
            new Type<>(Schuetzenfest.id("dorf_farben"));

        public static final StreamCodec<ByteBuf, Payload> CODEC = Eintrag.CODEC.apply(ByteBufCodecs.list())
            .map(Payload::new, Payload::eintraege);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Die Farben, die an einem Ort zu tragen sind.
     *
     * <p>Nur in der Überwelt zählt das Dorf am Ort; sonst gelten die
     * aktuellen Farben des Servers.</p>
     */
    public static Vereinsfarben bei(Level level, BlockPos pos) {
        if (level instanceof ServerLevel serverLevel
            && level.dimension() == Level.OVERWORLD) {
            // When no village is found, null passes to von, which falls back to the server
            // colours.
            return von(Schuetzendorf.lesen(serverLevel.getServer())
                .dorfUm(pos).orElse(null));
        }

        return VereinsfarbenServer.aktuell();
    }

    public static Vereinsfarben von(Dorf dorf) {
        // Both a null village and a village without its own colours give the server's current
        // colours.
        return dorf == null
            ? VereinsfarbenServer.aktuell()
            : dorf.einstellungen().farben().orElse(VereinsfarbenServer.aktuell());
    }

    static List<Eintrag> eintraege(DorfRegister register) {
        List<Eintrag> liste = new ArrayList<>();
        for (Dorf d : register.doerfer()) {
            // Villages without their own colours are left out of the list.
            d.einstellungen().farben().ifPresent(f -> liste.add(eintrag(d, f)));
        }
        return liste;
    }

    /**
     * Schickt die Farben an alle, wenn sich eine geändert hat.
     */
    static void geaendert(MinecraftServer server, DorfRegister vorher,
                          DorfRegister nachher) {
        var neu = eintraege(nachher);
        // The records compare field by field, so equal lists cause no send.
        if (neu.equals(eintraege(vorher))) {
            return;
        }

        // Every online player receives the whole list, not only the changes.
        var payload = new Payload(neu);
        for (var spieler : PlayerLookup.all(server)) {
            ServerPlayNetworking.send(spieler, payload);
        }
    }

    public static void register() {
        PayloadTypeRegistry.clientboundPlay().register(Payload.TYPE, Payload.CODEC);

        // A joining player gets the full current list at once, since they missed earlier
        // broadcasts.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
            sender.sendPacket(new Payload(eintraege(Schuetzendorf.lesen(server)))));
    }
}
