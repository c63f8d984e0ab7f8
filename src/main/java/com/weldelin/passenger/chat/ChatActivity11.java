/*
 * Shows one conversation, named by a comma-joined pair of emails, and keeps all its messages in
 * one list. History pages, replies to sends and pushed CHAT_UPDATE broadcasts each append to that
 * list and then call notifyDataSetChanged. onCreate wires the adapter, registers the receiver and
 * starts loading history at page 1, and onResume and onPause publish which conversation is on
 * screen. Text and voice sends both go through RequestSendMessage and the shared sent callback.
 * onDestroy unregisters the receiver and releases the recorder and player.
 */
package com.weldelin.passenger.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.weldelin.asap.BaseActivity;
import com.weldelin.asap.GCMIntentService;
import com.weldelin.asap.R;
import com.weldelin.network.request.RequestChatHistory;
import com.weldelin.network.request.RequestSendMessage;
import com.weldelin.utills.Utils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * One conversation: its history, text and voice messages sent, and the messages that arrive while
 * it is shown (GCMIntentService.CHAT_UPDATE).
 */
public class ChatActivity11 extends BaseActivity implements View.OnClickListener {

    // The conversation shown, and whether it is on screen; GCMIntentService reads both
    public static String reciverIds = "";
    public static boolean isChatRunning = false;
    /**
     * Sent as the per-page count with each history request.
     */
    private static final String PAGE_SIZE = "20";

    private String conversationIds;
    /**
     * Backing list of the adapter, in arrival order; history, sent replies and pushed messages are
     * appended here, and nothing removes them.
     */
    private ArrayList<JSONObject> messages = new ArrayList<>();
    private ArrayAdapter<JSONObject> adapter;
    private EditText message;
    private Button record;
    private MediaRecorder recorder;
    private MediaPlayer player;
    private File voiceFile;

    /** A conversation is named by its two parties' emails, sorted and joined by a comma. */
    public static String conversationIds(String email, String otherEmail) {
        // compareTo makes both parties build the same id: ("b@x", "a@x") and ("a@x", "b@x") both
        // give "a@x,b@x". Equal emails take the second branch and give "a@x,a@x".
        return email.compareTo(otherEmail) < 0 ? email + "," + otherEmail : otherEmail + "," + email;
    }

