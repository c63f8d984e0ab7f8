/*
 * Runs the passenger's main map screen: it shows nearby drivers on a Google map, lets the
 * passenger set pickup and drop-off points, fetches distance, price and driver count, and sends a
 * booking that passes from driver to driver until one accepts. Pickup and drop-off names and
 * coordinates live in the shared Singleton, and placeMarkersToMap reads them to choose between a
 * nearby-drivers query (getDriversOnly) and a full route query (getDistance). A booking fills
 * distanceData, then a timer dialog, refuseCall and broadcasts from the receiver move it to the
 * next driver. While that runs, isUpdatePlaces stays false so redraws cannot clear the map.
 * onCreate must set up views and preferences before any network call or resume check, and the
 * receiver it registers is unregistered in onDestroy.
 */
package com.weldelin.asap;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelin.Policies.DisabilityPolicy;
import com.weldelin.Policies.PrivacyPolicy;
import com.weldelin.Policies.TermsAndConditions;
import com.weldelin.network.request.GetDistance;
import com.weldelin.network.request.GetDrivers;
import com.weldelin.network.request.GetPassenger;
import com.weldelin.network.request.PromoCredit;
import com.weldelin.network.request.RequestAcceptCall;
import com.weldelin.network.request.RequestLogOut;
import com.weldelin.network.request.RequestNormalBooking;
import com.weldelin.network.request.RequestRefuseCall;
import com.weldelin.network.response.CommonResponse;
import com.weldelin.network.response.DistanceAndDrivers;
import com.weldelin.network.response.DriversOnly;
import com.weldelin.network.response.NormalBooking;
import com.weldelin.network.response.Passenger;
import com.weldelin.network.response.RefuseCall;
import com.weldelin.network.response.TotalPromoCredit;
import com.weldelin.passenger.chat.Inbox;
import com.weldelin.passenger.otherclasses.Driver;
import com.weldelin.passenger.otherclasses.Singleton;
import com.weldelin.passenger.otherclasses.TouchableWrapper;
import com.weldelin.passenger.services.ServiceGetLocations;
import com.weldelin.promo.PromosActivity;
import com.weldelin.utills.AppPreferences;
import com.weldelin.utills.Dialogs;
import com.weldelin.utills.Utils;
import com.weldelin.widgets.FontTextView;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements the TouchableWrapper callback so that a finished user drag of the map
 * reverse-geocodes the new camera centre into the pickup address, and handles clicks for the
 * toolbar action, the address rows, the note button and the booking button.
 */
public class ActivityNearDriverMap extends BaseActivity implements OnClickListener, TouchableWrapper.UpdateMapAfterUserInterection {

    /**
     * Looked up again on every onResume, where it decides whether the GPS settings prompt appears.
     */
    protected LocationManager locationManager;
    boolean isGPSEnabled = false;

    /**
     * Set only by initializeGoogleMap, which onCreate calls only when Play services report
     * success.
     */
    private GoogleMap _googleMap;
    /**
     * Shared with the place picker screen. The exact strings "Tap to select nearest pickup" and
     * "Tap to select drop off" mean that end has not been chosen, and placeMarkersToMap compares
     * against them.
     */
    private Singleton _singletonObj = Singleton.getInstance();
    private FontTextView userName;
    private RatingBar userRating;
    private ImageView userImage;
    private TextView tvFromAddress;
    private TextView tvToAddress;
    private RelativeLayout _rlFrom;
    private LinearLayout _rlTo;
    private Button _bBooking;
    private TextView _tvDriverNearBy, tv_time;
    private TextView _tvDistance;
    private TextView _tvPrice;

    /**
     * Copied from the Singleton in placeMarkersToMap just before they are drawn and sent to the
     * distance request.
     */
    private double _fromLat;
    private double _toLat;
    private double _fromLong;
    private double _toLong;
    private double _lat = 0.0;
    private double _long = 0.0;

    private Marker Dropoff, pickUP;
    private TextView resumeTripEt;
    private View resumelineView, arrow;
    /**
     * Tracks whether the vehicle/service panel is open, so each tap on showDetailsIv flips it.
     */
    private boolean isDetailVisible = false;
    private ImageView showDetailsIv;

    /**
     * Created in initializeOthers. The editor is shared by every method here, so each group of
     * puts needs a commit before it is saved.
     */
    private SharedPreferences _sp;
    private Editor _ed;
    private FrameLayout rlVehicleServiceType;

    private CarsMenu mCarsMenu;
    /**
     * Empty until a CarsMenu item is tapped. The value is sent unchanged as the vehicle type of
     * both driver queries.
     */
    private String vehicleType = "";
    private Dialogs mdDialogs;
    /**
     * Null until a distance response parses. It then holds the booking reference, the driver id
     * list, the driver now being asked (did) and the remaining driver total, and booking, refuse
     * and forward responses overwrite the last two.
     */
    private DistanceAndDrivers distanceData;
    /**
     * Bundle from the latest driver-accepted broadcast. acceptCall and onCallAcceptResponse read
     * the driver id, reference id and travel time from it.
     */
    private Bundle data;

    private DrawerLayout mDrawerLayout;
    private LinearLayout mDrawerLinear;
    private CharSequence mDrawerTitle;
    private ActionBarDrawerToggle mDrawerToggle;
    private CharSequence mTitle;

    /**
     * The two metre converters divide a metre distance by this radius, so its unit must match
     * theirs.
     */
    private final static double EARTHRADIUS = 6366198;
    public static final String TOTAL_DRIVERS = "total_drivers";
    public static final String DRIVER_EMAIL = "driver_email";
    public static final int ACTION_RESET_ALL = 14526;
    private TextView promoCredittv;
    /**
     * Used as the extra name that carries the remaining driver total from the accept broadcast on
     * to AcceptNormalBooking.
     */
    public static final String DRIVERS_IDS = "dddddddddd";
    /**
     * Broadcast action the receiver is registered for in onCreate. Every event it handles arrives
     * under this action and is told apart by its "tag" extra.
     */
    public static final String ACTION = "com.update.location.upadting";

    private ProgressBar pBar;
    private FrameLayout rightAction;
    private ActivityNearDriverMap mCurrentActivity;
    /**
     * Text picked in the note dialog and sent with the booking. requestBooking replaces null with
     * an empty string.
     */
    private String note;
    private TextView addNote;

