// Stand-in for the Unity engine's game activity (the game engine is not part of this SDK).
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * The game's activity that the manifest names: a plain screen that makes itself the current one.
 */
public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
