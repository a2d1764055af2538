/*
 * Holds a start and end time, both zero until assigned.
 */
package app.player;

public class TimeRange {
	
	public  long startTime=0;
	public  long endTime=0;
	
	public TimeRange() {
		startTime=0;
		endTime=0;
	}
}
