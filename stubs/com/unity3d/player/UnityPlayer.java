// Stand-in for Unity's player class, which the Unity engine supplies; only the member the plug-in reads.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
