/*
 * Gives every screen a shared activity base whose lifecycle callbacks first run the platform
 * implementation and then write a debug log line, so subclasses get a trace of start, resume,
 * pause, stop, destroy, restart and back presses.
 */
package com.zalmefen.radiohtml;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class BaseActivity extends Activity {

    /**
     * Single tag used by this class and its subclasses for every log call, so all screens log
     * under one tag.
     */
    protected static final String TAG_LOG = "ContentValues";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG_LOG, "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG_LOG, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG_LOG, "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG_LOG, "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG_LOG, "onDestroy");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG_LOG, "onRestart");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d(TAG_LOG, "onBackPressed");
    }
}
