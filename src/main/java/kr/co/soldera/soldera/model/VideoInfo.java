/*
 * Holds the description of one playable video and the state around it, built from a string map,
 * from XML nodes or from a Parcel. The Parcel path pairs writeToParcel with readFromParcel, which
 * must read fields in exactly the order they are written. Content and totalSize are not part of
 * the parcel, and ready is set true on every read. The map and parcel constructors mark the object
 * ready, while the empty and XML constructors leave it false.
 */
package kr.co.soldera.soldera.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VideoInfo implements Parcelable {
	private int flag = 0;
	private int playCount = 0;
	/**
	 * This is the status before anything sets it; readFromParcel overwrites it with the written
	 * value.
	 */
	private int status = 2;
	private int interval = 0;
	private int totalSize = 0;
	private int startPos = 0;
	private int videoId;

	private boolean completed = false;

	private String bookmarkUse;
	private String bookmarkPos;
	private String streamPath;
	private String thumbnail;
	private String ext;
	private String version;
	private String cid;
	/**
	 * Starts as an empty string rather than null, so a fresh object parcels an empty context.
	 */
	private String context = "";
	private String contentPath;
	private String contentName;
	
	
	private String customerId;
	private String token;
	private String filePath;
	private String customer;
	private String fileName;
	private String userId;
	private String url;
	private String subtitleUrl = null;
	private app.player.PlayContent content;
	/**
	 * Becomes true only through the map or parcel constructors, or an explicit setReady.
	 */
	private boolean ready =false;
	private int position;
	private int projectId;

	/**
	 * Creates a new empty VideoInfo object.
	 */
	public VideoInfo() {
		
	}
	
	/**
	 * Creates a new VideoInfo from the given Parcel, as written by writeToParcel
	 */
	public VideoInfo(Parcel in) {
		readFromParcel(in);
	}
	
	/**
	 * On the XML path, each leaf element's text is matched by tag name in parseXmlNode, and ready
	 * stays false.
	 */
	public VideoInfo(NodeList children) {
		parseXml(children);
	}
	
	/**
	 * Every value is cast to String, so a non-string entry throws ClassCastException. The "_id",
	 * "position" and "projectid" values go through Integer.parseInt, so each must be a numeric
	 * string: "42" gives 42, while a missing key (null) or "4a" throws NumberFormatException and
	 * the object is never built. A missing key for a string field just leaves that field null.
	 */
	public VideoInfo(HashMap<String, Object> map) {
	    setVideoId((String) map.get("_id"));
        setCustomerId((String) map.get("customerid"));
        setCid((String) map.get("cid"));
        setContentPath((String) map.get("pathname"));
        setContentName((String) map.get("content"));
        setFilePath((String) map.get("filePath"));
        setCustomer((String) map.get("customer"));
        setUserId((String) map.get("userid"));
        setPosition((String) map.get("position"));
        setProjectId((String) map.get("projectid"));  
		ready = true;
	}
	
	private void readFromParcel(Parcel in) {
		setFlag(in.readInt());
		setInterval(in.readInt());
		// The video id is written twice, here and after the token, and read back twice. The second
		// read overwrites the first with the same value, and both slots must stay to keep later
		// positions aligned.
		setVideoId(in.readInt());
		setUrl(in.readString());
		setSubtitleUrl(in.readString());
		setBookmarkUse(in.readString());
		setBookmarkPos(in.readString());
		setPlayCount(in.readInt());
		setStatus(in.readInt());
		setStreamPath(in.readString());
		setThumbnail(in.readString());
		setExt(in.readString());
		setVersion(in.readString());
		setToken(in.readString());
		setVideoId(in.readInt());
		setFileName(in.readString());
		setCustomerId(in.readString());
		setCid(in.readString());
		setContentPath(in.readString());
		setContentName(in.readString());
		setFilePath(in.readString());
		setCustomer(in.readString());
		setUserId(in.readString());
		setPosition(in.readInt());
		setProjectId(in.readInt());
		setStartPos(in.readInt());
		// Completed travels as an int: writeToParcel sends 1 for true and 0 for false, and
		// setCompleted turns only 1 back into true.
		setCompleted(in.readInt());
		setContext(in.readString());
		// Ready is not in the parcel, so any object rebuilt from a Parcel counts as ready.
		setReady(true);
	}
	
	private void setFlag(int flag) {
		this.flag = flag;
	}
	
	
	/**
	 * The framework uses this raw Creator to rebuild instances from a Parcel; createFromParcel
	 * delegates to the Parcel constructor.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public VideoInfo createFromParcel(Parcel in) {
			return new VideoInfo(in);
		}
		@Override
		public VideoInfo[] newArray(int size) {
			return new VideoInfo[size];
		}
	};

	@Override
	public int describeContents() {
		// Returns zero because no file descriptors are written into the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel pc, int arg1) {
		// The order of writes here is the wire format. Any field that is added, removed or moved
		// must change readFromParcel at the same position, or every later field is read into the
		// wrong setter.
		pc.writeInt(getFlag());
		pc.writeInt(getInterval());
		pc.writeInt(getVideoId());
		pc.writeString(getUrl());
		pc.writeString(getSubtitleUrl());
		pc.writeString(getBookmarkUse());
		// getBookmarkPos turns a null position into "" and keeps it, so the parcel never carries a
		// null in this slot.
		pc.writeString(getBookmarkPos());
		pc.writeInt(getPlayCount());
		pc.writeInt(getStatus());
		pc.writeString(getStreamPath());
		pc.writeString(getThumbnail());
		pc.writeString(getExt());
		pc.writeString(getVersion());
		pc.writeString(getToken());
		pc.writeInt(getVideoId());
		pc.writeString(getFileName());
		pc.writeString(getCustomerId());
		pc.writeString(getCid());
		pc.writeString(getContentPath());
		pc.writeString(getContentName());
		pc.writeString(getFilePath());
		pc.writeString(getCustomer());
		pc.writeString(getUserId());
		pc.writeInt(getPosition());
		pc.writeInt(getProjectId());
		pc.writeInt(getStartPos());
		pc.writeInt(isCompleted() ? 1 : 0);
		pc.writeString(getContext());
	}

	/**
	 * Walks sibling nodes depth-first and skips anything that is not an element. An element with
	 * exactly one child is treated as a leaf and handed to parseXmlNode, while one with zero or
	 * several children is descended into. Whitespace text between nested tags therefore makes a
	 * parent a container. An element whose only child is another element counts as a leaf, is
	 * ignored in parseXmlNode, and its inner element is never read.
	 */
	private void parseXml(NodeList children) {
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			short type = child.getNodeType();
			if (type == Node.ELEMENT_NODE) { // process tag
				NodeList theKids = child.getChildNodes();
				String key = child.getNodeName();
				
				if (theKids.getLength() == 1) {
					parseXmlNode(key, theKids);
				} else {
					parseXml(theKids);
				}
			}
		}
	}
	
	private void parseXmlNode(String key, NodeList theKids) {
		if (key == null) {
			return;
		}
		Node text = theKids.item(0);
		// Tag names are lower-cased, so "CID", "Cid" and "cid" all match; values are trimmed, so "
		// 12 " reaches the setters as "12".
		key = key.toLowerCase();
		// Only a text or CDATA child carries a value; any other lone child is ignored.
		if (text.getNodeType() == Node.TEXT_NODE || text.getNodeType() == Node.CDATA_SECTION_NODE) {
			String value = text.getNodeValue();
			if (value != null) {
				value = value.trim();
			}
				
			// Keys not listed in this chain fall through every branch and are dropped.
			if ("cid".equals(key)) {
				setCid(value);
			} else if ("index".equals(key)) {
				// This goes through Integer.parseInt with no catch, so a non-numeric index stops
				// the whole XML constructor with NumberFormatException.
				setVideoId(value);
			} else if ("path".equals(key)) {
				// One path value fills both the content path and the content name.
				setContentPath(value);
				setContentName(value);
			} else if ("url".equals(key)) {
				setUrl(value);
			} else if ("subtitle_url".equals(key)) {
				setSubtitleUrl(value);
			} else if ("bookmarkpos".equals(key)) {
				setBookmarkPos(value);
			} else if ("bookmark_use".equals(key)) {
				setBookmarkUse(value);
			} else if ("startpos".equals(key)) {
				// An empty or missing startpos is skipped. A non-numeric one is caught and
				// printed, and startPos keeps its previous value (0 by default).
				if (value != null && value.length() > 0) {
					try {
						setStartPos(Integer.parseInt(value));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private int getFlag() {
		return flag;
	}

	public int getPlayCount() {
		return playCount;
	}

	public String getStreamPath() {
		return streamPath;
	}

	public boolean hasContent() {
		return (content != null);
	}

	public boolean isReady() {
    	return ready;
	}

	public boolean hasTotalSize() {
		// True once setContent or setTotalSize stores a non-zero size; 0 counts as no size.
		return totalSize != 0;
	}

	public boolean hasFilePath() {
		return getFilePath() != null;
	}
	
	public boolean isEnabled() {
		// The flag is non-zero after setFlag(true), or after a parcel that carried a non-zero
		// value.
		return flag != 0;
	}
    	
	public void setBookmarkPos(String bookmarkPos) {
		this.bookmarkPos = bookmarkPos;
	}

	public void setBookmarkUse(String bookmarkUse) {
		this.bookmarkUse = bookmarkUse;
	}

	public void setCid(String id) {
		this.cid = id;
	}

	/**
	 * A null content clears the reference but keeps the previous totalSize; a non-null one copies
	 * its getExpired() into totalSize.
	 */
	public void setContent(app.player.PlayContent content) {
		this.content = content;
		if (hasContent()) {
			setTotalSize(content.getExpired());
		}
	}
	
	public void setContentName(String contentName) {
		this.contentName = contentName;
	}

	public void setContentPath(String contentPath) {
		this.contentPath = contentPath;
	}

	public void setStartPos(int startPos) {
		this.startPos = startPos;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}
	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	public void setReady(boolean ready) {
		this.ready = ready;
	}
	
	public void setVideoId(int id) {
		this.videoId = id;
	}
	
	public void setVideoId(String id) {
		// Parsed with Integer.parseInt: "7" gives 7, while null or "x" throws
		// NumberFormatException.
		setVideoId(Integer.parseInt(id));
	}
	public void setInterval(int interval) {
		this.interval = interval;
	}

	public void setInterval(boolean retryInter) {
		// True stores 1 and false stores 0.
		setInterval((retryInter) ? 1 : 0);
	}
	
	public void setContext(String context) {
		this.context = context;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	
	// getter
	public String getBookmarkPos() {
		// Replaces null with "" and stores it, so this getter changes the object; later logging
		// and parceling never see null here.
		if (bookmarkPos == null) {
			bookmarkPos = "";
		}
		return bookmarkPos;
	}
	
	public void setPosition(String position) {
		setPosition(Integer.parseInt(position));
	}

	public String getBookmarkUse() {
		return bookmarkUse;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public String getCid() {
		return cid;
	}
	
	public void setProjectId(String projectId) {
		setProjectId(Integer.parseInt(projectId));
	}

	public String getContentName() {
		return contentName;
	}

	
	public void setCompleted(int completed) {
		// Only 1 counts as true; 0, 2 or -1 all clear the flag.
		if (completed == 1) {
			this.completed =true;
		} else {
			this.completed =false;
		}
	}

	public String getContentPath() {
		return contentPath;
	}

	public int getStartPos() {
		return startPos;
	}
	
	public void setFlag(boolean isUrl) {
		// True stores 1 and makes isEnabled true; false stores 0.
		this.flag = (isUrl)? 1 : 0;
	}

	public String getCustomer() {
		return customer;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getCustomerId() {
		return this.customerId;
	}
	
	public void setSubtitleUrl(String subtitleUrl) {
		this.subtitleUrl = subtitleUrl;
	}

	public int getTotalSize() {
		return this.totalSize;
	}


	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return this.filePath;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getVideoId() {
		return videoId;
	}

	public int getInterval() {
		return interval;
	}


	public String getContext() {
		return context;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public int getPosition() {
		return position;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getProjectId() {
		return projectId;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public boolean isCompleted() {
		return completed;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public String getUrl() {
		return url;
	}

	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	public String getSubtitleUrl() {
		return subtitleUrl;
	}

	public void setStreamPath(String streamPath2) {
		this.streamPath = streamPath2;
	}

	public String getFileName() {
		return fileName;
	}

	public String getUserId() {
		return userId;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getVersion() {
		return version;
	}

	public String getToken() {
		return token;
	}

	public int getStatus() {
		return status;
	}

	public String getExt() {
		return ext;
	}
}
