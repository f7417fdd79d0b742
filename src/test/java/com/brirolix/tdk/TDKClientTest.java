/*
 * Robolectric tests of the TDKClient activity: what it sets up at launch, how it hands a launch
 * command line to AndroidApi, how it delays explicit activity starts, and how it handles push
 * intents. The assertions read static fields of the analytics and push classes it calls.
 */
package com.brirolix.tdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.baidu.android.pushservice.PushManager;
import com.brirolix.common.AndroidApi;
import com.brirolix.tdk.wxapi.WXEntryActivity;
import com.tendcloud.tenddata.TalkingDataGA;
import com.testin.agent.TestinAgent;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TDKClientTest {

	/**
	 * Reports whether AndroidApi logged parseIntent with exactly this command line, so a hand-off
	 * is detected without touching AndroidApi's state.
	 */
	private static boolean handedOn(String strCommandLine) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AndroidApi")) {
			if (item.msg.equals("parseIntent:" + strCommandLine)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void launchStartsServicesAndAddsTheShortcutOnce() {
		TDKClient activity = TestSupport.startClient();
		assertEquals("TDGA-PLACEHOLDER-APP-ID", TalkingDataGA.appId);
		assertEquals("android_mm", TalkingDataGA.channelId);
		assertEquals(1, TalkingDataGA.sPlatformType);
		assertEquals(activity, TestinAgent.inited);
		assertEquals(R.drawable.web_return_1, AndroidApi.myWebViewResIdReturn1);
		assertEquals(activity, TDKClient.context);

		List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
		assertEquals(1, sent.size());
		Intent shortcut = sent.get(0);
		// The shortcut's name, icon resource and launch target must all point back at this app's
		// TDKClient.
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals("TDK", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals(activity.getResources().getResourceName(R.drawable.icon), icon.resourceName);
		Intent launch = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(TDKClient.class.getName(), launch.getComponent().getClassName());

		// A second launch must not broadcast another shortcut, so the count stays at 1.
		TestSupport.startClient();
		assertEquals(1, shadowOf(activity.getApplication()).getBroadcastIntents().size());
	}

	@Test
	public void resumeHandsOnTheCommandLineOnceAndTracksTheLifecycle() {
		Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("commandLine", "room=7");
		ActivityController<TDKClient> controller = Robolectric.buildActivity(TDKClient.class, intent).setup();
		TDKClient activity = controller.get();
		assertTrue(handedOn("room=7"));
		// The extras are cleared after the hand-off, so a later resume does not hand on the same
		// command line again.
		assertNull(activity.getIntent().getExtras());
		assertEquals(activity, TalkingDataGA.resumed);
		assertEquals(activity, TestinAgent.resumed);

		controller.pause().stop();
		assertEquals(activity, TalkingDataGA.paused);
		assertEquals(activity, TestinAgent.stopped);

		Intent newer = new Intent(Intent.ACTION_MAIN).putExtra("commandLine", "room=9");
		// A new intent must become getIntent(), and resuming after a restart must hand on its
		// command line.
		controller.newIntent(newer);
		assertEquals(newer, activity.getIntent());
		controller.restart().resume();
		assertTrue(handedOn("room=9"));
	}

	@Test
	public void explicitIntentsAreDelayedAndImplicitOnesStartAtOnce() throws Exception {
		TDKClient activity = TestSupport.startClient();
		Intent implicit = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1/"));
		activity.startActivity(implicit);
		assertEquals(implicit, shadowOf(activity).getNextStartedActivity());

		// An explicit intent for another activity is held back: nothing starts at once, and the
		// start arrives at least 100 ms later.
		long start = System.currentTimeMillis();
		activity.startActivity(new Intent(activity, WXEntryActivity.class));
		assertNull(shadowOf(activity).getNextStartedActivity());
		Intent explicit = TestSupport.waitForStartedActivity(activity);
		assertTrue(System.currentTimeMillis() - start >= 100);
		assertEquals(WXEntryActivity.class.getName(), explicit.getComponent().getClassName());
	}

	@Test
	public void pushIntentsReachTheRunningActivity() throws Exception {
		ActivityController<TDKClient> controller = Robolectric.buildActivity(TDKClient.class).setup();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(controller.get());
		// A bind response with errcode 0 and JSON content stores appid, channel_id and user_id in
		// the default preferences.
		String content = "{\"response_params\":{\"appid\":\"a1\",\"channel_id\":\"c1\",\"user_id\":\"u1\"}}";
		controller.newIntent(new Intent("bccsclient.action.RESPONSE").putExtra("method", "method_bind")
				.putExtra("errcode", 0).putExtra("content", content));
		assertEquals("a1", sp.getString("appid", null));
		assertEquals("c1", sp.getString("channel_id", null));
		assertEquals("u1", sp.getString("user_id", null));
		// Content that is not JSON, sent with no errcode, must overwrite the stored ids with empty
		// strings instead of keeping the old ones.
		controller.newIntent(new Intent("bccsclient.action.RESPONSE").putExtra("method", "method_bind")
				.putExtra("content", "not json"));
		assertEquals("", sp.getString("appid", null));
		assertEquals("", sp.getString("user_id", null));

		// A login intent passes its access token to PushManager with login type 1.
		controller.newIntent(new Intent("com.baidu.pushdemo.action.LOGIN").putExtra("access_token", "tok"));
		assertEquals("tok", PushManager.apiKey);
		assertEquals(1, PushManager.loginType);

		String json = "{\"title\":\"hi\"}";
		// JSON messages are shown pretty-printed with an indent of 4, and plain text that is not
		// JSON is shown unchanged.
		controller.newIntent(new Intent("com.baiud.pushdemo.action.MESSAGE").putExtra("message", json));
		assertEquals("Receive message from server:\n\t" + new JSONObject(json).toString(4),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		controller.newIntent(new Intent("com.baiud.pushdemo.action.MESSAGE").putExtra("message", "plain"));
		assertEquals("Receive message from server:\n\tplain",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
