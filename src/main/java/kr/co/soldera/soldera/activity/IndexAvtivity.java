/*
 * Hosts the app's web pages in a WebView and links them to native features: DownloadManager
 * downloads, native alert and confirm dialogs, popup windows nested three WebViews deep as child
 * views of the window that opened them, and a SoldeRa JavaScript bridge that holds a wake lock,
 * starts QR scans or opens AquaWebPlayer. Player and scan results come back through
 * onActivityResult. Back navigation follows the main history, but near login or center pages it
 * hands over to the parent's handling. An asynchronous callback stores the latest version, a
 * worker thread reads the installed one, and a main-thread Handler shows an update dialog when the
 * installed one is older.
 */
package kr.co.soldera.soldera.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import d.e.a.a.e.b_2;
import d.e.b.d.e;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;

import kr.co.soldera.soldera.R;
import kr.co.soldera.soldera.aquaplayer.player.AquaWebPlayer;
import kr.co.soldera.soldera.bridge.JsBridge;
import kr.co.soldera.soldera.callback.JsCallback;
import kr.co.soldera.soldera.log.DebugLog;
import kr.co.soldera.soldera.util.CdnPrefs;
import kr.co.soldera.soldera.util.Logger;
import kr.co.soldera.soldera.player.activity.AquaActivity;
import kr.co.soldera.soldera.view.BaseWebView;

/**
 * The parent AquaActivity supplies getContentManager, which builds the player parameter, and
 * requestCodeTwo, the request code that onActivityResult checks for player results.
 */
public class IndexAvtivity extends AquaActivity {
    private final String tag = "IndexActivity";
    /**
     * Refers to this activity. onActivityResult reads some strings through it and others through
     * getString directly, with the same result.
     */
    private final Context context = this;
    /**
     * Latest published version text. The checkLatestVersion callback writes it before
     * VersionCheckThread starts, that thread gives it a default when it is empty, and
     * showUpdateDialog reads it on the main thread.
     */
    String latestVersion;
    /**
     * versionName of the installed package, set on VersionCheckThread. It stays null if the
     * package lookup fails, and showUpdateDialog then shows nothing.
     */
    String deviceVersion;

    /**
     * Fetched once in onCreate and used only by onAlwaysOn to create the wake lock.
     */
    PowerManager powerManager;

    /**
     * Created on demand by onAlwaysOn and released by onAlwaysOff or onDestroy. It is acquired
     * without a timeout, so it stays held until one of those runs.
     */
    PowerManager.WakeLock wakeLock;

    /**
     * Holds the most recent version-check thread. Each run of the callback starts a fresh thread
     * and overwrites this field.
     */
    private VersionCheckThread versionThread;

    /**
     * Last link loaded from a page whose path contains /student. It is shared by the main view's
     * client and the first popup's client, and only onCreate clears it.
     */
    private String lastStudentUrl;

    //Web View 설정
    protected static WebView mainWebView;
    /**
     * Bridge exposed to the main page as SoldeRa. Its callback, set in onCreate, carries the wake
     * lock, QR scan and video player actions.
     */
    protected JsBridge mainJsBridge = null;

    /**
     * Popup created when the main page opens a window. It is added as a child of mainWebView, and
     * the field is replaced each time another such window opens.
     */
    protected WebView firstPopupView;
    /**
     * Bridge for the most recently created popup. It is set for firstPopupView and later
     * overwritten with the bridge for secondPopupView when that view is created.
     */
    protected JsBridge popupJsBridge = null;

    /**
     * Second-level popup, opened from firstPopupView and added as its child view.
     */
    protected WebView secondPopupView;
    /**
     * Holds the bridge that is attached to thirdPopupView.
     */
    protected JsBridge secondPopupJsBridge = null;

    /**
     * Third-level popup, opened from secondPopupView and added as its child. Its chrome client
     * does not override onCreateWindow, so windows it tries to open get no new view.
     */
    protected WebView thirdPopupView;

    //종료 처리 관련
    private final long backPressIntervalMs = 2000;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * after launch always counts as a first press.
     */
    private long lastBackPressTime = 0;
    /**
     * Set to 1 when the user presses cancel on a page confirm dialog in any window, and reset to 0
     * when the main page starts loading.
     */
    private long jsCancelTime = 0;

    //Version Update Handler
    private final ActivityHandler activityHandler = new ActivityHandler(this);

