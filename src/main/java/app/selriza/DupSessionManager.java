/*
 * Registers a playback session with a duplicate-session server, polls it while playing, closes it
 * on exit, and tells the TrackSelection listener when a reply is refused. loadUrl decrypts the
 * play URL's query into settings, and parseParams or setPlayUrl reduces the URL to the
 * scheme-plus-host base that the three endpoint paths are appended to. startSession creates a
 * HandlerThread, and every request is queued to it as a message carrying the endpoint URL and a
 * Blowfish-encrypted query; handleMessage performs the POST through requestDupServer. The three
 * state flags, set from each message's code, tell onRequestResult whether a reply answers a start,
 * a poll or a close request. Call startSession after the URL is set and endSession last; with
 * dup_user 0 only forceSessionClear sends anything.
 */
package app.selriza;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Base64;

import com.ixlefen.movieplayer.CDNPlay;
import com.ixlefen.movieplayer.TrackSelection;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.util.EncodingUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import app.player.ConnectionHelper;

public class DupSessionManager implements Handler.Callback {
    /**
     * Reply code that makes isDuplicateUser return false; any other code, no code element, or a
     * parse failure gives true.
     */
    private final String expectedCode = "430";
    private final int connectTimeoutMs = 10000;
    private final int readTimeoutMs = 10000;
    private String sessionId = "";
    private String userId = "";
    private String suName = "";
    private String baseUrl = "";
    private String dupScope = "";
    /**
     * Zero makes startSession, sendCurrentStateQuery and endSession return at once; parseParams
     * falls back to 0 when dup_user is not an integer.
     */
    private int dupUser = 0;
    private String customKey = "";
    /**
     * Appended unencoded after a trailing ampersand to every query built for the three endpoints.
     */
    private String extraParams = "AA";
    /**
     * Polling interval in seconds used by startTimer; parseParams resets it to 10 when dup_cycle
     * is not an integer.
     */
    private int dupCycle = 10;
    private final String setSessionPath = "/aquaauth4/dup_setSession.php";
    private final String currentStatePath = "/aquaauth4/getCurrentState.php";
    private final String closeSessionPath = "/aquaauth4/dup_closeSession.php";
    private final String cipherKey = "YOUR_BLOWFISH_KEY";
    /**
     * Written only by onRequestResult while the running flag is set; each timer tick reads it to
     * choose between polling and notifying the listener.
     */
    private boolean valid = true;
    private String charset = "utf-8";
    private final String httpPrefix = "http://";
    private final String httpsPrefix = "https://";
    private final String cdnmpPrefix = "cdnmp://";
    /**
     * Starts as the part of the play URL before the query; parseParams and setPlayUrl replace it,
     * and requestDupServer prints it in error logs.
     */
    private String url = "";
    /**
     * Raw URL last passed to loadUrl, compared by updateUrl to skip reparsing the same URL.
     */
    private String originalUrl = "";
    private Timer timer;
    private Handler handler = null;
    private HandlerThread handlerThread = null;
    private TimerTask timerTask = null;
    /**
     * setSessionState writes all three flags together, so at most one is true at a time.
     */
    private boolean isStartSession = false;
    private boolean isSession = false;
    private boolean isEndSession = false;
    private final int stateStart = 0;
    private final int stateRunning = 1;
    private final int stateEnd = 2;
    private TrackSelection listener;

    /**
     * Context is not stored; settings come from loadUrl, and baseUrl stays empty unless the URL
     * has a single query part or setPlayUrl is called later.
     */
    public DupSessionManager(Context context, TrackSelection listner, String url, String sessionId) {
        this.listener = listner;
        this.sessionId = sessionId;
        Logger.debug("Jordan dup url :" + url);
        this.loadUrl(url);
    }

