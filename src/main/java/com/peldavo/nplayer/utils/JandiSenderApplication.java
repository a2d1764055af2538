/*
 * Records the stack trace of an uncaught exception in a private file and, on a later launch with
 * Wi-Fi connected, posts that text to a chat webhook. onCreate installs CrashHandler, which writes
 * log.txt and then hands the crash to the handler that was active before, so the process still
 * ends as usual. At startup onCreate reads and deletes log.txt and starts SendLogTask, which calls
 * sendLog on a background thread. sendLog builds the JSON message and postJson performs the HTTP
 * POST.
 */
package com.peldavo.nplayer.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JandiSenderApplication extends Application {
	public CrashHandler crashHandler = new CrashHandler();
	/**
	 * Set in onCreate from the default handler present before this one; CrashHandler forwards
	 * every crash to it after writing the log.
	 */
	public Thread.UncaughtExceptionHandler previousHandler;
	
	// Stores the stack trace in log.txt so it can be sent on the next start.
	public class CrashHandler implements Thread.UncaughtExceptionHandler
	{

		@SuppressWarnings("deprecation")
		public void uncaughtException(Thread t, Throwable e) {
			try {
				// MODE_PRIVATE overwrites an existing log.txt, so only the latest crash is kept
				// until a Wi-Fi start sends it.
				OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openFileOutput("log.txt", Context.MODE_PRIVATE));
				outputStreamWriter.write(stackTraceToString(e));
				outputStreamWriter.close();
			}
			catch (IOException exception) {
				// The crash is still passed on to the previous handler.
			}
			catch (Exception exception) {
				exception.printStackTrace();
			} 
			previousHandler.uncaughtException(t, e);
		}
		
	}
	
	@Override
	public void onCreate() {
		// Replacing the handler before super.onCreate means a crash in the rest of this method is
		// logged too.
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);
		
		
	    super.onCreate();
	    
		ConnectivityManager conManager = (ConnectivityManager)this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] info = conManager.getAllNetworkInfo();
		
		boolean wifi_con = false;
		// The loop stops at the first connected Wi-Fi entry; wifi_con stays false when none is
		// found.
		for (NetworkInfo networkInfo : info) {
			if (networkInfo.getTypeName().equalsIgnoreCase("WIFI"))
				if (networkInfo.isConnected()) {
					wifi_con = true;
					break;
				}
			if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
				networkInfo.isConnected();
			}
		}
		// A stored crash log is only sent over Wi-Fi.
		if (wifi_con == true) {
		    String ret = "";
		     
		    try {
		        String path = this.getApplicationContext().getDir("log", Context.MODE_PRIVATE).getAbsolutePath() + "/log.txt";
		        InputStream inputStream = openFileInput("log.txt");
		        deleteFile("log.txt");
		         
		        if ( inputStream != null ) {
		            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
		            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
		            String receiveString = "";
		            StringBuilder stringBuilder = new StringBuilder();
		             
		            // readLine drops line breaks, so each line is followed by a newline again:
		            // "at a\nat b" stays as separate lines.
		            while ( (receiveString = bufferedReader.readLine()) != null ) {
		                stringBuilder.append(receiveString).append('\n');
		            }
		             
		            inputStream.close();
		            ret = stringBuilder.toString();
		        }
		        deleteFile("log.txt");
		    }
		    catch (FileNotFoundException e) {
		        // No crash log left from a previous run.
		    } catch (IOException e) {
		        // The log could not be read; nothing is sent.
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
		    // A missing or empty log leaves ret as "" and nothing is sent; exitAfter is false, so
		    // the app keeps running afterwards.
		    if (ret != null && ret.length() > 0)
		    	new SendLogTask(this, ret, false).execute();
		}
	}
	
	/**
	 * Follows getCause until null, printing each throwable's full trace in turn, so an exception
	 * wrapping one cause yields the outer trace followed by the cause's trace.
	 */
	public String stackTraceToString(Throwable e) {
	    StringWriter errors = new StringWriter();
	    PrintWriter pw = new PrintWriter(errors);
	    Throwable cause = e;
	    while (cause != null) {
		    cause.printStackTrace(pw);
		    cause = cause.getCause();
	    }
	    String error = errors.toString();
	    pw.close();
	    return error;
	}
	
	/**
	 * Posts jsondata as UTF-8 JSON and returns the response body stream, or null when any step
	 * throws. That includes an HTTP status of 400 or above, since getInputStream throws for it.
	 * Connect and read each time out after 10000 ms.
	 */
	public static InputStream postJson(Context context, String url, String jsondata) {
		try {
			URL urlserver = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) urlserver
				      .openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Accept",
			        "application/vnd.tosslab.jandi-v2+json");
			connection.setRequestProperty("Content-Type",
			        "application/json;charset=UTF-8");
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			OutputStream os = connection.getOutputStream();

			byte[] postData = jsondata.toString()
			        .getBytes("UTF-8");
			os.write(postData);
			os.flush();
			return connection.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Does network I/O on the calling thread, which Android forbids on the main thread, so it is
	 * reached through SendLogTask; failures are only printed.
	 */
	public static void sendLog(Context context, String message)
	{
		String teamid = "YOUR_TEAM_ID";
		String topicid = "YOUR_WEBHOOK_TOKEN";
		String bodymessage;
		// The system property jandi.webhook.url points the log at another receiver.
		String url = System.getProperty("jandi.webhook.url", "https://wh.jandi.com/connect-api/webhook/" + teamid + "/" + topicid);
		
		try {
			JSONObject json = new JSONObject();  
			JSONArray connectInfo = new JSONArray();

			{
				PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				int verCode = pinfo.versionCode;
			    String version = pinfo.versionName;
				
				SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				long time = System.currentTimeMillis();
				Date date = new Date(time);
				String strNow = sdfNow.format(date);
				
				// A link with the device model as its text, then codename, release, time and
				// version: versionName "1.2" with versionCode 12 ends the line with " AppVersion :
				// 1.2(12)".
				bodymessage = "[[" + android.os.Build.MODEL + "]](http://pdadb.net/index.php?m=device&s=list&search_exp="+Util.urlEncoding(android.os.Build.MODEL, "utf-8")+") " + android.os.Build.VERSION.CODENAME + " " + android.os.Build.VERSION.RELEASE + " " + strNow + String.format(" AppVersion : %s(%d)", version, verCode);
				json.put("body", bodymessage);
			}

			JSONObject note = new JSONObject();
			note.put("title", "Notes");
			note.put("description", message);
			connectInfo.put(note);
	        
			// The posted JSON is {"body": ..., "connectInfo": [{"title": "Notes", "description":
			// message}]}.
			json.put("connectInfo", connectInfo);

			String debugstr = ""; 
			debugstr += json.toString();
			InputStream input = postJson(context, url, json.toString());
			String out;
			if (input != null) {
				out = "log send complete " + Util.convert_stream_to_string(input);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Static, so it holds the context passed in instead of an outer instance.
	 */
	public static class SendLogTask extends AsyncTask<Void,Integer,Void> {
		public Context context;
		public String message;
		public boolean exitAfter;
		
        @Override
        public Void doInBackground(Void... params) {
            sendLog(context, message);
            return null;
        }
		
		public SendLogTask(Context context, String message, boolean exitAfter)
		{
			this.context = context;
			this.message = message;
			this.exitAfter = exitAfter;
		}
		
        @Override
        public void onPostExecute(Void result){
            super.onPostExecute(result);
            // With exitAfter set, the process is killed once sending is done, on the main thread.
            if (exitAfter) {
				int pid = android.os.Process.myPid();
				android.os.Process.killProcess(pid );
            }
        }
	}
	
}
