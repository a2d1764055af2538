package com.ixlefen.movieplayer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 Defines function interface for preserving and retrieving download progress records.
 */
public interface DownloadRecordStore {
	/**
	 * Retrieves download record objects.
	 */
	public ArrayList<HashMap<String, Long>> getDownloadRecords();
	
	/**
	 * Retrieves current url.
	 */
	public String getCurrentUrl();
	
	/**
	 * Persists a record for the given url
	 * @param url
	 * @param sTime
	 * @param eTime
	 */
	public void saveRecord(String url, String sTime, String eTime);
	
	/**
	 * Removes all saved records
	 */
	public void clearRecords();
}
