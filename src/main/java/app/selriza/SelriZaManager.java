/*
 * Watches a playback session by polling a check URL taken from the encrypted query of the URL
 * passed to the constructor. startSession sends a first GET, and if its reply allows playback, a
 * Timer repeats the GET every checkPeriodSec seconds. A reply whose XML code element is 400 clears
 * allowed, and the next tick then resets the player instead of sending. endSession stops the timer
 * and sends one last GET. The phase flags and the single checkTask field are shared between these
 * calls, and a period below 1 turns every step into a no-op.
 */
package app.selriza;

import android.content.Context;
import android.os.Build;

import app.player.ConnectionHelper;

import com.ixlefen.movieplayer.CDNPlay;
import com.ixlefen.movieplayer.TrackSelection;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.util.EncodingUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class SelriZaManager {
    private final int readTimeoutMs = 10000;
    private final int connectTimeoutMs = 10000;
    /**
     * This is compared with the text of the reply's XML code element, not with the HTTP status.
     */
    private final String blockedCode = "400";

    private String url = "";
    private String encoding = "utf-8";

    private Timer timer;

    private String checkUrl = "";
    private String checkPeriodText = "";
    private int checkPeriodSec = 0;

    private TimerTask timerTask = null;
    private PlayTimeCheckTask checkTask = null;

    private boolean isStarting = false;
    private boolean isSending = false;
    private boolean isEnding = false;

    private final int PHASE_START = 0;
    private final int PHASE_SEND = 1;
    private final int PHASE_END = 2;

    private boolean allowed = true; // 허용여부
    private Context context;
    private TrackSelection player;

    /** Constructor */
    public SelriZaManager(Context context, TrackSelection player, String mUrl) {
        this.context = context;
        this.player = player;

        parseUrl(mUrl);
    }

    /** 허용여부 리턴 */
    private boolean parseAllowed(String xmlString) throws Exception {
        // If the reply has no code element or cannot be parsed, code stays empty and the method
        // returns true.
        String code = "";

        Logger.info("LECTURE BLOCK : " + xmlString);

        try {
            InputStream is = new ByteArrayInputStream(xmlString.getBytes("utf-8"));

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            try {
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // 지원하지 않는 파서는 기본 설정 사용
            }

            is.close();
            Document doc = dbf.newDocumentBuilder().parse(is);

            NodeList nList = doc.getElementsByTagName("code");

            // When several code elements are present, the last one wins.
            for (int temp = 0; temp < nList.getLength(); temp++) {
                code = nList.item(temp).getTextContent();
            }

        } catch (Exception e) {
            Logger.logError("DUP_USER_ERROR", e);
        }

        Logger.info("CODE : " + code);

        // 리턴값이 True 이면 계속 진행
        return code == null || !blockedCode.equals(code.trim());
    }

    private void parseParams (String str) {
        String[] tokens = str.split("&");

        for (String token : tokens) {
            if (token.startsWith("PlayTimeCheckUrl=")) {
                try {
                    // The value is percent-decoded as EUC-KR. It overwrites the base path that
                    // parseUrl stored in url; without this token, that base path becomes the check
                    // URL.
                    url = URLDecoder.decode(token.substring("PlayTimeCheckUrl=".length()), "EUC-KR");
                } catch (UnsupportedEncodingException e) {
                    Logger.logError("URL : ", e);
                }

            } else if (token.startsWith("PlayTimeCheckPeriod=")) {
                checkPeriodText = token.substring("PlayTimeCheckPeriod=".length());

                if (checkPeriodText == null || checkPeriodText.length() < 1) { // 설정값이 없으면 GO
                    checkPeriodSec = 0;

                } else {
                    try {
                        // Examples: "30" gives 30 and "abc" gives 10. Without any period token the
                        // value stays 0, which disables checking.
                        checkPeriodSec = Integer.parseInt(checkPeriodText);
                    } catch (Exception err) {
                        checkPeriodSec = 10;
                    }
                }
            }
        }

        if (url == null || url.length() < 1) { // 설정값이 없으면 GO
            checkPeriodSec = 0;
        }

        checkUrl = url;

        if (checkUrl == null || checkUrl.length() < 1) { // 설정값이 없으면 GO
            checkPeriodSec = 0;
        }

        Logger.info("###[ SelriZaManager ]###");
        Logger.info("[PlayTimeCheckUrl : " + checkUrl + " ]");
        Logger.info("[PlayTimeCheckPriod : " + checkPeriodText + " ]");
        Logger.info("[timeSec : " + checkPeriodSec + " ]");
        Logger.info("SDK VERSION => [" + Build.VERSION.SDK_INT + "]");
    }

    private boolean stopTimer() {
        Logger.debug("SelriZaManager END_TIMER");

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        // This always returns true, because timer is null once the block above has run.
        return timer == null;
    }

    private void parseUrl(String oldUrl) {

        Logger.info("[url : " + oldUrl + " ]");

        String[] tokens = oldUrl.split("\\?");

        url = tokens[0];

        // Parameters are read only when the URL has exactly one question mark. For example,
        // "a?b?c" splits into three parts and leaves checking disabled. The optional "param="
        // prefix is removed before the rest is decrypted and parsed.
        if (tokens.length == 2) {
            if (tokens[1].startsWith("param=")) tokens[1] = tokens[1].substring("param=".length());
            parseParams(CDNPlay.decryptString(tokens[1]));
        }
    }

    private void sendCheck() {
        if (checkPeriodSec < 1) return;

        String sendData = checkUrl;
        String[] requestData = {sendData};

        Logger.info("sendData : [" + sendData + "]");

        // A tick that finds a request still in flight skips sending instead of starting another.
        if (checkTask == null) {
            setPhase(PHASE_SEND);
            checkTask = new PlayTimeCheckTask();
            Logger.info("SDK VERSION => [" + Build.VERSION.SDK_INT + "]");

            checkTask.execute(requestData);
        }
    }

    /** 요청 단계 설정 */
    private void setPhase(int phase) {
        // Exactly one flag is true after each call. onPostExecute reads whichever flags are set
        // when the reply arrives.
        isStarting = phase == PHASE_START;
        isSending = phase == PHASE_SEND;
        isEnding = phase == PHASE_END;
    }

    /** 타이머 시작 */
    private void startTimer() {
        if (checkPeriodSec < 1) return;

        Logger.debug("SelriZaManager START_TIMER");

        // The timer == null guard keeps a second call from starting another timer.
        if (timer == null) {
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        if (isAllowed()) { // 허용된 경우
                            // This runs on the Timer's own thread, and the result of the previous
                            // periodic request is what decides this tick.
                            sendCheck();
                        } else { // 특정 에러 코드로 차단
                            // The timer is not stopped here, so the reset repeats on every tick
                            // while allowed stays false.
                            player.resetTracks();

                            // error 발생으로 플레이어에 error 전달하기
                            player.updateTracks(18, player.getSelectedTracks());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // The delay and the period are the same: with checkPeriodSec 30, the first check comes
            // after 30000 ms and then every 30000 ms.
            timer.schedule(timerTask, checkPeriodSec * 1000, checkPeriodSec * 1000);
        }
    }

    public void endSession() {
        Logger.info("endSession");

        if (checkPeriodSec < 1) return;
        stopTimer();

        String sendData = checkUrl;
        String[] requestData = {sendData};

        // play_time_task 동작중이면 취소
        if (checkTask != null) {
            // Passing true lets the pool thread be interrupted. A cancelled task reports through
            // onCancelled, so its onPostExecute never runs.
            checkTask.cancel(true);
            checkTask = null;
        }

        // isEnding is never cleared after the end request completes, so a repeated endSession only
        // stops the timer.
        if (!isEnding) { // end_task 가 진행 안되었으면
            Logger.info("endSession : [" + sendData + "]");
            setPhase(PHASE_END);
            checkTask = new PlayTimeCheckTask();
            Logger.info("SDK VERSION => [" + Build.VERSION.SDK_INT + "]");
            checkTask.execute(requestData);
        }
    }

    public boolean isAllowed() {
        return allowed;
    }

    public void startSession() {
        if (checkPeriodSec < 1) return;

        String sendData = checkUrl;
        String[] requestData = {sendData};

        // play_time_task 동작중이면 취소
        if (checkTask != null) {
            checkTask.cancel(true);
            checkTask = null;
        }

        setPhase(PHASE_START);

        checkTask = new PlayTimeCheckTask();
        checkTask.execute(requestData);
        Logger.info("startSession : [" + sendData + "]");
    }

    // ###################################### INNER CLASS  Start ###################################################
    class PlayTimeCheckTask extends BackgroundTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... args) {
            try {
                Boolean retValue = true;
                String sendData = args[0];

                Logger.info("URL : [" + sendData + "]");

                URL cdnUrl = new URL(sendData);

                HttpURLConnection httpCon = ConnectionHelper.openConnection(cdnUrl);

                httpCon.setConnectTimeout(connectTimeoutMs);
                httpCon.setReadTimeout(readTimeoutMs);

                httpCon.setRequestMethod("GET");
                int resultCode = httpCon.getResponseCode();
                Logger.info("RESPONSECODE : [ " + resultCode + " ]");
                // An HTTP error status counts as allowed, and so does any exception caught below.
                if (resultCode >= 400) return true;

                InputStream in = httpCon.getInputStream();
                BufferedInputStream buffered = new BufferedInputStream(in);
                ByteArrayOutputStream result = new ByteArrayOutputStream();
                byte[] b = new byte[4048];
                // The body is read fully into memory in 4048-byte chunks and then decoded with the
                // encoding field, utf-8.
                for (int i; (i = buffered.read(b)) != -1; ) {
                    result.write(b, 0, i);
                }
                buffered.close();
                String resultData = EncodingUtils.getString(result.toByteArray(), encoding);

                // Only status 200 is parsed. Any other status below 400 throws, and the catch
                // below returns true for it.
                if (resultCode == 200) retValue = parseAllowed(resultData);
                else throw new Exception(resultData);

                return retValue;

            } catch (Exception e) {
                Logger.logError("URL : [" + url + "]", e);
                return true;
            }
        }

        @Override
        protected void onPostExecute(Boolean b) {
            super.onPostExecute(b);

            // This branches on the phase current when the reply arrives. After a blocked start
            // reply, the timer never starts.
            if (isStarting) { // 세션 시작 응답
                if (b) startTimer();
                else {
                    player.resetTracks();

                    // error 발생으로 플레이어에 error 전달하기
                    player.updateTracks(18, player.getSelectedTracks());
                }
            } else if (isSending) { // 주기적으로 보낼때...
                // A false value here makes the next timer tick reset the player instead of
                // sending.
                allowed = b;
            } else if (isEnding) { // 세션 종료 응답
                // b 결과는 무시한다 (this.allowed 전달 안함)
            }
            // This frees the slot so that sendCheck can start the next periodic request.
            checkTask = null;
        }
    }
}
