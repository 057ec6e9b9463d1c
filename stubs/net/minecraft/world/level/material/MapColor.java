// Stand-in for MapColor (Minecraft), written from the mod's calls.
package net.minecraft.world.level.material;

/** A colour blocks show on maps; its id with a brightness packs into one byte. */
public final class MapColor {
	private static final MapColor[] BY_ID = new MapColor[64];

	public static final MapColor NONE = new MapColor(0, 0x000000);
	public static final MapColor GRASS = new MapColor(1, 0x70B040);
	public static final MapColor SAND = new MapColor(2, 0xF0E0A0);
	public static final MapColor WOOL = new MapColor(3, 0xC8C8C8);
	public static final MapColor FIRE = new MapColor(4, 0xF00000);
	public static final MapColor ICE = new MapColor(5, 0xA0A8F0);
	public static final MapColor METAL = new MapColor(6, 0xA8A8A8);
	public static final MapColor PLANT = new MapColor(7, 0x008000);
	public static final MapColor SNOW = new MapColor(8, 0xFAFAFA);
	public static final MapColor CLAY = new MapColor(9, 0xA0A8B0);
	public static final MapColor DIRT = new MapColor(10, 0x906840);
	public static final MapColor STONE = new MapColor(11, 0x707070);
	public static final MapColor WATER = new MapColor(12, 0x3848F0);
	public static final MapColor WOOD = new MapColor(13, 0x907850);
	public static final MapColor QUARTZ = new MapColor(14, 0xF8F8F0);
	public static final MapColor COLOR_ORANGE = new MapColor(15, 0xE08030);
	public static final MapColor COLOR_MAGENTA = new MapColor(16, 0xB050D0);
	public static final MapColor COLOR_LIGHT_BLUE = new MapColor(17, 0x60A0E0);
	public static final MapColor COLOR_YELLOW = new MapColor(18, 0xE8E030);
	public static final MapColor COLOR_PINK = new MapColor(19, 0xF080A0);
	public static final MapColor COLOR_GRAY = new MapColor(20, 0x505050);
	public static final MapColor COLOR_LIGHT_GRAY = new MapColor(21, 0xA0A0A0);
	public static final MapColor COLOR_CYAN = new MapColor(22, 0x408090);
	public static final MapColor COLOR_PURPLE = new MapColor(23, 0x8040B0);
	public static final MapColor COLOR_BLUE = new MapColor(24, 0x3050B0);
	public static final MapColor COLOR_BROWN = new MapColor(25, 0x604830);
	public static final MapColor COLOR_GREEN = new MapColor(26, 0x608030);
	public static final MapColor COLOR_RED = new MapColor(27, 0xA03030);
	public static final MapColor COLOR_BLACK = new MapColor(28, 0x181818);
	public static final MapColor GOLD = new MapColor(29, 0xF8E840);
	public static final MapColor TERRACOTTA_WHITE = new MapColor(30, 0xD0B0A0);
	public static final MapColor TERRACOTTA_ORANGE = new MapColor(31, 0xA05020);
	public static final MapColor TERRACOTTA_BROWN = new MapColor(32, 0x503020);
	public static final MapColor TERRACOTTA_RED = new MapColor(33, 0x904030);

	public final int id;
	public final int col;

	private MapColor(int id, int col) {
		this.id = id;
		this.col = col;
		BY_ID[id] = this;
	}

	public byte getPackedId(Brightness brightness) {
		return (byte) (id << 2 | brightness.ordinal());
	}

	/** The colour (ARGB) for a packed id: the base colour darkened by the brightness. */
	public static int getColorFromPackedId(int packed) {
		// Ids 34 to 63 have no colour here and give 0, while Minecraft defines colours up to id
		// 61.
		MapColor c = BY_ID[(packed & 0xFF) >> 2];
		if (c == null || c == NONE) return 0;
		// Minecraft has a fourth brightness, LOWEST, for the low bits 3, which throws here, and
		// uses factors 180, 220, 255 and 135 rather than these.
		int f = Brightness.values()[packed & 3].factor;
		int r = (c.col >> 16 & 0xFF) * f / 255, g = (c.col >> 8 & 0xFF) * f / 255, b = (c.col & 0xFF) * f / 255;
		return 0xFF000000 | r << 16 | g << 8 | b;
	}

	public enum Brightness {
		LOW(170), NORMAL(215), HIGH(255);

		final int factor;

		Brightness(int factor) {
			this.factor = factor;
		}
	}
}
