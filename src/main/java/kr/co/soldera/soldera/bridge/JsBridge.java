/*
 * Exposes methods that script in a WebView page can call, and passes each call on to a JsCallback
 * after writing a debug log line. Every bridge method calls the callback directly, so setCallback
 * has to run before the page can invoke anything, or the call fails with a NullPointerException.
 */
package kr.co.soldera.soldera.bridge;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import kr.co.soldera.soldera.callback.JsCallback;
import kr.co.soldera.soldera.log.DebugLog;

public class JsBridge {
	private static String jsTag = "JSImpl";
	private JsCallback callback = null;

	private Context context;
	private WebView webView;
	private InputMethodManager im;

	public JsBridge(Context mContext, WebView mWebView) {
		this.context = mContext;
		this.webView = mWebView;
		this.im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		DebugLog.debug(jsTag, "JSImpl");
	}

	@JavascriptInterface
	public void QRLib() {
		DebugLog.debug(jsTag, "QR code lib 호출 ");
		callback.onQrCode();
	}

	@JavascriptInterface
	public void TestInterface(String message) {// 웹사이트에서 확인용 호출

		DebugLog.debug(jsTag, "test ::" + message);

		callback.onTest("interface OK");
	}

	public void setCallback(JsCallback callback) {
		this.callback = callback;
		DebugLog.debug(jsTag, "setJsCallback");
	}

	@JavascriptInterface
	public void alwaysOff() {
		DebugLog.debug(jsTag, "######### alwaysOff ##### ");
		callback.onAlwaysOff();
	}

	@JavascriptInterface
	public void alwaysOn() {
		DebugLog.debug(jsTag, "######### alwaysOn ##### ");
		callback.onAlwaysOn();
	}

	@JavascriptInterface
	public void appVodPlay(String url) {
		DebugLog.debug(jsTag, "vod player 호출 url ==>> " + url);
		callback.onVodPlay(url);
	}

}
