// Stand-in for EventRegistration (the Simple Voice Chat API), written from the mod's calls.
package de.maxhenkel.voicechat.api.events;

public class EventRegistration {
}
