// Stand-in for the Google Play Billing Library's BillingFlowParams (1.x API): the members that the plug-in calls.
package com.android.billingclient.api;

public class BillingFlowParams
{
	String mSku;

	public static Builder newBuilder()
	{
		return new Builder();
	}

	public static class Builder
	{
		private final BillingFlowParams mParams = new BillingFlowParams();

		public Builder setSku(String sku)
		{
			mParams.mSku = sku;
			return this;
		}

		/** In-app items are the only type this stand-in sells. */
		public Builder setType(String type)
		{
			// The type is dropped here; the library's builder stores it.
			return this;
		}

		public BillingFlowParams build()
		{
			return mParams;
		}
	}
}
