package io.github.galvoto.schuetzenfest.festprogramm;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.github.galvoto.schuetzenfest.Schuetzenfest;
import io.github.galvoto.schuetzenfest.dorf.Dorf;
import io.github.galvoto.schuetzenfest.fest.FestEvents;
import io.github.galvoto.schuetzenfest.fest.FestPhase;
import io.github.galvoto.schuetzenfest.fest.Festablauf;
import io.github.galvoto.schuetzenfest.fest.Festzustand;
import io.github.galvoto.schuetzenfest.generation.Generation;
import io.github.galvoto.schuetzenfest.mitfeiern.MitfeiernRegeln;
import io.github.galvoto.schuetzenfest.musik.Kapelle;
import io.github.galvoto.schuetzenfest.musik.Repertoire;
import io.github.galvoto.schuetzenfest.vogelschuss.ModBloecke;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Das Kinderschützenfest: ein kleiner Vogel auf einer Stange, auf den die
 * Dorfkinder schießen. Fällt er, wird ein Kinderkönigspaar gekrönt.
 */
public final class Kinderschuetzenfest {

	/** Ansage zum Start. */
	public static final String ANSAGE =
			"festprogramm.schuetzenfest.kinderschuetzenfest.ansage";
	/** Ansage des Königspaars. */
	public static final String KOENIGSPAAR =
			"festprogramm.schuetzenfest.kinderschuetzenfest.koenigspaar";
	/** Namensschild des Königs. */
	public static final String KOENIG =
			"festprogramm.schuetzenfest.kinderschuetzenfest.koenig";
	/** Namensschild der Königin. */
	public static final String KOENIGIN =
			"festprogramm.schuetzenfest.kinderschuetzenfest.koenigin";
	/** Ansage beim Abbau, wenn der Vogel noch hält. */
	public static final String HAELT =
			"festprogramm.schuetzenfest.kinderschuetzenfest.haelt";

	/** Höhe der Zaunstange unter dem Vogel am Paradeplatz. */
	static final int STANGE = 4;
	/** Sind weniger Kinder in der Nähe, werden einmal pro Fest neue geholt. */
	static final int MIN_KINDER = 3;
	/** So viele Kinder werden dann geholt. */
	static final int NEUE_KINDER = 4;
	/** Ein Pfeil alle fünf Sekunden (in Ticks). */
	static final int SCHUSS_TAKT = 100;
	/** Abstand der Kinder von der Stange, im Kreis darum. */
	static final double KREIS = 6.0;
	/** Vornamen, wenn kein Dorfkind gekrönt werden kann. */
	static final String[] VORNAMEN = {"Paul", "Emma", "Ben", "Mia", "Finn", "Lina",
			"Jonas", "Lea", "Tim", "Marie", "Luca", "Hanna", "Noah", "Sophie",
			"Elias", "Clara"};

	/** Ein gekröntes Kinderkönigspaar mit der Nummer seines Festes. */
	public record Paar(int festNummer, String koenig, String koenigin) {
		/**
		 * The field names are the keys in saved worlds; renaming them loses stored pairs.
		 */
		public static final Codec<Paar> CODEC = RecordCodecBuilder.create(i -> i.group(
				Codec.INT.fieldOf("fest").forGetter(Paar::festNummer),
				Codec.STRING.fieldOf("koenig").forGetter(Paar::koenig),
				Codec.STRING.fieldOf("koenigin").forGetter(Paar::koenigin)
		).apply(i, Paar::new));
	}

	/** Alle Kinderkönigspaare, an der Overworld gespeichert. */
	public static final AttachmentType<List<Paar>> PAARE = AttachmentRegistry.create(
			Schuetzenfest.id("kinderkoenigspaare"),
			builder -> builder.persistent(Paar.CODEC.listOf()).initializer(List::of)
	);

	/** Abstand von der Gewehrauflage bis zur Stange mit dem Vogel. */
	public static final int ABSTAND_AM_STAND = 5;

	/** Wie weit über und unter der Festwiese nach einer Gewehrauflage gesucht wird. */
	static final int SUCHHOEHE = 6;

