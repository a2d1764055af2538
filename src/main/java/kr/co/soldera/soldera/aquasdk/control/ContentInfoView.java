package kr.co.soldera.soldera.aquasdk.control;

import android.content.res.Resources;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import app.player.PlayContent;
import com.ixlefen.movieplayer.DownloadErrorMessages;
import kr.co.soldera.soldera.R;
import kr.co.soldera.soldera.download.ContentDb;
import kr.co.soldera.soldera.download.ContentDownloader;
import kr.co.soldera.soldera.download2.ContentRights;
import kr.co.soldera.soldera.model.VideoInfo;
import kr.co.soldera.soldera.player.activity.AquaActivity;
import kr.co.soldera.soldera.util.CdnPrefs;
import kr.co.soldera.soldera.util.DialogHelper;
import kr.co.soldera.soldera.util.Logger;

public class ContentInfoView extends PlaylistControlBase implements OnClickListener {
	private AquaActivity activity2 = null;
	private ContentDownloader systemManager;
	private ContentDb contentManager;
	private String contentKey;
	private String contentUrl;
	private Resources resources;
	private String packageName;

	private Button actionButton;
	private TextView headerView;
	private LinearLayout container;
	private OnClickListener listener;

	private TextView fileNameView;
	private TextView customerView;
	private TextView categoryView;
	private TextView dateView;
	private TextView restTimeView;
	private TextView playCountView;
	private Button renewButton;

	public ContentInfoView(AquaActivity activity) {
		super(activity);
		// contentManager comes from getDbManager and systemManager from getContentManager.
		bindActivity(activity);
		activity2 = activity;
	}

	/**
	 * Any button on the dialog reloads the shown info.
	 */
	private DialogHelper.DialogListener refreshListener = new DialogHelper.DialogListener() {
		@Override
		public void onButtonClick(int resId) {
			refreshInfo();
		}
	};

	// 콘텐츠 정보의 유효기간을 표시 형식으로 변환
	private String formatDateTime(String input) {
		String result = input;
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		// Input is read as GMT while sdf2 uses the device zone, so the shown time is local. In a
		// +9 hour zone, 01:29 GMT shows as 10:29.
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date d;
		try {
			// Parsing is lenient by default, so out-of-range fields roll over. Text that cannot be
			// parsed, such as "-1", is returned unchanged.
			d = sdf.parse(input);
		} catch (ParseException e) {
			Logger.logErrorWithThrowable("Date ParseError", e);
			return result;
		}

		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMddHHmmss");
		result = sdf2.format(d);
		String convert = "";

		try {
			// If a label lookup fails, the text built so far is returned. A failure on the year
			// returns the raw 14 digits.
			convert = result.substring(0, 4) + resources.getString(R.string.year) + " ";
		} catch(Exception e){
			return result;
		}
		try {
			convert += result.substring(4, 6) + resources.getString(R.string.month) + " ";
			convert += result.substring(6, 8) + resources.getString(R.string.day) + " ";
			convert += result.substring(8, 10) + resources.getString(R.string.hour) + " ";
			convert += result.substring(10, 12) + resources.getString(R.string.minute) + " ";
		} catch(Exception e){
			return convert;
		}
		try {
			convert += result.substring(12, 14) + resources.getString(R.string.second);
		} catch(Exception e){
			return convert;
		}
		return convert;
	}

	/** 콘텐츠 갱신 시도 */
	private void renewContent() {
		if (contentUrl == null) {
			showResMessage(R.string.content_info_error);
			return;
		}

		// Renewal always asks for this fixed window and 9000 plays.
		ContentRights result =	new ContentRights();
		result.setStartDate("20160807012900");
		result.setEndDate("20210507012900");

		result.setPlayCount(9000);
		int res;

		// With the option disabled, an empty rights string is sent instead of the XML.
		if(!CdnPrefs.isDisabled(activity2)) {
			res = this.systemManager.getContentStatus(contentUrl, result.toRightsXml());
		} else {
			res = this.systemManager.getContentStatus(contentUrl, "");
		}

		String basePath = this.systemManager.getLibraryInfo();

		String formatString = "";
		// UNSET_ZERO counts as success; the info is reloaded when the message is dismissed.
		if(res == DownloadErrorMessages.UNSET_ZERO) {
			formatString = resources.getString(R.string.content_renew_complete);
			showMessageWithListener(formatString, refreshListener);
		} else {
			// replaceAll reads the library info as a regular expression; matches are removed from
			// the message.
			formatString = this.systemManager.getLibraryErrorMessage(res).replaceAll(basePath, "");
			showMessage(formatString);
			// Re-attaches the click listener so the user can retry.
			renewButton.setOnClickListener(this);
		}
	}

	private void bindActivity(AquaActivity activity) {
		if (activity == null) return;
		this.contentManager = activity.getDbManager();
		this.systemManager = activity.getContentManager();
		this.resources = activity.getResources();
		this.packageName = activity.getPackageName();
	}

	private void inflateInfoView() {
		if (container == null) return;
		// Needs a container. Any earlier info view is replaced, and these fields must be set
		// before showInfo uses them.
		View infoView = View.inflate(activity2, R.layout.content_info, null);
		fileNameView = (TextView) infoView.findViewById(R.id.content_info);
		customerView = (TextView) infoView.findViewById(R.id.customer_info);
		categoryView = (TextView) infoView.findViewById(R.id.category_info);
		renewButton = (Button) infoView.findViewById(R.id.content_play);
		dateView = (TextView) infoView.findViewById(R.id.date_info_detail);
		restTimeView = (TextView) infoView.findViewById(R.id.resttime_info_detail);
		playCountView = (TextView) infoView.findViewById(R.id.play_info);

		container.setVisibility(View.VISIBLE);
		container.removeAllViews();
		container.addView(infoView);
	}

