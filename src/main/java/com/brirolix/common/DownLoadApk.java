/*
 * A download always returns to the UI thread when it ends: a saved file goes to the installer
 * through a VIEW intent, and any IO or HTTP failure becomes a toast. getApkFile is the one place
 * that turns a name into a file, so Download writes to the same path that InstallGame opens.
 * InstallGame records its argument in m_strLastInstallApp. GetAppVersion stores its lookup, and
 * GetAppVersionRt returns it afterwards.
 */
package com.brirolix.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads, installs and removes other games for AndroidApi's handler. An APK given as a URL
 * stands in the app's external files folder under the URL's last path segment.
 */
class DownLoadApk {
	private static final String LOG_TAG = "DownLoadApk";
	public static String m_strLastInstallApp = "";
	private static String m_strAppVersion = "";

	private static File getApkFile(String strApk, Activity activity) {
		if (strApk.contains("://")) {
			return new File(activity.getExternalFilesDir(null), Uri.parse(strApk).getLastPathSegment());
		}
		return new File(strApk);
	}

	/**
	 * Shows the progress while a background thread saves the file, then installs it on the main
	 * thread.
	 */
	static void Download(final String strUrl, String strTitle, final Activity activity) {
		final ProgressDialog dlg = new ProgressDialog(activity);
		dlg.setTitle(strTitle);
		dlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The user cannot cancel the dialog, so it stays up until the worker's UI-thread callback
		// dismisses it.
		dlg.setCancelable(false);
		dlg.show();
		new Thread() {
			public void run() {
				boolean bOk = false;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
					// A status other than 200 goes to the same catch as a network error, so the
					// user sees the failure toast and no install starts.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new IOException("HTTP " + conn.getResponseCode());
					}
					dlg.setMax(conn.getContentLength());
					try (InputStream in = conn.getInputStream();
							OutputStream out = new FileOutputStream(getApkFile(strUrl, activity))) {
						byte[] buf = new byte[8192];
						int n;
						while ((n = in.read(buf)) > 0) {
							out.write(buf, 0, n);
							dlg.incrementProgressBy(n);
						}
					}
					bOk = true;
				} catch (IOException e) {
					Log.e(LOG_TAG, "Download " + strUrl, e);
				}
				final boolean bDone = bOk;
				activity.runOnUiThread(new Runnable() {
					public void run() {
						dlg.dismiss();
						if (bDone) {
							InstallGame(strUrl, activity);
						} else {
							Toast.makeText(activity, "下载失败，请检查网络后重试", Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		}.start();
	}

	static void InstallGame(String strApk, Activity activity) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(getApkFile(strApk, activity)), "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Kept in the public field so other code can tell which APK was last sent to the
		// installer.
		m_strLastInstallApp = strApk;
		activity.startActivity(intent);
	}

	static void DeleteGame(String strPackageName, Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + strPackageName)));
	}

	static void GetAppVersion(Activity activity, String strPackageName) {
		try {
			// An unknown package leaves an empty version instead of the previous package's value.
			m_strAppVersion = activity.getPackageManager().getPackageInfo(strPackageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			m_strAppVersion = "";
		}
	}

	static String GetAppVersionRt() {
		return m_strAppVersion;
	}
}
