/*
 * Checks AskPermission against a Robolectric activity installed as Unity's current activity.
 * CheckPermission turns false only when a permission is both missing and flagged for a rationale.
 * ReqPermission asks for just the missing ones, location before storage, with request code 200.
 */
package com.ralvatia.xg;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AskPermissionTest
{
	private Activity activity;

	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
	}

	private void rationale(String permission)
	{
		// From now on the shadow package manager says a rationale should be shown for this
		// permission.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
	}

	@Test
	public void checkPermissionIsFalseOnlyForMissingWithRationale()
	{
		// Both permissions are missing here, yet the answer is true: nothing is flagged for a
		// rationale.
		assertTrue(AskPermission.CheckPermission());
		rationale(WRITE_EXTERNAL_STORAGE);
		assertFalse(AskPermission.CheckPermission());
		// Granting makes it true again, though the rationale flag stays set.
		shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
		assertTrue(AskPermission.CheckPermission());
		rationale(ACCESS_FINE_LOCATION);
		assertFalse(AskPermission.CheckPermission());
		shadowOf(activity.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
		assertTrue(AskPermission.CheckPermission());
	}

	@Test
	public void reqPermissionAsksForBothMissingWithCode200()
	{
		AskPermission.ReqPermission();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// Order matters: location first, then storage.
		assertArrayEquals(new String[] {ACCESS_FINE_LOCATION, WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
		assertEquals(200, request.requestCode);
	}

	@Test
	public void reqPermissionAsksOnlyForMissing()
	{
		shadowOf(activity.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, WRITE_EXTERNAL_STORAGE);
		AskPermission.ReqPermission();
		// Null: nothing is missing, so no request is made.
		assertNull(shadowOf(activity).getLastRequestedPermission());
		// Revoking location makes the next request name only it.
		shadowOf(activity.getApplication()).denyPermissions(ACCESS_FINE_LOCATION);
		AskPermission.ReqPermission();
		assertArrayEquals(new String[] {ACCESS_FINE_LOCATION}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
	}
}
