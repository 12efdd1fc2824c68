// Stand-in for the Unity engine's player (the game engine is not part of this SDK).
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    /** The game's activity once it is created. */
    public static Activity currentActivity;
}
