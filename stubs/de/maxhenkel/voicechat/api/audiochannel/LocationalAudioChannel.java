// Stand-in for LocationalAudioChannel (the Simple Voice Chat API), written from the mod's calls.
package de.maxhenkel.voicechat.api.audiochannel;

public class LocationalAudioChannel {
}
