/*
 * Shows a splash layout for a fixed delay, then opens MainActivity and finishes itself so that
 * back never returns to the splash.
 */
package com.zalmefen.radiohtml;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.ProgressBar;

public class SplashActivity extends BaseActivity {

    ProgressBar mProgresBar;
    /**
     * Delay in milliseconds; with the 500 ms tick interval below, onTick would fire about twice,
     * but it does nothing.
     */
    Integer tempo_de_intro = 1000;
    CountDownTimer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_splash);

        mProgresBar = findViewById(R.id.progressbar);

        mTimer = new CountDownTimer(tempo_de_intro,500)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
            }

            @Override
            public void onFinish()
            {
                init();
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelling keeps onFinish from starting MainActivity when the splash is destroyed before
        // the delay ends.
        mTimer.cancel();
        super.onDestroy();
    }

    private void init()
    {
        Log.e(TAG_LOG, "• Opening the app!");

        Intent newIntent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(newIntent);
        // Removes the splash from the back stack.
        finish();
    }
}
