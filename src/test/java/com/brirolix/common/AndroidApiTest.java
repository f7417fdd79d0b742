/*
 * Robolectric tests that drive AndroidApi's static entry points against a started client activity.
 * They check the visible effects: returned strings, dialogs and toasts, started intents, written
 * files and process state. Work posted to the main looper runs only when idle() drains it, so most
 * calls are followed by idle() before any check. Background work such as the download thread is
 * waited for by polling or by TestSupport.waitForStartedActivity. Static fields of AndroidApi and
 * Build changed by reflection are put back in finally blocks.
 */
package com.brirolix.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.brirolix.tdk.TestSupport;
import com.sun.net.httpserver.HttpServer;
import com.testin.agent.TestinAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** Calls AndroidApi's static methods as the game's native code does. */
@RunWith(RobolectricTestRunner.class)
public class AndroidApiTest {
	/**
	 * Only compared with what the shadow WebView records, so no server is needed at this address.
	 */
	private static final String URL = "http://127.0.0.1/a";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Activity activity;

	@Before
	public void setUp() {
		activity = TestSupport.startClient();
	}

	/**
	 * Runs the main looper's queued tasks, so handler messages posted by AndroidApi take effect
	 * before the assertions that follow.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Takes the oldest intent the activity has started and not yet consumed, or null when there is
	 * none.
	 */
	private Intent next() {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void telephonyAndNetworkStatus() {
		ShadowTelephonyManager tm = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
		// Each pair is a SIM operator code and the name getNetWorkOperator must return; the last
		// code is outside the known set and must come back unchanged.
		String[][] operators = {{"46000", "CMCC"}, {"46002", "CMCC"}, {"46007", "CMCC"}, {"46001", "CUCC"}, {"46003", "CT"}, {"31026", "31026"}};
		for (String[] op : operators) {
			tm.setSimOperator(op[0]);
			assertEquals(op[1], AndroidApi.getNetWorkOperator());
		}
		// The 33-character device id must be cut to its first 30 characters.
		tm.setDeviceId("123456789012345678901234567890ABC");
		assertEquals("123456789012345678901234567890", AndroidApi.getIMEI());
		// A +86 prefix is stripped and the 11-digit number kept; a 10-digit number, with or
		// without the prefix, must give an empty string.
		String[][] phones = {{"+8613800138000", "13800138000"}, {"13800138000", "13800138000"}, {"1380013800", ""}, {"+861380013800", ""}};
		for (String[] phone : phones) {
			tm.setLine1Number(phone[0]);
			assertEquals(phone[1], AndroidApi.getPhoneNum());
		}

		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
		cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("WIFI", AndroidApi.getNetStatusName());
		assertEquals("1", AndroidApi.getNetStatusNameNum());
		cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("3G/GPRS", AndroidApi.getNetStatusName());
		assertEquals("3", AndroidApi.getNetStatusNameNum());
		cm.setActiveNetworkInfo(null);
		assertEquals("NO NETWORK", AndroidApi.getNetStatusName());
		assertEquals("0", AndroidApi.getNetStatusNameNum());
	}

	@Test
	public void channelManifestAndMetaInfo() throws Exception {
		assertEquals("android_mm", AndroidApi.getChannelInfo());
		// a missing channel file, or one with no channel, gives the default channel
		File channel = new File(AndroidApi.class.getClassLoader().getResource("mmiap.xml").toURI());
		byte[] original = Files.readAllBytes(channel.toPath());
		try {
			// null means deleting the file. After each change CHANNEL_ID is cleared, so
			// getChannelInfo cannot answer from the value cached by the earlier call.
			for (String content : new String[] { null, "<data></data>" }) {
				if (content == null) {
					assertTrue(channel.delete());
				} else {
					Files.write(channel.toPath(), content.getBytes(StandardCharsets.UTF_8));
				}
				ReflectionHelpers.setStaticField(AndroidApi.class, "CHANNEL_ID", null);
				assertEquals("android_mm", AndroidApi.getChannelInfo());
			}
		} finally {
			Files.write(channel.toPath(), original);
			ReflectionHelpers.setStaticField(AndroidApi.class, "CHANNEL_ID", null);
		}
		assertEquals("TDGA-PLACEHOLDER-APP-ID", AndroidApi.getAndroidManifestValue(activity, "TDGA_APP_ID"));

		// A zip holding an empty META-INF/ch_abc entry becomes the app's source APK through
		// sourceDir. getMetaInfo must return the part of the entry name after the prefix, abc, or
		// an empty string when no entry matches.
		File apk = tmp.newFile("game.apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
			zip.putNextEntry(new ZipEntry("META-INF/ch_abc"));
		}
		activity.getApplicationInfo().sourceDir = apk.getPath();
		assertEquals("abc", AndroidApi.getMetaInfo("ch_"));
		assertEquals("", AndroidApi.getMetaInfo("sub_"));
	}

	@Test
	public void checkNickNameCorrect() {
		// A three-character Chinese name gives 1; a one-character name and a name containing '!'
		// give 0.
		assertEquals("1", AndroidApi.CheckNickNameCorrect("张三丰"));
		assertEquals("0", AndroidApi.CheckNickNameCorrect("张"));
		assertEquals("0", AndroidApi.CheckNickNameCorrect("张三!"));
	}

	@Test
	public void screenOrientationAndFullScreen() {
		AndroidApi.setScreenPortrait("true");
		assertEquals("true", AndroidApi.getIsScreenPortrait());
		AndroidApi.setScreenPortrait("false");
		assertEquals("false", AndroidApi.getIsScreenPortrait());
		// Landscape must also change the activity's requested orientation, not only the stored
		// flag.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

		assertFalse(AndroidApi.getIsFullScreen());
		// The full-screen change goes through the main looper, so the test idles before reading
		// the flag back.
		AndroidApi.setFullScreen1("true");
		idle();
		assertTrue(AndroidApi.getIsFullScreen());
		AndroidApi.setFullScreen1("false");
		idle();
		assertFalse(AndroidApi.getIsFullScreen());
	}

	@Test
	public void showOSMsgShowsAlert() {
		AndroidApi.ShowOSMsg("标题", "内容", "确定", "取消");
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("标题", shadowOf(dialog).getTitle().toString());
		assertEquals("内容", shadowOf(dialog).getMessage().toString());
		assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// A cancel label is passed, yet the negative button must stay hidden.
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
	}

	@Test
	public void downloadGameSavesAndInstalls() throws Exception {
		byte[] body = "PK demo apk bytes".getBytes(StandardCharsets.UTF_8);
		// Port 0 lets the system choose a free port, which is read back to build the base URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		CountDownLatch shown = new CountDownLatch(1);
		// The handler blocks until the test has seen the progress dialog, so the download cannot
		// finish and dismiss the dialog before it is checked.
		server.createContext("/games/demo.apk", exchange -> {
			try {
				shown.await();
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/games/";
			AndroidApi.downloadGame(base + "demo.apk");
			idle();
			ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertEquals("下载程序", shadowOf(dialog).getTitle().toString());
			shown.countDown();

			// Waits for the install intent, which the UI thread starts once the background
			// download ends.
			Intent intent = TestSupport.waitForStartedActivity(activity);
			File file = new File(activity.getExternalFilesDir(null), "demo.apk");
			assertFalse(dialog.isShowing());
			assertArrayEquals(body, Files.readAllBytes(file.toPath()));
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals("application/vnd.android.package-archive", intent.getType());
			assertEquals(Uri.fromFile(file), intent.getData());

			// No context is registered for this path, so the server answers 404 and the download
			// fails.
			AndroidApi.downloadGame(base + "missing.apk");
			// Polls up to 100 times, 20 ms apart (about 2 s), because the download thread posts
			// the failure toast at no fixed time.
			for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
				idle();
				Thread.sleep(20);
			}
			assertEquals("下载失败，请检查网络后重试", ShadowToast.getTextOfLatestToast());
			// A failed download must start no install intent.
			assertNull(next());
		} finally {
			// stop(0) ends the server at once, even if an exchange is still open.
			server.stop(0);
		}
	}

	@Test
	public void installDeleteAndAppVersion() {
		String path = new File(activity.getFilesDir(), "game.apk").getPath();
		AndroidApi.InstallGame(path);
		idle();
		// GetInstallRt gives 0 for the path last passed to InstallGame and -4 for any other name.
		assertEquals("0", AndroidApi.GetInstallRt(path));
		assertEquals("-4", AndroidApi.GetInstallRt("other"));
		Intent intent = next();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.fromFile(new File(path)), intent.getData());

		AndroidApi.DeleteGame("com.example.game");
		idle();
		intent = next();
		assertEquals(Intent.ACTION_DELETE, intent.getAction());
		assertEquals(Uri.parse("package:com.example.game"), intent.getData());

		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.game";
		info.versionName = "2.1";
		shadowOf(activity.getPackageManager()).installPackage(info);
		AndroidApi.GetAppVersion("com.example.game");
		idle();
		assertEquals("2.1", AndroidApi.GetAppVersionRt());
		// After an unknown package the result must be an empty string, not the earlier 2.1.
		AndroidApi.GetAppVersion("com.example.missing");
		idle();
		assertEquals("", AndroidApi.GetAppVersionRt());
	}

	/**
	 * Opens the test URL with the title 标题 and returns the newest dialog, which must be a
	 * MyWebView.
	 */
	private static MyWebView openWebView() {
		AndroidApi.openWebView("type", URL, "标题", "0");
		idle();
		return (MyWebView) ShadowDialog.getLatestDialog();
	}

	/**
	 * A down event followed by an up event at the origin is a click for the view's touch handling,
	 * so its listeners fire.
	 */
	private static void tap(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
	public void webView() throws Exception {
		MyWebView dialog = openWebView();
		WebView web = dialog.findViewById(R.id.webView);
		ShadowWebView shadow = shadowOf(web);
		assertEquals("标题", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		// the back button is sized from the screen; its word 返回 must fit inside its padding
		Button back = dialog.findViewById(R.id.btnForward);
		assertTrue(back.getPaddingTop() + back.getLineHeight() + back.getPaddingBottom() <= back.getHeight());
		assertEquals(URL, shadow.getLastLoadedUrl());

		// Uses a JsResult with an empty callback; the alert the page asks for must appear as a
		// native dialog with the same message.
		shadow.getWebChromeClient().onJsAlert(web, URL, "msg", new JsResult(r -> { }));
		idle();
		assertEquals("msg", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// System.out is redirected to capture what refreshUserInfo prints, and restored in finally
		// so later output is not lost.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			((MyWebView) shadow.getJavascriptInterface("js_call_app_android")).refreshUserInfo();
			idle();
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString("UTF-8").contains("send refresh user info"));

		// A download started in the page must become a VIEW intent for its URL instead of loading
		// inside the dialog.
		shadow.getDownloadListener().onDownloadStart("http://127.0.0.1/f.apk", "agent", "", "application/octet-stream", 3);
		Intent intent = next();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("http://127.0.0.1/f.apk"), intent.getData());

		// Robolectric records no history for loads, so each loaded page is pushed by hand.
		shadow.pushEntryToHistory(URL);
		// Returning true means the client took over the link and loaded it itself, as
		// getLastLoadedUrl shows.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/b"));
		assertEquals("http://127.0.0.1/b", shadow.getLastLoadedUrl());
		shadow.pushEntryToHistory("http://127.0.0.1/b");
		// With two history entries the first back tap steps back to URL and keeps the dialog open;
		// the next tap closes it.
		tap(back);
		assertEquals(1, shadow.getGoBackInvocations());
		assertEquals(URL, web.getUrl());
		assertTrue(dialog.isShowing());
		tap(back);
		idle();
		assertFalse(dialog.isShowing());

		// closeWebView must dismiss the open dialog, and a later open must build a new dialog
		// instead of showing the old one again.
		MyWebView second = openWebView();
		assertTrue(second.isShowing());
		AndroidApi.closeWebView();
		idle();
		assertFalse(second.isShowing());
		MyWebView third = openWebView();
		assertNotSame(second, third);
		assertTrue(third.isShowing());
		AndroidApi.closeWebView();
		idle();

		// below Android 4.2 a page could reach the app through the script interface by reflection
		int sdk = Build.VERSION.SDK_INT;
		// With SDK_INT set to 16, the dialog is built as on such a device and must add no script
		// interface; the real value is put back afterwards.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 16);
		try {
			assertNull(shadowOf((WebView) openWebView().findViewById(R.id.webView)).getJavascriptInterface("js_call_app_android"));
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}

	@Test
	public void tipsAndExitMessages() {
		AndroidApi.handlerMsg.obtainMessage(AndroidApi.SHOW_TIPS_MSG, "提示文字").sendToTarget();
		idle();
		assertEquals("提示文字", ShadowToast.getTextOfLatestToast());

		// The kill flag is checked first, so the later true can only come from the exit message.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		AndroidApi.handlerMsg.obtainMessage(AndroidApi.GAME_EXIT_MSG).sendToTarget();
		idle();
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void openAppsAndSystemIntents() throws Exception {
		ComponentName game = new ComponentName("com.example.game", "com.example.game.Main");
		ShadowPackageManager pm = shadowOf(activity.getPackageManager());
		// Only com.example.game is registered with the package manager, so it can be opened while
		// com.example.missing cannot.
		pm.addActivityIfNotPresent(game);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addDataType("text/plain");
		pm.addIntentFilterForActivity(game, filter);
		AndroidApi.openApp("com.example.game", "cmd", "com.example.game.Main");
		Intent intent = TestSupport.waitForStartedActivity(activity);
		assertEquals(game, intent.getComponent());
		assertEquals("cmd", intent.getStringExtra("commandLine"));
		// An unknown package must start no activity.
		AndroidApi.openApp("com.example.missing", "cmd", "com.example.missing.Main");
		assertNull(TestSupport.waitForStartedActivity(activity));

		assertTrue(AndroidApi.canOpenApp("com.example.game"));
		assertFalse(AndroidApi.canOpenApp("com.example.missing"));

		AndroidApi.openURL("http://127.0.0.1/page");
		intent = TestSupport.waitForStartedActivity(activity);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("http://127.0.0.1/page"), intent.getData());

		AndroidApi.closeAllApp();
		intent = next();
		assertEquals(Intent.ACTION_MAIN, intent.getAction());
		assertTrue(intent.hasCategory(Intent.CATEGORY_HOME));

		AndroidApi.callPhone("10086");
		intent = next();
		assertEquals(Intent.ACTION_CALL, intent.getAction());
		assertEquals(Uri.parse("tel:10086"), intent.getData());
	}

	@Test
	public void setLoginUserName() {
		AndroidApi.setLoginUserName("玩家");
		assertEquals("玩家", TestinAgent.userInfo);
	}
}
