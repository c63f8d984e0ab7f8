/*
 * Lists the signed-in passenger's conversations and opens ChatActivity11 for the tapped one. Pages
 * load one after another through ChatActivity11.addPage, the same helper the chat history uses.
 * Each page appends to one list backing the adapter. The empty-state label is updated after every
 * page. A tap passes the entry's conver_ids and name to the chat screen as its RECIVER_IDS and
 * sender extras.
 */
package com.weldelin.passenger.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldelin.asap.BaseActivity;
import com.weldelin.asap.R;
import com.weldelin.network.request.GetPassengerConversation;
import com.weldelin.utills.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The passenger's conversations, newest first; a tap opens the chat.
 */
public class Inbox extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final String PAGE_SIZE = "20";

    private ArrayList<JSONObject> conversations = new ArrayList<>();
    private ArrayAdapter<JSONObject> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox);
        setToolbar();
        setTitle("Messages");
        showBack(true);
        // Rows are recycled, so each position overwrites the name, the preview text (a voice label
        // for voice entries) and the image.
        adapter = new ArrayAdapter<JSONObject>(this, R.layout.inbox_item, conversations) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.inbox_item, parent, false);
                }
                JSONObject conversation = getItem(position);
                ((TextView) convertView.findViewById(R.id.inbox_name)).setText(conversation.optString("txtb_name"));
                ((TextView) convertView.findViewById(R.id.inbox_message)).setText(ChatActivity11.messageText(conversation));
                Utils.loadImage(getContext(), conversation.optString("txtb_image"), (ImageView) convertView.findViewById(R.id.inbox_image));
                return convertView;
            }
        };
        ListView list = (ListView) findViewById(R.id.conversations_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        // Paging starts at page 1, and each reply names the next page or ends the chain.
        loadConversations("1");
    }

    private void loadConversations(String page) {
        GetPassengerConversation request = getRestAdapter().create(GetPassengerConversation.class);
        request.request(Utils.getUserMail(this), page, PAGE_SIZE, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                try {
                    String next = ChatActivity11.addPage(response, conversations);
                    adapter.notifyDataSetChanged();
                    // Checked after each page, so the empty label shows only when the first page
                    // brings no entries and all later pages keep it hidden.
                    findViewById(R.id.no_conversation_tv).setVisibility(conversations.isEmpty() ? View.VISIBLE : View.GONE);
                    if (next != null) {
                        // Requests the next page as soon as this page is shown; a parse error or
                        // failure stops the chain and keeps what has already loaded.
                        loadConversations(next);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.Toast(Inbox.this, getString(R.string.error_occured));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Utils.Toast(Inbox.this, getString(R.string.error_occured));
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent chat = new Intent(this, ChatActivity11.class);
        // conver_ids is the comma-joined email pair that ChatActivity11 uses both to fetch history
        // and to find the receiver.
        chat.putExtra("RECIVER_IDS", conversations.get(position).optString("conver_ids"));
        chat.putExtra("sender", conversations.get(position).optString("txtb_name"));
        startActivity(chat);
    }
}
