/*
 * Holds the state of one DRM-protected download: session and token ids, a hash and its count, the
 * DRM header and its length, the content size, and a state code. Its fields are filled either one
 * setter at a time or from a JSON object. Only the four session fields are written back out,
 * nested under "session". Storing the signature-mismatch state code turns the enabled flag off;
 * only setEnabled(true) or the JSON constructor turns it back on.
 */
package app.player;

import com.ixlefen.movieplayer.DownloadErrorMessages;

import java.util.HashMap;

import org.json.JSONObject;

public class DrmSession {
	private long lastUpdateTime = 0;
	/**
	 * content size
	 */
	private long contentSize;
	/**
	 * dl drm header
	 */
	private String dldrmHeader;
	/**
	 * dl drm header length
	 */
	private int headerLength;
	/**
	 * state
	 */
	private int state;
	/**
	 * session id
	 */
	private String sid;
	/**
	 * token id
	 */
	private String tid;

	/**
	 * hash
	 */
	private int hash;
	private int tidHashCount;
	/**
	 * whether the session is enabled
	 */
	private boolean enabled = true;

	public DrmSession() {
	}
	
	public long getContentSize() {
		return contentSize;
	}
	
	public String getDldrmHeader() {
		return dldrmHeader;
	}

	public int getHeaderLength() {
		return headerLength;
	}

	public int getState() {
		return state;
	}

	public int getHash() {
		return hash;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public String getSid() {
		return sid;
	}
	
	public String getTid() {
		return tid;
	}
	
	/**
	 * Produces {"session":{"sid","tid","hash","tid_hash_count"}} only. The JSON constructor also
	 * requires top-level dldrmheaderlength, contentsize and dldrmheader, which this output lacks,
	 * so reading it back leaves those three fields at their defaults.
	 */
	public String toJsonString() {
		HashMap<Object, Object> hmap = new HashMap<Object, Object>();
		hmap.put("sid", sid);
		hmap.put("tid", tid);
		hmap.put("hash", hash);
		hmap.put("tid_hash_count", tidHashCount);
		JSONObject json = new JSONObject(hmap);
		
		HashMap<Object, Object> map2 = new HashMap<Object, Object>();
		map2.put("session", json);
		json = new JSONObject(map2);
		
		return json.toString();
	}

	////// [public methods] //////
	public void setContentSize(long contentSize) {
		this.contentSize = contentSize;
	}

	public void setDldrmHeader(String dldrmHeader) {
		this.dldrmHeader = dldrmHeader;
	}

	public void setHeaderLength(int headerLength) {
		this.headerLength = headerLength;
	}

	/**
	 * The value is stored before the check, so getState still reports the mismatch code after the
	 * session has been disabled.
	 */
	public void setState(int state) {
		this.state = state;
		
		// disable the session when the signature does not match.
		if (this.state == DownloadErrorMessages.SIGNATURE_MISMATCH) {
			setEnabled(false);
		}
	}

	public void setHash(int hash) {
		this.hash = hash;
	}

	public void setEnabled(boolean isEnabled) {
		this.enabled = isEnabled;
	}
	
	public void setSid(String sid) {
		this.sid = sid;
	}
	
	public void setTid(String tid) {
		this.tid = tid;
	}

	public void setTidHashCount(int tidHashCount) {
		this.tidHashCount = tidHashCount;
	}
	
	/**
	 * Reads the nested "session" keys first and then the top-level header keys. A missing or
	 * mistyped key throws, and the empty catch swallows it. Fields set before that key keep their
	 * values, and later ones stay 0 or null. For example, a missing "hash" leaves sid and tid set
	 * but hash, tid_hash_count, header length, content size and header at their defaults.
	 */
	public DrmSession(JSONObject json) {
		try {
			JSONObject session = json.getJSONObject("session");
			
			enabled = true;
			setSid(session.getString("sid"));
			setTid(session.getString("tid"));
			setHash(session.getInt("hash"));
			setTidHashCount(session.getInt("tid_hash_count"));
			
			setHeaderLength(json.getInt("dldrmheaderlength"));
			
			setContentSize(json.getLong("contentsize"));
			setDldrmHeader(json.getString("dldrmheader"));
		} catch (Exception e) {
		}
	}
}
