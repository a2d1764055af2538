/*
 * Activity screen offering sample actions for a media SDK: onClick sends each button to a routine
 * that starts a download screen, web player, playlist player or floating popup window, or manages
 * storage choice and one saved downloaded item. The streaming and playlist samples build an
 * ampersand-joined query string, turn it into a cdnmp URL through getContentManager().getKeyFor,
 * and start playback with requestCodeTwo so that onActivityResult can map the returned error code
 * to an alert. The content token stored as CdnPrefs content1 sets whether the view and delete
 * buttons are enabled in onCreate and onResume, and is read by the delete and add-to-playlist
 * handlers. sampleUrl lets one system property point every sample media URL at a local folder.
 */
package kr.co.soldera.soldera.player.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import app.player.DownloadEntry;
import app.player.PlayContent;

import cdn.duks.standout.StandOutWindow;

import com.ixlefen.movieplayer.CDNPlay;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import kr.co.soldera.soldera.R;
import kr.co.soldera.soldera.aquaplayer.player.AquaWebPlayer;
import kr.co.soldera.soldera.aquasdk.control.PlaylistXmlParser;
import kr.co.soldera.soldera.util.CdnPrefs;
import kr.co.soldera.soldera.util.Logger;
import kr.co.soldera.soldera.download.ContentDownloader;
import kr.co.soldera.soldera.popup.PopupVideoWindow;
import kr.co.soldera.soldera.model.VideoInfo;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class AquaSetting extends AquaActivity implements View.OnClickListener{
	/**
	 * Created with no Looper argument, so it posts to the looper of the thread that builds the
	 * activity; showSimplePopup uses it to run the window calls later.
	 */
	private Handler handler = new Handler();

	// Run setting: -Dsoldera.sample.url=http://127.0.0.1:PORT/folder/ takes the samples' files from that folder on this machine.
	static String sampleUrl(String url) {
		// The property value is used verbatim as a prefix, so it needs its trailing slash; when it
		// is unset the URL comes back unchanged.
		String folder = System.getProperty("soldera.sample.url");
		return folder == null ? url : folder + url.substring(url.lastIndexOf('/') + 1);
	}

	private void playPlaylistXml(String url, String encrypt) {
		// The parser gets the query string first, while the playlist nodes come from the bundled
		// playliststest.xml asset rather than from that URL.
		PlaylistXmlParser parser = new PlaylistXmlParser(AquaSetting.this);
		parser.parseQueryUrl(url);

		InputStream playListStream = null;
		try {
			playListStream = AquaSetting.this.getAssets().open("playliststest.xml");
		} catch (IOException e) {
			// An open failure is only printed, and execution continues into the parsing block with
			// the stream still null.
			e.printStackTrace();
		}
		try {
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			Document document = documentBuilder.parse(playListStream);

			NodeList playlistNodeList = document.getChildNodes();
			// The DOM is fully in memory after parse, so the stream can be closed before
			// parseNodes walks the nodes.
			playListStream.close();
			parser.parseNodes(playlistNodeList);

			ArrayList<VideoInfo> startItem = parser.markStartItem();

			// requestCodeTwo sends the player's result to the web-player branch of
			// onActivityResult, which shows any error alert.
			playPlaylistWithUrl(startItem, encrypt, requestCodeTwo);

		} catch (IOException e) {
			Logger.logErrorWithThrowable("playList.setXML", e);
		} catch (ParserConfigurationException e) {
			Logger.logErrorWithThrowable("playList.setXML", e);
		} catch (SAXException e) {
			Logger.logErrorWithThrowable("playList.setXML", e);
		}
	}	
	/**
	 * 다운로드 샘플 시작.
	 */
	private void startDownloadSample() {
		// Download settings travel as string extras to AquaDownload; the watermark size, position
		// and colours are strings, not numbers.
		Log.d("sample_download","sample_download:  start park");
		Intent intent = new Intent(AquaSetting.this, AquaDownload.class);	
		
		intent.putExtra("download",true);
		intent.putExtra("customer_id","YOUR_CUSTOMER_ID");
		intent.putExtra("user_id","demo_user");
		intent.putExtra("masterkey","YOUR_MASTER_KEY");
		//watermark
		intent.putExtra("wm_text","aquan-manager");	//워터마크 텍스트
		intent.putExtra("wm_size","2");	// 사이즈 
		
		intent.putExtra("wm_color","FFFFFAAA");	// 글씨 색깔
		intent.putExtra("wm_shade_color","FFAABBCC");	// 그림자색깔
		intent.putExtra("wm_image",sampleUrl("http://images.example/wm_image.png"));	// image url
		intent.putExtra("wm_pos","9");	// 테두리 포지션
		intent.putExtra("wm_padding","5,5");	// 패딩
		//MegaLMS연동에 사용됩니다.
		intent.putExtra("megaLMS",URLEncoder.encode(sampleUrl("http://203.0.113.10/appreview/mobile_qa/demo.html?a=b")));	
		intent.putExtra("cid","sdktest");
		//일단 테스트를 위해서 임의로 저장경로를 정해줍니다.
		intent.putExtra("contentpath","/CDN/SDK/test");
		//다운로드테스트를위한 다운로드url입니다.
		intent.putExtra("downloadurl",sampleUrl("http://media1.example/lab/cs1/sample/sample_drm.mp4"));
		intent.putExtra("subtitle",sampleUrl("http://files.example/smi/tsb0002.smi"));
		
		startActivity(intent);
		// finish() removes this screen from the back stack, so leaving the download screen does
		// not come back here; the log line after it still runs because finish only schedules the
		// close.
		finish();
		Log.d("sample_download","sample_download:  start park2");
	}


	private void startStreamingSample(){
		
		String url="";
		url += "MasterKey=YOUR_MASTER_KEY";

		url += "&userid="+"test_rum_user";
		url += "&serverip=127.0.0.1";
		
		// Current time in whole seconds narrowed to int, e.g. 1,234,567 ms gives 1234.
		final int  currentTime =(int)  (System.currentTimeMillis() / 1000);
		url += "&WebServerTime="+Integer.toString(currentTime);
		url += "&AquaAuth=1";
		url += "&timeout="+"60";
		url += "&userEmail="+"tester@mail.example";
		url += "&gender="+"male";
		url += "&yearOfBirth="+"1981";
		
		
		url += "&videoId="+"sample_video_ad";
		url += "&videoName="+"greate_cdn";
		try {
			// The thumbnail value is encoded as UTF-8 while url and smi_url below use EUC-KR, so
			// non-ASCII characters would encode differently between them; a failed encoding only
			// prints and leaves that parameter out.
			url += "&tumbnailImage="+URLEncoder.encode(sampleUrl("http://www.thumbs.example/myThumbNailImage.jpg"),"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		
		try {
			url += "&url="+URLEncoder.encode(sampleUrl("http://media1.example/lab/cs1/sample/sample_drm.mp4"),"EUC-KR");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			url += "&smi_url="+URLEncoder.encode(sampleUrl("http://media4.example/lab/subtitles/One-Punch-Man-01.smi"),"EUC-KR");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// The key returned for the plain query string becomes the param value of a webstream cdnmp
		// URL.
		String encrypt = "cdnmp://cddr_dnp/webstream?param=" + getContentManager().getKeyFor(url);
		Logger.logDebug("Encrypt=" + encrypt);
		
		Intent intent=new Intent(this,AquaWebPlayer.class);
		intent.putExtra("url", encrypt);
		// Started for a result with requestCodeTwo so onActivityResult can turn the player's error
		// code into an alert.
		startActivityForResult(intent, requestCodeTwo);
	}

	/**
	 * Row 0 of the list is always the internal base path and rows 1..n follow
	 * getAvailableBasePaths in order, which is why the click handler subtracts one and the check
	 * step adds one.
	 */
	void showStorageDialog() {
		final Dialog dialog = new Dialog(AquaSetting.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.storage_dialog);
		dialog.setCanceledOnTouchOutside(true);

		ListView storageList = (ListView) dialog.findViewById(R.id.storage_listview);
		ArrayList<String> storageListItems = new ArrayList<String>();;	

		final ContentDownloader contentManager = getContentManager();

		String internalDir = contentManager.getBasePath();
		// Shows the internal base path as a toast each time the dialog opens.
		Toast.makeText(AquaSetting.this, internalDir, Toast.LENGTH_LONG).show();

		long internalDirAvailSize = contentManager.getAvailableMemory(internalDir);
		storageListItems.add(formatStorageInfo(true, contentManager.getTotalMemory(internalDir) ,
				internalDirAvailSize));
		
		final ArrayList<String> externalDirList = contentManager.getAvailableBasePaths();
		int itemIndex = 0;
		int externCheckIndex = 0;
		Boolean ischeck = false;

		for (String ext : externalDirList) {
			//선택된 storage 표시를 위한 코어
			Logger.logInfo("[" + ext+ "]   [" + CdnPrefs.getStorageRootPath(AquaSetting.this) + "]");
			// Case-insensitive match against the saved root; if several paths match, the last one
			// wins because the index is overwritten on each match.
			if(ext.equalsIgnoreCase(CdnPrefs.getStorageRootPath(AquaSetting.this))) {
				Logger.logInfo("finde["+itemIndex+"]["+ ext + "]   [" + CdnPrefs.getStorageRootPath(AquaSetting.this) + "]");
				// Index within the external list, e.g. the saved root equals the second external
				// path gives 1, so row 2 gets checked below.
				externCheckIndex = itemIndex;
				ischeck =true;
			}
			long externalDirAvailSize = contentManager.getAvailableMemory(ext);
			storageListItems.add(formatStorageInfo(false, contentManager.getTotalMemory(ext) ,
					externalDirAvailSize));
			itemIndex ++;
		}
		storageList.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice, storageListItems));

		storageList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		storageList.setItemsCanFocus(true);
		
		// With only the internal row present it is checked; otherwise the saved external row is
		// checked, or the internal row when no external path matched.
		if(storageListItems.size() == 1) {
			//일반 case
			storageList.setItemChecked(0, true);
		}else {
			if(ischeck==true) {
				storageList.setItemChecked(externCheckIndex+1, true);
			}else {

				//최초의 저장될 위치외의 case
				storageList.setItemChecked(0, true);
			}
		}
		storageList
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Logger.logInfo("[ Storage list click==>"+ position + "]");
				// Row 0 saves the internal base path; any other row saves the matching external
				// path and writes the SD signature to it, and the dialog closes after either
				// choice.
				if(position == 0) {
					// internal storage
					CdnPrefs.setStorageRootPath(AquaSetting.this, contentManager.getBasePath());
				}
				else {
					CdnPrefs.setStorageRootPath(AquaSetting.this, externalDirList.get(position - 1));
					writeSdSignature(externalDirList.get(position - 1));
				}
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	void showSimplePopup() {

		
		String tempurl="";
		tempurl += "MasterKey=YOUR_MASTER_KEY";

		tempurl += "&userid="+"test1234";
		tempurl += "&serverip=127.0.0.1";
		
		final int  currentTime =(int)  (System.currentTimeMillis() / 1000);
		tempurl += "&WebServerTime="+Integer.toString(currentTime);
		tempurl += "&AquaAuth=1";
		tempurl += "&timeout="+"60";
		//인증 
		CDNPlay.SetAuth(tempurl);

		Logger.logInfo("################SimplePopup SimplePopup =>");
		final Bundle sendData = new Bundle();

		sendData.putBoolean("popup_Loop", false);
		sendData.putBoolean("popup_ab_open", false);
		sendData.putString("url", sampleUrl("http://media1.example/lab/cs1/sample/sample_drm.mp4"));
		sendData.putString("fileName", "mp3 test");
		sendData.putInt("width", 0);
		sendData.putInt("height", 0);
		sendData.putString("content_title", "mp3 test");
		sendData.putBoolean("isFile", false);
		sendData.putBoolean("pause",false);
	

		// Runs later on the handler's thread; showWindow opens window id 0 before sendData sends
		// the bundle, with request code 1234, to that same id.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Logger.logInfo("senddata");
				// These flags are set on the captured bundle just before it is sent, so they
				// override the value set above.
				sendData.putBoolean("pause",false);
				sendData.putBoolean("video_render", false);

				StandOutWindow.showWindow(AquaSetting.this, PopupVideoWindow.class,
						0);
				StandOutWindow.sendData(AquaSetting.this, PopupVideoWindow.class,
						0, 1234, sendData, null,
						0);
			}
		});
	}

	int getErrorStringId(int errorCode) {
		
		// Shifts the 1-based player code to a 0-based switch, e.g. code 5 becomes 4 and returns
		// cdn_media_error_5; anything outside 1..13 returns -1.
		errorCode= errorCode -1;
		Logger.logError("code : ["+errorCode+"]");
		switch (errorCode) {
			case 0: return R.string.cdn_media_error_1;
			case 1: return R.string.cdn_media_error_2;
			case 2: return R.string.cdn_media_error_3;
			case 3: return R.string.cdn_media_error_4;
			case 4: return R.string.cdn_media_error_5;
			case 5: return R.string.cdn_media_error_6;
			case 6: return R.string.cdn_media_error_7;
			case 7: return R.string.cdn_media_error_8;
			case 8: return R.string.cdn_media_error_9;
			case 9: return R.string.cdn_media_error_10;
			case 10: return R.string.cdn_media_error_11;
			case 11: return R.string.cdn_media_error_12;
			case 12: return R.string.cdn_media_error_13;
			default: 
				return -1;
		}
	}
	
	/**
	 * Builds a row label from byte counts, e.g. total 5,368,709,120 bytes becomes 5120 (integer
	 * division by 1,048,576) and reads "<internal label> <total label>:5120MB/<free label>:<n>MB".
	 */
	String formatStorageInfo(boolean internal, long totalMemory, long availMemory) {
		String internalStorage_txt = getResources().getString(R.string.Storage_inter);
		String externalStorage_txt = getResources().getString(R.string.Storage_exter);
		String total= getResources().getString(R.string.Storage_total);
		String free= getResources().getString(R.string.Storage_free);
		
		// Zero or negative values skip the division and print as they are.
		if(availMemory> 0){
			availMemory= availMemory/ (1024*1024);
		}
		if(totalMemory> 0){
			totalMemory= totalMemory/ (1024*1024);
		}
		if (internal) {
			return internalStorage_txt + " "+ total+":" + totalMemory + "MB" +"/" +free + ":" + availMemory + "MB"; 
		}
		else		return externalStorage_txt +" "+ total + ":" + totalMemory + "MB" +"/" +free + ":" + availMemory + "MB";
	}
	
	public void startPlaylistStreaming() {
		String url="";

		url += "MasterKey=YOUR_MASTER_KEY";
		url += "&userid="+"test_user";
		url += "&serverip=203.0.113.20";
		final int  currentTime =(int)  (System.currentTimeMillis() / 1000);
		url += "&WebServerTime="+Integer.toString(currentTime);
		url += "&AquaAuth=1";
		url += "&timeout="+"60";
		url += "&wm_text="+"WaterMark_Test_QA";
		url += "&wm_color="+"FF00AA";
		url += "&wm_size="+"1";
		url += "&wm_shade_color="+"DDDDDD";
		
		// Unlike the streaming sample, this url value is not URL-encoded before joining the query
		// string.
		url += "&url="+sampleUrl("http://10.40.211.117/nmanager/playlistsmi.xml");
		
		String decrypt = url;
		String encrypt = "cdnmp://cddr_dnp/playlist?param=" + getContentManager().getKeyFor(decrypt);
		
		Logger.logDebug("Encrypt=" + encrypt);
		
		// The plain query string goes to the parser and the keyed cdnmp playlist URL goes to the
		// player.
		playPlaylistXml(decrypt, encrypt);
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with no data Intent shows nothing.
		if (data == null) return;
		
		Bundle bundle = data.getExtras();
		
		// Only results started with requestCodeTwo can show an alert, and an error value of 0
		// means no alert.
		if (resultCode == Activity.RESULT_OK && requestCode == requestCodeTwo) {
			Logger.logDebug("######## [ WEB_PLAYER ] ######");
			
			String title = null;
			String message = null;
			int errCode = bundle.getInt("error");
			
			if (errCode != 0) {
				Logger.logError("ERROR_CODE : ["+errCode+"]");
				
				switch (errCode) {
					
					case 1 :
						title = resources.getString(R.string.notice_title);
						message = resources.getString(R.string.unknown_system_err);
						break;
	
					case 505 :
						title = resources.getString(R.string.notice_title);
						message = resources.getString(R.string.app_hdmi_enabled);
						break;				
	
					case 400:
						title = getString(R.string.invalid_request);
						message = getString(R.string.invalid_request);
						break;
						
					case 403:
						title = getString(R.string.auth_fail_title);
						message = getString(R.string.auth_fail);
						break;
						
					case 404:
						title = getString(R.string.file_not_found_title);
						message = getString(R.string.file_not_found);
						break;
						
					case 701:
						title = resources.getString(R.string.notice_title);
						message = resources.getString(R.string.cdnplayer_fal_to_native);
						// Besides the alert, code 701 sets the native-media flag in CdnPrefs.
						CdnPrefs.setNativeMedia(AquaSetting.this, true);
						break;
						
					case 503:
						title = getString(R.string.server_fail_title);
						message = getString(R.string.server_fail);
						break;
						
					case 10:
						title = resources.getString(R.string.notice_title);
						message = resources.getString(R.string.server_fail);
						break;
						
					case 900:
						title = getString(R.string.alert_rooting_title);
						message = getString(R.string.alert_rooting);
						break;	

					case 902:
						title = getString(R.string.alert_rooting_title);
						message = getString(R.string.device_limit);
						break;	
					
					case 706:
						title = getString(R.string.notice_title);
						message = getString(R.string.app_hdmicast_enable);
						break;	
						
					case 18:
						title = getString(R.string.auth_fail_title);
						message = getString(R.string.txt_err_lecture_block);
						break;	
						
					case 7:
						title = getString(R.string.auth_fail_title);
						message = getString(R.string.err_duplication);						
						break;	
						
					// steaming url is empty.
					case 1100:
						title = resources.getString(R.string.notice_title);
						message = resources.getString(R.string.steaming_url_empty);
						break;
						
					// userid is empty.
					case 1200:
						title = resources.getString(R.string.notice_title);
						message = resources.getString(R.string.userid_empty);
						break;
						
					default:
						// Codes above 3000 defer to the nplayercode extra: 1..13 map through
						// getErrorStringId, any other value is shown raw, e.g. 20 gives "ERROR
						// CODE:[20]"; unlisted codes of 3000 or below show the unknown text.
						if(errCode > 3000) {
							
							int err = bundle.getInt("nplayercode");
							Logger.logDebug("nPlayer Errcode="+err);
							if(err > 0 && err <= 13) {
								
								int strId = getErrorStringId(err);
								Logger.logDebug("nPlayer strId="+strId);
								message = resources.getString(strId);
								title = resources.getString(R.string.notice_title);
								Logger.logDebug("nPlayer title="+title + "   message=" + message);
							}
							else {
								message = String.format("ERROR CODE:[%d]", err);
								title = resources.getString(R.string.notice_title);
								Logger.logDebug("nPlayer title="+title + "   message=" + message);
							}
						}else {
							message = getString(R.string.unknown);
							title = getString(R.string.unknown);
						}
						break;

				}
				Logger.logDebug("MSG [" + message + "]");
				showAlert(title, message, null);
			}
			
		}else if(resultCode == Activity.RESULT_OK) {
			// Results from other request codes only read the error value and show nothing.
			Logger.logDebug("######## [ PLAYER ] ######");
			
			if(bundle != null) {
				int errCode = bundle.getInt("error");
			}
		}
	}

	@Override
    public void onBackPressed() {
    	// Back goes to confirmExit instead of the default finish.
    	confirmExit();
    }

	@Override
	public void onClick(View v) {

		// The base class handles its own views first; btnWebView, wired in onCreate, has no case
		// here, so any handling of it happens in super.onClick.
		super.onClick(v);
		Logger.logDebug("AquaSetting : [ ONCLICK ]");
		switch (v.getId()) {
		case R.id.sample_download:
			startDownloadSample();
			break;
		case R.id.sample_streaming:
			startStreamingSample();
			break;
		case R.id.sample_select_storage:
			showStorageDialog();
			break;
		case R.id.sample_PlayListstreaming:
			startPlaylistStreaming();
			break;						
		case R.id.btnDelPlayListDownload1:
			// Removes the stored playlist rows for project 1.
			getDbManager().deletePlaylistByProject(1);
			break;
			case R.id.btnDeleteDownload1:
			{
				// Runs only when a token is saved and its file exists; removeSession and
				// deleteContentFile each have their own try so a failure in the first does not
				// skip the second.
				if (CdnPrefs.getContent1(AquaSetting.this) != null) {
					if (getContentManager().isFilePresent(CdnPrefs.getContent1(AquaSetting.this))) {
						String token = CdnPrefs.getContent1(AquaSetting.this);
						PlayContent downloadedInfo = getContentManager().getContentInfo(token);

						try {
							getContentManager().removeSession(token);
						}
						catch (Exception e) {
							Logger.logErrorWithThrowable("delectContent", e);
						}

						try {
							getContentManager().deleteContentFile(AquaSetting.this, token);
						}
						catch (Exception e) {
							Logger.logErrorWithThrowable("delectContent", e);
						}
						//clear
						CdnPrefs.setContent1(AquaSetting.this,null);
						//비활성화
						((Button)findViewById(R.id.btnViewDownload1)).setEnabled(false);
					}
				}
			}
			// falls through
		case R.id.btnAddPlayListDownload1 :
			// Reached after a delete through fall-through as well; by then either content1 was
			// cleared or the file was absent, so nothing is added in that case.
			if (CdnPrefs.getContent1(AquaSetting.this) != null) {
				if (getContentManager().isFilePresent(CdnPrefs.getContent1(AquaSetting.this))) {
					String token = CdnPrefs.getContent1(AquaSetting.this);
					PlayContent downloadedInfo = getContentManager().getContentInfo(token);
					DownloadEntry entry = new DownloadEntry();
					entry.setContent(downloadedInfo);
					String fileUrl = downloadedInfo.getContentPath();
					// The content path is split on slashes, e.g. "/CDN/SDK/test/a.mp4" gives ["",
					// "CDN", "SDK", "test", "a.mp4"], so the title is a.mp4, the save path CDN and
					// the URL SDK; at least three parts are needed for index 2.
					String[] url = fileUrl.split("/");

					entry.setTitle(url[url.length - 1]);
					entry.setStatus(1);
					entry.setEntryId("");
					entry.setFilePath(token);
					entry.setUrl(url[2]);

					entry.setSavePath(url[1]);
					// The mime-type, thumbnail and last-modified fields are filled with the
					// content id, user id and customer id rather than with those kinds of values.
					entry.setMimeType(downloadedInfo.getContentId());
					entry.setFileSize("");
					entry.setThumbnail(downloadedInfo.getUserId());
					entry.setLastModified(downloadedInfo.getCustomerId());
					getDbManager().insertPlaylistItem(entry, 0, 1);
				}
			}
			break;			
			
			case R.id.btnSimplePopup:
			{
				showSimplePopup();
			}
			break;
			case R.id.btnViewDownload1:
			{
					Intent intent = new Intent(AquaSetting.this, AquaContent.class);
					startActivity(intent);
			}
			break;		
			
				default:
					break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.logDebug("[ AquaSetting Create ]");
		// The layout and tab icon are set before the initFailed check, so they appear even when
		// setup fails; the early return skips only the listener wiring and button states.
		setLayoutWithStub(R.layout.layout_setting_view);
		configButton.setImageResource(R.drawable.tab_setting_s);
		if (initFailed) return;

		((Button) findViewById(R.id.sample_download)).setOnClickListener(this);
		((Button) findViewById(R.id.sample_streaming)).setOnClickListener(this);
		((Button) findViewById(R.id.sample_select_storage)).setOnClickListener(this);
		
		
		//다운로드된 콘텐츠 목록
		Button view1 = (Button) findViewById(R.id.btnViewDownload1);
		view1.setOnClickListener(this);
		// The view and delete buttons are enabled only when a content token is saved and its file
		// still exists.
		if(CdnPrefs.getContent1(AquaSetting.this)==null) {
			//다운로드 콘텐츠가 없거나 삭제된 경우
			view1.setEnabled(false);
		}else if(getContentManager().isFilePresent(CdnPrefs.getContent1(AquaSetting.this))) {
			//실제 파일이 있는 경우 더블체크
			view1.setEnabled(true);
		}else {
			view1.setEnabled(false);
		}

		Button delete1 = (Button) findViewById(R.id.btnDeleteDownload1);
		delete1.setOnClickListener(this);
		if(CdnPrefs.getContent1(AquaSetting.this)==null) {
			//다운로드 콘텐츠가 없거나 삭제된 경우
			delete1.setEnabled(false);
		}else if(getContentManager().isFilePresent(CdnPrefs.getContent1(AquaSetting.this))) {
			//실제 파일이 있는 경우 더블체크
			delete1.setEnabled(true);
		}else {
			delete1.setEnabled(false);
		}
		
		((Button) findViewById(R.id.btnAddPlayListDownload1)).setOnClickListener(this);
		((Button) findViewById(R.id.btnDelPlayListDownload1)).setOnClickListener(this);
		((Button) findViewById(R.id.sample_PlayListstreaming)).setOnClickListener(this);
		((Button) findViewById(R.id.btnSimplePopup)).setOnClickListener(this);
		((Button) findViewById(R.id.btnWebView)).setOnClickListener(this);
		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The new intent is ignored whether or not setup failed.
		if(initFailed) return;
		
	}
	
	@Override
	protected void onResume() {
		// Repeats the onCreate button checks so their enabled state reflects any content
		// downloaded or deleted while another screen was in front.
		super.onResume();
		//다운로드된 콘텐츠 목록
		Button view1 = (Button) findViewById(R.id.btnViewDownload1);
		if(CdnPrefs.getContent1(AquaSetting.this)==null) {
			//다운로드 콘텐츠가 없거나 삭제된 경우
			view1.setEnabled(false);
		}else if(getContentManager().isFilePresent(CdnPrefs.getContent1(AquaSetting.this))) {
			//실제 파일이 있는 경우 더블체크
			view1.setEnabled(true);
		}else {
			view1.setEnabled(false);
		}
		
		Button delete1 = (Button) findViewById(R.id.btnDeleteDownload1);
		if(CdnPrefs.getContent1(AquaSetting.this)==null) {
			//다운로드 콘텐츠가 없거나 삭제된 경우
			delete1.setEnabled(false);
		}else if(getContentManager().isFilePresent(CdnPrefs.getContent1(AquaSetting.this))) {
			//실제 파일이 있는 경우 더블체크
			delete1.setEnabled(true);
		}else {
			delete1.setEnabled(false);
		}
	}	
}
