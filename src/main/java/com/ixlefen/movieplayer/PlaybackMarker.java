/*
 * Declares an empty marker type with no methods to implement.
 */
package com.ixlefen.movieplayer;

public interface PlaybackMarker {
}