    /**
     * Order matters here. The layout must be set before findViewById, and every client plus the
     * SoldeRa interface are attached before the first loadUrl so the first page already has them.
     * The version check starts early because it completes asynchronously.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);

        // Starts with no remembered /student link, so the first tap on such a page always loads.
        lastStudentUrl = null;
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        // Returns at once. The update dialog, if any, appears later through the callback,
        // VersionCheckThread and activityHandler.
        checkLatestVersion();  //앱 최신 버전 체크

        // The layout's view is a BaseWebView. It is stored in the static field that all listeners
        // below read.
        mainWebView = (BaseWebView) findViewById(R.id.wv_main_usage);


        // Handles files the main page asks to download. It derives a file name, builds a
        // DownloadManager request carrying the page's cookie and user agent, and saves the file
        // into the public Downloads folder.
        mainWebView.setDownloadListener(new DownloadListener() {   //첨부파일 다운로드 리스너
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                DebugLog.debug(tag, "mWebView onDownloadStart::" + url);
                try {
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));             // 다운로드 받을 파일의 Url 지정
                    DownloadManager mDownloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

                    // Percent escapes in the header are decoded first, so filename=a%20b.pdf
                    // becomes filename=a b.pdf. A null header makes decode throw, which ends in
                    // the catch block below and nothing is queued.
                    contentDisposition = URLDecoder.decode(contentDisposition, "UTF-8");
                    DebugLog.debug(tag, "mWebView onDownloadStart  :: contentDisposition ::" + contentDisposition);

                    // For attachment; filename="a b.pdf" this yields a b.pdf. Without a filename=
                    // part it yields an empty string.
                    String tempName = fileNameFromDisposition(contentDisposition);

                    if (tempName.equals("")) {
                        String[] nameTemp = url.split("/");
                        tempName = nameTemp[nameTemp.length - 1];
                    }

                    // Keeps only the text after the last slash or backslash, so ../x.pdf becomes
                    // x.pdf. A bare . or .. becomes empty here, and in this listener it is not
                    // sent back to the URL fallback.
                    tempName = toDownloadFileName(tempName);

                    DebugLog.debug(tag, "mWebView onDownloadStart  :: fileName ::" + tempName);

                    request.setMimeType(mimetype);

                    // The download runs outside the WebView, so the cookie that CookieManager
                    // holds for the URL is copied into the request.
                    request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(url));         // Cookie 지정
                    request.addRequestHeader("User-Agent", userAgent);         // 웹의 User-Agent 지정

                    request.setDescription("Downloading File");         // 파일 다운로드에 대한 설명 추가
                    request.setAllowedOverRoaming(true);            // 데이터 로밍 사용가능 설정

                    // The derived name is used both as the notification title and as the saved
                    // file name below.
                    request.setTitle(tempName);                        // 파일 이름 지정
                    request.allowScanningByMediaScanner();          // 파일 스캔을 하도록 미디어 스캐너로 지정
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);      // 알림 표시 설정
                    // The sanitized name becomes the file name directly under the public Downloads
                    // directory, which is why path parts were stripped above.
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, tempName);       //다운로드 폴더에 해당 파일명으로 저장
                    mDownloadManager.enqueue(request);              // 다운로드 큐에 추가
                    Toast.makeText(getApplicationContext(), tempName +
                            "을 다운로드 합니다.", Toast.LENGTH_LONG).show();
                } catch (Exception ex) {  //위험권한 요청을 허용하지 않은경우 권한 요청
                    // Any exception from the steps above lands here. Without the storage
                    // permission, both branches show the same toast and request it with code 1004.
                    // The download is not queued on this path.
                    if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(IndexAvtivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(IndexAvtivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Toast.makeText(getBaseContext(), "다운로드를 위해\n권한이 필요합니다.", Toast.LENGTH_LONG).show();
                            ActivityCompat.requestPermissions(IndexAvtivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1004);
                        } else {
                            Toast.makeText(getBaseContext(), "다운로드를 위해\n권한이 필요합니다.", Toast.LENGTH_LONG).show();
                            ActivityCompat.requestPermissions(IndexAvtivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1004);
                        }
                    } else {
                        // The permission is already granted, so the failure had another cause and
                        // only a message is shown.
                        Toast.makeText(getBaseContext(), "다운로드에 실패했습니다.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // Client for the main view. It persists cookies after each page, adjusts the viewport,
        // resets jsCancelTime, and routes every link through shouldOverrideUrlLoading.
        mainWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                DebugLog.debug(tag, "onPageFinished url)::" + url);
                // Uses CookieSyncManager before Lollipop and CookieManager.flush from Lollipop on.
                // The CookieSyncManager instance exists at this point because onCreate creates it
                // before any page can finish.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    android.webkit.CookieSyncManager.getInstance().sync();
                } else {
                    android.webkit.CookieManager.getInstance().flush();
                }
                // Both scripts rewrite the page's viewport meta tag in turn, and the second leaves
                // initial-scale=1.0 in place. If the page has no such tag, querySelector returns
                // null and the script fails inside the page only.
                mainWebView.loadUrl("javascript:(function(){" + "document.querySelector(\"meta[name=viewport]\").setAttribute('content', 'width=device-width, initial-scale=0, maximun-scale=2.0, user-scalable=yes');" + "})();");

                mainWebView.loadUrl("javascript:(function(){" + "document.querySelector(\"meta[name=viewport]\").setAttribute('content', 'width=device-width, initial-scale=1.0, maximun-scale=2.0, user-scalable=yes');" + "})();");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                DebugLog.debug(tag, "onPageStarted url)::" + url);
                // Each new main page load clears the cancel marker that confirm dialogs set.
                jsCancelTime = 0;
            }

            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
                DebugLog.debug(tag, "onReceivedSslError error ::" + error);
                AlertDialog.Builder builder = new AlertDialog.Builder(IndexAvtivity.this);
                builder.setMessage("이 사이트의 보안 인증서는 신뢰하는 보안 인증서가 아닙니다. 계속하시겠습니까?");
                builder.setPositiveButton("계속하기", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.proceed();
                    }
                });
                builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                DebugLog.debug(tag, "########### shouldOverrideUrlLoading url)::" + url);
                // The check uses the path of the page currently shown, not the path of the target
                // URL.
                Uri apUri = Uri.parse(view.getUrl());
                if (apUri.getPath().contains("/student")) {
                    DebugLog.debug(tag, "########### shouldOverrideUrlLoading url 2222::" + url);

                    // On a /student page, a link equal to the one last loaded from such a page
                    // triggers goBack instead of a second load. Example: tapping a /student/a link
                    // loads it and stores it; if the page shown still has /student in its path and
                    // the same URL is requested again, mainWebView goes back.
                    if (lastStudentUrl != null && url != null && url.equals(lastStudentUrl)) {
                        mainWebView.goBack();
                    } else {
                        view.loadUrl(url);
                        lastStudentUrl = url;
                    }
                } else {
                    view.loadUrl(url);
                }

                return true;
            }
        });

        // Chrome client for the main view. It logs progress, shows native alert and confirm
        // dialogs, and creates the first popup level.
        mainWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (progress < 100) {
                    //실행중
                    DebugLog.debug(tag, "onProgressChanged newProgress::" + progress);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result) {
                DebugLog.debug(tag, "onJsAlert::" + message);
                new AlertDialog.Builder(IndexAvtivity.this).setTitle(R.string.alertInfo).setMessage(message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                }).setCancelable(false).create().show();

                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final android.webkit.JsResult result) {
                DebugLog.debug(tag, "onJsConfirm::" + message);
                new AlertDialog.Builder(IndexAvtivity.this).setTitle(R.string.alertInfo).setMessage(message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                        // Records that the user cancelled; see jsCancelTime.
                        jsCancelTime = 1;
                    }
                }).create().show();
                return true;
            }

            @Override //새 창이 뜰경우 이벤트 처리
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                    DebugLog.debug(tag, "onCreateWindow 111 " + view.getOriginalUrl());
                }
                DebugLog.debug(tag, "#### onCreateWindow 111 ");

                // 새 창을 생성
                firstPopupView = new WebView(IndexAvtivity.this);
                // This plain client is replaced twice further down, because a WebView keeps only
                // the last client set on it.
                firstPopupView.setWebViewClient(new WebViewClient());
                // Uses match-parent size in both directions inside its parent.
                firstPopupView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                firstPopupView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                firstPopupView.getSettings().setJavaScriptEnabled(true);
                firstPopupView.getSettings().setSupportMultipleWindows(true);
                firstPopupView.getSettings().setJavaScriptEnabled(true);  //자바스크립트 사용 설정 **
                firstPopupView.getSettings().setSupportZoom(true);   //줌 컨트롤 사용 설정
                firstPopupView.getSettings().setBuiltInZoomControls(true); //확대/축소 기능을 사용합니다.
                firstPopupView.getSettings().setUseWideViewPort(false);      // wide viewport 사용 안 함 **
                firstPopupView.getSettings().setLoadsImagesAutomatically(true); //이미지 리소스를 자동으로 로드하도록 설정 **
                firstPopupView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); //웹뷰 캐쉬 사용 설정
                firstPopupView.getSettings().setAllowFileAccess(true);          //WebView 내에서 파일을 사용할 수 있도록 설정 **
                firstPopupView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                firstPopupView.getSettings().setSupportMultipleWindows(true);   //멀티 윈도우 사용 설정,
                firstPopupView.getSettings().setDomStorageEnabled(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    firstPopupView.getSettings().setAllowFileAccessFromFileURLs(true);
                    firstPopupView.getSettings().setAllowUniversalAccessFromFileURLs(true);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    firstPopupView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);  //Mixed Content Support, 혼합 컨텐츠 지원
                }
                firstPopupView.getSettings().setAppCacheEnabled(false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    firstPopupView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                }
                // Added as a child view of mainWebView, which is why onCloseWindow below removes
                // it from mainWebView.
                mainWebView.addView(firstPopupView);

                // Same download handling as the main view. The URL fallback runs before the name
                // is stripped of path parts.
                firstPopupView.setDownloadListener(new DownloadListener() {   //첨부파일 다운로드 리스너
                    @Override
                    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                        DebugLog.debug(tag, "newWebView onDownloadStart::" + url);
                        try {
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));             // 다운로드 받을 파일의 Url 지정
                            DownloadManager mDownloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

                            contentDisposition = URLDecoder.decode(contentDisposition, "UTF-8");

                            String tempName = fileNameFromDisposition(contentDisposition);

                            if (tempName.equals("")) {
                                String[] nameTemp = url.split("/");
                                tempName = nameTemp[nameTemp.length - 1];
                            }
                            tempName = toDownloadFileName(tempName);

                            request.setMimeType(mimetype);

                            request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(url));         // Cookie 지정
                            request.addRequestHeader("User-Agent", userAgent);         // 웹의 User-Agent 지정

                            request.setDescription("Downloading File");         // 파일 다운로드에 대한 설명 추가
                            request.setAllowedOverRoaming(true);            // 데이터 로밍 사용가능 설정

                            request.setTitle(tempName);                        // 파일 이름 지정
                            request.allowScanningByMediaScanner();          // 파일 스캔을 하도록 미디어 스캐너로 지정
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);      // 알림 표시 설정
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, tempName);       //다운로드 폴더에 해당 파일명으로 저장
                            mDownloadManager.enqueue(request);              // 다운로드 큐에 추가
                            Toast.makeText(getApplicationContext(), tempName +
                                    "을 다운로드 합니다.", Toast.LENGTH_LONG).show();
                        } catch (Exception ex) {  //위험권한 요청을 허용하지 않은경우 권한 요청
                            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(IndexAvtivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                if (ActivityCompat.shouldShowRequestPermissionRationale(IndexAvtivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    Toast.makeText(getBaseContext(), "다운로드를 위해\n권한이 필요합니다.", Toast.LENGTH_LONG).show();
                                    ActivityCompat.requestPermissions(IndexAvtivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1004);
                                } else {
                                    Toast.makeText(getBaseContext(), "다운로드를 위해\n권한이 필요합니다.", Toast.LENGTH_LONG).show();
                                    ActivityCompat.requestPermissions(IndexAvtivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1004);
                                }
                            } else {
                                Toast.makeText(getBaseContext(), "다운로드에 실패했습니다.", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
                // Client that applies cookie persistence and the /student repeat-link rule to
                // firstPopupView. The client set after the chrome client below replaces it.
                firstPopupView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        DebugLog.debug(tag, "onPageFinished url 2222222222::" + url);
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            android.webkit.CookieSyncManager.getInstance().sync();
                        } else {
                            android.webkit.CookieManager.getInstance().flush();
                        }
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        DebugLog.debug(tag, "onPageStarted url 222222222::" + url);
                    }

                    @Override
                    public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
                        DebugLog.debug(tag, "onReceivedSslError error ::" + error);
                        AlertDialog.Builder builder = new AlertDialog.Builder(IndexAvtivity.this);
                        builder.setMessage("이 사이트의 보안 인증서는 신뢰하는 보안 인증서가 아닙니다. 계속하시겠습니까?");
                        builder.setPositiveButton("계속하기", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.proceed();
                            }
                        });
                        builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.cancel();
                            }
                        });
                        final AlertDialog dialog = builder.create();
                        dialog.show();
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        DebugLog.debug(tag, "########### shouldOverrideUrlLoading url)::" + url);
                        Uri apUri = Uri.parse(view.getUrl());
                        if (apUri.getPath().contains("/student")) {
                            DebugLog.debug(tag, "########### shouldOverrideUrlLoading url 2222::" + url);

                            if (lastStudentUrl != null && url != null && url.equals(lastStudentUrl)) {
                                // Goes back in the popup's own history, not in the main view.
                                firstPopupView.goBack();
                            } else {
                                view.loadUrl(url);
                                lastStudentUrl = url;
                            }
                        } else {
                            view.loadUrl(url);
                        }

                        return true;
                    }
                });

                // Chrome client for the first popup. It has no onJsAlert override, so alerts there
                // use WebChromeClient's default handling.
                firstPopupView.setWebChromeClient(new WebChromeClient() {

                    @Override
                    public void onProgressChanged(WebView view, int progress) {
                        if (progress < 100) {
                            //실행중
                            DebugLog.debug(tag, "new webview ==== onProgressChanged newProgress::" + progress);
                        }
                    }

                    @Override
                    public void onCloseWindow(WebView window) {
                        super.onCloseWindow(window);
                        DebugLog.debug(tag, "onCloseWindow --- 새창 닫기 ---");
                        // Detaches the closing popup from mainWebView, its parent.
                        mainWebView.removeView(window);
                    }

                    @Override
                    public boolean onJsConfirm(WebView view, String url, String message, final android.webkit.JsResult result) {
                        DebugLog.debug(tag, "onJsConfirm::" + message);
                        new AlertDialog.Builder(IndexAvtivity.this).setTitle(R.string.alertInfo).setMessage(message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                                jsCancelTime = 1;
                            }
                        }).create().show();
                        return true;
                    }

                    @Override
                    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                            DebugLog.debug(tag, "새창 테스트 333333333::getOriginalUrl " + view.getOriginalUrl());
                        }

                        // 새 창을 생성
                        secondPopupView = new WebView(IndexAvtivity.this);
                        secondPopupView.setWebViewClient(new WebViewClient());
                        secondPopupView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        secondPopupView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                        secondPopupView.getSettings().setJavaScriptEnabled(true);
                        secondPopupView.getSettings().setSupportMultipleWindows(true);
                        secondPopupView.getSettings().setJavaScriptEnabled(true);  //자바스크립트 사용 설정 **
                        secondPopupView.getSettings().setSupportZoom(true);   //줌 컨트롤 사용 설정
                        secondPopupView.getSettings().setBuiltInZoomControls(true); //확대/축소 기능을 사용합니다.
                        secondPopupView.getSettings().setUseWideViewPort(false);      // wide viewport 사용 안 함 **
                        secondPopupView.getSettings().setLoadsImagesAutomatically(true); //이미지 리소스를 자동으로 로드하도록 설정 **
                        secondPopupView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); //웹뷰 캐쉬 사용 설정
                        secondPopupView.getSettings().setAllowFileAccess(true);          //WebView 내에서 파일을 사용할 수 있도록 설정 **

                        secondPopupView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                        secondPopupView.getSettings().setSupportMultipleWindows(true);   //멀티 윈도우 사용 설정,
                        secondPopupView.getSettings().setDomStorageEnabled(true);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            secondPopupView.getSettings().setAllowFileAccessFromFileURLs(true);
                            secondPopupView.getSettings().setAllowUniversalAccessFromFileURLs(true);
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            secondPopupView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);  //Mixed Content Support, 혼합 컨텐츠 지원
                        }
                        secondPopupView.getSettings().setAppCacheEnabled(false);
                        // Its parent is firstPopupView, which matches the removeView call in the
                        // onCloseWindow below.
                        firstPopupView.addView(secondPopupView);


                        // This listener strips path parts before testing for an empty name. As a
                        // result, a header name of .. falls back to the URL's last segment, which
                        // is stripped as well.
                        secondPopupView.setDownloadListener(new DownloadListener() {   //첨부파일 다운로드 리스너
                            @Override
                            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                                try {
                                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));             // 다운로드 받을 파일의 Url 지정
                                    DownloadManager mDownloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

                                    contentDisposition = URLDecoder.decode(contentDisposition, "UTF-8");

                                    String tempName = toDownloadFileName(fileNameFromDisposition(contentDisposition));
                                    if (tempName.equals("")) {
                                        String[] nameTemp = url.split("/");
                                        tempName = toDownloadFileName(nameTemp[nameTemp.length - 1]);
                                    }

                                    request.setMimeType(mimetype);

                                    request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(url));         // Cookie 지정
                                    request.addRequestHeader("User-Agent", userAgent);         // 웹의 User-Agent 지정

                                    request.setDescription("Downloading File");         // 파일 다운로드에 대한 설명 추가
                                    request.setAllowedOverRoaming(true);            // 데이터 로밍 사용가능 설정

                                    request.setTitle(tempName);                        // 파일 이름 지정
                                    request.allowScanningByMediaScanner();          // 파일 스캔을 하도록 미디어 스캐너로 지정
                                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);      // 알림 표시 설정
                                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, tempName);       //다운로드 폴더에 해당 파일명으로 저장
                                    mDownloadManager.enqueue(request);              // 다운로드 큐에 추가
                                    Toast.makeText(getApplicationContext(), tempName +
                                            "을 다운로드 합니다.", Toast.LENGTH_LONG).show();
                                } catch (Exception ex) {  //위험권한 요청을 허용하지 않은경우 권한 요청
                                    if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(IndexAvtivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                        if (ActivityCompat.shouldShowRequestPermissionRationale(IndexAvtivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                            Toast.makeText(getBaseContext(), "다운로드를 위해\n권한이 필요합니다.", Toast.LENGTH_LONG).show();
                                            ActivityCompat.requestPermissions(IndexAvtivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1004);
                                        } else {
                                            Toast.makeText(getBaseContext(), "다운로드를 위해\n권한이 필요합니다.", Toast.LENGTH_LONG).show();
                                            ActivityCompat.requestPermissions(IndexAvtivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1004);
                                        }
                                    } else {
                                        Toast.makeText(getBaseContext(), "다운로드에 실패했습니다.", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        });
                        // Chrome client for the second popup. It logs progress, handles closing
                        // and confirm dialogs, and creates the third level.
                        secondPopupView.setWebChromeClient(new WebChromeClient() {
                            @Override
                            public void onProgressChanged(WebView view, int progress) {
                                if (progress < 100) {
                                    //실행중
                                    DebugLog.debug(tag, "new222 webview ==== onProgressChanged newProgress::" + progress);
                                }
                            }

                            @Override
                            public void onCloseWindow(WebView window) {
                                super.onCloseWindow(window);
                                DebugLog.debug(tag, "onCloseWindow --- 두번째 새창 닫기 ---");
                                // Removes the closing second-level popup from firstPopupView.
                                firstPopupView.removeView(window);
                            }

                            @Override
                            public boolean onJsConfirm(WebView view, String url, String message, final android.webkit.JsResult result) {
                                DebugLog.debug(tag, "onJsConfirm::" + message);
                                new AlertDialog.Builder(IndexAvtivity.this).setTitle(R.string.alertInfo).setMessage(message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.cancel();
                                        jsCancelTime = 1;
                                    }
                                }).create().show();
                                return true;
                            }

                            @Override //새 창이 뜰경우 이벤트 처리
                            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                                    DebugLog.debug(tag, "새창 테스트 44444::getOriginalUrl " + view.getOriginalUrl());
                                }

                                // 새 창을 생성
                                thirdPopupView = new WebView(IndexAvtivity.this);
                                thirdPopupView.setWebViewClient(new WebViewClient());
                                thirdPopupView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                                thirdPopupView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                                thirdPopupView.getSettings().setJavaScriptEnabled(true);
                                thirdPopupView.getSettings().setSupportMultipleWindows(true);
                                thirdPopupView.getSettings().setJavaScriptEnabled(true);  //자바스크립트 사용 설정 **
                                thirdPopupView.getSettings().setSupportZoom(true);   //줌 컨트롤 사용 설정
                                thirdPopupView.getSettings().setBuiltInZoomControls(true); //확대/축소 기능을 사용합니다.
                                thirdPopupView.getSettings().setUseWideViewPort(false);      // wide viewport 사용 안 함 **
                                thirdPopupView.getSettings().setLoadsImagesAutomatically(true); //이미지 리소스를 자동으로 로드하도록 설정 **
                                thirdPopupView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); //웹뷰 캐쉬 사용 설정
                                thirdPopupView.getSettings().setAllowFileAccess(true);          //WebView 내에서 파일을 사용할 수 있도록 설정 **

                                thirdPopupView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                                thirdPopupView.getSettings().setSupportMultipleWindows(true);   //멀티 윈도우 사용 설정,
                                thirdPopupView.getSettings().setDomStorageEnabled(true);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    thirdPopupView.getSettings().setAllowFileAccessFromFileURLs(true);
                                    thirdPopupView.getSettings().setAllowUniversalAccessFromFileURLs(true);
                                }
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    thirdPopupView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);  //Mixed Content Support, 혼합 컨텐츠 지원
                                }
                                thirdPopupView.getSettings().setAppCacheEnabled(false);
                                // Its parent is secondPopupView, which matches the onCloseWindow
                                // below.
                                secondPopupView.addView(thirdPopupView);


                                thirdPopupView.setDownloadListener(new DownloadListener() {   //첨부파일 다운로드 리스너
                                    @Override
                                    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                                        try {
                                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));             // 다운로드 받을 파일의 Url 지정
                                            DownloadManager mDownloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

                                            contentDisposition = URLDecoder.decode(contentDisposition, "UTF-8");

                                            // Strips path parts before the empty check, as the
                                            // second-level listener does.
                                            String tempName = toDownloadFileName(fileNameFromDisposition(contentDisposition));
                                            if (tempName.equals("")) {
                                                String[] nameTemp = url.split("/");
                                                tempName = toDownloadFileName(nameTemp[nameTemp.length - 1]);
                                            }

                                            request.setMimeType(mimetype);

                                            request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(url));         // Cookie 지정
                                            request.addRequestHeader("User-Agent", userAgent);         // 웹의 User-Agent 지정

                                            request.setDescription("Downloading File");         // 파일 다운로드에 대한 설명 추가
                                            request.setAllowedOverRoaming(true);            // 데이터 로밍 사용가능 설정

                                            request.setTitle(tempName);                        // 파일 이름 지정
                                            request.allowScanningByMediaScanner();          // 파일 스캔을 하도록 미디어 스캐너로 지정
                                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);      // 알림 표시 설정
                                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, tempName);       //다운로드 폴더에 해당 파일명으로 저장
                                            mDownloadManager.enqueue(request);              // 다운로드 큐에 추가
                                            Toast.makeText(getApplicationContext(), tempName +
                                                    "을 다운로드 합니다.", Toast.LENGTH_LONG).show();
                                        } catch (Exception ex) {  //위험권한 요청을 허용하지 않은경우 권한 요청
                                            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(IndexAvtivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                                if (ActivityCompat.shouldShowRequestPermissionRationale(IndexAvtivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                                    Toast.makeText(getBaseContext(), "다운로드를 위해\n권한이 필요합니다.", Toast.LENGTH_LONG).show();
                                                    ActivityCompat.requestPermissions(IndexAvtivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1004);
                                                } else {
                                                    Toast.makeText(getBaseContext(), "다운로드를 위해\n권한이 필요합니다.", Toast.LENGTH_LONG).show();
                                                    ActivityCompat.requestPermissions(IndexAvtivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1004);
                                                }
                                            } else {
                                                Toast.makeText(getBaseContext(), "다운로드에 실패했습니다.", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                });
                                // This chrome client has no onCreateWindow, so the third popup
                                // cannot open a further level.
                                thirdPopupView.setWebChromeClient(new WebChromeClient() {
                                    @Override
                                    public void onProgressChanged(WebView view, int progress) {
                                        if (progress < 100) {
                                            //실행중
                                            DebugLog.debug(tag, "new333 webview ==== onProgressChanged newProgress::" + progress);
                                        }
                                    }

                                    @Override
                                    public void onCloseWindow(WebView window) {
                                        super.onCloseWindow(window);
                                        DebugLog.debug(tag, "onCloseWindow --- 세번째 새창 닫기 ---");
                                        // Detaches the third popup from secondPopupView.
                                        secondPopupView.removeView(window);
                                    }
                                });
                                // Replaces the plain client set when the view was built; it only
                                // logs page starts.
                                thirdPopupView.setWebViewClient(new WebViewClient() {
                                    @Override
                                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                        DebugLog.debug(tag, "new222 Webview ===>>>  onPageStarted url)::" + url);
                                    }
                                });
                                // The bridge is exposed as SoldeRa like the others and stored in
                                // secondPopupJsBridge. The WebViewTransport then receives the new
                                // view, and sendToTarget delivers it before true is returned.
                                secondPopupJsBridge = new JsBridge(IndexAvtivity.this, thirdPopupView);
                                thirdPopupView.addJavascriptInterface(secondPopupJsBridge, "SoldeRa");
                                // 새 창을 보여주기 위한 메시지와 연관된 WebView를 설정
                                ((WebView.WebViewTransport) resultMsg.obj).setWebView(thirdPopupView);

                                // 메시지큐에 메시지를 보냄
                                resultMsg.sendToTarget();
                                // Returning true tells WebView that a window was supplied through
                                // the message just sent.
                                return true;
                            }
                        });
                        // Final client for secondPopupView, replacing the one set when the view
                        // was created; it only logs page starts.
                        secondPopupView.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                DebugLog.debug(tag, "new222 Webview ===>>>  onPageStarted url)::" + url);
                            }
                        });
                        // 새 창을 추가한 후 JavaScript 객체인 JsBridge를 새 창에 추가함
                        popupJsBridge = new JsBridge(IndexAvtivity.this, secondPopupView);
                        // popupJsBridge now points at this second-level bridge instead of the
                        // first popup's.
                        secondPopupView.addJavascriptInterface(popupJsBridge, "SoldeRa");
                        // 새 창을 보여주기 위한 메시지와 연관된 WebView를 설정
                        ((WebView.WebViewTransport) resultMsg.obj).setWebView(secondPopupView);

                        // 메시지큐에 메시지를 보냄
                        resultMsg.sendToTarget();
                        return true;
                    }
                });
                // Final client for firstPopupView, replacing both earlier ones. It watches page
                // starts for video links; on a match it detaches the popup and opens AquaWebPlayer
                // instead.
                firstPopupView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        DebugLog.debug(tag, "new Webview ===>>>  onPageStarted url)::" + url);
                        String vodUrl = "";
                        if((url.contains("vod") || url.contains("Vod")) && url.contains("filename")){
                            DebugLog.debug(tag, "플레이어 실행 ===>>>  onPageStarted url)::" + url);
                            mainWebView.removeView(firstPopupView);
                            // Takes everything after the first = in the whole URL. The example
                            // above gives lec01.mp4, while ?id=3&filename=x.mp4 would give
                            // 3&filename=x.mp4.
                            vodUrl = url.substring(url.indexOf("=")+1);
                            // play video
                            String webstring = "";

                            // HEADER KEY=VALUE PARAMETER
                            webstring += "MasterKey=MASTER_KEY_PLACEHOLDER";     // MAST에서 주어진 고객사코드
                            // Fields are appended as key=value pairs joined by &. The fixed header
                            // fields come first, then the content fields, and url comes last.
                            webstring += "&userid=sampleuser";  // 본인의 UserID
                            webstring += "&serverip=203.0.113.10";  // 본인의 ServerIP
                            // Current time in whole seconds, truncated to an int; for example,
                            // 1234567 ms becomes 1234.
                            webstring += "&WebServerTime=" + Integer.toString((int) (System.currentTimeMillis() / 1000));     // 인증을 위한 현재 서버의 시간(GMT/UTC-NoTimezone-Unix Time Stamp Ver)
                            webstring += "&AquaAuth=1";                          // AquaAuth 인증 방법 고정값으로 표기
                            webstring += "&timeout=60";                    // 접속 Session의 유효시간

                            // Content Infomation
                            webstring += "&userEmail=user@mail.example";                  // 유저의 Email 정보 Optional
                            webstring += "&gender=male";                              // 유저의 성별정보 Optional
                            webstring += "&yearOfBirth=1981";                            // 유저의 출신년도 정보 Optional
                            webstring += "&videoId=cdnetworks_cdn_ad";     // 비디오의 아이디
                            webstring += "&videoName=greate_cdn";        // 비디오의 이름 정보
                            try {
                                // The media base URL comes from the soldera.media.url system
                                // property, with a built-in default, and the video name is
                                // appended before encoding. EUC-KR encoding turns spaces into +
                                // and every character other than letters, digits and . - * _ into
                                // percent escapes of its EUC-KR bytes. If the charset were
                                // unsupported, the url field would be left out.
                                webstring += "&url=" + URLEncoder.encode(System.getProperty("soldera.media.url", "http://media.app.example/sampleuser/") + vodUrl, "EUC-KR");          // 컨텐츠 Path정보 EUC-KR 로 인코딩
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            String playerUrl = "";
                            // The whole query string is passed through
                            // getContentManager().getKeyFor, and the result becomes the param
                            // value of the cdnmp URL given to the player.
                            playerUrl += "cdnmp://cddr_dnp/webstream?param=" +  getContentManager().getKeyFor(webstring);
                            Logger.logDebug("Encrypt=" + playerUrl);
                            DebugLog.debug(tag, "Encrypt=" + playerUrl);
                            // AquaWebPlayer receives the URL as the url extra. startActivity is
                            // used rather than startActivityForResult, so this launch reports
                            // nothing to onActivityResult.
                            Intent cdnIntent = new Intent(IndexAvtivity.this, AquaWebPlayer.class);
                            cdnIntent.putExtra("url", playerUrl);
                            startActivity(cdnIntent);
                        }
                    }
                });
                //팝업 1
                popupJsBridge = new JsBridge(IndexAvtivity.this, firstPopupView);
                // Exposes the first popup's bridge as SoldeRa, then hands the new view to WebView
                // through the transport in resultMsg.
                firstPopupView.addJavascriptInterface(popupJsBridge, "SoldeRa");
                // 새 창을 보여주기 위한 메시지와 연관된 WebView를 설정
                ((WebView.WebViewTransport) resultMsg.obj).setWebView(firstPopupView);

                // 메시지큐에 메시지를 보냄
                resultMsg.sendToTarget();
                return true;
            }
        });

        //웹에서 호출가능한 이벤트 등록
        mainJsBridge = new JsBridge(IndexAvtivity.this, mainWebView);
        // Callbacks that pages trigger through the main view's SoldeRa bridge.
        mainJsBridge.setCallback(new JsCallback() {
            @SuppressLint("InvalidWakeLockTag")
            @Override
            public void onAlwaysOn() {
                DebugLog.debug(tag,"################### getCheckAlwaysON #######################");
                // Creates and acquires a new lock only when none is held, so repeated calls do not
                // stack acquisitions. SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full
                // brightness while it is held.
                if (wakeLock == null || !wakeLock.isHeld()) {
                    wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
                    wakeLock.acquire();
                }
            }

            @Override
            public void onAlwaysOff() {
                DebugLog.debug(tag,"################### getCheckAlwaysOFF #######################");
                // Releases only a held lock; calling release on a reference-counted lock that is
                // not held throws.
                if (wakeLock != null && wakeLock.isHeld())
                    wakeLock.release();
            }

            //QR 스캔
            @Override
            public void onQrCode() {
                DebugLog.debug(tag,"###################  QR 호출 #######################");
                // Posted to the UI thread so the scan starts correctly whichever thread invokes
                // this callback. The scan result comes back through the non-player branch of
                // onActivityResult.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new IntentIntegrator(IndexAvtivity.this).initiateScan();
                    }
                });
            }

            @Override
            public void onTest(String url) {

            }

            @Override
            public void onVodPlay(String dailog) {
                DebugLog.debug(tag,"###################  vod player 호출 :: " + dailog);
                mainWebView.removeView(firstPopupView);
                // play video
                String webstring = "";

                //HEADER KEY=VALUE PARAMETER
                webstring += "MasterKey=MASTER_KEY_PLACEHOLDER";     // MAST에서 주어진 고객사코드
                webstring += "&userid=sampleuser";  // 본인의 UserID
                webstring += "&serverip=203.0.113.10";  // 본인의 ServerIP
                // Seconds since the epoch as an int, as in the popup flow.
                webstring += "&WebServerTime=" + Integer.toString((int)(System.currentTimeMillis() / 1000));     // 인증을 위한 현재 서버의 시간(GMT/UTC-NoTimezone-Unix Time Stamp Ver)
                webstring += "&AquaAuth=1";                          // AquaAuth 인증 방법 고정값으로 표기
                webstring += "&timeout=60";                    // 접속 Session의 유효시간

                //Content Infomation
                webstring += "&userEmail=user@mail.example";                  // 유저의 Email 정보 Optional
                webstring += "&gender=male";                              // 유저의 성별정보 Optional
                webstring += "&yearOfBirth=1981";                            // 유저의 출신년도 정보 Optional
                webstring += "&videoId=cdnetworks_cdn_ad";     // 비디오의 아이디
                webstring += "&videoName=greate_cdn";        // 비디오의 이름 정보
                try {
                    // Uses the same property, default base URL and EUC-KR encoding as the popup
                    // flow, with dailog appended.
                    webstring += "&url=" + URLEncoder.encode(System.getProperty("soldera.media.url", "http://media.app.example/sampleuser/") + dailog , "EUC-KR");          // 컨텐츠 Path정보 EUC-KR 로 인코딩
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                String playerUrl = "";
                playerUrl += "cdnmp://cddr_dnp/webstream?param=" +  getContentManager().getKeyFor(webstring);
                Logger.logDebug("Encrypt=" + playerUrl);
                DebugLog.debug(tag, "Encrypt=" + playerUrl);
                // Launched with startActivity, so no result returns to onActivityResult from here
                // either.
                Intent cdnIntent = new Intent(IndexAvtivity.this, AquaWebPlayer.class);
                cdnIntent.putExtra("url", playerUrl);
                startActivity(cdnIntent);
            }
        });

        // Registered before the first loadUrl so the start page can call SoldeRa right away.
        mainWebView.addJavascriptInterface(mainJsBridge, "SoldeRa");
        // The start address can be replaced through the soldera.home.url system property;
        // otherwise the built-in default is loaded.
        mainWebView.loadUrl(System.getProperty("soldera.home.url", "https://www.app.example/center "));  // -Dsoldera.home.url points runs at this machine

        // Before Lollipop, CookieSyncManager must exist before onPageFinished, onResume or onPause
        // call getInstance, and all of those run after onCreate returns.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(this);
        }
    }

    /**
     * Acts only on a second press within backPressIntervalMs of the press that showed the toast.
     * The first press just records the time and shows the closeApp message.
     */
    @Override
    public void onBackPressed() {
        DebugLog.debug(tag, "11111111111 onBackPressed");
        long tempTime = System.currentTimeMillis();                 // 현재 BackKey 누른 시간
        // Example: a first press at 10000 ms gives 10000 - 0, above 2000, so the time is stored. A
        // press at 11500 gives 1500 and navigation runs. lastBackPressTime is not updated on that
        // second press, so a third press before 12000 also acts.
        long intervalTime = tempTime - lastBackPressTime;           //2초 이내에 다시 누를경우 기록했던 시간을 빼준다.

        // The lower bound rejects a negative interval if the clock moves backwards.
        if (0 <= intervalTime && backPressIntervalMs >= intervalTime)           // 2초 이내에 다시 누른 경우
        {
            if (mainWebView.canGoBack()) {
                // The entry just before the current index is the page goBack would show; its URL
                // is compared below.
                int index = mainWebView.copyBackForwardList().getCurrentIndex();
                WebHistoryItem webHistoryItem = mainWebView.copyBackForwardList().getItemAtIndex(index - 1);
                String backTargetUrl = webHistoryItem.getUrl();                             // 역방향 리스트의 URL을 반환하여 비교한다.

                // Calls the parent's onBackPressed when the current page or the previous entry is
                // the login page, or when the previous entry matches the center address; otherwise
                // it steps back in the history. matches() must cover the whole URL, hence the
                // leading and trailing .* in each pattern.
                if (mainWebView.getUrl().matches(".*center/login.*") //현재 페이지가 로그인 페이지일경우 WebView Back 버튼을 눌렀을때 어플이 종료되도록 함
                        || backTargetUrl.matches(".*center/login.*")          // 다음페이지가 로그인 페이지일경우 WebView Back 버튼을 눌렀을때 어플이 종료되도록 함
                        || backTargetUrl.matches(".*https://www.app.example/center.*")
                ) {            // 접근하려는 URL이 대시보드일 때 백버튼을 막는다.
                    super.onBackPressed();
                } else {
                    mainWebView.goBack();
                }
            } else {
                super.onBackPressed();
            }
        } else {
            lastBackPressTime = tempTime;
            Toast.makeText(getApplicationContext(), R.string.closeApp, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs before onBackPressed for the hardware back key. When mainWebView can go back and
     * neither the current nor the previous page is a login or center page, it goes back and
     * returns true, which consumes the key. In every other case the key passes to the parent's
     * onKeyDown; with Activity's default handling, that leads on to onBackPressed and its
     * two-press rule.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugLog.debug(tag, "11111111111 hw back key");
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mainWebView.canGoBack()) {
            // URL of the entry just before the current one, read from a fresh copy of the
            // back-forward list.
            String backTargetUrl = mainWebView.copyBackForwardList().getItemAtIndex(mainWebView.copyBackForwardList().getCurrentIndex() - 1).getUrl();
            DebugLog.debug(tag, "hw back backTargetUrl ==>>> " + backTargetUrl);
            DebugLog.debug(tag, "hw back mWebView.getUrl() ==>>> " + mainWebView.getUrl());
            if (!(mainWebView.getUrl().matches(".*center/login.*")) && !(backTargetUrl.matches(".*center/login.*")) && !(backTargetUrl.matches(".*https://www.app.example/center.*"))) {
                DebugLog.debug(tag, "hw back not dashboard");
                mainWebView.goBack();
                DebugLog.debug(tag, "hw back key URL ::: " + mainWebView.getUrl());
                // Returning true marks the key as handled, so the two-press rule does not apply to
                // this step.
                return true;
            }
            DebugLog.debug(tag, "hw back dashboard");
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    //activity에 접한후 Cookie Session 동기화
    @Override
    protected void onResume() {
        // Before Lollipop, cookie syncing runs only while the activity is in the foreground; this
        // call starts it.
        super.onResume();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().startSync();
        }
    }

    //activity에서 벗어난후 Cookie Session 동기화
    @Override
    protected void onPause() {
        super.onPause();
        // Stops the pre-Lollipop sync that onResume started.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().stopSync();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases a lock still held from onAlwaysOn so it does not outlive the activity.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        super.onDestroy();
    }



    /**
     * Handles results only when resultCode is RESULT_OK. requestCodeTwo results come from the
     * player, and every other request code is read as a QR scan result.
     */
    @Override
    //플레이어 및 QR 스캔 결과 처리
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == requestCodeTwo) {
                Logger.logDebug("######## [ WEB_PLAYER ] ######");
                String msg = null;
                String TITLE = null;
                int ERROR_CODE = -1;
                // The player reports its status in the int extra error. 0 means no error and shows
                // nothing, and a missing extra also reads as 0.
                ERROR_CODE = data.getExtras().getInt("error");
                if (ERROR_CODE != 0) {
                    Logger.logError("ERROR_CODE : [" + ERROR_CODE + "]");
                    // Each known code picks a title and a message. Codes whose case sets no
                    // message, and codes not listed, leave msg null, so only the log line is
                    // written.
                    switch (ERROR_CODE) {
                        case -1:
                            // nothing
                            break;
                        case 1:
                            TITLE = context.getString(R.string.notice_title);
                            msg = context.getString(R.string.unknown_system_err);
                            break;
                        case 7:
                            TITLE = getString(R.string.auth_fail_title);
                            msg = getString(R.string.err_duplication);
                            break;
                        case 10:
                            TITLE = context.getString(R.string.notice_title);
                            msg = context.getString(R.string.server_fail);
                            break;
                        case 18:
                            TITLE = getString(R.string.auth_fail_title);
                            msg = getString(R.string.txt_err_lecture_block);
                            break;
                        case 400:
                            TITLE = getString(R.string.invalid_request);
                            msg = getString(R.string.invalid_request);
                            break;
                        case 403:
                            TITLE = getString(R.string.auth_fail_title);
                            msg = getString(R.string.auth_fail);
                            break;
                        case 404:
                            TITLE = getString(R.string.file_not_found_title);
                            msg = getString(R.string.file_not_found);
                            break;
                        case 503:
                            TITLE = getString(R.string.server_fail_title);
                            msg = getString(R.string.server_fail);
                            break;
                        case 505:
                            TITLE = context.getString(R.string.notice_title);
                            msg = context.getString(R.string.app_hdmi_enabled);
                            break;
                        case 514:
                            break;
                        case 700:
                            break;
                        case 701:
                            TITLE = context.getString(R.string.notice_title);
                            msg = context.getString(R.string.cdnplayer_fal_to_native);
                            // Besides the message, code 701 stores true through
                            // CdnPrefs.setNativeMedia.
                            CdnPrefs.setNativeMedia(IndexAvtivity.this, true);
                            break;
                        case 702:
                            break;
                        case 703:
                            break;
                        case 704:
                            break;
                        case 705:
                            break;
                        case 706:
                            TITLE = getString(R.string.notice_title);
                            msg = getString(R.string.app_hdmicast_enable);
                            break;
                        case 900:
                            TITLE = getString(R.string.alert_rooting_title);
                            msg = getString(R.string.alert_rooting);
                            break;
                        case 902:
                            TITLE = getString(R.string.alert_rooting_title);
                            msg = getString(R.string.device_limit);
                            break;
                        case 1100:
                            TITLE = context.getString(R.string.notice_title);
                            msg = context.getString(R.string.steaming_url_empty);
                            break;
                        case 1200:
                            TITLE = context.getString(R.string.notice_title);
                            msg = context.getString(R.string.userid_empty);
                            break;
                    }

                    Logger.logDebug("MSG [" + msg + "]");
                    if (msg != null) {
                        new AlertDialog.Builder(IndexAvtivity.this).setTitle(TITLE).setMessage(msg).setPositiveButton(R.string.ok, null).show();
                    }
                }
            } else {
                //QR스캔 결과 리턴
                IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                // The scan text goes into a single-quoted JavaScript string, so it is escaped
                // first. Missing content becomes the text null through String.valueOf. In a'b, the
                // quote is replaced by a backslash, u and the digits 0027, so it cannot end the
                // string.
                mainWebView.loadUrl("javascript:doOpenPaperMark('" + toJsUnicodeEscape(String.valueOf(result.getContents())) + "')");
            }
        }
        // Always forwarded to the parent, whichever branch ran.
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 다운로드 파일명에서 경로 부분을 제외한 마지막 이름만 사용
    private static String toDownloadFileName(String name) {
        // Takes the text after whichever separator comes last; with neither present, both indexes
        // are -1 and the whole name is kept. Example: dir\sub/file.txt gives file.txt.
        String fileName = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        // A name that is only . or .. would point at a directory, so an empty string is returned
        // instead; an empty input also yields empty.
        if (fileName.equals(".") || fileName.equals("..")) {
            return "";
        }
        return fileName;
    }

