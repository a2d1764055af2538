/*
 * Records playback progress for the current course and user in a local store and sends
 * learning-progress reports to remote servers through a one-at-a-time request queue. sendStart or
 * sendCompletion sets the course, part and user ids that the local update methods need, and until
 * then those methods return without writing. Every outgoing request goes through enqueue, which
 * appends to three parallel vectors and starts a request only when sendTask is null. Each listener
 * built here clears sendTask and calls sendNextPending when a result arrives, so requests leave in
 * queue order. sendTransInfo replays stored play and mega-lms rows per settings record, and their
 * listeners delete rows only after a success result.
 */
package kr.co.soldera.soldera.download;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import app.player.LmsSettings;
import kr.co.soldera.soldera.download2.HttpRequestTask;
import kr.co.soldera.soldera.download2.HttpsRequestTask;
import kr.co.soldera.soldera.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own result listener for the report methods that enqueue this; that listener ignores
 * the status code and just advances the queue.
 */
public class LmsSender implements HttpRequestTask.ResultListener {
    /**
     * Set together with courseId and userId by sendStart and sendCompletion; read only by
     * updateUserData.
     */
    private String partId;
    /**
     * courseId and userId gate every local update method: while either is null they return without
     * touching the repository.
     */
    private String courseId;
    private String userId;

    private Context context;
    /**
     * Used only for the network check and for the settings list; null makes getRecords return null
     * and sendLmsPostData skip sending.
     */
    private ContentDownloader store;
    /**
     * sendStart and sendCompletion return early when this is null, but the other methods call it
     * directly.
     */
    private ContentDb repository;
    /**
     * The request currently running; while it is non-null enqueue only queues, so at most one
     * request started by this sender is active.
     */
    private HttpRequestTask sendTask;
    /**
     * Passed as sendType for requests that use this as listener, and when true the
     * sendLocalMegaLms listener keeps the mega-lms row instead of deleting it.
     */
    private boolean offline = false;

    /**
     * The three vectors are parallel queues: index i in each holds the parameters, send type and
     * listener of the same request, so they are always added to and removed from together.
     */
    Vector<String[]> pendingParams = null;
    Vector<Boolean> pendingTypes = null;
    Vector<HttpRequestTask.ResultListener> pendingCallbacks = null;

    /**
     * Creates the empty queues; nothing is sent until a send method enqueues a request.
     */
    public LmsSender(ContentDownloader store, ContentDb con,Context context) {
        this.context = context;
        this.store = store;
        this.repository = con;

        pendingParams = new Vector<String[]>();
        pendingTypes = new Vector<Boolean>();
        pendingCallbacks = new Vector<HttpRequestTask.ResultListener>();
    }

    /**
     * Stores the playback position for the current course and user locally; no network traffic.
     */
    public void updatePosition(int position) throws Exception {
        if(courseId == null || userId == null) return;

        repository.updatePlayPosition(position, courseId, userId);
    }

    /**
     * Adds time to the stored rt value only when exactly one play row matches; zero or several
     * rows leave it unchanged. For example a stored rt of "120" plus time 5 writes 125. The value
     * is read as a String, so a non-numeric rt throws NumberFormatException to the caller.
     */
    public void addRuntime(int time) throws Exception {
        if(courseId == null || userId == null) return;

        ArrayList<HashMap<String, Object>> list = repository.findPlayRt(courseId, userId);

        if(list == null) return;

        if(list.size() == 1) {
            long rt = Long.parseLong((String) list.get(0).get("rt"));

            Logger.logInfo("RT : " + String.valueOf(rt + time));
            repository.updatePlayRt(rt + time, courseId, userId);
        }
    }

    /**
     * Same steps as addRuntime for the tm column: exactly one matching row is required, and a
     * stored "300" plus time 10 writes 310.
     */
    public void addTime(int time) throws Exception {
        if(courseId == null || userId == null) return;

        ArrayList<HashMap<String, Object>> list = repository.findPlayTm(courseId, userId);

        if(list == null) return;

        if(list.size() == 1) {
            long tm = Long.parseLong((String) list.get(0).get("tm"));

            Logger.logInfo("TM : " + String.valueOf(tm + time));
            repository.updatePlayTm(tm + time, courseId, userId);
        }
    }

    /**
     * Passes path to updatePlayTs for the current course and user; no row is deleted here.
     */
    public void removeData(String path) throws Exception {
        if(courseId == null || userId == null) return;

        repository.updatePlayTs(path, courseId, userId);
    }

