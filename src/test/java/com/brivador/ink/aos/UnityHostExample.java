/*
 * Drives the plug-in by hand under Robolectric and prints each result. It installs a fresh
 * activity as Unity's current activity and checks and requests permissions. It then inits
 * BillManager and pays for each item named in the items property.
 */
package com.brivador.ink.aos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.cysavel.iab.BillManager;
import com.ralvatia.xg.AskPermission;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start: does Unity's part, which is not here. Run it with
 * mvn test -Dtest=UnityHostExample -Ditems=coins_100,gem_pack
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
	@Test
	public void run()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		System.out.println("CheckPermission() = " + AskPermission.CheckPermission());
		AskPermission.ReqPermission();
		// Null when no request was made, as when every permission is already held.
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		System.out.println("ReqPermission() asked for " + (request == null ? "nothing"
				: Arrays.toString(request.requestedPermissions) + " with request code " + request.requestCode));
		BillManager.init((error, receipt) -> System.out.println("onPayComplete(\"" + error + "\", \"" + receipt + "\")"));
		// With no property, split gives one empty string, which is skipped below; "a,,b" pays for
		// a and b only.
		for (String itemId : System.getProperty("items", "").split(",")) {
			if (!itemId.isEmpty()) {
				System.out.println("pay(\"" + itemId + "\")");
				BillManager.pay(itemId);
				// Runs the answer posted to the main looper, so this item's callback prints before
				// the next pay.
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
	}
}
