/*
 * Declares show, hide and release operations for a player control set, with createController
 * building an AquaNMediaController from a Context.
 */
package com.ixlefen.movieplayer;

import android.content.Context;
import com.ixlefen.media.widget.AquaNMediaController;

public interface PlayerControls {
	
	public boolean isShowing();
	
	public boolean isPlayable();
	
	/**
	 * 
	 * @param context
	 * @return the created controller
	 */
	public AquaNMediaController createController(Context context);
	
	public void showControls();
	
	public void hideControls();
	
	public void releaseControls();
}
