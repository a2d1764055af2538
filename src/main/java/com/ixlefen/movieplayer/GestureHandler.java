package com.ixlefen.movieplayer;

public interface GestureHandler {
	
	/**
	 * State queries an implementation answers; each on* callback below returns true when it
	 * handled the gesture, false otherwise.
	 */
	public boolean onDoubleTap();
	
	public boolean isLandscape();
	
	public boolean isFullscreen();
	
	public boolean isPlayingAd();
	
	public boolean canSeek();
	
	/**
	 * 
	 * @param seekAmount
	 * @param duration
	 * @param historical
	 * @return whether the gesture was handled
	 */
	public boolean onSwipeSeek(double seekAmount, float duration, float historical);
	
	/**
	 * 
	 * @param seekAmount
	 * @param duration
	 * @param historical
	 * @return whether the gesture was handled
	 */
	public boolean onSwipeSeekEnd(double seekAmount, float duration, float historical);
	
	/**
	 * 
	 * @param x
	 * @param y
	 * @return whether the gesture was handled
	 */
	public boolean onDrag(float x, float y);
	
	/**
	 * 
	 * @param x
	 * @param y
	 * @return whether the gesture was handled
	 */
	public boolean onTap(float x, float y);
	
	/**
	 * 
	 * @param scaleFactor
	 * @return whether the gesture was handled
	 */
	public boolean onScaleChanged(float scaleFactor);
}
