package kr.co.soldera.soldera.aquaplayer.player;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import java.util.ArrayList;

import com.ixlefen.media.widget.AquaNVideoExtView;

import app.navigation.LocaleInfo;
import kr.co.soldera.soldera.R;
import kr.co.soldera.soldera.aquasdk.AquaGlobal;
import kr.co.soldera.soldera.download.LmsSender;
import kr.co.soldera.soldera.model.PlayerEventReporter;
import kr.co.soldera.soldera.util.Logger;

/**
 * The player activity the app starts with the intent extras of a play (file/filepath/url/...,
 * or a playlist). It hosts a PlayerFragment, hands it the launching intent, and hands on to it
 * the calls PlayerController and WiFiDirectBroadcastReceiver make on their context.
 * RUM events go to the URL of the system property "soldera.rum.url" (none: no URL is set).
 */
public class AquaWebPlayer extends FragmentActivity implements WifiP2pManager.PeerListListener, WifiP2pManager.ConnectionInfoListener {
	static int maxBookmarkCount = 30;

	PlayerFragment playerFragment = null;
	private PlayerEventReporter lmsLogger;
	private boolean subtitleSeeking = false;
	boolean popupReturn = false;
	ArrayList<WifiP2pDevice> peers = new ArrayList<WifiP2pDevice>();
	private WiFiDirectBroadcastReceiver p2pReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout container = new FrameLayout(this);
		container.setId(R.id.frame_container);
		setContentView(container);
		lmsLogger = new PlayerEventReporter(System.getProperty("soldera.rum.url"), getIntent().getStringExtra("url"));
		// Wi-Fi Direct state, peers and connection come back to this player through its receiver
		WifiP2pManager p2pManager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
		if (p2pManager != null) {
			p2pReceiver = new WiFiDirectBroadcastReceiver(p2pManager, p2pManager.initialize(this, getMainLooper(), null), this);
			IntentFilter filter = new IntentFilter();
			filter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
			filter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
			filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
			filter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
			registerReceiver(p2pReceiver, filter);
		}
		playerFragment = new PlayerFragment();
		playerFragment.launchIntent = getIntent();
		getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, playerFragment).commit();
	}

	@Override
	protected void onDestroy() {
		if (p2pReceiver != null) {
			unregisterReceiver(p2pReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		playerFragment.handleBackPressed();
	}

	public PlayerEventReporter getLmsLogger() {
		return lmsLogger;
	}

	public LmsSender getLmsManager() {
		return ((AquaGlobal) getApplicationContext()).getLmsManager();
	}

	public boolean isDownloadMode() {
		return playerFragment.isDownloadMode();
	}

	// PlayerController calls the hosted fragment itself when it is bound to one (its fragment
	// field); these hand the call on only when it is not, so nothing runs twice.
	private boolean controllerCallsFragment() {
		return playerFragment.playerBase.getMediaController() instanceof PlayerController
				&& ((PlayerController) playerFragment.playerBase.getMediaController()).fragment != null;
	}

	public void onClose() {
		if (!controllerCallsFragment()) {
			playerFragment.cancel();
		}
	}

	public AquaNVideoExtView getVideoView() {
		return playerFragment.playerBase.getVideoView();
	}

	/** Lists the video's subtitle tracks; the one chosen is selected, the others deselected. */
	public void showSubtitleDialog() {
		final AquaNVideoExtView videoView = getVideoView();
		final ArrayList<Integer> indexes = new ArrayList<Integer>();
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<LocaleInfo> infos = videoView.getTrackInfos();
		for (int i = 0; infos != null && i < infos.size(); i++) {
			if (infos.get(i).getId() == 3) {
				indexes.add(i);
				names.add(infos.get(i).getName());
			}
		}
		new AlertDialog.Builder(this).setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				for (int i = 0; i < indexes.size(); i++) {
					if (i == which) {
						videoView.selectTrack(indexes.get(i));
					} else {
						videoView.deselectTrack(indexes.get(i));
					}
				}
			}
		}).show();
	}

	public void setSubtitleSeeking(boolean subtitleSeeking) {
		this.subtitleSeeking = subtitleSeeking;
	}

	public void showBookmarkDialog() {
		if (!controllerCallsFragment()) {
			playerFragment.showBookmarkDialog();
		}
	}

	public void reshowBookmarkDialog() {
		if (!controllerCallsFragment()) {
			playerFragment.initBookmarkDialog();
		}
	}

	public void showPopupPlayer() {
		if (!controllerCallsFragment()) {
			playerFragment.openPopupPlayer();
		}
	}

	public void setPopupReturn(boolean popupReturn) {
		this.popupReturn = popupReturn;
	}

	public void logThisDevice(WifiP2pDevice device) {
		Logger.logInfo("P2P this device : " + device);
	}

	@Override
	public void onPeersAvailable(WifiP2pDeviceList list) {
		peers.clear();
		peers.addAll(list.getDeviceList());
		Logger.logInfo("P2P peers : " + peers.size());
	}

	@Override
	public void onConnectionInfoAvailable(WifiP2pInfo info) {
		Logger.logInfo("P2P connection : " + info);
	}
}
