/*
 * Shows a fixed share text and sends it through one of four channels chosen by the tapped button.
 * Facebook uses the SDK's ShareDialog with a link. Twitter and WhatsApp get a plain-text
 * ACTION_SEND aimed at the app's package. SMS opens the messaging app with the text prefilled.
 */
package com.weldelin.asap;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

/**
 * Shares a short text about the app on Facebook, Twitter, WhatsApp or by SMS.
 */
public class SocialMediaSharing extends BaseActivity implements View.OnClickListener {

    /**
     * Built once in onCreate and reused by every share channel and the on-screen preview.
     */
    private String sharingString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_media_sharing);
        setToolbar();
        setTitle("Share");
        showBack(true);
        sharingString = "I am using " + getString(R.string.app_name) + " app for my rides, download app now http://getapp.example";
        ((TextView) findViewById(R.id.share_text_tv)).setText(sharingString);
        findViewById(R.id.fb_share).setOnClickListener(this);
        findViewById(R.id.twitter_share).setOnClickListener(this);
        findViewById(R.id.whatsapp_share).setOnClickListener(this);
        findViewById(R.id.sms_share).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fb_share:
                // The Facebook dialog takes a title, a description and a link instead of the raw
                // text.
                new ShareDialog(this).show(new ShareLinkContent.Builder()
                        .setContentTitle(getString(R.string.app_name))
                        .setContentDescription(sharingString)
                        .setContentUrl(Uri.parse("http://getapp.example"))
                        .build());
                break;
            case R.id.twitter_share:
                shareText("com.twitter.android");
                break;
            case R.id.whatsapp_share:
                shareText("com.whatsapp");
                break;
            case R.id.sms_share:
                // An empty sms: URI opens the messaging app without a recipient, and the sms_body
                // extra prefills the text.
                Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
                smsIntent.putExtra("sms_body", sharingString);
                startActivity(smsIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Setting the package makes the intent go only to that app, so no chooser appears; if the app
     * is not installed, startActivity throws ActivityNotFoundException and a toast reports it.
     */
    private void shareText(String pkgName) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setPackage(pkgName);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, sharingString);
            startActivity(shareIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.app_not_exist), Toast.LENGTH_LONG).show();
        }
    }
}
