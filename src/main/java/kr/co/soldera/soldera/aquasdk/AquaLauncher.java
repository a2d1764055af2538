package kr.co.soldera.soldera.aquasdk;

import android.view.Window;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;

import kr.co.soldera.soldera.R;
import kr.co.soldera.soldera.player.activity.AquaActivity;
import kr.co.soldera.soldera.player.activity.AquaSetting;
import kr.co.soldera.soldera.util.CdnPrefs;
import kr.co.soldera.soldera.util.DialogHelper;
import kr.co.soldera.soldera.util.Logger;

/**
 * 인트로 화면을 띄운 후 콘텐츠 플레이어에 필요한 권한을 확인하고 설정 화면으로 진입하기 위한 Activity
 */
public class AquaLauncher extends AquaActivity implements DialogHelper.DialogListener {
	public Handler handler = null;

	// android 6.0 permission 관련
	public final int PERMISSION_REQUEST_CODE = 1;

	// The intro screen has no title bar; the window feature must be set before setContentView.
	private void initViews() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		Logger.logDebug("### [ Launcher Create ] ###");
		setContentView(R.layout.intro);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the loading dialog so it does not outlive the activity.
		dismissLoading();
	}

	void initLauncher() {
		initQueue();
		// If initQueue leaves initFailed set, the launcher closes without opening settings.
		if (initFailed) {
			Logger.logError("ERROR");
			dismissLoading();
			finish();
		} else {
			try {
				launchSetting();
			} catch (Exception e) {
				Logger.logErrorWithThrowable("INIT ERROR", e);
			}
			Logger.logInfo("Build.ID : "+ Build.ID);
		}
	}

	public void checkPermissions() {
		// Only phone state is checked. Once it is granted, the storage permissions are not checked
		// again, though all three are requested together.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			Logger.logInfo("requestPermissions");
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
		} else {
			Logger.logInfo("else");
			initLauncher();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to this screen repeats the check.
		checkPermissions();
	}

	// android 6.0 permission 관련
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

		switch (requestCode) {
			// Matches the code passed to requestPermissions in checkPermissions.
			case PERMISSION_REQUEST_CODE : {
				for (String per : permissions) {
					Logger.logInfo("PERMISSIONS_REQUEST permissions=" + per.toString());
				}
				for (int grant : grantResults) {
					Logger.logInfo("PERMISSIONS_REQUEST grantResults=" + grant);
				}

				// Stays 1 only if every entry is PERMISSION_GRANTED. An empty array also leaves
				// it at 1.
				int grantResult = 1;
				for (int grant : grantResults) {
					if(grant != PackageManager.PERMISSION_GRANTED) {grantResult = 0;}
				}

				if (grantResult == 1) {
					Logger.logInfo("PERMISSIONS_REQUEST Succress");

					initLauncher();

					// Rebuilds all managers with the granted permissions, after initLauncher has
					// already started the settings screen.
					try {
						((AquaGlobal)getApplication()).initializeWithContext((AquaGlobal)getApplicationContext());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Logger.logInfo("permission denied");
					LayoutInflater inflater =
							(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View dialogView = inflater.inflate(R.layout.custom_dialog, null);
					DialogHelper.showScrollableAlert(this, dialogView, R.string.notice_title, R.string.app_premission, new DialogHelper.DialogListener() {
						@Override
						public void onButtonClick(int resId) {
							if (resId == R.id.ok_btn) {
								// Only the OK button closes; other buttons leave the launcher
								// open.
								finish();
							}
						}
					});
				}
			}
		}
	}

	/** 설정 메뉴로 Activity 이동 */
	public void launchSetting() throws Exception {
		CdnPrefs.initDefaults(this);	// 환경설정 초기화

		ArrayList<String> resultList = getContentManager().getAvailableBasePaths();
		// More than two available storage roots ends the app; two or fewer go to settings.
		if(resultList != null && resultList.size() > 2) {
			showCustomDialogById(R.string.notice_title, R.string.exceed_nmount_storage, new DialogHelper.DialogListener() {
				@Override
				public void onButtonClick(int resid) {
					if (resid == R.id.ok_btn) {
						finishApp();
					}
				}
			});
		} else {
			Intent intent = new Intent(this, AquaSetting.class);
			// Clears activities above settings and finishes, so the launcher is not left in the
			// back stack.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onButtonClick(int resId) {
		// resId may carry the back key code as well as a view id.
		if(resId == KeyEvent.KEYCODE_BACK) {
			finish();
		} else if(resId == R.id.cancle_btn) {
			cancelTasksOnClose();
			finish();
		} else {
			try {
				launchSetting();
			} catch (Exception e) {
				Logger.logErrorWithThrowable("INIT ERROR", e);
			}
		}
	}
}
