/*
 * Declares a single query reporting whether an implementer is prepared.
 */
package com.ixlefen.movieplayer;

public interface ReadyCheck {
	
	public boolean isPrepared();
}
