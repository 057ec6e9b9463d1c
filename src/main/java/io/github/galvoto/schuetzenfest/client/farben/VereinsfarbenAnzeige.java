package io.github.galvoto.schuetzenfest.client.farben;

import io.github.galvoto.schuetzenfest.dorf.DorfFarben;
import io.github.galvoto.schuetzenfest.farben.Vereinsfarben;
import io.github.galvoto.schuetzenfest.farben.VereinsfarbenPayload;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.core.BlockPos;

/**
 * Was der Client von den Vereinsfarben weiss: die gerade aktuellen plus die Eintraege der
 * Doerfer. Beides schickt der Server.
 */
public final class VereinsfarbenAnzeige {
    private VereinsfarbenAnzeige() {}

    /** Die Farben, die gerade gelten. */
    private static volatile Vereinsfarben aktuell = Vereinsfarben.STANDARD;

    /** Die Doerfer mit ihren Farben, wie der Server sie schickt (leer bis dahin). */
    private static volatile List<DorfFarben.Eintrag> doerfer = List.of();

    public static Vereinsfarben aktuell() {
        return aktuell;
    }

    /**
     * Welche Farben an {@code pos} gelten: die des Dorfes, das {@code pos} umfasst, sonst die des
     * ersten Dorfes, auf dessen Gelaende {@code pos} liegt, sonst {@link #aktuell}.
     */
    public static Vereinsfarben bei(BlockPos pos) {
        // All entries are tried for umfasst before any for aufGelaende, so a later village
        // containing pos beats an earlier one that merely has it on its Gelaende.
        for (DorfFarben.Eintrag e : doerfer) {
            if (e.umfasst(pos.getX(), pos.getZ())) return e.farben();
        }
        for (DorfFarben.Eintrag e : doerfer) {
            if (e.aufGelaende(pos.getX(), pos.getZ())) return e.farben();
        }
        return aktuell;
    }

    /**
     * Both fields are only ever replaced as a whole, never changed in place, so a reader always
     * iterates one complete list.
     */
    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(VereinsfarbenPayload.TYPE,
                (payload, ctx) -> aktuell = payload.farben());
        // Stored as an unmodifiable copy, so the payload's list cannot change it afterwards.
        ClientPlayNetworking.registerGlobalReceiver(DorfFarben.Payload.TYPE,
                (payload, ctx) -> doerfer = List.copyOf(payload.eintraege()));
        // Nach dem Trennen keine alten Farben behalten.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            aktuell = Vereinsfarben.STANDARD;
            doerfer = List.of();
        });
    }
}
