// Stand-in for CameraRenderState (Minecraft's client), written from the mod's calls.
package net.minecraft.client.renderer.state.level;

public class CameraRenderState {
}