	@Override
	public void bindAddButton(Button actionButton) {
		if (actionButton != null) {
			// This view hides the add and edit buttons; the done button is only stored.
			actionButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void bindEditButton(Button editButton) {
		if (editButton != null) {
			editButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void bindDoneButton(Button actionButton) {
		this.actionButton = actionButton;
	}

	@Override
	public void bindListView(ListView listView, OnClickListener addClickListener) {
		if (listView != null) {
			listView.setVisibility(View.GONE);
		}
		this.listener = addClickListener;
		// The container is looked up once and reused.
		if (container == null) {
			container = (LinearLayout) activity2.findViewById(R.id.content_view);
		}
		inflateInfoView();
	}

	@Override
	public void bindTitle(TextView title) {
		if (title != null) {
			this.headerView = title;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		switch(v.getId()) {
		case R.id.content_play:
			renewContent();
			break;
		}
	}

	// 콘텐츠의 정보를 가져와서 뷰에 바인딩한다.
	public void refreshInfo() {
		if (this.contentManager == null && this.systemManager == null && contentUrl != null && contentKey != null) {
			return;
		}
		PlayContent content = this.systemManager.getContentInfo(contentUrl);
		int errorCode = 0;
		// showInfo does not read errorCode. A null content from getContentInfo is handled there.
		showInfo(content, errorCode);
	}

	// 콘텐츠의 정보를 뷰에 바인딩한다.
	public void showInfo(PlayContent content, int errorCode) {
		// renewButton must already be inflated here.
		if (content == null) {
			showResMessage(R.string.content_info_error);
			renewButton.setVisibility(View.GONE);
			return;
		} else if(content.getPriority() == DownloadErrorMessages.CONTENT_HEADER_TIME_NOT_START_535 || content.getPriority() == DownloadErrorMessages.CONTENT_HEADER_TIME_EXPIRED) {
			showMessage(DownloadErrorMessages.getDownloadMessage(content.getPriority(), resources, packageName));
		}

		// Zero hides the renew button; any other value shows it and routes clicks to onClick.
		if (content.getExpired() == 0) {
			if (renewButton != null) {
				renewButton.setVisibility(View.GONE);
				renewButton.setOnClickListener(null);
			}
		} else {
			renewButton.setVisibility(View.VISIBLE);
			renewButton.setText(R.string.txt_renew_btn);
			renewButton.setOnClickListener(this);
		}

		String _start = content.getStartDate();
		String _end = content.getEndDate();

		// Both "-1" means no period limit. If only one is "-1", formatDateTime returns it
		// unchanged.
		if (_start.equalsIgnoreCase("-1") && _end.equalsIgnoreCase("-1")) {
			dateView.setText(resources.getString(R.string.info_nolimit));
			restTimeView.setText(resources.getString(R.string.info_nolimit));
		} else {
			_start = formatDateTime(_start);
			_end = formatDateTime(_end);
			String timeRestR = activity2.formatSize(content.getRestTime());
			restTimeView.setText(timeRestR);
			dateView.setText(_start + "~" + _end);
		}

		String hd = resources.getString(R.string.info_eatime);

		int icount = content.getRestPlayCount();
		Logger.logDebug("getRest_play_count : [" + icount + "]");

		String pCountInfo = "";
		// -1 remaining plays means unlimited. Otherwise the format gets the total count, then the
		// remaining count.
		if (icount == -1) {
			pCountInfo = hd + " " + resources.getString(R.string.info_nolimit);
		} else {
			int cTimes = content.getPlayCount();

			String inputFormat = resources.getString(R.string.total_times);
			pCountInfo = hd + " " + String.format(inputFormat, cTimes, content.getRestPlayCount());
		}
		playCountView.setText(pCountInfo);
	}

	public void bindContent(String filePath, String customer, String category, String key, String url) {
		contentKey = key;
		contentUrl = url;
		if (customerView != null && categoryView != null) {
			String info = resources.getString(R.string.info_customer);
			customerView.setText(info + " " + customer);
			info = resources.getString(R.string.info_category);
			// Shows the last segment: "math/grade1" gives "grade1". Trailing empty segments are
			// dropped, so "a/b/" gives "b".
			String[] temp = category.split("/");
			String parseCategory = temp[temp.length-1];
			categoryView.setText(info + " " + parseCategory);
		}

		Logger.logDebug("CONTENT PATH : " + filePath);
		if (filePath != null) {
			// Keeps only the file name: "/x/y/clip.mp4" gives "clip.mp4"; fileNameView must be
			// inflated.
			String[] tempArry = filePath.split("/");
			filePath = tempArry[tempArry.length-1];
			fileNameView.setText(filePath);
		}
		refreshInfo();
	}

	/** 콘텐츠 정보 객체로부터 값을 바로 받아서 처리 */
	public void bindVideoInfo(VideoInfo video) {
		if (video != null) {
			String fileName = video.getContentName();
			// The customer id is passed as the key and the file path as the content url.
			String contentKey = video.getCustomerId();
			String url = video.getFilePath();
			String customer = video.getCustomer();
			String category = video.getContentPath();
			Logger.logDebug("VIDEO CATEGORY [" + category + "]");
			bindContent(fileName, customer, category, contentKey, url);
		}
	}

	public boolean hideContainer() {
		if(container!=null) container.setVisibility(View.GONE);
		// Always true, whether or not a container exists.
		return true;
	}
}
