/*
 * Declares updating the tracks of a given type, reading the selected tracks and resetting them.
 */
package com.ixlefen.movieplayer;

public interface TrackSelection {
	/**
	 * 
	 * @param trackType
	 * @param tracks
	 */
	public void updateTracks(int trackType, int[] tracks);
	
	public int[] getSelectedTracks();
	
	public void resetTracks();
	
}