	/** Der aufgestellte Vogel, oder {@code null}. */
	private static BlockPos vogel;
	/** Wurden in diesem Fest schon neue Kinder geholt? */
	private static boolean nachgeholt;
	/** Alles, was der Aufbau gesetzt hat — abgebaut wird nur Eigenes. */
	private static final List<BlockPos> GEBAUT = new ArrayList<>();

	/** Der Schießplatz vor der Gewehrauflage, nur beim Stand an der Auflage. */
	private static BlockPos platz;
	/** Richtung von der Auflage zum Vogel. */
	private static Direction schussrichtung;
	/** Zähler, welches Kind als nächstes schießt. */
	private static int reihum;
	/** Wie oft das Kind am Schuss nicht am Platz stand — beim zweiten Mal
	 *  wird es hingesetzt. */
	private static int verpasst;

	private Kinderschuetzenfest() {}

	private static void zustandGeaendert(MinecraftServer server, Festzustand vorher,
			Festzustand nachher) {
		// Teardown comes before setup, so a phase that ends and begins in the same change clears
		// GEBAUT and the old vogel before building again. It also runs on every inactive state;
		// with nothing built it does nothing.
		if (FestEvents.phaseEndet(vorher, nachher, FestPhase.KINDERSCHUETZENFEST)
				|| !nachher.aktiv()) {
			abbauen(server);
		}
		if (FestEvents.phaseBeginnt(vorher, nachher, FestPhase.KINDERSCHUETZENFEST)) {
			aufbauen(server);
		}
	}

	/**
	 * Stellt den Kinderschützenstand auf: an einer Gewehrauflage der Festwiese,
	 * sonst frei am Paradeplatz.
	 */
	static void aufbauen(MinecraftServer server) {
		server.getPlayerList().broadcastSystemMessage(
				Component.translatable(ANSAGE).withStyle(ChatFormatting.GOLD), false);
		// Reset once per build, so fetching new children is allowed once per fest.
		nachgeholt = false;
		Optional<Dorf> dorf = Orte.ausrichter(server);
		if (dorf.isEmpty()) {
			return;
		}
		ServerLevel level = server.overworld();
		Optional<BlockPos> auflage = dorf.get().festwiese()
				.flatMap(w -> auflage(level, w.von(), w.bis()));
		// amStandAufbauen places nothing when it returns false, so the free stand never sits next
		// to half a stand.
		if (auflage.isPresent() && amStandAufbauen(level, auflage.get())) {
			return; // an der Gewehrauflage, wenn dort Platz ist
		}
		// Keine Auflage oder kein Platz davor: frei auf dem Paradeplatz.
		Direction blick = dorf.get().festwiese()
				.map(w -> w.richtung()).orElse(Direction.NORTH);
		// If no position comes back, nothing is built and vogel stays null, so tick stays idle.
		Orte.frei(level, Orte.paradeplatz(dorf.get()), 5).ifPresent(p -> {
			for (int i = 0; i < STANGE; i++) {
				setzen(level, p.above(i), Blocks.OAK_FENCE.defaultBlockState());
			}
			vogel = p.above(STANGE);
			setzen(level, vogel, Festprogramm.KINDERVOGEL.defaultBlockState()
					.setValue(HorizontalDirectionalBlock.FACING, blick));
		});
	}

	private static void setzen(ServerLevel level, BlockPos pos, BlockState state) {
		level.setBlockAndUpdate(pos, state);
		// Stored as an immutable copy because the position passed in may be mutable.
		GEBAUT.add(pos.immutable());
	}

