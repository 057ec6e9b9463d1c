/*
 * Keeps the currently valid club colours in one volatile static field that several sources share.
 * The field is loaded from the config folder when the server starts, sent to each player who
 * joins, and replaced and broadcast to all online players by the reload command. einfaerben reads
 * the same field to dye item stacks. register wires up the payload type, events and command, so it
 * has to run before the server starts.
 */
package io.github.galvoto.schuetzenfest.farben;

import java.nio.file.Path;

/**
 * Serverseite der Vereinsfarben: laden, an alle Spieler schicken, und den
 * {@code /schuetzenfest vereinsfarben neuladen}-Befehl.
 */
public final class VereinsfarbenServer {
    /**
     * Translation key for the reload feedback; it receives the main and second colour as hex text,
     * in that order.
     */
    public static final String NEU_GELADEN = "commands.schuetzenfest.vereinsfarben.neu_geladen";

    /** Die gerade gültigen Farben; neue Spieler bekommen sie beim Beitritt. */
    private static volatile Vereinsfarben aktuell = Vereinsfarben.STANDARD;

    private VereinsfarbenServer() {
    }

    public static Path konfigOrdner() {
        // Both server start and the reload command read the file from this subfolder of the Fabric
        // config directory.
        return net.fabricmc.loader.api.FabricLoader.getInstance().getConfigDir().resolve("schuetzenfest");
    }

    public static Vereinsfarben aktuell() {
        return aktuell;
    }

    public static void setzen(net.minecraft.server.MinecraftServer server, Vereinsfarben farben) {
        // The field is set before sending, so players who join later also get the new colours;
        // with a null server only the field changes.
        aktuell = farben;
        if (server != null) {
            VereinsfarbenPayload payload = new VereinsfarbenPayload(farben);
            for (net.minecraft.server.level.ServerPlayer spieler
                    : net.fabricmc.fabric.api.networking.v1.PlayerLookup.all(server)) {
                // One payload instance is sent to every online player.
                net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(spieler, payload);
            }
        }
    }

    /**
     * Färbt ein Leder in der Vereinsfarbe der angegebenen Rolle; ein schon
     * passend gefärbter Stack bleibt unverändert.
     */
    public static void einfaerben(net.minecraft.world.item.ItemStack stack, Vereinsfarben.Rolle rolle) {
        // Reads the shared field once, so a reload happening at the same time cannot mix two
        // colour sets within one call.
        int farbe = aktuell.farbe(rolle);
        net.minecraft.world.item.component.DyedItemColor bisher =
                stack.get(net.minecraft.core.component.DataComponents.DYED_COLOR);
        // The component is written only when it is absent or differs; for example, an existing
        // 0x2E6B3A with a main colour of 0x2E6B3A leaves the stack untouched.
        if (bisher == null || bisher.rgb() != farbe) {
            stack.set(net.minecraft.core.component.DataComponents.DYED_COLOR,
                    new net.minecraft.world.item.component.DyedItemColor(farbe));
        }
    }

    public static void register() {
        // The payload type has to be registered before any send, otherwise sending it fails.
        net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry.clientboundPlay()
                .register(VereinsfarbenPayload.TYPE, VereinsfarbenPayload.CODEC);

        net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents.SERVER_STARTING
                .register(server -> aktuell = VereinsfarbenKonfig.laden(konfigOrdner()));

        net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents.JOIN
                .register((handler, sender, server) -> sender.sendPacket(new VereinsfarbenPayload(aktuell)));

        // Builds /schuetzenfest vereinsfarben neuladen, which only sources with gamemaster
        // permission level can run.
        net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback.EVENT.register(
                (dispatcher, registryAccess, environment) -> dispatcher.register(
                        net.minecraft.commands.Commands.literal("schuetzenfest")
                                .then(net.minecraft.commands.Commands.literal("vereinsfarben")
                                        .then(net.minecraft.commands.Commands.literal("neuladen")
                                                .requires(net.minecraft.commands.Commands.hasPermission(
                                                        net.minecraft.commands.Commands.LEVEL_GAMEMASTERS))
                                                .executes(ctx -> {
                                                    // A broken file yields STANDARD, and that fallback
                                                    // is applied and broadcast like any other result.
                                                    Vereinsfarben farben = VereinsfarbenKonfig.laden(konfigOrdner());
                                                    setzen(ctx.getSource().getServer(), farben);
                                                    // The true flag also lets the feedback be broadcast
                                                    // to other operators.
                                                    ctx.getSource().sendSuccess(() -> net.minecraft.network.chat.Component
                                                            .translatable(NEU_GELADEN,
                                                                    Vereinsfarben.alsHex(farben.hauptfarbe()),
                                                                    Vereinsfarben.alsHex(farben.zweitfarbe())),
                                                            true);
                                                    // Reports one success to Brigadier.
                                                    return 1;
                                                })))));
    }
}
