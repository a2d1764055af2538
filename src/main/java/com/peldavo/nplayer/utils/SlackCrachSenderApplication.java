/*
 * Saves the stack trace of an uncaught exception to a private file and, on the next launch while
 * Wi-Fi is connected or connecting, posts it to an incoming webhook as a form-encoded JSON
 * payload. onCreate installs SlackCrashHandler, which writes log.txt and then forwards the crash
 * to the previously installed handler. On a later start onCreate reads and deletes the file and
 * starts SlackSendLogTask. That task builds the message in the background and sends it through
 * postForm, an Apache HttpClient POST that carries WebView cookies both ways.
 */
package com.peldavo.nplayer.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlackCrachSenderApplication extends Application {
	public SlackCrashHandler crashHandler = new SlackCrashHandler();
	/**
	 * Set in onCreate from the default handler present before this one; SlackCrashHandler forwards
	 * each crash to it after writing the log.
	 */
	public Thread.UncaughtExceptionHandler previousHandler;
	
	// Stores the stack trace in log.txt so it can be sent on the next start.
	public class SlackCrashHandler implements Thread.UncaughtExceptionHandler
	{

		@SuppressWarnings("deprecation")
		public void uncaughtException(Thread t, Throwable e) {
			try {
				// MODE_PRIVATE truncates the file, so a second crash before a sending start
				// replaces the first trace.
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
		// Installing the handler before super.onCreate means a crash in the remainder of this
		// method is logged as well.
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);
		
		
	    super.onCreate();
	    
	    ConnectivityManager conManager = (ConnectivityManager)this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo mWifi = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		
		// A stored crash log is only sent over Wi-Fi.
		if (mWifi != null && mWifi.isConnectedOrConnecting() == true) {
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
		    // A missing or empty log leaves ret empty and nothing is sent; exitAfter false keeps
		    // the process alive.
		    if (ret != null && ret.length() > 0)
		    	new SlackSendLogTask(ret, false).execute();
		}
	}
	
	/**
	 * Walks the cause chain until getCause returns null, printing each throwable's full trace in
	 * turn into one string.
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
	 * Posts keyvalues as a UTF-8 form-encoded body and returns the response entity stream. It
	 * returns null when the encoding is unsupported, when the response has no entity, or when any
	 * request step throws. Pair order follows HashMap key iteration, which is unspecified.
	 */
	public static InputStream postForm(Context context, String url, HashMap<String, String> keyvalues, String cookie) {
		HttpPost request = new HttpPost(url);
		List<NameValuePair>  list = new Vector<NameValuePair>();
		for(String key: keyvalues.keySet()) {
			String value = keyvalues.get(key);
			NameValuePair pair = new BasicNameValuePair(key, value);
	        list.add(pair);
		}
		try {
            request.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            return null;
        }
		DefaultHttpClient client = new DefaultHttpClient();
		String domain = null;
		try {
			// A URL that URI cannot parse leaves domain null, and the request goes out without a
			// Cookie header.
			URI uri = new URI(url);
			domain = uri.getHost();
		}
		catch (Exception e) {
			domain = null;
		}
		// Sends the WebView cookies stored for this host.
		if (domain != null) {
			CookieSyncManager.createInstance(context);
			CookieManager cookieManager = CookieManager.getInstance();
			String cookiex = cookieManager.getCookie(domain);
			CookieSyncManager.getInstance().sync();
			if (cookiex != null && cookiex.length() > 0) {
				request.setHeader("Cookie", cookiex);
			}
		}
		
		HttpParams params = client.getParams();
		// Connection and socket read timeouts are 5000 ms each.
		HttpConnectionParams.setConnectionTimeout(params, 5000);
		HttpConnectionParams.setSoTimeout(params, 5000);
		
		HttpResponse response;
        try {
            response = client.execute(request);
            
            if (response.getEntity() != null) {
                // Copies the received cookies back to the WebView cookie store.
                List<Cookie> cookies = client.getCookieStore().getCookies();
                if (cookies != null && !cookies.isEmpty()) {
                	CookieSyncManager.createInstance(context);
                	CookieManager cm = CookieManager.getInstance();
                	for (Cookie cookiex: cookies) {
                		// Rebuilds a header-style string per cookie, stored under the cookie's own
                		// domain: name sid, value abc and path / give "sid=abc; path=/".
                		String cookieString = cookiex.getName() + "=" + cookiex.getValue() + "; path=" + cookiex.getPath();
                		cm.setCookie(cookiex.getDomain(), cookieString);
                		CookieSyncManager.getInstance().sync();
                	}
                }
                return response.getEntity().getContent();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return null;
	}
	
	/**
	 * An inner class, so it reads the package manager and application context of the enclosing
	 * Application. It must be started through execute so the network call happens off the main
	 * thread.
	 */
	public class SlackSendLogTask extends AsyncTask<Void,Integer,Void> {
		public String message;
		public boolean exitAfter;
		
        @Override
        public Void doInBackground(Void... params) {
            
            String teamid = "YOUR_TEAM_ID";
    		String topicid = "YOUR_WEBHOOK_TOKEN";
    		// The system property slack.webhook.url points the log at another receiver.
    		String url = System.getProperty("slack.webhook.url", "https://hooks.slack.com/services/" + teamid + "/" + topicid);
    		
    		try {
    			JSONObject json = new JSONObject();  
    			JSONArray connectInfo = new JSONArray();

    			{
    				PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
    				int verCode = pinfo.versionCode;
    			    String version = pinfo.versionName;
    				
    				SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    				long time = System.currentTimeMillis();
    				Date date = new Date(time);
    				String strNow = sdfNow.format(date);
    				
    				JSONObject attachment = new JSONObject();
        		    // Uses angle-bracket link markup with the device model as the link text,
        		    // followed by codename, release, the time and " AppVersion : name(code)".
        		    String pretextx = "<http://pdadb.net/index.php?m=search&quick=1&exp="+android.os.Build.MODEL+"|" + android.os.Build.MODEL + "> " + android.os.Build.VERSION.CODENAME + " " + android.os.Build.VERSION.RELEASE + " " + strNow + String.format(" AppVersion : %s(%d)", version, verCode);

    				attachment.put("pretext", pretextx);
    				JSONObject note = new JSONObject();
    				note.put("title", "Notes");
    				note.put("value", message);
    				note.put("short", false);
    				JSONArray fields = new JSONArray();
    				fields.put(note);
    				attachment.put("fields", fields);
    				
    				connectInfo.put(attachment);
    			}
    	        
    			// The resulting JSON is {"attachments": [{"pretext": ..., "fields": [{"title":
    			// "Notes", "value": message, "short": false}]}]}.
    			json.put("attachments", connectInfo);
    			String debugstr = ""; 
    			debugstr += json.toString();
    			
    			HashMap<String, String> formParams = new HashMap<String, String>();
    			// The webhook receives the JSON as the value of a single form field named payload,
    			// not as a raw JSON body.
    			formParams.put("payload", json.toString());
    			
    			InputStream input = postForm(getApplicationContext(), url, formParams, null);
    			String out;
    			if (input != null) {
    				out = "log send complete " + Util.convert_stream_to_string(input);
    			}
    		} catch (JSONException e) {
    			e.printStackTrace();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		
            return null;
        }
		
		public SlackSendLogTask(String message, boolean exitAfter)
		{
			this.message = message;
			this.exitAfter = exitAfter;
		}
		
        @Override
        public void onPostExecute(Void result){
            super.onPostExecute(result);
            // When exitAfter is true, the app's own process is killed after the send, on the main
            // thread.
            if (exitAfter) {
				int pid = android.os.Process.myPid();
				android.os.Process.killProcess(pid );
            }
        }
	}
	
}