	/**
	 * Sucht zwischen {@code von} und {@code bis}, um {@link #SUCHHOEHE} nach oben
	 * und unten erweitert, nach einer geladenen Gewehrauflage.
	 */
	static Optional<BlockPos> auflage(ServerLevel level, BlockPos von, BlockPos bis) {
		int y0 = Math.min(von.getY(), bis.getY()) - SUCHHOEHE;
		int y1 = Math.max(von.getY(), bis.getY()) + SUCHHOEHE;
		for (BlockPos p : BlockPos.betweenClosed(
				Math.min(von.getX(), bis.getX()), y0, Math.min(von.getZ(), bis.getZ()),
				Math.max(von.getX(), bis.getX()), y1, Math.max(von.getZ(), bis.getZ()))) {
			// Unloaded positions are skipped, so an auflage there is not found. The first match in
			// iteration order wins.
			if (level.isLoaded(p) && level.getBlockState(p).is(ModBloecke.GEWEHRAUFLAGE)) {
				// betweenClosed reuses one mutable position, so it must be copied before
				// returning.
				return Optional.of(p.immutable());
			}
		}
		return Optional.empty();
	}

	/**
	 * Setzt den Stand vor eine Gewehrauflage: Zaun mit dem Vogel darauf, dahinter
	 * Zaun mit dem Kugelfang. Der Platz dafür muss frei sein.
	 *
	 * @return {@code true}, wenn der Stand steht
	 */
	public static boolean amStandAufbauen(ServerLevel level, BlockPos auflage) {
		// Precondition: the block at auflage must have FACING, or getValue throws.
		Direction richtung = level.getBlockState(auflage)
				.getValue(HorizontalDirectionalBlock.FACING);
		BlockPos stange = auflage.relative(richtung, ABSTAND_AM_STAND);
		BlockPos fang = stange.relative(richtung);
		// All four spots must be air. Otherwise nothing is placed at all.
		for (BlockPos p : List.of(stange, stange.above(), fang, fang.above())) {
			if (!level.getBlockState(p).isAir()) {
				return false; // Platz belegt
			}
		}
		Direction zumSchuetzen = richtung.getOpposite();
		setzen(level, stange, Blocks.OAK_FENCE.defaultBlockState());
		setzen(level, fang, Blocks.OAK_FENCE.defaultBlockState());
		setzen(level, fang.above(), Festprogramm.KINDERKUGELFANG.defaultBlockState()
				.setValue(HorizontalDirectionalBlock.FACING, zumSchuetzen));
		vogel = stange.above();
		setzen(level, vogel, Festprogramm.KINDERVOGEL.defaultBlockState()
				.setValue(HorizontalDirectionalBlock.FACING, zumSchuetzen));
		// The schießplatz lies on the side of the auflage away from the vogel.
		platz = auflage.relative(zumSchuetzen);
		schussrichtung = richtung;
		reihum = 0;
		verpasst = 0;
		return true;
	}

	/** Der Schießplatz vor der Gewehrauflage, falls der Stand dort steht. */
	public static Optional<BlockPos> platz() {
		return Optional.ofNullable(platz);
	}

	/**
	 * Baut den Stand ab; hält der Vogel noch, wird das angesagt. Entfernt werden
	 * nur selbst gesetzte Blöcke, die noch dastehen.
	 */
	public static void abbauen(MinecraftServer server) {
		ServerLevel level = server.overworld();
		if (vogel != null && level.isLoaded(vogel)
				&& level.getBlockState(vogel).is(Festprogramm.KINDERVOGEL)) {
			server.getPlayerList().broadcastSystemMessage(
					Component.translatable(HAELT).withStyle(ChatFormatting.GRAY), false);
		}
		for (BlockPos p : GEBAUT) {
			// Positions in unloaded chunks are left standing and forgotten by the clear below.
			// Blocks of another type, replaced in the meantime, are kept.
			BlockState s = level.isLoaded(p) ? level.getBlockState(p) : null;
			if (s != null && (s.is(Blocks.OAK_FENCE) || s.is(Festprogramm.KINDERVOGEL)
					|| s.is(Festprogramm.KINDERKUGELFANG))) {
				level.setBlockAndUpdate(p, Blocks.AIR.defaultBlockState());
			}
		}
		GEBAUT.clear();
		vogel = null;
		platz = null;
	}

	/** Der Vogel, solange der Stand steht. */
	public static Optional<BlockPos> vogel() {
		return Optional.ofNullable(vogel);
	}

