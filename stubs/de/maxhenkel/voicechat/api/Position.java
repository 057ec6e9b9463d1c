// Stand-in for Position (the Simple Voice Chat API): a point in a level.
package de.maxhenkel.voicechat.api;

public record Position(double x, double y, double z) {
}
