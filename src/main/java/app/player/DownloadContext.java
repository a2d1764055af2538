/*
 * Carries the details of a download request: user and customer ids, the download list URL and an
 * optional watermark configuration. The JSON constructor reads the ids and URL from a nested
 * downloadcontext object. It then hands the whole outer object to WatermarkConfig.parseJsonConfig
 * and keeps the result only when watermarking is enabled. Fields it does not read keep their
 * empty-string defaults.
 */
package app.player;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadContext {
	private String name="";
	private String userId="";
	private String customerId="";
	private String downloadListUrl="";
	private String fileSize="";
	private String thumbnailUrl="";
	private String description="";
	private String subtitle="";
	private String coverUrl="";
	/**
	 * Null whenever watermarking is off, so callers of getSession must check for null.
	 */
	private WatermarkConfig session =null;
	private String childCustomerId="";

	public DownloadContext() {
		session = null;
	}

	public String getDescription() {
		return description;
	}
	public String getCustomerId() {
		return customerId;
	}
	public String getCoverUrl() {
		return coverUrl;
	}
	public String getDownloadListUrl() {
		return downloadListUrl;
	}	
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}
	public String getUserId() {
		return userId;
	}
	
	public WatermarkConfig getSession() {
		return session;
	}
	
	
	public String getSubtitle() {
		return subtitle;
	}
		
	public String getName() {
		return name;
	}

	public void setChildCustomerId(String childCustomerId) {
		this.childCustomerId = childCustomerId;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public void setDownloadListUrl(String downloadListUrl) {
		this.downloadListUrl = downloadListUrl;
		if(downloadListUrl.startsWith("http://")){
			String urlstr = this.downloadListUrl.substring("http://".length());
			urlstr = urlstr.replaceAll("//", "/");
			this.downloadListUrl = "http://" + urlstr;
		}
	}
	
	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public void setName(String name) {
		this.name = name;
	}

	
	public DownloadContext(JSONObject ctx) throws JSONException{
		// getJSONObject and getString throw JSONException when a key is missing, so all four keys
		// under downloadcontext are required.
		JSONObject downloadcontext = ctx.getJSONObject("downloadcontext");
		setUserId(downloadcontext.getString("userid"));
		setCustomerId(downloadcontext.getString("customerid"));
		
		setChildCustomerId(downloadcontext.getString("childcustomerid"));

		
		setDownloadListUrl(downloadcontext.getString("download_list_url"));
		session = null;
		session = new WatermarkConfig();
		session.parseJsonConfig(ctx);
		
		if(!session.isWatermarkEnabled())
		{			
			session = null;
		}
		
		
		
	}

}
