// Stand-in for the Unity engine's player, which is not rebuilt here: a plain view group that shows
// what the app lays over it, and a UnitySendMessage that logs what it would hand to the game.
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.d("Unity", "UnitySendMessage " + gameObject + " " + method + " " + message);
    }
}
