/*
 * Shows a folder browser in an AlertDialog for local or network paths. init derives the starting
 * folder and the URL prefix that navigation may not climb above, builds the dialog, then calls
 * listDirs to fetch entries through a NetClient. Each completed listing replaces mEntries and
 * installs a new DirAdapter through the handler. Tapping a directory lists it, tapping '..' lists
 * the parent, and tapping a file closes the dialog and passes its URL to the Result callback.
 */
package com.peldavo.common.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.net.NetClient;
import com.peldavo.nplayer.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FileDialog implements AdapterView.OnItemClickListener, DialogInterface.OnClickListener {

	public Context mContext;
	public List<JSONObject> mEntries = new ArrayList<>();
	public NetClient mClient;
	public final String TAG="FileDialog";
	public String mCurrentPath;
	public JSONObject mCurrent;
	public Handler mHandler;
	public AlertDialog m_alertDialog;
	public ListView mList;
	public int mPathStartPos;
	public Result m_result = null;
	public String mShowExtenstions;

	public FileDialog(Context context, Result r, String startPath)
	{
		mContext = context;
		m_result = r;
		mShowExtenstions = null;
		init(startPath);
	}

	public FileDialog(Context context, Result r, String startPath, String showExtenstions)
	{
		mContext = context;
		m_result = r;
		mShowExtenstions = showExtenstions;
		init(startPath);
	}

	/**
	 * Receives the URL of the chosen file; the OK and Cancel buttons close the dialog without
	 * calling it.
	 */
	public interface Result{
		void onChooseFile(String path);
	}

	private void init(String path) {
		// new Handler() binds to the calling thread's Looper, so the adapter updates posted from
		// onComplete run on the thread that built the dialog.
		mHandler = new Handler();

		String basePath=path;
		File f=new File(path);

		if(!f.isDirectory()){
			basePath=path.substring(0, path.lastIndexOf("/"));
		}

		mPathStartPos=basePath.indexOf("/", basePath.indexOf("://")+3);

		DirAdapter adapter = new DirAdapter(android.R.layout.simple_list_item_1);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(Util.getFileName(Util.urlDecoding(basePath,"utf-8")));
		builder.setAdapter(adapter, this);

		builder.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
			}
		});
		builder.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		m_alertDialog = builder.create();
		mList=m_alertDialog.getListView();
		mList.setOnItemClickListener(this);
		// The dialog first shows empty; entries arrive later through listDirs.
		m_alertDialog.show();

		listDirs(basePath);
	}

	private void listDirs(String url) {
		// A new client is made for each listing, with its type chosen from the URL.
		mClient=new NetClient(NetClient.isNetClientType(url));
		mClient.enumerate(url, new NetClient.OnEnumerateListener() {

			public List<JSONObject> entries=new ArrayList<>();


			@Override
			public void onTearDown(NetClient client) {
				hideProgress();
			}

			@Override
			public void onSetup(NetClient client) {
				showProgress();
			}

			@Override
			public void onItem(NetClient client, String line) {
                try {
                	
					JSONObject o=new JSONObject(line);
					synchronized (entries) {
						// Directories are always kept. Files are kept only when their name ends
						// with '.' plus one of the semicolon-separated extensions, so 'mp4;mkv'
						// keeps 'a.mkv' but drops 'a.avi' and 'a.MKV'. A null filter keeps
						// everything.
						if(o.getString("type").equalsIgnoreCase("Directory")||mShowExtenstions==null){
							entries.add(o);
						}else{
							String name=o.getString("name");
							
							String[] exts=mShowExtenstions.split(";");
							boolean fOk=false;
							for(String ext : exts){
								if(name.endsWith("."+ext)){
									fOk=true;
									break;
								}
							}
							
							if(fOk) 
								entries.add(o);
						}
							
					}

				} catch (JSONException e) {
					// A line that is not valid JSON, or lacks a field, is skipped.
					e.printStackTrace();
				}

			}

			@Override
			public void onError(NetClient client, String description, int errorCode, String extra) {
				String str="onError : " + errorCode;
				Util.showAlert(mContext, String.format("%s(%d)",extra,errorCode));
			}

			@Override
			public void onComplete(NetClient client) {

				// The finished list replaces mEntries as a whole. The adapter is rebuilt because
				// DirAdapter binds to whatever list mEntries holds when it is constructed.
				mEntries.clear();
				mEntries = null;

				mEntries = entries;
				mCurrentPath= url;

				mHandler.post(new Runnable() {

					@Override
					public void run() {

						DirAdapter adapter = new DirAdapter(android.R.layout.simple_list_item_1);

						mList.setAdapter(adapter);
						String str="itemCount : " + adapter.getCount();

					}
				});
				
			}
		});

		// The title changes right away, before the listing completes.
		m_alertDialog.setTitle(Util.getFileName(Util.urlDecoding(url,"utf-8")));

	}

	private void showProgress() {
	}

	private void hideProgress() {
	}
	
	private String getParentPath(String path)
	{
		if(path==null)
			return null;
		
		int parentSeperatorIndex1=path.lastIndexOf("/");

		if(parentSeperatorIndex1==path.length()-1){
			path=path.substring(0,parentSeperatorIndex1);
			parentSeperatorIndex1=path.lastIndexOf("/");
		}

		String parentPath =null;

		if(mPathStartPos<=parentSeperatorIndex1){
			parentPath=path.substring(0, parentSeperatorIndex1);
		}
		
		return parentPath;
	}

	public class DirAdapter extends ArrayAdapter<JSONObject> {


		public String mParentPath = null;

		public DirAdapter(int textViewResourceId) {
			super(FileDialog.this.mContext, textViewResourceId, mEntries);
		}

		/**
		 * Also recomputes mParentPath, which getView reads; when a parent exists, an extra first
		 * row for '..' is counted.
		 */
		@Override
		public int getCount() {
			if (mCurrentPath == null) {
				return 0;
			}

			mParentPath = getParentPath(mCurrentPath);


			if (mParentPath != null) {
				if (mEntries == null)
					return 0;

				return mEntries.size() + 1;
			} else {
				if (mEntries != null) {
					return mEntries.size();
				}
				else {
					return 0;
				}
			}

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;

			if (convertView != null) {
				view = (TextView) convertView;
			} else {
				TextView text = new TextView(FileDialog.this.mContext);
				text.setPadding(10, 10, 10, 10);
				view = text;
			}


			// Shifts past the '..' row, so position 0 shows '..' and position 1 shows entry 0.
			if (mParentPath != null)
				position -= 1;

			if (position < 0) {
				
				((TextView) view).setText("..");
			} else {
				
				try {
					String name=mEntries.get(position).getString("name");
				 
					((TextView) view).setText(name);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return view;
		}


	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Same shift as in getView; a position that lands outside mEntries, such as the '..' row,
		// lists the parent instead.
		String parentPath=getParentPath(mCurrentPath);

		if(parentPath!=null)
			position-=1;

		if(position>=0 && position<mEntries.size()){

			mCurrent=mEntries.get(position);



			try {
				String name=mCurrent.getString("name");
				String url=mCurrent.getString("URL");
				String type=mCurrent.getString("type");

				String str="itemClick getCurrent : " + name;

				str="itemClick getCurrentPath : " + Util.urlDecoding(url, "utf-8");


				// Directories open in place; any other type dismisses the dialog and reports its
				// URL.
				if("Directory".equalsIgnoreCase(type)){
					m_alertDialog.setTitle(name);
					listDirs(url);
				}
				else{
					m_alertDialog.dismiss();
					if(m_result != null)
						m_result.onChooseFile(url);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		else{
			parentPath=getParentPath(mCurrentPath);

			if(parentPath!=null)
				listDirs(parentPath);



		}
	}
}
