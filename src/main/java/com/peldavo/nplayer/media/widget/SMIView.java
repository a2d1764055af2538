/*
 * Renders subtitle cues in a WebView: a generated HTML page holds one element with id subtitle,
 * aligned to the bottom centre, and the setters store a Java field and then run a short script
 * that restyles that element in the loaded page. setTextColor instead reloads the whole page while
 * no text is shown. Page functions report layout back through the androidInterface bridge, filling
 * offsetTop, offsetHeight and bodyHeight. containsPoint uses those values for hit testing, and
 * updateMarginBottom uses bodyHeight to turn a fractional margin into pixels. A page resize
 * reports a new body height, which reapplies the stored margin.
 */
package com.peldavo.nplayer.media.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.peldavo.nplayer.data.MediaPlayerConfig;
import com.peldavo.nplayer.utils.Util;

import java.io.File;
import java.util.Locale;

public class SMIView extends WebView {

	/**
	 * Layout values of the subtitle element, written later by the bridge after requestOffsets;
	 * containsPoint divides them by the content height.
	 */
	public float offsetTop = 0.0f;
	public float offsetHeight = 0.0f;
	/**
	 * Body height reported by the page, including on every window resize; updateMarginBottom does
	 * nothing while it is zero.
	 */
	public float bodyHeight = 0.0f;

	public String text;
	/**
	 * A CSS colour value placed into the page; after setTextColor it is a #RRGGBB string.
	 */
	public String color = "White";
	/**
	 * Base size: the page uses twice this value in pt, and outline and shadow widths scale by
	 * fontSize / 18.
	 */
	public double fontSize = 18;
	/**
	 * Built in initialize and placed in the page head by loadSubtitleHtml.
	 */
	public String headStyles;
	public String headScript;

	public interface OnContentHeightChangedListener {
		void onContentHeightChanged(SMIView smiView, float contentHeight);
	}

	public String typefacePath;
	/**
	 * Fraction of the body height in [0, 1), stored only once updateMarginBottom accepts it, so
	 * the resize path reapplies the last accepted value.
	 */
	public float marginBottom = 0;
	/**
	 * Created with the constructing thread's looper; the bridge posts margin updates to it instead
	 * of running them on its own thread.
	 */
	public Handler handler = new Handler();
	public boolean backgroundEnabled = false;
	public boolean blurEnabled = true;
	public boolean outlineEnabled = false;
	public boolean shadowEnabled = true;
	/**
	 * Percentage for CSS line-height, so 100 means 100%.
	 */
	public int lineSpacing = 100;
	public boolean blurFilterEnabled = false;
	
	public SMIView(Context context) {
		super(context);
		// Field initialisers have already run, so defaults such as fontSize 18 and White are in
		// place before the page is built.
		this.initialize();
	}

