// Stand-in for Minecraft (Minecraft's client), written from the mod's calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;

/** The client singleton: the host creates it on the client thread, then sets player and level when it joins. */
public class Minecraft implements Executor {
	private static Minecraft instance;

	public final File gameDirectory;
	public LocalPlayer player;
	public ClientLevel level;
	public final Font font = new Font();
	public final Gui gui = new Gui(this);
	private final Window window = new Window(854, 480);
	public final GameRenderer gameRenderer = new GameRenderer(854, 480);
	private final SoundManager soundManager = new SoundManager();
	private final MusicManager musicManager = new MusicManager();
	private final TextureManager textureManager = new TextureManager();
	private final boolean singleplayerServer;
	private float partialTick = 1;
	private final Thread clientThread = Thread.currentThread();
	private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

	public Minecraft(File gameDirectory, boolean singleplayerServer) {
		this.gameDirectory = gameDirectory;
		this.singleplayerServer = singleplayerServer;
		instance = this;
	}

	public static Minecraft getInstance() {
		return instance;
	}

	public boolean hasSingleplayerServer() {
		return singleplayerServer;
	}

	/** Runs the task on the client thread: at once when called there, else queued for the next {@link #runAllTasks}. */
	@Override
	public void execute(Runnable task) {
		if (Thread.currentThread() == clientThread) {
			task.run();
		} else {
			tasks.add(task);
		}
	}

	/** Runs the queued tasks; the host calls this on the client thread each tick. */
	public void runAllTasks() {
		for (Runnable task; (task = tasks.poll()) != null; ) {
			task.run();
		}
	}

	public Window getWindow() {
		return window;
	}

	public SoundManager getSoundManager() {
		return soundManager;
	}

	public MusicManager getMusicManager() {
		return musicManager;
	}

	public TextureManager getTextureManager() {
		return textureManager;
	}

	/** Frames fall on whole ticks here. */
	public DeltaTracker getDeltaTracker() {
		return runsNormally -> partialTick;
	}
}
