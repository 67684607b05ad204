/*
 * Hosts a WebView that loads the radio player page and turns certain URL fragments into native
 * actions. onCreate wires the views and settings, then calls init, which loads the page only when
 * isConnected reports an active network and otherwise falls back to nointernet. nointernet shows a
 * bundled offline page and a non-cancelable dialog whose button calls init again, forming a retry
 * loop. When a page finishes, a URL containing #video starts VideoActivity with that URL, and one
 * containing #link goes to goChrome to open outside the app. Back walks WebView history before the
 * task is sent to the background.
 */
package com.zalmefen.radiohtml;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class MainActivity extends BaseActivity {

    private WebView mWebMain;
    private ProgressBar mWeb_ProgressBar;
    /**
     * Public and mutable; it is read each time init runs, including every retry from the offline
     * dialog.
     */
    public String url_main = "https://www.player-host.example/radios/station/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main);

        mWeb_ProgressBar = findViewById(R.id.ib_web_progressbar);
        mWebMain = findViewById(R.id.ib_webview);

        //Habilitar JavaScript WebView
        WebSettings settings = mWebMain.getSettings();
        // JavaScript and DOM storage are enabled before init, so the first load already runs with
        // them.
        settings.setJavaScriptEnabled(true);

        mWebMain.setWebViewClient(new WebViewClient());
        mWebMain.setWebChromeClient(new WebChromeClient());

        //Ability store (local storage) info via javascript
        mWebMain.getSettings().setDomStorageEnabled(true);

        //init
        init();

        // Replaces the plain client set above; from here on, page events drive the progress bar
        // and the fragment routing.
        mWebMain.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
                //Progress Bar
                mWeb_ProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                mWeb_ProgressBar.setVisibility(View.INVISIBLE);

                //Check Page loaded
                String currentUrl = mWebMain.getUrl();

                Log.e(TAG_LOG, "onPageFinished" + currentUrl);

                //Valida se o TAG existe na URL. Ex: #video => Abrirá a activity Video
                if (currentUrl.contains("#video")) {
                    // Stepping back first returns the WebView to the page before the tagged URL
                    // while the other activity opens; with no history the tagged page stays
                    // loaded.
                    if (mWebMain.canGoBack()) {
                        mWebMain.goBack();
                    }

                    //Video Activity
                    Intent goVideo = new Intent(MainActivity.this, VideoActivity.class);
                    // The whole URL, fragment included, travels under the key saved_tag.
                    goVideo.putExtra("saved_tag", currentUrl);
                    startActivity(goVideo);
                }

                // Checked independently of #video, so a URL holding both tags triggers both
                // actions.
                if (currentUrl.contains("#link")) {
                    if (mWebMain.canGoBack()) {
                        mWebMain.goBack();
                    }

                    // The full URL is passed; goChrome extracts the target itself from the text
                    // after "#link=".
                    goChrome(currentUrl);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                //Mostra a pagina no internet do projeto.
                nointernet();
                mWeb_ProgressBar.setVisibility(View.INVISIBLE);
            }
        });

        mWebMain.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                //Force: Validação "Página não disponível"
                if (title.contains("not found") || title.contains("não disponível")) {
                    nointernet();
                    mWeb_ProgressBar.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Called from onCreate and from the retry button, so each retry re-checks connectivity before
     * loading.
     */
    public void init()
    {
        //Verificar conexão com a internet
        if (isConnected()) {
            //** RadioApp Player **
            mWebMain.loadUrl(url_main);

            //Auto Scale UI
            mWebMain.getSettings().setLoadWithOverviewMode(true);
            // Overview mode together with a wide viewport scales the page's layout width to fit
            // the screen.
            mWebMain.getSettings().setUseWideViewPort(true);
        } else {
            nointernet();
            mWeb_ProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each call builds and shows a new dialog; because it cannot be cancelled, the only way out is
     * the retry button, which calls init and, if still offline, comes back here.
     */
    public void nointernet()
    {
        //** Carrega pagina no internet **
        mWebMain.loadUrl("file:///android_asset/no_internet.html");

        //** Alerta **
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
        alertDialog.setTitle("Sem Conexão");
        alertDialog.setMessage("Para utilizar esse app é necessário estar conectado na internet.");
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("Tentar novamente!", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                init();
            }
        });
        //Show Alert
        alertDialog.show();
    }

    public void goChrome(String currentUrl)
    {
        //Separar a url e obter o link do TAG
        String[] tags = currentUrl.split("#link=");
        if (tags.length < 2) {
            return;
        }

        //newUrl
        String newUrl = tags[1];

        try {
            //Impl : Open in Chrome
            final Intent intent = new Intent(Intent.ACTION_MAIN);
            // Targets the Chrome launcher component directly; if Chrome is absent, startActivity
            // throws ActivityNotFoundException and the ACTION_VIEW path below lets the system pick
            // a browser.
            intent.setComponent(ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main"));
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setData(Uri.parse(newUrl));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            //Impl : Allows you to select installed browser
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl));
                startActivity(intent);
            } catch (Exception ex) {
                // A failure of the fallback, such as no app able to handle the URL, is only
                // logged.
                Log.e(TAG_LOG, "• Could not open link: " + ex);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so BaseActivity's back-press logging and the default finish never
        // run here.
        Log.e(TAG_LOG, "onBackPressed: " + mWebMain.getUrl());
        if (mWebMain.canGoBack()) {
            mWebMain.goBack();
        } else {
            // With no history left, the task goes to the background instead of finishing; false
            // means this only happens when this activity is the task root, which holds when
            // SplashActivity launched it and finished.
            moveTaskToBack(false);
        }
    }

    /**
     * Returns true only when the active network reports CONNECTED; a missing service, no active
     * network, any other state or an exception all give false.
     */
    public boolean isConnected() {
        //Verifica a conexão
        ConnectivityManager cn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cn != null) {
            try {
                NetworkInfo active = cn.getActiveNetworkInfo();
                if (active != null && active.getState() == NetworkInfo.State.CONNECTED) {
                    Log.e(TAG_LOG, "isConnected? Yes!");
                    return true;
                }
            } catch (Exception e) {
                Log.e(TAG_LOG, "isConnected? No!");
                return false;
            }
        }
        Log.e(TAG_LOG, "isConnected? No!");
        return false;
    }
}
