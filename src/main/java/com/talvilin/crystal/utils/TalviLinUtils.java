/*
 * A lazily created helper singleton that the SDK classes use for logging, UI-thread dialogs and
 * toasts, MD5 and Base64 text helpers, and device queries. Nearly every method reaches
 * TalviLinActivity.getInstance(), so that activity must already exist, and getSign returns ""
 * until loadSign has run.
 */
package com.talvilin.crystal.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.talvilin.crystal.configuration.TalviLinConfig;
import com.talvilin.google.masterasnov.TalviLinActivity;

import java.io.File;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TalviLinUtils {
	public static final String TAG = "TalviLin";
	/**
	 * One fixed charset for hashing and both Base64 directions, so results do not depend on the
	 * device's default encoding.
	 */
	private static final Charset UTF_8 = Charset.forName("UTF-8");
	private static TalviLinUtils instance = null;
	/**
	 * Cached MD5 of the signing certificate; stays "" until loadSign succeeds.
	 */
	private String sign = "";

	public static TalviLinUtils getInstance() {
		if (instance == null) {
			instance = new TalviLinUtils();
		}
		return instance;
	}

	public int getAndroidSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	public void setFullScreen() {
		TalviLinActivity.getInstance().getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
	}

	// 只在调试开关打开时输出
	public void printf(String msg) {
		// The switch is read on every call, so setting Game_Is_Debug later turns logging on from
		// then on without a restart.
		if (TalviLinConfig.Game_Is_Debug) {
			Log.d(TAG, msg);
		}
	}

	/**
	 * Errors are always logged, whatever the debug switch says.
	 */
	public void DebugErrorLog(String msg) {
		Log.e(TAG, msg);
	}

	public void DownloadStateChanged() {
		Log.i(TAG, "Game_Is_Debug = " + TalviLinConfig.Game_Is_Debug);
	}

	public void alert(final String msg) {
		final Activity activity = TalviLinActivity.getInstance();
		// Dialogs must be built on the UI thread; runOnUiThread posts the work when called from
		// another thread, such as Unity's, and runs it at once when already on the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The OK button has a null listener, so tapping it only dismisses the dialog.
				new AlertDialog.Builder(activity).setMessage(msg).setPositiveButton(android.R.string.ok, null).show();
			}
		});
	}

	public void showToast(final String msg) {
		final Activity activity = TalviLinActivity.getInstance();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public boolean fileIsExists(String path, boolean isDirectory) {
		File file = new File(path);
		// With isDirectory false any existing file or directory counts; with true the path must
		// also be a directory.
		return file.exists() && (!isDirectory || file.isDirectory());
	}

	// 读取本应用签名证书, 保存其 MD5
	public void loadSign() {
		Context context = TalviLinActivity.getInstance();
		try {
			Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES).signatures;
			// Only the first signature is hashed; with none, sign keeps its earlier value.
			if (signatures != null && signatures.length > 0) {
				sign = md5Hex(signatures[0].toByteArray());
			}
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package leaves sign unchanged and is only logged.
			DebugErrorLog("loadSign() " + e);
		}
	}

	public String getSign() {
		return sign;
	}

	public String getMD5Str(String str) {
		return md5Hex(str.getBytes(UTF_8));
	}

	private String md5Hex(byte[] bytes) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
				// b & 0xff turns the signed byte into 0..255 so %02x always writes two digits:
				// byte -1 becomes "ff" and 10 becomes "0a", and a 16-byte digest gives 32
				// characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this path is not expected; it is rethrown
			// unchecked so callers need no catch.
			throw new IllegalStateException(e);
		}
	}

	// encode 为 true 时 Base64 编码, 否则解码
	public String base64(String text, boolean encode) {
		if (encode) {
			// NO_WRAP puts the result on one line with no line breaks, so it can go into a single
			// message.
			return Base64.encodeToString(text.getBytes(UTF_8), Base64.NO_WRAP);
		}
		// Invalid Base64 input makes Base64.decode throw IllegalArgumentException.
		return new String(Base64.decode(text, Base64.NO_WRAP), UTF_8);
	}

	public String getOpenUDID() {
		return TalviLinOpenUDIDManager.getOpenUDID();
	}

	/**
	 * A fresh MemoryInfo is filled on each call, so both memory queries report the moment they
	 * run.
	 */
	private ActivityManager.MemoryInfo memoryInfo() {
		ActivityManager am = (ActivityManager) TalviLinActivity.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi;
	}

	public String getAvailMemory() {
		// formatFileSize turns the byte count into a short readable size with a unit, such as "512
		// MB".
		return Formatter.formatFileSize(TalviLinActivity.getInstance(), memoryInfo().availMem);
	}

	public String getTotalMemory() {
		return Formatter.formatFileSize(TalviLinActivity.getInstance(), memoryInfo().totalMem);
	}

	public String getSDAvailableSize() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Available blocks times block size gives the free bytes as a long: 1000 blocks of 4096
		// bytes give 4096000 bytes before formatting.
		return Formatter.formatFileSize(TalviLinActivity.getInstance(), stat.getAvailableBlocksLong() * stat.getBlockSizeLong());
	}
}
