package com.peldavo.nplayer.media;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.webkit.CookieSyncManager;

import org.apache.commons.io.FileUtils;

import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.net.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * nPlayerSDK를 사용하기 위한 초기화 기능을 제공한다. 라이브러리 초기화를 위해서는 {@link MediaPlayer#initLibrary(Context, String, byte[])}를
 * 호출야 한다.
 *
 */
public class nPlayerSDK {
	/**
	 * 초기화에 성공하였는지 여부
	 */
	public static boolean initialized = false;
	/**
	 * A default codec library loaded flag
	 */
	public static boolean defalutCodecLibraryLoaded = true;

	/**
	 * 내장 플레이어만 지원되는지 여부
	 */
	public static boolean isOnlyEmbeddedPlayerSupported() {
		// Below API 14 the embedded player is the only option whatever loaded; on newer devices
		// the answer follows the codec library flag set during init.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			return true;

		if (isHuaweiDeviceCheck())
			return true;

		// The flag starts true and is cleared only when loading the version-specific codec library
		// throws UnsatisfiedLinkError in one of the init methods.
		return !defalutCodecLibraryLoaded;
	}

	public static boolean isHuaweiDeviceCheck() {
		return false;
	}

	/**
	 * 디코더 라이브러리를 초기화 한다.
	 *
	 * @param context
	 *            안드로이드 환경에 대한 정보를 얻기 위해 사용된다.
	 * @param strExternalFFmpegPath
	 *            외부 ffmpeg 라이브러리 경로
	 * @return DTS 디코더 초기화가 성공하면 true를 반환하고 실패하면 false를 반환한다.
	 */
	public static boolean init(Context context, String strExternalFFmpegPath) {
		// Repeated calls return true at once, without reloading libraries, restarting the HTTP
		// server or reinstalling the DTS license.
		if (initialized)
			return true;

		// Libraries are loaded dependencies first. Older Android linkers do not search the app
		// library directory for dependencies, so moving one before a library it links against can
		// throw UnsatisfiedLinkError.
		System.loadLibrary("c++_shared");
		System.loadLibrary("openssl");
		System.loadLibrary("nplayer.util");

		if (strExternalFFmpegPath != null &&
				strExternalFFmpegPath.length() > 0) {
			// An ffmpeg outside the app files directory is copied to "<filesDir>/libffmpeg.so" and
			// that path is used from here on. If the copy throws, the exception is only printed
			// and the new path is still used.
			if (strExternalFFmpegPath.startsWith(context.getFilesDir().getPath()) == false) {
				String newFilePath = String.format("%s/%s",
						context.getFilesDir().getPath(), "libffmpeg.so");
				try {
					FileUtils.copyFile(new File(strExternalFFmpegPath), new File(newFilePath));
				} catch (IOException e) {
					e.printStackTrace();
				}
				strExternalFFmpegPath = newFilePath;
			}
		}

		// Null asks for the bundled build's version. The external file is loaded only when both
		// version strings are equal; otherwise the bundled ffmpeg is used. Null or empty paths
		// skip the comparison.
		if (strExternalFFmpegPath != null && strExternalFFmpegPath.length() > 0) {
			String strCurFFmpegVersion = Utility.getFFmepgVersionNative(null);
			String strNewFFmpegVersion = Utility.getFFmepgVersionNative(strExternalFFmpegPath);

			if (strCurFFmpegVersion.equals(strNewFFmpegVersion))
				System.load(strExternalFFmpegPath);
			else
				System.loadLibrary("ffmpeg");
		} else {
			System.loadLibrary("ffmpeg");
		}
		System.loadLibrary("fribidi");
		System.loadLibrary("sonic");
		System.loadLibrary("rtmp");
		System.loadLibrary("iconv");
		System.loadLibrary("cifs");
		System.loadLibrary("boost");
		System.loadLibrary("charsetdetect");
		System.loadLibrary("nfs");
		System.loadLibrary("uuid");
		System.loadLibrary("nplayer.core");
		System.loadLibrary("nplayer.net");
		System.loadLibrary("nplayer.media.core");

		// Here nplayer.media.android is inside the try as well. Its absence clears the flag
		// instead of failing init.
		try {
			System.loadLibrary("nplayer.media.android");

			// At most one version-specific library is loaded, chosen by API level up to 19. API 20
			// and above load none and leave the flag true.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) { // Android 2.3
				System.loadLibrary("nplayer.media.codec.9");
			} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) { // Android 4.0
				System.loadLibrary("nplayer.media.codec.14");
			} else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) // Android 4.1
				System.loadLibrary("mediacodec.16");
			else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) // Android 4.2
				System.loadLibrary("mediacodec.17");
			else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) // Android 4.3
				System.loadLibrary("mediacodec.18");
			else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) // Android 4.4
				System.loadLibrary("mediacodec.19");
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
			defalutCodecLibraryLoaded = false;
		}

		System.loadLibrary("nplayer");

		NewinMediaPlayer.initLibNative(context);

		// On API levels below 21, CookieSyncManager must be created before cookies are synced.
		// Lollipop and later do not need it.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			CookieSyncManager.createInstance(context);

		HttpServer.sharedServer().init(0);

		// Start only when the shared server is not already running, so a second init after
		// release() does not start it twice.
		if (!HttpServer.sharedServer().isRunning())
			HttpServer.sharedServer().start();

		// This is set before the DTS license install, so a false result below still leaves the SDK
		// marked initialized, and later calls return true.
		initialized = true;

		return initializeDTSDecoder(context);
	}

	/**
	 * 디코더 라이브러리를 초기화 한다.
	 * 기본 경로의 libffmpeg.so를 사용한다.
	 * @param context
	 *            안드로이드 환경에 대한 정보를 얻기 위해 사용된다.
	 * @return DTS 디코더 초기화가 성공하면 true를 반환하고 실패하면 false를 반환한다.
	 */
	public static boolean init(Context context) {
		return init(context, null);
	}

	/**
	 * 디코더 라이브러리를 초기화 한다.
	 *
	 * 디코더 초기화를 위한 라이센스 파일도 설정한다.
	 * 안드에서는 assets 폴더 하위에 라이센스 파일을 저장해야한다.
	 * 
	 * @param context
	 *            안드로이드 환경에 대한 정보를 얻기 위해 사용된다.
	 * @param ffmpegPath
	 *            {@link MediaPlayer#initLibrary(Context, String, byte[])}에 전달되는 경로
	 * @param licensePath
	 *            라이브러리 초기화를 위해 사용되는 assets 내 라이센스 파일 경로, 라이선스 유효성 검사를 위해 사용된다.
	 * @return 라이브러리 초기화가 성공하거나 이미 초기화된 뒤이면 true를 반환한다. 라이센스 파일을 열 수 없거나
	 *         라이브러리 초기화에 실패하면 Exception이 발생한다.
	 */
	public static boolean init(Context context, String ffmpegPath, String licensePath) throws Exception {
		// The license asset is checked before any native library loads, so a missing file throws
		// before any native state exists.
		if (initialized) // 이미 초기화 되었다.
			return true;

		AssetManager mgr = context.getAssets();
		try {
			// 라이센스 파일이 없으면 여기서 에러가 발생함
			mgr.open(licensePath);
		} catch (IOException e) {
			e.printStackTrace();
			initialized = false;
			throw new Exception();
		}

		System.loadLibrary("c++_shared");
		System.loadLibrary("openssl");
		System.loadLibrary("ffmpeg");
		System.loadLibrary("fribidi");
		System.loadLibrary("sonic");
		System.loadLibrary("rtmp");
		System.loadLibrary("iconv");
		System.loadLibrary("cifs");
		System.loadLibrary("boost");
		System.loadLibrary("charsetdetect");
		System.loadLibrary("nfs");
		try {
			System.loadLibrary("cdncore");
		} catch (UnsatisfiedLinkError e) { } // 기본 Library에는 없을 수 있다.
		System.loadLibrary("uuid");
		System.loadLibrary("nplayer.core");
		System.loadLibrary("nplayer.net");
		System.loadLibrary("nplayer.media.core");
		// Unlike the two-argument init, this load is outside the try, so a missing
		// nplayer.media.android throws out of init.
		System.loadLibrary("nplayer.media.android");

		try {
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
				// Android 2.3
				System.loadLibrary("nplayer.media.codec.9");
			} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				// Android 4.0
				System.loadLibrary("nplayer.media.codec.14");
			} else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) // Android 4.1
				System.loadLibrary("mediacodec.16");
			else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) // Android 4.2
				System.loadLibrary("mediacodec.17");
			else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) // Android 4.3
				System.loadLibrary("mediacodec.18");
			else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) // Android 4.4
				System.loadLibrary("mediacodec.19");
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
			defalutCodecLibraryLoaded = false;
		}

		System.loadLibrary("nplayer");

		NewinMediaPlayer.initLibNative(context);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			CookieSyncManager.createInstance(context);

		HttpServer.sharedServer().init(0);

		if (!HttpServer.sharedServer().isRunning())
			HttpServer.sharedServer().start();

		// If initLibrary returns false or reading fails, init throws and initialized stays false.
		// Libraries already loaded and the HTTP server already started stay as they are.
		try {
			InputStream istream = mgr.open(licensePath);
			int size = istream.available();
			byte[] buffer = new byte[size];
			istream.read(buffer, 0, size);

			// 라이브러리 초기화
			if (!MediaPlayer.initLibrary(context, ffmpegPath, buffer)) {
				initialized = false;
				throw new Exception();
			}
		} catch (IOException e) {
			e.printStackTrace();
			initialized = false;
			throw new Exception();
		}

		initialized = true;

		String strIDInfo = String.format("nPlayerSDK Init successed : %s", context.getPackageName());

		return true;
	}

	/**
	 * Same steps as the three-argument init, but ffmpeg comes from the package lib directory. The
	 * DTS license is not installed here.
	 */
	public static boolean initVFPv3D16(
						   Context context,
						   String ffmpegPath,
						   String licensePath,
						   String strPackageName) throws Exception {
		if (initialized) // 이미 초기화 되었다.
			return true;

		AssetManager mgr = context.getAssets();
		try {
			// 라이센스 파일이 없으면 여기서 에러가 발생함
			mgr.open(licensePath);
		} catch (IOException e) {
			e.printStackTrace();
			initialized = false;
			throw new Exception();
		}

		System.loadLibrary("c++_shared");
		System.loadLibrary("openssl");

		// For package "pkg" this loads "/data/data/pkg/lib/libffmpeg.so".
		String strDirPackageName = "/data/data/" + strPackageName + "/lib/";
		System.load(strDirPackageName + "libffmpeg.so");

		System.loadLibrary("fribidi");
		System.loadLibrary("sonic");
		System.loadLibrary("rtmp");
		System.loadLibrary("iconv");
		System.loadLibrary("cifs");
		System.loadLibrary("boost");
		System.loadLibrary("charsetdetect");
		System.loadLibrary("nfs");
		try {
			System.loadLibrary("cdncore");
		} catch (UnsatisfiedLinkError e) { } // 기본 Library에는 없을 수 있다.
		System.loadLibrary("uuid");
		System.loadLibrary("nplayer.core");
		System.loadLibrary("nplayer.net");
		System.loadLibrary("nplayer.media.core");
		System.loadLibrary("nplayer.media.android");

		try {
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
				// Android 2.3
				System.loadLibrary("nplayer.media.codec.9");
			} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				// Android 4.0
				System.loadLibrary("nplayer.media.codec.14");
			} else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) // Android 4.1
				System.loadLibrary("mediacodec.16");
			else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) // Android 4.2
				System.loadLibrary("mediacodec.17");
			else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) // Android 4.3
				System.loadLibrary("mediacodec.18");
			else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) // Android 4.4
				System.loadLibrary("mediacodec.19");
		} catch (UnsatisfiedLinkError e) {
			defalutCodecLibraryLoaded = false;
		}

		System.loadLibrary("nplayer");

		NewinMediaPlayer.initLibNative(context);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			CookieSyncManager.createInstance(context);

		HttpServer.sharedServer().init(0);

		if (!HttpServer.sharedServer().isRunning())
			HttpServer.sharedServer().start();

		try {
			InputStream istream = mgr.open(licensePath);
			int size = istream.available();
			byte[] buffer = new byte[size];
			istream.read(buffer, 0, size);

			// 라이브러리 초기화
			if (!MediaPlayer.initLibrary(context, ffmpegPath, buffer)) {
				initialized = false;
				throw new Exception();
			}
		} catch (IOException e) {
			e.printStackTrace();
			initialized = false;
			throw new Exception();
		}

		initialized = true;

		return true;
	}

	/**
	 * Same steps as initVFPv3D16, but ffmpeg is loaded from the given path. System.load needs an
	 * absolute path, or it throws UnsatisfiedLinkError.
	 */
	public static boolean initVFPv3D16Path(
						   Context context,
						   String ffmpegPath,
						   String licensePath,
						   String strExactFFmpegPath) throws Exception {
		if (initialized) // 이미 초기화 되었다.
			return true;

		AssetManager mgr = context.getAssets();
		try {
			// 라이센스 파일이 없으면 여기서 에러가 발생함
			mgr.open(licensePath);
		} catch (IOException e) {
			e.printStackTrace();
			initialized = false;
			throw new Exception();
		}

		System.loadLibrary("c++_shared");
		System.loadLibrary("openssl");

		System.load(strExactFFmpegPath);

		System.loadLibrary("fribidi");
		System.loadLibrary("sonic");
		System.loadLibrary("rtmp");
		System.loadLibrary("iconv");
		System.loadLibrary("cifs");
		System.loadLibrary("boost");
		System.loadLibrary("charsetdetect");
		System.loadLibrary("nfs");
		try {
			System.loadLibrary("cdncore");
		} catch (UnsatisfiedLinkError e) { } // 기본 Library에는 없을 수 있다.
		System.loadLibrary("uuid");
		System.loadLibrary("nplayer.core");
		System.loadLibrary("nplayer.net");
		System.loadLibrary("nplayer.media.core");
		System.loadLibrary("nplayer.media.android");

		try {
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
				// Android 2.3
				System.loadLibrary("nplayer.media.codec.9");
			} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				// Android 4.0
				System.loadLibrary("nplayer.media.codec.14");
			} else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) // Android 4.1
				System.loadLibrary("mediacodec.16");
			else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) // Android 4.2
				System.loadLibrary("mediacodec.17");
			else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) // Android 4.3
				System.loadLibrary("mediacodec.18");
			else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) // Android 4.4
				System.loadLibrary("mediacodec.19");
		} catch (UnsatisfiedLinkError e) {
			defalutCodecLibraryLoaded = false;
		}

		System.loadLibrary("nplayer");

		NewinMediaPlayer.initLibNative(context);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			CookieSyncManager.createInstance(context);

		HttpServer.sharedServer().init(0);

		if (!HttpServer.sharedServer().isRunning())
			HttpServer.sharedServer().start();

		try {
			InputStream istream = mgr.open(licensePath);
			int size = istream.available();
			byte[] buffer = new byte[size];
			istream.read(buffer, 0, size);

			// 라이브러리 초기화
			if (!MediaPlayer.initLibrary(context, ffmpegPath, buffer)) {
				initialized = false;
				throw new Exception();
			}
		} catch (IOException e) {
			e.printStackTrace();
			initialized = false;
			throw new Exception();
		}

		initialized = true;

		return true;
	}
	/**
	 * dts 디코더 초기화를 위해 초기화 라이브러리 이후에 호출해야 한다.
	 * dts 디코딩을 사용 할 때는 라이브러리 초기화 init 메소드 이후에 항상 이 메소드를 호출해야만 한다.
	 * @param context context
	 * @return 초기화 성공 완료면 true, 실패면 false 반환
	 */
	public static boolean initializeDTSDecoder(Context context) {
		// Reads the raw dts_decoder resource and hands it to the native license install. An
		// IOException gives false and does not change initialized.
		InputStream is = null;
		try
		{
			is = context.getResources().openRawResource(R.raw.dts_decoder);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer, 0, size);

			boolean bInstalledLicenseForDTS = MediaPlayer.installDTSDecoderLicense(buffer);
			return bInstalledLicenseForDTS;
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * 디코더 라이브러리 초기화 성공 여부를 반환한다.
	 */
	public static boolean isLibInitSuccessed() {
		return initialized;
	}

	/**
	 * 디코딩 라이브러리 해제
	 */
	public static void release() {
		// The HTTP server is stopped only below API 14; on newer devices it keeps running.
		// initialized is cleared either way, so the next init runs again.
		if (initialized) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				HttpServer.sharedServer().stop();
		}

		initialized = false;
	}
}
