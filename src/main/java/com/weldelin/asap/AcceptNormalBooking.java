/*
 * Shows a driver's offer for a normal booking and lets the passenger accept or refuse it within a
 * 20-second countdown. onCreate reads the "data" bundle from the launching intent, fetches the
 * driver profile asynchronously to fill the card, and starts a timer whose expiry refuses
 * automatically. Accept and refuse each send one request through the rest adapter. An accepted
 * reply stores the reference id and travel minutes in default shared preferences and opens
 * ActivityDriverAccept as a new task. A refusal reply broadcasts a forward or reset tag to
 * ActivityNearDriverMap.ACTION and closes, and most failures end in onError.
 */
package com.weldelin.asap;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelin.network.request.RequestAcceptCall;
import com.weldelin.network.request.RequestDriverData;
import com.weldelin.network.request.RequestRejectCall;
import com.weldelin.utills.Utils;
import com.github.siyamed.shapeimageview.CircularImageView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as the click listener for both the accept panel and the refuse button, telling them apart
 * by view id.
 */
public class AcceptNormalBooking extends BaseActivity implements android.view.View.OnClickListener {

    private ImageView iv_wheelchair;
    private RelativeLayout rel_accept;
    /**
     * The countdown is cancelled on either click, in onError and in onDestroy, so its onFinish
     * does not send an extra reject after the passenger has chosen or the screen is gone.
     */
    private CountDownTimer cdt;
    private Button refuse;
    /**
     * Default preferences and one shared editor; values put by onDriverData and
     * onCallAcceptResponse are written on each commit.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor ed;
    /**
     * Booking bundle from the intent's "data" extra; it supplies txtb_did, refference_id and
     * travel_time to the requests.
     */
    private Bundle data;
    private CircularImageView iv_profilePic;
    private ImageView iv_serv_airCondition, iv_serv_babyseat, iv_serv_craditcard,
            iv_serv_Charger, iv_serv_pet, iv_serv_wifi;
    private ImageView iv_lang_english, iv_lang_usa, iv_lang_italian, iv_lang_china;
    private TextView tv_driverName, tv_carBrand, tv_distanceAway, tv_timeToreach, tv_timer;

