// Stand-in for Camera (Minecraft's client), written from the mod's calls.
package net.minecraft.client;

import net.minecraft.client.player.LocalPlayer;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/** Looks along the player's view; field of view from the settings (default 70 degrees). */
public class Camera {
	private final float fov = 70;

	public float getFov() {
		return fov;
	}

	public Vector3fc forwardVector() {
		LocalPlayer p = Minecraft.getInstance().player;
		if (p == null) {
			return new Vector3f(0, 0, 1);
		}
		double gier = Math.toRadians(p.getYRot()), nick = Math.toRadians(p.getXRot());
		return new Vector3f((float) (-Math.sin(gier) * Math.cos(nick)), (float) -Math.sin(nick), (float) (Math.cos(gier) * Math.cos(nick)));
	}
}
