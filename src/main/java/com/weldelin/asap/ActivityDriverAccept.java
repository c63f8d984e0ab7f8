/*
 * Runs the passenger's current trip screen. Before boarding, it asks for the driver's position
 * every five seconds, redraws one marker on the map and counts down the stored arrival minutes.
 * Pushes come in as broadcasts on GCMIntentService.TRACKING_RECEIVER and move the trip on: arrival
 * refreshes the status, boarding stops the polling and the timer and tells the server, end of ride
 * opens PaymentDetailsActivity, and a tripped call clears the trip and returns to the map. The
 * static JOURNEY_STARTED flag and the default SharedPreferences flags are the shared state:
 * onCreate reads the boarding flag to resume, and endOfRide and clearTrip reset them. The
 * passenger can also dial the driver, chat, or cancel through the server.
 */
package com.weldelin.asap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldelin.network.request.CancelBoarding;
import com.weldelin.network.request.RequestBoarding;
import com.weldelin.network.request.RequestDriverLocation;
import com.weldelin.passenger.chat.ChatActivity11;
import com.weldelin.passenger.otherclasses.Singleton;
import com.weldelin.passenger.otherclasses.TouchableWrapper;
import com.weldelin.utills.AppConstants;
import com.weldelin.utills.Dialogs;
import com.weldelin.utills.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The trip: the accepted driver coming on the map, then the ride, driven by the driver's pushes
 * (arrived, boarding, end of ride); cancel, call and chat with the driver.
 */
