/*
 * Static init and pay drive one shared BillManager built on Unity's current activity, and pay does
 * nothing before init. Construction creates a BillingClient and at once consumes any in-app
 * purchases still held. Every store call goes through executeServiceRequest, which runs it now or
 * after a new connection. A payment sets mIsPaying and launches the billing flow. The purchases
 * listener passes the result to handlePurchases, which consumes the first purchase, and
 * callPayComplete then clears mIsPaying and gives the listener either an error string or a Base64
 * JSON receipt.
 */
package com.cysavel.iab;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BillManager
{
	private static final String TAG = "BillManager";

	public interface BillListener
	{
		/**
		 * On success error is empty and receipt is set; on failure receipt is empty.
		 */
		public void onPayComplete(String error, String receipt);
	}

	private static BillManager sInstance = null;

	public static void init(BillListener listener)
	{
		// Only the first call builds the instance, so a listener passed to any later call is
		// ignored.
		if (sInstance == null) {
			sInstance = new BillManager(UnityPlayer.currentActivity, listener);
		}
	}

	public static void pay(String itemId)
	{
		if (sInstance != null) {
			sInstance.initiatePurchaseFlow(itemId);
		}
	}

	private final Activity mActivity;
	private final BillListener mListener;
	private BillingClient mBillingClient;

	/**
	 * Set true on a successful setup and false on disconnect; it decides whether a request runs at
	 * once or waits for a new connection.
	 */
	private boolean mIsServiceConnected = false;
	/**
	 * Allows one payment at a time; it is set in initiatePurchaseFlow and cleared only in
	 * callPayComplete.
	 */
	private boolean mIsPaying = false;


	private BillManager(Activity activity, BillListener listener)
	{
		// 通信组件
		mListener = listener;
		// unity上层启动所需的
		mActivity = activity;
		// BillingClient 用于与Google Play商店通信，查询商品并发起购买流程
		mBillingClient = BillingClient.newBuilder(mActivity).setListener(new PurchasesUpdatedListener() {
			@Override
			public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
				// 响应购买结果
				handlePurchases(responseCode, purchases);
			}
		}).build();

		//每次初始化，消耗所有该应用商品
		consumeAllPurchases();
	}

	// 获得最新的Google Play userid存储的Purchase记录
	// 每次启动应用根据未消耗的商品（也就是查询到的Purchase记录）。然后消耗掉
	private void consumeAllPurchases() {
		// 消费记录监听器
		final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
			@Override
			public void onConsumeResponse(int responseCode, String purchaseToken) {
				if (responseCode == BillingClient.BillingResponse.OK) {
					Log.i(TAG, "startup consume purchase " + purchaseToken);
				} else {
					Log.w(TAG, "startup onConsumeResponse() got unknown responseCode: " + responseCode);
				}
			}
		};

		// 每次启动应用消耗未消耗的商品
		Runnable req = new Runnable() {
			public void run() {
				// Only INAPP purchases are queried, and each returned token is consumed. Results
				// are only logged, so this startup pass never touches mIsPaying or the listener.
				Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
				if(result.getResponseCode() == BillingClient.BillingResponse.OK) {// 查询成功
					// 记录
					List<Purchase> purchaseList = result.getPurchasesList();
					// 逐个消费
					for(int i = 0; i < purchaseList.size(); ++ i) {
						mBillingClient.consumeAsync(purchaseList.get(i).getPurchaseToken(), onConsumeListener);
					}

				} else {
					Log.e(TAG, "Query Purchases Fail! responseCode " + result.getResponseCode());
				}
			}
		};

		// When not connected, the query runs only after setup reports OK; on any other setup code
		// it is dropped.
		executeServiceRequest(req);
	}




	// 连接google play服务，成功后执行请求
	private void startServiceConnection(final Runnable executeOnSuccess)
	{
		mBillingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(int billingResponseCode) {
				Log.d(TAG, "Setup finished. Response code: " + billingResponseCode);
				// 连接到商店成功
				if (billingResponseCode == BillingClient.BillingResponse.OK) {
					mIsServiceConnected = true;
					// On a non-OK setup code the request is dropped and the flag stays false, so
					// the next request tries to connect again.
					if (executeOnSuccess != null) {
						executeOnSuccess.run();
					}
				}
			}
			@Override
			public void onBillingServiceDisconnected() {
				// Try to restart the connection on the next request to
				// Google Play by calling the startConnection() method.
				mIsServiceConnected = false;
			}
		});
	}

	// 理论上需要保证连接是活的
	private void executeServiceRequest(Runnable runnable)
	{
		// For example, after onBillingServiceDisconnected the flag is false, so the next pay calls
		// startConnection with the purchase flow as executeOnSuccess.
		if (mIsServiceConnected) {
			runnable.run();
		} else {
			startServiceConnection(runnable);
		}
	}

	private void callPayComplete(String error, String receipt)
	{
		// A result with no pending payment is logged and dropped, which stops a second report for
		// the same payment.
		if (!mIsPaying) {
			Log.e(TAG, "call onPayComplete without paying!");
		} else {
			mIsPaying = false;
			if (mListener != null) {
				mListener.onPayComplete(error, receipt);
			}
		}
	}

	// 商品购买后（无论失败还是成功），由购买组件的回调发起该函数。
	private void handlePurchases(int resultCode, List<Purchase> purchases) {
		if (resultCode == BillingClient.BillingResponse.OK) {
			Log.i(TAG, "onPurchasesUpdated() - ok - try consuming it");

			// 购买成功：取第一条购买记录
			Purchase purchase = (purchases.size() > 0) ? purchases.get(0) : null;

			if(purchase != null)
			{
				// 购买成功，用于消耗
				consumeAsync(purchase);
			}
			else
			{
				callPayComplete("Item Not Found", "");
			}
			
		} else if (resultCode == BillingClient.BillingResponse.USER_CANCELED) {
			// 用户按返回键取消购买流程.
			Log.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
			// 通知上层取消了
			callPayComplete("Cancelled", "");
		} else {
			Log.w(TAG, "onPurchasesUpdated() got unknown resultCode: " + resultCode);
			callPayComplete("Purchase Error! resultCode: " + resultCode, "");
		}
	}

	// 消耗权益
	private void consumeAsync(final Purchase purchase) {
		// Generating Consume Response listener
		final String purchaseToken = purchase.getPurchaseToken();
		// The receipt is built before consumption, so the callback can report it without keeping
		// the Purchase.
		final String receipt = generateReceipt(purchase);

		final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
			@Override
			public void onConsumeResponse(int responseCode, String outToken) {
				// Success is reported only after consumption succeeds; a failed consume reports an
				// error with an empty receipt.
				if (responseCode == BillingClient.BillingResponse.OK) {
					// 账单
					callPayComplete("", receipt);
				} else {
					Log.w(TAG, "onConsumeResponse() got unknown responseCode: " + responseCode);
					callPayComplete("Consume Error! responseCode: " + responseCode, "");
				}
			}
		};

		Runnable consumeRequest = new Runnable() {
			@Override
			public void run() {
				mBillingClient.consumeAsync(purchaseToken, onConsumeListener);
			}
		};
		executeServiceRequest(consumeRequest);
	}

	// 把商品id和token转成Base64编码的JSON收据
	private String generateReceipt(Purchase purchase)
	{
		JSONObject json = new JSONObject();
		try {
			json.put("itemId", purchase.getSku());
			json.put("token", purchase.getPurchaseToken());
		} catch(JSONException e) {
			e.printStackTrace();
		}
		// getBytes uses the platform default charset, and NO_WRAP keeps the output on one line.
		// For example, {"itemId":"a","token":"t"} is encoded as one line. If a put throws, the
		// JSON holds only the keys added so far and is still encoded.
		return Base64.encodeToString(json.toString().getBytes(), Base64.NO_WRAP);
	}

	// 买东西
	private void initiatePurchaseFlow(final String skuId) {
		// A second pay while one is pending is logged and gets no callback.
		if (mIsPaying) {
			Log.e(TAG, "initiatePurchaseFlow Error: Already in paying!");
		} else {
			// The flag is set before the request so that a pay arriving while the connection is
			// still being made is rejected too.
			mIsPaying = true;
			Runnable purchaseFlowRequest = new Runnable() {
				@Override
				public void run() {
					BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
						.setSku(skuId).setType(BillingClient.SkuType.INAPP).build();
					mBillingClient.launchBillingFlow(mActivity, purchaseParams);
				}
			};
			executeServiceRequest(purchaseFlowRequest);
		}
	}

}