    /**
     * Set on the first location broadcast after the map loads. Later location broadcasts are
     * ignored, so the camera jumps to the device location only once per activity instance.
     */
    private boolean hasCallGetDrivers = false;
    /**
     * Set by the map-loaded callback. actionUpdate does nothing until it is true.
     */
    private boolean isMapReady = false;
    /**
     * Gates placeMarkersToMap. It is false while a booking is waiting on drivers so that redraws
     * cannot clear the map or re-query, and true again after a failure, a home-reset broadcast or
     * dismissal of the error dialog.
     */
    private boolean isUpdatePlaces = true;
    /**
     * Last camera target from the camera-change listener. It is the fallback centre when no pickup
     * coordinates are set, and the point geocoded after a user drag.
     */
    private LatLng onUserChange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the views and the preferences editor must exist before the listeners, the
        // booking button and the passenger request touch them.
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        mCurrentActivity = this;
        setContentView(R.layout.activity_near_driver_map);
        setToolbar();
        showRightAction(true, 1);
        setTitle(getString(R.string.app_name));
        initializeViews();
        initializeOthers();
        setListners();

        mdDialogs = new Dialogs(this);
        final int status = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(getApplicationContext());

        if (status == ConnectionResult.SUCCESS) {
            initializeGoogleMap();
            // Committed straight away so the flag is saved even if the screen is closed early.
            _ed.putBoolean("first", true);
            _ed.commit();
            // The booking button stays disabled until a distance response reports at least one
            // driver between two different places.
            _bBooking.setEnabled(false);
            if (Utils.haveInternet(this)) {
                requestPassengerData();
            }
            // Needs _sp, which initializeOthers has already created, to read the saved trip flags.
            ResumeLastTrip();
        }

        mTitle = mDrawerTitle = getString(R.string.app_name);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLinear = (LinearLayout) findViewById(R.id.left_drawer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toggleListener();

        if (savedInstanceState == null) {
            // Only on a fresh start. displayView ignores the position and just closes the drawer.
            displayView(0);
        }
        // Location intents are handled by the receiver's TAG_LOCATION case, which moves the camera
        // once and loads drivers around that point.
        startService(new Intent(getApplicationContext(), ServiceGetLocations.class));
        registerReceiver(receiver, new IntentFilter(ACTION));
    }

