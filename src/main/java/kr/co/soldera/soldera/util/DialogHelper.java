/*
 * Shows the app's custom dialogs on layouts the caller supplies and reports which button was
 * pressed. All methods share one static Dialog, and each show call first dismisses whatever is
 * tracked, so only the newest dialog is tracked and closed later. Every dialog is non-cancelable
 * and untitled, with a transparent window background. The view must contain txt_title, txt_message
 * and ok_btn, plus cancle_btn for the two-button variants. A click dismisses the dialog, then
 * passes the clicked button's view id to the listener, which may be null.
 */
package kr.co.soldera.soldera.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import kr.co.soldera.soldera.R;

public class DialogHelper {
	/**
	 * This field is static, so it keeps a reference to the last dialog shown until dismissDialog
	 * clears it.
	 */
	private static Dialog dialog = null;
	
	public static void dismissDialog() {
		// Any exception is printed and swallowed. If dismiss itself throws, the field stays set,
		// because the reset comes after it.
		try {
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				dialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void showAlert(Context context, final View view, final int title, final int msgResId, String contentName, final DialogListener listener) {
		dismissDialog();
		dialog = new Dialog(context);
		dialog.setCancelable(false);
		// requestWindowFeature has to run before setContentView, which is why the title is turned
		// off first.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		((TextView) view.findViewById(R.id.txt_title)).setText(context.getString(title));
		((TextView) view.findViewById(R.id.txt_message)).setText(context.getString(msgResId)+contentName);
		dialog.setContentView(view);
		((Button) view.findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The dialog is dismissed before the listener runs, so a listener that opens the
				// next dialog does not have it closed straight away.
				dismissDialog();
				if (listener != null) {
					listener.onButtonClick(arg0.getId());
				}
			}
		});
		dialog.show();
	}
	
	public static void showScrollableAlert(Context context, final View view, final int title, final int msgResId, final DialogListener listener) {
		dismissDialog();
		dialog = new Dialog(context);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		((TextView) view.findViewById(R.id.txt_title)).setText(context.getString(title));
		TextView messageView = (TextView) view.findViewById(R.id.txt_message);
		messageView.setVerticalScrollBarEnabled(true);
		// ScrollingMovementMethod lets a message longer than the view scroll inside txt_message.
		messageView.setMovementMethod(new ScrollingMovementMethod());
		// An int argument is taken as a string resource id and resolved by the TextView.
		messageView.setText(msgResId);
		dialog.setContentView(view);
		((Button) view.findViewById(R.id.ok_btn))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dismissDialog();
						if (listener != null) {
							listener.onButtonClick(arg0.getId());
						}
					}
				});
		dialog.show();
	}
	
	/**
	 * Works like showScrollableAlert, but the title and message are given as plain strings, not
	 * resource ids.
	 */
	public static void showTextAlert(Context context, final View view, final String title, final String msg, final DialogListener listener) {
		dismissDialog();
		dialog = new Dialog(context);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		((TextView) view.findViewById(R.id.txt_title)).setText(title);
		TextView messageView = (TextView) view.findViewById(R.id.txt_message);
		messageView.setVerticalScrollBarEnabled(true);
		messageView.setMovementMethod(new ScrollingMovementMethod());
		messageView.setText(msg);
		dialog.setContentView(view);
		((Button) view.findViewById(R.id.ok_btn))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dismissDialog();
						if (listener != null) {
							listener.onButtonClick(arg0.getId());
						}
					}
				});
		dialog.show();
	}
	
	/**
	 * Both buttons behave the same way; the listener tells OK from cancel by the id it receives,
	 * R.id.ok_btn or R.id.cancle_btn.
	 */
	public static void showConfirm(Context context, final View view, final int title, final int msgResId, final DialogListener listener) {
		dismissDialog();
		dialog = new Dialog(context);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		((TextView) view.findViewById(R.id.txt_title)).setText(context.getString(title));
		((TextView) view.findViewById(R.id.txt_message)).setText(msgResId);
		dialog.setContentView(view);
		((Button) view.findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismissDialog();
				if (listener != null) {
					listener.onButtonClick(arg0.getId());
				}
			}
		});
		((Button) view.findViewById(R.id.cancle_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismissDialog();
				if (listener != null) {
					listener.onButtonClick(arg0.getId());
				}
			}
		});
		dialog.show();
	}

	
	/**
	 * Here msgResId is already the message text and is set as it is.
	 */
	public static void showConfirmText(Context context, final View view, final int title, final String msgResId, final DialogListener listener) {
		dismissDialog();
		dialog = new Dialog(context);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		((TextView) view.findViewById(R.id.txt_title)).setText(context.getString(title));
		((TextView) view.findViewById(R.id.txt_message)).setText(msgResId);
		dialog.setContentView(view);
		((Button) view.findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismissDialog();
				if (listener != null) {
					listener.onButtonClick(arg0.getId());
				}
			}
		});
		((Button) view.findViewById(R.id.cancle_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismissDialog();
				if (listener != null) {
					listener.onButtonClick(arg0.getId());
				}
			}
		});
		dialog.show();
	}

	
	/**
	 * ok and close are string resource ids used as the button labels, while the message is plain
	 * text.
	 */
	public static void showCustomButtons(Context context, final View view, final int title, final String msgback, final DialogListener listener, final int ok, final int close) {
		dismissDialog();
		dialog = new Dialog(context);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		((TextView) view.findViewById(R.id.txt_title)).setText(context.getString(title));
		((TextView) view.findViewById(R.id.txt_message)).setText(msgback);
		dialog.setContentView(view);
		Button btnOk = (Button) view.findViewById(R.id.ok_btn);
		btnOk.setText(ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismissDialog();
				if (listener != null) {
					listener.onButtonClick(arg0.getId());
				}
			}
		});
		Button btnCancle = (Button) view.findViewById(R.id.cancle_btn);
		btnCancle.setText(close);
		btnCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismissDialog();
				if (listener != null) {
					listener.onButtonClick(arg0.getId());
				}
			}
		});
		dialog.show();
	}
	
	
	/**
	 * Receives the view id of the pressed button.
	 */
	public interface DialogListener {
		public void onButtonClick(final int buttonId);
	}
	
	/**
	 * Asks only when the active network is mobile or WiMAX. With any other network, or no active
	 * network at all, it calls the listener at once with 1 instead of a button id, so the listener
	 * must not be null here.
	 */
	public static void show3gWarning(Context context, final View view, final DialogListener listener) {
		dismissDialog();
		ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = conManager.getActiveNetworkInfo();
		if (mobile != null && (mobile.getType() == ConnectivityManager.TYPE_MOBILE || mobile.getType() == ConnectivityManager.TYPE_WIMAX)) {
			dialog = new Dialog(context);
			dialog.setCancelable(false);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			((TextView) view.findViewById(R.id.txt_title)).setText(context.getString(R.string.alert_3g_title));
			((TextView) view.findViewById(R.id.txt_message)).setText(context.getString(R.string.alert_3g));
			dialog.setContentView(view);
			((Button) view.findViewById(R.id.cancle_btn)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dismissDialog();
					if (listener != null) {
						listener.onButtonClick(arg0.getId());
					}
				}
			});
			((Button) view.findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dismissDialog();
					if (listener != null) {
						listener.onButtonClick(arg0.getId());
					}
				}
			});
			dialog.show();	
		} else {
			// not on a mobile network: continue without asking
			listener.onButtonClick(1);
		}
	}
}
