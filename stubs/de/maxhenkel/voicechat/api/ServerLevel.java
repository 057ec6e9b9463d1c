// Stand-in for ServerLevel (the Simple Voice Chat API): wraps the game's level.
package de.maxhenkel.voicechat.api;

public record ServerLevel(Object level) {
}
