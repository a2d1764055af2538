/*
 * Keeps one content item's download status, file location and playback rights on top of the
 * DownloadContext fields it extends. Instances are built from another DownloadContext, from a copy
 * of another instance, or from a string-keyed map of parameters. Callers then update progress,
 * state and paths through setters, and setState logs each real change. setStreamUrl strips a CDN
 * marker before storing the URL, setDescription URL-decodes the content path, and toRightsXml
 * turns the stored play term and count into an XML result string.
 */
package kr.co.soldera.soldera.download2;

import app.player.DownloadContext;
import app.player.DrmSession;
import kr.co.soldera.soldera.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.regex.Pattern;

//실제 다운로드 받는 항목
public class ContentRights extends DownloadContext
{
	/*Additional field*/
    private DrmSession   downloadList;
    private boolean		 downloaded        = false;
	private boolean		 paused          	 = false;    
    private String       streamUrl; //스트리밍 URL
    /**
     * Default marker for setStreamUrl; setCdnPrefix replaces it, and because it is used as a
     * regular expression, characters with regex meaning in a new prefix take that meaning.
     */
    private String       cdnPrefix         = "<so>CDN</so>";
    /**
     * Status code: 0 at creation, -1 after setError(true), 1 after setDownloading(true).
     */
    private int          state             = 0;
    private boolean      pending           = false;
    private int          retryCount	       = 0;
    private float        progress          = 0.0f;
    private float        ratio             = 0.0f;
    private String       localPath;
    private long         totalBytes        = 0; //전체 파일 크기
    private boolean      allowed           = true;
    private String       directory       = "";
    private boolean      resumable         = false;
    private boolean      cached          	 = false;
    private boolean      checked           = false;
    private int 		 resolution 	   = 1;
    private boolean 	 overwrite 		   = false;
    private boolean 	 updateRight 	   = false;
    
    //재생기간,횟수 권한
    private int			 playTime		   = 0;
    private String		 startDate		   = "";
    private String		 endDate		   = "";
    /**
     * -1 is the default and still passes the check in toRightsXml, which rejects only values below
     * -1.
     */
    private int			 playCount		   = -1;
    
    //다운로드 목록 (복호화된 XML)
    private String		 xml;
    
	public boolean isDownloaded() {
		return downloaded;
	}

	public int getResolution()
    {
    	return this.resolution;
    }
    
    public void setResolution(int resolution)
    {
    	this.resolution = resolution;
    }
    
    public boolean isOverwrite()
    {
    	return this.overwrite;
    }
    
    public void setOverwrite(boolean overwrite)
    {
    	this.overwrite = overwrite;
    }
    
    public boolean isUpdateRight()
    {
    	return this.updateRight;
    }
    
    public void setUpdateRight(boolean updateRight)
    {
    	this.updateRight = updateRight;
    }
    
    public void setEndDate(String endDate)
    {
    	this.endDate = endDate;
    }
    public void setPlayTime(int playTime)
    {
    	this.playTime = playTime;
    }
    
    public int getPlayTime()
    {
    	return this.playTime;
    }
    
    public boolean isAllowed() {
		return allowed;
	}
    
    public void setAllowed(boolean allowed) {
		this.allowed = allowed;
	}
    
