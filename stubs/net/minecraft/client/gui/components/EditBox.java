// Stand-in for EditBox (Minecraft's client), written from the mod's calls.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** A one-line text field; its value is what was typed or set. */
public class EditBox extends AbstractWidget {
	private String value = "";
	private int maxLength = 32;
	private boolean editable = true;
	private Consumer<String> responder;

	public EditBox(Font font, int x, int y, int width, int height, Component message) {
		super(x, y, width, height, message);
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
		if (responder != null) {
			responder.accept(this.value);
		}
	}

	/** Typed text, appended if the box is editable and within the length limit. */
	public void insertText(String text) {
		if (editable && active && visible) {
			setValue(value + text);
		}
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
		if (value.length() > maxLength) {
			setValue(value);
		}
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setResponder(Consumer<String> responder) {
		this.responder = responder;
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		if (visible) {
			graphics.text(Minecraft.getInstance().font, Component.literal(value), x + 4, y + (height - 8) / 2, editable ? 0xFFE0E0E0 : 0xFF707070);
		}
	}
}
