/*
 * Shows the signed-in passenger's past trips as a scrollable list, fetched ten at a time from the
 * server. Each GetHistory task posts the user's email and the current PageCount, turns the
 * "journies" array into one map per trip and appends those maps to history_List, which the
 * HistoryAdapter shows. A pull-to-refresh waits three seconds and then starts another GetHistory
 * only when the last response's "Next_page" parsed to at least 1 and the device has internet.
 * PageCount, pageNo and the request fields are shared by the activity and its tasks.
 */
package com.weldelin.asap;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.weldelin.passenger.otherclasses.HistoryAdapter;
import com.weldelin.utills.Dialogs;
import com.weldelin.utills.MyApplication;
import com.weldelin.utills.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PassengerHistory extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener {
	ListView lv;
	private HistoryAdapter adapter;
	private HttpClient _clinet;
	private HttpPost _post;

	private ImageView noPayment;

	/**
	 * Each of these strings serves twice: as the field name read from a trip object in the
	 * response and as the key of that trip's map handed to HistoryAdapter.
	 */
	public static final String TAG_STIME = "txtb_starttime";
	public static final String TAG_FROM = "start_address";
	public static final String TAG_ID = "txtb_id";
	public static final String TAG_TO = "end_address";
	public static final String TAG_USERNAME = "txtb_name";
	public static final String TAG_TOTAL_AMMOUNT = "paymentAmount";
	public static final String TAG_PAYMENT_TYPE = "paymentType";
	public static final String TAG_TRIP_ID = "tripID";
	public static final String TAG_USER_IMAGE = "fbid";
	SwipeRefreshLayout swipelayout;
	private Dialogs loader;

	/**
	 * Holds the last "Next_page" value and starts at "0", so a refresh fired before the first
	 * response arrives only stops the spinner.
	 */
	private String pageNo = "0";
	private boolean isActivity;
	private String totalPages;
	/**
	 * Number of the next page to request; it starts at 1 and rises by one only after a response
	 * that carried at least one trip.
	 */
	int PageCount=1;
	/**
	 * The same list instance is passed to the adapter in onCreate, so later pages are added to it
	 * in place rather than replacing it.
	 */
	ArrayList<HashMap<String, String>> history_List;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.history_listview);
		// Cleared in onDestroy and checked by the delayed refresh runnable, so no fetch starts
		// after the activity is gone.
		isActivity = true;
		initializeViews();
		swipelayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		setToolbar();
		setTitle(getString(R.string.history));
		showBack(true);
		adapter = new HistoryAdapter(PassengerHistory.this, history_List);
		lv.setAdapter(adapter);

		// The first page loads at once on creation; later pages come only from onRefresh.
		new GetHistory().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	private void initializeViews() {
		swipelayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		lv = (ListView) findViewById(R.id.history_list);
		noPayment = (ImageView) findViewById(R.id.noTrip);
		history_List = new ArrayList<>();
		loader = new Dialogs(this);
		swipelayout.setOnRefreshListener(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();

	}

	public class GetHistory extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			// A new post and client are made before every fetch, on the UI thread, and stored in
			// the shared fields that doInBackground and onPostExecute then use.
			_post = new HttpPost(MyApplication.getServerUrl() + UrlResquest.GET_PASSENGER_JOURNEY_HISTORY);
			_clinet = new DefaultHttpClient();
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// For the first call the form carries the user's email, page_no=1 and page_rd=10.
			nameValuePairs.add(new BasicNameValuePair("txtb_email", ""
					+ Utils.getUserMail(PassengerHistory.this)));
			nameValuePairs.add(new BasicNameValuePair("page_no", ""
                    + PageCount));
			nameValuePairs.add(new BasicNameValuePair("page_rd", ""
					+ 10 ));
			try {
				_post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			HttpResponse response = null;
			try {
				response = _clinet.execute(_post);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				// Only a 200 reply yields an object; a reply that fails to read or parse gives
				// null, and any exception reaching the outer catch, including one from a missing
				// response, also ends in null.
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();

					String responseStr = null;
					try {
						responseStr = EntityUtils.toString(entity);
						Log.e("Tess", "" + response);
					} catch (ParseException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					JSONObject jObj = null;
					try {
						jObj = new JSONObject(responseStr);
						return jObj;
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return jObj;
				}
			} catch (Exception e) {
			}
			return null;

		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// The client is shut down even when result is null, so each task's connections are
			// released once it finishes.
			_clinet.getConnectionManager().shutdown();

			if (result == null) {
				Toast.makeText(getApplicationContext(),
						"Check your Internet", Toast.LENGTH_SHORT).show();
			} else {

				JSONArray _Array = null;
                try {
                    // Both values are read before the trip array; if either key is missing the
                    // error is only printed and the old value stays.
                    pageNo=result.getString("Next_page");
                    totalPages=result.getString("Total_trips");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
				_Array = new JSONArray();
				try {

					_Array = result.getJSONArray("journies");
					// An empty array shows the no-trip image and leaves PageCount unchanged, so
					// the same page number is sent on the next refresh.
					if (_Array.length()==0){
						noPayment.setVisibility(View.VISIBLE);
					}
					else{
						noPayment.setVisibility(View.GONE);
						for (int i = 0; i < _Array.length(); i++) {
							HashMap<String, String> passengerMap = new HashMap<String, String>();
							passengerMap.put(TAG_USERNAME,
									_Array.getJSONObject(i).getString(
											TAG_USERNAME));
							passengerMap.put(TAG_PAYMENT_TYPE, _Array
									.getJSONObject(i).getString(TAG_PAYMENT_TYPE));
							passengerMap.put(TAG_TO,
									_Array.getJSONObject(i).getString(TAG_TO));

							passengerMap.put(TAG_FROM,
									_Array.getJSONObject(i).getString(TAG_FROM));
							passengerMap.put(TAG_STIME, _Array
									.getJSONObject(i).getString(TAG_STIME));
							passengerMap.put(TAG_TRIP_ID, _Array
									.getJSONObject(i).getString(TAG_TRIP_ID));
							passengerMap
									.put(TAG_TOTAL_AMMOUNT, _Array
											.getJSONObject(i).getString(
													TAG_TOTAL_AMMOUNT));
							passengerMap.put(TAG_USER_IMAGE, _Array
									.getJSONObject(i).getString(TAG_USER_IMAGE));
							passengerMap.put(TAG_ID, _Array
									.getJSONObject(i).getString(TAG_ID));
							// A trip missing any of the nine keys makes getString throw, which
							// jumps to the catch below; trips already added from this page stay in
							// the list and PageCount is not raised.
							history_List.add(passengerMap);

						}
                        PageCount=PageCount+1;
                    }

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(PassengerHistory.this,
							PassengerHistory.this
									.getString(R.string.error_occured),
							Toast.LENGTH_SHORT).show();

				}


			}
			// Runs on every outcome so the list redraws and the refresh spinner stops even after
			// an error toast.
			adapter.notifyDataSetChanged();
			swipelayout.setRefreshing(false);
		}
	}

	@Override
	public void onRefresh() {
		 Handler handler = new Handler();
		 // The fetch is delayed by 3000 ms; the runnable runs on the UI thread because the Handler
		 // is created there.
		 handler.postDelayed(new Runnable() {
		 @Override
		 public void run() {
			 if (!isActivity)
				 return;
			 // Example: "Next_page" of "2" with internet starts a fetch and leaves the spinner to
			 // onPostExecute; "0" or no internet stops the spinner here.
			 if (Integer.parseInt(pageNo)>=1){
				 if (Utils.haveInternet(PassengerHistory.this)) {
					 new GetHistory().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					 return; 
				 }
				 swipelayout.setRefreshing(false);
			 }
			 else{
				 swipelayout.setRefreshing(false);
			 }

		
		 }
		 }, 3000);


	}

	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isActivity = false;
	}
}
