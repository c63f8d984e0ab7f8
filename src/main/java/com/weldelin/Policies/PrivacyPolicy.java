/*
 * Shows the privacy policy from a bundled HTML asset in a WebView, with the toolbar title set and
 * its back arrow made visible. Tapping the arrow calls onBackPressed, which only defers to the
 * parent class, so it acts like the system back key.
 */
package com.weldelin.Policies;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldelin.asap.BaseActivity;
import com.weldelin.asap.R;

public class PrivacyPolicy extends BaseActivity {

    private ImageView back;
    private TextView title;
    private WebView termsWebview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        back = (ImageView) findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        title = (TextView) findViewById(R.id.action_bar_tv);
        title.setText(getString(R.string.privacy_policy));
        termsWebview = (WebView) findViewById(R.id.policy_webview);
        termsWebview.loadUrl("file:///android_asset/terms/PrivacyPolicy.htm");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
