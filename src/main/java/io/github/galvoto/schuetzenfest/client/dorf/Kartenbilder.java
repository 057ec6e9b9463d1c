package io.github.galvoto.schuetzenfest.client.dorf;

import com.mojang.blaze3d.platform.NativeImage;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.dorf.UmzugsplanMenue;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.MapColor;

/**
 * Die Umzugsplan-Kartenbilder auf dem Client: der Server schickt gepackte Bilder, wir
 * entpacken sie in Texturen. Abgeholt wird ein Bild ueber den Kartenmittelpunkt.
 */
public final class Kartenbilder {

    /**
     * Ein empfangenes Bild mit seiner Fassung, Groesse und Textur.
     */
    public record Bild(int fassung, int groesse, Identifier textur) {
    }

    /** Zentrum jedes Plans zu seinem Bild. */
    private static final Map<BlockPos, Bild> BILDER = new HashMap<>();

    private Kartenbilder() {
    }

    /** Das Bild eines Planes, sobald der Server es geschickt hat. */
    public static Optional<Bild> bild(BlockPos zentrum) {
        return Optional.ofNullable(BILDER.get(zentrum));
    }

    /** Entpackt ein empfangenes Bild und legt es als Textur ab. */
    private static void empfangen(UmzugsplanMenue.Kartenbild k, Minecraft mc) {
        int n = k.groesse();
        // One map colour id per pixel, row by row along z, so exactly n*n bytes are expected.
        byte[] farben = entpacken(k.gepackt(), n * n);
        if (farben == null) {
            Schuetzenfest.LOGGER.warn("Kartenbild von {} ließ sich nicht entpacken", k.zentrum());
            return;
        }
        NativeImage bild = new NativeImage(n, n, false);
        for (int z = 0; z < n; z++) {
            for (int x = 0; x < n; x++) {
                // The mask reads the byte as 0 to 255; without it, ids above 127 would turn
                // negative.
                int f = farben[z * n + x] & 0xFF;
                bild.setPixel(x, z, f == 0
                        ? 0xFF202020 // ohne Kartenfarbe: dunkle Standard-Farbe
                        : 0xFF000000 | MapColor.getColorFromPackedId(f));
            }
        }
        Identifier id = Schuetzenfest.id(
                "umzugskarte/" + name(k.zentrum()));
        // The texture id depends only on the centre, so the old texture under the same id is
        // released before the new one is registered.
        freigeben(k.zentrum()); // ein neues Bild verdraengt das alte, Textur sauber loesen
        var textur = new DynamicTexture(() -> "Schützenfest Umzugskarte", bild);
        mc.getTextureManager().register(id, textur);
        // The key is stored immutable so that a position changed later cannot break the map
        // lookup.
        BILDER.put(k.zentrum().immutable(), new Bild(k.fassung(), n, id));
    }

    /** Texturname aus der Zentrumsposition, Minuszeichen als 'm'. */
    private static String name(BlockPos p) {
        // For example, (-12, 64, -5) becomes "m12_64_m5".
        return (p.getX() + "_" + p.getY() + "_" + p.getZ()).replace('-', 'm');
    }

    /** Die alte Textur loesen, wenn ein neues Bild kommt. */
    private static void freigeben(BlockPos zentrum) {
        Bild alt = BILDER.remove(zentrum);
        if (alt != null) {
            Minecraft.getInstance().getTextureManager().release(alt.textur());
        }
    }

    /** Deflate-entpacken, exakt die erwartete Laenge, sonst {@code null}. */
    static byte[] entpacken(byte[] gepackt, int laenge) {
        Inflater i = new Inflater();
        try {
            i.setInput(gepackt);
            byte[] roh = new byte[laenge];
            int gelesen = 0;
            while (gelesen < laenge && !i.finished()) {
                int n = i.inflate(roh, gelesen, laenge - gelesen);
                // With no output and no way to get more, the loop would otherwise never end.
                // Truncated data or data that needs a dictionary ends up as null.
                if (n == 0 && (i.needsInput() || i.needsDictionary())) {
                    break;
                }
                gelesen += n;
            }
            // Output shorter than expected counts as a failure.
            return gelesen == laenge ? roh : null;
        } catch (DataFormatException e) {
            return null;
        } finally {
            // Frees the inflater's native memory on every path, including errors.
            i.end();
        }
    }

    static void register() {
        ClientPlayNetworking.registerGlobalReceiver(UmzugsplanMenue.Kartenbild.TYPE, (k, context) -> {
            empfangen(k, context.client());
        });
        // Welt weg, Texturen weg, sauber aufraeumen
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> client.execute(() -> {
            // The keys are copied first because freigeben removes entries from BILDER while the
            // loop runs.
            for (BlockPos z : BILDER.keySet().toArray(BlockPos[]::new)) {
                freigeben(z);
            }
        }));
    }
}
