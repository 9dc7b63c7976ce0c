package alnorex;

import android.app.Activity;

import com.adobe.air.AppEntry;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Plays Unity for the plug-in tests: the game's activity, and the C# callbacks as a call log. */
public class UnityHost {
	public final Activity game = Robolectric.buildActivity(AppEntry.class).setup().get();
	public final List<String> calls = new ArrayList<String>();

	public UnityHost() {
		UnityPlayer.currentActivity = game;
	}

	public void call(String what) {
		calls.add(what);
	}

	public String last() {
		return calls.isEmpty() ? null : calls.get(calls.size() - 1);
	}
}