	/**
	 * Sizes under 7 are ignored and leave the field unchanged. With fontSize 18 the script sets
	 * 36.000000pt, a 0.65pt outline when enabled, and '0 0 4pt black, 2pt 2pt 2pt black' with blur
	 * and shadow on. The whole textShadow is rewritten, so the current blur flag is kept.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void setSubtitleFontSize(double fontSize) {
		if (fontSize < 7.0)
			return;
		this.fontSize = fontSize;

		String script = String.format(
				"javascript:var style = document.getElementById('subtitle').style;");
		script += String.format(Locale.US,
				"style.fontSize='%fpt';", fontSize * 2);
		if (this.outlineEnabled == true)
			script += String
			.format(Locale.US,
					"style.webkitTextStroke = '%fpt black';",
					((fontSize / 18.0) * 0.65f));
		script += String
				.format(Locale.US,
						"style.textShadow = '0 0 %fpt black, %fpt %fpt %fpt black';",
						this.blurEnabled == true ? 4.0f : 0.0f, shadowEnabled ? (float)((float)fontSize / 18.0f) * 2.0f : 0.0f, shadowEnabled ? (float)((float)fontSize / 18.0f) * 2.0f : 0.0f, shadowEnabled ? (float)((float)fontSize / 18.0f) * 2.0f : 0.0f);
		// Below API 19 the script runs as a javascript: URL through loadUrl; from 19
		// evaluateJavascript runs it with no result callback.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			SMIView.this.loadUrl(script);
		} else {
			SMIView.this.evaluateJavascript(script, null);
		}
	}

	public void setLineSpacing(int lineSpacing) {
		this.lineSpacing = lineSpacing;
		// %% yields a literal percent sign, so 120 gives '120%'.
		String script = String.format("javascript:document.getElementById('subtitle').style.lineHeight='%s%%'", lineSpacing);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			SMIView.this.loadUrl(script);
		} else {
			SMIView.this.evaluateJavascript(script, null);
		}
	}

	/**
	 * text must be non-null. An empty string clears the element to an empty paragraph. Any other
	 * string replaces the content and reapplies filter, line height, size, outline and shadow from
	 * the current fields, so each cue is drawn with the latest settings. Both paths then ask for
	 * fresh offsets.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void setText(String text) {
		if (text.length() == 0) {
			this.text = "";

			String script = String.format(
					"javascript:document.getElementById('subtitle').innerHTML = '<P />'");
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				SMIView.this.loadUrl(script);
			} else {
				SMIView.this.evaluateJavascript(script, null);
			}
			this.requestOffsets();
		} else {
			// Apostrophes are escaped so the cue fits inside the single-quoted script literal:
			// it's becomes it\'s.
			this.text = text;
			// The cue markup is parsed in an inert template, and event handlers and javascript: URLs
			// are dropped before it reaches the page, so the cue's markup shows but runs no script.
			String script = String.format(
					"javascript:var cue = document.createElement('template'); cue.innerHTML = '%s';"
							+ "Array.prototype.forEach.call(cue.content.querySelectorAll('*'), function(e) { for (var i = e.attributes.length - 1; i >= 0; i--) {"
							+ " var a = e.attributes[i]; if (/^on/i.test(a.name) || /^\\s*javascript:/i.test(a.value)) e.removeAttribute(a.name); } });"
							+ "document.getElementById('subtitle').innerHTML = ''; document.getElementById('subtitle').appendChild(cue.content);", text.replaceAll("'", "\\\\'"));
			// An empty string clears any blur filter left by an earlier cue.
			script += String.format("document.getElementById('subtitle').style.filter='%s';", blurFilterEnabled ? "blur(10px)" : "");
			script += String.format("document.getElementById('subtitle').style.lineHeight='%s%%';", lineSpacing);
			script += String.format("javascript:var style = document.getElementById('subtitle').style;");
			script += String.format(Locale.US, "style.fontSize='%fpt';", fontSize * 2);
			if (this.outlineEnabled == true)
				script += String
				.format(Locale.US,
						"style.webkitTextStroke = '%fpt black';",
						((fontSize / 18.0) * 0.65f));
			script += String
					.format(Locale.US,
							"style.textShadow = '0 0 %fpt black, %fpt %fpt %fpt black';",
							this.blurEnabled == true ? 4.0f : 0.0f, shadowEnabled ? (float)((float)fontSize / 18.0f) * 2.0f : 0.0f, shadowEnabled ? (float)((float)fontSize / 18.0f) * 2.0f : 0.0f, shadowEnabled ? (float)((float)fontSize / 18.0f) * 2.0f : 0.0f);

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				SMIView.this.loadUrl(script);
			} else {
				SMIView.this.evaluateJavascript(script, null);
			}
			this.requestOffsets();
		}
	}

	/**
	 * Only the unoffset halo depends on this flag; the offset shadow still follows shadowEnabled
	 * and fontSize.
	 */
	public void setBlurEffect(boolean enabled) {
		this.blurEnabled = enabled;

		String script = String.format(Locale.US,
				"javascript:var style = document.getElementById('subtitle').style;style.textShadow = '0 0 %fpt black, %fpt %fpt %fpt black';",
				this.blurEnabled == true ? 4.0f : 0.0f, shadowEnabled ? (float)((float)fontSize / 18.0f) * 2.0f : 0.0f, shadowEnabled ? (float)((float)fontSize / 18.0f) * 2.0f : 0.0f, shadowEnabled ? (float)((float)fontSize / 18.0f) * 2.0f : 0.0f);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			SMIView.this.loadUrl(script);
		} else {
			SMIView.this.evaluateJavascript(script, null);
		}
	}

	// Asks the page to report the subtitle's offsetTop and offsetHeight back through androidInterface
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void requestOffsets() {
		// The page functions answer through androidInterface rather than by return value, so the
		// callbacks are empty and the fields change after this method returns.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			this.loadUrl("javascript:getOffsetTop();");
			this.loadUrl("javascript:getOffsetHeight();");
		} else {
			this.evaluateJavascript("javascript:getOffsetTop();",
					new ValueCallback<String>() {

						@Override
						public void onReceiveValue(String value) {
						}
					});
			this.evaluateJavascript("javascript:getOffsetHeight();",
					new ValueCallback<String>() {

						@Override
						public void onReceiveValue(String value) {
						}
					});
		}
	}

	/**
	 * Turns a fraction of the body height into pixels: bodyHeight 600 and marginBottom 0.1 give
	 * '60.000000px'. A zero body height or a fraction outside [0, 1) returns before anything
	 * changes, including the stored field. Moving the element changes its offsets, so they are
	 * requested again.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void updateMarginBottom(float marginBottom, float bodyHeight) {
		if (bodyHeight == 0) return;
		if (marginBottom < 0 || marginBottom >= 1 )
			return;

		String script = String.format(Locale.US,
				"javascript:document.getElementById('subtitle').style.marginBottom='%fpx';",
				((bodyHeight == 0.0f ? 1.0f : bodyHeight) * marginBottom));
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			SMIView.this.loadUrl(script);
		} else {
			SMIView.this.evaluateJavascript(script, null);
		}

		this.requestOffsets();
		this.marginBottom = marginBottom;
	}

	public void setTextColor(int color) {
		// Alpha is masked off: 0x80FF0000 becomes '#FF0000'.
		this.color = String.format("#%06X", (0xFFFFFF & color));

		// With no text shown the page may still be loading, so the colour goes into a reloaded page.
		if (this.text == null || this.text.length() == 0) {
			loadSubtitleHtml();
			return;
		}
		String script = String.format("javascript:document.getElementById('subtitle').style.color='%s';", this.color);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			SMIView.this.loadUrl(script);
		} else {
			SMIView.this.evaluateJavascript(script, null);
		}
	}

	/**
	 * With shadows off the offset shadow becomes 0pt in every position, while the blurred halo
	 * stays as blurEnabled sets it.
	 */
	public void setShadowEffect(boolean enabled) {
		this.shadowEnabled = enabled;

		String script = String.format(Locale.US, "javascript:var style = document.getElementById('subtitle').style;style.textShadow = '0 0 %fpt black, %fpt %fpt %fpt black';", this.blurEnabled == true ? 4.0f : 0.0f, this.shadowEnabled == true ? (float)((float)fontSize / 18.0f) * 2.0f : 0.0f, this.shadowEnabled == true ? (float)((float)fontSize / 18.0f) * 2.0f : 0.0f, this.shadowEnabled == true ? (float)((float)fontSize / 18.0f) * 2.0f : 0.0f);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			SMIView.this.loadUrl(script);
		} else {
			SMIView.this.evaluateJavascript(script, null);
		}
	}

	/**
	 * Runs once from the constructor. It configures the WebView, installs the bridge the page
	 * script calls, builds the head styles and script, and reads the subtitle preferences. It
	 * builds the page last, because loadSubtitleHtml reads all of those fields.
	 */
	@SuppressLint("NewApi")
	public final void initialize() {
		this.getSettings().setJavaScriptEnabled(true);
		this.getSettings().setAllowFileAccess(true);
		this.getSettings().setSaveFormData(false);
		this.getSettings().setLoadWithOverviewMode(false);
		this.getSettings().setUseWideViewPort(true);
		this.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		this.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		this.getSettings().setAllowFileAccess(true);
		this.getSettings().setAllowFileAccessFromFileURLs(true);
		this.getSettings().setAllowUniversalAccessFromFileURLs(true);
		this.getSettings().setJavaScriptEnabled(true);

		setWebChromeClient(new MyWebChromeClient());
		setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

			}

		});

		// The head script's getOffsetTop, getOffsetHeight, getBodyHeight and window.onresize call
		// methods on this object under the name androidInterface.
		addJavascriptInterface(new MyJavascriptInterface(this),
				"androidInterface");

		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);
		this.setHapticFeedbackEnabled(false);
		this.setClickable(false);
		this.setLongClickable(false);
		// Returning true marks the long click handled, so WebView's own long-press handling does
		// not run.
		this.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		this.setBackgroundColor(Color.argb(1, 0, 0, 0));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			setLayerType(View.LAYER_TYPE_HARDWARE, null);
		else
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		clearView();

		this.setInitialScale(1);

		this.headStyles = "<STYLE TYPE=\"text/css\"><!-- "
				+ "P {margin-left:8pt; margin-right:8pt; margin-bottom:2pt; margin-top:2pt;"
				+ "text-align:center; font-size:20pt; font-family:arial, sans-serif;"
				+ "font-weight:bold; color:white;}"
				+ ".KRCC {Name:Korean; lang:kr-KR; SAMIType:CC;}"
				+ "#STDPrn {Name:Standard Print;}"
				+ "#LargePrn {Name:Large Print; font-size:20pt;}"
				+ "#SmallPrn {Name:Small Print; font-size:10pt;}--></Style>";

		// window.onresize sends the new body height through the bridge, which leads to the bottom
		// margin being reapplied.
		this.headScript = "<SCRIPT LANGUAGE=\"JavaScript\">"
				+ "function evalJs(jsString) {"
				+ "\t\tvar evalJs_result = \"\";"
				+ "\t\ttry {"
				+ "\t\t    evalJs_result = \"\"+eval(jsString);"
				+ "\t\t} catch (e) {"
				+ "\t\t    console.log(e);"
				+ "\t\t}"
				+ "}"

				+ "function evalJsForAndroid(evalJs_index, jsString) {"
				+ "\t\tvar evalJs_result = \"\";"
				+ "\t\ttry {"
				+ "\t\t    evalJs_result = \"\"+eval(jsString);"
				+ "\t\t} catch (e) {"
				+ "\t\t    console.log(e);" + "\t\t}"
				+ "\t\tandroidInterface.processReturnValue(evalJs_index, evalJs_result);"
				+ "}"

				+ "function setFont(size) {"
				+ "\t\tdocument.getElementById('subtitle').style.fontSize=size;"
				+ "}"

				+ "function getOffsetTop() {"
				+ "\t\tvar top = \"\";"
				+ "\t\ttop += document.getElementById('subtitle').offsetTop;"
				+ "\t\tandroidInterface.getOffsetTop(\"\" + top);"
				+ "}"

				+ "function getOffsetHeight() {"
				+ "\t\tvar height = \"\";"
				+ "\t\theight += document.getElementById('subtitle').offsetHeight;"
				+ "\t\tandroidInterface.getOffsetHeight(\"\" + height);"
				+ "}"

				+ "function getBodyHeight() {"
				+ "\t\tvar height = \"\";"
				+ "\t\theight += document.getElementsByTagName('body')[0].offsetHeight;"
				+ "\t\tandroidInterface.getBodyHeight(\"\" + height);"
				+ "}"
				
				+ "window.onresize = function(event) {"
				+ "\t\tvar height = \"\";"
				+ "\t\theight += document.getElementsByTagName('body')[0].offsetHeight;"
				+ "\t\tandroidInterface.getBodyHeight(\"\" + height);"
				+ "}"

				+ "</SCRIPT>";

		// Preferences override the field defaults; a null or empty typefacePath means no custom
		// font.
		this.typefacePath = Util.getStringForKey(getContext(), "select_subtitle_typeface", null);
		this.backgroundEnabled = MediaPlayerConfig.isBackgroundSubtitle(getContext());
		this.blurEnabled = MediaPlayerConfig.isBlurEffectSubtitle(getContext());
		this.outlineEnabled = MediaPlayerConfig.isGuideLineEffectSubtitle(getContext());
		this.shadowEnabled = MediaPlayerConfig.isShadowEffectSubtitle(getContext());
		this.lineSpacing = MediaPlayerConfig.getSubtitleLineSpacing(getContext());
		MediaPlayerConfig.getSubtitleColor(getContext());

		this.loadSubtitleHtml();
	}

	/**
	 * Builds the full page from the current fields and replaces the loaded document, so the
	 * subtitle element starts empty.
	 */
	public final void loadSubtitleHtml() {
		String outlineStyle = this.outlineEnabled ? String.format(Locale.US, "-webkit-text-stroke:%fpt black", (((double) this.fontSize / 18.0f) * 0.65)) : "";
		// Initial shadow at fontSize 18: a 4pt blurred halo and a 1pt offset shadow. The setter
		// scripts later write their own textShadow values.
		String shadowStyle = String.format(Locale.US, "text-shadow:%fpt %fpt %fpt black, %fpt %fpt %fpt black", 0.0, 0.0, this.blurEnabled == true ? (double)((double)fontSize / 18.0f) * 4.0f : 0.0, shadowEnabled ? (double)((double)fontSize / 18.0f) * 1.0f : 0.0, shadowEnabled ? (double)((double)fontSize / 18.0f) * 1.0f : 0.0, shadowEnabled ? (double)((double)fontSize / 18.0f) * 1.0f : 0.0);
		String lineSpacingStyle = "";
		String backgroundStyle = this.backgroundEnabled == true ? "background-color:rgba(0, 0, 0, 0.3)" : "";
		String styleTag = "<style>";
		String typefaceName = "user";
		if (this.typefacePath != null && this.typefacePath.length() > 0) {
			File typefaceFile = new File(this.typefacePath);
			if (typefaceFile.exists() == true)
				styleTag += String
				.format(
						"* {"
								+ "    -webkit-touch-callout: none;"
								+ "    -webkit-user-select: none;"
								+ "} @font-face {"
								+ "font-family: %s;" + "src: url('%s');" + "}",
						typefaceName,
						"file://" + this.typefacePath);
			else typefaceName = this.typefacePath;
		} else {
			typefaceName = "arial";
		}
		styleTag += String.format("font {font-family:%s}</style>", typefaceName);
		
		// Line height here comes from the stored SubtitleLineHeight preference string, not the
		// lineSpacing field; setText and setLineSpacing write lineSpacing later.
		String lineSpacingText = Util.getStringForKey(getContext(), "SubtitleLineHeight", "");
		if (lineSpacingText != null)
			lineSpacingStyle = String.format("line-height:%s%%", lineSpacingText);
		
		String blurFilterString = "";
		if (blurFilterEnabled)
			blurFilterString = "filter:blur(10px)";

		// The outer box aligns its child to the end and centres it, which puts the subtitle at the
		// bottom centre; body overflow is hidden.
		String html = String
				.format(Locale.US,
						"<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">"
								+ "<html>"
								+ "<head>"
								+ "%s%s%s"
								+ "</head>"
								+ "<body style='background-color:transparent;overflow:hidden;margin:0;padding:0;'>"
								+ "<div style='width:100%%;height:100%%;display:-webkit-box;-webkit-box-align:end;-webkit-box-pack:center;'><div id='subtitle' style='padding-left:10px;padding-right:10px;font-family:%s;font-size:%fpt;color:%s;text-align:center;%s;%s;margin-bottom:0px;%s;%s;%s;'></div></div>"
								+ "</body></html>",
								
						this.headStyles,
						this.headScript,
						styleTag,
						typefaceName,
						this.fontSize * 2,
						this.color,
						outlineStyle,
						shadowStyle,
						lineSpacingStyle,
						backgroundStyle,
						blurFilterString);
		
		this.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
	}

	/**
	 * WebView still processes the event, but returning false reports it as unhandled to the
	 * dispatcher.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		return false;
	}

	@Override
	public void onSizeChanged(int w, int h, int ow, int oh) {
		super.onSizeChanged(w, h, ow, oh);
	}

	/**
	 * Confirms each alert at once and returns true, so page alerts never show a dialog.
	 */
	public final class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {

			result.confirm();
			return true;
		}
	}

	/**
	 * Its annotated methods are called from WebView's JavaScript bridge thread, not the UI thread.
	 * They parse the numeric strings the page sends with Float.valueOf.
	 */
	public class MyJavascriptInterface {

		public SMIView webView;

		@JavascriptInterface
		public void processReturnValue(int jsIndex, String output) {

		}

		public MyJavascriptInterface(SMIView webView) {
			this.webView = webView;
		}

		@JavascriptInterface
		public void getOffsetTop(String top) {
			webView.offsetTop = Float.valueOf(top);
		}

		@JavascriptInterface
		public void getOffsetHeight(String height) {
			webView.offsetHeight = Float.valueOf(height);
		}

		/**
		 * Stores the height, then posts updateMarginBottom to the handler so the script runs on
		 * the handler's thread, reusing the last accepted marginBottom.
		 */
		@JavascriptInterface
		public void getBodyHeight(String height) {
			SMIView.this.bodyHeight = Float.valueOf(height);
			SMIView.this.handler.post(new Runnable() {
				@Override
				public void run() {

					SMIView.this.updateMarginBottom(SMIView.this.marginBottom, SMIView.this.bodyHeight);
				}
			});

		}
	}

	// Tests the point, taken relative to the view size, against the subtitle's bounds in the page
	public boolean containsPoint(float x, float y) {
		float screenWidth = this.getRight();
		float screenHeight = this.getBottom();
		RectF screenBounds = new RectF();
		screenBounds.left = 0.0f;
		screenBounds.top = 0.0f;
		screenBounds.right = screenWidth;
		screenBounds.bottom = screenHeight;
		// The point is normalised by getRight and getBottom, which equal the view's size when its
		// left and top are zero. For example, right 1000, bottom 500 and point (500, 450) give
		// (0.5, 0.9).
		x /= screenWidth;
		y /= screenHeight;

		RectF subtitleBounds = new RectF();
		// Empty bounds make RectF.contains return false for every point.
		if (this.text == null || this.text.length() == 0) {
			subtitleBounds.left = 0.0f;
			subtitleBounds.top = 0.0f;
			subtitleBounds.right = 0.0f;
			subtitleBounds.bottom = 0.0f;
		} else {
			float contentHeight = this.getContentHeight();
			// Falls back to bodyHeight when the page reports no content height. For example,
			// offsetTop 400, offsetHeight 80 and height 500 give a full-width band from 0.8 to
			// 0.96, which contains (0.5, 0.9).
			if (contentHeight == 0.0f) contentHeight = (int) this.bodyHeight;
			subtitleBounds.left = 0.0f;
			subtitleBounds.top = this.offsetTop / contentHeight;
			subtitleBounds.right = 1.0f;
			subtitleBounds.bottom = subtitleBounds.top + this.offsetHeight
					/ contentHeight;
		}

		return subtitleBounds.contains(x, y);
	}

	/**
	 * Applies or clears a 10px CSS blur on the element; setText reapplies the same filter with
	 * each cue.
	 */
	public void setBlurFilter(boolean enabled) {
		blurFilterEnabled = enabled;
		String script = String.format("javascript:document.getElementById('subtitle').style.filter='%s'", blurFilterEnabled ? "blur(10px)" : "");
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			SMIView.this.loadUrl(script);
		} else {
			SMIView.this.evaluateJavascript(script, null);
		}
	}
}