    /**
     * Builds the hamburger toggle that links the toolbar and the drawer. Both open and close
     * invalidate the options menu so the toolbar actions are redrawn for the new state.
     */
    private void toggleListener() {
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, getToolBar(),
                R.string.app_name, R.string.app_name) {
            public void onDrawerClosed(View view) {
                invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu();
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * Writes the two placeholder strings back into the Singleton. placeMarkersToMap then treats
     * both ends as unchosen and falls back to a nearby-drivers view.
     */
    private void resetAll() {
        _singletonObj.set_FromName("Tap to select nearest pickup");
        _singletonObj.set_toNAme("Tap to select drop off");
        tvFromAddress.setText(_singletonObj.get_FromName());
        tvToAddress.setText(_singletonObj.get_toNAme());
    }

    /**
     * The position is not used. Every menu choice closes the drawer first, and onItemClick does
     * the actual action.
     */
    private void displayView(int position) {
        mDrawerLayout.closeDrawer(mDrawerLinear);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
// Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
// Pass any configuration change to the drawer toggls
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Prefixing with an empty string turns a null name into the text "null" instead of throwing.
     */
    private void setAddressToTextViews() {
        tvFromAddress.setText("" + _singletonObj.get_FromName());
        tvToAddress.setText("" + _singletonObj.get_toNAme());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onRestoreInstanceState(Bundle outState) {
        super.onRestoreInstanceState(outState);

    }

    /**
     * Picks one of three views from the Singleton. When both ends are chosen it draws both markers
     * and runs getDistance. When only the drop-off is chosen it draws that marker and zooms there.
     * In every other case, including pickup-only, it centres on the pickup coordinates and loads
     * nearby drivers. Example: pickup set, drop-off still "Tap to select drop off", so the third
     * branch runs. It does nothing at all while a booking is waiting on drivers.
     */
    private void placeMarkersToMap() {
        Utils.print("update pl:" + isUpdatePlaces);
        if(isUpdatePlaces) {
            if (!_singletonObj.get_FromName().equals("Tap to select nearest pickup")
                    && !_singletonObj.get_toNAme().equals("Tap to select drop off")) {
                _fromLat = _singletonObj.getFromlat();
                _fromLong = _singletonObj.getFromLong();

                MarkerOptions markerPick = new MarkerOptions();
                // The my-location dot is turned off whenever chosen places are drawn. clear() also
                // removes old driver markers, which the later response adds back.
                _googleMap.setMyLocationEnabled(false);
                LatLng latLng = new LatLng(_fromLat, _fromLong);
                _googleMap.clear();
                markerPick.position(latLng);
                markerPick.title(_singletonObj.get_FromName());
                markerPick.icon(BitmapDescriptorFactory.fromResource(R.drawable.f));
                _googleMap.addMarker(markerPick);

                _toLat = _singletonObj.getToLat();
                _toLong = _singletonObj.getToLong();
                LatLng latLng2 = new LatLng(_toLat, _toLong);
                MarkerOptions markerDrop = new MarkerOptions();
                markerDrop.position(latLng2);
                markerDrop.title(_singletonObj.get_toNAme());
                markerDrop.icon(BitmapDescriptorFactory.fromResource(R.drawable.f1));
                _googleMap.addMarker(markerDrop);

                // Without a connection the two markers stay but no distance, price or drivers are
                // fetched.
                if (Utils.haveInternet(this)) {
                    getDistance();
                }
            } else if (!_singletonObj.get_toNAme().equals("Tap to select drop off")) {
                _toLat = _singletonObj.getToLat();
                _toLong = _singletonObj.getToLong();
                MarkerOptions markerOptions = new MarkerOptions();
                _googleMap.setMyLocationEnabled(false);
                LatLng latLng = new LatLng(_toLat, _toLong);
                _googleMap.clear();
                markerOptions.position(latLng);
                markerOptions.title(_singletonObj.get_toNAme());
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.f1));
                _googleMap.addMarker(markerOptions);
                // Zoom 16 frames the single drop-off point. No driver query runs in this branch.
                _googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
            } else {
                _fromLat = _singletonObj.getFromlat();
                _fromLong = _singletonObj.getFromLong();
                LatLng latLng;
                // A coordinate of exactly 0.0 on either axis counts as unset. The last camera
                // target is used then, and the method returns early if the camera has never moved.
                if (_fromLat != 0.0 && _fromLong != 0.0) {
                    latLng = new LatLng(_fromLat, _fromLong);
                } else {
                    if (onUserChange == null) {
                        return;
                    }
                    latLng = new LatLng(onUserChange.latitude, onUserChange.longitude);
                }

                _googleMap.clear();
                _googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
                // The map was cleared just before, so only the drivers from this response are
                // shown.
                getDriversOnly(latLng);
            }
        }
    }

    /**
     * Asks the backend for drivers within radius "10" of the given point for the current vehicle
     * type, sending coordinates as decimal strings. It does not clear the map itself, because
     * callers clear it before calling. Zero drivers puts the no-driver text into the pickup field,
     * and a failure is only logged.
     */
    private void getDriversOnly(final LatLng latLng) {
        GetDrivers getDrivers = getRestAdapter().create(GetDrivers.class);
        getDrivers.getDistance(Utils.getUserMail(this),
                String.valueOf(latLng.latitude),
                String.valueOf(latLng.longitude), vehicleType, "10",
                new Callback<DriversOnly>() {
                    @Override
                    public void success(DriversOnly response,
                                        Response response2) {

                        System.out.println("driversonly " + response.getTotal()+": "+response.getData().size()+":"+latLng.latitude+" "+latLng.longitude);
                        final int size = response.getData().size();
                        if (size == 0){
                            // Overwrites the pickup address text. Choosing a vehicle type restores
                            // it from the Singleton.
                            tvFromAddress.setText(getString(R.string.no_driver));
                        }else {

                            // Each driver gets its own marker from driverMarker, with the icon
                            // chosen by driver type.
                            for (int i = 0; i < size; i++) {
                                driverMarker(response.getData().get(i));
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        System.out.println("driversonly: " + error.getMessage());
                    }
                });
    }

    /**
     * Fetches route distance, travel time, price range, driver count and the driver list between
     * the chosen pickup and drop-off. The progress bar shows while it runs. The raw body is parsed
     * twice: once as a JSONObject for the labels, and once by Gson into distanceData, which a
     * booking needs. Any exception in parsing or label updates is caught and shown as the generic
     * error toast.
     */
    private void getDistance() {
        showPBarAndHideResultBar();
        GetDistance distance = getRestAdapter().create(GetDistance.class);

        Utils.print("Distance and Driver Url: http://203.0.113.10/backoffice/webservices/"
                + "get_distence_and_drivers.php?" + "txtb_email="
                + Utils.getUserMail(this) + "&origins="
                + String.valueOf(_fromLat) + "&origine="
                + String.valueOf(_fromLong) + "&destinations="
                + String.valueOf(_toLat) + "&destinatione="
                + String.valueOf(_toLong) + "&start_address="
                + _singletonObj.get_FromName() + "&end_address="
                + _singletonObj.get_toNAme()
                + "&circle=10&txtb_vehType=" + vehicleType);
        distance.getDistance(Utils.getUserMail(this),
                String.valueOf(_fromLat), String.valueOf(_fromLong),
                String.valueOf(_toLat), String.valueOf(_toLong),
                _singletonObj.get_FromName(), _singletonObj.get_toNAme(),
                "10", vehicleType,
                new Callback<Response>() {
                    @Override
                    public void success(Response response,
                                        Response response2) {

                        hideResultBar();
                        if (response != null) {
                            try {
                                JSONObject result = new JSONObject(
                                        Utils.getBodyString(response));
                                if (result != null) {
                                    Log.e("Driver and Driver", ""
                                            + result);
                                    // The whole reply is kept in the Singleton. "road_distance"
                                    // goes to preferences via getString, which throws if the key
                                    // is missing, so such a reply skips every label update and
                                    // ends in the error toast.
                                    Singleton.getInstance().setDistanceAndDriversJson(result);
                                    _ed.putString("road_distance_singleton", result.getString("road_distance"));
                                    _ed.commit();
                                    String total_drivers = result
                                            .optString("total_drivers");
                                    String road_distance = result
                                            .optString("road_distance");
                                    String priceMax = result.optString("price");
                                    String priceMin = result.optString("price_min");
                                    String time = result.optString("travel_time");
                                    String currency = result.optString("currency");

                                    setNearData(total_drivers, time);

                                    // Example: "3.4 mile" becomes "3.4", which parses to 3.4 and
                                    // is shown as "3.4". Text with other units fails to parse, and
                                    // the catch shows the error toast.
                                    if (road_distance != null) {
                                        String rd = road_distance
                                                .replace(" mile", "");
                                        double distance = Double.parseDouble(rd);
                                        _tvDistance.setText(distance + "");
                                    } else {
                                        _tvDistance.setText("0");
                                    }
                                    // optString yields the text "null" for a JSON null value. The
                                    // price is hidden when either bound is null, and otherwise
                                    // only the upper price is shown.
                                    if (priceMin.equals("null")
                                            || priceMax.equals("null")) {
                                        _tvPrice.setVisibility(View.INVISIBLE);
                                    } else {
                                        _tvPrice.setText(priceMax);
                                        _tvPrice.setVisibility(View.VISIBLE);
                                    }

                                    // The count is compared as text, so only the exact string "0"
                                    // means no drivers.
                                    if (total_drivers.equals("0")) {
                                        _bBooking.setEnabled(false);
                                        showDetails(false);
                                        nodriverFound();
                                    } else {
                                        // A pickup name equal to the drop-off name leaves booking
                                        // disabled and asks the passenger to choose again. Arrow
                                        // and time still appear because drivers exist.
                                        if (Singleton.getInstance()
                                                .get_FromName()
                                                .compareTo(Singleton.getInstance()
                                                        .get_toNAme())!=0){
                                            _bBooking.setEnabled(true);
                                            showResultBar();
                                        }else{
                                            Toast.makeText(getApplicationContext(), getString(R.string.select_location), Toast.LENGTH_SHORT).show();
                                        }

                                        arrow.setVisibility(View.VISIBLE);
                                        tv_time.setVisibility(View.VISIBLE);
                                    }

                                    // The second parse fills distanceData, and that object alone
                                    // feeds requestBooking and the refuse/forward cycle.
                                    distanceData = new Gson().fromJson(result.toString(), DistanceAndDrivers.class);

                                    if (distanceData != null) {
                                        int size = distanceData.getData().size();
                                        for (int i = 0; i < size; i++) {
                                            driverMarker(distanceData.getData().get(i));
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                onError();
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        System.out.println("Distance and Driver: "
                                + error.getMessage());
                        // On failure only the progress bar and details toggle are hidden. Labels
                        // keep their old values and booking stays disabled.
                        hideResultBar();
                    }
                });

    }

    /**
     * Hides the ETA parts and puts the no-driver message into the pickup field.
     */
    private void nodriverFound(){

        arrow.setVisibility(View.INVISIBLE);
        tv_time.setVisibility(View.INVISIBLE);
        tvFromAddress.setText(getString(R.string.no_driver));
    }

    /**
     * Runs when the timer ends with drivers left. It tells the backend that the current driver
     * (did) did not answer for this reference. A reply of type 1 while the total is not "0" makes
     * the returned driver current and starts a new timer. Any other reply or a failure unlocks map
     * redraws and shows the sorry dialog.
     */
    private void refuseCall() {
        if (mdDialogs != null) {
            mdDialogs.showLoader();
        }

        RequestRefuseCall refuseCall = getRestAdapter().create(RequestRefuseCall.class);
        // Reads distanceData without a null check, so it relies on showTimer's caller having
        // checked it.
        System.out.println("refuse params:" + Utils.getUserMail(this) + " " + distanceData.getDid() + " " + distanceData.getRefID());
        refuseCall.onResponse(Utils.getUserMail(this), distanceData.getDid(), distanceData.getRefID(), new Callback<RefuseCall>() {
            @Override
            public void success(RefuseCall refusecall, Response response) {
                Utils.print("type:" + refusecall.getType() + "msg:" + refusecall.getMessage() + refusecall.getDriverEmail());
                if (mdDialogs != null) {
                    mdDialogs.dialogDismiss();
                }
                if (refusecall.getType() == 1 && distanceData.getTotal().compareTo("0") != 0) {
                    distanceData.setDid(refusecall.getDriverEmail());
                    distanceData.setTotal(refusecall.getTotalDrivers());

                    showTimer();
                } else {
                    isUpdatePlaces = true;
                    showErrorCharacter();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Utils.print("error refuse:" + error.getMessage());
                mdDialogs.dialogDismiss();
                isUpdatePlaces = true;
                showErrorCharacter();
            }
        });
    }

    private void showErrorCharacter() {
        showCharacter(getString(R.string.sorry), getString(R.string.we_are_unable), true, null);
    }

    /**
     * Stops the spinner and hides the details toggle, as on failure or no result.
     */
    private void hideResultBar() {
        pBar.setVisibility(View.GONE);
        showDetails(false);
    }

    /**
     * Stops the spinner and shows the details toggle, used once a bookable result exists.
     */
    private void showResultBar() {
        pBar.setVisibility(View.GONE);
        showDetails(true);
    }

    /**
     * Spinner on and details off while a distance request is running.
     */
    private void showPBarAndHideResultBar() {
        pBar.setVisibility(View.VISIBLE);
        showDetails(false);
    }

    /**
     * Fills the driver-count and ETA labels, with a line break before the unit. "1 min" or "0 min"
     * drops the last 3 characters ("1 min" becomes "1 " plus "Min"), and any other time drops 5
     * ("12 mins" becomes "12" plus "Mins"). Text shorter than the cut, or a null time, throws, and
     * the empty catch leaves the time label as it was.
     */
    private void setNearData(String total_drivers, String time) {
        try {
            if (total_drivers != null) {
                _tvDriverNearBy.setText(total_drivers + "\n" + "Drivers");
            } else {
                _tvDriverNearBy.setText("0" + "\n" + "Drivers");
            }

            if (time.equals("1 min") || time.equals("0 min")) {
                tv_time.setText(time.substring(0, time.length() - 3) + "\n"
                        + "Min");
            } else {
                tv_time.setText(time.substring(0, time.length() - 5) + "\n"
                        + "Mins");
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen, including back from the place picker, so the map
        // and labels are rebuilt from the Singleton each time.
        super.onResume();
        if (Utils.haveInternet(mCurrentActivity)) {
            // The passenger profile is reloaded only when another screen has set
            // "refresh_passenger". The flag is cleared in the editor here.
            if (_sp.getBoolean("refresh_passenger", false)) {
                requestPassengerData();
                _ed.putBoolean("refresh_passenger", false);
            }
            getActivePromos();
        }

        final int status = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(getApplicationContext());

        if (status == ConnectionResult.SUCCESS) {
            Utils.checkGCM(this);
            try {
                pBar.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (Utils.haveInternet(this)) {
                // Booking is disabled again until the fresh distance response decides.
                _bBooking.setEnabled(false);
                setAddressToTextViews();
                placeMarkersToMap();
            }
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // The GPS prompt appears on every resume while the GPS provider is off.
            if (!isGPSEnabled) {
                showSettingsAlert();
            }
        }

    }

    /**
     * Must run before anything reads _sp or _ed, which is why onCreate calls it before the Play
     * services check.
     */
    private void initializeOthers() {
        _sp = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        _ed = _sp.edit();
        _proDialogueLogout = new ProgressDialog(this);
    }

    private ProgressDialog _proDialogueLogout;

    /**
     * Gets the map from the layout's map fragment once. If none is returned the activity shows a
     * toast and finishes. Two listeners are attached: one flags readiness when the map has loaded,
     * and one keeps the latest camera target for geocoding and fallback centring.
     */
    private void initializeGoogleMap() {
        if (_googleMap == null) {
            _googleMap = ((MySupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map)).getMap();
            // check if map is created successfully or not
            if (_googleMap == null) {
                Toast.makeText(getApplicationContext(),
                        "Unable to Create Maps", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            _googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    isMapReady = true;
                }
            });
            _googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    System.out.println("oncamerachange:");
                    onUserChange = cameraPosition.target;
                }
            });
        }
    }

    /**
     * Geocodes the current camera centre off the main thread. If the camera has never moved,
     * onUserChange is null and the NullPointerException is caught and printed.
     */
    @Override
    public void onUpdateMapAfterUserInterection() {

        System.out.println("update:");
        try {
            new getAddress().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new LatLng(onUserChange.latitude, onUserChange.longitude));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverse-geocodes one point and, on success, makes it the new pickup. The background step
     * takes the first match and joins address line, sub-admin area and sub-locality with commas,
     * dropping parts that print as "null". Example: "Line A,null,Area B" becomes "Line A,Area B".
     * No match throws on get(0), and that or any geocoder error returns null, so onPostExecute
     * changes nothing.
     */
    public class getAddress extends AsyncTask<LatLng, Void, String> {

        /**
         * Saved in the background step so that onPostExecute on the main thread can store the same
         * coordinates that were geocoded.
         */
        private LatLng latLng;

        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(LatLng... params) {
            String add="";
            try {
                latLng = params[0];
                Geocoder geocoder = new Geocoder(mCurrentActivity, Locale.getDefault());

                List<Address> addresses = geocoder.getFromLocation(params[0].latitude, params[0].longitude, 1);
                add = addresses.get(0).getAddressLine(0) + "," + addresses.get(0).getSubAdminArea() + "," + addresses.get(0).getSubLocality();
                System.out.println(add);
                add=add.replace(",null","");
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            return add;
        }

        protected void onPostExecute(String address) {
            if (address != null) {
                // The Singleton gets name and coordinates together, so the redraw that follows
                // uses the new pickup.
                Singleton.getInstance().set_FromName(address);
                tvFromAddress.setText(address);
                Singleton.getInstance().setFromlat(latLng.latitude);
                Singleton.getInstance().setFromLong(latLng.longitude);
                placeMarkersToMap();
            }

        }
    }

    /**
     * Confirmation dialog. Only the positive button sends the logout request, and both buttons
     * dismiss it first.
     */
    private void showLogOutAlert() {
        if (mdDialogs == null) {
            mdDialogs = new Dialogs(this);
        }
        mdDialogs.showActionDialog(getString(R.string.logout),
                getString(R.string.logout_msg),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissAnyDialog();
                        requestLogout();
                    }
                },
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissAnyDialog();
                    }
                }, null, true);
    }

    /**
     * Shows the loader during the request. Only a reply with type true goes on to clear the local
     * session, and anything else shows the generic error toast.
     */
    private void requestLogout() {
        showLoader();
        RequestLogOut rLogOut = getRestAdapter().create(RequestLogOut.class);
        rLogOut.logOut(Utils.getUserMail(this), new Callback<CommonResponse>() {
            @Override
            public void success(CommonResponse commonResponse, Response response) {
                dismissAnyDialog();
                if (commonResponse.isType()) {
                    onPostLogOutRequest();
                } else {
                    showToast(getString(R.string.error_occured));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                dismissAnyDialog();
                showToast(getString(R.string.error_occured));
            }
        });
    }

    private void showLoader() {
        if (mdDialogs != null) {
            mdDialogs.showLoader();
        }
    }

    private void dismissAnyDialog() {
        if (mdDialogs != null) {
            mdDialogs.dialogDismiss();
        }
    }

    private void showToast(String msg) {
        if (mdDialogs != null) {
            mdDialogs.makeToast(msg);
        }
    }

    /**
     * Clears the resume-trip flags so ResumeLastTrip will not prompt after the next login, marks
     * the user logged out, logs out of the Facebook SDK, then replaces this screen with the login
     * screen.
     */
    private void onPostLogOutRequest() {
        _ed.putBoolean("resume_last_trip_boarding", false);
        _ed.putBoolean("resume_last_trip_end_of_ride", false);
        _ed.commit();
        _ed.putBoolean("login_status", false);
        _ed.commit();
        LoginManager.getInstance().logOut();
        _ed.putBoolean("fb_login", false);
        _ed.commit();
        startActivity(new Intent(getApplicationContext(), ActivityLoginAndFacebook.class));
        finish();
    }

    /**
     * The details arrow opens and closes the vehicle/service panel, with isDetailVisible
     * remembering which state is shown.
     */
    private void setListners() {
        rightAction.setOnClickListener(this);
        _bBooking.setOnClickListener(this);
        _rlFrom.setOnClickListener(this);
        _rlTo.setOnClickListener(this);
        showDetailsIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isDetailVisible) {
                    isDetailVisible = true;
                    showCompleteDetails(true);

                } else {
                    showCompleteDetails(false);
                    isDetailVisible = false;

                }
            }
        });
    }

    private void initializeViews() {
        showDetailsIv = (ImageView) findViewById(R.id.show_details);
        promoCredittv = (TextView) findViewById(R.id.activePromoTv);
        rightAction = (FrameLayout) findViewById(R.id.rightAction);
        resumeTripEt = (TextView) findViewById(R.id.txt_last_trip);
        resumelineView = findViewById(R.id.line_resume_last_trip);
        arrow = findViewById(R.id.arrow);
        tvFromAddress = (TextView) findViewById(R.id.tvFromAddress);
        tvToAddress = (TextView) findViewById(R.id.tvToAddress);
        _bBooking = (Button) findViewById(R.id.bBooking);
        _rlFrom = (RelativeLayout) findViewById(R.id.rlFrom);
        _rlTo = (LinearLayout) findViewById(R.id.rlTo);
        _tvDriverNearBy = (TextView) findViewById(R.id.tvDriverNearby);
        _tvDistance = (TextView) findViewById(R.id.tvDistance);
        _tvPrice = (TextView) findViewById(R.id.tvPrice);
        tv_time = (TextView) findViewById(R.id.tvtime);
        rlVehicleServiceType = (FrameLayout) findViewById(R.id.rlVehicleServiceType);
        pBar = (ProgressBar) findViewById(R.id.pb_neardrivermap);


        userImage = (ImageView) findViewById(R.id.passenger_dp);
        userName = (FontTextView) findViewById(R.id.user_name);
        userRating = (RatingBar) findViewById(R.id.rating_bar);
        addNote = (TextView) findViewById(R.id.add_note);
        addNote.setOnClickListener(this);
        // Choosing a vehicle type restores the pickup text, which a no-driver result may have
        // overwritten, and re-runs placeMarkersToMap so drivers or distance are fetched again for
        // that type.
        mCarsMenu = new CarsMenu(findViewById(R.id.menu), new CarsMenu.OnClickListener() {
            @Override
            public void onClick(CarsMenu.Item item) {
                System.out.println("item tag:" + item.getTag());
                vehicleType = item.getTag();
                tvFromAddress.setText(_singletonObj.get_FromName());
                placeMarkersToMap();
            }
        });

    }

    /**
     * Drawer rows carry their position as a string tag, and a non-numeric tag throws. The drawer
     * always closes, but every action needs a connection. Positions 0 and 7 and any unknown
     * position only close the drawer.
     */
    public void onItemClick(View view) {
        int position = Integer.valueOf((String) view.getTag());
        displayView(position);

        if (Utils.haveInternet(this)) {
            if (position == 1) {
                ResumeLastTrip();
            }
            if (position == 2) {
                startActivity(new Intent(getApplicationContext(), PassengerProfile.class));
            }
            if (position == 3) {
                Intent intent = new Intent(getApplicationContext(), ActivityPayWithCard.class);
                intent.putExtra("hyjutyhhh", 2);
                startActivity(intent);
            }
            if (position == 4) {
                startActivity(new Intent(getApplicationContext(), Inbox.class));
            }

            if (position == 5) {
                startActivity(new Intent(getApplicationContext(), PassengerHistory.class));
            }
            if (position == 6) {
                showLogOutAlert();
            }
            if (position == 8) {
                startActivity(new Intent(mCurrentActivity, Howitworks.class));
            }
            if (position == 9) {
                startActivity(new Intent(mCurrentActivity, SocialMediaSharing.class));
            }
            if (position == 11) {
                onLegalClick(view);
            }
            if (position == 10) {
                RateSGTaxi();
            }
        }
    }

    /**
     * Shows the legal chooser. Three buttons each dismiss it and open one policy screen, and the
     * fourth only dismisses it.
     */
    public void onLegalClick(View v) {
        Dialogs dialog = new Dialogs(mCurrentActivity);
        dialog.showLegalDialog(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dialogDismiss();
                startActivity(new Intent(mCurrentActivity, TermsAndConditions.class));
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dialogDismiss();
                startActivity(new Intent(mCurrentActivity, PrivacyPolicy.class));
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dialogDismiss();
                startActivity(new Intent(mCurrentActivity, DisabilityPolicy.class));
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dialogDismiss();
            }
        });
    }

    /**
     * Dispatches clicks by view id. The pickup and drop-off rows mark in the Singleton which end
     * is being chosen before opening the place picker with a zoom transition.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rightAction:
                startActivity(new Intent(mCurrentActivity, PromosActivity.class));
                break;
            case R.id.rlTo:
                _singletonObj.setCheckTo(true);
                startActivity(new Intent(getApplicationContext(),
                        ActivityGoogleFourSquare.class));
                overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
                break;
            case R.id.add_note:
                showNoteDialog();
                break;
            case R.id.rlFrom:
                _singletonObj.setCheckFrom(true);
                startActivity(new Intent(getApplicationContext(),
                        ActivityGoogleFourSquare.class));
                overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
                break;

            case R.id.bBooking:

                requestBooking();
                break;
            default:
                break;
        }
    }

    /**
     * Sends a normal booking to the driver id list for the current reference, with the optional
     * note. It does nothing until a distance response has filled distanceData. A reply of type 1
     * while drivers remain makes the returned driver current and starts the countdown, and any
     * other reply shows the server's message.
     */
    private void requestBooking() {
        if (distanceData != null) {
            if (note == null) {
                note = "";
            }
            mdDialogs.showLoader();
            RequestNormalBooking booking = getRestAdapter().create(RequestNormalBooking.class);
            // Debug log of the request parameters. Unlike the real call below, it always shows a
            // fixed note.
            Utils.print("http://203.0.113.10/backoffice/webservices/call_driver_booking.php?" +
                    "txtb_email=" + Utils.getUserMail(this) + "&refference_id=" + distanceData.getRefID() + "&txtb_did=" + distanceData.getDriverIDS()
                    + "&booking_type=Normal_Booking&txtb_note=hello i am waiting");
            booking.booking(Utils.getUserMail(this), distanceData.getDriverIDS(), distanceData.getRefID(),
                    "Normal_Booking", note, new Callback<NormalBooking>() {
                        @Override
                        public void success(NormalBooking commonResponse, Response response) {
                            if (mdDialogs != null) {
                                mdDialogs.dialogDismiss();
                            }
                            Utils.print("" + commonResponse.toString());
                            // The total from the earlier distance response is compared as text, so
                            // "0" drivers never starts a timer.
                            if (commonResponse.getType() == 1 && distanceData.getTotal().compareTo("0") != 0) {
                                Utils.print("before did:" + distanceData.getDid() + " t:" + distanceData.getTotal());
                                distanceData.setDid(commonResponse.getDriverEmail());
                                distanceData.setTotal(commonResponse.getTotalDrivers());
                                Utils.print("did:" + distanceData.getDid() + " t:" + distanceData.getTotal());
                                showTimer();
                            } else {
                                mdDialogs.makeToast(commonResponse.getMessage());
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            System.out.println("booking:" + error.getMessage());
                            if (mdDialogs != null) {
                                mdDialogs.dialogDismiss();
                            }
                            Toast.makeText(getApplicationContext(), getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
                        }
                    });

        }
    }

    /**
     * Shows the countdown dialog for the driver being asked. When it ends, map redraws are locked,
     * the dialog is dismissed, and if a non-"0" total remains the current driver is refused, which
     * may chain into another timer. Otherwise redraws are unlocked and the sorry dialog appears.
     */
    private void showTimer() {
        if (mdDialogs != null) {
            mdDialogs.showTimerDialog(mCurrentActivity, new Dialogs.TimerListener() {
                @Override
                public void onFinish() {
                    if (mdDialogs != null) {
                        isUpdatePlaces = false;
                        mdDialogs.dialogDismiss();
                    }
                    if (distanceData != null && distanceData.getTotal() != null && distanceData.getTotal().compareTo("0") != 0) {
                        refuseCall();
                    } else {
                        isUpdatePlaces = true;
                        showCharacter(getString(R.string.sorry), getString(R.string.we_are_unable), true, null);
                    }
                }
            });
        }
    }

    /**
     * Shows the character dialog. With hasError true, its button unlocks redraws and rebuilds the
     * map. With hasError false it opens AcceptNormalBooking with the "data" bundle and driver
     * total from the given intent, so intent must not be null then. Cancelling does nothing.
     */
    private void showCharacter(String title, String msg, final boolean hasError, final Intent intent) {
        if (mdDialogs != null) {
            mdDialogs.dialogDismiss();
            mdDialogs.showBehaveDialog(this, title, msg, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (hasError) {
                                dismissAnyDialog();
                                isUpdatePlaces = true;
                                placeMarkersToMap();
                            } else {
                                dismissAnyDialog();
                                Intent goBackground = new Intent(mCurrentActivity, AcceptNormalBooking.class);
                                goBackground.putExtra("data", intent.getExtras().getBundle("data"));
                                goBackground.putExtra(ActivityNearDriverMap.DRIVERS_IDS, intent.getStringExtra(ActivityNearDriverMap.DRIVERS_IDS));
                                startActivity(goBackground);
                            }
                        }
                    },
                    hasError, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {

                        }
                    });
        }
    }

    /**
     * Confirms a normal booking with the driver named in the accept bundle. It stores that
     * driver's email before sending, reads the raw body as JSON, and passes it to
     * onCallAcceptResponse. Any parse error shows the generic error toast.
     */
    private void acceptCall() {
        RestAdapter restAdapter = getRestAdapter();
        RequestAcceptCall acceptCall = restAdapter.create(RequestAcceptCall.class);
        Utils.print("accept ref:" + data.getString("refference_id"));
        _ed.putString("driver_email", data.getString("txtb_did"));
        _ed.commit();
        acceptCall.onResponse(Utils.getUserMail(this), data.getString("txtb_did"), data.getString("refference_id"), "Normal_Booking", new Callback<Response>() {
            @Override
            public void success(Response commonResponse, Response response) {
                try {
                    System.out.println("response accept:" + Utils.getBodyString(commonResponse));
                    onCallAcceptResponse(new JSONObject(Utils.getBodyString(commonResponse)));
                } catch (Exception e) {
                    e.printStackTrace();
                    onError();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                System.out.println("error accept" + error.getMessage());
                Toast.makeText(getApplicationContext(), getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * On type 1 it saves the reference and the travel time in minutes, then opens the
     * driver-accepted screen. Example: "7 mins" becomes 7, "1 min" becomes 1, and a missing value
     * gives "0", which becomes 0. Text such as "1 hour" fails Integer.parseInt and ends in the
     * error toast.
     */
    private void onCallAcceptResponse(JSONObject result) {
        if (result == null) {
            onError();
        } else {
            try {
                if (result.getInt("type") == 1) {
                    _ed.putString("ref_id", data.getString("refference_id"));
                    String value = data.getString("travel_time", "0").replaceAll(" mins?", "");
                    if (value.compareTo("") == 0) {
                        value = "0";
                    }
                    _ed.putInt("timer_driver_accept", Integer.parseInt(value));
                    _ed.commit();
                    Intent intentDriverAccept = new Intent(getApplicationContext(), ActivityDriverAccept.class);
                    // Clearing the task together with starting a new one makes
                    // ActivityDriverAccept the only activity in its task, so Back cannot return to
                    // this map.
                    intentDriverAccept.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    intentDriverAccept.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intentDriverAccept);
                } else {
                    onError();
                }
            } catch (Exception e) {
                e.printStackTrace();
                onError();
            }
        }
    }

    private void onError() {
        Toast.makeText(getApplicationContext(), getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
    }

    /**
     * The dialog passes the chosen note text through the clicked view's tag. Cancelling keeps the
     * previous note.
     */
    private void showNoteDialog() {
        mdDialogs.showNotesDialog(mCurrentActivity, new OnClickListener() {
            @Override
            public void onClick(View v) {
                note = (String) v.getTag();
                mdDialogs.dialogDismiss();
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
    }

    /**
     * Handles events under ACTION by their "tag" extra, where -1 or an unknown tag is ignored.
     * Driver accepted: the intent gets the remaining total, its bundle is kept for acceptCall, and
     * the driver-found dialog is shown. Location: the camera is centred once. Forward: redraws are
     * locked and the countdown restarts for the next driver. Home reset: redraws are unlocked.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                int tag = intent.getIntExtra("tag", -1);
                System.out.println("near call " + tag);
                switch (tag) {
                    // a driver accepted the call
                    case GCMIntentService.ACTION_CALL_ACCEPTED:
                        System.out.println("near call called:" + (distanceData != null ? distanceData.getTotal() : null));
						if(distanceData!=null){
							// The extra is added to the received intent itself, because
							// showCharacter later copies it from that intent into
							// AcceptNormalBooking.
							intent.putExtra(ActivityNearDriverMap.DRIVERS_IDS, distanceData.getTotal());
						}
                        // Throws if the broadcast has no extras, so accept broadcasts must carry a
                        // "data" bundle.
                        data = intent.getExtras().getBundle("data");
                        showCharacter(getString(R.string.driver_found), getString(R.string.driver_found_msg), false, intent);
                        break;
                    // location update
                    case ServiceGetLocations.TAG_LOCATION:
                        actionUpdate(intent);
                        break;
                    // call passed on to the next driver
                    case GCMIntentService.ACTION_FORWARD_CALL:
                        isUpdatePlaces = false;

                        Utils.print("update f:"+isUpdatePlaces+":"+intent.getExtras());

                        resetTimer(intent);
                        break;

                    // call search finished
                    case GCMIntentService.ACTION_HOME_RESET:
                        isUpdatePlaces = true;
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Calculates the distance between two points in miles.
     */
    public static double distFrom(double lat1, double lng1, double lat2, double lng2) {
        // Earth's radius in miles, which sets the unit of the result.
        double earthRadius = 3958.75;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);

        double sindLat = Math.sin(dLat / 2);
        double sindLng = Math.sin(dLng / 2);

        // Haversine formula: a is the squared half-chord between the points, and c is the central
        // angle in radians.
        double a = Math.pow(sindLat, 2) + Math.pow(sindLng, 2)
                * Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2));

        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

        // Example: from (0, 0) to (1, 0), dLat is 0.017453 rad, a is about 7.615e-5, c is about
        // 0.017453, and the result is about 69.09 miles.
        double dist = earthRadius * c;

        return dist;
    }


    /**
     * Shifts a point by metres north and east, using a flat-earth step that fits short distances.
     * Negative values move south or west.
     */
    private static LatLng move(LatLng startLL, double toNorth, double toEast) {
        double lonDiff = meterToLongitude(toEast, startLL.latitude);
        double latDiff = meterToLatitude(toNorth);
        return new LatLng(startLL.latitude + latDiff, startLL.longitude
                + lonDiff);
    }

    /**
     * A degree of longitude gets shorter toward the poles, so the radius is scaled by
     * cos(latitude). Example: 1000 m east is about 0.0090 degrees at the equator and about 0.0180
     * degrees at 60 degrees latitude, where the cosine is 0.5.
     */
    private static double meterToLongitude(double meterToEast, double latitude) {
        double latArc = Math.toRadians(latitude);
        double radius = Math.cos(latArc) * EARTHRADIUS;
        double rad = meterToEast / radius;
        return Math.toDegrees(rad);
    }

    /**
     * Example: 1000 m north divided by EARTHRADIUS is about 1.571e-4 rad, about 0.0090 degrees.
     */
    private static double meterToLatitude(double meterToNorth) {
        double rad = meterToNorth / EARTHRADIUS;
        return Math.toDegrees(rad);
    }

    /**
     * Acts only after the map has loaded and only once. Missing lat or lng extras default to 0,
     * and the camera then centres on that point and loads drivers around it.
     */
    private void actionUpdate(Intent intent) {
        if (isMapReady && !hasCallGetDrivers) {
            hasCallGetDrivers = true;
            double lat = intent.getDoubleExtra("lat", 0);
            double lng = intent.getDoubleExtra("lng", 0);
            LatLng coor = new LatLng(lat, lng);
            _googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(coor, 16));
            getDriversOnly(coor);
        }
    }

    /**
     * Handles a forwarded call: the "data" bundle names the next driver and the new total, and the
     * countdown restarts. Without extras, or before any distance response, redraws are simply
     * unlocked. A forward intent with extras but no "data" bundle throws on bundle.getString.
     */
    private void resetTimer(Intent intent) {
        if (intent != null && intent.getExtras() != null && distanceData != null) {
            Bundle bundle = intent.getBundleExtra("data");
            Utils.print("reset t:" + bundle.getString("total_drivers") + " " + bundle.getString("driver_email") + " ");
            distanceData.setDid(bundle.getString("driver_email"));
            distanceData.setTotal(bundle.getString("total_drivers"));
            showTimer();
        } else {
            isUpdatePlaces = true;
        }

    }

    /**
     * Back asks for confirmation instead of leaving at once. Only the positive button finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (mdDialogs == null) {
            mdDialogs = new Dialogs(this);
        }
        mdDialogs.showActionDialog(getString(R.string.exit),
                getString(R.string.exit_msg),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissAnyDialog();
                        finish();
                    }
                },
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissAnyDialog();
                    }
                }, null, true);
    }

    @Override
    protected void onDestroy() {
        // Dismisses any open dialog before the window goes away, then unregisters the receiver
        // registered in onCreate.
        if (mdDialogs != null) {
            mdDialogs.dialogDismiss();
        }
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private static final CharSequence REPLACEWITH = " Km";

    /**
     * Adds one untitled marker at the driver's position, with an icon that Utils picks from the
     * driver's type. A null driver or a missing map adds nothing.
     */
    private void driverMarker(Driver driver) {

        if (driver != null && _googleMap != null) {
            MarkerOptions markerDot = new MarkerOptions();
            LatLng cord = new LatLng(driver.getLat(), driver.getLng());
            markerDot.position(cord);
            int drawable = Utils.getDriverMarker(driver.getType());
            markerDot.icon(BitmapDescriptorFactory.fromResource(drawable));
            _googleMap.addMarker(markerDot);
        }
    }

    /**
     * Offers to open the system location settings. ActivityNotFoundException is caught in case no
     * activity handles that intent.
     */
    public void showSettingsAlert() {
        if (mdDialogs == null) {
            mdDialogs = new Dialogs(this);
        }
        mdDialogs.showActionDialog(getString(R.string.gps_setting),
                getString(R.string.gps_setting_msg),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissAnyDialog();

                        try {
                            // Open location settings
                            Intent intent = new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }

                },
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissAnyDialog();
                    }
                }, null, true);
    }

    /**
     * After confirmation, opens the store listing for this app's own package through an
     * ACTION_VIEW intent.
     */
    public void RateSGTaxi() {
        if (mdDialogs == null) {
            mdDialogs = new Dialogs(this);
        }
        mdDialogs.showActionDialog(getString(R.string.rate),
                getString(R.string.rate_msg),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissAnyDialog();

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en"));
                        startActivity(intent);
                    }

                },
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissAnyDialog();
                    }
                }, null, true);
    }


    /**
     * Loads the passenger's profile into the drawer header and caches name, email, user id and
     * image under fixed preference keys. The lazy preference setup covers a call before
     * initializeOthers. A failure is only logged.
     */
    private void requestPassengerData() {
        if (_sp == null) {
            _sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            _ed = _sp.edit();
        }
        GetPassenger getPassenger = getRestAdapter().create(GetPassenger.class);
        getPassenger.getPassenger(Utils.getUserMail(mCurrentActivity), new Callback<Passenger>() {
            @Override
            public void success(Passenger passenger, Response response) {
                if (passenger != null) {
                    userName.setText(passenger.getName());
                    userRating.setRating(passenger.getRating());

                    // The value from getfBId is used directly as the image URL and stored under
                    // "Image".
                    loadUserImage(passenger.getfBId(), userImage);
                    _ed.putString("Image", passenger.getfBId());
                    _ed.putString("EMAIL", passenger.getMail());
                    _ed.putString("name", passenger.getName());
                    _ed.putString("userId", "" + passenger.getUserID());
                    _ed.commit();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.d("profile response", "" + retrofitError.getMessage());
            }
        });
    }

    /**
     * Loads the image resized to 200x200 and centre-cropped, with the avatar placeholder shown
     * until it arrives. A null or empty URL leaves the view unchanged.
     */
    private void loadUserImage(String url, ImageView image) {
        if (url != null && !url.isEmpty()) {
            Picasso.with(this)
                    .load(url)
                    .resize(200, 200)
                    .centerCrop()
                    .placeholder(R.drawable.avatar_user)
                    .into(image);

        }
    }

    /**
     * Offers to resume a trip when the boarding flag is set and either the end-of-ride or
     * start-trip flag is still false. Example: boarding true, end true, start true gives no
     * prompt, while boarding true, end true, start false prompts. Resuming opens
     * ActivityDriverAccept and finishes this screen, and declining marks boarding completed.
     */
    public void ResumeLastTrip() {
        if (_sp.getBoolean("resume_last_trip_boarding", false)
                && (!_sp.getBoolean("resume_last_trip_end_of_ride", false) || !_sp.getBoolean("resume_start_trip", false))) {
            if (mdDialogs == null) {
                mdDialogs = new Dialogs(this);
            }
            mdDialogs.showActionDialog(getString(R.string.resume),getString(R.string.resume_msg),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissAnyDialog();
                            startActivity(new Intent(getApplicationContext(),ActivityDriverAccept.class));
                            finish();
                        }
                    },
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.boardingCompleted(mCurrentActivity);
                            dismissAnyDialog();
                        }

                    }, null, true);
        }
    }

    /**
     * Builds bounds around two markers that never shrink below a minimum box. The box is centred
     * on the midpoint of the markers and extended to points 709 m north-east and 709 m south-west
     * of it. Example: two markers 100 m apart give bounds at least 1418 m tall and 1418 m wide,
     * and markers farther apart keep their own, larger extent.
     */
    public LatLngBounds createBoundsWithMinDiagonal(MarkerOptions firstMarker, MarkerOptions secondMarker) {

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(firstMarker.getPosition());
        builder.include(secondMarker.getPosition());

        // Just create bounds for two markers to find center of them
        LatLngBounds tmpBounds = builder.build();
        LatLng center = tmpBounds.getCenter();

        final double MIN_DIAGONAL = 1418; //meters

        // Extend bounds using two point whith 1/2 MIN_DIAGONAL distance from center
        LatLng northEast = move(center, (MIN_DIAGONAL / 2), (MIN_DIAGONAL / 2));
        LatLng southWest = move(center, -(MIN_DIAGONAL / 2), -(MIN_DIAGONAL / 2));
        builder.include(southWest);
        builder.include(northEast);


        return builder.build();
    }

    /**
     * Loads the passenger's promo credit on every resume while online and stores the total either
     * way. Only a reply with type true shows the banner with the amount and the stored currency. A
     * failure is only logged and leaves the banner as it was.
     */
    private void getActivePromos() {
        PromoCredit promoCredit = getRestAdapter().create(PromoCredit.class);
        promoCredit.getTotalCredit(Utils.getUserMail(mCurrentActivity), new Callback<TotalPromoCredit>() {
            @Override
            public void success(TotalPromoCredit totalPromoCredit, Response response) {
                if (totalPromoCredit.isType()) {
                    AppPreferences.setPromoTotalCredit(mCurrentActivity, totalPromoCredit.getTotal());
                    promoCredittv.setVisibility(View.VISIBLE);
                    promoCredittv.setText("You have " +
                            totalPromoCredit.getTotal() +
                            AppPreferences.getString(mCurrentActivity, "currency") +
                            " credit expiring soon.");
                } else {
                    promoCredittv.setVisibility(View.GONE);
                    AppPreferences.setPromoTotalCredit(mCurrentActivity, totalPromoCredit.getTotal());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Utils.print("PromoCreditError: " + error.getMessage());
            }
        });
    }

    /**
     * Shows or hides the arrow that opens the vehicle/service panel.
     */
    private void showDetails(boolean value){
        if(value){
            showDetailsIv.setVisibility(View.VISIBLE);
        }else{
            showDetailsIv.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides the vehicle/service panel itself. The caller keeps isDetailVisible in step.
     */
    private void showCompleteDetails(boolean value){
        if(value){
            rlVehicleServiceType.setVisibility(View.VISIBLE);
        }else{
            rlVehicleServiceType.setVisibility(View.GONE);
        }
    }
}
