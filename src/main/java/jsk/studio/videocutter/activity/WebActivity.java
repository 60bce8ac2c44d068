/*
 * Shows the page at AppConfig.privacyPolicyUrl in a WebView with JavaScript, a zoomed-out
 * fit-to-width layout and pinch zoom. Web links stay in the view, while links of any other scheme
 * are handed to other apps through an ACTION_VIEW intent. Load errors show their description as a
 * toast, and the toolbar arrow goes back.
 */
package jsk.studio.videocutter.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import jsk.studio.videocutter.R;
import jsk.studio.videocutter.util.AppConfig;

public class WebActivity extends AppCompatActivity  {
    Toolbar toolbar;
    ImageView backButton;
    TextView titleView;
    private WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        backButton = (ImageView) toolbar.findViewById(R.id.backWeb);
        titleView = (TextView) toolbar.findViewById(R.id.lblTitle);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        webView = (WebView) findViewById(R.id.wvPrivacyPolicy);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Scale 1 together with overview mode and a wide viewport starts the page zoomed out to
        // the screen width.
        webView.setInitialScale(1);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(true);

        // Pinch zoom works while the on-screen zoom buttons stay hidden.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading (WebView view,final String url){
                boolean returnValue = false;
                // Schemes other than http and https, such as mailto: or tel:, go to an external
                // app and return true so the WebView does not try them; http and https return
                // false and load in place.
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(browserIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(WebActivity.this, "No app can open this link", Toast.LENGTH_SHORT).show();
                    }
                    returnValue = true;
                }
                return returnValue;
            }

            @Override
            public void onReceivedError (WebView view,int errorCode,String description,String failingUrl) {
                Toast.makeText(WebActivity.this, description, Toast.LENGTH_SHORT).show();
            }
        });

        webView.loadUrl(AppConfig.privacyPolicyUrl);
    }


}