    /**
     * Returns false only when the text of the last code element equals expectedCode; with elements
     * 200 then 430 the loop leaves 430 and the result is false. No code element leaves code empty
     * and gives true, as does any exception, including a null xmlData from a failed decrypt.
     */
    private boolean isDuplicateUser(String xmlData) throws Exception {
        Logger.info("DUP_USER_RESULT : " + xmlData);
        String code = "";

        try {
            ByteArrayInputStream is = new ByteArrayInputStream(xmlData.getBytes("utf-8"));
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // Refusing DOCTYPE declarations stops the parser from expanding entities or
                // loading external DTDs; a parser lacking the feature throws here and parsing goes
                // on without it.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // feature not supported by this parser
            }
            DocumentBuilder builder = factory.newDocumentBuilder();

            Document xmldoc = builder.parse(is);
            is.close();

            NodeList codesList = xmldoc.getElementsByTagName("code");

            for(int i = 0; i < codesList.getLength(); ++i) {
                code = codesList.item(i).getTextContent();
            }
        } catch (Exception e) {
            Logger.logError("DUP_USER_ERROR", e);
            return true;
        }

        Logger.info("CODE : " + code);

        if (code == null)
            return true;
        else if (this.expectedCode.equals(code))
            return false;
        else
            return true;
    }

    /**
     * Splits on ampersands and fills fields by exact key prefix; unknown keys are ignored and a
     * repeated key keeps its last value.
     */
    private void parseParams(String params) {
        String[] ret = params.split("&");

        for (String s : ret) {
            if (s.startsWith("url=")) {
                try {
                    // Only the url value is percent-decoded, using EUC-KR; the other values are
                    // stored as they appear.
                    this.url = URLDecoder.decode(s.substring(4), "EUC-KR");
                    Logger.debug("Jordan dup url 1 :" + this.url);
                } catch (UnsupportedEncodingException e) {
                    Logger.logError("URL : ", e);
                }
            } else if (s.startsWith("dup_scope=")) {
                this.dupScope = s.substring(10);
            } else if (s.startsWith("dup_cycle=")) {
                try {
                    this.dupCycle = Integer.parseInt(s.substring(10));
                } catch (Exception e) {
                    this.dupCycle = 10;
                }
            } else if (s.startsWith("dup_custom_key=")) {
                this.customKey = s.substring(15);
            } else if (s.startsWith("userid=")) {
                this.userId = s.substring(7);
            } else if (s.startsWith("dup_user=")) {
                try {
                    this.dupUser = Integer.parseInt(s.substring(9));
                } catch (Exception e)
                {
                    this.dupUser = 0;
                }
            }
        }

        String suname = "";

        try {
            //parse url
            String[] urlSplit = this.url.split("://");

            // Without a scheme separator this block is skipped, so baseUrl keeps the whole url and
            // suName stays empty.
            if (urlSplit.length >= 2) {
                String protocol = urlSplit[0].toLowerCase();
                Logger.info("###[ DUPLICATE ]### URL Protocol=" + protocol);
                if ((!protocol.startsWith("http")) && (!protocol.startsWith("https"))) protocol = "http";

                // With no slash after the host, indexOf gives -1 and substring throws; the catch
                // logs it, url keeps its decoded value and suName stays empty.
                suname = urlSplit[1].substring(0, urlSplit[1].indexOf("/"));
                this.url = protocol + "://" + suname;
                Logger.info("###[ DUPLICATE ]### Full URL=" + this.url);
                Logger.info("###[ DUPLICATE ]### suname=" + suname);
            }
        } catch (Exception e) {
            Logger.logError("parseError", e);
        }

        baseUrl = url;
        suName = suname;

        Logger.info("###[ DUPLICATE ]###");
        Logger.info("[su : " + suName + " ]");
        Logger.info("[dupScope : " + dupScope + " ]");
        Logger.info("[dup_cycle : " + dupCycle + " ]");
        Logger.info("[dup_custom_key : " + customKey + " ]");
        Logger.info("[userid : " + userId + " ]");
        Logger.info("[dup_user : " + dupUser + " ]");
        Logger.info("SDK VERSION => [" + android.os.Build.VERSION.SDK_INT + "]");
    }

    /**
     * Clears both references so startTimer can build new ones; since timer is nulled first, the
     * final check always returns true.
     */
    private boolean stopTimer() {
        Logger.debug("END_TIMER");

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        if (timer == null)
            return true;

        return false;
    }

    /**
     * Splits on question marks; unless there are exactly two parts, only url is set and no
     * parameters are parsed. The query, minus an optional param= prefix, is decrypted by CDNPlay
     * before parsing.
     */
    private void loadUrl(String urlStr) {
        String[] ret;

        Logger.info("[url : " + urlStr + " ]");
        originalUrl = urlStr;

        ret = urlStr.split("\\?");
        this.url = ret[0];
        if (ret.length == 2) {
            if (ret[1].startsWith("param=")) ret[1] = ret[1].substring("param=".length());
            parseParams(CDNPlay.decryptString(ret[1]));
        }
    }

    /**
     * Runs on the Timer thread and only queues a message; the HTTP request happens later on the
     * handler thread. Nothing is queued until startSession has created handler.
     */
    private void sendCurrentStateQuery() {
        if (dupUser == 0)
            return;

        String terminalWebUrl = baseUrl + currentStatePath;
        String query = "sid=" + sessionId + "&uid=" + userId + "&su=" + suName + "&dup=" + dupScope +
                "&dup_user=" + dupUser + "&cid=" + customKey + "&" + extraParams;
        String[] params = new String[2];
        params[0] = terminalWebUrl;
        params[1] = encrypt(query, cipherKey);

        Logger.info("sendData : [" + terminalWebUrl + " PARAM : [" + query + "] ]");

        if (handler != null)
        {
            setSessionState(stateRunning);
            Logger.info("sendData : [" + terminalWebUrl + " PARAM : [" + query + "] ]");
            Message handlerMsg = (Message)handler.obtainMessage();
            handlerMsg.what = 2;
            ArrayList<String> obj = new ArrayList<String>();
            obj.add(params[0]);
            obj.add(params[1]);
            handlerMsg.obj = obj;
            Logger.info("sendData : Handler Send");
            handler.sendMessage(handlerMsg);
        }
    }

    /**
     * Values 0, 1 and 2 each set exactly one flag; any other value clears all three.
     */
    private void setSessionState(int state) {
        isStartSession = (state == stateStart) ? true : false;
        Logger.info("session isStartSession => [" + isStartSession + "]");
        isSession = (state == stateRunning) ? true : false;
        isEndSession = (state == stateEnd) ? true : false;
    }

    /**
     * The first run comes dupCycle seconds after scheduling and then repeats at that interval; the
     * default 10 gives 10000 ms for both. Timer.schedule throws for a negative delay or a period
     * of zero or less, so dupCycle must be positive.
     */
    private void startTimer() {
        Logger.debug("START_TIMER");

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timer == null) {
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        // After a poll reply sets valid to false, no further polls are queued and
                        // every later tick notifies the listener again until the timer is stopped.
                        if(getValid())
                            sendCurrentStateQuery();
                        else {
                            Logger.info("DupUserTask DUPLICATION_USER!!");
                            if(listener != null){
                                listener.resetTracks();
                                // The same reset followed by updateTracks with 7 is sent wherever
                                // a false result is handled.
                                listener.updateTracks(7, listener.getSelectedTracks());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            timer.schedule(timerTask, dupCycle*1000, dupCycle*1000);
        }
    }

    /**
     * Runs on the handler thread and blocks it for up to the connect and read timeouts. It posts
     * data= plus the already encrypted query, decrypts the body and passes the verdict of
     * isDuplicateUser to onRequestResult. It always returns true.
     */
    public Boolean requestDupServer(ArrayList<String> params) {
        HttpURLConnection urlConnection = null;

        try {
            Logger.info("RequestDupServer URL : [" + params.get(0) + "] PARAM : " + params.get(1));

            URL url = new java.net.URL(params.get(0));
            urlConnection = ConnectionHelper.openConnection(url);

            urlConnection.addRequestProperty("X-Session-Hash", getSessionHash() + "");
            urlConnection.setConnectTimeout(connectTimeoutMs);
            urlConnection.setReadTimeout(readTimeoutMs);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);

            OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
            wr.write("data=" + params.get(1));
            wr.flush();
            wr.close();

            int responseCode = urlConnection.getResponseCode();

            Logger.info("RESPONSECODE : [ " + responseCode + " ]");
            // A status of 400 or higher returns before onRequestResult, so that reply causes no
            // listener call and no change to valid.
            if(responseCode >= 400){
                return true;
            }

            InputStream in = urlConnection.getInputStream();
            BufferedInputStream isl = new BufferedInputStream(in);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4048];

            int len = 0;
            while ((len = isl.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            isl.close();

            // The whole body is read as UTF-8 text, which decrypt treats as Base64.
            String decoded = EncodingUtils.getString(bos.toByteArray(), charset);

            decoded = decrypt(decoded, cipherKey);

            // Statuses 201 to 399 throw here, and the catch passes true to onRequestResult, as it
            // does for network and parse failures.
            if(responseCode != 200) throw new Exception(decoded);

            onRequestResult(isDuplicateUser(decoded));
        } catch (Exception e) {
            Logger.logError("URL : [" + this.url + "]", e);
            onRequestResult(true);
        }

        return true;
    }

    /**
     * Reads a reply by the flag set for its request: after a start, true schedules polling and
     * false notifies the listener; after a poll, the result is stored in valid and false notifies
     * the listener; after a close, nothing happens.
     */
    public void onRequestResult(Boolean result) {
        Logger.info("RequestDupServerResult : onPostExecute [ " + result + " ]");
        Logger.info("session isStartSession => [" + isStartSession + "]");

        if (isStartSession) {
            if (result) {
                //create timetask
                startTimer();
            } else {
                Logger.info("DupUserTask DUPLICATION_USER1!!");
                if (listener != null) {
                    listener.resetTracks();
                    listener.updateTracks(7, listener.getSelectedTracks());
                }
            }
        } else if (isSession) {
            valid = result;
            Logger.info("DupUserTask : isSession [ " + isSession + " ] result=" + result);
            if (!result) {
                if (listener != null) {
                    listener.resetTracks();
                    Logger.info("DupUserTask DUPLICATION_USER2!!");
                    listener.updateTracks(7, listener.getSelectedTracks());
                }
            }
        }
    }

    /**
     * NoPadding means the Base64-decoded input must be a multiple of 8 bytes, or doFinal throws
     * and null is returned. Bytes become text in the platform default charset, and trim strips
     * leading and trailing characters at or below space, including zero bytes in the last block.
     */
    public String decrypt(String encrypted, String key) {
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] original = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));

            return new String(original).trim();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Blowfish in ECB mode with PKCS5 padding over the default-charset bytes of text, then Base64.
     * Base64.DEFAULT inserts line breaks every 76 characters, which the replace calls remove.
     * Returns null on any failure.
     */
    public String encrypt(String text, String key){
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            byte[] encrypted = cipher.doFinal(text.getBytes());
            byte[] encoded = Base64.encode(encrypted, Base64.DEFAULT);
            String enc_str = (new String(encoded)).trim();
            return enc_str.replace(" ", "").replace("\n", "");
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean handleMessage(Message msg){
        // Every message sends a request with msg.obj as URL and encrypted query; code 1 maps to
        // the start state, 2 to running, and all others, including 3 and 4, to end. The handler
        // thread takes one message at a time, so requests go out in queue order.
        if(msg.what == 1) Logger.info("[handleMessage  DUP_START_MSG]");
        else if(msg.what == 2) Logger.info("[handleMessage DUP_PROGRESS_MSG]");
        else if(msg.what == 3) Logger.info("[handleMessage DUP_END_MSG]");
        else if(msg.what == 1) Logger.info("[handleMessage DUP_START_MSG END]");
        else if(msg.what == 2) Logger.info("[handleMessage DUP_PROGRESS_MSG END]");
        else if(msg.what == 3) Logger.info("[handleMessage DUP_END_MSG END]");
        else if(msg.what == 4) Logger.info("[handleMessage DUP_FORCE_END_MSG END]");
        // each reply is read in the state of its own request, not of the one queued last
        setSessionState(msg.what == 1 ? stateStart : msg.what == 2 ? stateRunning : stateEnd);
        requestDupServer((ArrayList<String>)msg.obj);
        return true;
    }

    /**
     * Stops polling first so no tick can queue a poll after the close request. The close message
     * is queued only if the current state is not end, and the handler thread is quit afterwards.
     */
    public void endSession(){
        Logger.info("Dup=======endSession");

        if(dupUser == 0)
            return;

        stopTimer();

        String terminalWebUrl = baseUrl + closeSessionPath;
        String query = "sid=" + sessionId + "&uid=" + userId + "&su=" + suName + "&dup=" + dupScope +
                "&dup_user=" + dupUser + "&cid=" + customKey + "&" + extraParams;
        String[] params = new String[2];
        params[0] = terminalWebUrl;
        params[1] = encrypt(query, cipherKey);

        if(!( isEndSession  ) )
        {
            if(handler != null)
            {
                setSessionState(stateEnd);
                Logger.info("endSession : [" + terminalWebUrl + " PARAM : [" + query + "] ]");
                Message handlerMsg = handler.obtainMessage();
                handlerMsg.what = 3;
                ArrayList<String> obj = new ArrayList<String>();
                obj.add(params[0]);
                obj.add(params[1]);
                handlerMsg.obj = obj;
                Logger.info("endSession : Handler Send");
                handler.sendMessage(handlerMsg);
            }
        }


        Logger.info("Dup=======duphandlerThread quit");
        // quitSafely lets messages already due, such as the close request just queued, run before
        // the looper stops; quit drops pending messages, and join waits at most one second for the
        // thread to end.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
            handlerThread.quitSafely();
        else{
            Logger.info("endSession-quit");
            handlerThread.quit();
            Logger.info("endSession-quit2");
            try {
                handlerThread.join(1000);
            } catch (InterruptedException e) {
                Logger.info("endSession-join exception");
                e.printStackTrace();
            }
        }

    }
    /**
     * Posts the same query as endSession to the close endpoint with code 4, without checking
     * dup_user or the end flag and without stopping the timer or thread. Its reply falls in the
     * end state, so onRequestResult ignores it.
     */
    public void forceSessionClear() {
        String terminalWebUrl = baseUrl + closeSessionPath;
        String query = "sid=" + sessionId + "&uid=" + userId + "&su=" + suName + "&dup=" + dupScope +
                "&dup_user=" + dupUser + "&cid=" + customKey + "&" + extraParams;
        String[] params = new String[2];
        params[0] = terminalWebUrl;
        params[1] = encrypt(query, cipherKey);
        if(handler != null)
        {
            setSessionState(stateEnd);
            Logger.info("forceSessionClear : [" + terminalWebUrl + " PARAM : [" + query + "] ]");
            Message handlerMsg = handler.obtainMessage();
            handlerMsg.what = 4;
            ArrayList<String> obj = new ArrayList<String>();
            obj.add(params[0]);
            obj.add(params[1]);
            handlerMsg.obj = obj;
            Logger.info("forceSessionClear : Handler Send");
            handler.sendMessage(handlerMsg);
        }

    }

    /**
     * Sent in the X-Session-Hash header of every request; CDNPlay derives it from userId.
     */
    public int getSessionHash() {
        Logger.info("hashValue UID:" + userId);
        int res = CDNPlay.computeHashValue(userId);
        Logger.info("hashValue RESULT : [" + res + "]");

        return res;
    }

    public boolean getValid() {
        return valid;
    }

    /**
     * Reparses only when the URLs differ ignoring case; loadUrl overwrites only fields whose keys
     * appear, so settings missing from the new parameters keep their old values.
     */
    public void updateUrl(String nUrl){
        Logger.info("[setURL new url : " + originalUrl + " ]");
        Logger.info("[setURL OLD url : " + nUrl + " ]");

        if(originalUrl.equalsIgnoreCase(nUrl)) {
            Logger.info("[setURL SKIP]");
        }else{
            Logger.info("[setURL ReSet]");
            loadUrl(nUrl);
        }
    }


    // keeps the given URL and derives the base URL and su name from it
    public void setPlayUrl(String urlStr)
    {
        this.url = urlStr;
        String suname = "";
        try {
            //parse url
            String[] urlSplit = urlStr.split("://");

            if (urlSplit.length >= 2) {
                String protocol = urlSplit[0].toLowerCase();
                Logger.info("###[ DUPLICATE setUrlStr]### URL Protocol=" + protocol);
                if ((!protocol.startsWith("http")) && (!protocol.startsWith("https"))) protocol = "http";

                suname = urlSplit[1].substring(0, urlSplit[1].indexOf("/"));
                urlStr = protocol + "://" + suname;
                Logger.info("###[ DUPLICATE setUrlStr]### Full URL=" + urlStr);
                Logger.info("###[ DUPLICATE setUrlStr]### suname=" + suname);
            }
        } catch (Exception e) {
            Logger.logError("parseError", e);
        }

        baseUrl = urlStr;
        this.suName = suname;

        Logger.info("###[ DUPLICATE setUrlStr]###");
        Logger.info("[su : " + suName + " ]");
        Logger.info("[dupScope : " + dupScope + " ]");
        Logger.info("[dup_cycle : " + dupCycle + " ]");
        Logger.info("[dup_custom_key : " + customKey + " ]");
        Logger.info("[userid : " + userId + " ]");
        Logger.info("[dup_user : " + dupUser + " ]");
        Logger.info("SDK VERSION => [" + android.os.Build.VERSION.SDK_INT + "]");
    }

    /**
     * Each call creates a new HandlerThread and Handler. The clear request is queued before the
     * start request, so the server sees the close call first, and forceSessionClear leaves the end
     * state set, so the check below finds isStartSession false.
     */
    public void startSession(){
        if(dupUser == 0)
            return;

        String terminalWebUrl = baseUrl + setSessionPath;
        String query = "sid=" + sessionId + "&uid=" + userId + "&su=" + suName + "&dup=" + dupScope +
                "&dup_user=" + dupUser + "&cid=" + customKey + "&" + extraParams;
        String[] params = new String[2];
        params[0] = terminalWebUrl;
        params[1] = encrypt(query, cipherKey);

        //Create Thread Handler
        handlerThread = new HandlerThread("dup Processing Thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), this);

        // clear any previous session before starting a new one
        forceSessionClear();

        // The start state is set before queuing; the start reply then decides whether startTimer
        // runs or the listener is notified.
        if( !( isStartSession  ) )
        {
            if(handler != null)
            {
                Logger.info("xxxxxxxxxxxxxx session=> START ");
                setSessionState(stateStart);
                Logger.info("startSession : [" + terminalWebUrl + " PARAM : [" + query + "] ]");
                Message handlerMsg = handler.obtainMessage();
                handlerMsg.what = 1;
                ArrayList<String> obj = new ArrayList<String>();
                obj.add(params[0]);
                obj.add(params[1]);
                handlerMsg.obj = obj;
                Logger.info("startSession : Handler Send");
                handler.sendMessage(handlerMsg);
            }

            Logger.info("startSession : [" + terminalWebUrl + " PARAM : [" + query + "] ]");

        }else {
            Logger.info("startSession : timer check");
            startTimer();
        }
    }

}
