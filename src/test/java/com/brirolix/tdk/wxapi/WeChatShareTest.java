/*
 * Robolectric tests of WeChat sharing. SocialWeChat.share starts WXEntryActivity, which sends one
 * SendMessageToWX.Req per share or turns a WeChat answer into a result on SocialWrapper.lastRet.
 * IWXAPI keeps every sent request in its static sentReqs list, so each test clears it first.
 * Installing or removing the com.tencent.mm package decides what the plug-in finds of WeChat.
 */
package com.brirolix.tdk.wxapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.brirolix.tdk.TDKClient;
import com.brirolix.tdk.TestSupport;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;

import java.util.Hashtable;

import org.cocos2dx.plugin.SocialWeChat;
import org.cocos2dx.plugin.SocialWrapper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeChatShareTest {
	/**
	 * Installed as WeChat's versionCode, which IWXAPI.getWXAppSupportAPI returns;
	 * tooOldWeChatRefusesTimeline shows that one less than this makes the plug-in refuse timeline
	 * shares.
	 */
	private static final int TIMELINE = 0x21020001;
	private TDKClient client;
	private SocialWeChat plugin;

	@Before
	public void setUp() {
		// sentReqs and lastRet are static and outlive each test, so both are reset here; -1 is
		// none of the result codes the tests expect.
		IWXAPI.sentReqs.clear();
		SocialWrapper.lastRet = -1;
		client = TestSupport.startClient();
		plugin = new SocialWeChat(client);
		Hashtable<String, String> dev = new Hashtable<>();
		dev.put("weixinAppId", "wx0123456789");
		plugin.configDeveloperInfo(dev);
	}

	private void installWeChat(int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.tencent.mm";
		info.versionCode = versionCode;
		shadowOf(client.getPackageManager()).installPackage(info);
	}

	private WXEntryActivity share(String toFriend) throws Exception {
		Hashtable<String, String> info = new Hashtable<>();
		info.put("weixinTitle", "Title " + toFriend);
		info.put("weixinShareText", "Text " + toFriend);
		info.put("weixinURL", "http://example.com/" + toFriend);
		info.put("weixinToFriend", toFriend);
		plugin.share(info);
		// The start need not happen inside share itself, so the main looper is idled and polled
		// for it for about two seconds.
		Intent intent = TestSupport.waitForStartedActivity(client);
		assertNotNull("share started no activity", intent);
		assertEquals(WXEntryActivity.class.getName(), intent.getComponent().getClassName());
		// Robolectric does not launch the started activity itself, so it is built from that intent
		// and run through create, start and resume here.
		return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
	}

	/**
	 * IWXAPI.handleIntent reads this extra as an answer and passes it to onResp as errCode.
	 */
	private static Intent answer(int errCode) {
		return new Intent().putExtra(IWXAPI.EXTRA_RESP_ERRCODE, errCode);
	}

	private void assertSent(int index, String toFriend, int scene) {
		SendMessageToWX.Req req = (SendMessageToWX.Req) IWXAPI.sentReqs.get(index);
		assertEquals("Title " + toFriend, req.message.title);
		assertEquals("Text " + toFriend, req.message.description);
		assertEquals("http://example.com/" + toFriend, req.message.mediaObject.webpageUrl);
		assertEquals(scene, req.scene);
		byte[] thumb = req.message.thumbData;
		// The thumbnail must be present and at most 30 KiB, that is 30720 bytes.
		assertTrue(thumb != null && thumb.length > 0 && thumb.length <= 30 * 1024);
	}

	@Test
	public void shareSendsOneRequestToSessionThenTimeline() throws Exception {
		installWeChat(TIMELINE);
		assertTrue(share("false").isFinishing());
		assertEquals(1, IWXAPI.sentReqs.size());
		assertSent(0, "false", SendMessageToWX.Req.WXSceneSession);
		assertTrue(share("true").isFinishing());
		assertEquals(2, IWXAPI.sentReqs.size());
		assertSent(1, "true", SendMessageToWX.Req.WXSceneTimeline);
	}

	@Test
	public void answersGiveShareResultsAndFinish() throws Exception {
		installWeChat(TIMELINE);
		share("false");
		IWXAPI.sentReqs.clear();
		// Each pair is a WeChat errCode and the SocialWrapper result it must give: OK to 0, cancel
		// (-2) to 2, denied (-4) to 1.
		int[][] cases = {{BaseResp.ErrCode.ERR_OK, 0}, {BaseResp.ErrCode.ERR_USER_CANCEL, 2},
				{BaseResp.ErrCode.ERR_AUTH_DENIED, 1}};
		for (int[] c : cases) {
			SocialWrapper.lastRet = -1;
			Intent intent = answer(c[0]).setClass(client, WXEntryActivity.class);
			assertTrue(Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get().isFinishing());
			assertEquals("errCode " + c[0], c[1], SocialWrapper.lastRet);
		}
		// The same answers, now delivered through onNewIntent to an activity that was started
		// without an answer and so stays open until one arrives.
		for (int[] c : cases) {
			SocialWrapper.lastRet = -1;
			ActivityController<WXEntryActivity> running = Robolectric.buildActivity(WXEntryActivity.class).setup();
			assertFalse(running.get().isFinishing());
			running.newIntent(answer(c[0]));
			assertTrue(running.get().isFinishing());
			assertEquals("newIntent errCode " + c[0], c[1], SocialWrapper.lastRet);
		}
		// Handling answers must send no request back to WeChat.
		assertTrue(IWXAPI.sentReqs.isEmpty());
	}

	@Test
	public void withoutWeChatToastsAndSendsNothing() throws Exception {
		shadowOf(client.getPackageManager()).removePackage("com.tencent.mm");
		assertTrue(share("false").isFinishing());
		assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
		assertTrue(IWXAPI.sentReqs.isEmpty());
	}

	@Test
	public void tooOldWeChatRefusesTimeline() throws Exception {
		installWeChat(TIMELINE - 1);
		assertTrue(share("true").isFinishing());
		assertEquals("微信版本过低,不支持朋友圈分享", ShadowToast.getTextOfLatestToast());
		assertTrue(IWXAPI.sentReqs.isEmpty());
	}
}
