// Stand-in for the Google Play Billing Library's Purchase (1.x API): the members that the plug-in calls.
package com.android.billingclient.api;

import java.util.List;

public class Purchase
{
	private final String mSku;
	private final String mPurchaseToken;

	/**
	 * The library's Purchase is instead built from purchase JSON and a signature.
	 */
	Purchase(String sku, String purchaseToken)
	{
		mSku = sku;
		mPurchaseToken = purchaseToken;
	}

	public String getSku()
	{
		return mSku;
	}

	public String getPurchaseToken()
	{
		return mPurchaseToken;
	}

	public static class PurchasesResult
	{
		private final int mResponseCode;
		private final List<Purchase> mPurchasesList;

		PurchasesResult(int responseCode, List<Purchase> purchasesList)
		{
			mResponseCode = responseCode;
			mPurchasesList = purchasesList;
		}

		public int getResponseCode()
		{
			return mResponseCode;
		}

		public List<Purchase> getPurchasesList()
		{
			return mPurchasesList;
		}
	}
}
