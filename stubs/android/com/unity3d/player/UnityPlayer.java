// Stand-in for Unity's player (outside code, not served): holds the game's activity and prints
// every message that is sent to the game's scripts.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(0xFF000000);
    }

    /**
     * Only prints; Unity calls method on the named scene object.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + " " + message);
    }
}
