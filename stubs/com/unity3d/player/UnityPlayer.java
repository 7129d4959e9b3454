// Stand-in for the Unity engine's com.unity3d.player.UnityPlayer, which no registry serves:
// only the member that the plug-in reads. Unity sets it to the activity that runs the game.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer
{
	/**
	 * Null here until test code assigns it.
	 */
	public static Activity currentActivity;
}
