// Stand-in for the Google Play Billing Library's BillingClient (1.x API), which no registry here
// serves: the store's work done in memory, answering unpaid. Only the members that the plug-in calls.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BillingClient
{
	public interface BillingResponse
	{
		int OK = 0;
		int USER_CANCELED = 1;
		int ITEM_ALREADY_OWNED = 7;
		int ITEM_NOT_OWNED = 8;
	}

	public interface SkuType
	{
		String INAPP = "inapp";
	}

	/** The store's record of owned, unconsumed purchases, kept across clients for the process's life. */
	static final List<Purchase> sOwned = new ArrayList<Purchase>();
	/** Unpaid unless set by code among the tests. */
	static boolean sPaid = false;

	private final PurchasesUpdatedListener mListener;

	private BillingClient(PurchasesUpdatedListener listener)
	{
		mListener = listener;
	}

	public static Builder newBuilder(Context context)
	{
		// The context is ignored.
		return new Builder();
	}

	public static class Builder
	{
		private PurchasesUpdatedListener mListener;

		public Builder setListener(PurchasesUpdatedListener listener)
		{
			mListener = listener;
			return this;
		}

		public BillingClient build()
		{
			return new BillingClient(mListener);
		}
	}

	public void startConnection(BillingClientStateListener listener)
	{
		// Answers OK at once, on the calling thread; the library answers only after it has bound
		// to the Play Store service.
		listener.onBillingSetupFinished(BillingResponse.OK);
	}

	public Purchase.PurchasesResult queryPurchases(String skuType)
	{
		return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<Purchase>(sOwned));
	}

	public void consumeAsync(final String purchaseToken, ConsumeResponseListener listener)
	{
		// Consumes and answers before returning, where the library answers later.
		boolean held = sOwned.removeIf(purchase -> purchase.getPurchaseToken().equals(purchaseToken));
		listener.onConsumeResponse(held ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED, purchaseToken);
	}

	public int launchBillingFlow(Activity activity, BillingFlowParams params)
	{
		final List<Purchase> bought = new ArrayList<Purchase>();
		int code = sPaid ? BillingResponse.OK : BillingResponse.USER_CANCELED;
		for (Purchase purchase : sOwned) {
			if (purchase.getSku().equals(params.mSku)) {
				code = BillingResponse.ITEM_ALREADY_OWNED;
			}
		}
		if (code == BillingResponse.OK) {
			bought.add(new Purchase(params.mSku, UUID.randomUUID().toString()));
			sOwned.addAll(bought);
		}
		// The answer comes after the user has chosen: later, on the main thread.
		final int result = code;
		new Handler(Looper.getMainLooper()).post(() -> mListener.onPurchasesUpdated(result, bought));
		return BillingResponse.OK;
	}
}