    // Rating
    private TextView tv_driverRate;
    private RatingBar rt_driverRating;
    private JSONArray array;
    private TextView tv_plateNo, tv_ratingCount;
    private ReviewsHandler reviewsHandler;
    /**
     * Driver profile JSON, null until getDriverData parses a reply; the null check there makes the
     * fetch run at most once per instance.
     */
    private JSONObject driverData;
    /**
     * Parsed from the DRIVERS_IDS extra, default 0; only a value above 0 lets a successful refusal
     * forward the call.
     */
    private int total = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passenger_acceptance);

        setToolbar();
        setTitle(getString(R.string.driver_check));
        Intent intent = getIntent();
        // Without the data bundle no request can be built, so the screen closes at once, and the
        // return stops the rest of setup from reading null data.
        if (intent == null || intent.getExtras() == null || intent.getBundleExtra("data") == null) {
            Toast.makeText(this, getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        data = intent.getBundleExtra("data");
        // The icon maps are filled before the profile request starts, because onDriverData reads
        // them when the reply arrives.
        initServices();
        initLang();
        try {
            // A non-numeric extra throws, is caught here, and leaves total at 0.
            total = Integer.parseInt(intent.getExtras().getString(ActivityNearDriverMap.DRIVERS_IDS, "0"));
            System.out.println("total oncr:" + total);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("normal bundle:" + intent.getExtras());
        setUI();
        setListeners();
        // Preferences must be ready before getDriverData, because its callback writes through ed.
        sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        ed = sp.edit();
        getDriverData();

        // Runs 20000 ms with 1000 ms ticks, and each tick shows whole seconds left: about 9400 ms
        // left becomes 9, shown as "09". When time runs out with no choice made, the offer is
        // refused automatically.
        cdt = new CountDownTimer(20 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                long ms = millisUntilFinished / 1000;
                if (ms >= 0) {
                    tv_timer.setText(padTwoDigits(ms));
                }
            }

            @Override
            public void onFinish() {
                rejectCall();
            }
        }.start();
    }

    private void setListeners() {
        rel_accept.setOnClickListener(this);
        refuse.setOnClickListener(this);
    }

    /**
     * Left-pads 0 to 9 with a zero: 7 gives "07", and 12 gives "12".
     */
    private String padTwoDigits(long i) {
        if (i < 10)
            return "0" + i;
        else
            return i + "";
    }

    /**
     * Must run before setListeners and before the timer starts, since both use the views found
     * here.
     */
    private void setUI() {
        iv_wheelchair = (ImageView) findViewById(R.id.iv_wheelchair);
        iv_profilePic = (CircularImageView) findViewById(R.id.iv_driver_acceptance);
        iv_lang_english = (ImageView) findViewById(R.id.iv_lang_english);
        iv_lang_usa = (ImageView) findViewById(R.id.iv_lang_usa);
        iv_lang_italian = (ImageView) findViewById(R.id.iv_lang_italian);
        iv_lang_china = (ImageView) findViewById(R.id.iv_lang_china);
        refuse = (Button) findViewById(R.id.refuse);
        iv_serv_airCondition = (ImageView) findViewById(R.id.iv_air_conditioning);
        iv_serv_babyseat = (ImageView) findViewById(R.id.iv_baby_seat);
        iv_serv_Charger = (ImageView) findViewById(R.id.iv_multi_mobile_charger);
        iv_serv_craditcard = (ImageView) findViewById(R.id.iv_credit_cards);
        iv_serv_pet = (ImageView) findViewById(R.id.iv_pets);
        iv_serv_wifi = (ImageView) findViewById(R.id.iv_wifi);
        tv_driverName = (TextView) findViewById(R.id.tv_name_acceptance);
        tv_carBrand = (TextView) findViewById(R.id.tv_brandname_acceptance);
        tv_distanceAway = (TextView) findViewById(R.id.tv_distaceAway_acceptance);
        tv_timeToreach = (TextView) findViewById(R.id.tv_timetoreach_acceptance);
        tv_timer = (TextView) findViewById(R.id.tv_accept_acceptance);
        tv_driverRate = (TextView) findViewById(R.id.tv_perkm);
        rel_accept = (RelativeLayout) findViewById(R.id.rel_accept_acceptance);
        rt_driverRating = (RatingBar) findViewById(R.id.ratingBar1);
        tv_plateNo = (TextView) findViewById(R.id.tv_car_plateNo);
        tv_ratingCount = (TextView) findViewById(R.id.rating_no);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cdt != null) cdt.cancel();
    }

    @Override
    public void onClick(View view) {
        // Both branches cancel the timer and disable both controls before sending. A tap therefore
        // sends one request, and neither the other control nor the timer can send a second one.
        switch (view.getId()) {
            case R.id.refuse:
                refuse.setAlpha(0.5f);
                rel_accept.setEnabled(false);
                refuse.setEnabled(false);
                cdt.cancel();
                rejectCall();
                break;
            case R.id.rel_accept_acceptance:
                cdt.cancel();
                rel_accept.setAlpha(0.5f);
                refuse.setEnabled(false);
                rel_accept.setEnabled(false);
                acceptCall();
                break;
        }
    }

    /**
     * Map a 1-based position in the driver's pipe-separated services or languages string to its
     * icon, so key "1" is the first flag.
     */
    private HashMap<String, Integer> services = new HashMap<>();
    private HashMap<String, Integer> langs = new HashMap<>();

    private void initServices() {
        services.put("1", R.drawable.ic_wifi);
        services.put("2", R.drawable.ic_ac);
        services.put("3", R.drawable.ic_charging);
        services.put("4", R.drawable.ic_pet);
        services.put("5", R.drawable.ic_card);
        services.put("6", R.drawable.ic_child);
        services.put("7", R.drawable.wheelchair);
    }

    private void initLang() {
        langs.put("1", R.drawable.ic_usa);
        langs.put("2", R.drawable.ic_uk);
        langs.put("3", R.drawable.ic_itly);
        langs.put("4", R.drawable.ic_china);
    }

    /**
     * Sends the passenger email, driver id, reference id and a fixed booking type. The body is
     * parsed as JSON and handed to onCallAcceptResponse; a transport error or an unparsable body
     * ends in onError.
     */
    private void acceptCall() {
        RestAdapter restAdapter = getRestAdapter();
        RequestAcceptCall acceptCall = restAdapter.create(RequestAcceptCall.class);
        Utils.print("accept ref:" + data.getString("refference_id"));
        acceptCall.onResponse(Utils.getUserMail(this), data.getString("txtb_did"),
                data.getString("refference_id"), "Normal_Booking", new Callback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {

                        try {
                            System.out.println("response accept:" + Utils.getBodyString(response));
                            onCallAcceptResponse(new JSONObject(Utils.getBodyString(response)));
                        } catch (Exception e) {
                            e.printStackTrace();
                            onError();
                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        System.out.println("error accept" + error.getMessage());
                        onError();

                    }
                });
    }

    private void onCallAcceptResponse(JSONObject result) {
        if (result == null) onError();
        else{
        try {
            // A type of 1 means the accept went through; any other value is handled as an error.
            if (result.getInt("type") ==1) {
                ed.putString("ref_id", data.getString("refference_id"));
                // Strips a trailing " min" or " mins", so "12 mins" becomes "12" and an empty
                // value becomes "0". Anything still non-numeric, such as "1 hour 5", makes
                // parseInt throw, and the catch below routes it to onError.
                String value = data.getString("travel_time", "0").replaceAll(" mins?", "");
                if (value.compareTo("") == 0){
                    value = "0";
                }
                ed.putInt("timer_driver_accept",Integer.parseInt(value));
                ed.commit();
                Intent intentDriverAccept = new Intent(getApplicationContext(), ActivityDriverAccept.class);
                // CLEAR_TASK together with NEW_TASK discards the current task, so back from the
                // next screen cannot return to this offer.
                intentDriverAccept.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intentDriverAccept.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentDriverAccept);
                finish();
            } else {
                onError();
            }
        } catch (Exception e) {
            e.printStackTrace();
            onError();
        }
        }
    }

    /**
     * Left empty so the back key cannot dismiss the offer; the passenger must accept, refuse or
     * let the timer run out.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Called by the refuse button and by timer expiry. If the reply fails to parse, only a toast
     * is shown and the screen stays open; a transport failure goes through onError and closes it.
     */
    private void rejectCall() {
        Utils.print("pass:" + Utils.getUserMail(this) + " driver:" + data.getString("txtb_did") + " refId:" + data.getString("refference_id"));
        RequestRejectCall rejectCall = getRestAdapter().create(RequestRejectCall.class);
        rejectCall.onResponse(Utils.getUserMail(this), data.getString("txtb_did"),
                data.getString("refference_id"), "Normal_Booking", new Callback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {
                        try {
                            System.out.println("response reject:" + Utils.getBodyString(response));
                            onRejectResponse(new JSONObject(Utils.getBodyString(response)));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        onError();
                        System.out.println("reject call:" + error.getMessage());
                    }
                });

    }

    /**
     * Reads total_drivers before checking type, so a reply without it goes to onError even when
     * type is not 1. With type 1 and total above 0, the driver email and count are forwarded in a
     * broadcast. Type 1 with total 0 closes without any broadcast, and any other type broadcasts a
     * reset. Every reply parsed this far ends by closing the screen.
     */
    private void onRejectResponse(JSONObject result) {
        if (result == null) onError();
        else
        try {
            int type = result.getInt("type");
            String total_driver = result.getString("total_drivers");
            if (type == 1) {
                if(total > 0){
                    Utils.print("on reject t:" + total_driver);
                    sendCallAgainBroadCast(jsonToBundle(result));
                }
            } else {//type != 1
                sendCallResetBroadCast();
            }
            finish();
        }  catch (Exception e) {
            e.printStackTrace();
            onError();
        }
    }

    /**
     * Copies the two fields the forward broadcast carries; a missing key throws, and
     * onRejectResponse turns that into onError.
     */
    private Bundle jsonToBundle(JSONObject result) throws JSONException {
        Bundle b = new Bundle();
        b.putString("driver_email", result.getString("driver_email"));
        b.putString("total_drivers", result.getString("total_drivers"));
        return b;
    }

    /**
     * Shared failure exit: stops the timer, shows the error toast and closes the screen.
     */
    private void onError() {
        if (cdt != null) cdt.cancel();
        Toast.makeText(getApplicationContext(), getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Broadcast to ActivityNearDriverMap.ACTION tagged ACTION_FORWARD_CALL; the bundle is attached
     * under "data" only when it is not null.
     */
    private void sendCallAgainBroadCast(Bundle data) {
        Intent intent = new Intent(ActivityNearDriverMap.ACTION);
        intent.putExtra("tag", GCMIntentService.ACTION_FORWARD_CALL);
        if(data != null)
        intent.putExtra("data", data);
        sendBroadcast(intent);
    }

    /**
     * Same action with the ACTION_HOME_RESET tag and no payload.
     */
    private void sendCallResetBroadCast() {
        Intent intent = new Intent(ActivityNearDriverMap.ACTION);
        intent.putExtra("tag", GCMIntentService.ACTION_HOME_RESET);

        sendBroadcast(intent);
    }

    /**
     * Fetches the profile for driver id txtb_did. A body that fails to parse calls onError and
     * leaves driverData null, so onDriverData is skipped. A transport failure only shows a toast
     * and keeps the offer and timer running.
     */
    private void getDriverData() {
        if (driverData == null) {
            Bundle data = getIntent().getBundleExtra("data");
            RequestDriverData requestDriverData = getRestAdapter().create(RequestDriverData.class);
            requestDriverData.onResponse(data.getString("txtb_did"), new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    String result = null;
                    try {
                        result = Utils.getBodyString(response);
                        driverData = new JSONObject(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        onError();
                    }
                    System.out.println("Driver Profile result:" + result);
                    if (driverData != null)
                        onDriverData();
                }

                @Override
                public void failure(RetrofitError error) {
                    System.out.println("Driver Profile error:" + error.getMessage());
                    Toast.makeText(getApplicationContext(), getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    /**
     * Runs in the request callback once driverData is set. The first block saves contact details
     * to preferences, and a missing key skips its commit. The second block fills the card and
     * icons; any exception there stops filling the rest without closing the screen.
     */
    public void onDriverData() {
        try {
            ed.putString("driver_name", "" + driverData.getString("txtb_name"));

            ed.putString("driver_contact", driverData.getString("txtb_contactno"));
            ed.putString("driver_email", driverData.getString("txtb_email"));
            ed.putString("driver_photo", driverData.getString("fbid"));
            ed.putString("driver_address", driverData.getString("txtb_address"));
            ed.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            array = driverData.getJSONArray("lastReviews");
            System.out.println("review size:" + array.length());
            reviewsHandler = new ReviewsHandler(AcceptNormalBooking.this, array);
            tv_plateNo.setText("" + driverData.getString("plateNo"));
            tv_driverName.setText("" + driverData.getString("txtb_name"));
            Utils.loadImage(iv_profilePic.getContext(), driverData.getString("fbid"), iv_profilePic);
            JSONObject vehicalDetail = driverData.getJSONObject("vehicleDetails");
            tv_carBrand.setText(vehicalDetail.getString("txtb_brand") + " " + vehicalDetail.getString("txtb_year"));
            JSONObject vehicalData = driverData.getJSONObject("vehicleData");
            tv_driverRate.setText(vehicalData.getString("pricePerMile") + " " + driverData.getString("currency") + "/" + getString(R.string.unit));
            rt_driverRating.setRating(Float.valueOf(driverData.getString("rating")));
            tv_timeToreach.setText("" + driverData.getString("travel_time"));
            tv_distanceAway.setText(driverData.getString("pass_distence") + " Away");
            tv_ratingCount.setText("(" + driverData.getString("ratingCount") + ")");
            // Both strings hold y/n flags by position, separated by pipes. split takes a regex, so
            // the pipe must be escaped.
            String services = driverData.getString("services");

            String languages = driverData.getString("languages");
            String[] servicesSplit = services.split("\\|");
            String[] languagesSplit = languages.split("\\|");
            Utils.print("Driver Services: " + servicesSplit.length + " : " + services);
            // The slot index i counts only flags equal to "y", so icons fill the first views in
            // order. For example, "y|n|y|n|n|n|y" puts the wifi icon in slot 0, the charging icon
            // in slot 1 and the wheelchair icon in slot 2. Fewer than seven fields throw
            // ArrayIndexOutOfBoundsException, which is caught below and leaves later icons hidden.
            int i = 0;
            if (servicesSplit[0].compareTo("y") == 0) {
                setServices(i, this.services.get("1"));
                i++;
            }
            if (servicesSplit[1].compareTo("y") == 0) {
                setServices(i, this.services.get("2"));
                i++;
            }
            if (servicesSplit[2].compareTo("y") == 0) {
                setServices(i, this.services.get("3"));
                i++;
            }
            if (servicesSplit[3].compareTo("y") == 0) {
                setServices(i, this.services.get("4"));
                i++;
            }
            if (servicesSplit[4].compareTo("y") == 0) {
                setServices(i, this.services.get("5"));
                i++;
            }
            if (servicesSplit[5].compareTo("y") == 0) {
                setServices(i, this.services.get("6"));
                i++;
            }
            if (servicesSplit[6].compareTo("y") == 0) {
                setServices(i, this.services.get("7"));
            }
            // Resets the slot counter for the four language flags, which fill their views the same
            // way.
            i = 0;
            if (languagesSplit[0].compareTo("y") == 0) {
                setLanguage(i, langs.get("1"));
                i++;
            }
            if (languagesSplit[1].compareTo("y") == 0) {
                setLanguage(i, langs.get("2"));
                i++;
            }
            if (languagesSplit[2].compareTo("y") == 0) {
                setLanguage(i, langs.get("3"));
                i++;
            }
            if (languagesSplit[3].compareTo("y") == 0) {
                setLanguage(i, langs.get("4"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps slot 0 to 6 onto a fixed view, makes it visible and sets the given icon. The view
     * chosen depends only on the slot, not on which service the drawable shows, and any other
     * value does nothing.
     */
    private void setServices(int i, int drawable) {
        switch (i) {
            case 0:
                iv_serv_wifi.setVisibility(View.VISIBLE);
                iv_serv_wifi.setImageResource(drawable);
                break;
            case 1:
                iv_serv_airCondition.setVisibility(View.VISIBLE);
                iv_serv_airCondition.setImageResource(drawable);
                break;
            case 2:
                iv_serv_Charger.setVisibility(View.VISIBLE);
                iv_serv_Charger.setImageResource(drawable);
                break;
            case 3:
                iv_serv_pet.setVisibility(View.VISIBLE);
                iv_serv_pet.setImageResource(drawable);
                break;
            case 4:
                iv_serv_craditcard.setVisibility(View.VISIBLE);
                iv_serv_craditcard.setImageResource(drawable);
                break;
            case 5:
                iv_serv_babyseat.setVisibility(View.VISIBLE);
                iv_serv_babyseat.setImageResource(drawable);
                break;
            case 6:
                iv_wheelchair.setVisibility(View.VISIBLE);
                iv_wheelchair.setImageResource(drawable);
                break;
        }
    }

    /**
     * Uses the same slot scheme for language icons over slots 0 to 3; any other value does
     * nothing.
     */
    private void setLanguage(int i, int drawable) {
        switch (i) {
            case 0:
                iv_lang_english.setVisibility(View.VISIBLE);
                iv_lang_english.setImageResource(drawable);
                break;
            case 1:
                iv_lang_usa.setVisibility(View.VISIBLE);
                iv_lang_usa.setImageResource(drawable);
                break;
            case 2:
                iv_lang_italian.setVisibility(View.VISIBLE);
                iv_lang_italian.setImageResource(drawable);
                break;
            case 3:
                iv_lang_china.setVisibility(View.VISIBLE);
                iv_lang_china.setImageResource(drawable);
                break;
        }
    }

}
