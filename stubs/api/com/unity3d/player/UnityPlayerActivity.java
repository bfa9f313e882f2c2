// Stand-in for the Unity engine's activity (not served anywhere): the activity a Unity game runs
// in. There is no engine to draw the game, so it shows nothing of its own; like the engine, it
// makes itself UnityPlayer.currentActivity.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
