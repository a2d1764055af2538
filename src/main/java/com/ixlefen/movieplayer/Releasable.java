/*
 * Declares one operation, cancel, for implementers that can be stopped.
 */
package com.ixlefen.movieplayer;

public interface Releasable {
	
	public void cancel();
}