	private static List<Villager> kinder(ServerLevel level, BlockPos mitte, double radius) {
		return level.getEntitiesOfClass(Villager.class, new AABB(mitte).inflate(radius),
				v -> v.isAlive() && v.isBaby());
	}

	private static void tick(MinecraftServer server) {
		// Runs once per second. SCHUSS_TAKT (100) is a multiple of 20, so the shot checks below
		// still match; a value that is not would only fire on common multiples.
		if (vogel == null || server.getTickCount() % 20 != 0) {
			return;
		}
		ServerLevel level = server.overworld();
		// vogel stays set after it falls until abbauen; a missing block just pauses the tick.
		if (!level.isLoaded(vogel) || !level.getBlockState(vogel).is(Festprogramm.KINDERVOGEL)
				|| !Festablauf.lesen(server).laeuft(FestPhase.KINDERSCHUETZENFEST)) {
			return;
		}

		// The box reaches 48 blocks in every direction from the vogel, so it is a cube, not a
		// sphere.
		List<Villager> kinder = kinder(level, vogel, 48);
		// nachgeholt is reset only in aufbauen. If fewer than three still remain after one fetch,
		// no more are brought.
		if (kinder.size() < MIN_KINDER && !nachgeholt) {
			// Einmal pro Fest neue Kinder holen.
			nachgeholt = true;
			kinderHolen(level);
			kinder = kinder(level, vogel, 48);
		}
		if (platz != null) {
			// Am Stand an der Auflage schießt eines nach dem anderen.
			amStandTick(level, server, kinder);
			return;
		}
		ThreadLocalRandom zufall = ThreadLocalRandom.current();
		// Only valid for the free stand, where the vogel is STANGE blocks up. At the auflage it
		// sits one block up, which is why platz is handled first.
		BlockPos boden = vogel.below(STANGE);

		// Die Kinder verteilen sich im Kreis um die Stange.
		for (int i = 0; i < kinder.size(); i++) {
			// Evenly spaced, e.g. 4 children at 0°, 90°, 180° and 270°, each 6 blocks from the
			// middle of the stange.
			double winkel = 2 * Math.PI * i / kinder.size();
			kinder.get(i).getNavigation().moveTo(boden.getX() + 0.5 + Math.cos(winkel) * KREIS,
					boden.getY(), boden.getZ() + 0.5 + Math.sin(winkel) * KREIS, 0.6);
		}

		if (server.getTickCount() % SCHUSS_TAKT != 0) {
			return;
		}
		List<Villager> schuetzen = kinder.stream()
				.filter(k -> k.distanceToSqr(Vec3.atCenterOf(vogel)) <= 256).toList();
		if (!schuetzen.isEmpty()) {
			schiessen(level, schuetzen.get(zufall.nextInt(schuetzen.size())));
		}
	}

