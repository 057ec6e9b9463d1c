// Stand-in for AttachmentRegistry (the Fabric API), written from the mod's calls.
package net.fabricmc.fabric.api.attachment.v1;

public class AttachmentRegistry {
}