    // Content-Disposition 헤더에서 filename 값만 추출
    private static String fileNameFromDisposition(String disposition) {
        // Case-sensitive search for the plain filename= form. A header carrying only filename*=
        // does not contain that text, so the result is empty.
        int index = disposition.indexOf("filename=");
        if (index < 0) {
            return "";
        }
        // Keeps everything after filename=, cut at the next semicolon if there is one. Example:
        // attachment; filename="a b.pdf"; size=3 gives "a b.pdf" here, and a b.pdf after trimming
        // and quote removal.
        String name = disposition.substring(index + "filename=".length());
        int end = name.indexOf(';');
        if (end >= 0) {
            name = name.substring(0, end);
        }
        // Removes every double quote, not only the surrounding ones.
        return name.trim().replace("\"", "");
    }

    // 버전 문자열을 숫자 단위로 비교
    private static int compareVersions(String left, String right) {
        // Splits on literal dots; split drops trailing empty parts.
        String[] leftParts = left.split("\\.");
        String[] rightParts = right.split("\\.");
        // Walks up to the longer length and counts missing parts as 0, so 1.2 and 1.2.0 compare
        // equal. A positive result means left is newer. Example: 1.10.0 against 1.9 is equal at
        // index 0, then 10 - 9 = 1 is returned.
        for (int i = 0; i < Math.max(leftParts.length, rightParts.length); i++) {
            int diff = versionPart(leftParts, i) - versionPart(rightParts, i);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    /**
     * Numeric value of one version part, or 0 past the end of the array.
     */
    private static int versionPart(String[] parts, int index) {
        if (index >= parts.length) {
            return 0;
        }
        // Drops everything from the first non-digit, so 3-beta gives 3 and rc1 gives an empty
        // string, which reads as 0. A digit run too long for an int makes parseInt throw
        // NumberFormatException.
        String digits = parts[index].trim().replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    // 스크립트 문자열 안에 안전하게 넣도록 영숫자 외의 문자를 \\uXXXX 형태로 변환
    private static String toJsUnicodeEscape(String value) {
        // Keeps ASCII letters and digits and writes every other UTF-16 unit as a backslash-u
        // escape with four lowercase hex digits. Quotes, backslashes and line breaks therefore
        // cannot end the script string early.
        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < value.length(); index++) {
            char ch = value.charAt(index);
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')) {
                builder.append(ch);
            } else {
                // Example: a space gives hex 20, padded to 0020, and a Hangul syllable at U+AC00
                // gives ac00 unchanged. A character outside the BMP is two units, so it becomes
                // two escapes, which JavaScript reads back as the same character.
                String hex = Integer.toHexString(ch);
                builder.append("\\u");
                for (int pad = hex.length(); pad < 4; pad++) {
                    builder.append('0');
                }
                builder.append(hex);
            }
        }
        return builder.toString();
    }


    /**
     * Runs on the main thread through ActivityHandler. It shows the prompt only when deviceVersion
     * is known and latestVersion is strictly newer. Example: latest 1.2.0 and device 1.1.9 compare
     * to 1, so the dialog appears; equal versions show nothing.
     */
    private void showUpdateDialog(Message message) {

        if (deviceVersion != null && compareVersions(latestVersion, deviceVersion) > 0) {
            // The wrapper context applies the light device-default theme to this dialog only.
            ContextThemeWrapper context = new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light);
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setTitle(R.string.versionUpdate);
            alert.setMessage(R.string.versionUpdateMsg).setPositiveButton("update", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Opens the store listing for this app's own package through a market URI. The
                    // negative button only closes the dialog.
                    intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                    startActivity(intent);
                }
            }).setNegativeButton("no", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });

            AlertDialog alertDialog = alert.create();
            // Touching outside the dialog also dismisses it.
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.show();
        }
    }


    /**
     * Called from onCreate. It configures the object returned by d.e.b.d.a_2.c() with settings
     * built through e.a_2 and calls b(0L) on it. When the registered callback runs, it stores the
     * string read for the key latest_version and starts VersionCheckThread.
     */
    public void checkLatestVersion() {
        final d.e.b.d.a_2 mFirebaseRemoteConfig = d.e.b.d.a_2.c();

        d.e.b.d.e configSettings = new e.a_2().b(false).a();

        mFirebaseRemoteConfig.f(configSettings);

        mFirebaseRemoteConfig.b(0L).a(this, new d.e.a.a.e.a_2<Void>() {
            @Override
            public void a(b_2<Void> task) {
                // When the task's b() is true, a() is called on the same object first. The value
                // is read on both paths.
                if (task.b()) {
                    mFirebaseRemoteConfig.a();
                }
                // Assigned before the thread starts, so the new thread sees this value.
                latestVersion = mFirebaseRemoteConfig.d("latest_version");
                DebugLog.debug(tag, "remove latestVersion : " + latestVersion);

                // The package lookup and the handler message happen on a new thread each time the
                // callback runs.
                versionThread = new VersionCheckThread();
                versionThread.start();
            }
        });
    }

    /**
     * Inner, non-static thread. It reads and writes the activity's version fields directly and
     * signals activityHandler when it is done.
     */
    public class VersionCheckThread extends Thread {
        public void run() {
            DebugLog.debug(tag, "storeVersion ==>" + latestVersion);
            // An empty value is replaced by 1.0.0 before the comparison.
            if(latestVersion.equals(null) || latestVersion.equals("")){
                latestVersion = "1.0.0";
            }
            try {
                // versionName of the installed package. On NameNotFoundException it stays null,
                // and no dialog is shown.
                deviceVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

                DebugLog.debug(tag, "deviceVersion ==>" + deviceVersion);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // The empty message moves control to the main thread, where handleMessage calls
            // showUpdateDialog. Both fields are written before the send, so the dialog sees them.
            activityHandler.sendMessage(activityHandler.obtainMessage());
        }
    }

    /**
     * Static, so it holds the activity only through a weak reference, and a message handled after
     * the activity is collected is ignored. Because the field initializer creates it, it uses the
     * Looper of the thread that constructs the activity, which is the main thread.
     */
    private static class ActivityHandler extends Handler {
        // WeakReference to the outer class's instance.
        private final WeakReference<IndexAvtivity> activityRef;

        public ActivityHandler(IndexAvtivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            IndexAvtivity activity = activityRef.get();
            // Skips the dialog when the activity is gone.
            if (activity != null) {
                activity.showUpdateDialog(msg);
            }
        }
    }
}
