/*
 * Tracks which spans of a media timeline have been played, as a list of start and end positions.
 * The same class serves as the tracker, which holds ranges, and as each range entry, which uses
 * only startTime and endTime. resetRanges must be called before any other method, since ranges
 * starts null. recordPosition is then fed successive player positions, and getRangesAsMaps and
 * getTotalPlayTime report the closed ranges.
 */
package app.player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class PlayRangeTracker {
	public Vector<PlayRangeTracker> ranges=null;
	public  long startTime=0;
	public  long endTime=0;
	public  long pausedTime=0;
	public  long resumeTime=0;
	public int currentIndex=0;
	private int anchor=-1;
	
	
	int lastPosition=0;
	
	public void addRange(long startTime, long endTime)
	{
		PlayRangeTracker tmp=new PlayRangeTracker();
		tmp.startTime=startTime;
		tmp.endTime=endTime;
		ranges.add(tmp);
	}

	public  ArrayList<HashMap<String, Long>> getRangesAsMaps()
	{
		
		ArrayList<HashMap<String, Long>> listRanges=new ArrayList<HashMap<String, Long>>();
		
		for (int i=0;i<ranges.size();i++)
		{
			
			PlayRangeTracker tmp=ranges.get(i);			
			
			
			// Skips open ranges, whose end is still 0, and empty or inverted ones.
			if(tmp.endTime <= 0 || tmp.endTime <= tmp.startTime)
			{
				continue;
			}
			
			

			HashMap<String, Long> map=new HashMap<String, Long>();
			map.put("StartTime", tmp.startTime);
			map.put("EndTime", tmp.endTime);
			listRanges.add(map);
		}
		return listRanges;
	}
	
	public long getTotalPlayTime()
	{
		long totTime=0;
			
		for (int i=0;i<ranges.size();i++)
		{		
			long s = ranges.get(i).startTime;
			long e = ranges.get(i).endTime;
			
			// An open or inverted range adds nothing; for ranges [1000,3000] and [20000,0] the
			// total is 2000.
			if(e == 0 || e < s)
			{
				continue;
			}
			
			totTime+=e-s;
			
		}
		return totTime;
	}
	
	public void resetRanges()
	{
		ranges=new Vector<PlayRangeTracker>();
	}	
	
	public void setAnchor(int pos)
	{
		anchor=pos;
	}
	
	
	/**
	 * Trace from a fresh list: 1000 opens [1000,0], and 2000 then 3000 extend it to [1000,3000].
	 * 20000 is a jump of 17000, so [20000,0] opens. A jump back to 2000 lands inside the first
	 * range and sets currentIndex to -1. 3000 is inside too, and 4000 matches no range while
	 * currentIndex is -1, so [4000,0] opens.
	 */
	public void recordPosition(long newPlayerPosition){

		boolean hasSeekForward=false; 

		// The first call, or any call after position 0, seeds lastPosition, so it cannot register
		// as a seek.
		if(lastPosition==0)
			lastPosition=(int) newPlayerPosition;
		// A jump of more than 5 seconds counts as a seek
		hasSeekForward=Math.abs(lastPosition-(int) newPlayerPosition)>5*1000;
		// The difference is absolute, so backward jumps also count as seeks; lastPosition keeps
		// the position cast to int.
		lastPosition=(int) newPlayerPosition;

		if(ranges.size()==0)
		{
			PlayRangeTracker rt=new PlayRangeTracker();
			rt.startTime=newPlayerPosition;
			rt.endTime=0;
			ranges.add(rt);
			currentIndex=0;	
			return;
		}

		if(hasSeekForward){

			boolean newRangeRequired = true;


			for(int x=0;x<ranges.size();x++)

			{
				PlayRangeTracker r=(PlayRangeTracker) ranges.get(x);			
				if(r.startTime<=newPlayerPosition && newPlayerPosition<=r.endTime)
				{
					newRangeRequired=false;
					break;
				}

			}
			
			if(newRangeRequired)
			{
				PlayRangeTracker rt=new PlayRangeTracker();
				rt.startTime=newPlayerPosition;
				rt.endTime=0;
				ranges.add(rt);
				currentIndex=ranges.size()-1;
			}
			else
			{
				// -1 means playback is inside an already recorded range, so no range is extended
				// until a position falls outside every range.
				currentIndex=-1;
			}

		}
		else
		{
			boolean newRangeRequired = true;
			for(int x=0;x<ranges.size();x++)
			{

				PlayRangeTracker r=(PlayRangeTracker) ranges.get(x);			

				if(r.startTime<=newPlayerPosition && newPlayerPosition<=r.endTime)
				{
					newRangeRequired=false;
					break;
				}

			}

			if(newRangeRequired)
			{
				if(currentIndex>-1)
				{
					((PlayRangeTracker) ranges.get(currentIndex)).endTime=newPlayerPosition;
				}
				else
				{
					PlayRangeTracker rt=new PlayRangeTracker();
					rt.startTime=newPlayerPosition;
					rt.endTime=0;
					ranges.add(rt);
					currentIndex=ranges.size()-1;
				}

			}
			else
			{
				currentIndex=-1;
			}


		}


	}	
}
