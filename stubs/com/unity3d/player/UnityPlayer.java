// Stand-in for Unity's UnityPlayer (com.unity3d.player): the host sets the game's activity here.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
	public static Activity currentActivity;
}
