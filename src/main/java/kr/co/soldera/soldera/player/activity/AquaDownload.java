package kr.co.soldera.soldera.player.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import app.player.DownloadContext;
import app.player.WatermarkConfig;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import kr.co.soldera.soldera.R;
import kr.co.soldera.soldera.adapter.DownloadAdapter;
import kr.co.soldera.soldera.aquasdk.AquaGlobal;
import kr.co.soldera.soldera.download2.ContentRights;
import kr.co.soldera.soldera.download2.HttpFetcher;
import kr.co.soldera.soldera.util.CdnPrefs;
import kr.co.soldera.soldera.util.DialogHelper;
import kr.co.soldera.soldera.util.Logger;
import kr.co.soldera.soldera.util.ProgressDialog;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AquaDownload extends AquaActivity {

	// 다운로드 리스트 정보를 xml로 갖고 있으면서 다운로드를 수행하는 Controller이다.

	// Common Adapter
	private DownloadAdapter adapter; // 다운로드 관리시 사용되는 Adapter.

	private ListView downloadList; // 다운로드 받을 리스트
	private int highResolutionCount = 0; // 비율이 높은 컨텐츠
	private int xmlContentCount = 0;

	private AquaGlobal aquaGlobal = null;

	private void sendResult(Handler handler, String reason, int errCode) {
		Message msg = handler.obtainMessage();
		msg.arg1 = errCode;
		msg.obj = reason;
		handler.sendMessage(msg);
	}

	// Wi-Fi가 아니고 3G 다운로드가 허용되지 않은 경우 설정 안내
	private void confirmCellularDownload() {
		if (!getContentManager().isWifiConnected(this)
				&& !getContentManager().isNetworkAllowed(this)) {
			showTwoButtonDialog(R.string.notice_title,
					R.string.setting_3g_download,
					new DialogHelper.DialogListener() {

						@Override
						public void onButtonClick(int which) {
							if (which == R.id.ok_btn) {
								AquaDownload.this.onClick(configButton);
							}
						}
					});
		}
	}

	@Override
	public void onBackPressed() {
		if (adapter != null) {
			if (adapter.isEditMode()) {
				onClick(editButton);
				return;
			}

			confirmExit();
		} else {
			confirmExit();
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			case R.id.edit :
				setEditView(view);
				break;

		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		highResolutionCount = 0;
		aquaGlobal = (AquaGlobal) getApplicationContext();
		Logger.logDebug("[ AquaDownload Create ]");

		setLayoutWithStub(R.layout.layout_download_list);

		downloadButton.setImageResource(R.drawable.tab_download_s);

		if (initFailed) {
			return;
		}

		Intent intent = getIntent();
		if (intent == null) {
			if (getDownloadQueue() == null) {
				return;
			}
			downloadList = (ListView) findViewById(R.id.content_list);
			adapter = new DownloadAdapter(this, R.layout.raw_download_list,
					getDownloadQueue());
			adapter.setListView(downloadList);
			downloadList.setAdapter(adapter);
			downloadList.setScrollingCacheEnabled(false);
			downloadList.setDivider(null);
			downloadList.setCacheColorHint(0);
			downloadList.setFadingEdgeLength(0);
			adapter.notifyDataSetChanged();
		}

		String url = intent.getStringExtra("url");
		intent.removeExtra("url");

		if (getDownloadQueue() == null) {
			return;
		}
		downloadList = (ListView) findViewById(R.id.content_list);
		adapter = new DownloadAdapter(this, R.layout.raw_download_list,
				getDownloadQueue());
		adapter.setListView(downloadList);
		downloadList.setAdapter(adapter);
		downloadList.setScrollingCacheEnabled(false);
		downloadList.setDivider(null);
		downloadList.setCacheColorHint(0);
		downloadList.setFadingEdgeLength(0);
		adapter.notifyDataSetChanged();
		if (url != null) {
			// 아래의 함수에서 다운로드에 필요한 정보를 서버에서 읽어와 paser한 후, 이를 이용하여 다운로드 처리
			try {
				downloadByUrl(url);
			} catch (Exception e) {
				Logger.logErrorWithThrowable("DownloadList : ", e);
			}
		}
		// URL 없이 컨텐츠 정보(경로, 주소, cid, 자막)를 인텐트로 직접 받아온 경우
		else if (intent.getBooleanExtra("download", false) == true) {

			String customerId = intent.getStringExtra("customer_id");
			String userId = intent.getStringExtra("user_id");
			String masterKey = intent.getStringExtra("masterkey");
			String wmText = intent.getStringExtra("wm_text");
			String wmSize = intent.getStringExtra("wm_size");
			String wmColor = intent.getStringExtra("wm_color");
			String wmShadeColor = intent.getStringExtra("wm_shade_color");
			String wmImage = intent.getStringExtra("wm_image");
			String wmPosition = intent.getStringExtra("wm_pos");
			String wmPadding = intent.getStringExtra("wm_padding");
			String megaLMS = intent.getStringExtra("megaLMS");

			DownloadContext downloadContext = getContentManager()
					.createDownloadContext(CdnPrefs.isDisabled(AquaDownload.this), customerId,
							userId, masterKey, "", "-1", "", megaLMS, "0", "0",
							"0", "0", wmText, wmSize, wmColor, wmShadeColor,
							wmImage, wmPadding, wmPosition, "2", "1" ,"5", "CDNetworks", "eng-media-01.cdnetworks.com");

			if (downloadContext != null) {
				getContentManager().processWatermark(downloadContext,
						getDbManager());

				String contentId = intent.getStringExtra("cid");
				String path = intent.getStringExtra("contentpath");
				String downloadUrl = intent.getStringExtra("downloadurl");
				String subTitle = intent.getStringExtra("subtitle");

				try {
					ContentRights rights = getContentManager().createDownloadItem(downloadContext,
							path, downloadUrl, contentId, subTitle);
					rights.setStartDate("20160507012900");
					rights.setEndDate("20210507012900");
					rights.setPlayCount(1000);
					addToQueue(rights);

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					showErrorMessage(2, e.getMessage());
				} catch (Exception e) {
					e.printStackTrace();
					showErrorMessage(2, e.getMessage());
				}
			}

		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.logInfo("[ AquaDownload onNewIntent ]");
		if (initFailed) {
			return;
		}
		if (intent == null) {
			if (getDownloadQueue() == null) {
				return;
			}
			downloadList = (ListView) findViewById(R.id.content_list);
			adapter = new DownloadAdapter(this, R.layout.raw_download_list,
					getDownloadQueue());
			adapter.setListView(downloadList);
			downloadList.setAdapter(adapter);
			downloadList.setScrollingCacheEnabled(false);
			downloadList.setDivider(null);
			downloadList.setCacheColorHint(0);
			downloadList.setFadingEdgeLength(0);
			adapter.notifyDataSetChanged();
		}

		String url = intent.getStringExtra("url");
		intent.removeExtra("url");

		if (getDownloadQueue() == null) {
			return;
		}
		downloadList = (ListView) findViewById(R.id.content_list);
		adapter = new DownloadAdapter(this, R.layout.raw_download_list,
				getDownloadQueue());
		adapter.setListView(downloadList);
		downloadList.setAdapter(adapter);
		downloadList.setScrollingCacheEnabled(false);
		downloadList.setDivider(null);
		downloadList.setCacheColorHint(0);
		downloadList.setFadingEdgeLength(0);
		adapter.notifyDataSetChanged();
		if (url != null) {
			// 아래의 함수에서 다운로드에 필요한 정보를 서버에서 읽어와 paser한 후, 이를 이용하여 다운로드 처리

			try {
				downloadByUrl(url);
			} catch (Exception e) {
				Logger.logErrorWithThrowable("DownloadList : ", e);
			}
		}
		// URL 없이 컨텐츠 정보(경로, 주소, cid, 자막)를 인텐트로 직접 받아온 경우
		else if (intent.getBooleanExtra("download", false) == true) {

			String customerId = intent.getStringExtra("customer_id");
			String userId = intent.getStringExtra("user_id");
			String masterKey = intent.getStringExtra("masterkey");
			String wmText = intent.getStringExtra("wm_text");
			String wmSize = intent.getStringExtra("wm_size");
			String wmColor = intent.getStringExtra("wm_color");
			String wmShadeColor = intent.getStringExtra("wm_shade_color");
			String wmImage = intent.getStringExtra("wm_image");
			String wmPosition = intent.getStringExtra("wm_pos");
			String wmPadding = intent.getStringExtra("wm_padding");
			String megaLMS = intent.getStringExtra("megaLMS");

			DownloadContext downloadContext = getContentManager()
					.createDownloadContext(CdnPrefs.isDisabled(AquaDownload.this), customerId,
							userId, masterKey, "", "-1", "", megaLMS, "0", "0",
							"0", "0", wmText, wmSize, wmColor, wmShadeColor,
							wmImage, wmPadding, wmPosition, "2", "1" ,"5", "CDNetworks", "eng-media-01.cdnetworks.com");

			if (downloadContext != null) {
				getContentManager().processWatermark(downloadContext,
						getDbManager());

				String contentId = intent.getStringExtra("cid");
				String path = intent.getStringExtra("contentpath");
				String downloadUrl = intent.getStringExtra("downloadurl");
				String subTitle = intent.getStringExtra("subtitle");

				try {
					ContentRights rights = getContentManager().createDownloadItem(downloadContext,
							path, downloadUrl, contentId, subTitle);
					rights.setStartDate("20160507012900");
					rights.setEndDate("20210507012900");
					rights.setPlayCount(1000);
					addToQueue(rights);

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					showErrorMessage(2, e.getMessage());
				} catch (Exception e) {
					e.printStackTrace();
					showErrorMessage(2, e.getMessage());
				}
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshList();
		Logger.logInfo("[ AquaDownload onResume [ " + this + " ]]");
	}

	public void downloadByUrl(String url) throws Exception {
		final AquaDownload me = this;
		String[] params = parseParams(url);
		final String param = params[1];
		Logger.logDebug("PARAM : " + param);
		final ProgressDialog progress = new ProgressDialog(me);
		progress.show();
		requestDownloadList(param, new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				progress.dismiss();

				int errCode = msg.arg1;

				if (errCode != 0) {
					String reason = (String) msg.obj;
					showErrorMessage(errCode, reason);
					return;
				}

				ContentRights rights = (ContentRights) msg.obj;
				try {
					String xml = rights.getXml();
					Logger.logDebug("XML: " + xml);
					xmlContentCount = 0;
					ArrayList<ContentRights> list = parseDownloadXml(rights);

					if (highResolutionCount > 0) {
						String alertMsg = String
								.format(resources
										.getString(R.string.high_resolution_downloaded),
										highResolutionCount);
						showMessageDialog(R.string.notice_title, alertMsg,
								null);
					}

					Logger.logDebug("Before Download QueueSize=>"
							+ aquaGlobal.getDownloadQueue().size());

					ArrayList<ContentRights> mDuplistItem = new ArrayList<ContentRights>();
					int itemCount = 0;
					for (ContentRights item : list) {
						if (addToQueue(item) == false) {
							mDuplistItem.add(item);
							itemCount++;
						}
					}

					if (itemCount != 0) {
						Logger.logDebug("DOWNLOAD ea count : " + itemCount);
						int templimits = highResolutionCount + list.size();
						int invokeMode = itemCount + highResolutionCount;
						boolean isContained = false;
						if (mDuplistItem.size() > 0) {
							for (ContentRights crights : mDuplistItem) {
								Logger.logDebug("DOWNLOAD remove Item check : "
										+ crights.getLocalPath());
								if (dropIfExists(crights) == true) {
									isContained = true;
								}
							}
						}

						if ((templimits - invokeMode) != 0) {
							String alertMsg = String.format(
									resources.getString(R.string.downloaded),
									templimits, templimits - invokeMode);
							showMessageDialog(R.string.notice_title, alertMsg,
									new DialogHelper.DialogListener() {

										@Override
										public void onButtonClick(int which) {
											switch (which) {
												case R.id.ok_btn :
													confirmCellularDownload();
													break;
											}
										}
									});
						} else if (isContained == false) {
							String alertMsg = String.format(
									resources.getString(R.string.downloaded),
									templimits, templimits - invokeMode);
							showMessageDialog(R.string.notice_title, alertMsg,
									new DialogHelper.DialogListener() {

										@Override
										public void onButtonClick(int which) {
											switch (which) {
												case R.id.ok_btn :
													confirmCellularDownload();
													break;
											}
										}
									});
						} else {
							String alertMsg = String
									.format("\ub2e4\uc6b4\ub85c\ub4dc\uac00 \uc774\ubbf8 \uc644\ub8cc\ub418\uc5c8\uc2b5\ub2c8\ub2e4.",
											templimits,
											templimits - invokeMode);
							showMessageDialog(R.string.notice_title,
									alertMsg, null);
						}
					} else {

						if (highResolutionCount > 0) {
							int templimits = list.size() + highResolutionCount;
							int invokeMode = highResolutionCount;
							String alertMsg = String.format(
									resources.getString(R.string.downloaded),
									templimits, templimits - invokeMode);
							showMessageDialog(R.string.notice_title, alertMsg,
									new DialogHelper.DialogListener() {

										@Override
										public void onButtonClick(int which) {
											switch (which) {
												case R.id.ok_btn :
													confirmCellularDownload();
													break;
											}
										}
									});
						} else {
							confirmCellularDownload();
						}
					}

					highResolutionCount = 0;
					adapter = new DownloadAdapter(me,
							R.layout.raw_download_list, getDownloadQueue());
					adapter.setListView(downloadList);
					downloadList.setAdapter(adapter);
					adapter.start();
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					Logger.logErrorWithThrowable("DownLoadInfoXML:", e);
					String message = e.getMessage();
					showErrorMessage(msg.arg1, message);
				}
			}
		});

	}

	/**
	 * 다운로드 목록을 서버로부터 가져와 ContentRights에 세팅 후 messageHandler로 전달한다.
	 * 
	 * @param url
	 * @param messageHandler
	 */
	private void requestDownloadList(final String url,
			final android.os.Handler messageHandler) {

		Thread th = new Thread() {

			/**
			 * 다운로드 리스트 요청
			 */
			@Override
			public void run() {
				ContentRights rights;
				// XML을 읽어오기 위한 함수를 수행
				try {
					// 서버로부터 다운로드 관련 정보를 읽어온다.
					DownloadContext config = getContentManager()
							.getDrmContext(AquaDownload.this, url);

					WatermarkConfig wm = config.getSession();
					if (wm != null) {
						String customer_id = config.getCustomerId();
						String wmpadding = wm.getPadding();
						int wmpos = wm.getPosition();

						ArrayList<HashMap<String, Object>> item = getDbManager()
								.findMarksByCustomer(customer_id);
						Logger.logInfo("#########################################################");
						Logger.logInfo("DownLoadContext_WATERMARK_IS_TEXT : [ "
								+ wm.hasText() + " ]");
						Logger.logInfo("DownLoadContext_WATERMARK_CUSTOMERID : [ "
								+ config.getCustomerId() + " ]");
						Logger.logInfo("DownLoadContext_WATERMARK_WMPADDING : [ "
								+ wm.getPadding() + " ]");
						Logger.logInfo("DownLoadContext_WATERMARK_WMPOS : [ "
								+ wm.getPosition() + " ]");
						Logger.logInfo("DownLoadContext_WATERMARK_WMTEXT : [ "
								+ wm.getText() + " ]");
						Logger.logInfo("DownLoadContext_WATERMARK_WMCOLOR : [ "
								+ wm.getColor() + " ]");
						Logger.logInfo("DownLoadContext_WATERMARK_WMSIZE : [ "
								+ wm.getTextSize() + " ]");
						Logger.logInfo("DownLoadContext_WATERMARK_SHADECOLOR : [ "
								+ wm.getShadeColor() + " ]");
						Logger.logInfo("DownLoadContext_WATERMARK_WMIMAGE : [ "
								+ wm.getImage() + " ]");
						Logger.logInfo("#########################################################");

						if ((item != null) && (item.size() > 0)) {
							HashMap<String, Object> downloadall = item.get(0);

							int isText = 0;
							String text = (String) downloadall.get("isText");

							if (text != null) {
								isText = Integer.parseInt(text);
							}

							if (isText != 0) {
								String wmImagePath = (String) downloadall
										.get("wmImage");
								getContentManager().deleteFile(AquaDownload.this,
										wmImagePath);
							}
						}

						// 회원사ID를 기준으로 워터마크 정보가 테이블에 한 개만 있도록 삭제 후 추가하는 부분.
						getDbManager().deleteMarks(customer_id);

						if (wm.hasText()) {
							String text = wm.getText();
							String color = wm.getColor();
							int fontSize = wm.getTextSize();
							String shadeColor = wm.getShadeColor();

							getDbManager().insertMark(customer_id, text,
									color, fontSize, shadeColor, "", wmpadding,
									wmpos, true);
						} else {
							String imageUrl = wm.getImage();

							try {
								String path = getContentManager()
										.getWaterMarkFile(customer_id, imageUrl);
								if (path != null) {
									getDbManager()
											.insertMark(customer_id, "",
													"", 0, "", path, wmpadding,
													wmpos, false);
								}
							} catch (Exception e) {
								Logger.logErrorWithThrowable("ImageDownLoadFail",
										e);
							}
						}
					}

					rights = new ContentRights(config);
				} catch (Exception e) {
					sendResult(messageHandler, e.getMessage(), 2);
					Logger.logErrorWithThrowable("getDownloadList", e);
					return;
				}

				String downLoadListXml = "";
				try {
					String downloadListUrl = URLDecoder.decode(
							rights.getDownloadListUrl(), "utf-8");
					HttpFetcher fetcher = new HttpFetcher(downloadListUrl);
					downLoadListXml = fetcher.fetch();
					Logger.logInfo("downLoadListXml : " + downLoadListXml);
				} catch (Exception e) {
					sendResult(messageHandler, e.getMessage(), 1);
					Logger.logErrorWithThrowable("getCustomerDownloadList",
							e);
					return;
				}

				try {
					downLoadListXml = getContentManager().getContentField(
							downLoadListXml);
					rights.setXml(downLoadListXml);
					Logger.logInfo("XML : " + downLoadListXml);
				} catch (Exception e) {
					sendResult(messageHandler, e.getMessage(), 3);
					Logger.logErrorWithThrowable("getDecryptDownloadList", e);
					return;
				}

				Message msg = messageHandler.obtainMessage();
				msg.arg1 = 0;
				msg.obj = rights;
				messageHandler.sendMessage(msg);
			}
		};

		th.start();
	}

	public void parseField(ContentRights rights, Node item, int type) {

		if (type == 0) {
			return;
		}

		String nodeValue = item.getNodeValue();

		Logger.logDebug("parseXml type[" + type + "]" + "  value: "
				+ nodeValue);

		if (nodeValue != null) {
			nodeValue = nodeValue.trim();
		}

		if (type == 1) {
			rights.setDescription(nodeValue);
		} else if (type == 2) {
			rights.setDownloadListUrl(nodeValue);
		} else if (type == 3) {
			rights.setName(nodeValue);
		} else if (type == 4) {
			rights.setThumbnailUrl(nodeValue);
		}
	}

	/**
	 * node가 갖고 있는 정보를 filed에 세팅
	 * 
	 * @param defaults
	 *            다운로드 정보의 기본값
	 * @param parent
	 *            parent node
	 * @param list
	 *            passed in downloadable rights
	 */
	public void parseNode(ContentRights defaults, Node parent,
			ArrayList<ContentRights> list) {

		ContentRights defaults_ = defaults;

		if (parent.hasChildNodes() == false) {
			return;
		}

		int type = 0;

		if ("path".equals(parent.getNodeName())) {
			type = 1;
		} else if ("url".equals(parent.getNodeName())) {
			type = 2;
		} else if ("cid".equals(parent.getNodeName())) {
			type = 3;
		} else if ("subtitle_url".equals(parent.getNodeName())) {
			Logger.logDebug("find subtitle in xml");
			type = 4;
		} else if ("resolution".equals(parent.getNodeName())) {
			Logger.logDebug("resolution exist");
			type = 5;
		} else if ("content".equals(parent.getNodeName())) {
			type = 0;
			defaults_ = new ContentRights(defaults);
			defaults_.setDownloadListUrl("");
			defaults_.setStartDate("20170507012900");
			defaults_.setEndDate("20210507012900");
			defaults_.setPlayCount(1000);
			list.add(defaults_);
		} else if ("position".equals(parent.getNodeName())) {
			Logger.logDebug("position exist");
			type = 6;
		}

		NodeList nodeList = parent.getChildNodes();

		for (int i = 0, len = nodeList.getLength(); i < len; i++) {

			Node node = nodeList.item(i);

			if (type == 0) {
				parseNode(defaults_, node, list);
			} else {
				parseField(defaults_, node, type);
			}
		}
	}

	/**
	 * xml parser
	 * 
	 * @param rights
	 * @throws Exception
	 */
	public ArrayList<ContentRights> parseDownloadXml(ContentRights rights)
			throws Exception {
		if (rights.getXml() == null) {
			throw new Exception(resources.getString(R.string.customer_xml));
		}

		ByteArrayInputStream inputStream = new ByteArrayInputStream(rights
				.getXml().getBytes("utf-8"));

		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		try {
			// 외부 엔티티를 읽지 않도록 설정
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// 설정을 지원하지 않는 파서는 기본 설정을 사용한다.
		}
		inputStream.close();
		DocumentBuilder dbBuilder = dbFactory.newDocumentBuilder();
		Document all = dbBuilder.parse(inputStream);
		NodeList fields = all.getChildNodes();

		ArrayList<ContentRights> list = new ArrayList<ContentRights>();

		for (int i = 0, len = fields.getLength(); i < len; i++) {
			Node mainNode = fields.item(i);
			parseNode(rights, mainNode, list);
		}

		xmlContentCount = list.size();
		Logger.logInfo("Original XML Content Count :" + xmlContentCount);

		return list;
	}

	/**
	 * 화면 리스트 refresh
	 */
	public void refreshList() {
		if ((adapter == null) || (downloadList == null)) {
			return;
		}

		adapter = new DownloadAdapter(this, R.layout.raw_download_list,
				getDownloadQueue());

		adapter.setListView(downloadList);
		downloadList.setAdapter(adapter);
		downloadList.setScrollingCacheEnabled(false);
		downloadList.setDivider(null);
		downloadList.setCacheColorHint(0);
		downloadList.setFadingEdgeLength(0);
		adapter.notifyDataSetChanged();
	}

	public void setEditView(View view) {

		Button button = (Button) view;
		boolean tag = !(boolean) view.getTag();

		setCompleteState(tag);

		view.setTag(tag);
	}

	private void setCompleteState(boolean isEdit) {
		if (isEdit == true) {
			editButton.setText(R.string.txt_complete_btn);
		} else {
			editButton.setText(R.string.txt_update_btn);
		}
		adapter.setEditMode(isEdit);
		adapter.notifyDataSetChanged();
	}

	private void showErrorMessage(int errCode, String msg) {

		if (errCode == 0) {
			showCustomDialogById(R.string.notice_title,
					R.string.txt_err_downloadxml_parse, null);
		} else if (errCode == 1) {
			showCustomDialogById(R.string.notice_title,
					R.string.txt_err_downloadxml_connext, null);
		} else if (errCode == 3) {
			showCustomDialog(R.string.notice_title, R.string.err_download_info,
					" \n [" + ((errCode == 0) ? " XML " : errCode)
							+ "]", null);
		} else {
			if ((msg != null) && msg.startsWith(errorPrefix)) {
				String trimed = msg.replaceAll(errorPrefix, "");
				showAlert(resources.getString(R.string.notice_title), trimed,
						null);
			} else {
				showCustomDialog(R.string.notice_title, R.string.err_download_info, "", null);
			}
		}
	}
}