    public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}
    
    public String getStreamUrl()
    {
		return this.streamUrl;
    }
    
    public void setStreamUrl(String streamUrl)
    {
    	// The local path takes the value before the prefix is removed, so it keeps the marker
    	// while streamUrl does not.
    	this.setLocalPath(streamUrl);
    	
    	if (streamUrl != null && streamUrl.startsWith(this.cdnPrefix))
    	{   		
    		// replaceAll removes every match of the prefix pattern, not only the leading one that
    		// the startsWith check tested.
    		streamUrl = streamUrl.replaceAll(this.cdnPrefix, "");
    	}
    	this.streamUrl = streamUrl;
    }
    
    public void setCdnPrefix(String cdnPrefix)
    {
   
    	this.cdnPrefix = cdnPrefix;
    }
    
    public int getRetryCount() {
		return this.retryCount;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}
    
	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	public boolean isResumable() {
		return resumable;
	}

	public void setResumable(boolean resumable) {
		this.resumable = resumable;
	}

	public boolean isCached() {
		return cached;
	}

	public void setCached(boolean cached) {
		this.cached = cached;
	}
	
	public String toRightsXml()
	{
		// The default empty dates make this return "" until both setStartDate and setEndDate have
		// been given non-empty values.
		if (this.startDate.isEmpty())
			return "";
		if (this.endDate.isEmpty())
			return "";
		if (this.playCount < -1)
			return "";
		
		String rightsXml = 	"";
		
		rightsXml += "<?xml" ;
		rightsXml += "version=\"1.0\"" ;
		rightsXml += "encoding=\"utf-8\"?>" ;
		rightsXml += "<result>" ;
		rightsXml += "<operation_code>";
		rightsXml += "000";
		rightsXml += "</operation_code>";
		rightsXml += "<rights>";
		rightsXml += "<play_term>";
		rightsXml += "<start_date>";
		rightsXml += this.startDate;
		rightsXml += "</start_date>";
		rightsXml += "<end_date>";
		rightsXml += this.endDate;
		rightsXml += "</end_date>";
		rightsXml += "</play_term>";
		rightsXml += "<play_count>";
		rightsXml += this.playCount;
		rightsXml += "</play_count>";
		rightsXml += "</rights>";
		rightsXml += "</result>";
		return rightsXml;
	}

	public long getTotalBytes() {
		return totalBytes;
	}

	public void setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}

	public String getDirectory() {
		return this.directory;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public DrmSession getDownloadList() {
		return downloadList;
	}

	public void setDownloadList(DrmSession downloadList) {
		this.downloadList = downloadList;
	}
	
	public void setStartDate(String startDate)
	{
		this.startDate = startDate;
	}

	public int getState() {
		return this.state;
	}

	public void setState(int state) {
		
		// Setting the current value again returns early, so nothing is logged and repeated calls
		// from progress updates stay quiet.
		if(this.state == state)
			return;
		Logger.logDebug("INFO STATE CHANGED :" +this.state +" ==> " + state); 
		
		this.state = state;
	}
	
	/** An error puts the item in the error state (-1) the adapter shows with its retry. */
	public void setError(boolean error) {
		// False leaves the state unchanged rather than resetting it, so leaving the error state
		// needs an explicit setState call.
		if (error)
			setState(-1);
	}

	/** A download that runs puts the item in the downloading state (1). */
	public void setDownloading(boolean downloading) {
		// As with setError, false does nothing; the state stays whatever it was.
		if (downloading)
			setState(1);
	}

	public float getProgress() {
		return this.progress;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}
	
		

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}
	
	public float getRatio() {
		return this.ratio;
	}

	public void setRatio(float ratio) {
		this.ratio = ratio;
	}
	
	// URL-decodes each '+'-separated part, keeping the '+' separators; on failure the raw value is stored
	@Override
	public void setDescription(String description)
	{
		try {
			Logger.logDebug("setContentPath :" + description);
			String tmp = "";
			// Splitting on a literal '+' keeps real plus signs, which URLDecoder would otherwise
			// turn into spaces; "a%20b+c" becomes "a b+c".
			String[] des = description.split(Pattern.quote("+"));
			int i = 0;
			for (String s : des)
			{
				tmp = tmp + URLDecoder.decode(s, "utf-8");
				// A '+' is put back between parts but not after the last one, so the number of
				// separators is kept.
				if(i != des.length -1)
					tmp += "+";
				i++;
			}
			
			Logger.logDebug("setContentPath 1111:" + tmp);
			// Reassigned only after the whole loop succeeds; if any part fails to decode, the raw
			// value reaches the superclass unchanged.
			description = tmp;
		} catch (UnsupportedEncodingException e) {
			Logger.logError("URLDECODE : Decode Error");
			e.printStackTrace();
		}
		catch(IllegalArgumentException e)
		{
			Logger.logError("URLDECODE : Decode Error");
			e.printStackTrace();			
		}
		catch (Exception e) 
		{
			// A null description makes split throw a NullPointerException, which lands here, so
			// null is passed on to the superclass.
			Logger.logError("URLDECODE : Decod Error" + e.toString());
		}
		super.setDescription(description);
	}

	public String getXml() {
		return this.xml;
	}

	public void setXml(String xml) {
		this.xml = xml;
	}

	public String getLocalPath() {
		return this.localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}	
	
	public ContentRights()
	{
		super();
	}
	
	public ContentRights(DownloadContext downloadContext) throws UnsupportedEncodingException
	{
		super();
		// Copies only the user, customer, list URL and image fields; every field declared in this
		// class keeps its default.
		setUserId(downloadContext.getUserId());
		setCustomerId(downloadContext.getCustomerId());
		setDownloadListUrl(downloadContext.getDownloadListUrl());
		setThumbnailUrl(downloadContext.getThumbnailUrl());
		setCoverUrl(downloadContext.getCoverUrl());
	}
	
	public ContentRights(HashMap<String, Object> downloadContext) throws UnsupportedEncodingException
	{
		super();
		setName((String)downloadContext.get("cId"));
		setUserId((String)downloadContext.get("userId"));
		setCustomerId((String)downloadContext.get("customerId"));
		setDownloadListUrl((String)downloadContext.get("downloadListUrl"));
		// Goes through the overridden setDescription, so the map's contentPath value is stored
		// URL-decoded.
		setDescription((String)downloadContext.get("contentPath"));
		// The map's subtitleUrl value is stored as the thumbnail URL, and its downloadContext
		// value as the cover URL.
		setThumbnailUrl((String) downloadContext.get("subtitleUrl"));
		setCoverUrl((String) downloadContext.get("downloadContext"));
		
		setDirectory((String)downloadContext.get("filepath"));
		// Integer.parseInt throws NumberFormatException if any of the four numeric keys is missing
		// or not a number, which ends construction.
		setPlayTime(Integer.parseInt(((String)downloadContext.get("PLAYTIME"))));
		setResolution(Integer.parseInt((String)downloadContext.get("RESOLUTION")));
		// Any non-zero value, for example "2", counts as true; only "0" gives false.
		setOverwrite(Integer.parseInt((String)downloadContext.get("OVERWRITE")) == 0 ? false : true);
		setUpdateRight(Integer.parseInt((String)downloadContext.get("UPDATERIGHT")) == 0 ? false : true);
	}
	
	public ContentRights(ContentRights book)
	{
		super();
		// Copies the same fields as the DownloadContext constructor plus resolution, overwrite and
		// updateRight; the name, status, progress and rights fields start from their defaults.
		setUserId(book.getUserId());
		setCustomerId(book.getCustomerId());
		setDownloadListUrl(book.getDownloadListUrl());
		setThumbnailUrl(book.getThumbnailUrl());
		setCoverUrl(book.getCoverUrl());
		setResolution(book.getResolution());
		setOverwrite(book.isOverwrite());
		setUpdateRight(book.isUpdateRight());
	}

		@Override
		public String toString() {
			// Builds the expected file path, for example directory "/d", customer "c1" and name
			// "v" give "/d/c1/v.mp4"; with the default empty directory it begins with "/".
			return directory +"/" + this.getCustomerId()+ "/" + this.getName() + ".mp4";
		}
	
}