	/**
	 * Die Schussordnung am Stand an der Auflage: die Kinder kommen nach UUID
	 * geordnet reihum an den Schießplatz und schießen; die anderen warten in
	 * einer Reihe dahinter.
	 */
	private static void amStandTick(ServerLevel level, MinecraftServer server,
			List<Villager> kinder) {
		if (kinder.isEmpty()) {
			return;
		}
		List<Villager> liste = new ArrayList<>(kinder);
		// reihum counts positions in this sorted list, so the order must be the same on every
		// tick.
		liste.sort(Comparator.comparing(Entity::getUUID)); // feste Reihenfolge
		// reihum keeps growing and never resets. floorMod keeps the index between 0 and size-1,
		// even after an int overflow or when children join or leave, but then the turn may pass to
		// a different child.
		Villager dran = liste.get(Math.floorMod(reihum, liste.size()));
		Vec3 ziel = Vec3.atBottomCenterOf(platz);
		dran.getNavigation().moveTo(ziel.x, ziel.y, ziel.z, 0.6);
		// Die anderen stellen sich abwechselnd rechts und links in einer Reihe
		// zwei Blöcke hinter dem Schießplatz auf.
		Direction zurueck = schussrichtung.getOpposite();
		Direction seite = schussrichtung.getClockWise();
		BlockPos reihe = platz.relative(zurueck, 2);
		int n = 0;
		for (Villager k : liste) {
			if (k == dran) {
				continue;
			}
			// Waiting offsets for n = 0, 1, 2, 3, 4 are 0, -1, +1, -2, +2 blocks along seite, so
			// the first in line stands directly behind the schießplatz.
			BlockPos warte = reihe.relative(seite, (n % 2 == 0 ? 1 : -1) * (n / 2 + (n % 2 == 0 ? 0 : 1)));
			k.getNavigation().moveTo(warte.getX() + 0.5, warte.getY(), warte.getZ() + 0.5, 0.6);
			n++;
		}
		// Steht das Kind nicht am Schießplatz, wird gewartet; beim zweiten Mal
		// wird es hingesetzt.
		if (server.getTickCount() % SCHUSS_TAKT != 0) {
			return;
		}
		// Tolerance of 1.5 blocks. The first miss waits one more SCHUSS_TAKT; the second teleports
		// the child.
		if (dran.position().distanceToSqr(ziel) > 1.5 * 1.5) {
			if (++verpasst < 2) {
				return;
			}
			dran.teleportTo(ziel.x, ziel.y, ziel.z);
		}
		verpasst = 0;
		dran.getNavigation().stop();
		// Starts 1.1 blocks above the schießplatz, roughly at the height of the auflage.
		schiessen(level, dran, new Vec3(ziel.x, platz.getY() + 1.1, ziel.z));
		reihum++;
	}

	/** Holt neue Kinder, die zu den vier Seiten des Standes erscheinen. */
	private static void kinderHolen(ServerLevel level) {
		// Beim Stand an der Auflage hinter dem Schießplatz, sonst um die Stange.
		BlockPos boden = platz != null
				? platz.relative(schussrichtung.getOpposite(), 2) : vogel.below(STANGE);
		for (int i = 0; i < NEUE_KINDER; i++) {
			// i % 4 cycles through the four sides, one child each for NEUE_KINDER = 4. Any extra
			// children would appear on the same spots.
			Direction r = Direction.Plane.HORIZONTAL.stream().toList().get(i % 4);
			BlockPos p = boden.relative(r, 6);
			Villager kind = EntityTypes.VILLAGER.spawn(level, p, EntitySpawnReason.EVENT);
			// If spawning fails, that child is simply missing.
			if (kind != null) {
				kind.setBaby(true);
			}
		}
	}

	/** Ein Kind schießt einen Pfeil auf den Vogel. */
	static void schiessen(ServerLevel level, Villager kind) {
		schiessen(level, kind, null);
	}

	/**
	 * Wie {@link #schiessen(ServerLevel, Villager)}, aber der Pfeil startet an
	 * {@code start}, wenn angegeben.
	 */
	static void schiessen(ServerLevel level, Villager kind, Vec3 start) {
		Arrow pfeil = new Arrow(level, kind, new ItemStack(Items.ARROW),
				new ItemStack(Items.CROSSBOW));
		if (start != null) {
			// The constructor places the arrow at the shooter, so this must come after it.
			pfeil.setPos(start.x, start.y, start.z); // von der Auflage, nicht vom Kind
		}
		// Nicht aufsammelbar und ohne Schaden.
		pfeil.pickup = AbstractArrow.Pickup.DISALLOWED;
		pfeil.setBaseDamage(0);

		// Precondition: vogel must be set, which holds for every call made from tick.
		Vec3 ziel = Vec3.atCenterOf(vogel);
		double dx = ziel.x - pfeil.getX();
		double dy = ziel.y - pfeil.getY();
		double dz = ziel.z - pfeil.getZ();
		double waagerecht = Math.sqrt(dx * dx + dz * dz);
		// Aims higher by 0.08 per horizontal block to make up for the drop, e.g. 0.4 at 5 blocks.
		// Speed 1.6, spread 5.0.
		pfeil.shoot(dx, dy + waagerecht * 0.08, dz, 1.6F, 5.0F);
		level.addFreshEntity(pfeil);

		kind.getLookControl().setLookAt(ziel);
		level.playSound(null, kind.blockPosition(), SoundEvents.CROSSBOW_SHOOT,
				SoundSource.NEUTRAL, 1.0F, 1.4F);
	}

