// Stand-in for SoundEvents (Minecraft), written from the mod's calls: the game's sounds it plays, registered under ids made from their names.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public class SoundEvents {
	public static final SoundEvent AMETHYST_BLOCK_CHIME = ref("amethyst_block_chime").value();
	public static final SoundEvent ANVIL_LAND = ref("anvil_land").value();
	public static final SoundEvent ANVIL_PLACE = ref("anvil_place").value();
	public static final SoundEvent BARREL_CLOSE = ref("barrel_close").value();
	public static final SoundEvent BARREL_OPEN = ref("barrel_open").value();
	public static final SoundEvent BELL_BLOCK = ref("bell_block").value();
	public static final SoundEvent BOOK_PAGE_TURN = ref("book_page_turn").value();
	public static final SoundEvent BOTTLE_FILL = ref("bottle_fill").value();
	public static final SoundEvent BUCKET_EMPTY = ref("bucket_empty").value();
	public static final SoundEvent BUCKET_FILL = ref("bucket_fill").value();
	public static final SoundEvent BUNDLE_REMOVE_ONE = ref("bundle_remove_one").value();
	public static final SoundEvent COMPOSTER_FILL = ref("composter_fill").value();
	public static final SoundEvent CROSSBOW_SHOOT = ref("crossbow_shoot").value();
	public static final SoundEvent DISPENSER_DISPENSE = ref("dispenser_dispense").value();
	public static final SoundEvent DISPENSER_FAIL = ref("dispenser_fail").value();
	public static final SoundEvent EXPERIENCE_ORB_PICKUP = ref("experience_orb_pickup").value();
	public static final SoundEvent FIREWORK_ROCKET_BLAST = ref("firework_rocket_blast").value();
	public static final SoundEvent FIRE_EXTINGUISH = ref("fire_extinguish").value();
	public static final SoundEvent FLINTANDSTEEL_USE = ref("flintandsteel_use").value();
	public static final Holder.Reference<SoundEvent> GENERIC_EAT = ref("generic_eat");
	public static final SoundEvent IRON_DOOR_CLOSE = ref("iron_door_close").value();
	public static final SoundEvent IRON_GOLEM_ATTACK = ref("iron_golem_attack").value();
	public static final SoundEvent ITEM_PICKUP = ref("item_pickup").value();
	public static final SoundEvent LEAD_TIED = ref("lead_tied").value();
	public static final SoundEvent LEAD_UNTIED = ref("lead_untied").value();
	public static final SoundEvent LEVER_CLICK = ref("lever_click").value();
	public static final SoundEvent METAL_BREAK = ref("metal_break").value();
	public static final SoundEvent METAL_PLACE = ref("metal_place").value();
	public static final Holder.Reference<SoundEvent> NOTE_BLOCK_BIT = ref("note_block_bit");
	public static final SoundEvent PHANTOM_FLAP = ref("phantom_flap").value();
	public static final SoundEvent PISTON_CONTRACT = ref("piston_contract").value();
	public static final SoundEvent PISTON_EXTEND = ref("piston_extend").value();
	public static final SoundEvent PLAYER_ATTACK_STRONG = ref("player_attack_strong").value();
	public static final SoundEvent PLAYER_BURP = ref("player_burp").value();
	public static final SoundEvent PLAYER_LEVELUP = ref("player_levelup").value();
	public static final SoundEvent PLAYER_SMALL_FALL = ref("player_small_fall").value();
	public static final SoundEvent SLIME_SQUISH = ref("slime_squish").value();
	public static final SoundEvent SPYGLASS_USE = ref("spyglass_use").value();
	public static final SoundEvent VILLAGER_AMBIENT = ref("villager_ambient").value();
	public static final SoundEvent VILLAGER_CELEBRATE = ref("villager_celebrate").value();
	public static final SoundEvent VILLAGER_NO = ref("villager_no").value();
	public static final SoundEvent VILLAGER_WORK_BUTCHER = ref("villager_work_butcher").value();
	public static final SoundEvent VILLAGER_WORK_CARTOGRAPHER = ref("villager_work_cartographer").value();
	public static final SoundEvent VILLAGER_WORK_FARMER = ref("villager_work_farmer").value();
	public static final SoundEvent VILLAGER_WORK_FISHERMAN = ref("villager_work_fisherman").value();
	public static final SoundEvent VILLAGER_WORK_FLETCHER = ref("villager_work_fletcher").value();
	public static final SoundEvent VILLAGER_WORK_LIBRARIAN = ref("villager_work_librarian").value();
	public static final SoundEvent VILLAGER_YES = ref("villager_yes").value();
	public static final SoundEvent WANDERING_TRADER_DRINK_MILK = ref("wandering_trader_drink_milk").value();
	public static final SoundEvent WOOD_BREAK = ref("wood_break").value();
	public static final SoundEvent WOOD_FALL = ref("wood_fall").value();
	public static final SoundEvent WOOD_HIT = ref("wood_hit").value();
	public static final SoundEvent WOOD_PLACE = ref("wood_place").value();
	public static final SoundEvent WOOL_BREAK = ref("wool_break").value();
	public static final SoundEvent WOOL_PLACE = ref("wool_place").value();
	public static final SoundEvent ZOMBIE_BREAK_WOODEN_DOOR = ref("zombie_break_wooden_door").value();

	private static Holder.Reference<SoundEvent> ref(String name) {
		// Ids here are the field names in lower case, such as minecraft:anvil_land, whereas the
		// game registers its sounds under dotted paths such as minecraft:block.anvil.land, so
		// these ids do not match the game's.
		Identifier id = Identifier.withDefaultNamespace(name);
		return Registry.registerForHolder(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
	}
}
