/*
 * Declares one static native query that takes a string and returns a string.
 */
package com.peldavo.nplayer.media;

public class Utility {
    static public native String getFFmepgVersionNative(String what);
}
