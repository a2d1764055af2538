package kr.co.soldera.soldera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The main WebView of activity_index. IndexAvtivity never sets its settings, so they are set
 * here as IndexAvtivity sets them on its popup views: JavaScript for the SoldeRa bridge, and
 * multiple windows so that onCreateWindow opens the popups.
 */
public class BaseWebView extends WebView {

	public BaseWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setSupportMultipleWindows(true);
		settings.setDomStorageEnabled(true);
		settings.setLoadsImagesAutomatically(true);
	}
}
