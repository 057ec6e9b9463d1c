// Stand-in for Screen (Minecraft's client), written from the mod's calls.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** A screen with a title and the widgets its init added (kept in order, so the host can list them). */
public abstract class Screen {
	protected final Component title;
	public int width, height;
	protected Font font;
	private final List<GuiEventListener> children = new ArrayList<>();
	private final List<Renderable> renderables = new ArrayList<>();

	protected Screen(Component title) {
		this.title = title;
	}

	public Component getTitle() {
		return title;
	}

	/** Sets the size and builds the widgets; called when the screen is opened. */
	public final void init(int width, int height) {
		this.width = width;
		this.height = height;
		this.font = Minecraft.getInstance().font;
		rebuildWidgets();
	}

	protected void init() {
	}

	protected void rebuildWidgets() {
		children.clear();
		renderables.clear();
		init();
	}

	protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
		children.add(widget);
		renderables.add(widget);
		return widget;
	}

	protected <T extends Renderable> T addRenderableOnly(T renderable) {
		renderables.add(renderable);
		return renderable;
	}

	public List<? extends GuiEventListener> children() {
		return children;
	}

	/** Draws the widgets and other renderables; subclasses draw their texts after this. */
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		for (Renderable r : List.copyOf(renderables)) {
			r.extractRenderState(graphics, mouseX, mouseY, delta);
		}
	}

	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		for (GuiEventListener kind : List.copyOf(children)) {
			if (kind.mouseClicked(event, doubleClick)) {
				return true;
			}
		}
		return false;
	}

	public boolean mouseReleased(MouseButtonEvent event) {
		return false;
	}

	public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
		return false;
	}

	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		return false;
	}

	/** Escape (key 256) closes the screen. */
	public boolean keyPressed(KeyEvent event) {
		if (event.key() == 256) {
			onClose();
			return true;
		}
		return false;
	}

	public void tick() {
	}

	public boolean isPauseScreen() {
		return true;
	}

	public void onClose() {
		Minecraft.getInstance().gui.setScreen(null);
	}

	/** Called when another screen replaces this one. */
	public void removed() {
	}
}
