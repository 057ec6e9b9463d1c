/*
 * Sets up the client side of the mod in a single pass. It registers an empty handler for the
 * version-check payload during the configuration phase, calls a fixed sequence of static register
 * hooks, then pairs model layer definitions with entity renderer factories. ModelLayerRegistry and
 * EntityRenderers only store the given suppliers and factories here; they are invoked later, when
 * the client loads its resources. Most attractions follow one pattern: a body layer, a lights
 * layer in an on and an off variant, and a renderer bound to the attraction's entity type.
 * Vehicles get one layer per Fahrzeugart from a loop and share one renderer.
 */
package io.github.galvoto.schuetzenfest.client;

import io.github.galvoto.schuetzenfest.Versionsabgleich;
import io.github.galvoto.schuetzenfest.client.anzeige.AnzeigeClient;
import io.github.galvoto.schuetzenfest.client.dorf.FestwiesenplanBildschirm;
import io.github.galvoto.schuetzenfest.client.dorf.PraesidentBildschirm;
import io.github.galvoto.schuetzenfest.client.dorf.ProgrammheftBildschirm;
import io.github.galvoto.schuetzenfest.client.dorf.UmzugsplanBildschirm;
import io.github.galvoto.schuetzenfest.client.dorf.VereinskasseBildschirm;
import io.github.galvoto.schuetzenfest.client.farben.VereinsfarbenAnzeige;
import io.github.galvoto.schuetzenfest.client.festabend.BandInstrumentSchicht;
import io.github.galvoto.schuetzenfest.client.festabend.LautsprecherMusikClient;
import io.github.galvoto.schuetzenfest.client.festabend.SongwunschBildschirm;
import io.github.galvoto.schuetzenfest.client.festbesuch.EugenFotoClient;
import io.github.galvoto.schuetzenfest.client.festschmuck.FestschmuckFarben;
import io.github.galvoto.schuetzenfest.client.festschmuck.KegelRenderer;
import io.github.galvoto.schuetzenfest.client.festschmuck.KettenSpannRenderer;
import io.github.galvoto.schuetzenfest.client.festschmuck.MovingHeadRenderer;
import io.github.galvoto.schuetzenfest.client.fuhrpark.FahrzeugModell;
import io.github.galvoto.schuetzenfest.client.fuhrpark.FahrzeugRenderer;
import io.github.galvoto.schuetzenfest.client.getraenk.GetraenkGlasClient;
import io.github.galvoto.schuetzenfest.client.kirche.TurmhelmRenderer;
import io.github.galvoto.schuetzenfest.client.kirmes.AdlerschwingeLichterModell;
import io.github.galvoto.schuetzenfest.client.kirmes.AdlerschwingeModell;
import io.github.galvoto.schuetzenfest.client.kirmes.AdlerschwingeRenderer;
import io.github.galvoto.schuetzenfest.client.kirmes.AutoscooterKulisseLichterModell;
import io.github.galvoto.schuetzenfest.client.kirmes.AutoscooterKulisseModell;
import io.github.galvoto.schuetzenfest.client.kirmes.AutoscooterKulisseRenderer;
import io.github.galvoto.schuetzenfest.client.kirmes.AutoscooterLichterModell;
import io.github.galvoto.schuetzenfest.client.kirmes.AutoscooterModell;
import io.github.galvoto.schuetzenfest.client.kirmes.AutoscooterNeonModell;
import io.github.galvoto.schuetzenfest.client.kirmes.AutoscooterRenderer;
import io.github.galvoto.schuetzenfest.client.kirmes.BierwagenLichterModell;
import io.github.galvoto.schuetzenfest.client.kirmes.BierwagenLichterRenderer;
import io.github.galvoto.schuetzenfest.client.kirmes.BreakDanceLichterModell;
import io.github.galvoto.schuetzenfest.client.kirmes.BreakDanceModell;
import io.github.galvoto.schuetzenfest.client.kirmes.BreakDanceRenderer;
import io.github.galvoto.schuetzenfest.client.kirmes.BreakDanceSchildModell;
import io.github.galvoto.schuetzenfest.client.kirmes.CocktailbarLichterModell;
import io.github.galvoto.schuetzenfest.client.kirmes.CocktailbarLichterRenderer;
import io.github.galvoto.schuetzenfest.client.kirmes.FahrgestellModell;
import io.github.galvoto.schuetzenfest.client.kirmes.FischLichterModell;
import io.github.galvoto.schuetzenfest.client.kirmes.FischLichterRenderer;
import io.github.galvoto.schuetzenfest.client.kirmes.FreefallLichterModell;
import io.github.galvoto.schuetzenfest.client.kirmes.FreefallModell;
import io.github.galvoto.schuetzenfest.client.kirmes.FreefallRenderer;
import io.github.galvoto.schuetzenfest.client.kirmes.HexentanzLichterModell;
import io.github.galvoto.schuetzenfest.client.kirmes.HexentanzModell;
import io.github.galvoto.schuetzenfest.client.kirmes.HexentanzRenderer;
import io.github.galvoto.schuetzenfest.client.kirmes.ImbissLichterModell;
import io.github.galvoto.schuetzenfest.client.kirmes.ImbissLichterRenderer;
import io.github.galvoto.schuetzenfest.client.kirmes.KarussellLichterModell;
import io.github.galvoto.schuetzenfest.client.kirmes.KarussellModell;
import io.github.galvoto.schuetzenfest.client.kirmes.KarussellRenderer;
import io.github.galvoto.schuetzenfest.client.kirmes.KettenkarussellLichterModell;
import io.github.galvoto.schuetzenfest.client.kirmes.KettenkarussellModell;
import io.github.galvoto.schuetzenfest.client.kirmes.KettenkarussellRenderer;
import io.github.galvoto.schuetzenfest.client.kirmes.KinderkarussellLichterModell;
import io.github.galvoto.schuetzenfest.client.kirmes.KinderkarussellModell;
import io.github.galvoto.schuetzenfest.client.kirmes.KinderkarussellRenderer;
import io.github.galvoto.schuetzenfest.client.kirmes.KirmesListenClient;
import io.github.galvoto.schuetzenfest.client.kirmes.KirmesMusikClient;
import io.github.galvoto.schuetzenfest.client.kirmes.LikoerLichterModell;
import io.github.galvoto.schuetzenfest.client.kirmes.LikoerLichterRenderer;
import io.github.galvoto.schuetzenfest.client.kirmes.LosbudenLichterModell;
import io.github.galvoto.schuetzenfest.client.kirmes.LosbudenLichterRenderer;
import io.github.galvoto.schuetzenfest.client.kirmes.LukasKulisseLichterModell;
import io.github.galvoto.schuetzenfest.client.kirmes.LukasKulisseModell;
import io.github.galvoto.schuetzenfest.client.kirmes.LukasKulisseRenderer;
import io.github.galvoto.schuetzenfest.client.kirmes.LukasKulisseSchriftModell;
import io.github.galvoto.schuetzenfest.client.kirmes.MusikexpressLichterModell;
import io.github.galvoto.schuetzenfest.client.kirmes.MusikexpressModell;
import io.github.galvoto.schuetzenfest.client.kirmes.MusikexpressRenderer;
import io.github.galvoto.schuetzenfest.client.kirmes.PolypLichterModell;
import io.github.galvoto.schuetzenfest.client.kirmes.PolypModell;
import io.github.galvoto.schuetzenfest.client.kirmes.PolypRenderer;
import io.github.galvoto.schuetzenfest.client.kirmes.RiesenradLichterModell;
import io.github.galvoto.schuetzenfest.client.kirmes.RiesenradModell;
import io.github.galvoto.schuetzenfest.client.kirmes.RiesenradRenderer;
import io.github.galvoto.schuetzenfest.client.kirmes.SchiessbudenLichterModell;
import io.github.galvoto.schuetzenfest.client.kirmes.SchiessbudenLichterRenderer;
import io.github.galvoto.schuetzenfest.client.kirmes.SternenfliegerLichterModell;
import io.github.galvoto.schuetzenfest.client.kirmes.SternenfliegerModell;
import io.github.galvoto.schuetzenfest.client.kirmes.SternenfliegerRenderer;
import io.github.galvoto.schuetzenfest.client.kirmes.SuesswarenKulisseModell;
import io.github.galvoto.schuetzenfest.client.kirmes.SuesswarenLichterModell;
import io.github.galvoto.schuetzenfest.client.kirmes.SuesswarenLichterRenderer;
import io.github.galvoto.schuetzenfest.client.kirmes.WolkenwischerLichterModell;
import io.github.galvoto.schuetzenfest.client.kirmes.WolkenwischerModell;
import io.github.galvoto.schuetzenfest.client.kirmes.WolkenwischerRenderer;
import io.github.galvoto.schuetzenfest.client.kleidung.DorfUniformSchicht;
import io.github.galvoto.schuetzenfest.client.modell.HolzvogelModell;
import io.github.galvoto.schuetzenfest.client.musik.EigeneLiederClient;
import io.github.galvoto.schuetzenfest.client.musik.MusikVorrang;
import io.github.galvoto.schuetzenfest.client.musik.SpielmannsSchicht;
import io.github.galvoto.schuetzenfest.client.orden.OrdensspangeRenderer;
import io.github.galvoto.schuetzenfest.client.taxi.TaxiModell;
import io.github.galvoto.schuetzenfest.client.taxi.TaxiRenderer;
import io.github.galvoto.schuetzenfest.client.umzug.KutscheModell;
import io.github.galvoto.schuetzenfest.client.umzug.KutscheRenderer;
import io.github.galvoto.schuetzenfest.client.vogelschuss.HolzvogelRenderer;
import io.github.galvoto.schuetzenfest.festschmuck.FestschmuckEntities;
import io.github.galvoto.schuetzenfest.fuhrpark.Fahrzeugart;
import io.github.galvoto.schuetzenfest.fuhrpark.Fuhrpark;
import io.github.galvoto.schuetzenfest.kirmes.KirmesEntities;
import io.github.galvoto.schuetzenfest.sitzen.Sitzen;
import io.github.galvoto.schuetzenfest.taxi.Taxi;
import io.github.galvoto.schuetzenfest.umzug.UmzugEntities;
import io.github.galvoto.schuetzenfest.vogelschuss.ModEntities;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.NoopRenderer;

