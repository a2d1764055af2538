/*
 * Holds the state of one playback request: where the media comes from, the query settings that
 * shape playback, and an optional playlist with a current position. A session is filled either
 * from an Intent through readIntent or from the URL, mode and playlist constructor. Both paths run
 * parseUrl and then pick a starting playlist item. parseQuery decodes the stored param's key=value
 * pairs into bookmark, LMS, preview-range, device and seek settings, and passes the same pairs to
 * the WatermarkConfig. setCurrentItem is the one place where a playlist entry overwrites the
 * session's URL, IDs, bookmark and watermark fields; playNext, playPrevious, playIndex,
 * playPending and both load paths all go through it.
 */
package kr.co.soldera.soldera.model;

import android.content.Intent;

import app.player.WatermarkConfig;

import kr.co.soldera.soldera.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class PlaybackSession {

    /**
     * Index of a requested playlist jump, or -1 when none is pending; canAdvancePending and
     * playPending consume and clear it.
     */
    private int   pendingIndex   = -1;
    /**
     * Set from the useSeekLMS query key: a value of 1 gives true and any other number gives false.
     */
    boolean useSeekLms = false;

    public boolean isUseSeekLms() {
        return useSeekLms;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getRestrictionSeek() {
        return restrictionSeek;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContinuePlay(boolean continuePlay) {
        this.continuePlay = continuePlay;
    }

    // 메모
    private String memo;
    public String getMemo() {
        // Returns an empty string rather than null when no memo was set.
        return memo == null ? "" : memo;
    }
    /**
     * Query part of a streaming URL after '?', with a leading "param=" removed; getParam turns
     * null into "".
     */
    private String param;
    /**
     * Cached split of deviceIds on '#'. hasDevice re-splits on every call, while
     * isDeviceSlotAvailable splits only when this is still null.
     */
    private String[] deviceIdList;
    private boolean fileMode = false;
    private boolean nativePlayer = false;
    private boolean lmsOption    = false;
    private String baseUrl;
    private String videoUrl;
    private String customerId;
    private String userId;
    private String contentId;
    private String filePath;
    /**
     * A value of 0 means no start position was given (see hasStartPos).
     */
    private int    startPos      = 0;

    private String bookmarkUrl    = "";
    private String bookmarkPos    = "";
    private String bookmarkData   = "";
    private boolean bookmarkUse = false;

    /**
     * Watermark settings built from the Intent in initStreamInfo. The getWatermark* getters
     * dereference it directly, so they need initStreamInfo to have run first; the URL constructor
     * does not create it.
     */
    private WatermarkConfig streamInfo;
    private boolean continuePlay = false;
    private boolean sendIntervalSet = false;

    /**
     * sendIntervalSet tells an explicit 0 apart from a missing mega_Sendinterval key.
     */
    private int sendInterval = 0;
    private boolean progressSet = false;
    private long progressMillis = 0L;
    /**
     * Index of the current playlist item; only playAt changes it, and only when the requested
     * index is in range.
     */
    private int playPos = 0;

    private ArrayList<VideoInfo> playList;
    private boolean masterKeyMatched = false;

    int restrictionSeek = 0;



    public void setDeviceIds(String deviceIds) {
        this.deviceIds = deviceIds;
    }
    /**
     * '#'-separated device IDs from the d_id query key; getDeviceIdList trims it and turns null
     * into "".
     */
    private String deviceIds = "";
    public String getSmiUrl() {
        return smiUrl;
    }
    private String smiUrl;

    public void setPvEndTime(int pvEndTime) {
        this.pvEndTime = pvEndTime;
    }
    /**
     * Preview end in milliseconds, or -1 when unset; parseQuery converts seconds to milliseconds
     * before storing.
     */
    private int pvEndTime = -1;
    public int getPvStartTime() {
        return pvStartTime;
    }
    private int pvStartTime = -1;

    public void setFileMode(boolean fileMode) {
        this.fileMode = fileMode;
    }
    public String getWatermarkText() {
        return streamInfo.getText();
    }

    /**
     * "1" turns bookmarks on and any other number turns them off. Null or empty input leaves the
     * flag unchanged, and non-numeric text throws NumberFormatException.
     */
    public void setBookmarkUseFromString(String url) {
        if (url != null && url.length() > 0) {
            setBookmarkUse(Integer.parseInt(url) == 1);
        }
    }


    public String getWatermarkImage() {
        return streamInfo.getImage();
    }

    public void setBookmarkUse(boolean bookmarkUse) {
        this.bookmarkUse = bookmarkUse;

    }

    public String getWatermarkColor() {
        return streamInfo.getColor();
    }

    public void setLmsOption(boolean lmsOption) {
        this.lmsOption = lmsOption;
    }

    public String getWatermarkShadeColor() {
        return streamInfo.getShadeColor();
    }

    /**
     * Records that the interval was supplied, so hasSendInterval is true even when num is 0.
     */
    public void setSendInterval(int num) {
        this.sendInterval = num;
        this.sendIntervalSet = true;
    }


    public String getWatermarkPadding() {
        return streamInfo.getPadding();
    }

    private String megaData;

    /**
     * Decodes percent escapes as EUC-KR, so "a%20b" becomes "a b" and '+' becomes a space. If the
     * charset is unsupported, the raw value is kept.
     */
    public void setMegaData(String url) {
        try {
            url = URLDecoder.decode(url, "EUC-KR");
        } catch (UnsupportedEncodingException e1) {
            Logger.logErrorWithThrowable("setMegaLMSParam", e1);
        }
        this.megaData = url;
    }

    public String getWatermarkFont() {
        return streamInfo.getFont();
    }

    private String megaLmsUrl;

    public void setMegaLmsUrl(String url) {
        try {
            url = URLDecoder.decode(url, "EUC-KR");
        } catch (UnsupportedEncodingException e) {
            Logger.logErrorWithThrowable("setMegaLMSUrl", e);
        }
        this.megaLmsUrl = url;
    }

    public int getWatermarkTextSize() {
        return streamInfo.getTextSize();
    }

    public void setNativePlayer(boolean nativePlayer) {
        this.nativePlayer = nativePlayer;
    }

    public int getWatermarkPosition() {
        return streamInfo.getPosition();
    }


    public void setParam(String param) {
        this.param = param;
    }

    public int getDeviceAllowCount() {
        return deviceAllowCount;
    }

    /**
     * Reads the "playlist" extra, logs each entry and starts at the first enabled entry.
     * findCurrentIndex returns the list size when no entry is enabled, which fails the range
     * check, so three disabled items give index 3 and play starts at 0.
     */
    public void loadPlayList(Intent data) {
        playList = data.getParcelableArrayListExtra("playlist");

        if (playList != null) {
            Logger.logInfo("setPlayList VideoInfo Enum Start");
            for (VideoInfo videoInfo : playList) {
                Logger.logVideoInfo(videoInfo);
            }
            Logger.logInfo("setPlayList VideoInfo Enum End");
        }

        if (playList != null && playList.size() > 0) {
            int index = findCurrentIndex();
            if (index > -1 && index < playList.size()) {
                setCurrentItem(playAt(index));
            } else {
                setCurrentItem(playAt(0));
            }
        }
    }

    public boolean isBookmarkUse() {
        return bookmarkUse;
    }

    /**
     * Returns null and leaves playPos alone when pos is not below the list size. pos must be
     * non-negative, because a negative value passes the size check and reaches playList.get.
     */
    public VideoInfo playAt(int pos) {
        Logger.logDebug("setPlayPos : [" + pos + "]");
        VideoInfo videoInfo = null;
        if (hasPlayListSet() && hasPlayList() && playList.size() > pos) {
            videoInfo = playList.get(pos);
            this.playPos = pos;
        }
        return videoInfo;
    }

    public boolean hasPlayList() {
        return hasPlayListSet() && (playList.size() > 0);
    }

    public void setVideoUrl(String url) {
        videoUrl = url;
    }

    public boolean isDeviceAllowCountZero() {
        return deviceAllowCount == 0;
    }


    /**
     * fileMode must be set before parseUrl, because parseUrl branches on isUrlMode. initStreamInfo
     * must run before loadPlayList, because setCurrentItem writes watermark fields only when
     * streamInfo exists.
     */
    public void readIntent(Intent data) {
        setFileMode(data.getBooleanExtra("file", false));
        setNativePlayer(data.getBooleanExtra("Native", false));
        String uri = data.getStringExtra("url");

        parseUrl(uri);
        setStartPos(data.getIntExtra("pos", 0));

        setLmsOption(data.getBooleanExtra("lmsoption", false));
        setContinuePlay(data.getBooleanExtra("continueplay", false));
        setFilePath(data.getStringExtra("filepath"));
        setCustomerId(data.getStringExtra("customerid"));
        setUserId(data.getStringExtra("userId"));
        setContentId(data.getStringExtra("cid"));
        // File mode always turns bookmarks on; a customer ID matching a fixed value, ignoring
        // case, sets masterKeyMatched.
        if (isFileMode()) {
            setBookmarkUse(true);
            String strCount = getCustomerId();
            if (strCount != null && strCount.length() > 1) {
                if (strCount.toLowerCase().equals("engdangi"))
                    masterKeyMatched = true;
            }

        }
        initStreamInfo(data);
        loadPlayList(data);
    }


    private void parseUrl(String uri) {
        baseUrl = uri;
        if (isUrlMode()) {
            if (uri == null) {
                return;
            }
            String[] lecturUri = uri.split("\\?");

            if (lecturUri.length == 2) {
                parseUrl(lecturUri[0]);
                String param = lecturUri[1];

                if (param.startsWith("param=")) {
                    param = param.substring("param=".length());

                }
                setParam(param);
            }
        } else {
            setVideoUrl(uri);
        }
    }

    /**
     * Compares each trimmed '#'-separated entry case-insensitively; an empty list splits to one
     * empty entry.
     */
    public boolean hasDevice(String deviceId) {
        deviceIdList = getDeviceIdList().split("#");

        for (String device : deviceIdList) {
            if (device.trim().equalsIgnoreCase(deviceId))
                return true;
        }
        return false;
    }

    /**
     * Moves the selection flag from the previous item to this one. Items with a file path switch
     * the session to file mode and take its IDs. Other items supply the bookmark, subtitle and
     * decoded URL. parseUrl runs under the mode in force before this item, because fileMode is
     * changed only afterwards.
     */
    public void setCurrentItem(VideoInfo videoInfo) {
        if (videoInfo == null) {
            return;
        }
        Logger.logVideoInfo(videoInfo);
        if (currentItem != null) currentItem.setFlag(false);
        videoInfo.setFlag(true);
        currentItem = videoInfo;
        setTitle(videoInfo.getContentPath());
        setCategory(videoInfo.getContentName());
        parseUrl(videoInfo.getFileName());

        if (videoInfo.hasFilePath()) {
            setFileMode(videoInfo.hasFilePath());
            setFilePath(videoInfo.getFilePath());
            setCustomerId(videoInfo.getCustomerId());
            setUserId(videoInfo.getUserId());
            setContentId(videoInfo.getCid());

            if (streamInfo != null) {
                String streamPath = videoInfo.getStreamPath();
                String version = videoInfo.getVersion();

                boolean hasStreamInfo = streamPath != null || version != null ? true : false;
                // Watermark values are overwritten only when the item has a streamPath or a
                // version; otherwise the previous watermark settings stay in effect.
                if (hasStreamInfo) {
                    streamInfo.setWatermarkEnabled(hasStreamInfo);
                    streamInfo.setText(streamPath);
                    streamInfo.setImage(videoInfo.getVersion());
                    streamInfo.setColor(videoInfo.getThumbnail());
                    streamInfo.setShadeColor(videoInfo.getExt());
                    streamInfo.setPadding(videoInfo.getToken());
                    streamInfo.setTextSize(videoInfo.getPlayCount());
                    streamInfo.setPosition(videoInfo.getStatus());
                }
            }
        } else {
            setContentId(videoInfo.getCid());
            setBookmarkPos(videoInfo.getBookmarkPos());
            setBookmarkUseFromString(videoInfo.getBookmarkUse());
            setSmiUrl(videoInfo.getSubtitleUrl());

            String url = videoInfo.getUrl();


            try {
                // On an unsupported charset the undecoded URL is stored.
                url = URLDecoder.decode(url, "EUC-KR");
            } catch (UnsupportedEncodingException e) {
                Logger.logErrorWithThrowable("URLDecoder", e);
            }
            setVideoUrl(url);
        }
    }

    public boolean hasSendInterval() {
        return sendIntervalSet;
    }

    public void setStartPos(int pos) {
        this.startPos = pos;
    }

    private VideoInfo currentItem;

    public boolean hasMegaData() {
        return megaData != null;
    }

    /**
     * Converts to milliseconds, so 90 seconds is stored as 90000.
     */
    public void setProgressSeconds(long seconds) {
        progressMillis = seconds * 1000;
        progressSet = true;
    }

    public boolean hasMegaLmsUrl() {
        return (megaLmsUrl != null);
    }

    public void setLoopPlaylist(boolean b) {
        loopPlaylist = b;
    }

    /**
     * Ignores loopPlaylist, so this is false on the last item even when playNext would wrap.
     */
    public boolean hasNextItem() {
        return hasPlayListSet() && ((getPlayPos() + 1) < playList.size());
    }

    public void setPendingIndex(int mPendingIndex) {
        this.pendingIndex = mPendingIndex;
    }

    public boolean isPlayListSet() {
        return playList != null;
    }

    public WatermarkConfig getStreamInfo() {
        return streamInfo;
    }

    public void setReturnUrl(String value) {
        try {
            value = URLDecoder.decode(value, "EUC-KR");
        } catch (UnsupportedEncodingException e) {
            Logger.logErrorWithThrowable("setReturnUrl : ", e);
        }
        returnUrl = value;
    }

    public boolean hasStartPos() {
        return startPos != 0;
    }

    /**
     * A pending index equal to the current position is cleared and reported as false, so pending 2
     * at playPos 2 yields false and pendingIndex -1. Otherwise the result is true whenever an
     * index is pending.
     */
    public boolean canAdvancePending() {
        int pendingIndex = getPendingIndex();
        int playPos = getPlayPos();
        if (pendingIndex == playPos) {
            setPendingIndex(-1);
            return false;
        }
        return getPendingIndex() != -1;
    }

    public void setUseSeekLms(boolean useSeekLms) {
        this.useSeekLms = useSeekLms;
    }

    /**
     * A trimmed empty list counts as zero devices, even though splitting "" yields one element.
     * With d_id "a#b" and d_count 3, 2 < 3 gives true. While deviceAllowCount is still -1, the
     * result is always false.
     */
    public boolean isDeviceSlotAvailable() {
        if (deviceIdList == null)
            deviceIdList = getDeviceIdList().split("#");
        int deviceCount = getDeviceIdList().isEmpty() ? 0 : deviceIdList.length;
        Logger.logInfo("enableDevice  =>" + deviceCount);
        return (deviceCount < (getDeviceAllowCount()));
    }

    public boolean hasReturnUrl() {
        return returnUrl != null && !"".equals(returnUrl);
    }

    public void setRestrictionSeek(int restrictionSeek) {
        this.restrictionSeek = restrictionSeek;
    }

    public String getContentId() {
        return contentId;
    }

    public boolean hasSmiUrl() {
        return (smiUrl != null);
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getCustomerId() {
        return customerId;
    }


    /**
     * True only when a WatermarkConfig exists and reports the watermark enabled.
     */
    public boolean isStreamReady() {
        return streamInfo != null && streamInfo.isWatermarkEnabled();
    }

    /**
     * Null is stored as null without decoding; other values are EUC-KR decoded, and the raw text
     * is kept if decoding fails.
     */
    public void setSmiUrl(String smiUrl) {
        if (smiUrl != null) {
            try {
                smiUrl = URLDecoder.decode(smiUrl, "EUC-KR");
            } catch (UnsupportedEncodingException e) {
                Logger.logErrorWithThrowable("Smi : ", e);
            }
        }
        this.smiUrl = smiUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isContinuePlay() {
        return continuePlay;
    }


    public void setPvStartTime(int pvStartTime) {
        this.pvStartTime = pvStartTime;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isFileMode() {
        return fileMode;
    }

    /**
     * Replaces any earlier config; setCurrentItem and parseQuery then modify this instance.
     */
    public void initStreamInfo(Intent data) {
        streamInfo = new WatermarkConfig(data);
    }

    public String getBookmarkData() {
        return bookmarkData;
    }

    public boolean isLmsOption() {
        return lmsOption;
    }


    /**
     * Unparsable text is logged, and the previous value is kept, which is -1 if never set.
     */
    public void setDeviceAllowCount(String strCount) {
        try {
            deviceAllowCount = Integer.parseInt(strCount);
        } catch (Exception e) {
            Logger.logErrorWithThrowable("setnDeviceAllowCount", e);
        }
    }

    public String getBookmarkPos() {
        return bookmarkPos;
    }

    public boolean isNativePlayer() {
        return nativePlayer;
    }

    public boolean isDeviceCountUnset() {
        return deviceAllowCount == -1;
    }

    public String getBookmarkUrl() {
        return bookmarkUrl;
    }

    public boolean hasPlayListSet() {
        return playList != null;
    }

    public String getCategory() {
        return category;
    }

    public boolean isLoopPlaylist() {
        return loopPlaylist;
    }

    public VideoInfo getCurrentItem() {
        return currentItem;
    }

    /**
     * -1 means no d_count was supplied (isDeviceCountUnset).
     */
    private int deviceAllowCount = -1;
    /**
     * The range is valid only when the end is positive, the start is at least 0 and the end is
     * after the start. Start 10000 and end 60000 give true; an unset start of -1 gives false.
     */
    public boolean updatePvRangeFlag() {
        if (pvEndTime > 0) {
            if (pvStartTime >= 0 && pvEndTime > pvStartTime) {
                pvRangeValid = true;
            } else {
                pvRangeValid = false;
            }
        } else {
            pvRangeValid = false;
        }
        return pvRangeValid;
    }

    public boolean isUrlMode() {
        return !fileMode;
    }


    public String getDeviceIdList() {
        String list = "";
        if (deviceIds != null) {
            list = deviceIds.trim();
        }
        return list;
    }

    public int getPvEndTime() {
        return pvEndTime;
    }

    public boolean hasWatermarkText() {
        return streamInfo.hasText();
    }

    public int getSendInterval() {
        return sendInterval;
    }

    /**
     * Jumps to the pending index and clears it. An out-of-range index makes playAt return null,
     * which setCurrentItem ignores, but the pending index is still cleared.
     */
    public void playPending() {
        if (hasPlayListSet() && canAdvancePending()) {
            int pendingIndex = getPendingIndex();
            int playPos = getPlayPos();
            playIndex(pendingIndex);
            setPendingIndex(-1);
        }
    }

    public String getMegaData() {
        return megaData;
    }

    /**
     * Advances one item, or wraps to index 0 after the last item when looping is on. For example,
     * size 3 at position 2 with looping moves to 0. Returns false at the end without looping or
     * when there is no playlist.
     */
    public boolean playNext() {
        if (hasPlayListSet()) {
            final int size = playList.size();
            int playPos = getPlayPos();
            Logger.logDebug("setPlayPos : [" + playPos + "][" + size + "]");
            if ((playPos + 1) < size) {
                setCurrentItem(playAt(playPos + 1));
                return true;
            } else if (isLoopPlaylist()) {
                setCurrentItem(playAt(0));
                return true;
            }
        }
        return false;
    }

    public String getMegaLmsUrl() {
        return megaLmsUrl;
    }

    /**
     * A param shorter than 3 characters means "use the stored param"; a longer one replaces it.
     * Each '&' piece is matched by prefix, the first matching branch wins, and unknown keys are
     * skipped here. Non-numeric values for the numeric keys throw NumberFormatException out of
     * this method, except sectionstart and sectionend, which fall back to 0.
     */
    public void parseQuery(String param) {
        if (param.length() < 3) {
            param = getParam();
        } else {
            setParam(param);
        }
        String[] query = param.split("&");
        for (String tmpParam : query) {
            if (tmpParam.startsWith("url=")) {
                try {
                    String url = tmpParam.substring("url=".length());
                    url = URLDecoder.decode(url, "EUC-KR");
                    // When a playlist exists, its items own the video URL, so url= is ignored.
                    if (!isPlayListSet()) setVideoUrl(url);
                } catch (UnsupportedEncodingException e) {
                    Logger.logErrorWithThrowable("URL : ", e);
                }
            } else if (tmpParam.startsWith("bookmark_url=")) {
                try {
                    String url = tmpParam.substring("bookmark_url=".length());

                    setBookmarkUrl(URLDecoder.decode(url, "EUC-KR"));

                    Logger.logPlayDebug("bookmark_url: " + bookmarkUrl);

                } catch (UnsupportedEncodingException e) {
                    Logger.logErrorWithThrowable("BOOK_MARK : ", e);


                }

            } else if (tmpParam.startsWith("bookmarkpos=")) {
                String url = tmpParam.substring("bookmarkpos=".length());

                setBookmarkPos(url);
                Logger.logPlayDebug("bookmarkpos: " + bookmarkPos);

            } else if (tmpParam.startsWith("bookmark_data=")) {

                try {
                    String url = tmpParam.substring("bookmark_data=".length());
                    setBookmarkData(URLDecoder.decode(url, "EUC-KR"));

                    Logger.logPlayDebug("bookmark_data: " + bookmarkData);

                } catch (UnsupportedEncodingException e) {
                    Logger.logErrorWithThrowable("BOOK_MARK : ", e);

                }
            } else if (tmpParam.startsWith("bookmark_use=")) {
                String url = tmpParam.substring("bookmark_use=".length());
                setBookmarkUseFromString(url);

                Logger.logPlayDebug("bookmark_use: " + bookmarkUse);

            } else if (tmpParam.startsWith("mega_Sendinterval=")) {
                String url = tmpParam.substring("mega_Sendinterval=".length());

                if (url != null && url.length() > 0)
                    setSendInterval(Integer.parseInt(url));
                else
                    setSendInterval(0);

                Logger.logPlayDebug("mega_Sendinterval : " + sendInterval);



            } else if (tmpParam.startsWith("mega_lms=")) {

                setMegaLmsUrl(tmpParam.substring("mega_lms=".length()));
                Logger.logPlayDebug("mega_lms : " + megaLmsUrl);


            } else if (tmpParam.startsWith("mega_data=")) {
                setMegaData(tmpParam.substring("mega_data=".length()));
                Logger.logPlayDebug("mega_data : " + megaData);


            } else if (tmpParam.startsWith("pvStartTime=")) {
                String url = tmpParam.substring("pvStartTime=".length());
                int start = -1;
                if (url != null && url.length() > 0) {
                    // The value is in seconds: "30" becomes 30000, and an empty value stores -1
                    // (unset).
                    start = Integer.parseInt(url) * 1000;
                }
                Logger.logPlayDebug("pvStartTime : " + start);
                setPvStartTime(start);
            } else if (tmpParam.startsWith("pvEndTime=")) {
                String url = tmpParam.substring("pvEndTime=".length());
                int end = -1;
                if (url != null && url.length() > 0) {
                    end = Integer.parseInt(url) * 1000;
                }
                Logger.logPlayDebug("pvEndTime : " + end);
                setPvEndTime(end);
            } else if (tmpParam.startsWith("sectionstart=")) {
                String url = tmpParam.substring("sectionstart=".length());
                int start = -1;
                if (url != null && url.length() > 0) {
                    // pvStartTime and sectionstart write the same field, so the later key in the
                    // query wins. Unparsable text gives 0 rather than -1.
                    int sec = 0;
                    try {
                        sec = Integer.parseInt(url);
                    } catch (Exception notused) {
                    }
                    start = sec * 1000;
                }
                Logger.logPlayDebug("sectionstart : " + start);
                setPvStartTime(start);
            } else if (tmpParam.startsWith("sectionend=")) {
                String url = tmpParam.substring("sectionend=".length());
                int end = -1;
                if (url != null && url.length() > 0) {
                    int sec = 0;
                    try {
                        sec = Integer.parseInt(url);
                    } catch (Exception notused) {
                    }
                    end = sec * 1000;
                }
                Logger.logPlayDebug("sectionend : " + end);
                setPvEndTime(end);
            } else if (tmpParam.startsWith("progress=")) {
                String url = tmpParam.substring("progress=".length());
                if (url != null && url.length() > 0) {
                    setProgressSeconds(Long.parseLong(url));
                } else {
                    setProgressSeconds(0L);
                }
            } else if (tmpParam.startsWith("return_url=")) {
                setReturnUrl(tmpParam.substring("return_url=".length()));
            } else if (tmpParam.startsWith("smi_url=")) {
                setSmiUrl(tmpParam.substring("smi_url=".length()));
            } else if (tmpParam.startsWith("d_count=")) {
                setDeviceAllowCount(tmpParam.substring("d_count=".length()));
            } else if (tmpParam.startsWith("restrictionseek=")) {
                String url = tmpParam.substring("restrictionseek=".length());
                if (url == null || url.length() == 0) {
                    url = "0";
                }

                setRestrictionSeek(Integer.parseInt(url));

            } else if (tmpParam.toLowerCase().startsWith("useSeekLMS=".toLowerCase())) {
                String url = tmpParam.substring("useSeekLMS=".length());
                if (url == null || url.length() == 0) {
                    url = "0";
                }

                if (Integer.parseInt(url) == 1) {
                    setUseSeekLms(true);
                } else {
                    setUseSeekLms(false);
                }

            } else if (tmpParam.startsWith("d_id=")) {
                setDeviceIds(tmpParam.substring("d_id=".length()));

            } else if (tmpParam.toLowerCase().startsWith("MasterKey=".toLowerCase())) {
                String masterKey = tmpParam.substring("MasterKey=".length());
                // Only five-character values are compared, ignoring case, against a fixed set. A
                // match sets masterKeyMatched, and nothing here resets it.
                if (masterKey != null && masterKey.length() == 5) {
                    if (masterKey.toLowerCase().equals("engda") ||
                            masterKey.toLowerCase().equals("ildan") ||
                            masterKey.toLowerCase().equals("gongd") ||
                            masterKey.toLowerCase().equals("china") ||
                            masterKey.toLowerCase().equals("nonsu") ||
                            masterKey.toLowerCase().equals("gongi") ||
                            masterKey.toLowerCase().equals("gyung") ||
                            masterKey.toLowerCase().equals("bupgu") ||
                            masterKey.toLowerCase().equals("finan") ||
                            masterKey.toLowerCase().equals("soban") ||
                            masterKey.toLowerCase().equals("jadan")) {
                        masterKeyMatched = true;
                    }
                }

            }
        }


        // Without a url= key, the base URL parsed from the launch URI is used as the stream URL.
        if (!isPlayListSet()) {
            String url = getVideoUrl();
            Logger.logDebug("Streaming URL=>" + url);
            if (url == null || url.length() < 1) {
                url = getBaseUrl();
                Logger.logDebug("Streaming Scheme URL=>" + url);
                setVideoUrl(url);
            }

        }

        // The whole split query goes to the watermark config so it can read its own keys.
        if (streamInfo != null) {
            streamInfo.parseArgs(query);
        }

    }

    public String getParam() {
        return (param == null) ? "" : param;
    }

    /**
     * Steps back one item, or wraps from index 0 to the last item when looping is on; returns
     * false when neither is possible.
     */
    public boolean playPrevious() {
        if (hasPlayListSet()) {
            final int size = playList.size();
            int playPos = getPlayPos();
            Logger.logDebug("setPlayPos : [" + playPos + "][" + size + "]");
            if (playPos != 0) {
                setCurrentItem(playAt(playPos - 1));
                return true;
            } else if (isLoopPlaylist()) {
                setCurrentItem(playAt(size - 1));
                return true;
            }
        }

        return false;
    }


    public ArrayList<VideoInfo> getPlayList() {
        return playList;
    }

    /**
     * Stores the position on the current playlist entry, when one is in range, and always on the
     * session itself.
     */
    public void savePlayPosition(String seconds) {
        Logger.logDebug("PLAY_POS : " + playPos);
        if (hasPlayListSet() && playPos > -1 && playPos < playList.size()) {
            playList.get(playPos).setBookmarkPos(seconds);
        }
        setBookmarkPos(seconds);
    }

    /**
     * Only URL-based items inside a playlist supply a start position; every other case returns 0.
     */
    public int getPlayListStartPos() {
        int start = 0;
        if (currentItem != null && !currentItem.hasFilePath() && hasPlayListSet()) {
            start = currentItem.getStartPos();
            Logger.logInfo("getPlayListStartPos=[" + start + "]");

        }
        return start;
    }

    /**
     * Finds the first entry whose URL equals the current item's URL, ignoring case, and resets its
     * start position to 0. currentItem must be non-null whenever any entry has a URL.
     */
    public void resetPlayListMarks() {
        if (isUrlMode() && hasPlayListSet()) {
            int index = -1;
            int counter = 0;
            for (VideoInfo vi : playList) {
                if (vi.getUrl() != null) {
                    if (vi.getUrl().equalsIgnoreCase(currentItem.getUrl())) {
                        index = counter;
                        break;
                    }
                }
                counter = counter + 1;
            }
            Logger.logInfo("setPlayList VideoInfo=index==" + index);

            if (index > -1) {
                playList.get(index).setStartPos(0);
            }
        }


        if (playList != null) {
            Logger.logInfo("setPlayList VideoInfo Enum Start2222222");
            for (VideoInfo videoInfo : playList) {
                Logger.logVideoInfo(videoInfo);
            }
            Logger.logInfo("setPlayList VideoInfo Enum End22222222222");
        }


    }

    public int getPlayPos() {

        return playPos;
    }

    public void playIndex(int index) {
        setCurrentItem(playAt(index));
    }

    public String getFullUrl() {
        return isUrlMode() ? videoUrl + "?" + getParam() : videoUrl;
    }


    public void setContentId(String contentId) {
        this.contentId = contentId;
    }


    public String getVideoUrl() {
        return videoUrl;
    }

    private String returnUrl;
    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }


    public int getStartPos() {
        return startPos;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    private boolean loopPlaylist = false;

    public long getProgressMillis() {
        return progressMillis;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setBookmarkData(String bookmarkData) {
        this.bookmarkData = bookmarkData;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public void setBookmarkPos(String bookmarkPos) {
        this.bookmarkPos = bookmarkPos;
    }

    private boolean pvRangeValid = false;

    public String getBaseUrl() {
        return baseUrl;
    }

    private String category;

    public void setBookmarkUrl(String bookmarkUrl) {
        this.bookmarkUrl = bookmarkUrl;
    }

    private String title;

    /**
     * Sets the mode before parseUrl, which depends on it. No WatermarkConfig is created here, so
     * setCurrentItem skips watermark copying.
     */
    public PlaybackSession(String url, boolean fileMode, ArrayList<VideoInfo> playList) {
        setFileMode(fileMode);
        parseUrl(url);
        this.playList = playList;
        if (playList != null) {
            Logger.logInfo("setPlayList VideoInfo Enum Start");
            for (VideoInfo videoInfo : playList) {
                Logger.logVideoInfo(videoInfo);
            }
            Logger.logInfo("setPlayList VideoInfo Enum End");
        }

        if (this.playList != null && this.playList.size() > 0) {
            int index = findCurrentIndex();
            if (index > -1 && index < this.playList.size()) {
                setCurrentItem(playAt(index));
            } else {
                setCurrentItem(playAt(0));
            }
        }
    }

    /**
     * Returns the first enabled index, the list size when none is enabled, and -1 when there is no
     * list.
     */
    private int findCurrentIndex() {
        int index = 0;
        if (playList == null) {
            return -1;
        }
        for (VideoInfo videoInfo : playList) {
            if (videoInfo.isEnabled()) {
                return index;
            }
            index++;
        }
        return index;
    }

    public PlaybackSession(Intent data) {
        readIntent(data);
    }

    private int getPendingIndex() {
        return pendingIndex;
    }
}
