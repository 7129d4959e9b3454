// Stand-in for the Google Play Billing Library's BillingClientStateListener (1.x API).
package com.android.billingclient.api;

public interface BillingClientStateListener
{
	void onBillingSetupFinished(int billingResponseCode);

	void onBillingServiceDisconnected();
}
