/*
 * Receives Google Cloud Messaging pushes for the passenger app and routes each one by the exact
 * text of its "Message" extra. Depending on that text, a push stores a flag in the default shared
 * preferences, sends a broadcast tagged with one of the ACTION_ ints, posts a system notification,
 * or fetches a chat message. For a "Chat" push, onMessage loads the preferences into _sp, and
 * getChatWithRetrofit then requests the message by id. onResponseGetChat parses the reply, stores
 * it, and either plays a sound and broadcasts CHAT_UPDATE or posts a notification that opens
 * ChatActivity11. getBookingDetails is an AsyncTask that posts a reference id and shows the
 * returned booking fields in a system-alert dialog.
 */
package com.weldelin.asap;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.weldelin.network.request.RequestChatHistory;
import com.weldelin.passenger.chat.ChatActivity11;
import com.weldelin.passenger.otherclasses.Singleton;
import com.weldelin.utills.MyApplication;
import com.weldelin.utills.Utils;
import com.google.android.gcm.GCMBaseIntentService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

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
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GCMIntentService extends GCMBaseIntentService {
    private HttpClient _client;
    private HttpPost _post;

    private SharedPreferences _sp;
    /**
     * A new editor is created for each push that has a "Message" extra. Each branch commits its
     * own changes before it sends its broadcast, so the flags are already written when the
     * broadcast goes out.
     */
    private SharedPreferences.Editor _ed;

    public static String recieverID;
    /**
     * Chat_id holds the chat_id extra from the most recent "Chat" push and is overwritten by the
     * next one.
     */
    private String Chat_id, driver_email;
    /**
     * This sender id is passed to the GCM base service in the constructor, and registration is
     * made for this sender.
     */
    public static final String GCM_KEY = "YOUR_GCM_SENDER_ID";

    /**
     * These are the values of the int "tag" extra on broadcasts from onMessage.
     * ACTION_CALL_ACCEPTED goes out on ActivityNearDriverMap.ACTION, while the trip-state tags go
     * out on TRACKING_RECEIVER.
     */
    public static final int ACTION_CALL_ACCEPTED = 52561;
    public static final int ACTION_START_BOARDING = 52571;
    public static final int ACTION_END_BOARDING = 52573;
    public static final int ACTION_CANCEL_BOARDING = 52575;
    public static final int ACTION_TREEPED_CALL = 52577;
    public static final int ACTION_DRIVER_ARRIVED = 52579;
    /**
     * Receivers compare these ints, so any new tag has to differ from every existing one.
     */
    public static final int ACTION_FORWARD_CALL = 52431;
    public static final int ACTION_HOME_RESET = 53731;

    /**
     * This is the action for the trip-state broadcasts (arrived, boarding, end, cancel, tripped
     * call); their receiver tells them apart only by the "tag" extra.
     */
    public static final String TRACKING_RECEIVER = "com.asap.tracking_receiver";
    /**
     * This is the action of the broadcast that carries a fetched chat message's sender, text,
     * type, time and image. It is sent only when the open chat screen matches the message's
     * receiver ids.
     */
    public static final String CHAT_UPDATE = "com.sgtaxi.asap.GCMIntentService.action.CHAT_UPDATE";

    /**
     * The player for the chat alert sound is replaced for each matching chat message and set to
     * null again by its completion listener.
     */
    MediaPlayer mPlayer;

    public GCMIntentService() {
        super(GCM_KEY);
    }


    @Override
    protected void onRegistered(Context context, String registrationId) {
        // Called by the GCM library once the device is registered. The id is kept in two places:
        // in the Singleton for use inside the app, and through Utils.updateGcmKey with the
        // context.
        Log.i("GCMBaseIntentService", "Device registered: regId = " + registrationId);
        // Particular id of the device
        Singleton.getInstance().setRegId("" + registrationId);

        Utils.updateGcmKey(context, registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {

    }

    /**
     * Dispatch uses exact, case-sensitive equality (compareTo == 0) on the "Message" extra. A push
     * with no extras or no "Message" key does nothing and does not touch _sp or _ed. A value that
     * matches no branch only gets logged.
     */
    @Override
    protected void onMessage(Context context, Intent receivedIntent) {
        if (receivedIntent != null) {
            if (receivedIntent.getExtras() != null) {
                if (receivedIntent.getExtras().getString("Message") != null) {
                    // The preferences are kept in a field because onResponseGetChat writes to them
                    // later, from the Retrofit callback. A chat push therefore has to pass through
                    // here first.
                    _sp = PreferenceManager
                            .getDefaultSharedPreferences(getApplicationContext());
                    _ed = _sp.edit();

                    Utils.print("Message Notification: " + receivedIntent.getExtras());

                    if (receivedIntent.getExtras()
                            .getString("Message")
                            .compareTo("Driver Respond For Call") == 0) {
                        // An accepted-call push forwards the whole extras Bundle under "data" to
                        // ActivityNearDriverMap's receiver and writes no preference.
                        Intent intent = new Intent(ActivityNearDriverMap.ACTION);
                        intent.putExtra("tag", ACTION_CALL_ACCEPTED);
                        intent.putExtra("data", receivedIntent.getExtras());
                        sendBroadcast(intent);
                        System.out.println("call accepted :yes "+receivedIntent.getExtras());
                    } else if (receivedIntent.getExtras().getString("Message").compareTo("Driver Arrived") == 0) {
                        // Only true is ever written to "start_trip" here; nothing in this file
                        // sets it back to false.
                        _ed.putBoolean("start_trip", true);
                        _ed.commit();
                        Intent intent = new Intent(TRACKING_RECEIVER);
                        intent.putExtra("tag", ACTION_DRIVER_ARRIVED);
                        sendBroadcast(intent);
                    } else if (receivedIntent.getExtras()
                            .getString("Message")
                            .compareTo("Driver Boarding") == 0) {

                        // Before the broadcast, the device's default notification ringtone plays.
                        // Any failure while playing it is printed, and the broadcast is still
                        // sent.
                        _ed.putBoolean("driver_boarding", true);
                        _ed.commit();
                        try {
                            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                            r.play();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(TRACKING_RECEIVER);
                        intent.putExtra("tag", ACTION_START_BOARDING);
                        sendBroadcast(intent);
                    } else if (receivedIntent.getExtras()
                            .getString("Message")
                            .compareTo("Chat") == 0) {

                        Log.i("Chat Message", receivedIntent.getExtras().getString("Message"));
                        Chat_id = receivedIntent.getExtras().getString("chat_id");
                        String type = receivedIntent.getExtras().getString("Type");
                        // The fetch uses only the chat_id extra. Its result arrives later, on
                        // Retrofit's callback in onResponseGetChat, and not within this call.
                        getChatWithRetrofit(Chat_id);
                    } else if (receivedIntent.getExtras()
                            .getString("Message")
                            .compareTo("Driver End Ride") == 0) {

                        // An end-of-ride push stores no preference; it only sends the tagged
                        // broadcast.
                        Intent intent = new Intent(TRACKING_RECEIVER);
                        intent.putExtra("tag", ACTION_END_BOARDING);
                        sendBroadcast(intent);
                    } else if (receivedIntent.getExtras()
                            .getString("Message")
                            .compareTo("Driver End Ride Cancelled") == 0) {

                        _ed.putBoolean("driver_end_ride_cancelled", true);
                        _ed.commit();
                        Intent intent = new Intent(TRACKING_RECEIVER);
                        intent.putExtra("tag", ACTION_CANCEL_BOARDING);
                        sendBroadcast(intent);

                    } else if (receivedIntent
                            .getExtras()
                            .getString("Message")
                            .compareTo("Driver Tripped Call") == 0) {
                        // The text stored and broadcast as DriverTrippedCallMessage comes from the
                        // "Msg_id" extra.
                        String message = receivedIntent.getExtras().getString("Msg_id");
                        String did = receivedIntent.getExtras().getString("txtb_did");

                        _ed.putBoolean("DriverTripedCall", true);
                        _ed.putString("DriverTrippedCallMessage", message);

                        // Both resume_last_trip_* flags are cleared in the same commit that sets
                        // DriverTripedCall, so all four values change together.
                        _ed.putBoolean("resume_last_trip_boarding", false);
                        _ed.putBoolean("resume_last_trip_end_of_ride", false);

                        _ed.commit();

                        Intent intent = new Intent(TRACKING_RECEIVER);
                        intent.putExtra("tag", ACTION_TREEPED_CALL);
                        intent.putExtra("DriverTrippedCallMessage", message);
                        sendBroadcast(intent);
                    } else if (receivedIntent
                            .getExtras()
                            .getString("Message")
                            .compareTo("Driver_Confirm_booking") == 0) {
                        // If Call_status is exactly "Confirmed", Driver_Confirm_booking is set to
                        // true; any other status sets Driver_Cancel_booking to true instead. No
                        // broadcast is sent, and neither flag is cleared here.
                        String Status = receivedIntent.getExtras().getString("Call_status");

                        if(Status.compareTo("Confirmed")==0) {
                            _ed.putBoolean("Driver_Confirm_booking", true);
                            _ed.commit();
                        }else{
                            _ed.putBoolean("Driver_Cancel_booking", true);
                            _ed.commit();

                        }



                    } else if (receivedIntent
                            .getExtras()
                            .getString("Message")
                            .compareTo("ASAP Message") == 0) {

                        // An admin message becomes a notification whose text is the "data" extra
                        // and whose sound is the chat alert resource. Tapping it opens
                        // AdminNotification with the title "ASAP Admin" and the same text.
                        NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // raw resource id of the notification sound
                        Uri uri = Uri.parse("android.resource://"
                                + this.getPackageName() + "/" + R.raw.chat_alert_sound);
                        NotificationCompat.Builder ncomp = new NotificationCompat.Builder(
                                getApplicationContext()).setSmallIcon(R.drawable.ic_launcher)
                                .setContentTitle(getString(R.string.app_name))
                                .setContentText("" + receivedIntent.getExtras().getString("data"))
                                .setSound(uri)
                                .setAutoCancel(true);

                        Intent notificationIntent = new Intent(getApplicationContext(),
                                AdminNotification.class);
                        notificationIntent.putExtra("title", "ASAP Admin");
                        notificationIntent.putExtra("msg",
                                "" + receivedIntent.getExtras().getString("data"));

                        // With request code 0 and FLAG_UPDATE_CURRENT, a later admin push reuses
                        // the existing pending intent and replaces its extras with the newest
                        // text.
                        PendingIntent intent = PendingIntent.getActivity(
                                getApplicationContext(), 0, notificationIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        ncomp.setContentIntent(intent);

                        // Every admin push uses the fixed id 42001, so a new one replaces any
                        // admin notification still showing rather than adding another.
                        nManager.notify(42001, ncomp.build());

                    }

                }
            }
        }
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
    }

    @Override
    public void onError(Context context, String errorId) {

    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        // Returning the base class result leaves the choice of whether to retry to the GCM
        // library.
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Builds the request interface from the application's shared RestAdapter and sends the chat
     * request asynchronously. If the request fails, the failure callback is empty, so no
     * notification appears and nothing is stored.
     */
    private void getChatWithRetrofit(String chatId) {
        RestAdapter adapter = ((MyApplication) getApplication())
                .getRestAdapter();
        RequestChatHistory requestChatHistory = adapter
                .create(RequestChatHistory.class);
        requestChatHistory.requestGetChat(chatId, new Callback<Response>() {

            @Override
            public void success(Response result, Response response) {
                try {
                    // The raw body is read through Utils.getBodyString and parsed as JSON. If
                    // parsing or reading fails, the error is printed and the message is dropped.
                    onResponseGetChat(new JSONObject(Utils.getBodyString(result)));
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Reads the fields one after another inside a single try block. If any getString throws, every
     * field after it stays null and the preference write is skipped. For example, if "chat_type"
     * is missing, sender, message, UserType and time are set, but message_type, sender_img_url and
     * reciever_ids stay null and nothing is stored. A notification is still shown, because only
     * sender and message are checked afterwards.
     */
    private void onResponseGetChat(JSONObject jsonObject) {
        String sender = null, message = null, message_type = null, time = null, sender_img_url = null, reciever_ids = null, UserType = null;
        if (jsonObject != null) {
            try {
                Log.i("Recived Message", "" + jsonObject);

                sender = jsonObject.getString("txtb_name");
                message = jsonObject.getString("txtb_msg");
                UserType=jsonObject.getString("user_type");
                // Only "p" maps to "Passenger"; every other value, including an empty string, maps
                // to "Driver".
                if (UserType.equals("p")) {
                    UserType = "Passenger";
                } else {
                    UserType = "Driver";

                }

                time = jsonObject.getString("txtb_time");

                message_type = jsonObject.getString("chat_type");

                sender_img_url = "" + jsonObject.getString("txtb_image");

                reciever_ids = jsonObject.getString("txtb_rid");


                // An editor of its own: a push handled meanwhile on the service's thread replaces _ed
                SharedPreferences.Editor ed = _sp.edit();
                ed.putString("sender", sender);
                ed.putString("message", message);
                ed.putString("userType", UserType);
                ed.putString("chatType", message_type);
                ed.putString("imgUrl", sender_img_url);
                ed.putString("receiverId", reciever_ids);
                ed.putString("time", time);
                ed.commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // All chat notifications share this id, so a newer one replaces the earlier one.
            // Because the pending intent also uses request code 0 with FLAG_UPDATE_CURRENT,
            // tapping it opens the chat with the latest message's extras.
            int NOTIFICATION_ID = 12345;
            if (sender != null && message != null) {
                // The chat screen counts as open only when its static isChatRunning flag is true.
                if (isRunning() == true) {
                    // Sound and the CHAT_UPDATE broadcast happen only when the open chat's
                    // receiver ids equal this message's ids. For a different conversation, a
                    // notification is posted even though the chat screen is open.
                    if (ChatActivity11.reciverIds.equals(reciever_ids)==true) {

                        // The completion listener releases the player that finished, so a new one is
                        // created for each message.
                        mPlayer = MediaPlayer.create(getApplicationContext(), R.raw.chat_alert_sound);

                        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.stop();
                                mp.release();
                                mPlayer = null;
                            }
                        });
                        mPlayer.start();

                        // The broadcast carries no receiver ids, so the open screen relies on the
                        // match already checked above.
                        Intent intent = new Intent(CHAT_UPDATE);
                        intent.putExtra("sender", sender);
                        intent.putExtra("message", message);
                        intent.putExtra("message_type", message_type);
                        intent.putExtra("time", time);
                        intent.putExtra("sender_img", sender_img_url);

                        sendBroadcast(intent);
                    } else {
                        // The title names the sender's role, for example "Message from Driver",
                        // and the text is the sender's name. The message itself travels only in
                        // the tap intent's extras.
                        NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        Uri uri = Uri.parse("android.resource://"
                                + this.getPackageName() + "/" + R.raw.chat_alert_sound);
                        NotificationCompat.Builder ncomp = new NotificationCompat.Builder(
                                getApplicationContext()).setSmallIcon(R.drawable.ic_launcher)
                                .setContentTitle("Message from " + UserType)
                                .setContentText("" + sender)
                                .setSound(uri)
                                .setAutoCancel(true);
                        Intent notificationIntent = new Intent(
                                getApplicationContext(), ChatActivity11.class);
                        // The receiver ids go in under "RECIVER_IDS", spelled as it is here, so
                        // the chat screen can open the right conversation.
                        notificationIntent.putExtra("RECIVER_IDS", reciever_ids);
                        notificationIntent.putExtra("sender", sender);
                        notificationIntent.putExtra("message", message);
                        notificationIntent.putExtra("message_type",
                                message_type);
                        notificationIntent.putExtra("time", time);
                        notificationIntent.putExtra("sender_img",
                                sender_img_url);

                        PendingIntent intent = PendingIntent.getActivity(
                                getApplicationContext(), 0, notificationIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        ncomp.setContentIntent(intent);


                        nManager.notify(NOTIFICATION_ID, ncomp.build());
                    }

                } else {
                    // When no chat screen is running, it posts the same notification as the
                    // mismatched-conversation case, with the same id and the same extras.
                    Uri uri = Uri.parse("android.resource://"
                            + this.getPackageName() + "/" + R.raw.chat_alert_sound);
                    NotificationCompat.Builder ncomp = new NotificationCompat.Builder(
                            getApplicationContext()).setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle("Message from " + UserType)
                            .setContentText("" + sender)
                            .setSound(uri)
                            .setAutoCancel(true);
                    Intent notificationIntent = new Intent(
                            getApplicationContext(), ChatActivity11.class);
                    notificationIntent.putExtra("RECIVER_IDS", reciever_ids);
                    notificationIntent.putExtra("sender", sender);
                    notificationIntent.putExtra("message", message);
                    notificationIntent.putExtra("message_type",
                            message_type);
                    notificationIntent.putExtra("time", time);
                    notificationIntent.putExtra("sender_img", sender_img_url);

                    PendingIntent intent = PendingIntent.getActivity(
                            getApplicationContext(), 0, notificationIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    ncomp.setContentIntent(intent);

                    NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    nManager.notify(NOTIFICATION_ID, ncomp.build());
                }
            }
        } else {
            // With no object, nothing is stored and a short toast asks the user to check the
            // connection.
            Toast.makeText(getApplicationContext(), "Check your internet", Toast.LENGTH_SHORT).show();
            return;
        }


    }

    /**
     * Reports ChatActivity11's static isChatRunning flag, which that activity controls.
     */
    public boolean isRunning() {
        return ChatActivity11.isChatRunning;
    }

    /**
     * Method to show alert dialog
     */

    public void showAlertDialog(String title, String message) {
        // prompt an alert dialog!
        AlertDialog d = new AlertDialog.Builder(GCMIntentService.this)
                .setTitle(title).setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int x) {
                        dialog.dismiss();
                    }
                }).create();
        d.getWindow().setType(
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        d.show();
    }

    /**
     * Method to show alert dialog
     */

    public void showEndofRideDialog(String title, String message, Context rcontext) {
        // prompt an alert dialog!
        AlertDialog d = new AlertDialog.Builder(rcontext)
                .setTitle(title).setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int x) {
                        dialog.dismiss();
                    }
                }).create();
        d.getWindow().setType(
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        d.show();
    }

    /**
     * AsyncTask for getting the booking details
     *
     */
    public class getBookingDetails extends AsyncTask<String, Void, JSONObject> {

        private HttpClient _clinetBookingDetail;
        private HttpPost _postBookingDetailRequest;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            _clinetBookingDetail = new DefaultHttpClient();
            _postBookingDetailRequest = new HttpPost("http://203.0.113.10/backoffice/webservices/get_normal_booking_details.php");
        }

        @SuppressWarnings("deprecation")
        @Override
        protected JSONObject doInBackground(String... params) { // params[0]: reference id

            List<NameValuePair> pair = new ArrayList<NameValuePair>();
            // params[0] is required; starting the task with no argument throws here.
            pair.add(new BasicNameValuePair("refference_id", params[0]));

            try {
                _postBookingDetailRequest.setEntity(new UrlEncodedFormEntity(pair));
            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
            }

            // If execute throws, response stays null. The getStatusLine call below then throws,
            // the outer catch swallows it, and the task returns null, so no dialog appears.
            HttpResponse response = null;
            try {
                response = _clinetBookingDetail.execute(_postBookingDetailRequest);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // Check Response Status
                if (response.getStatusLine().getStatusCode() == 200) {
                    HttpEntity entity = response.getEntity();
                    String entityResponse = null;
                    try {
                        entityResponse = EntityUtils.toString(entity);
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    JSONObject result = null;
                    try {
                        result = new JSONObject(entityResponse);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    return result;

                }
            } catch (Exception e1) {
            }
            // If response wont come
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // The connection manager is shut down whether or not a result arrived, so the client
            // is not reused after this.
            _clinetBookingDetail.getConnectionManager().shutdown();
            if (result != null) {
                Log.i("Booking Response", "" + result);
                String roadDistance = null, startAddress = null, endAddress = null, travelTime = null;
                // Each field is fetched in its own try block, so a missing key leaves only that
                // value null while the others still show. For example, a missing "travel_time"
                // produces "Travel Time: null" in the dialog.
                try {
                    roadDistance = result.getString("road_distance");
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                try {
                    startAddress = result.getString("start_address");
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                try {
                    endAddress = result.getString("end_address");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                try {
                    travelTime = result.getString("travel_time");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                // driver_email is not assigned anywhere in the code shown, so it appears in the
                // dialog as whatever the field holds.
                String message = "Driver E-mail: " + driver_email
                        + "\nStart Address: " + startAddress
                        + "\nEnd Address: " + endAddress + "\nRoad Distance: "
                        + roadDistance + "\nTravel Time: " + travelTime;
                showAlertDialog("Advance Booking Alert!", message);
            }

        }
    }


}
