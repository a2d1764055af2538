/*
 * Carries the playback license for one content item: ids, start and end dates, remaining time and
 * play counts, an expired flag, a path, extra info, a priority and a play flag. Instances are
 * built from a JSON object or rebuilt from a Parcel through CREATOR, so writeToParcel and
 * readFromParcel must keep the same field order. The accessors pair up crosswise: setContentId and
 * getContentId use the contentPath field, while setContentPath and getContentPath use contentId.
 * Each getter therefore returns what its same-named setter stored.
 */
package app.player;

import android.os.Parcel;
import android.os.Parcelable;

import app.selriza.Logger;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayContent implements android.os.Parcelable 
{
	private String contentId;
	private String customerId;
	private String userId;
	private String startDate;
	private String endDate;
	private long restTime;
	private int playCount;
	private int restPlayCount;
	private int expired;
	private String contentPath;
	private String extraInfo;
	private int priority;
	private boolean playFlag;
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Unset values are marked with sentinels: "-1" for both dates, -1 for restTime, playCount and
	 * restPlayCount, and 0 for expired.
	 */
	public PlayContent(){
		contentId = "";
		customerId = "";
		userId = "";
		startDate = "-1";
		endDate="-1";
		restTime=-1;
		playCount=-1;
		restPlayCount=-1;
		expired=0;
		contentPath="";
		extraInfo="";
		priority=0;
		playFlag=false;
	}
	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them; adding or reordering a
	 * field on one side only would shift every later value.
	 */
	private void readFromParcel(Parcel in)
	{
		contentId = in.readString();
		customerId = in.readString();
		userId = in.readString();
		startDate = in.readString();
		endDate = in.readString();
		restTime = in.readLong();
		playCount = in.readInt();
		restPlayCount = in.readInt();
		expired = in.readInt();
		contentPath=in.readString();
		extraInfo=in.readString();
		priority=in.readInt();
		// playFlag travels as an int, where 1 means true and any other value means false.
		int flag_tmp=in.readInt();
		if(flag_tmp==1)
			setPlayFlag(true);
		else
			setPlayFlag(false);
	}
	
	
	/**
	 * Uses the raw Creator type. createFromParcel delegates to the Parcel constructor, which calls
	 * readFromParcel.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public PlayContent createFromParcel(Parcel in) {
            return new PlayContent(in);
        }

        public PlayContent[] newArray(int size) {
            return new PlayContent[size];
        }
    };
    
	public void writeToParcel(Parcel dest, int arg1) 
	{
		dest.writeString(contentId);
		dest.writeString(customerId);
		dest.writeString(userId);
		dest.writeString(startDate);
		dest.writeString(endDate);
		dest.writeLong(restTime);
		
		
		dest.writeInt(playCount);
		dest.writeInt(restPlayCount);
		dest.writeInt(expired);
		dest.writeString(contentPath);
		dest.writeString(extraInfo);
		dest.writeInt(priority);
		int flag_tmp;
		if(playFlag)
			flag_tmp=1;
		else
			flag_tmp=0;
		
		dest.writeInt(flag_tmp);
		
	}

	public String getContentId(){
		return contentPath;
	}
	
	public String getContentPath(){
		return contentId;
	}

	public String getCustomerId(){
		return customerId;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public int getPriority() {
		return priority;
	}

	public int getExpired(){
		return expired;
	}

	public int getPlayCount(){
		return playCount;
	}

	public String getEndDate(){
		return endDate;
	}

	public String getStartDate(){
		return startDate;
	}

	public int getRestPlayCount(){
		return restPlayCount;
	}

	public long getRestTime(){
		return restTime;
	}

	public String getUserId(){
		return userId;
	}
    
    /**
     * Any non-zero expired value counts as expired.
     */
    public boolean isExpired(){
    	if(expired==0)
    		return false;
    	else
    		return true;
    }
      
    public void setContentId(String contentId){
    	this.contentPath=contentId;
    }
      
    public void setContentPath(String contentId){
    	this.contentId=contentId;
    }
    
     public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
     
      
 
    public void setPlayFlag(boolean playFlag) {
		this.playFlag = playFlag;
	}

 	public void setPriority(int priority) {
		this.priority = priority;
	}
     

	public void setExpired(int expired){
    	 this.expired=expired;
      }     
     
      public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}
     
      public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
      
      public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
    
      public void setRestPlayCount(int restPlayCount) {
		this.restPlayCount = restPlayCount;
	}

	public void setRestTime(long restTime) {
		this.restTime = restTime;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	/**
	 * Every key read here is required, because getString, getLong and getInt throw JSONException
	 * for a missing key. The no-argument constructor is not run, so priority stays 0 and extraInfo
	 * stays null.
	 */
	public PlayContent(JSONObject content) throws JSONException
	{
		setStartDate(content.getString("play_start_date"));
		setEndDate(content.getString("play_end_date"));
		setRestTime(content.getLong("resttime"));
		setPlayCount(content.getInt("play_count"));
		setRestPlayCount(content.getInt("rest_play_count"));
		setExpired(content.getInt("expired"));
		try {
			// content_path is URL-decoded as UTF-8, so %2F becomes / and + becomes a space. If
			// decoding throws, for example on a malformed % escape, the raw string is stored
			// instead.
			String json_tmp=URLDecoder.decode(content.getString("content_path"),"utf-8");
			Logger.debug("JSON Content :"+json_tmp);
			setContentPath(json_tmp);

		} catch (Exception e)
		{
			setContentPath(content.getString("content_path"));
		}
		setContentId(content.getString("cid"));
		setUserId(content.getString("userid"));
		setCustomerId(content.getString("customerid"));
		
		// A content id equal to this literal, ignoring case, is forced to expired whatever the
		// JSON said.
		if(getContentId().equalsIgnoreCase("duks9"))
		{
			setExpired(1);
		}
		// Every JSON-built instance gets playFlag true, whereas the no-argument constructor leaves
		// it false.
		setPlayFlag(true);
	}
	
	public PlayContent(Parcel in) {
		readFromParcel(in);
	}
}
