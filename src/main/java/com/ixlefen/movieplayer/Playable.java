package com.ixlefen.movieplayer;

/**
 * Declares a single readiness query and nothing else to implement.
 */
public interface Playable {
	/**
	 * 
	 * @return whether it is ready
	 */
	public boolean isReady();
}
