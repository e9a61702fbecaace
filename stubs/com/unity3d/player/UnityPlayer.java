// Stand-in for the Unity host's player class: the host sets the activity the game runs in.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    /**
     * The activity Unity runs in; the host (an example or a test) sets it before calling the SDK.
     */
    public static Activity currentActivity;
}
