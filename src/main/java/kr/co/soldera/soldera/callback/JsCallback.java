/*
 * Receives the page requests that JsBridge passes on, with one method per bridge call.
 */
package kr.co.soldera.soldera.callback;

public interface JsCallback {
	void onQrCode();
	void onTest(String test);
	void onVodPlay(String url);
	void onAlwaysOn();
	void onAlwaysOff();
}
