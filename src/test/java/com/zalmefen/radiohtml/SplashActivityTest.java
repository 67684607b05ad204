/*
 * Follows the launch path from the package's launcher intent through SplashActivity's delayed
 * hand-off to MainActivity, timing it with Robolectric's paused main looper and then reading
 * BaseActivity's log lines.
 */
package com.zalmefen.radiohtml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The app's start: the launcher opens the splash, which after one second opens the player. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void start_launcherSplashOpensMainActivityAfterOneSecond() {
        // The manifest's launcher entry must resolve to SplashActivity, not to the player.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Idling 900 ms runs only the tasks due by then, so nothing has been started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Another 100 ms reaches the one-second mark, when MainActivity is started and the splash
        // is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The hand-off intent builds MainActivity, which must load its main page on setup.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        WebView web = main.findViewById(R.id.ib_webview);
        assertEquals(main.url_main, shadowOf(web).getLastLoadedUrl());

        // ShadowLog keeps the entries of every activity in the test, so these messages may come
        // from either the splash or the player, all under BaseActivity.TAG_LOG.
        List<String> logged = ShadowLog.getLogsForTag(BaseActivity.TAG_LOG).stream()
                .map(item -> item.msg).collect(Collectors.toList());
        assertTrue(logged.toString(), logged.containsAll(List.of("onStart", "onResume", "• Opening the app!")));
    }
}
