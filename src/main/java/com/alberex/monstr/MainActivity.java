/*
 * Forwards each lifecycle callback of the Unity player activity to Common, along with activity
 * results, new intents, saved state and back presses, so the plugins see the same events as the
 * activity.
 */
package com.alberex.monstr;

import android.content.Intent;
import android.os.Bundle;

import com.cynovia.common.Common;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's start activity: Unity's player activity, with its lifecycle passed on to the
 * plugins through Common.
 */
public class MainActivity extends UnityPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Common.onCreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Common.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Common.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Common.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Common.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unlike the other callbacks, Common is called before super here, so it runs while the
        // activity is not yet torn down.
        Common.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Common.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Common.onNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Common.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // When Common returns true it has handled the back press, and the default behaviour of
        // finishing the activity is skipped.
        if (!Common.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
