/*
 * Shows the total passed in the "totalAmmount" extra and sends the star rating and comment to the
 * server, with the trip's ref_id and driver_email from the default preferences. A reply of type 1
 * opens the map on a fresh task; any other reply only shows its message, and the passenger can
 * send again.
 */
package com.weldelin.asap;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.weldelin.network.request.RequestSubmitFeedback;
import com.weldelin.utills.Dialogs;
import com.weldelin.utills.Utils;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * After payment: the amount paid, and the passenger's stars and comment for the driver.
 */
public class ActivityFeedback extends BaseActivity implements View.OnClickListener {

    private RatingBar rating;
    private EditText comment;
    private Dialogs mDialogs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setToolbar();
        setTitle("Feedback");
        mDialogs = new Dialogs(this);
        ((TextView) findViewById(R.id.total_tv)).setText(getIntent().getStringExtra("totalAmmount"));
        rating = (RatingBar) findViewById(R.id.feedback_rating);
        comment = (EditText) findViewById(R.id.comment_et);
        findViewById(R.id.submit_feedback_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no connection the click does nothing.
        if (!Utils.haveInternet(this)) {
            return;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        mDialogs.showLoader();
        RequestSubmitFeedback feedback = getRestAdapter().create(RequestSubmitFeedback.class);
        // The rating is cut to an int, so 3.5 stars is sent as "3". "1" and "passenger" are fixed
        // arguments.
        feedback.request(sp.getString("ref_id", ""), Utils.getUserMail(this), sp.getString("driver_email", ""),
                comment.getText().toString(), String.valueOf((int) rating.getRating()), "1", "passenger",
                new Callback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {
                        mDialogs.dialogDismiss();
                        try {
                            JSONObject result = new JSONObject(Utils.getBodyString(response));
                            mDialogs.makeToast(result.getString("message"));
                            // Only type 1 leaves the screen; the server's message is shown in
                            // every case.
                            if (result.getInt("type") == 1) {
                                Intent map = new Intent(getApplicationContext(), ActivityNearDriverMap.class);
                                // CLEAR_TASK with NEW_TASK drops the trip screens, so back from
                                // the map cannot return to them.
                                map.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(map);
                                finish();
                            }
                        } catch (Exception e) {
                            // A reply without "message" or "type" lands here and shows the generic
                            // error.
                            e.printStackTrace();
                            mDialogs.makeToast(getString(R.string.error_occured));
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mDialogs.dialogDismiss();
                        mDialogs.makeToast(getString(R.string.error_occured));
                    }
                });
    }
}
