/*
 * Lives in the billing package so tests can reach BillingClient's package-private owned list and
 * paid flag, which every client shares.
 */
package com.android.billingclient.api;

import java.util.List;

/** Test code alone: resets the billing stand-in's record, sets it to paid and gives it owned items. */
public class StoreForTests
{
	public static void reset(boolean paid)
	{
		BillingClient.sOwned.clear();
		BillingClient.sPaid = paid;
	}

	public static void own(String sku)
	{
		BillingClient.sOwned.add(new Purchase(sku, "token-" + sku));
	}

	public static List<Purchase> owned()
	{
		// The live list, not a copy: clearing it empties the store.
		return BillingClient.sOwned;
	}
}
