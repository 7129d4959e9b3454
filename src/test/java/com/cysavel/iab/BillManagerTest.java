/*
 * Checks BillManager against the in-memory store. Each test starts with no BillManager instance,
 * an empty unpaid store and a fresh activity. Every callback is collected as "error|receipt" so
 * that the results can be compared as one string.
 */
package com.cysavel.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import com.android.billingclient.api.StoreForTests;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillManagerTest
{
	private final List<String> results = new ArrayList<String>();

	@Before
	public void setUp() throws Exception
	{
		// Clears the private static instance so each test's init builds a new one.
		Field instance = BillManager.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		StoreForTests.reset(false);
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private void init()
	{
		BillManager.init((error, receipt) -> results.add(error + "|" + receipt));
	}

	private void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void unpaidPayEndsCancelled()
	{
		init();
		BillManager.pay("coins_100");
		// Still empty: the purchase answer waits on the main looper until idle.
		assertTrue(results.isEmpty());
		idle();
		assertEquals("[Cancelled|]", results.toString());
	}

	@Test
	public void paidPayReportsReceiptAfterConsumingAndRejectsSecondPay() throws Exception
	{
		StoreForTests.reset(true);
		init();
		BillManager.pay("coins_100");
		BillManager.pay("gem_pack");
		// The second pay, made while the first is pending, buys nothing and, as the size check
		// below shows, reports nothing.
		assertEquals(1, StoreForTests.owned().size());
		String token = StoreForTests.owned().get(0).getPurchaseToken();
		idle();
		assertEquals(1, results.size());
		String[] result = results.get(0).split("\\|");
		assertEquals("", result[0]);
		JSONObject receipt = new JSONObject(new String(Base64.decode(result[1], Base64.NO_WRAP)));
		assertEquals("coins_100", receipt.getString("itemId"));
		assertEquals(token, receipt.getString("token"));
		assertTrue(StoreForTests.owned().isEmpty());
	}

	@Test
	public void storeErrorsAreReported()
	{
		init();
		StoreForTests.own("coins_100");
		BillManager.pay("coins_100");
		idle();
		StoreForTests.reset(true);
		BillManager.pay("gem_pack");
		StoreForTests.owned().clear();
		idle();
		// First pay: coins_100 is already owned, so the store answers 7. Second: the store is paid
		// and gem_pack is bought, but the list is cleared before idle, so its consume finds no
		// token and answers 8.
		assertEquals("[Purchase Error! resultCode: 7|, Consume Error! responseCode: 8|]", results.toString());
	}

	@Test
	public void initConsumesHeldPurchases()
	{
		StoreForTests.own("coins_100");
		init();
		// No idle needed: init has already consumed the held purchase when it returns.
		assertTrue(StoreForTests.owned().isEmpty());
	}
}
