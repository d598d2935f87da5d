/*
 * Shows the page named by the "agreementUrl" extra in a WebView under a transparent status bar.
 * Both the on-screen back icon and the system back key go through onBackPressed, which steps back
 * through the WebView's history before closing.
 */
package com.mirelor.schoolrider;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

public class AgreementActivity extends BaseActivity {
    private WebView agreement_webview;
    private ImageView agreement_webview_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        // setStatusBarColor needs API 21, and the layout flags let the content draw behind the now
        // transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_agreement);
        agreement_webview = findViewById(R.id.agreement_webview);
        agreement_webview.loadUrl(getIntent().getStringExtra("agreementUrl"));
        agreement_webview_back = findViewById(R.id.agreement_webview_back);
        agreement_webview_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AgreementActivity.this.onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView's history until the current URL equals the starting extra
        // exactly, and then closes the activity. After following one link, the first back returns
        // to the agreement page and the second one closes it.
        if (agreement_webview.canGoBack()) {
            if (agreement_webview.getUrl().equals(
                    getIntent().getStringExtra("agreementUrl"))) {
                super.onBackPressed();
            } else {
                agreement_webview.goBack();
            }
        } else {
            super.onBackPressed();
        }
    }
}
