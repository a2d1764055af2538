package com.ixlefen.movieplayer;

import app.navigation.Playlist;

/**
 * Booleans are stored and read by string key; resolveSetting derives an int from a Playlist.
 */
public interface PreferenceStore {
	
	public int getCount2();
	
	
	/**
	 * 
	 * @param aKey
	 */
	public void removeKey(String aKey);
	
	
	/**
	 * 
	 * @param aKey
	 * @param aValue
	 * @return whether the value was stored
	 */
	public boolean putBoolean( String aKey, boolean aValue );
	 
	/**
	 * gets the value of a boolean setting given a particular key
	 * @param aKey
	 * @return the stored value
	 */
	public boolean getBoolean( String aKey );
	
	
	/**
	 * 
	 * @param playlist
	 * @return the resolved setting
	 */
	public int resolveSetting( Playlist playlist );
}
