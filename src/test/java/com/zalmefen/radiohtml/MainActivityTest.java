/*
 * Robolectric tests of MainActivity's player screen: open() builds the activity and keeps its
 * WebView and ShadowWebView, then each test fakes connectivity, installed packages or WebView
 * callbacks and checks which URL was loaded, which dialog is showing and which activity was
 * started next. Connectivity has to be set before open(), because the first load happens during
 * setup, and finishPage and install only work after open() has filled the fields they use.
 */
package com.zalmefen.radiohtml;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.VideoView;
import java.io.InputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Bundled asset page that the activity is expected to load whenever it is offline or a load
     * fails.
     */
    private static final String NO_INTERNET = "file:///android_asset/no_internet.html";

    private MainActivity main;
    private WebView web;
    private ShadowWebView shadowWeb;

    /**
     * setup() runs create, start and resume, so the first page load and any offline dialog have
     * already happened when this returns.
     */
    private void open() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = main.findViewById(R.id.ib_webview);
        shadowWeb = shadowOf(web);
    }

    /**
     * loadUrl makes the URL the shadow's last loaded one; the activity's own client is then told
     * the page finished, and that callback is what acts on #link= and #video= tags in these tests.
     */
    private void finishPage(String url) {
        web.loadUrl(url);
        shadowWeb.getWebViewClient().onPageFinished(web, url);
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Registers the info for that network type and also makes it the active network, so the last
     * call wins: the offline test sets mobile then wifi, which leaves a disconnected wifi active.
     */
    private static void setConnected(int type, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
        shadowOf(connectivity()).setNetworkInfo(type, info);
        shadowOf(connectivity()).setActiveNetworkInfo(info);
    }

    /**
     * Adds a fake activity with a filter for the given action and category and https data, so
     * package-manager lookups for matching intents can resolve to it.
     */
    private void install(ComponentName activity, String action, String category) throws Exception {
        ShadowPackageManager packages = shadowOf(main.getPackageManager());
        packages.addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        filter.addDataScheme("https");
        packages.addIntentFilterForActivity(activity, filter);
    }

    @Test
    public void online_loadsPlayerPageWithItsSettingsAndShowsProgress() {
        // A device without a mobile radio, online through Ethernet.
        shadowOf(connectivity()).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        setConnected(ConnectivityManager.TYPE_ETHERNET, true);
        open();
        assertEquals(main.url_main, shadowWeb.getLastLoadedUrl());
        WebSettings settings = web.getSettings();
        assertTrue(settings.getJavaScriptEnabled() && settings.getDomStorageEnabled());
        assertTrue(settings.getLoadWithOverviewMode() && settings.getUseWideViewPort());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        View bar = main.findViewById(R.id.ib_web_progressbar);
        // Page callbacks are invoked directly: starting a page shows the bar, and finishing hides
        // it with INVISIBLE.
        shadowWeb.getWebViewClient().onPageStarted(web, main.url_main, null);
        assertEquals(View.VISIBLE, bar.getVisibility());
        finishPage(main.url_main);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        // A page with no tag must not start another activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void link_opensChromeElseAnyBrowser() throws Exception {
        open();
        // checkActivities(true) makes startActivity throw when nothing resolves the intent, so
        // this passing with nothing started shows the activity checks for a handler first.
        shadowOf(main.getApplication()).checkActivities(true);
        String page = main.url_main + "#link=https://www.example.org/news";
        finishPage(page);
        assertNull(shadowOf(main).getNextStartedActivity());

        // With only a generic https VIEW handler installed, the link opens through a plain
        // ACTION_VIEW intent that carries the address after #link=.
        install(new ComponentName("org.example.browser", "org.example.browser.Main"),
                Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT);
        finishPage(page);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.example.org/news", opened.getDataString());

        // Once the com.android.chrome package has a launcher entry, the intent names that
        // component explicitly and takes precedence over the generic handler.
        ComponentName chrome = ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main");
        install(chrome, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        finishPage(page);
        opened = shadowOf(main).getNextStartedActivity();
        assertEquals(chrome, opened.getComponent());
        assertEquals("https://www.example.org/news", opened.getDataString());
        // "#link" without "=" and an address opens nothing.
        finishPage(main.url_main + "#link");
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void video_opensVideoActivityWhichPlaysTheAddress() {
        open();
        // With back history available, the test can see that a video tag also triggers exactly one
        // goBack on the WebView.
        shadowWeb.setCanGoBack(true);
        String page = main.url_main + "#video=https://www.example.org/clip.mp4";
        finishPage(page);
        assertEquals(1, shadowWeb.getGoBackInvocations());

        Intent goVideo = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), goVideo.getComponent().getClassName());
        // The whole page URL, tag included, is passed on, and VideoActivity does the splitting.
        assertEquals(page, goVideo.getStringExtra("saved_tag"));
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, goVideo).setup().get();
        ShadowVideoView player = shadowOf((VideoView) video.findViewById(R.id.ib_videoview));
        assertEquals("https://www.example.org/clip.mp4", player.getVideoURIString());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        // Reusing the intent with the marker lacking "=" leaves a single split part, so the new
        // activity is already finishing after onCreate.
        goVideo.putExtra("saved_tag", main.url_main + "#video");
        assertTrue(Robolectric.buildActivity(VideoActivity.class, goVideo).setup().get().isFinishing());
    }

    @Test
    public void back_goesBackInTheWebViewElseMovesTaskToBack() {
        open();
        shadowWeb.setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, shadowWeb.getGoBackInvocations());
        assertFalse(shadowOf(main).isTaskMovedToBack());

        // Without history, back moves the task to the background instead of finishing, so the
        // activity stays alive.
        shadowWeb.setCanGoBack(false);
        main.onBackPressed();
        assertEquals(1, shadowWeb.getGoBackInvocations());
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
    }

    @Test
    public void offline_showsNoInternetPageAndRetryDialog() throws Exception {
        setConnected(ConnectivityManager.TYPE_MOBILE, false);
        setConnected(ConnectivityManager.TYPE_WIFI, false);
        open();
        assertEquals(NO_INTERNET, shadowWeb.getLastLoadedUrl());
        // The asset is read straight from the app's assets to check its text, not through the
        // WebView.
        try (InputStream page = main.getAssets().open("no_internet.html")) {
            assertTrue(new String(page.readAllBytes(), UTF_8).contains("Sem Conexão"));
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog can't be dismissed, so retrying is the only way out of it.
        assertFalse(shadowOf(dialog).isCancelable());

        // Idling the main looper runs whatever the click posted; retrying while still offline
        // shows a new dialog in place of the old one.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, again);

        // Once wifi is the connected active network, a retry reloads url_main.
        setConnected(ConnectivityManager.TYPE_WIFI, true);
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.url_main, shadowWeb.getLastLoadedUrl());
    }

    @Test
    public void errors_loadNoInternetPageAndShowDialog() {
        open();
        // An ordinary title counts as a good page: nothing is reloaded and no dialog appears.
        shadowWeb.getWebChromeClient().onReceivedTitle(web, "Rádio ao vivo");
        assertEquals(main.url_main, shadowWeb.getLastLoadedUrl());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Each failure signal must lead to the offline page: a client error with code -2
        // (WebViewClient.ERROR_HOST_LOOKUP) and either of two error-page titles.
        List<Runnable> errors = List.of(
                () -> shadowWeb.getWebViewClient().onReceivedError(web, -2, "host lookup", main.url_main),
                () -> shadowWeb.getWebChromeClient().onReceivedTitle(web, "404 not found"),
                () -> shadowWeb.getWebChromeClient().onReceivedTitle(web, "Página não disponível"));
        for (Runnable error : errors) {
            // Each round reloads url_main and clears recorded dialogs, so the assertions see only
            // the effect of that one error.
            web.loadUrl(main.url_main);
            ShadowAlertDialog.reset();
            error.run();
            assertEquals(NO_INTERNET, shadowWeb.getLastLoadedUrl());
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        }
    }
}