/**
 * The class has no fields, so everything it does is the side effect of filling client registries
 * during onInitializeClient.
 */
public class SchuetzenfestClient implements ClientModInitializer {
    /**
     * Fabric calls this once for a class listed as a client entrypoint. Every registration is a
     * plain static call, so an exception thrown by any of them propagates out of the method and
     * skips every registration after it. An entity type left without a renderer factory then has
     * nothing to draw it.
     */
    @Override
    public void onInitializeClient() {
        /* Die Versionsabgleich-Kennung wird nur entgegengenommen; der Empfänger
           selbst tut nichts. */
        ClientConfigurationNetworking.registerGlobalReceiver(
                Versionsabgleich.Kennung.TYPE, (kennung, context) -> { });
        // The hooks from here through LautsprecherMusikClient run strictly in this order and
        // before any model layer below. They return nothing and this method passes no values
        // between them, so any ordering need among them lies in their own classes, not here.
        OrdensspangeRenderer.register();
        KoenigsketteTooltip.register();
        VereinsfarbenAnzeige.register();
        FestschmuckFarben.register();
        MovingHeadRenderer.register();
        KegelRenderer.register();
        TurmhelmRenderer.register();
        DorfUniformSchicht.register();
        BandInstrumentSchicht.register();
        SpielmannsSchicht.register();
        EugenFotoClient.register();
        PraesidentBildschirm.register();
        ProgrammheftBildschirm.register();
        SongwunschBildschirm.register();
        UmzugsplanBildschirm.register();
        FestwiesenplanBildschirm.register();
        VereinskasseBildschirm.register();
        AnzeigeClient.register();
        GetraenkGlasClient.register();
        KirmesMusikClient.register();
        KirmesListenClient.register();
        MusikVorrang.register();
        EigeneLiederClient.register();
        LautsprecherMusikClient.register();
        // Das Holzvogel-Modell und der Renderer für den Vogelschuss.
        ModelLayerRegistry.registerModelLayer(HolzvogelModell.SCHICHT, HolzvogelModell::createBodyLayer);
        // The factory is stored, not called. When resources load, the client constructs
        // HolzvogelRenderer, whose context can then bake the HolzvogelModell layer registered just
        // above.
        EntityRenderers.register(ModEntities.HOLZVOGEL, HolzvogelRenderer::new);
        // Das Karussell.
        ModelLayerRegistry.registerModelLayer(KarussellModell.SCHICHT, KarussellModell::createBodyLayer);
        // FahrgestellModell gets its own layer but no renderer of its own in this method, so this
        // layer can only be drawn through some renderer that bakes it.
        ModelLayerRegistry.registerModelLayer(
                FahrgestellModell.SCHICHT, FahrgestellModell::createBodyLayer);
        // The Riesenrad body layer sits in the Karussell group, while its on and off lights and
        // its renderer are registered further down. Both places belong to RIESENRAD, so moving or
        // deleting one block has to keep the other in mind.
        ModelLayerRegistry.registerModelLayer(RiesenradModell.SCHICHT, RiesenradModell::createBodyLayer);
        // The lights exist as two separate layers rather than one model with a switch: SCHICHT_AN
        // is built by createBodyLayerAn and SCHICHT_AUS by createBodyLayerAus. Nothing in this
        // method decides which one is drawn.
        ModelLayerRegistry.registerModelLayer(KarussellLichterModell.SCHICHT_AN,
                KarussellLichterModell::createBodyLayerAn);
        ModelLayerRegistry.registerModelLayer(KarussellLichterModell.SCHICHT_AUS,
                KarussellLichterModell::createBodyLayerAus);
        // Only KARUSSELL gets a renderer in this group. Both registries just keep suppliers until
        // resources load, so the line order inside this method is not what makes the layers
        // available to the renderer.
        EntityRenderers.register(KirmesEntities.KARUSSELL, KarussellRenderer::new);
        // Der Autoscooter. Sein Licht liegt in zwei Varianten vor, an und aus.
        ModelLayerRegistry.registerModelLayer(AutoscooterModell.SCHICHT, AutoscooterModell::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(AutoscooterLichterModell.SCHICHT_AN,
                AutoscooterLichterModell::createBodyLayerAn);
        // As with every lit attraction here, both variants are registered side by side; a renderer
        // that bakes either location needs that location registered, because baking a layer
        // location the client's model set does not know fails.
        ModelLayerRegistry.registerModelLayer(AutoscooterLichterModell.SCHICHT_AUS,
                AutoscooterLichterModell::createBodyLayerAus);
        EntityRenderers.register(KirmesEntities.AUTOSCOOTER, AutoscooterRenderer::new);
        // Die Autoscooter-Kulisse mit Neon und Lichtern.
        ModelLayerRegistry.registerModelLayer(
                AutoscooterKulisseModell.SCHICHT, AutoscooterKulisseModell::createBodyLayer);
        // The scenery carries two switchable sets, neon and lights, each with an on and an off
        // layer. AUTOSCOOTER_KULISSE therefore draws on five layers in all, its body included.
        ModelLayerRegistry.registerModelLayer(AutoscooterNeonModell.SCHICHT_AN,
                AutoscooterNeonModell::createBodyLayerAn);
        ModelLayerRegistry.registerModelLayer(AutoscooterNeonModell.SCHICHT_AUS,
                AutoscooterNeonModell::createBodyLayerAus);
        ModelLayerRegistry.registerModelLayer(AutoscooterKulisseLichterModell.SCHICHT_AN,
                AutoscooterKulisseLichterModell::createBodyLayerAn);
        ModelLayerRegistry.registerModelLayer(AutoscooterKulisseLichterModell.SCHICHT_AUS,
                AutoscooterKulisseLichterModell::createBodyLayerAus);
        // Bound to its own entity type, separate from AUTOSCOOTER, so the scenery and the ride get
        // different renderers.
        EntityRenderers.register(
                KirmesEntities.AUTOSCOOTER_KULISSE, AutoscooterKulisseRenderer::new);
        // Die Lukas-Kulisse mit Schrift und Lichtern.
        ModelLayerRegistry.registerModelLayer(
                LukasKulisseModell.SCHICHT, LukasKulisseModell::createBodyLayer);
        // The lettering is a layer separate from LukasKulisseModell, with its own factory, and
        // unlike the lights below it has no on and off pair.
        ModelLayerRegistry.registerModelLayer(
                LukasKulisseSchriftModell.SCHICHT, LukasKulisseSchriftModell::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(LukasKulisseLichterModell.SCHICHT_AN,
                LukasKulisseLichterModell::createBodyLayerAn);
        ModelLayerRegistry.registerModelLayer(LukasKulisseLichterModell.SCHICHT_AUS,
                LukasKulisseLichterModell::createBodyLayerAus);
        // LUKAS_KULISSE thus rests on four layers from three model classes.
        EntityRenderers.register(KirmesEntities.LUKAS_KULISSE, LukasKulisseRenderer::new);

        // Eine Modellschicht je Fahrzeugart des Fuhrparks.
        for (Fahrzeugart art : Fahrzeugart.values()) {
            // Each constant of Fahrzeugart adds one layer, so a new constant gets its layer
            // without any change here, provided FahrzeugModell.schicht returns a distinct location
            // for it. The lambda captures art; in an enhanced for loop that variable is fresh and
            // effectively final on each pass. With, say, three constants, the three stored
            // suppliers call createBodyLayer with the first, second and third constant, not with
            // the last one three times.
            ModelLayerRegistry.registerModelLayer(
                    FahrzeugModell.schicht(art), () -> FahrzeugModell.createBodyLayer(art));
        }
        // No per-art renderer is registered, so this one factory is the only renderer the client
        // has for every vehicle of the shared type Fuhrpark.FAHRZEUG, whatever its art.
        EntityRenderers.register(Fuhrpark.FAHRZEUG, FahrzeugRenderer::new);

        // Das Kinderkarussell und sein Lichterkranz.
        ModelLayerRegistry.registerModelLayer(
                KinderkarussellModell.SCHICHT, KinderkarussellModell::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(KinderkarussellLichterModell.SCHICHT_AN,
                KinderkarussellLichterModell::createBodyLayerAn);
        ModelLayerRegistry.registerModelLayer(KinderkarussellLichterModell.SCHICHT_AUS,
                KinderkarussellLichterModell::createBodyLayerAus);
        // Same three-layer pattern as the Karussell: one body layer, two light variants, one
        // renderer.
        EntityRenderers.register(KirmesEntities.KINDERKARUSSELL, KinderkarussellRenderer::new);

        // Only the Riesenrad lights are registered here; its body layer went in with the Karussell
        // group above.
        ModelLayerRegistry.registerModelLayer(RiesenradLichterModell.SCHICHT_AN,
                RiesenradLichterModell::createBodyLayerAn);
        ModelLayerRegistry.registerModelLayer(RiesenradLichterModell.SCHICHT_AUS,
                RiesenradLichterModell::createBodyLayerAus);
        EntityRenderers.register(KirmesEntities.RIESENRAD, RiesenradRenderer::new);

        // Der Musikexpress.
        ModelLayerRegistry.registerModelLayer(
                MusikexpressModell.SCHICHT, MusikexpressModell::createBodyLayer);
        // Musikexpress, Freefall and the rides below repeat the pattern; each group needs all of
        // its lines, since a renderer without its layers cannot bake them and layers without a
        // renderer are never drawn.
        ModelLayerRegistry.registerModelLayer(MusikexpressLichterModell.SCHICHT_AN,
                MusikexpressLichterModell::createBodyLayerAn);
        ModelLayerRegistry.registerModelLayer(MusikexpressLichterModell.SCHICHT_AUS,
                MusikexpressLichterModell::createBodyLayerAus);
        EntityRenderers.register(KirmesEntities.MUSIKEXPRESS, MusikexpressRenderer::new);

        ModelLayerRegistry.registerModelLayer(
                FreefallModell.SCHICHT, FreefallModell::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(FreefallLichterModell.SCHICHT_AN,
                FreefallLichterModell::createBodyLayerAn);
        ModelLayerRegistry.registerModelLayer(FreefallLichterModell.SCHICHT_AUS,
                FreefallLichterModell::createBodyLayerAus);
        // The renderer is bound to FREEFALL_TOWER, a name that differs from the model classes;
        // trace this group through FreefallRenderer rather than by the entity name.
        EntityRenderers.register(KirmesEntities.FREEFALL_TOWER, FreefallRenderer::new);

        ModelLayerRegistry.registerModelLayer(
                BreakDanceModell.SCHICHT, BreakDanceModell::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(BreakDanceLichterModell.SCHICHT_AN,
                BreakDanceLichterModell::createBodyLayerAn);
        ModelLayerRegistry.registerModelLayer(BreakDanceLichterModell.SCHICHT_AUS,
                BreakDanceLichterModell::createBodyLayerAus);
        // BreakDanceSchildModell adds a fourth layer with a single variant, so among the
        // registered layers the sign has no on and off pair of its own.
        ModelLayerRegistry.registerModelLayer(BreakDanceSchildModell.SCHICHT,
                BreakDanceSchildModell::createBodyLayer);
        EntityRenderers.register(KirmesEntities.BREAK_DANCE, BreakDanceRenderer::new);

        // Das Kettenkarussell.
        ModelLayerRegistry.registerModelLayer(
                KettenkarussellModell.SCHICHT, KettenkarussellModell::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(KettenkarussellLichterModell.SCHICHT_AN,
                KettenkarussellLichterModell::createBodyLayerAn);
        ModelLayerRegistry.registerModelLayer(KettenkarussellLichterModell.SCHICHT_AUS,
                KettenkarussellLichterModell::createBodyLayerAus);
        // KETTENKARUSSELL gets its renderer after its body and both light layers, like every ride
        // in this stretch.
        EntityRenderers.register(KirmesEntities.KETTENKARUSSELL, KettenkarussellRenderer::new);

        ModelLayerRegistry.registerModelLayer(PolypModell.SCHICHT, PolypModell::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(
                PolypLichterModell.SCHICHT_AN, PolypLichterModell::createBodyLayerAn);
        ModelLayerRegistry.registerModelLayer(
                PolypLichterModell.SCHICHT_AUS, PolypLichterModell::createBodyLayerAus);
        EntityRenderers.register(KirmesEntities.POLYP, PolypRenderer::new);

        // Adlerschwinge, Wolkenwischer, Sternenflieger and Hexentanz each add exactly three layers
        // and one renderer; a new ride of this kind is added by copying one four-line group and
        // swapping in its own classes and entity type.
        ModelLayerRegistry.registerModelLayer(
                AdlerschwingeModell.SCHICHT, AdlerschwingeModell::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(AdlerschwingeLichterModell.SCHICHT_AN,
                AdlerschwingeLichterModell::createBodyLayerAn);
        ModelLayerRegistry.registerModelLayer(AdlerschwingeLichterModell.SCHICHT_AUS,
                AdlerschwingeLichterModell::createBodyLayerAus);
        EntityRenderers.register(KirmesEntities.ADLERSCHWINGE, AdlerschwingeRenderer::new);

        ModelLayerRegistry.registerModelLayer(
                WolkenwischerModell.SCHICHT, WolkenwischerModell::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(WolkenwischerLichterModell.SCHICHT_AN,
                WolkenwischerLichterModell::createBodyLayerAn);
        ModelLayerRegistry.registerModelLayer(WolkenwischerLichterModell.SCHICHT_AUS,
                WolkenwischerLichterModell::createBodyLayerAus);
        EntityRenderers.register(KirmesEntities.WOLKENWISCHER, WolkenwischerRenderer::new);

        ModelLayerRegistry.registerModelLayer(
                SternenfliegerModell.SCHICHT, SternenfliegerModell::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(SternenfliegerLichterModell.SCHICHT_AN,
                SternenfliegerLichterModell::createBodyLayerAn);
        ModelLayerRegistry.registerModelLayer(SternenfliegerLichterModell.SCHICHT_AUS,
                SternenfliegerLichterModell::createBodyLayerAus);
        EntityRenderers.register(KirmesEntities.STERNENFLIEGER, SternenfliegerRenderer::new);

        ModelLayerRegistry.registerModelLayer(
                HexentanzModell.SCHICHT, HexentanzModell::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(HexentanzLichterModell.SCHICHT_AN,
                HexentanzLichterModell::createBodyLayerAn);
        ModelLayerRegistry.registerModelLayer(HexentanzLichterModell.SCHICHT_AUS,
                HexentanzLichterModell::createBodyLayerAus);
        // HEXENTANZ closes the run of rides that own a body layer; the booths after it differ.
        EntityRenderers.register(KirmesEntities.HEXENTANZ, HexentanzRenderer::new);

        // Die Lichter der Losbude.
        ModelLayerRegistry.registerModelLayer(LosbudenLichterModell.SCHICHT_AN,
                LosbudenLichterModell::createBodyLayerAn);
        // From here on, most booths register only their two light layers for a separate *_LICHTER
        // entity type, with no body layer of their own in this method.
        ModelLayerRegistry.registerModelLayer(LosbudenLichterModell.SCHICHT_AUS,
                LosbudenLichterModell::createBodyLayerAus);
        // The renderer is tied to LOSBUDE_LICHTER, an entity type of its own for the lights.
        EntityRenderers.register(KirmesEntities.LOSBUDE_LICHTER, LosbudenLichterRenderer::new);

        // Die Süßwaren-Bude: Lichter, Kulisse und Schrift.
        ModelLayerRegistry.registerModelLayer(
                SuesswarenLichterModell.SCHICHT_AN, SuesswarenLichterModell::createBodyLayerAn);
        ModelLayerRegistry.registerModelLayer(
                SuesswarenLichterModell.SCHICHT_AUS, SuesswarenLichterModell::createBodyLayerAus);
        // The Süßwaren scenery and its lettering are registered inside the lights group, and no
        // scenery renderer is registered in this method; SuesswarenLichterRenderer is the only
        // renderer of this group.
        ModelLayerRegistry.registerModelLayer(
                SuesswarenKulisseModell.SCHICHT, SuesswarenKulisseModell::createBodyLayer);
        // SuesswarenKulisseModell supplies two layers from two factories, createBodyLayer for
        // SCHICHT and createSchriftLayer for SCHICHT_SCHRIFT; swapping the factories would bind
        // each location to the other's definition.
        ModelLayerRegistry.registerModelLayer(SuesswarenKulisseModell.SCHICHT_SCHRIFT,
                SuesswarenKulisseModell::createSchriftLayer);
        // Four layers from two model classes feed this group, yet only one entity type,
        // SUESSWAREN_LICHTER, gets a renderer.
        EntityRenderers.register(KirmesEntities.SUESSWAREN_LICHTER, SuesswarenLichterRenderer::new);

        ModelLayerRegistry.registerModelLayer(
                CocktailbarLichterModell.SCHICHT_AN, CocktailbarLichterModell::createBodyLayerAn);
        ModelLayerRegistry.registerModelLayer(
                CocktailbarLichterModell.SCHICHT_AUS,
                CocktailbarLichterModell::createBodyLayerAus);
        // Cocktail bar through shooting gallery each have exactly two layers, on and off, and one
        // renderer, with no body layer among them.
        EntityRenderers.register(
                KirmesEntities.COCKTAILBAR_LICHTER, CocktailbarLichterRenderer::new);

        ModelLayerRegistry.registerModelLayer(
                LikoerLichterModell.SCHICHT_AN, LikoerLichterModell::createBodyLayerAn);
        ModelLayerRegistry.registerModelLayer(
                LikoerLichterModell.SCHICHT_AUS, LikoerLichterModell::createBodyLayerAus);
        // Each booth's renderer is bound to its own entity type, so the six light entities stay
        // independent of one another.
        EntityRenderers.register(KirmesEntities.LIKOER_LICHTER, LikoerLichterRenderer::new);

        ModelLayerRegistry.registerModelLayer(
                FischLichterModell.SCHICHT_AN, FischLichterModell::createBodyLayerAn);
        ModelLayerRegistry.registerModelLayer(
                FischLichterModell.SCHICHT_AUS, FischLichterModell::createBodyLayerAus);
        EntityRenderers.register(KirmesEntities.FISCH_LICHTER, FischLichterRenderer::new);

        ModelLayerRegistry.registerModelLayer(
                ImbissLichterModell.SCHICHT_AN, ImbissLichterModell::createBodyLayerAn);
        ModelLayerRegistry.registerModelLayer(
                ImbissLichterModell.SCHICHT_AUS, ImbissLichterModell::createBodyLayerAus);
        EntityRenderers.register(KirmesEntities.IMBISS_LICHTER, ImbissLichterRenderer::new);

        ModelLayerRegistry.registerModelLayer(
                BierwagenLichterModell.SCHICHT_AN, BierwagenLichterModell::createBodyLayerAn);
        ModelLayerRegistry.registerModelLayer(
                BierwagenLichterModell.SCHICHT_AUS, BierwagenLichterModell::createBodyLayerAus);
        // BIERWAGEN_LICHTER follows the same two-layer pattern as the booths before it.
        EntityRenderers.register(KirmesEntities.BIERWAGEN_LICHTER, BierwagenLichterRenderer::new);

        ModelLayerRegistry.registerModelLayer(
                SchiessbudenLichterModell.SCHICHT_AN, SchiessbudenLichterModell::createBodyLayerAn);
        ModelLayerRegistry.registerModelLayer(SchiessbudenLichterModell.SCHICHT_AUS,
                SchiessbudenLichterModell::createBodyLayerAus);
        // The last of the booth light groups; the entities after it come from other holder classes
        // than KirmesEntities.
        EntityRenderers.register(
                KirmesEntities.SCHIESSBUDE_LICHTER, SchiessbudenLichterRenderer::new);
        // Die Kutsche des Umzugs.
        ModelLayerRegistry.registerModelLayer(KutscheModell.SCHICHT, KutscheModell::createBodyLayer);
        // The coach has a single layer with no on and off variants, and its entity type comes from
        // UmzugEntities rather than KirmesEntities.
        EntityRenderers.register(UmzugEntities.KUTSCHE, KutscheRenderer::new);
        // Das Taxi.
        ModelLayerRegistry.registerModelLayer(TaxiModell.SCHICHT, TaxiModell::createBodyLayer);
        // The taxi, like the coach, has one layer and one renderer. The two entity types
        // registered after it get renderers with no layer registered in this method: KETTENSPANN's
        // renderer has no model layer here, and SITZ gets NoopRenderer, which draws nothing but
        // still gives the type an entry in the renderer map.
        EntityRenderers.register(Taxi.TAXI, TaxiRenderer::new);
        // Der Renderer für gespannte Ketten des Festschmucks.
        EntityRenderers.register(FestschmuckEntities.KETTENSPANN, KettenSpannRenderer::new);
        // Der Sitz ist unsichtbar und bekommt deshalb einen leeren Renderer.
        EntityRenderers.register(Sitzen.SITZ, NoopRenderer::new);
    }
}
