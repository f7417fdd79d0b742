/*
 * Robolectric tests of the CMCC, CUCC and PayEco pay plug-ins. Each plug-in is configured with
 * configDeveloperInfo, given a product by payForProduct and judged by the code, message and
 * plug-in left on IAPWrapper's static lastRet, lastMsg and lastPlugin once the main looper has
 * run. Order and callback URLs point at the local OrderServer, or at a closed port to force a
 * server failure. Each purchase outcome is chosen beforehand through Purchase.setNextBillingCode,
 * Utils.setNextPayFlag or PayecoPluginLoadingActivity.setNextRespCode.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.brirolix.server.OrderServer;
import com.brirolix.tdk.TestSupport;
import com.payeco.android.plugin.PayecoPluginLoadingActivity;
import com.unicom.dcLoader.Utils;

import java.net.ServerSocket;
import java.net.URLEncoder;
import java.util.Hashtable;

import mm.purchasesdk.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The pay plug-ins as the plug-in framework drives them, against the stand-in SDKs and order server. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

	/**
	 * Takes alternating keys and values, so map("a", "1", "b", "2") gives a=1 and b=2; an odd
	 * count throws on the missing last value.
	 */
	private static Hashtable<String, String> map(String... kv) {
		Hashtable<String, String> h = new Hashtable<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			h.put(kv[i], kv[i + 1]);
		}
		return h;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void network(Activity a, boolean up) {
		// Up gives a connected Wi-Fi network; down leaves no active network, which the plug-ins
		// report as "网络不可用".
		NetworkInfo info = up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	/** The URL of a port that nothing listens on. */
	private static String deadServer() throws Exception {
		// Port 0 lets the system pick a free port; closing the socket at once leaves a URL on
		// which nothing listens, so requests to it fail.
		ServerSocket s = new ServerSocket(0);
		s.close();
		return "http://127.0.0.1:" + s.getLocalPort();
	}

	/** Runs one payment and checks the result the game gets. */
	private static void pay(InterfaceIAP p, Hashtable<String, String> info, int ret, String msg) {
		// Results are cleared first so that one left by an earlier payment cannot pass the
		// asserts.
		IAPWrapper.lastRet = -1;
		IAPWrapper.lastMsg = null;
		p.payForProduct(info);
		idle();
		assertEquals(msg, IAPWrapper.lastMsg);
		assertEquals(ret, IAPWrapper.lastRet);
		assertSame(p, IAPWrapper.lastPlugin);
	}

	@Test
	public void cmccPaysAndReportsToTheServer() throws Exception {
		// start returns the same URL for the whole JVM, so every test shares one server and its
		// lastCallbackXml.
		String server = OrderServer.start();
		Activity a = TestSupport.startClient();
		network(a, true);
		IAPCMCC p = new IAPCMCC(a);
		idle();
		p.configDeveloperInfo(map("CMCCAppID", "300008", "CMCCAppKey", "KEY", "CMCCDazuiKey", "DZK",
				"CMCCCallbackURL", server + "/callback", "CMCCOrderURL", server + "/order", "GameID", "7"));
		idle();
		Hashtable<String, String> info = map("productUserID", "u42", "productUserToken", "tok", "productPayCode",
				"30000800100101", "productPrice", "6", "productUserName", "张 三");

		OrderServer.lastCallbackXml = null;
		Purchase.setNextBillingCode(Purchase.ORDER_OK);
		pay(p, info, 0, "支付成功");
		String xml = OrderServer.lastCallbackXml;
		assertNotNull(xml);
		assertTrue(xml, xml.contains("<PayCode>30000800100101</PayCode>"));
		// The price of 6 is reported as 600, in hundredths.
		assertTrue(xml, xml.contains("<TotalPrice>600</TotalPrice>"));
		assertTrue(xml, xml.contains("<AppID>300008</AppID>"));
		assertTrue(xml, xml.matches(".*<OrderID>\\d{14,}</OrderID>.*<TradeID>\\d{14,}</TradeID>.*"));
		String trade = IAPCMCC.DZ_TRADE_ID;
		assertNotNull(trade);
		// ExData joins the user ID, the trade ID kept in IAPCMCC.DZ_TRADE_ID and the MD5 of
		// CMCCDazuiKey, user ID and trade ID, here md5("DZKu42" + trade).
		assertTrue(xml, xml.contains("<ExData>u42," + trade + "," + Md5Encrypt.md5("DZKu42" + trade) + "</ExData>"));

		// paid, but the server was not told of the order
		IAPCMCC.CALLBACK_URL = deadServer() + "/callback";
		Purchase.setNextBillingCode(Purchase.ORDER_OK);
		pay(p, info, 1, "支付结果提交服务器失败");
		IAPCMCC.CALLBACK_URL = server + "/callback";

		OrderServer.lastCallbackXml = null;
		// No billing code is set before this payment, and it must fail with 403 in the message.
		pay(p, info, 1, "支付失败  [403]");
		Purchase.setNextBillingCode(Purchase.USER_CANCEL);
		pay(p, info, 2, "支付取消");
		info.put("productUserToken", "");
		// This is the message OrderServer's /order returns for an empty token.
		pay(p, info, 1, "缺少用户令牌");
		// None of the failed, cancelled or token-less payments may post to /callback.
		assertNull(OrderServer.lastCallbackXml);

		info.put("productUserToken", "tok");
		network(a, false);
		pay(p, info, 1, "网络不可用");
	}

	@Test
	public void cuccPaysCancelsAndFailsWithoutAnOrder() throws Exception {
		String server = OrderServer.start();
		Activity a = TestSupport.startClient();
		network(a, true);
		IAPCUCC p = new IAPCUCC(a);
		Hashtable<String, String> dev = map("CUCCCpID", "cp1", "CUCCCpCode", "code1", "CUCCAppID", "app1",
				"CUCCCompanyName", "测试公司", "CUCCC400Phone", "4000000000", "CUCCGameName", "TDK",
				"CUCCCallbackURL", server + "/callback", "CUCCOrderURL", server + "/order", "GameID", "7");
		p.configDeveloperInfo(dev);
		idle();
		Hashtable<String, String> info = map("productUserID", "u42", "productUserToken", "tok", "productPayCode",
				"001", "productPayCodeCustom", "c001", "productPrice", "6", "productUserName", "张三",
				"productOutTradeNo", "T1", "productName", "60 金币");

		Utils.setNextPayFlag(1);
		pay(p, info, 0, "支付成功");
		// No pay flag is set again before this call, and it must fail.
		pay(p, info, 1, "支付失败");
		Utils.setNextPayFlag(3);
		pay(p, info, 2, "支付取消");

		dev.put("CUCCOrderURL", deadServer() + "/order");
		p.configDeveloperInfo(dev);
		idle();
		Utils.setNextPayFlag(1);
		// The SDK is set to pay, yet with the order URL dead the result is the order-creation
		// failure.
		pay(p, info, 1, "生成订单失败，稍候重试");
	}

	@Test
	public void payEcoStartsThePluginAndTakesItsAnswer() throws Exception {
		Activity a = TestSupport.startClient();
		network(a, true);
		IAPPayEco p = new IAPPayEco(a);
		p.configDeveloperInfo(map("PayEcoURL", OrderServer.start() + "/payeco", "GameID", "7"));
		// The order answer, passed URL-encoded in productPayecoResponse; its fields must reappear
		// in the request the plug-in builds.
		String order = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><submitOrder>"
				+ "<merchantOrderId>ORD20240101</merchantOrderId><merchantName>测试商户</merchantName>"
				+ "<merchantId>502050001234</merchantId><merchantOrderTime>20240101120000</merchantOrderTime>"
				+ "<merchantOrderAmt>6.00</merchantOrderAmt><merchantOrderDesc>60 金币</merchantOrderDesc>"
				+ "<transTimeout>20240101123000</transTimeout><sign>ab+c/d=</sign></submitOrder>";
		Hashtable<String, String> info = map("productPrice", "6", "productUserID", "u42", "productUserToken", "tok",
				"productUserName", "张三", "productPayecoResponse", URLEncoder.encode(order, "UTF-8"));
		// "0000" is set as the plugin's answer and must count as paid; null sets nothing, so the
		// loading activity answers its default "0001", which must count as failed.
		String[] codes = { "0000", null };
		for (String code : codes) {
			IAPWrapper.lastRet = -1;
			p.payForProduct(info);
			Intent intent = TestSupport.waitForStartedActivity(a);
			assertNotNull(intent);
			assertEquals(PayecoPluginLoadingActivity.class.getName(), intent.getComponent().getClassName());
			String req = intent.getStringExtra("upPay.Req");
			assertNotNull(req);
			String[] parts = { "<application>UpPay.Req</application>", "<merchantOrderId>ORD20240101</merchantOrderId>",
					"<merchantName>测试商户</merchantName>", "<merchantId>502050001234</merchantId>",
					"<merchantOrderAmt>6.00</merchantOrderAmt>", "<sign>ab+c/d=</sign>",
					"<backAction>com.payeco.plugin.payend.broadcast</backAction>" };
			for (String part : parts) {
				assertTrue(req, req.contains(part));
			}
			assertEquals(-1, IAPWrapper.lastRet);
			if (code != null) {
				PayecoPluginLoadingActivity.setNextRespCode(code);
			}
			// The loading activity broadcasts its answer to backAction and finishes; idling the
			// looper delivers it to the plug-in.
			Robolectric.buildActivity(PayecoPluginLoadingActivity.class, intent).setup();
			idle();
			assertEquals(code != null ? "支付成功" : "支付失败", IAPWrapper.lastMsg);
			assertEquals(code != null ? 0 : 1, IAPWrapper.lastRet);
			assertSame(p, IAPWrapper.lastPlugin);
		}
		// another app's forged pay-end broadcast is not taken
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		shadowOf(a.getPackageManager()).installPackage(other);
		// Same action and a paid respCode, but sent from com.example.other's package context;
		// lastRet must stay -1.
		Intent forged = new Intent("com.payeco.plugin.payend.broadcast");
		forged.putExtra("upPay.Rsp", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><upPay><respCode>0000</respCode></upPay>");
		IAPWrapper.lastRet = -1;
		a.createPackageContext("com.example.other", 0).sendBroadcast(forged);
		idle();
		assertEquals(-1, IAPWrapper.lastRet);

		info.put("productPayecoResponse", "");
		// An empty order answer fails with this message and starts no activity.
		pay(p, info, 1, "服务器繁忙请稍候再尝试[2]");
		assertNull(shadowOf(a).getNextStartedActivity());
		// fomatAmount pads to twelve characters with two decimals, so "12.5" gives "000000012.50";
		// an empty amount gives null.
		assertEquals("000000012.50", IAPPayEco.fomatAmount("12.5"));
		assertNull(IAPPayEco.fomatAmount(""));
	}
}
