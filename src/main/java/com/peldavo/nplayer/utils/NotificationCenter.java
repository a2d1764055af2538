/*
 * Routes posted notifications by name to the observers registered under that name, each name
 * owning one Observable created on its first registration. Posting to a name with no Observable
 * does nothing, delivery is synchronous on the posting thread, and defaultCenter returns one
 * shared instance created under a class lock.
 */
package com.peldavo.nplayer.utils;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class NotificationCenter {
	
	public HashMap<String, NotificationObservable> observers = new HashMap<String, NotificationCenter.NotificationObservable>();
	
	// Exposes setChanged so notifications can be posted from outside.
	public class NotificationObservable extends Observable
	{
		@Override
		public void setChanged() { super.setChanged(); }

	}
	
	public void addObserver(String notificationName, Observer observer)
	{
		NotificationObservable obs = observers.get(notificationName);
		if (obs == null) {
			obs = new NotificationObservable();
			observers.put(notificationName, obs);
		}
		obs.addObserver(observer);
	}
	
	public void removeObserver(String notificationName, Observer observer)
	{
		NotificationObservable obs = observers.get(notificationName);
		if (obs != null) {
			obs.deleteObserver(observer);
		}
	}
	
	public void removeObservers(String notificationName)
	{
		NotificationObservable obs = observers.get(notificationName);
		if (obs != null) {
			obs.deleteObservers();
		}
	}
	
	public static NotificationCenter sharedInstance = null; 

	public static NotificationCenter defaultCenter()
	{
		synchronized (NotificationCenter.class) {
			if (sharedInstance == null)
			{
				sharedInstance  = new NotificationCenter();
			}
		}
		
		return sharedInstance;
	}
	
	public void postNotification(String name, Object userInfo)
	{
 		NotificationObservable obs = observers.get(name);
		if (obs != null) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("notificationName", name);
			data.put("userInfo", userInfo);
			// Observable notifies nobody unless it was marked changed, so setChanged must come
			// first; notifyObservers clears the flag again.
			obs.setChanged();
			obs.notifyObservers(data);
			// The map is emptied once every observer has returned, so an observer that keeps it
			// will later see it empty and must copy values inside update.
			data.clear();
		}
	}
	
	public void postNotification(String name, Object object, Object userInfo)
	{
		NotificationObservable obs = observers.get(name);
		if (obs != null) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("notificationName", name);
			data.put("object", object);
			data.put("userInfo", userInfo);
			obs.setChanged();
			obs.notifyObservers(data);
			data.clear();
		}
	}
	
	/**
	 * Afterwards every name has no observers, and posts do nothing until addObserver is called
	 * again.
	 */
	public void release()
	{
		observers.clear();
	}
}
