package com.solrolix.googleplaypayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.solrolix.game.AppActivity;
import com.solrolix.pay.util.IabHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DHLuaGPPaymentTest {

	private final List<String> lua = new ArrayList<>();
	private int callback;

	@Before
	public void start() {
		Robolectric.setupActivity(AppActivity.class);
		callback = Cocos2dxLuaJavaBridge.registerLuaFunction(lua::add);
	}

	@After
	public void unpaid() {
		// The flag is static; clearing it keeps unpaidPurchaseFails refused whatever test ran
		// before.
		IabHelper.setPaymentAllowed(false);
	}

	/** Runs the UI and GL thread events, then hands back Lua's last answer. */
	private JSONObject answer() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		return new JSONObject(lua.get(lua.size() - 1));
	}

	private JSONObject buy(String goodsId) throws Exception {
		IabHelper.setPaymentAllowed(true);
		// 0.99 is the price that purchaseEventsGoToAppsFlyer later expects as af_revenue.
		DHLuaGPPayment.purchase(goodsId, "payload", 0.99f, callback);
		return answer();
	}

	private boolean owned(String orderId) throws Exception {
		DHLuaGPPayment.getUncompleteOrders(Cocos2dxLuaJavaBridge.registerLuaFunction(lua::add));
		JSONObject answer = answer();
		assertEquals(0, answer.getInt("status"));
		return answer.getJSONArray("orders").toString().contains(orderId);
	}

	@Test
	public void unpaidPurchaseFails() throws Exception {
		DHLuaGPPayment.purchase("gem_10", "payload", 0.99f, callback);
		assertEquals("{\"status\":-1}", answer().toString());
		assertEquals("released", -1, Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, ""));
	}

	@Test
	public void paidPurchaseIsOwnedUntilFinished() throws Exception {
		JSONObject answer = buy("gem_10");
		assertEquals(0, answer.getInt("status"));
		assertEquals("payload", answer.getString("developerPayload"));
		JSONObject order = answer.getJSONObject("order");
		String orderId = order.getString("orderId");
		assertEquals("gem_10", order.getString("goodsId"));
		assertFalse(order.getString("receipt").isEmpty());
		assertTrue(owned(orderId));

		DHLuaGPPayment.finishPurchase("gem_10", orderId, Cocos2dxLuaJavaBridge.registerLuaFunction(lua::add));
		assertEquals("{\"status\":0}", answer().toString());
		assertFalse(owned(orderId));
	}

	@Test
	public void finishingAnUnknownOrderFailsAtOnce() throws Exception {
		String orderId = buy("gem_10").getJSONObject("order").getString("orderId");
		// No idling follows, so lua.get(0) can only hold an answer given before any queued event
		// ran.
		lua.clear();
		DHLuaGPPayment.finishPurchase("gem_10", "GPA.unknown", Cocos2dxLuaJavaBridge.registerLuaFunction(lua::add));
		assertEquals("{\"status\":-1}", lua.get(0));
		// The failed finish left the real order unconsumed.
		assertTrue(owned(orderId));
	}

	@Test
	public void purchaseEventsGoToAppsFlyer() throws Exception {
		String orderId = buy("gem_10").getJSONObject("order").getString("orderId");
		List<Map.Entry<String, Map<String, Object>>> events = AppsFlyerLib.getInstance().events;
		events.clear();
		// For the bought gem_10, both calls log af_purchase with its price, currency and order id;
		// the unbought gem_99 logs buyError.
		DHLuaGPPayment.appsFlyerAdd();
		DHLuaGPPayment.appsFlyerAddNoTest("gem_10", "");
		DHLuaGPPayment.appsFlyerAddNoTest("gem_99", "");
		assertEquals(3, events.size());
		for (int i = 0; i < 2; i++) {
			assertEquals("af_purchase", events.get(i).getKey());
			Map<String, Object> values = events.get(i).getValue();
			assertEquals(0.99f, values.get("af_revenue"));
			assertEquals("gem_10", values.get("af_content_type"));
			assertEquals("USD", values.get("af_currency"));
			assertEquals(orderId, values.get("af_content_id"));
		}
		assertEquals("buyError", events.get(2).getKey());
	}
}
