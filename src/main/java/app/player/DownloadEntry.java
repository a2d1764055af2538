/*
 * Holds one downloadable item: its title, source URL, thumbnail, save and file paths, MIME type,
 * size, status and the PlayContent license data attached to it. Only setFileSize does more than
 * store its argument.
 */
package app.player;

public class DownloadEntry {
	private String title;
	private String url;
	private String thumbnail;
	private String lastModified;
	private String savePath;
	private String entryId;
	private String mimeType;
	private long fileSize;
	private String filePath;

	private int status;
	private PlayContent content;
	public String getMimeType() {
		return mimeType;
	}
	public String getTitle() {
		return title;
	}
	public String getSavePath() {
		return savePath;
	}
	public String getLastModified() {
		return lastModified;
	}
	public String getFilePath() {
		return filePath;
	}
	public String getUrl() {
		return url;
	}
	public PlayContent getContent() {
		return content;
	}
	public String getThumbnail() {
		return thumbnail;
	}
	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}
	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setContent(PlayContent content) {
		this.content = content;
	}
	/**
	 * Null or empty text leaves the size unchanged, at 0 if it was never set. Other text goes to
	 * Long.parseLong, so "1048576" becomes 1048576 but "1 MB" throws NumberFormatException.
	 */
	public void setFileSize(String fileSize) {
		if(null != fileSize && !"".equals(fileSize)) {
			this.fileSize = Long.parseLong(fileSize);
		}
	}
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
	public void setEntryId(String entryId) {
		this.entryId = entryId;
	}
	
	
}