    /**
     * Writes userdata into the seek row keyed by the current course, part and user ids.
     */
    public void updateUserData(String userdata) throws Exception {
        if(courseId == null || userId == null) return;

        repository.updateSeekLms(courseId, partId, userId, userdata);
    }

    /**
     * Listener for the report requests enqueued with this. Both branches do the same thing:
     * whatever the status code, the finished task is dropped and the next queued request starts,
     * so a failed report is not retried.
     */
    @Override
    public void onResult(int statusCode, String[] params) {
        Logger.logDebug("LMS SUCCESS getResult[" + statusCode + "]");
        if( offline == false )
        {
            sendTask = null;
            sendNextPending(0, 0);
        }
        else
        {
            sendTask = null;
            sendNextPending(0, 0);
        }
    }

    /**
     * Takes the entry at index first off the three parallel queues and starts it; every call in
     * this class passes 0, so requests leave in the order they were queued. Exceptions are printed
     * and not rethrown.
     */
    public synchronized void sendNextPending(int first, int second)
    {
        try
        {
            // The size check uses pendingCallbacks alone, relying on the three vectors staying the
            // same length.
            if( pendingCallbacks.size() <= 0 )
            {
                Logger.logDebug("LMS empty list");
                return;
            }

            String[] params = (String[]) pendingParams.remove(first);
            boolean sendType = (boolean)pendingTypes.remove(first);
            HttpRequestTask.ResultListener listener = pendingCallbacks.remove(first);

            // A task still set at this point is cancelled, so a direct call replaces the running
            // request rather than running two at once.
            if( sendTask != null )
            {
                sendTask.cancel(true);
                sendTask = null;
            }

            Logger.logDebug("LMS  SendType=> "+sendType);
            if( params.length > 0 )
            {
                for ( String param : params) {
                    Logger.logDebug("LMS 0  Param=> "+param);
                }
            }

            // A one-element array, a full URL, always uses HttpRequestTask. With two or more
            // elements the second is tried as a JSON object: a body like "ts=1&tm=2" throws
            // JSONException and falls back to HttpRequestTask.
            if (params.length > 1)
            {
                try
                {
                    // a JSON body goes through the HTTPS task, anything else through the plain one
                    JSONObject jsonObject = new JSONObject(params[1]);

                    sendTask = new HttpsRequestTask(listener, sendType);
                    sendTask.execute(params);
                }catch (JSONException e)
                {
                    // The exception is printed and then serves only as the signal to take the
                    // plain task.
                    e.printStackTrace();

                    sendTask = new HttpRequestTask(listener, sendType);
                    sendTask.execute(params);
                }
            } else {
                sendTask = new HttpRequestTask(listener, sendType);
                sendTask.execute(params);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    } // sendNextPending

    /**
     * Appends one request and starts it at once only when nothing is running. Otherwise it waits
     * until the running request's listener clears sendTask and calls sendNextPending; a listener
     * that skipped either step would leave the queue stalled.
     */
    public synchronized void enqueue(HttpRequestTask.ResultListener callback,boolean sendType,String[] params)
    {
        pendingParams.add(params);
        pendingTypes.add(Boolean.valueOf(sendType));
        pendingCallbacks.add(callback);

        if( sendTask != null ) return;

        sendNextPending(0, 0);
    }

    /**
     * Builds one URL from url, prefix and netRsp, splits it into address and query, and queues it
     * with a listener that deletes the matching mega-lms row on success. Without a network
     * connection it returns before queuing, so the row stays for a later call.
     */
    public void sendLocalMegaLms(String url,String prefix,final String cp,final String cid,String netRsp )
    {
        try
        {
            if( false == store.hasNetworkConnection(context) )
            {
                Logger.logDebug("Networks disabled LMS not Sended");
                return;
            }

            // Null inputs return silently; cp and cid may be null since they are only carried
            // along in the array.
            if( netRsp== null || url == null || prefix == null) return;

            // prefix and netRsp are joined after "&" when url already has a query, else after "?".
            // For example url "U", prefix "P", netRsp "R" gives "U?PR", and url "U?a=1" gives
            // "U?a=1&PR".
            netRsp = url + ((url.contains("?")) ? "&"+prefix+netRsp : "?"+prefix+netRsp );
            // Splitting on "?" puts the address in arrUrl[0] and the query in arrUrl[1]; with url
            // "U?a=1" they are "U" and "a=1&PR". Text after any further "?" lands in later
            // elements and is not sent.
            String[] arrUrl = netRsp.split("\\?");
            final String[] params = new String[]{arrUrl[0], arrUrl[1], cp, cid};

            Logger.logDebug("SendLocalMegaLMS GET READY [" + netRsp + "]");

            enqueue(new HttpRequestTask.ResultListener()
            {
                @Override
                public void onResult(int resultCode, String[] results) {
                    // When offline is set the result is ignored and the row kept; in both branches
                    // sendTask is cleared and the queue advances.
                    if( offline == false )
                    {
                        if( resultCode == HttpRequestTask.RESULT_SUCCESS )
                        {
                            Logger.logDebug("SendLocalMegaLMS getResult ");

                            try {
                                // A delete failure is only logged; the queue still advances below.
                                repository.deleteMegalms(cp, cid);
                                Logger.logDebug("LMS SUCCESS [ customer : [" + results[0] + "] cid : ["+results[1]+"]]");
                            } catch (Exception e) {
                                Logger.logErrorWithThrowable("LMS DB DELETE ERROR", e);
                            }
                        }
                        else
                            Logger.logDebug("LMS RETURN FAIL");

                        sendTask = null;

                        sendNextPending(0, 0);
                    }
                    else
                    {
                        sendTask = null;

                        sendNextPending(0, 0);
                    }
                }
            }, false, params);
        }catch (Exception e)
        {
            Logger.logErrorWithThrowable("SendLocalMegaLMS",e);
        }
    }

    /**
     * With an empty param the request is a single full URL, url + defaultParam; otherwise param +
     * defaultParam becomes the body sent to url. For example param "", url "U?", defaultParam
     * "a=1" and cid "C" give the one-element array {"U?a=1&cid=C"}.
     */
    public void sendMegaLms(String url, String param, String defaultParam, String cid) {
        if (url == null || defaultParam == null || param == null)
            return;
        try {
            if (param.equalsIgnoreCase("")) {
                String params = "";

                // cid is appended only when non-null; an empty cid still adds "&cid=".
                if (cid != null)
                    params = url + defaultParam + "&cid=" + cid;
                else
                    params = url + defaultParam;

                final String[] netParam = new String[]{params};
                Logger.logDebug("LMS GET READY [" + params + "]");
                enqueue(this, offline, netParam);
            } else {
                String params = "";
                if (cid != null)
                    params = param + defaultParam + "&cid=" + cid;
                else
                    params = param + defaultParam;

                final String[] netParam = new String[]{url, params};
                Logger.logDebug("LMS POST READY [" + url + "] [" + params + "]");
                enqueue(this, offline, netParam);
            }
        } catch (Exception e) {
            Logger.logErrorWithThrowable("SendMegaLMS", e);
        }
    }

    /**
     * Records the ids used by later updates, then either creates the play row or passes userdata
     * to updatePlayTs. The ids are kept even when repository is null.
     */
    public void sendStart(final String cid, final String pid, final String userId, final int st, final int tm, final int cl,final String userdata ) throws Exception {
        this.courseId = cid;
        this.partId = pid;
        this.userId = userId;

        if( repository == null ) return;

        // A send status of 0 means no start row exists yet, so one is inserted. Otherwise the
        // existing row's timestamp is updated.
        if(repository.countPlayRecords(cid, userId) == 0) { // 최초실행
            repository.insertPlay(cid, pid, userId, st, tm, cl,userdata);
        } else {
            repository.updatePlayTs(userdata, cid, userId);
        }
    }

    /**
     * Sets the same ids as sendStart and inserts a seek row only when none exists for this course
     * and user; an existing row is left as is, and later changes go through updateUserData.
     */
    public void sendCompletion(final String cid, final String pid, final String userId,final String userdata ) throws Exception {
        this.courseId = cid;
        this.partId = pid;
        this.userId = userId;

        if( repository == null ) return;

        if(repository.countSeekLms(cid, userId) == 0) { // 최초실행
            repository.insertSeekLms(cid, pid, userId, userdata);
        }
    }

    /**
     * URL-decodes the stored LMS address as UTF-8, so "%3F" becomes "?" and "+" becomes a space.
     */
    public String decodeLmsUrl(LmsSettings record) throws UnsupportedEncodingException {
        return URLDecoder.decode(record.getLmsUrl(), "utf-8");
    }

    /**
     * Same decoding for the mega-lms address that sendTransInfo hands to sendLocalMegaLms.
     */
    public String decodeMegaLms(LmsSettings record) throws UnsupportedEncodingException {
        return URLDecoder.decode(record.getMegaLms(), "utf-8");
    }

    /**
     * Returns null when there is no store; sendTransInfo then sends nothing.
     */
    public ArrayList<LmsSettings> getRecords() throws Exception {
        if( store == null ) return null;

        return store.getContentInfoList();
    }

    /**
     * Builds one body from every play row stored under path, which sendTransInfo supplies as the
     * customer id, and queues it as a single request to url without its query. A repository error
     * or a missing column value propagates to the caller before anything is queued.
     */
    public void sendLmsPostData(String url, String path) throws Exception {
        String addUrl = url;
        String params = "";
        String stDataParams = "";
        String cid = "";

        ArrayList<HashMap<String, Object>> list = repository.findPlayRecordsByCustomer(path);

        if(list == null) return;

        final String targetPath = path;

        for ( HashMap<String, Object> data : list) {
            final String userId = (String)data.get("userid");
            final String cid2 = (String)data.get("cid");
            final String tm = data.get("tm").toString();
            final String rt = data.get("rt").toString();
            final String pos = data.get("pos").toString();
            final String ts = data.get("ts").toString();
            final String cl = data.get("cl").toString();

            int addUrlPos = addUrl.indexOf("?");

            // With "base?k=v" the "?" is at index 4, so addUrl becomes "base"; a "?" at index 0 or
            // 1 is left in place. After the first row no "?" remains, so later rows keep the same
            // address.
            if(addUrlPos > 1) addUrl = addUrl.substring(0, addUrlPos);

            // An empty seek value takes the branch below without the trailing "&" group.
            stDataParams = getSeekValue(cid2, path);

            if(stDataParams != null &&  stDataParams.length() > 0) {
                // Each row adds one record ending in the literal text "<CR><LF>", so two rows
                // yield two records joined by that marker in one body.
                params += "ts=" + ts + "&tm=" + tm + "&rt=" + rt + "&cl=" + cl + "&userid=" + userId + "&pos=" + pos + "&cid=" + cid2 + "&" + stDataParams + "<CR><LF>";
            } else {
                params += "ts=" + ts + "&tm=" + tm + "&rt=" + rt + "&cl=" + cl + "&userid=" + userId + "&pos=" + pos + "&cid=" + cid2 + "<CR><LF>";
            }

            Logger.logInfo("getLmsDataPost params : " + params);
            // Collects the cids for the fourth array element: rows "A" and "B" give "A,B,", while
            // a single row gives "A" with no comma.
            cid += cid2 + ((list.size() > 1) ? "," : "");
        }

        if(list.size() > 0) {
            Logger.logInfo("URL : " + addUrl);
            Logger.logInfo("PARAMS : " + params);
            Logger.logInfo("SEND_LMS");
        }

        // Element order is address, body, path, cids; the form body is not JSON, so
        // sendNextPending sends it through HttpRequestTask.
        final String[] netParam = new String[]{addUrl, params, targetPath, cid};
        // With no network nothing is removed and nothing is sent, so the rows stay for the next
        // call. With a network the rows are deleted only after the server replies with success.
        if( (store != null) && store.hasNetworkConnection(context) )
        {
            // sentList lets the listener delete exactly the rows that went into this body.
            final ArrayList<HashMap<String, Object>> sentList = list;

            if( list.size() > 0 )
                enqueue(new HttpRequestTask.ResultListener()
                {
                    @Override
                    public void onResult(int resultCode, String[] results) {
                        if( resultCode == HttpRequestTask.RESULT_SUCCESS )
                        {
                            // Both the play row and the seek row for each sent cid are removed; a
                            // failure on one row is logged and the loop continues.
                            for ( HashMap<String, Object> data : sentList) {
                                String cid2 = (String)data.get("cid");

                                try {
                                    repository.deletePlay(targetPath, cid2);
                                    repository.deleteSeekLms(targetPath, cid2);
                                    Logger.logDebug("LMS Remove [ CP : [" + targetPath + "] CID : [" + cid2 + "]]");
                                } catch (Exception e) {
                                    Logger.logErrorWithThrowable("LMS DB DELETE ERROR", e);
                                }
                            }
                        }

                        // Runs whatever the result, so a failed send keeps the rows but still lets
                        // the queue move on.
                        sendTask = null;

                        sendNextPending(0, 0);
                    }
                }, false, netParam);
        }
    }

    /**
     * Returns the st value of the first seek row for cid and path, or "" when the lookup throws,
     * returns null or finds no rows.
     */
    public String getSeekValue(String cid, String path) {
        String stData = "";
        ArrayList<HashMap<String, Object>> list = null;

        try {
            list = repository.findSeekLms(cid, path);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(list == null) {
            Logger.logInfo("getSeekLmsData null");
            return stData;
        }

        // only the first record is used
        Iterator<HashMap<String, Object>> iterator = list.iterator();
        if (iterator.hasNext()) {
            stData = iterator.next().get("st").toString();
            Logger.logInfo("getSeekLmsData st=" + stData );
        }

        return stData;
    }

    public boolean isOffline() {
        return offline;
    }

    /**
     * An empty gettime sends loginurl itself with the position and device fields appended;
     * otherwise gettime is the body and loginurl the address. For example gettime "", loginurl
     * "U?a=1", pos "10", deviceid "D" give {"U?a=1&pos=10&pos_type=mid&devicemodel=D"}.
     */
    public void sendDeviceId(String loginurl, String gettime, String pos, String deviceid) {
        try
        {
            if( "".equals(gettime) )
            {
                gettime = loginurl + "&pos=" + pos + "&pos_type=mid&devicemodel=" + deviceid;
                Logger.logDebug("LMS GET READY [" + gettime + "]");
                final String[] netParam = new String[] { gettime };
                enqueue(this, offline, netParam);
            }
            else
            {
                gettime = gettime + "&pos=" + pos + "&pos_type=mid&devicemodel=" + deviceid;
                Logger.logDebug("LMS POST READY [" + loginurl + "] [" + gettime + "]");
                final String[] netParam = new String[] { loginurl, gettime };
                enqueue(this, offline, netParam);
            }
        }catch (Exception e)
        {
            Logger.logErrorWithThrowable("sendDeviceID",e);
        }
    }

    /**
     * Queues url and param as a two-element request; param is tried as JSON in sendNextPending, so
     * a JSON object body goes through HttpsRequestTask.
     */
    public void sendRumData(String url,String param)
    {
        try
        {
            Logger.logDebug("sendRumData   POST [" + url + "]  data" + param );
            final String[] netParam = new String[]{url, param};
            enqueue(this, offline, netParam);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same choice as sendDeviceId keyed on an empty pos: pos "" with url "U?x=1" and posValue 3000
     * gives {"U?x=1&pos=3000&pos_type=reg"}; otherwise pos is the body sent to url.
     */
    public void sendBookmarkReg(String url, String pos, long posValue)
    {
        try {
            if ("".equals(pos)) {
                pos = url + "&pos=" + posValue + "&pos_type=reg";
                final String[] netParam = new String[]{pos};
                Logger.logDebug("LMS BookMark reg  GET [" + pos + "]  pos=" + posValue);
                enqueue(this, offline, netParam);
            } else {
                pos = pos + "&pos=" + posValue + "&pos_type=reg";
                final String[] netParam = new String[]{url, pos};
                Logger.logDebug("LMS BookMark reg  POST [" + url + "]  pos=" + posValue);
                enqueue(this, offline, netParam);
            }
        }catch (Exception e)
        {
           e.printStackTrace();
        }
    }
    /**
     * Mirror of sendBookmarkReg with pos_type=del.
     */
    public void sendBookmarkDel(String url, String pos, long posValue)
    {
        try {
            if ("".equals(pos)) {
                pos = url + "&pos=" + posValue + "&pos_type=del";
                final String[] netParam = new String[]{pos};
                Logger.logDebug("LMS BookMark del  GET [" + pos + "]  pos=" + posValue);
                enqueue(this, offline, netParam);
            } else {
                pos = pos + "&pos=" + posValue + "&pos_type=del";
                final String[] netParam = new String[]{url, pos};
                Logger.logDebug("LMS BookMark del  POST [" + url + "]  pos=" + posValue);
                enqueue(this, offline, netParam);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Sends the done report either as one URL built on lmsUrl or, when bookmark_data holds text,
     * as a body sent to lmsUrl.
     */
    public void sendStreamDone(String lmsUrl, String bookmark_data,int bpos, long pos, long pt, long tm, long rt, String cid , long clValue)
    {
        try
        {
            // Only values longer than one character are trimmed, so whitespace-only text like "  "
            // becomes empty and takes the URL form, while a single character stays as a body.
            if( (bookmark_data != null) && (bookmark_data.length() > 1) )
            {
                bookmark_data = bookmark_data.trim();
                Logger.logDebug("LMS bookmark_data [" + bookmark_data + "]");
            }

            if (bookmark_data == null || bookmark_data.length() < 1)
            {
                // A bpos of 0 forces pos=0 whatever pos holds; with bpos 1 and pos 5000 the field
                // is pos=5000.
                String url = lmsUrl + "&pos=" + ((0 == bpos) ? 0 : pos) + "&cl=" + clValue;
                url += "&pos_type=done";
                url += "&TM=" + tm + "&PT=" + pt + "&RT=" + rt;

                if( cid == null ) cid= "";
                // A null cid was turned into "" just above, so cid is added only when it has at
                // least two characters.
                if( cid != "" && cid.length() > 1)
                {
                    url += "&cid=" + cid;
                    Logger.logDebug("LMS bookmark_url [" + url + "]");
                }

                Logger.logDebug("LMS GET READY [" + url + "]");
                final String[] netParam = new String[]{url};
                enqueue(this, offline, netParam);
            }
            else
            {
                bookmark_data = bookmark_data + "&pos=" + ((0 == bpos) ? 0 : pos) + "&cl=" + clValue;
                bookmark_data += "&pos_type=done";
                bookmark_data += "&TM=" + tm + "&PT=" + pt + "&RT=" + rt;

                if( cid == null ) cid= "";
                if( cid != "" && cid.length() > 1)
                {
                    bookmark_data += "&cid=" + cid;

                    Logger.logDebug("LMS bookmark_data [" + bookmark_data + "]");
                }

                Logger.logDebug("LMS POST READY [" + lmsUrl + "] [" + bookmark_data + "]");
                final String[] netParam = new String[]{lmsUrl, bookmark_data};
                enqueue(this, offline, netParam);
            }
        }catch (Exception e)
        {
            Logger.logErrorWithThrowable("sendStreamLmsData",e);
        }
    }



    /**
     * Progress variant of sendStreamDone: the same two forms with pos_type=progress, and pos is
     * always sent as given.
     */
    public void sendStreamProgress(String lmsUrl, String bookmark_data, long pos, long pt, long tm, long rt, String cid , long clValue)
    {
        try
        {
            if( (bookmark_data != null) && (bookmark_data.length() > 1) )
            {
                bookmark_data = bookmark_data.trim();
                Logger.logDebug("LMS bookmark_data [" + bookmark_data + "]");
            }

            if (bookmark_data == null || bookmark_data.length() < 1)
            {
                String url = lmsUrl + "&pos=" + pos + "&cl=" + clValue;
                url += "&pos_type=progress";
                url += "&TM=" + tm + "&PT=" + pt + "&RT=" + rt;

                if( cid == null ) cid= "";
                if( cid != "" && cid.length() > 1)
                {
                    url += "&cid=" + cid;

                    Logger.logDebug("LMS bookmark_url [" + url + "]");
                }

                final String[] netParam = new String[]{url};

                Logger.logDebug("LMS GET READY [" + url + "]");

                enqueue(this, offline, netParam);
            }
            else
            {
                bookmark_data = bookmark_data + "&pos=" + pos + "&cl=" + clValue;
                bookmark_data += "&pos_type=progress";
                bookmark_data += "&TM=" + tm + "&PT=" + pt + "&RT=" + rt;

                if( cid == null ) cid= "";
                if( cid != "" && cid.length() > 1)
                {
                    bookmark_data += "&cid=" + cid;

                    Logger.logDebug("LMS bookmark_data [" + bookmark_data + "]");
                }

                final String[] netParam = new String[]{lmsUrl, bookmark_data};

                Logger.logDebug("LMS POST READY [" + lmsUrl + "] [" + bookmark_data + "]");
                enqueue(this, offline, netParam);
            }
        }catch (Exception e)
        {
            Logger.logErrorWithThrowable("sendStreamLmsData",e);
        }
    }


    /**
     * Like sendStreamDone, but cl sits after pos_type in the URL form and after RT in the body
     * form, and customer is added to the body only.
     */
    public void sendStreamDoneExt(String lmsUrl, String bookmark_data,String customer, int bpos, long pos, long pt, long tm, long rt, String cid, long clValue)
    {
        try
        {
            if( (bookmark_data != null) && (bookmark_data.length() > 1) )
            {
                bookmark_data = bookmark_data.trim();
                Logger.logDebug("LMS bookmark_data [" + bookmark_data + "]");
            }

            if (bookmark_data == null || bookmark_data.length() < 1)
            {
                String url = lmsUrl + "&pos=" + ((0 == bpos) ? 0 : pos);
                url += "&pos_type=done";
                url += "&cl=" + clValue;
                url += "&TM=" + tm + "&PT=" + pt + "&RT=" + rt;

                if( cid == null ) cid= "";
                if( cid != "" && cid.length() > 1)
                {
                    url += "&cid=" + cid;
                    Logger.logDebug("LMS bookmark_url [" + url + "]");
                }

                Logger.logDebug("LMS GET READY [" + url + "]");

                final String[] netParam = new String[]{url};
                enqueue(this, offline, netParam);
            }
            else
            {
                bookmark_data = bookmark_data + "&pos=" + ((0 == bpos) ? 0 : pos);
                bookmark_data += "&pos_type=done";
                bookmark_data += "&TM=" + tm + "&PT=" + pt + "&RT=" + rt;
                bookmark_data += "&cl=" + clValue;

                if( cid == null ) cid= "";
                if( cid != "" && cid.length() > 1)
                {
                    bookmark_data += "&cid=" + cid;
                    Logger.logDebug("LMS bookmark_data [" + bookmark_data + "]");
                }

                // customer is appended unchanged after "&"; the URL form never includes it.
                if (customer != null && customer.length() > 0)
                {
                    bookmark_data += "&" +  customer;
                }

                Logger.logDebug("LMS POST READY [" + lmsUrl + "] [" + bookmark_data + "]");

                final String[] netParam = new String[]{lmsUrl, bookmark_data};
                enqueue(this, offline, netParam);
            }
        }catch (Exception e)
        {
            Logger.logErrorWithThrowable("sendStreamLmsData",e);
        }
    }

    /**
     * Progress variant of sendStreamDoneExt: pos is sent as given and customer is appended to the
     * body form only.
     */
    public void sendStreamProgressExt(String lmsUrl, String bookmark_data,String customer, long pos, long pt, long tm, long rt, String cid , long clValue)
    {
        try
        {
            if( (bookmark_data != null) && (bookmark_data.length() > 1) )
            {
                bookmark_data = bookmark_data.trim();
                Logger.logDebug("LMS bookmark_data [" + bookmark_data + "]");
            }

            if (bookmark_data == null || bookmark_data.length() < 1)
            {
                String url = lmsUrl + "&pos=" + pos;
                url += "&cl=" + clValue;
                url += "&pos_type=progress";
                url += "&TM=" + tm + "&PT=" + pt + "&RT=" + rt;

                if( cid == null ) cid= "";
                if( cid != "" && cid.length() > 1)
                {
                    url += "&cid=" + cid;
                    Logger.logDebug("LMS bookmark_url [" + url + "]");
                }

                final String[] netParam = new String[]{url};
                Logger.logDebug("LMS GET READY [" + url + "]");

                enqueue(this, offline, netParam);
            }
            else
            {
                bookmark_data = bookmark_data + "&pos=" + pos;
                bookmark_data += "&pos_type=progress";
                bookmark_data += "&TM=" + tm + "&PT=" + pt + "&RT=" + rt;
                bookmark_data += "&cl=" + clValue;

                if( cid == null ) cid= "";
                if( cid != "" && cid.length() > 1)
                {
                    bookmark_data += "&cid=" + cid;
                    Logger.logDebug("LMS bookmark_data [" + bookmark_data + "]");
                }

                if (customer != null && customer.length() > 0)
                {
                    bookmark_data += "&" + customer;
                }

                final String[] netParam = new String[]{lmsUrl, bookmark_data};
                Logger.logDebug("LMS POST READY [" + lmsUrl + "] [" + bookmark_data + "]");

                enqueue(this, offline, netParam);
            }
        }catch (Exception e)
        {
            Logger.logErrorWithThrowable("sendStreamLmsData",e);
        }
    }



    /**
     * For each settings record, sends the stored play rows through sendLmsPostData, then queues
     * one request per stored mega-lms row through sendLocalMegaLms. A failure in sendLmsPostData
     * is swallowed so that record's mega-lms rows are still tried; a decoding or lookup failure
     * propagates and stops the remaining records.
     */
    public void sendTransInfo() throws Exception {
        Logger.logPlayDebug("sendTransInfo Start");

        ArrayList<LmsSettings> lmsSettingsArrayList = getRecords();
        if (lmsSettingsArrayList != null) {
            for (LmsSettings record : lmsSettingsArrayList) {
                String lmsUrl = decodeLmsUrl(record);

                try {
                    sendLmsPostData(lmsUrl, record.getCustomerId());
                } catch (Exception e) {
                }

                String megaLms = decodeMegaLms(record);
                // Values are read as Strings and concatenated below, so a missing column shows up
                // as the text "null".
                ArrayList<HashMap<String, String>> locallms = (ArrayList) repository.findMegalmsByCustomer(record.getCustomerId());

                if (locallms != null && locallms.size() > 0) {
                    Logger.logPlayDebug("sendTransInfo getMegaLMSList size=> "+locallms.size());

                    for (HashMap<String, String> rec : locallms) {
                        // param starts with "&", so joined after the uri prefix in
                        // sendLocalMegaLms it gives "userid=..&cid=..&customerid=..&TM=.." as one
                        // query, with fields in the fixed order TM, PT, ET, B1 to B10, T1 to T10,
                        // ST1 to ST8.
                        String param = "";
                        param += "&TM=";
                        param += rec.get("tm");
                        param += "&PT=";
                        param += rec.get("pt");
                        param += "&ET=";
                        param += rec.get("et");
                        param += "&B1=";
                        param += rec.get("b1");
                        param += "&B2=";
                        param += rec.get("b2");
                        param += "&B3=";
                        param += rec.get("b3");
                        param += "&B4=";
                        param += rec.get("b4");
                        param += "&B5=";
                        param += rec.get("b5");
                        param += "&B6=";
                        param += rec.get("b6");
                        param += "&B7=";
                        param += rec.get("b7");
                        param += "&B8=";
                        param += rec.get("b8");
                        param += "&B9=";
                        param += rec.get("b9");
                        param += "&B10=";
                        param += rec.get("b10");
                        param += "&T1=";
                        param += rec.get("t1");
                        param += "&T2=";
                        param += rec.get("t2");
                        param += "&T3=";
                        param += rec.get("t3");
                        param += "&T4=";
                        param += rec.get("t4");
                        param += "&T5=";
                        param += rec.get("t5");
                        param += "&T6=";
                        param += rec.get("t6");
                        param += "&T7=";
                        param += rec.get("t7");
                        param += "&T8=";
                        param += rec.get("t8");
                        param += "&T9=";
                        param += rec.get("t9");
                        param += "&T10=";
                        param += rec.get("t10");

                        param += "&ST1=";
                        param += rec.get("st1");
                        param += "&ST2=";
                        param += rec.get("st2");
                        param += "&ST3=";
                        param += rec.get("st3");
                        param += "&ST4=";
                        param += rec.get("st4");
                        param += "&ST5=";
                        param += rec.get("st5");
                        param += "&ST6=";
                        param += rec.get("st6");
                        param += "&ST7=";
                        param += rec.get("st7");
                        param += "&ST8=";
                        param += rec.get("st8");

                        // uri becomes the prefix in sendLocalMegaLms; customerid and cid also go
                        // in separately so a successful send can delete this row.
                        String uri = "userid=" + rec.get("userid") + "&cid=" + rec.get("cid") + "&customerid=" + rec.get("customerid");

                        sendLocalMegaLms(megaLms, uri, rec.get("customerid"), rec.get("cid"), param);
                    }
                }
            }
        }

        Logger.logPlayDebug("sendTransInfo End");
    }

    /**
     * Affects only requests and results handled after the call; requests already queued keep the
     * sendType they were given.
     */
    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    /**
     * Writes time as the clip length when exactly one play row matches and the existing value
     * qualifies; otherwise the stored value stays. For example cl "800" with time 3600000 is
     * replaced and cl "1500" is kept. A non-numeric cl throws NumberFormatException to the caller.
     */
    public void updateDuration(long time) throws Exception {
        if(courseId == null || userId == null) return;

        ArrayList<HashMap<String, Object>> list = repository.findPlayClips(courseId, userId);

        if(list == null) return;

        if(list.size() == 1) {

            // cl 값이 없거나 1000 미만이면 새 값으로 갱신
            if ( !(list.get(0).get("cl") == null ) )
            {

                String cl = (String) list.get(0).get("cl");

                if (cl.length() == 0 )
                {
                    repository.updatePlayClip(time, courseId, userId);
                }
                else {
                    long duration = Long.parseLong(cl);

                    if (duration < 1000) {

                        Logger.logInfo("oldduration : " + duration);

                        repository.updatePlayClip(time, courseId, userId);
                    }
                }

            }
            else
            {
                repository.updatePlayClip(time, courseId, userId);
            }

        }



    }
}
