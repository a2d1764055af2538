package kr.co.soldera.soldera.aquaplayer.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.Channel;

import kr.co.soldera.soldera.util.Logger;

/**
 * 와이파이 다이렉트 관련 브로드캐스트를 받아
 * 상태, 피어 목록, 연결 정보, 기기 정보의 변화를 플레이어에 전달한다.
 */
public class WiFiDirectBroadcastReceiver extends BroadcastReceiver { 

	private WifiP2pManager manager;
	private Channel channel;
	private AquaWebPlayer activity;

	public WiFiDirectBroadcastReceiver(WifiP2pManager manager, Channel channel,
			AquaWebPlayer activity) {
		super();
		this.manager = manager;
		this.channel = channel;
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Logger.logInfo("action= " + action);

		if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
			// 와이파이 다이렉트 라디오가 켜져 있는지 꺼져 있는지 체크한다.
			int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
			if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                // The popup return value follows whether Wi-Fi Direct is enabled. Any other state,
                // including a missing extra read as -1, counts as disabled.
                activity.setPopupReturn(true);
			} else {
                activity.setPopupReturn(false);
			}
			Logger.logInfo("P2P state changed - " + state);
		} else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {

			// 피어 목록이 변경되었다. 사용 가능한 피어의 목록을 요청한다.
			if (manager != null) {
				// The player acts as the peer-list listener, so the list is delivered back to it.
				manager.requestPeers(channel, activity);
			}
			Logger.logInfo("P2P peers changed");
		} else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
			// 연결 상태가 변화하면 여기가 실행된다.

			if (manager == null) {
				// Without a manager, connection info cannot be requested, so the change is
				// ignored.
				return;
			}
            NetworkInfo networkInfo = (NetworkInfo) intent
                    .getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);

            // Connection info is requested only on connect. A disconnect takes no action here.
            if (networkInfo.isConnected()) {

                // 디바이스에 연결되었으므로 연결 정보를 요청한다.
                manager.requestConnectionInfo(channel, activity);
            } 
		} else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
			// 스스로의 기기 정보가 변경되었다.
			WifiP2pDevice device = (WifiP2pDevice) intent
					.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
			activity.logThisDevice(device);
		}
	}  

  
      
}
