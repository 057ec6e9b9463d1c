/*
 * Relays a DJ's microphone through voice chat to the desk's speakers and to the listeners in the
 * tent. When the voice chat server starts, the plugin registers a volume category. It handles each
 * microphone packet from a sender who is not in a group and not whispering, and for whom
 * DjMikrofon returns a target. That packet is copied to one static channel per tent listener and
 * one located channel per speaker position. Channels are created on first use and cached in
 * kanaele under string keys. A callback given to DjMikrofon removes those keys again for one desk.
 */
package io.github.galvoto.schuetzenfest.festabend.voicechat;

import de.maxhenkel.voicechat.api.Position;
import de.maxhenkel.voicechat.api.VoicechatApi;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.audiochannel.AudioChannel;
import de.maxhenkel.voicechat.api.audiochannel.LocationalAudioChannel;
import de.maxhenkel.voicechat.api.audiochannel.StaticAudioChannel;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;

import io.github.galvoto.schuetzenfest.festabend.DjMikrofon;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.phys.Vec3;

/**
 * Leitet das Mikrofon des DJs auf die Lautsprecher des Pults und an die Spieler im Festzelt um.
 */
public final class DjPultVoicechatPlugin implements VoicechatPlugin {

    /** Volumen-Kategorie für den Ton vom DJ-Pult. */
    static final String KATEGORIE = "festzelt_dj";

    /** Kanäle nach Pult, Sender und Empfänger bzw. Lautsprecher. */
    private final Map<String, AudioChannel> kanaele = new ConcurrentHashMap<>();

    @Override
    public String getPluginId() {
        return "schuetzenfest";
    }

    @Override
    public void initialize(VoicechatApi api) {
        // Rückruf je Pult: verwirft alle Kanäle dieses Pults
        DjMikrofon.verfuegbarMachen(pult -> kanaele.keySet().removeIf(k -> k.startsWith(pult + "#")));
    }

    @Override
    public void registerEvents(EventRegistration registration) {
        registration.registerEvent(VoicechatServerStartedEvent.class, this::serverGestartet);
        registration.registerEvent(MicrophonePacketEvent.class, this::mikrofon);
    }

    /**
     * Registers the category that every channel created below is assigned through setCategory.
     */
    private void serverGestartet(VoicechatServerStartedEvent event) {
        VoicechatServerApi api = event.getVoicechat();
        api.registerVolumeCategory(api.volumeCategoryBuilder()
            .setId(KATEGORIE)
            .setName("DJ-Pult")
            .setNameTranslationKey("voicechat.schuetzenfest.dj_pult")
            .setDescription("Musik und Ansagen vom DJ-Pult im Festzelt")
            .setDescriptionTranslationKey("voicechat.schuetzenfest.dj_pult.beschreibung")
            .build());
    }

    private void mikrofon(MicrophonePacketEvent event) {
        VoicechatConnection sender = event.getSenderConnection();
        // Gruppenchat und Flüstern werden nicht umgeleitet
        if (sender == null || sender.isInGroup()
            || event.getPacket().isWhispering()) {
            return;
        }
        UUID dj = sender.getPlayer().getUuid();
        // No target means the sender is not at a desk; the packet continues as normal voice.
        Optional<DjMikrofon.Ziel> ziel = DjMikrofon.ziel(dj);
        if (ziel.isEmpty()) {
            return;
        }
        DjMikrofon.Ziel z = ziel.get();
        VoicechatServerApi api = event.getVoicechat();
        byte[] daten = event.getPacket().getOpusEncodedData();
        List<Vec3> orte = z.orte();
        boolean gesendet = false;

        // Jeder Zuhörer im Zelt außer dem DJ bekommt einen eigenen Kanal
        for (UUID hoerer : z.imZelt()) {
            // Skipped so the DJ does not hear himself through a tent channel.
            if (hoerer.equals(dj)) {
                continue;
            }
            StaticAudioChannel kanal = zeltKanal(api, z, dj, hoerer);
            // A null channel means no connection or no channel for this listener; nothing is
            // cached, so the next packet tries again.
            if (kanal != null) {
                kanal.send(daten);
                gesendet = true;
            }
        }

        // Je Lautsprecherort ein Kanal an dessen Position
        for (int i = 0; i < orte.size(); i++) {
            Vec3 o = orte.get(i);
            Position wo = api.createPosition(o.x, o.y, o.z);
            // The index i is part of the cache key, so each position in orte keeps its own channel
            // across packets.
            LocationalAudioChannel kanal = kanal(api, z, dj, i, wo);
            if (kanal != null) {
                // A cached channel may have been created at an earlier position, so it is moved to
                // the current one before sending.
                kanal.updateLocation(wo);
                kanal.send(daten);
                gesendet = true;
            }
        }

        // Cancelled only when some channel sent; otherwise normal proximity voice still carries
        // the DJ.
        if (gesendet) {
            DjMikrofon.paketGesendet(z.pult());
            event.cancel();
        }
    }

    /**
     * Der Kanal zu einem Zuhörer im Zelt, angelegt beim ersten Gebrauch.
     */
    private StaticAudioChannel zeltKanal(VoicechatServerApi api, DjMikrofon.Ziel z, UUID dj, UUID hoerer) {
        // Key form: desk#dj#zelt#listener. The zelt segment keeps it apart from speaker keys such
        // as desk#dj#0.
        String schluessel = z.pult() + "#" + dj + "#zelt#" + hoerer;
        // A closed cached channel fails this check and is replaced by a new one under the same
        // key.
        if (kanaele.get(schluessel) instanceof StaticAudioChannel vorhanden && !vorhanden.isClosed()) {
            return vorhanden;
        }
        VoicechatConnection verbindung = api.getConnectionOf(hoerer);
        if (verbindung == null) {
            return null;
        }
        StaticAudioChannel neuerKanal = api.createStaticAudioChannel(UUID.randomUUID(), api.fromServerLevel(z.level()), verbindung);
        if (neuerKanal == null) {
            return null;
        }
        neuerKanal.setCategory(KATEGORIE);
        kanaele.put(schluessel, neuerKanal);
        return neuerKanal;
    }

    /**
     * Der Kanal eines einzelnen Lautsprechers, angelegt beim ersten Gebrauch.
     */
    private LocationalAudioChannel kanal(VoicechatServerApi api, DjMikrofon.Ziel z, UUID dj, int ort, Position wo) {
        String schluessel = z.pult() + "#" + dj + "#" + ort;
        if (kanaele.get(schluessel) instanceof LocationalAudioChannel vorhanden && !vorhanden.isClosed()) {
            return vorhanden;
        }
        LocationalAudioChannel kanal = api.createLocationalAudioChannel(UUID.randomUUID(), api.fromServerLevel(z.level()), wo);
        if (kanal == null) {
            return null;
        }
        kanal.setCategory(KATEGORIE);
        // Players within 48 blocks of the speaker hear it.
        kanal.setDistance(48.0F);
        // Der DJ hört sich nicht selbst, und wer im Zelt ist, bekommt den Ton über den Zeltkanal
        kanal.setFilter(spieler -> !spieler.getUuid().equals(dj) && !DjMikrofon.imZelt(dj, spieler.getUuid()));
        kanaele.put(schluessel, kanal);
        return kanal;
    }
}
