/*
 * Robolectric tests of passenger chat: the inbox lists conversations and opens one, text is sent
 * to the driver, and a chat push either updates an open chat or, with the chat stopped, posts a
 * notification that reopens it. An admin push posts a notification that opens AdminNotification.
 * Driver messages are made by posting to the backoffice as the driver, and their chat ids are then
 * delivered through TestHost.push, so helper calls go in that order.
 */
package com.weldelin.asap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.weldelin.backoffice.Backoffice;
import com.weldelin.passenger.chat.ChatActivity11;
import com.weldelin.passenger.chat.Inbox;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ChatTest extends WithBackoffice {
    /**
     * The driver used by most tests; a second driver appears only in the inbox test.
     */
    private static final String DRIVER = "driver.one@example.com";
    @Before
    public void signIn() {
        TestHost.signIn(TestHost.RIDER);
        // The device can play the alert sound
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    /** A driver's app sends a message to the passenger; its chat id goes out in the push. */
    private String driverSays(String driver, String text) throws Exception {
        // Posts the form as the driver's app would, with the driver as sender and the rider as
        // receiver, and returns the chat id from the JSON answer.
        JSONObject chat = TestHost.post(backoffice, "/webservices/send_chat.php",
                "txtb_sid=" + driver + "&txtb_rid=" + TestHost.RIDER + "&chat_type=text&txtb_msg=" + text);
        return chat.getString("chat_id");
    }

    /**
     * Builds the push a new chat message produces, keyed by its chat id.
     */
    private void chatPush(String chatId) {
        Bundle push = new Bundle();
        push.putString("Message", "Chat");
        push.putString("chat_id", chatId);
        TestHost.push(push);
    }

    /**
     * A conversation is named by the ids conversationIds builds from the rider and the driver; the
     * controller is returned so a test can pause and stop the screen.
     */
    private ActivityController<ChatActivity11> openChat(String driver) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity11.class)
                .putExtra("RECIVER_IDS", ChatActivity11.conversationIds(TestHost.RIDER, driver));
        return Robolectric.buildActivity(ChatActivity11.class, intent).setup();
    }

    private int count(ChatActivity11 chat) {
        return ((ListView) chat.findViewById(R.id.messages_list)).getAdapter().getCount();
    }

    private String lastText(ChatActivity11 chat) {
        ListView list = (ListView) chat.findViewById(R.id.messages_list);
        // The adapter holds the messages as JSON objects, and the last one's text sits under
        // txtb_msg.
        return ((JSONObject) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).optString("txtb_msg");
    }

    @Test
    public void theInboxListsTheConversationsAndOpensOne() throws Exception {
        driverSays(DRIVER, "I am outside");
        driverSays("driver.two@example.com", "On my way");
        Inbox inbox = Robolectric.buildActivity(Inbox.class).setup().get();
        ListView list = (ListView) inbox.findViewById(R.id.conversations_list);
        TestHost.idleUntil(() -> list.getAdapter().getCount() == 2);
        // Row 0 is expected to be the conversation with driver.two, whose message was sent last.
        TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.inbox_name);
        assertEquals("Beth Driver", name.getText().toString());

        // A null view is enough for the click; the started intent is checked for driver.two's
        // conversation ids.
        list.performItemClick(null, 0, 0);
        Intent intent = TestHost.nextActivity(inbox);
        assertEquals(ChatActivity11.conversationIds(TestHost.RIDER, "driver.two@example.com"), intent.getStringExtra("RECIVER_IDS"));
        ChatActivity11 chat = Robolectric.buildActivity(ChatActivity11.class, intent).setup().get();
        TestHost.idleUntil(() -> count(chat) == 1);
        assertEquals("On my way", lastText(chat));
    }

    @Test
    public void textIsSentToTheDriverAndShownButAnEmptyOneIsNot() {
        ChatActivity11 chat = openChat(DRIVER).get();
        // Lets the initial load finish before the message count and store size are taken.
        TestHost.idleUntil(() -> true);
        int shown = count(chat), stored = backoffice.chats.size();
        // An empty message is not sent: the backoffice's chat list keeps its size.
        chat.findViewById(R.id.send_btn).performClick();
        TestHost.idleUntil(() -> true);
        assertEquals(stored, backoffice.chats.size());

        ((EditText) chat.findViewById(R.id.message_et)).setText("Coming down");
        chat.findViewById(R.id.send_btn).performClick();
        TestHost.idleUntil(() -> count(chat) == shown + 1);
        assertEquals("Coming down", lastText(chat));
        // The newest stored message has the rider as sender and the driver as receiver.
        Backoffice.ChatMessage sent = backoffice.chats.get(backoffice.chats.size() - 1);
        assertEquals(TestHost.RIDER, sent.sender);
        assertEquals(DRIVER, sent.receiver);
    }

    @Test
    public void aChatPushUpdatesTheOpenChat() throws Exception {
        ChatActivity11 chat = openChat(DRIVER).get();
        TestHost.idleUntil(() -> true);
        int shown = count(chat);
        // A push while the chat is open adds exactly one message to its list.
        chatPush(driverSays(DRIVER, "Blue car"));
        TestHost.idleUntil(() -> count(chat) == shown + 1);
        assertEquals("Blue car", lastText(chat));
    }

    @Test
    public void withTheChatClosedAChatPushPostsANotificationThatOpensIt() throws Exception {
        // Pausing and stopping leaves the chat off screen, so the push must post a notification
        // instead.
        openChat(DRIVER).pause().stop();
        chatPush(driverSays(DRIVER, "Where are you?"));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under id 12345; its content intent carries the
        // conversation ids.
        TestHost.idleUntil(() -> shadowOf(manager).getNotification(12345) != null);
        Notification notification = shadowOf(manager).getNotification(12345);
        assertEquals("Message from Driver", shadowOf(notification).getContentTitle().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ChatActivity11.conversationIds(TestHost.RIDER, DRIVER), open.getStringExtra("RECIVER_IDS"));

        // The chat opened from that intent loads the message and shows the driver's name in its
        // bar.
        ChatActivity11 chat = Robolectric.buildActivity(ChatActivity11.class, open).setup().get();
        TestHost.idleUntil(() -> count(chat) > 0 && "Where are you?".equals(lastText(chat)));
        assertEquals("Alan Driver", ((TextView) chat.findViewById(R.id.action_bar_tv)).getText().toString());
    }

    @Test
    public void anAdminPushOpensItsMessage() {
        // An admin push carries its text under data; its notification, id 42001, opens
        // AdminNotification, which shows the text in a dialog whose positive button closes the
        // screen.
        Bundle push = new Bundle();
        push.putString("Message", "ASAP Message");
        push.putString("data", "Service is limited tonight");
        TestHost.push(push);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        TestHost.idleUntil(() -> shadowOf(manager).getNotification(42001) != null);
        Intent open = shadowOf(shadowOf(manager).getNotification(42001).contentIntent).getSavedIntent();
        AdminNotification admin = Robolectric.buildActivity(AdminNotification.class, open).setup().get();
        assertEquals("Service is limited tonight",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        assertTrue(admin.isFinishing());
    }
}