	/**
	 * Der Vogel ist gefallen: der Schütze wird König, ein anderes Kind in der
	 * Nähe Königin. Das Paar wird angesagt, mit einem Tusch begleitet und
	 * gespeichert.
	 */
	static void vogelGefallen(ServerLevel level, BlockPos pos, Entity schuetze) {
		ThreadLocalRandom zufall = ThreadLocalRandom.current();
		String koenig = schuetze instanceof ServerPlayer sp
				? sp.getName().getString()
				: krone(schuetze, KOENIG, zufall);

		// remove uses equals, so a player or null shooter removes nothing.
		List<Villager> andere = new ArrayList<>(kinder(level, pos, 32));
		andere.remove(schuetze);
		// The random name may match the koenig's.
		String koenigin = andere.isEmpty()
				? VORNAMEN[zufall.nextInt(VORNAMEN.length)]
				: krone(andere.get(zufall.nextInt(andere.size())), KOENIGIN, zufall);

		level.playSound(null, pos, SoundEvents.ZOMBIE_BREAK_WOODEN_DOOR, SoundSource.BLOCKS, 0.6F, 1.6F);
		level.getServer().getPlayerList().broadcastSystemMessage(
				Component.translatable(KOENIGSPAAR, koenig, koenigin)
						.withStyle(ChatFormatting.GOLD), false);
		Vec3 wo = Vec3.atCenterOf(pos);
		Kapelle.spielen("kinderschuetzenfest", Repertoire.TUSCH, level, () -> wo, false);

		// Ein Dorfkind als König merkt sich die Nummer seines Festes.
		Festzustand fest = Festablauf.lesen(level.getServer());
		if (schuetze instanceof Villager kinderkoenig) {
			kinderkoenig.setAttached(Generation.KINDERKOENIG, fest.festNummer());
		}
		// The stored list may be immutable (List::of, List.copyOf), so add to a copy and set a new
		// list.
		List<Paar> paare = new ArrayList<>(level.getServer().overworld().getAttachedOrCreate(PAARE));
		paare.add(new Paar(fest.festNummer(), koenig, koenigin));
		level.getServer().overworld().setAttached(PAARE, List.copyOf(paare));
	}

	/**
	 * Krönt ein Kind: ein Dorfkind bekommt ein dauerhaftes Namensschild mit
	 * Titel. Gibt den Vornamen zurück.
	 */
	private static String krone(Entity kind, String titel, ThreadLocalRandom zufall) {
		// Derived from the UUID, so the same child always gets the same vorname.
		String vorname = kind instanceof Villager dorfkind
				? MitfeiernRegeln.vorname(dorfkind.getUUID())
				: VORNAMEN[zufall.nextInt(VORNAMEN.length)];
		if (kind instanceof Villager v) {
			v.addTag("schuetzenfest.kinderpaar");
			// Das Königsschild ersetzt das Mitfeiern-Namensschild.
			v.removeTag("schuetzenfest.mitfeiern_name");
			v.setCustomName(Component.translatable(titel, vorname).withStyle(ChatFormatting.GOLD));
			v.setCustomNameVisible(true);
			// Marks the crowned villager as persistent.
			v.setPersistenceRequired();
		}
		return vorname;
	}

	static void register() {
		FestEvents.ZUSTAND_GEAENDERT.register(Kinderschuetzenfest::zustandGeaendert);
		ServerTickEvents.END_SERVER_TICK.register(Kinderschuetzenfest::tick);
		// Der Stand wird nicht gespeichert: nach einem Neustart ist er vergessen.
		ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
			// Blocks remain in the world; only the bookkeeping is dropped.
			vogel = null;
			platz = null;
			GEBAUT.clear();
		});
	}
}