public class ActivityDriverAccept extends BaseActivity implements View.OnClickListener,
        TouchableWrapper.UpdateMapAfterUserInterection {

    /**
     * Static, so it outlives this activity instance. It is set by the boarding push or by the
     * stored boarding flag, and reset in endOfRide and clearTrip. It chooses the status text and
     * stops the location loop in scheduleLocation.
     */
    public static boolean JOURNEY_STARTED = false;
    /**
     * Milliseconds between one location reply (or failure) and the next request.
     */
    private static final int LOCATION_INTERVAL = 5000;

    private SharedPreferences _sp;
    private SharedPreferences.Editor _ed;
    private TextView status, timeLeft;
    private GoogleMap googleMap;
    private CountDownTimer timer;
    private Dialogs mDialogs;
    private String driverEmail, refId;
    private Handler handler = new Handler();
    /**
     * One shared instance, so removeCallbacks in startBoarding and onDestroy can find the post
     * queued by scheduleLocation.
     */
    private Runnable locationRequest = new Runnable() {
        @Override
        public void run() {
            requestDriverLocation();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_accept);
        setToolbar();
        setTitle(getString(R.string.app_name));
        _sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        _ed = _sp.edit();
        mDialogs = new Dialogs(this);
        // driverEmail and refId are read once here and identify the trip in the location, boarding
        // and cancel requests; each is an empty string when it is not stored.
        driverEmail = _sp.getString("driver_email", "");
        refId = _sp.getString("ref_id", "");
        // The trip is open until it ends, so the map offers to resume it
        _ed.putBoolean(AppConstants.PREFERENCE_RESUME_LAST_TRIP_BOARDING, true);
        // The end-of-ride resume flag is cleared at the same time; commit writes both flags before
        // the screen is built.
        _ed.putBoolean(AppConstants.PREFERENCE_RESUME_LAST_TRIP_END_OF_RIDE, false);
        _ed.commit();

        ((TextView) findViewById(R.id.driver_name_tv)).setText(_sp.getString("driver_name", ""));
        ((TextView) findViewById(R.id.driver_phone_tv)).setText(_sp.getString("driver_contact", ""));
        Utils.loadImage(this, _sp.getString("driver_photo", ""), (ImageView) findViewById(R.id.driver_image));
        status = (TextView) findViewById(R.id.status_tv);
        timeLeft = (TextView) findViewById(R.id.time_left_tv);
        findViewById(R.id.call_driver_btn).setOnClickListener(this);
        findViewById(R.id.chat_driver_btn).setOnClickListener(this);
        findViewById(R.id.cancel_trip_btn).setOnClickListener(this);
        googleMap = ((MySupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.driver_map)).getMap();

        // A push that came before this screen opened has left its flag
        if (_sp.getBoolean(AppConstants.PREFERENCE_DRIVER_BOARDING, false)) {
            JOURNEY_STARTED = true;
        }
        // Set before the timer and polling decision, so a resumed trip shows "Trip started" at
        // once.
        showStatus();
        // Only before boarding. The countdown starts from the stored "timer_driver_accept"
        // minutes: 0 gives a timer that finishes at once and shows 00:00. The first location
        // request then reschedules itself.
        if (!JOURNEY_STARTED) {
            startTimer(_sp.getInt("timer_driver_accept", 0));
            requestDriverLocation();
        }
        // Broadcasts are handled only between this registration and unregisterReceiver in
        // onDestroy.
        registerReceiver(receiver, new IntentFilter(GCMIntentService.TRACKING_RECEIVER));
    }

    /**
     * The texts take priority in this order: started, then arrived, then on the way. "Arrived"
     * depends only on the PREFERENCE_START_TRIP flag, which this class clears but never sets; the
     * ACTION_DRIVER_ARRIVED push just re-reads it.
     */
    private void showStatus() {
        if (JOURNEY_STARTED) {
            status.setText("Trip started");
        } else if (_sp.getBoolean(AppConstants.PREFERENCE_START_TRIP, false)) {
            status.setText("Your driver has arrived");
        } else {
            status.setText("Your driver is on the way");
        }
    }

    private void startTimer(int minutes) {
        // The long literal makes the product a long: 7 minutes gives 7 * 60 * 1000L = 420000 ms,
        // with a tick every second.
        timer = new CountDownTimer(minutes * 60 * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors the value: 125999 ms left gives 125 s, which shows as
                // "Arrives in 02:05".
                long seconds = millisUntilFinished / 1000;
                timeLeft.setText(String.format("Arrives in %02d:%02d", seconds / 60, seconds % 60));
            }

            @Override
            public void onFinish() {
                // CountDownTimer may not tick at zero, so the finish writes 00:00 itself.
                timeLeft.setText("Arrives in 00:00");
            }
        }.start();
    }

    /** Asks where the driver is, every few seconds until the trip starts. */
    private void requestDriverLocation() {
        RequestDriverLocation request = getRestAdapter().create(RequestDriverLocation.class);
        request.onResponse(driverEmail, refId, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                try {
                    // The reply must hold lat, lng and a vehicleDetails object. A missing one
                    // throws, the catch swallows it and the map keeps its last marker.
                    JSONObject driver = new JSONObject(Utils.getBodyString(response));
                    LatLng position = new LatLng(driver.getDouble("lat"), driver.getDouble("lng"));
                    // Clearing first keeps a single marker at the latest position.
                    googleMap.clear();
                    googleMap.addMarker(new MarkerOptions().position(position).title(driver.optString("txtb_name"))
                            .icon(BitmapDescriptorFactory.fromResource(Utils.getDriverMarker(
                                    driver.getJSONObject("vehicleDetails").optString("txtb_type")))));
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 16));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after a success and after a parse error alike, and failure() does the
                // same, so polling goes on until boarding or finishing.
                scheduleLocation();
            }

            @Override
            public void failure(RetrofitError error) {
                scheduleLocation();
            }
        });
    }

    private void scheduleLocation() {
        // The loop ends once the trip has started or the activity is finishing; a post already
        // queued is removed in onDestroy.
        if (!JOURNEY_STARTED && !isFinishing()) {
            handler.postDelayed(locationRequest, LOCATION_INTERVAL);
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The push kind comes from the int extra "tag"; when it is absent, -1 falls through to
            // default.
            switch (intent.getIntExtra("tag", -1)) {
                case GCMIntentService.ACTION_DRIVER_ARRIVED:
                    showStatus();
                    break;
                case GCMIntentService.ACTION_START_BOARDING:
                    // The flag is set before startBoarding, so a location reply still in flight
                    // will not queue another request.
                    JOURNEY_STARTED = true;
                    startBoarding();
                    showStatus();
                    break;
                case GCMIntentService.ACTION_END_BOARDING:
                    endOfRide();
                    break;
                case GCMIntentService.ACTION_CANCEL_BOARDING:
                    // The driver took back the end of the ride: it goes on
                    status.setText("Your ride continues");
                    break;
                case GCMIntentService.ACTION_TREEPED_CALL:
                    onTrippedCall(intent.getStringExtra("DriverTrippedCallMessage"));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Stops the countdown and the polling, blanks the time text, then reports boarding. The reply
     * is ignored and a failure is only logged, so the screen shows the trip as started either way.
     */
    private void startBoarding() {
        if (timer != null) {
            timer.cancel();
        }
        timeLeft.setText("");
        handler.removeCallbacks(locationRequest);
        RequestBoarding boarding = getRestAdapter().create(RequestBoarding.class);
        boarding.onResponse(Utils.getUserMail(this), driverEmail, refId, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
            }

            @Override
            public void failure(RetrofitError error) {
                Utils.print("start trip: " + error.getMessage());
            }
        });
    }

    private void endOfRide() {
        Utils.boardingCompleted(this);
        // The boarding flag is cleared so a later open of this screen does not start out as "Trip
        // started".
        _ed.putBoolean(AppConstants.PREFERENCE_DRIVER_BOARDING, false).commit();
        JOURNEY_STARTED = false;
        Intent invoice = new Intent(this, PaymentDetailsActivity.class);
        // The stored distance looks like "3.5 mile", and stripping " mile" leaves 3.5. When
        // nothing is stored, "0 mile" gives 0.0. Any other text makes parseDouble throw.
        invoice.putExtra("mileKey", Double.parseDouble(_sp.getString(AppConstants.PREFERENCE_ROAD_DISTANCE_SINGLETON, "0 mile")
                .replace(" mile", "")));
        invoice.putExtra("dataKey", vehicleTypeDetails());
        // The charge keys are the preference names themselves. Defaults are an empty currency and
        // "0" for fee and tax.
        JSONObject charges = new JSONObject();
        try {
            charges.put(AppConstants.PREFERENCE_CURRENCY, _sp.getString(AppConstants.PREFERENCE_CURRENCY, ""));
            charges.put(AppConstants.PREFERENCE_FEE, _sp.getString(AppConstants.PREFERENCE_FEE, "0"));
            charges.put(AppConstants.PREFERENCE_TAX, _sp.getString(AppConstants.PREFERENCE_TAX, "0"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Extras are matched by their exact key strings, so "mileKey", "dataKey" and "chaergeKey"
        // must stay as spelled.
        invoice.putExtra("chaergeKey", charges.toString());
        startActivity(invoice);
        // Finishing removes this screen, so back from the invoice does not return to the trip.
        finish();
    }

    // The fares of the booked vehicle type, from the distance reply
    private String vehicleTypeDetails() {
        // The Singleton holds the last distance-and-drivers reply; a null reply or a missing
        // vehicleTypeDetails object yields "{}".
        JSONObject distance = Singleton.getInstance().getDistanceAndDriversJson();
        JSONObject details = distance == null ? null : distance.optJSONObject("vehicleTypeDetails");
        return details == null ? "{}" : details.toString();
    }

    private void onTrippedCall(String message) {
        // The trip is cleared before the dialog shows, so the state is reset even if the passenger
        // never taps it.
        clearTrip();
        mDialogs.showActionDialog(this, getString(R.string.app_name), message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogs.dialogDismiss();
                openMap();
            }
        });
    }

    /**
     * Resets the static flag and every trip flag this screen uses, plus "DriverTripedCall", in one
     * commit.
     */
    private void clearTrip() {
        JOURNEY_STARTED = false;
        _ed.putBoolean(AppConstants.PREFERENCE_RESUME_LAST_TRIP_BOARDING, false);
        _ed.putBoolean(AppConstants.PREFERENCE_RESUME_LAST_TRIP_END_OF_RIDE, false);
        _ed.putBoolean(AppConstants.PREFERENCE_START_TRIP, false);
        _ed.putBoolean(AppConstants.PREFERENCE_DRIVER_BOARDING, false);
        _ed.putBoolean("DriverTripedCall", false);
        _ed.commit();
    }

    private void openMap() {
        startActivity(new Intent(getApplicationContext(), ActivityNearDriverMap.class));
        finish();
    }

    private void cancelTrip() {
        // Closes the cancel dialog before showing the loader. On failure only a toast appears and
        // the trip stays open.
        mDialogs.dialogDismiss();
        mDialogs.showLoader();
        CancelBoarding cancel = getRestAdapter().create(CancelBoarding.class);
        cancel.onResponse(Utils.getUserMail(this), driverEmail, refId, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                mDialogs.dialogDismiss();
                clearTrip();
                openMap();
            }

            @Override
            public void failure(RetrofitError error) {
                mDialogs.dialogDismiss();
                mDialogs.makeToast(getString(R.string.error_occured));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.call_driver_btn:
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + _sp.getString("driver_contact", ""))));
                break;
            case R.id.chat_driver_btn:
                Intent chat = new Intent(this, ChatActivity11.class);
                // The chat screen gets the conversation ids built from the passenger's and the
                // driver's emails.
                chat.putExtra("RECIVER_IDS", ChatActivity11.conversationIds(Utils.getUserMail(this), driverEmail));
                startActivity(chat);
                break;
            case R.id.cancel_trip_btn:
                View.OnClickListener send = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelTrip();
                    }
                };
                // The same listener is passed for all three choices, so any of them sends the
                // cancel request.
                mDialogs.showCancelBoarding(this, send, send, send);
                break;
            default:
                break;
        }
    }

    // The trip map follows the driver; a drag changes nothing
    @Override
    public void onUpdateMapAfterUserInterection() {
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        handler.removeCallbacks(locationRequest);
        mDialogs.dialogDismiss();
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
