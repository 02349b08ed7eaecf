/*
 * Checks the limits, branches and error paths under the chat features, using ChatJobsTest's
 * helpers through a static import. The tests cover rejected text and recordings, failed uploads,
 * messages for a chat that is not open, the visitor and the official account, drafts, waiting for
 * the XMPP client, comparisons, database queries and a deserialized message. Teardown goes through
 * ChatJobsTest, so devices opened here through the shared phone helper are disconnected and XMPP
 * is stopped in the same way.
 */
package com.lanravio.sevenlover;

import static com.lanravio.sevenlover.ChatJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.lanravio.sevenlover.activity.ChatActivity;
import com.lanravio.sevenlover.activity.LoginActivity;
import com.lanravio.sevenlover.activity.MainActivity;
import com.lanravio.sevenlover.api.response.UserInfoResult;
import com.lanravio.sevenlover.db.entity.AtMessage;
import com.lanravio.sevenlover.db.entity.RecentMessage;
import com.lanravio.sevenlover.db.provider.ChatMessage;
import com.lanravio.sevenlover.db.provider.Contact;
import com.lanravio.sevenlover.db.provider.ContactDbHelper;
import com.lanravio.sevenlover.db.provider.MessageDbHelper;
import com.lanravio.sevenlover.utils.Utils;
import com.lanravio.sevenlover.xmpp.XmppClient;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * The rules, branches and error paths the chat jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {

    @After
    public void closeDevices() {
        // closeDevices works only on static state and Fixtures, so a fresh instance is enough.
        new ChatJobsTest().closeDevices();
    }

    /**
     * The other user's phone is logged in so they are online, but nothing collects its packets;
     * the app signs in as the user created second.
     */
    private ChatActivity chatWithSomeone() throws Exception {
        UserInfoResult other = Fixtures.signedInUser(0);
        Fixtures.signedInUser(1);
        phone(other.getUser_id());
        Fixtures.startXmppService();
        return openChat(contactOf(other)).get();
    }

    @Test
    public void emptyOrTooLongTextIsNotSent() throws Exception {
        ChatActivity chat = chatWithSomeone();
        EditText input = chat.findViewById(R.id.input);
        // Pressing send on the keyboard with an empty input adds no row.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals(0, rows(chat).size());

        // 3479 characters is refused with the length toast and left in the input. After deleting
        // one character, 3478 is sent, so 3478 is the longest text accepted.
        char[] text = new char[3479];
        Arrays.fill(text, 'a');
        type(chat, new String(text));
        chat.findViewById(R.id.fun_btn).performClick();
        assertEquals(chat.getString(R.string.send_string_out_of_length), ShadowToast.getTextOfLatestToast());
        assertEquals(3479, input(chat).length());
        assertEquals(0, rows(chat).size());

        input.getText().delete(0, 1);
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals(1, rows(chat).size());
        assertEquals("", input(chat));
        // With the input empty the button opens the voice panel.
        chat.findViewById(R.id.fun_btn).performClick();
        assertEquals(1, rows(chat).size());
        assertTrue(chat.findViewById(R.id.record_start_btn).isShown());
    }

    @Test
    public void shortCancelledOrNoCardRecordingsAreNotSent() throws Exception {
        ChatActivity chat = chatWithSomeone();
        // An empty recording held for 400 ms is rejected with the too-short tip.
        record(chat, new byte[0], 400);
        assertEquals("录音时间太短", centerTip());

        View button = chat.findViewById(R.id.record_start_btn);
        touch(button, MotionEvent.ACTION_DOWN, 10);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // Moving the pointer to x 2000, well off the button, before release cancels the recording
        // and shows the cancel tip.
        touch(button, MotionEvent.ACTION_MOVE, 2000);
        touch(button, MotionEvent.ACTION_UP, 2000);
        assertEquals("取消录音", centerTip());

        // With storage reported removed, the touch-down shows the plz_sd toast. After the release
        // and an idle, the chat still has no rows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        touch(button, MotionEvent.ACTION_DOWN, 10);
        assertEquals(chat.getString(R.string.plz_sd), ShadowToast.getTextOfLatestToast());
        touch(button, MotionEvent.ACTION_UP, 10);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows(chat).size());
    }

    @Test
    public void refusedUploadMarksTheRowFailed() throws Exception {
        ChatActivity chat = chatWithSomeone();
        // The server no longer knows the stored user: it refuses the upload.
        User.get().storeId("9" + User.get().getId());
        pickFromAlbum(chat, Fixtures.picture());
        ChatMessage row = rows(chat).get(0);
        View shown = rowView(chat, 0);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.sending_bar).getVisibility());
        Await.until(() -> row.getStatus() == ChatMessage.Status.FAILED);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.reply_send).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.sending_bar).getVisibility());
    }

    @Test
    public void messageForAnotherChatNotifiesAndOpeningItMarksItRead() throws Exception {
        // The stranger is created before chatWithSomeone, so the open chat is with someone else
        // and the stranger's messages belong to another conversation.
        UserInfoResult stranger = Fixtures.signedInUser(0);
        ChatActivity chat = chatWithSomeone();
        XMPPConnection phone = phone(stranger.getUser_id());
        String jid = Utils.complateUserJid(stranger.getUser_id(), false);

        // A voice message whose URL names a file under the server's files path, followed by a
        // text. Both must be notified and counted as unread, and neither may appear in the open
        // chat.
        send(phone, ChatMessage.ContentType.VOICE, "http://" + System.getProperty("sevenlover.server") + "/dateExp/files/none.amr", 2);
        send(phone, 0, "psst", 0);
        Await.until(() -> shadowOf(notifications()).size() == 2);
        assertEquals(0, rows(chat).size());
        assertEquals(2, Utils.queryRencentMessage(jid).getUnReadCount());
        // getNotification looks notifications up by the ID the app posted them under, here 2 for
        // the text and 4 for the voice.
        Notification text = shadowOf(notifications()).getNotification(2);
        assertEquals("psst", shadowOf(text).getContentText().toString());
        assertEquals("发过来一段语音", shadowOf(shadowOf(notifications()).getNotification(4)).getContentText().toString());
        // The notification's intent opens MainActivity with the message list on screen and the
        // unread badge showing.
        Intent tap = shadowOf(text.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.unread_message_count_chat).getVisibility());
        assertTrue(main.findViewById(R.id.message_list).isShown());

        // Opening the stranger's chat marks both rows READ and sets the conversation's unread
        // count to 0. After an idle, MainActivity's badge must be GONE.
        ChatActivity other = openChat(ContactDbHelper.DEFAULT_HELPER.query(jid)).get();
        assertEquals(2, rows(other).size());
        for (ChatMessage row : rows(other)) {
            assertEquals(ChatMessage.Status.READ, row.getStatus());
        }
        assertEquals(0, Utils.queryRencentMessage(jid).getUnReadCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.unread_message_count_chat).getVisibility());
    }

    @Test
    public void visitorSeesOfficialRowAndIsSentToLogIn() {
        // A visitor sees only the official row. Swiping it leaves its first child at translation
        // 0, and clicking it leads to LoginActivity.
        Fixtures.visitorAccount();
        MainActivity main = Fixtures.main(2);
        ListView list = main.findViewById(R.id.message_list);
        List<RecentMessage> recent = items(list);
        assertEquals(1, recent.size());
        assertEquals(RecentMessage.OFFICAL_ACCOUNT_NICKNAME, recent.get(0).getNickname());

        // The official row cannot be swiped away.
        list.layout(0, 0, 1080, 1920);
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        swipe(list, 10);
        assertEquals(0f, row.getChildAt(0).getTranslationX(), 0);

        list.performItemClick(row, 0, 0);
        Fixtures.nextIntent(main, LoginActivity.class);
    }

    @Test
    public void officialChatOffersNoReport() throws Exception {
        Fixtures.signedInUser(1);
        Fixtures.startXmppService();
        // A contact built by hand with the official account's ID and nickname. Pressing the action
        // bar's right view must open no dialog, so no report is offered.
        Contact official = new Contact();
        official.setNickname(RecentMessage.OFFICAL_ACCOUNT_NICKNAME);
        official.setUserJid(RecentMessage.OFFICAL_ACCOUNT_ID);
        ChatActivity chat = openChat(official).get();
        chat.getSupportedActionBar().getRightView().performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aChatOpenedWithNoUserSignedInCanBeLeft() throws Exception {
        UserInfoResult other = Fixtures.signedInUser(0);
        Fixtures.signedInUser(1);
        Fixtures.startXmppService();
        Contact contact = contactOf(other);
        // The stored ID is cleared after the contact is saved. The chat must still open, finish on
        // back and get through destroy without an exception.
        User.get().storeId(null);
        ActivityController<ChatActivity> chat = openChat(contact);
        chat.get().onBackPressed();
        assertTrue(chat.get().isFinishing());
        chat.pause().stop().destroy();
    }

    @Test
    public void draftBelongsToItsChatAndSendingClearsIt() throws Exception {
        // Drafts are kept per contact: the second chat opens empty and the first gets its text
        // back. Sending through fun_btn empties the draft, so the next reopen is empty.
        UserInfoResult first = Fixtures.signedInUser(0);
        UserInfoResult second = Fixtures.signedInUser(0);
        Fixtures.signedInUser(1);
        phone(first.getUser_id());
        Fixtures.startXmppService();
        ActivityController<ChatActivity> chat = openChat(contactOf(first));
        type(chat.get(), "for the first");
        chat.pause().stop().destroy();

        assertEquals("", input(openChat(contactOf(second)).get()));
        chat = openChat(contactOf(first));
        assertEquals("for the first", input(chat.get()));
        chat.get().findViewById(R.id.fun_btn).performClick();
        chat.pause().stop().destroy();
        assertEquals("", input(openChat(contactOf(first)).get()));
    }

    @Test
    public void waitingForTheChatClientHoldsUpNoOtherTask() {
        Fixtures.visitorAccount();
        // No chat service runs yet, so the app waits for its client.
        XmppClient[] got = new XmppClient[1];
        // With no service running, the callback waits. An AsyncTask's onPostExecute must still run
        // meanwhile, so the wait does not block other tasks. Starting the service then hands the
        // same client instance to the callback.
        DateApplication.getInstance().asynGetXmppClient(client -> got[0] = client);
        boolean[] ran = new boolean[1];
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                return null;
            }

            @Override
            protected void onPostExecute(Void none) {
                ran[0] = true;
            }
        }.execute();
        Await.until(() -> ran[0]);
        XmppClient client = Fixtures.startXmppService();
        Await.until(() -> got[0] == client);
    }

    @Test
    public void equalTimesSortAsEqual() {
        RecentMessage first = new RecentMessage();
        RecentMessage second = new RecentMessage();
        // Two fresh RecentMessages compare as 0, and so do two with the official ID. AtMessages
        // built from different strings also compare as 0.
        assertEquals(0, first.compareTo(second));
        first.setParticipantId(RecentMessage.OFFICAL_ACCOUNT_ID);
        second.setParticipantId(RecentMessage.OFFICAL_ACCOUNT_ID);
        assertEquals(0, first.compareTo(second));
        assertEquals(0, new AtMessage("1").compareTo(new AtMessage("2")));
    }

    @Test
    public void latestRoomMessagesAndDeleteOfAnUnknownConversation() {
        Fixtures.visitorAccount();
        // Three messages in one room with send times 1 to 3. Asking for 2 with false returns the
        // latest two in ascending order, m2 then m3.
        for (int time = 1; time <= 3; time++) {
            ChatMessage message = new ChatMessage();
            message.setRoomId("room@conference.redrose");
            message.setParticipantId("room@conference.redrose/" + time);
            message.setBody("m" + time);
            message.setSendTime(time);
            MessageDbHelper.DEFAULT_HELPER.insert(message);
        }
        List<ChatMessage> latest = MessageDbHelper.DEFAULT_HELPER.queryByRoomJid("room@conference.redrose", 2, false);
        assertEquals("m2 m3", latest.get(0).getBody() + " " + latest.get(1).getBody());

        ChatMessage single = new ChatMessage();
        single.setParticipantId("someone@redrose");
        MessageDbHelper.DEFAULT_HELPER.insert(single);
        // No contact row for this JID, and it comes with a resource.
        assertEquals(1, MessageDbHelper.DEFAULT_HELPER.deleteByContactJid("someone@redrose/phone"));
    }

    @Test
    public void extensionsWorkOnADeserializedMessage() throws Exception {
        // A fresh ChatMessage goes through Java serialization and back. addExtension and
        // getExtension must work on the copy just as on a new object.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new ChatMessage());
        }
        ChatMessage copy = (ChatMessage) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        copy.addExtension(ChatMessage.Extension.PROGRESS, "0");
        assertEquals("0", copy.getExtension(ChatMessage.Extension.PROGRESS));
    }
}
