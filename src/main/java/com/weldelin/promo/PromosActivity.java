/*
 * Promo screen that loads the user's invite code and a list of admin promos through two Retrofit
 * requests started from onCreate. It can share the invite text by SMS or through several apps,
 * copy the code with a long press, and check a typed promo code with the server. Each request
 * sends the user's mail from Utils.getUserMail and, on return, dismisses its loader dialog if it
 * is showing and shows a toast on error. The invite response fills sharingString and
 * sharingStringTweeter, which the share handlers read later, so they stay null until that call
 * succeeds. Tapping a promo row opens PromoDescription with three string extras.
 */
package com.weldelin.promo;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelin.asap.BaseActivity;
import com.weldelin.asap.R;
import com.weldelin.network.request.CheckPromoCode;
import com.weldelin.network.request.GetInvitePromo;
import com.weldelin.network.request.getPromos;
import com.weldelin.network.response.PromoObjectResponse;
import com.weldelin.network.response.PromosResponse;
import com.weldelin.passenger.otherclasses.Singleton;
import com.weldelin.promo.adapters.AdminPromoAdapter;
import com.weldelin.promo.models.AdminPromoModel;
import com.weldelin.utills.AppPreferences;
import com.weldelin.utills.Dialogs;
import com.weldelin.utills.Utils;
import com.weldelin.widgets.FontEditText;
import com.weldelin.widgets.FontTextView;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class PromosActivity extends BaseActivity implements View.OnClickListener {
    private TextView done;
    private RecyclerView adminPromos;
    private FontTextView promoMsg, promoToken, applyPromoTv, noPromoAvaiable;
    private FontTextView title;
    private FontEditText invitePromoEt;
    private ImageView watsapp, fb, twitter, sms;
    /**
     * Set from the last successful promo response; the row click listener indexes it by adapter
     * position, so it must stay the same list that was given to the adapter.
     */
    private ArrayList<AdminPromoModel> promoModels;
    private AdminPromoAdapter promoAdapter;
    /**
     * Built only in the invite request's success branch; sharingStringTweeter is the shorter text
     * used for the twitter package.
     */
    private String sharingString, sharingStringTweeter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promos);
        setToolbar();
        setTitle("Promo");
        setEditText("Done");
        showRightAction(true, 0);
        initializeViews();
        setListeners();
        // The RecyclerView needs a layout manager to lay out rows, so it is set before any adapter
        // can be attached.
        adminPromos.setLayoutManager(new LinearLayoutManager(PromosActivity.this));
        Utils.haveInternet(PromosActivity.this);
        // Both requests run at the same time and their callbacks may come back in either order;
        // each callback only changes its own views.
        getInvitePromo();
        getPromos();
    }

    private void setInvitePromo(String sMsg, String sPromo) {
        promoMsg.setText(sMsg);
        promoToken.setText(sPromo);
        promoToken.setVisibility(View.VISIBLE);
    }

    private void getInvitePromo() {
        final Dialogs inviteDialog = new Dialogs(PromosActivity.this);
        GetInvitePromo invitePromo = getRestAdapter().create(GetInvitePromo.class);
        invitePromo.getInvitePromo(Utils.getUserMail(PromosActivity.this), new retrofit.Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                if (inviteDialog != null && inviteDialog.isShowing()) {
                    inviteDialog.dialogDismiss();
                }
                if (response != null) {
                    try {
                        // The callback is typed as a raw Response, so the body is read as text and
                        // parsed by hand; "type" is trimmed and compared without case, so " TRUE "
                        // counts as success.
                        JSONObject inviteObj = new JSONObject(Utils.getBodyString(response));
                        if (inviteObj.getString("type").trim().compareToIgnoreCase("true") == 0) {
                            // The code view is filled before the sharing strings are built, so if
                            // "price" is missing, the code still shows while the JSONException
                            // leaves both strings unchanged and an error toast appears.
                            setInvitePromo(inviteObj.getJSONObject("data").getString("message"), inviteObj.getJSONObject("data").getString("promocode"));
                            sharingString = "I am using " + getString(R.string.app_name) + " app for my rides, install " + getString(R.string.app_name) + " app and use this promo code " + inviteObj.getJSONObject("data").getString("promocode") + " and get " + AppPreferences.getString(PromosActivity.this, Singleton.CURRENCY) + inviteObj.getJSONObject("data").getString("price") + " amount discount on your first ride, download app now http://getapp.example";
                            sharingStringTweeter = "Install " + getString(R.string.app_name) + " app and use this " + inviteObj.getJSONObject("data").getString("promocode") + " promo to get " + AppPreferences.getString(PromosActivity.this, Singleton.CURRENCY) + inviteObj.getJSONObject("data").getString("price") + " discount on your first ride, download app now http://getapp.example";
                        } else {
                            Toast.makeText(PromosActivity.this, inviteObj.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(PromosActivity.this, getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(PromosActivity.this, getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (inviteDialog != null && inviteDialog.isShowing()) {
                    inviteDialog.dialogDismiss();
                }
                Toast.makeText(PromosActivity.this, getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getPromos() {
        final Dialogs promoDialog = new Dialogs(PromosActivity.this);
        promoDialog.showLoader();
        getPromos promosApi = getRestAdapter().create(getPromos.class);
        promosApi.promosRequest(Utils.getUserMail(PromosActivity.this), new retrofit.Callback<PromosResponse>() {
            @Override
            public void success(PromosResponse promosResponse, Response response) {
                if (promoDialog != null && promoDialog.isShowing()) {
                    promoDialog.dialogDismiss();
                }
                Log.i("getPromo response: ", promosResponse.getMessage());
                // The list is shown only when type is true and there is at least one promo; a
                // false type or an empty list both show the no-promo text.
                if (promosResponse.isType() && promosResponse.getPromos().size() > 0) {
                    adminPromos.setVisibility(View.VISIBLE);
                    noPromoAvaiable.setVisibility(View.GONE);
                    // Replaces the list reference, and setRecyclerView then builds a new adapter
                    // around it for every response.
                    promoModels = promosResponse.getPromos();
                    setRecyclerView();
                } else {
                    adminPromos.setVisibility(View.GONE);
                    noPromoAvaiable.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(PromosActivity.this, getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
                if (promoDialog != null && promoDialog.isShowing()) {
                    promoDialog.dialogDismiss();
                }
            }
        });
    }

    private void setRecyclerView() {
        promoAdapter = new AdminPromoAdapter(PromosActivity.this, promoModels);
        promoAdapter.setItemClickListener(new AdminPromoAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int adapterPosition) {
                // The extra keys must match the ones PromoDescription reads: "price", "expire" and
                // "wcr.wcr.passenger".
                Intent intent = new Intent(PromosActivity.this,PromoDescription.class);
                intent.putExtra("price",promoModels.get(adapterPosition).getPrice());
                intent.putExtra("expire",promoModels.get(adapterPosition).getExpire_date());
                intent.putExtra("wcr.wcr.passenger",promoModels.get(adapterPosition).getRides());
                startActivity(intent);
            }
        });
        adminPromos.setAdapter(promoAdapter);
    }

    private void initializeViews() {
        done = (TextView) findViewById(R.id.edit_profile);
        promoMsg = (FontTextView) findViewById(R.id.promo_msg);
        promoToken = (FontTextView) findViewById(R.id.promo_token);
        applyPromoTv = (FontTextView) findViewById(R.id.applypromo_tv);
        invitePromoEt = (FontEditText) findViewById(R.id.invite_promocode_et);
        noPromoAvaiable = (FontTextView) findViewById(R.id.no_promo_tv);
        fb = (ImageView) findViewById(R.id.fb_share);
        twitter = (ImageView) findViewById(R.id.twitter_share);
        watsapp = (ImageView) findViewById(R.id.whatsapp_share);
        sms = (ImageView) findViewById(R.id.sms_share);
        adminPromos = (RecyclerView) findViewById(R.id.admin_promo_list);

    }

    private void setListeners() {
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Copies whatever the token view shows at that moment under the label "clip"; returning
        // true consumes the long press so no click follows it.
        promoToken.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("clip", promoToken.getText().toString());
                Toast.makeText(getApplicationContext(), "Text Copied to Clipboard", Toast.LENGTH_SHORT).show();
                clipboard.setPrimaryClip(clip);
                return true;
            }
        });
        // These five views share this activity's onClick, which picks the action by view id.
        fb.setOnClickListener(this);
        twitter.setOnClickListener(this);
        watsapp.setOnClickListener(this);
        sms.setOnClickListener(this);
        applyPromoTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.twitter_share:
                shareText("com.twitter.android");
                break;
            case R.id.fb_share:
                facebookShare();
                break;
            case R.id.whatsapp_share:
                shareText("com.whatsapp");
                break;
            case R.id.sms_share:
                // An ACTION_VIEW intent with a bare "sms:" URI opens a messaging app with no
                // recipient; the invite text goes in the "sms_body" extra.
                Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                smsIntent.setData(Uri.parse("sms:"));
                smsIntent.putExtra("sms_body", sharingString);
                startActivity(smsIntent);
                break;
            case R.id.applypromo_tv:
                // An empty field shows an inline error and sends no request.
                if (invitePromoEt.getText().length() > 0) {
                    isPromoValid();
                } else {
                    invitePromoEt.setError(getString(R.string.error_field_must_not_be_empty));
                }
                // Cleared after isPromoValid because that method reads the field's text right away
                // while building the request; clearing it first would send an empty code.
                invitePromoEt.setText("");
                break;
            default:
                break;
        }
    }

    private void facebookShare() {
        // The title and link are fixed, and only the description comes from the invite response,
        // so before that response arrives it is null.
        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                .setContentTitle("Ride App")
                .setContentDescription(sharingString)
                .setContentUrl(Uri.parse("https://rideapp.example"))
                .build();
        ShareDialog shareDialog = new ShareDialog(PromosActivity.this);
        shareDialog.show(shareLinkContent);
    }

    /**
     * setPackage limits ACTION_SEND to the named app; if that app is not installed, startActivity
     * throws ActivityNotFoundException, which is caught and turned into a long toast.
     */
    private void shareText(String pkgName) {
        try {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setPackage(pkgName);
            shareIntent.setType("text/plain");
            // The package name is compared without case; only the twitter package gets the shorter
            // text, and every other package gets sharingString.
            if (pkgName.equalsIgnoreCase("com.twitter.android"))
                shareIntent.putExtra(Intent.EXTRA_TEXT, sharingStringTweeter);
            else
                shareIntent.putExtra(Intent.EXTRA_TEXT, sharingString);
            startActivity(shareIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(PromosActivity.this, getString(R.string.app_not_exist), Toast.LENGTH_LONG).show();
        }
    }

    private void isPromoValid() {
        final Dialogs checkDialog = new Dialogs(PromosActivity.this);
        checkDialog.showLoader();
        CheckPromoCode checkPromoCode = getRestAdapter().create(CheckPromoCode.class);
        // The typed code is read here, before onClick clears the field, and is sent together with
        // the user's mail.
        checkPromoCode.checkCode(Utils.getUserMail(PromosActivity.this), invitePromoEt.getText().toString(), new retrofit.Callback<PromoObjectResponse>() {
            @Override
            public void success(PromoObjectResponse promoObject, Response response) {
                if (checkDialog != null && checkDialog.isShowing()) {
                    checkDialog.dialogDismiss();
                }
                if (promoObject != null) {
                    // Both branches show the server's own message; the generic error text is used
                    // only when the parsed object is null or the request fails.
                    if (promoObject.isType()) {
                        Toast.makeText(PromosActivity.this, promoObject.getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PromosActivity.this, promoObject.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(PromosActivity.this, getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (checkDialog != null && checkDialog.isShowing()) {
                    checkDialog.dialogDismiss();
                }
                Toast.makeText(PromosActivity.this, getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
