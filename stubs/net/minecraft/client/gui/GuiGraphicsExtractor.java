// Stand-in for GuiGraphicsExtractor (Minecraft's client), written from the mod's calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

/** Records what a screen or HUD element draws: texts (with position and colour), fills and images. */
public class GuiGraphicsExtractor {
	public record DrawnText(String text, int x, int y, int color) {
	}

	public final List<DrawnText> texts = new ArrayList<>();
	public final List<String> fills = new ArrayList<>();
	private final int guiWidth, guiHeight;

	public GuiGraphicsExtractor(int guiWidth, int guiHeight) {
		this.guiWidth = guiWidth;
		this.guiHeight = guiHeight;
	}

	public int guiWidth() {
		return guiWidth;
	}

	public int guiHeight() {
		return guiHeight;
	}

	public void fill(int x1, int y1, int x2, int y2, int color) {
		fills.add(x1 + "," + y1 + " " + x2 + "," + y2 + " #" + Integer.toHexString(color));
	}

	public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int uWidth, int vHeight, int texWidth, int texHeight) {
		fills.add(x + "," + y + " " + (x + width) + "," + (y + height) + " image " + texture);
	}

	public void text(Font font, String text, int x, int y, int color, boolean shadow) {
		texts.add(new DrawnText(text, x, y, color));
	}

	public void text(Font font, Component text, int x, int y, int color) {
		text(font, text.getString(), x, y, color, false);
	}

	public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
		text(font, text.getString(), x, y, color, shadow);
	}

	public void text(Font font, FormattedCharSequence text, int x, int y, int color) {
		text(font, text.text(), x, y, color, false);
	}

	public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
		text(font, text.text(), x, y, color, shadow);
	}

	public void centeredText(Font font, String text, int x, int y, int color) {
		text(font, text, x - font.width(text) / 2, y, color, true);
	}

	public void centeredText(Font font, Component text, int x, int y, int color) {
		text(font, text, x - font.width(text) / 2, y, color, true);
	}

	public void centeredText(Font font, FormattedCharSequence text, int x, int y, int color) {
		text(font, text, x - font.width(text) / 2, y, color, true);
	}
}