    /** Adds a page of a paged reply to the list; gives the next page, or null after the last. */
    static String addPage(Response response, ArrayList<JSONObject> list) throws Exception {
        // Throws if the body is not JSON or has no data array; if a later entry is not an object,
        // entries already added stay in the list.
        JSONObject result = new JSONObject(Utils.getBodyString(response));
        JSONArray data = result.getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            list.add(data.getJSONObject(i));
        }
        // A missing Next_page counts as "0" and ends paging; any other value, such as "2", is
        // returned as the page to request next.
        String next = result.optString("Next_page", "0");
        return "0".equals(next) ? null : next;
    }

    static String messageText(JSONObject chat) {
        // Voice entries keep a playable source in txtb_msg, which play() uses, so lists show a
        // label instead of that text.
        return "voice".equals(chat.optString("chat_type")) ? "Voice message" : chat.optString("txtb_msg");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        setToolbar();
        String sender = getIntent().getStringExtra("sender");
        // The sender extra becomes the title; without it, the title falls back to Chat.
        setTitle(sender == null ? "Chat" : sender);
        showBack(true);
        // The comma-joined email pair, either from conversationIds or from an inbox entry's
        // conver_ids; loadHistory and receiver() both depend on it.
        conversationIds = getIntent().getStringExtra("RECIVER_IDS");
        message = (EditText) findViewById(R.id.message_et);
        record = (Button) findViewById(R.id.record_btn);
        record.setOnClickListener(this);
        findViewById(R.id.send_btn).setOnClickListener(this);
        adapter = new ArrayAdapter<JSONObject>(this, R.layout.chat_item, messages) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled, so each position resets every text, the play button's
                // visibility and its listener.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.chat_item, parent, false);
                }
                final JSONObject chat = getItem(position);
                ((TextView) convertView.findViewById(R.id.chat_sender)).setText(chat.optString("txtb_name"));
                ((TextView) convertView.findViewById(R.id.chat_message)).setText(messageText(chat));
                ((TextView) convertView.findViewById(R.id.chat_time)).setText(chat.optString("txtb_time"));
                View play = convertView.findViewById(R.id.chat_play);
                play.setVisibility("voice".equals(chat.optString("chat_type")) ? View.VISIBLE : View.GONE);
                // The listener captures this row's chat, so a recycled row plays the message now
                // bound to it.
                play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        play(chat.optString("txtb_msg"));
                    }
                });
                return convertView;
            }
        };
        ((ListView) findViewById(R.id.messages_list)).setAdapter(adapter);
        // Stays registered until onDestroy, so pushed messages are appended while the activity is
        // paused as well.
        registerReceiver(chatUpdate, new IntentFilter(GCMIntentService.CHAT_UPDATE));
        loadHistory("1");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Written on every resume, because the field is static and another instance of this screen
        // can overwrite it.
        reciverIds = conversationIds;
        isChatRunning = true;
    }

    @Override
    protected void onPause() {
        isChatRunning = false;
        super.onPause();
    }

    private void loadHistory(String page) {
        RequestChatHistory request = getRestAdapter().create(RequestChatHistory.class);
        // Each success appends one page and, if the reply names a next page, requests it, so pages
        // load one after another; a reply with Next_page "2" leads to a request for page 2, and
        // "0" ends the chain.
        request.request(Utils.getUserMail(this), page, PAGE_SIZE, conversationIds, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                try {
                    String next = addPage(response, messages);
                    adapter.notifyDataSetChanged();
                    if (next != null) {
                        loadHistory(next);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.Toast(ChatActivity11.this, getString(R.string.error_occured));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Utils.Toast(ChatActivity11.this, getString(R.string.error_occured));
            }
        });
    }

    // The other party of this conversation
    private String receiver() {
        // Returns the first listed email that differs from the signed-in one: for "a@x,b@x" signed
        // in as a@x, it gives b@x; if both entries equal the user, it returns the user.
        String me = Utils.getUserMail(this);
        for (String email : conversationIds.split(",")) {
            if (!email.equals(me)) {
                return email;
            }
        }
        return me;
    }

    /**
     * Shared by text and voice sends: a reply with type 1 is itself the message object and is
     * appended; any other type carries an error text under message, which is toasted.
     */
    private Callback<Response> sent = new Callback<Response>() {
        @Override
        public void success(Response response, Response response2) {
            try {
                JSONObject chat = new JSONObject(Utils.getBodyString(response));
                if (chat.getInt("type") == 1) {
                    messages.add(chat);
                    adapter.notifyDataSetChanged();
                } else {
                    Utils.Toast(ChatActivity11.this, chat.getString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utils.Toast(ChatActivity11.this, getString(R.string.error_occured));
            }
        }

        @Override
        public void failure(RetrofitError error) {
            Utils.Toast(ChatActivity11.this, getString(R.string.error_occured));
        }
    };

    private void sendText() {
        // Input of only whitespace trims to empty and sends nothing.
        String text = message.getText().toString().trim();
        if (text.length() == 0) {
            return;
        }
        getRestAdapter().create(RequestSendMessage.class).requestForMsg(
                Utils.convertStringToTypeString(Utils.getUserMail(this)), Utils.convertStringToTypeString(receiver()),
                Utils.convertStringToTypeString("text"), Utils.convertStringToTypeString(text), sent);
        // Cleared as soon as the request is queued, not when it succeeds.
        message.setText("");
    }

    /** First tap records a voice clip, the second sends it. */
    private void recordOrSendVoice() {
        try {
            // recorder doubles as the state: null means idle, and non-null means a clip is
            // recording.
            if (recorder == null) {
                // Each recording overwrites the same cache file, which is also the file uploaded.
                voiceFile = new File(getCacheDir(), "chat_voice.3gp");
                recorder = new MediaRecorder();
                // MediaRecorder needs source, then format, then encoder and output file, then
                // prepare before start; calls out of that order throw.
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.setOutputFile(voiceFile.getAbsolutePath());
                recorder.prepare();
                recorder.start();
                record.setText("Stop");
            } else {
                // stop finishes the file before upload; release and null return to idle for the
                // next tap.
                recorder.stop();
                recorder.release();
                recorder = null;
                record.setText("Record");
                // Uploads the clip as audio/3gpp with kind voice; the reply goes to the same sent
                // callback as text.
                getRestAdapter().create(RequestSendMessage.class).requestForVoiceMsg(
                        Utils.convertStringToTypeString(Utils.getUserMail(this)), Utils.convertStringToTypeString(receiver()),
                        Utils.convertStringToTypeString("voice"), new TypedFile("audio/3gpp", voiceFile), sent);
            }
        } catch (Exception e) {
            // On any failure, including a stop that throws, the reference is dropped and the
            // button goes back to idle.
            e.printStackTrace();
            recorder = null;
            record.setText("Record");
            Utils.Toast(this, getString(R.string.error_occured));
        }
    }

    private void play(String url) {
        try {
            // Only one clip plays at a time, because the previous player is released before a new
            // one is made.
            if (player != null) {
                player.release();
            }
            player = new MediaPlayer();
            player.setDataSource(url);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            // Prepares asynchronously; playback starts in onPrepared once the source is ready.
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            Utils.Toast(this, getString(R.string.error_occured));
        }
    }

    private BroadcastReceiver chatUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses the same keys as history rows, so the adapter renders a pushed message like a
            // fetched one; JSONObject.put with a null extra leaves that key absent.
            JSONObject chat = new JSONObject();
            try {
                chat.put("txtb_name", intent.getStringExtra("sender"));
                chat.put("txtb_msg", intent.getStringExtra("message"));
                chat.put("chat_type", intent.getStringExtra("message_type"));
                chat.put("txtb_time", intent.getStringExtra("time"));
                chat.put("txtb_image", intent.getStringExtra("sender_img"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            messages.add(chat);
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_btn:
                sendText();
                break;
            case R.id.record_btn:
                recordOrSendVoice();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(chatUpdate);
        if (recorder != null) {
            recorder.release();
        }
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }
}
