/*
 * Opens HTTP or HTTPS connections for a URL and checks the CPU's floating-point features. For
 * https, openConnection calls initSslContext to install a new process-wide default TLS socket
 * factory, then attaches hostnameVerifier, which defers to the platform default verifier; http
 * connections skip both steps. hasVfpCpu decides from a fresh CpuInfo's abi and features strings.
 */
package app.player;

import android.util.Log;

import app.selriza.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class ConnectionHelper
{
	public static HttpURLConnection openConnection(URL url)
	{
		HttpURLConnection conn = null;
		try
		{
			Logger.info("getHttpSetURLConnection=="+url.toString());
			// The scheme comparison ignores case, so HTTPS also takes this branch.
			if(url.getProtocol().toLowerCase().equals("https"))
			{
				initSslContext();
				conn = (HttpsURLConnection) url.openConnection();
				((HttpsURLConnection) conn).setHostnameVerifier(hostnameVerifier);
				Logger.info("getHttpSetURLConnection=this is Https="+url.toString());

			}
			else
			{

				conn = (HttpURLConnection) url.openConnection();
				Logger.info("getHttpSetURLConnection=this is Http="+url.toString());

			}
		}
		catch (IOException e)
		{
			// On IOException the connection stays null and null is returned, so callers must check
			// for it.
			e.printStackTrace();
		}
		return conn;
	}
	
	
	public static final HostnameVerifier hostnameVerifier = new HostnameVerifier()
	{
		@Override
		public boolean verify(String hostname,SSLSession session) {
			boolean result=HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname,session);
			Logger.debug("Orsen verify : "+ result);
			return result;
		}
	};

	/**
	 * True only for a non-x86 ABI whose features include vfpv3d16. A neon-only CPU, an x86 ABI, or
	 * any exception gives false; an exception occurs, for example, when features stays null
	 * because /proc/cpuinfo has no Features line.
	 */
	public static boolean hasVfpCpu()
	{
		try
		{
			app.player.CpuInfo cpu = new app.player.CpuInfo();
			
			if(cpu.abi.contains("x86"))
			{
				return false;
			}
			if(cpu.features.indexOf("vfpv3d16") == -1 && cpu.features.indexOf("neon") > -1)
			{
				Log.d("duks", "neon cpu load");
				return false;
			}
			if(cpu.features.indexOf("vfpv3d16") > -1)
			{
				Log.d("duks", "vfpv3d16 cpu ");
				return true;
			}			
		}
		catch(Exception e)
		{
		}	
		return false;
	}
	
	public static void initSslContext()
	{
		// Install a TLS context that uses the platform's default trust managers
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection
					.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
