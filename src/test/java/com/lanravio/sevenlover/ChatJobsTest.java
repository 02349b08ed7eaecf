/*
 * Drives the chat features end to end under Robolectric. Each test creates users through Fixtures,
 * starts the XMPP service and works ChatActivity or MainActivity, while a plain Smack connection
 * logged in as the other user acts as that person's device. What the app sends is read back from a
 * PacketCollector on that connection, and what the other side sends is a ChatMessage.JsonBody
 * written as the message body. Await keeps the main looper running while answers arrive from other
 * threads. The static helpers are shared with ChatRulesTest through a static import, and every
 * connection opened by phone goes into one shared list that the @After method disconnects before
 * it stops XMPP.
 */
package com.lanravio.sevenlover;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.lanravio.framework.download.DownloadProvider;
import com.lanravio.sevenlover.activity.ChatActivity;
import com.lanravio.sevenlover.activity.MainActivity;
import com.lanravio.sevenlover.activity.PhotoPagerActivity;
import com.lanravio.sevenlover.api.response.UserInfoResult;
import com.lanravio.sevenlover.db.entity.RecentMessage;
import com.lanravio.sevenlover.db.provider.ChatMessage;
import com.lanravio.sevenlover.db.provider.Contact;
import com.lanravio.sevenlover.db.provider.ContactDbHelper;
import com.lanravio.sevenlover.db.provider.MessageDbHelper;
import com.lanravio.sevenlover.emoticview.EmoticonInfo;
import com.lanravio.sevenlover.utils.Utils;
import com.lanravio.sevenlover.widget.ChattingListView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The chat jobs of issue 11, each from its start against prosody and the API stand-in. The other person
 * is a plain Smack client: their phone.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    /**
     * Static so that ChatRulesTest, which calls closeDevices on a fresh instance, empties the same
     * list; connections pile up here until teardown.
     */
    static final List<XMPPConnection> phones = new ArrayList<>();

    @After
    public void closeDevices() {
        // Every device is disconnected before the list is cleared and before Fixtures.stopXmpp
        // runs, so no logged-in session carries over into the next test.
        phones.forEach(XMPPConnection::disconnect);
        phones.clear();
        Fixtures.stopXmpp();
    }

    // ---- helpers, ChatRulesTest uses them too ----

    /** The other person's phone: a plain Smack client logged in as that user. */
    static XMPPConnection phone(String userId) throws Exception {
        // Connects to port 5222 on the local host under the service name "redrose", the domain
        // also used in the room JIDs below. SASL and TLS are both switched off for this
        // connection.
        ConnectionConfiguration conf = new ConnectionConfiguration("127.0.0.1", 5222, "redrose");
        conf.setSASLAuthenticationEnabled(false);
        conf.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPConnection connection = new XMPPConnection(conf);
        connection.connect();
        // Each test user logs in with the same Constants.DEFAULT_PASSWORD; the connection is added
        // to phones only after login returns.
        connection.login(userId, Constants.DEFAULT_PASSWORD);
        phones.add(connection);
        return connection;
    }

    /**
     * Only Message packets pass the filter, so presence and IQ traffic never reach the collector.
     * The collector is created at login, before the app sends anything, because a Smack collector
     * only queues packets that arrive after it exists.
     */
    static PacketCollector inbox(String userId) throws Exception {
        return phone(userId).createPacketCollector(new PacketTypeFilter(Message.class));
    }

    /** What the other phone got next; the app's main thread runs meanwhile. */
    static ChatMessage.JsonBody received(PacketCollector inbox) {
        // A one-element array lets the lambda hand out the packet it polled. pollResult does not
        // block and gives null while nothing is queued, so Await keeps running the app's main
        // looper (which lets its send go out) until a packet arrives or the 15 s limit fails the
        // test.
        Object[] got = new Object[1];
        Await.until(() -> (got[0] = inbox.pollResult()) != null);
        return ChatMessage.JsonBody.fromBody(((Message) got[0]).getBody());
    }

    /** A message from the other phone to the signed-in user, as the app there sends it. */
    static void send(XMPPConnection phone, int type, String content, int length) {
        // type follows the ChatMessage.ContentType values these tests use: 0 for text, VOICE,
        // IMAGE. content is the text or a file URL, and length is the voice length, 0 otherwise.
        Message message = new Message(Utils.complateUserJid(User.get().getId(), true), Message.Type.chat);
        message.setBody(new ChatMessage.JsonBody(type, content, length).toJson());
        phone.sendPacket(message);
    }

    /** The contact as UserHomeActivity stores it before it opens the chat. */
    static Contact contactOf(UserInfoResult other) {
        // The profile is written with updateWithoutRecentOrAdd and then read back by JID, so the
        // caller gets the stored row rather than the object it built; that stored row is what
        // ChatActivity receives under "chat_contact".
        Contact contact = Utils.convertTo(other);
        ContactDbHelper.DEFAULT_HELPER.updateWithoutRecentOrAdd(contact, true);
        return ContactDbHelper.DEFAULT_HELPER.query(contact.getUserJid());
    }

    static ActivityController<ChatActivity> openChat(Contact contact) {
        // setup carries the activity through create, start and resume, so the returned controller
        // holds a visible, running chat.
        Intent intent = new Intent(DateApplication.getInstance(), ChatActivity.class).putExtra("chat_contact", contact);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup();
    }

    @SuppressWarnings("unchecked")
    static <T> List<T> items(ListView list) {
        List<T> items = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            items.add((T) list.getAdapter().getItem(i));
        }
        return items;
    }

    static List<ChatMessage> rows(Activity chat) {
        return items(chat.findViewById(R.id.chat_listView));
    }

    /** The row's view in the chat list, whose first child is the pull-down header. */
    static View rowView(Activity chat, int row) {
        // The tall 20000 px layout makes the list create views for all rows. The child index is
        // the adapter position minus the first visible position, plus one for the header; for
        // example row 1 with the first visible position 0 is child 2.
        ListView list = chat.findViewById(R.id.chat_listView);
        list.layout(0, 0, 1080, 20000);
        return list.getChildAt(row + 1 - list.getFirstVisiblePosition());
    }

    static void type(Activity chat, String text) {
        EditText input = chat.findViewById(R.id.input);
        // The cursor is put at the end, as after real typing, so anything the app inserts at the
        // cursor (emoticons) goes after the text.
        input.setText(text);
        input.setSelection(text.length());
    }

    static String input(Activity chat) {
        return ((EditText) chat.findViewById(R.id.input)).getText().toString();
    }

    static void sendText(ActivityController<ChatActivity> chat, String text) {
        type(chat.get(), text);
        // fun_btn sends when the input holds text; with an empty input the same button opens the
        // voice panel instead.
        chat.get().findViewById(R.id.fun_btn).performClick();
    }

    static void touch(View view, int action, float x) {
        // A single-pointer event at y 10, with down time and event time both 0. A large x, such as
        // the 2000 in ChatRulesTest, puts the pointer well outside the record button.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
    }

    static void swipe(ListView list, float y) {
        // The pointer moves left from x 900 to 100 along a fixed y over 150 ms of event time. This
        // leftward swipe is what uncovers a recent-conversation row's delete action.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 900, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 700, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 150, MotionEvent.ACTION_UP, 100, y, 0));
    }

    static String centerTip() {
        // Reads the text from the latest toast's custom view, whose root must be a TextView; it
        // throws if no toast has been shown or if that view is something else.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    static android.app.NotificationManager notifications() {
        return (android.app.NotificationManager) DateApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static byte[] get(String url) throws Exception {
        // Downloads the whole body at the URL; try-with-resources closes the stream even when the
        // read fails.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Holds the record button for millis; the shadowed recorder writes nothing, so the sound goes in its file. */
    static void record(ChatActivity chat, byte[] sound, long millis) throws Exception {
        // Storage must count as mounted, because with storage removed the record button only shows
        // the plz_sd toast, as ChatRulesTest checks.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // If the record button is not on screen yet, one click on fun_btn (with an empty input)
        // opens the voice panel.
        if (chat.findViewById(R.id.record_start_btn) == null) {
            chat.findViewById(R.id.fun_btn).performClick();
        }
        View button = chat.findViewById(R.id.record_start_btn);
        touch(button, MotionEvent.ACTION_DOWN, 10);
        // After ACTION_DOWN the app has created its .amr file in the upload cache directory. Any
        // empty one found there gets the sound bytes, so the upload carries known content.
        for (File file : DateApplication.getInstance().getUploadCacheDir().listFiles()) {
            if (file.getName().endsWith(".amr") && file.length() == 0) {
                Files.write(file.toPath(), sound);
            }
        }
        // idleFor advances the paused looper clock, so the hold length is simulated time. For
        // example 2600 ms gives a voice message of length 2, and 400 ms is rejected as too short.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        touch(button, MotionEvent.ACTION_UP, 10);
    }

    static void pickFromAlbum(ChatActivity chat, File picture) {
        chat.findViewById(R.id.ext_plus_btn).performClick();
        chat.findViewById(R.id.chat_take_picture).performClick();
        // The pick intent must be the next activity the chat started for a result. Answering it
        // with RESULT_OK and a file Uri plays the gallery's part.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    // ---- the jobs ----

    @Test
    public void bootStartsServiceThatLogsInAndSendsWhatWasLeftUnsent() throws Exception {
        // The user created later is the one the app is signed in as, which is why the service
        // username equals me.
        UserInfoResult other = Fixtures.signedInUser(0);
        UserInfoResult me = Fixtures.signedInUser(1);
        PacketCollector inbox = inbox(other.getUser_id());
        ChatMessage left = new ChatMessage();
        left.setParticipantId(Utils.complateUserJid(other.getUser_id(), false));
        left.setBody("left over");
        // The row is stored before anything is running and with no status set, so only the boot
        // path can deliver it. The test then waits for its status in the database to become SENT.
        MessageDbHelper.DEFAULT_HELPER.insert(left);

        // The broadcast reaches the app's boot receiver; idling the looper runs it, so the XMPP
        // service has started by the time the next line checks it.
        DateApplication.getInstance().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(me.getUser_id(), Fixtures.xmppServiceStarted().getUsername());
        assertEquals("left over", received(inbox).getMsg());
        Await.until(() -> MessageDbHelper.DEFAULT_HELPER.query(left.getId()).getStatus() == ChatMessage.Status.SENT);
    }

    @Test
    public void sendText() throws Exception {
        UserInfoResult other = Fixtures.signedInUser(0);
        Fixtures.signedInUser(1);
        PacketCollector inbox = inbox(other.getUser_id());
        Fixtures.startXmppService();
        ActivityController<ChatActivity> chat = openChat(contactOf(other));

        sendText(chat, "hello there");
        // The row appears at once, before any network answer, and the input is already empty. The
        // Await that follows polls this same list object, so it relies on the status being updated
        // on the instance the adapter holds.
        ChatMessage row = rows(chat.get()).get(0);
        assertEquals("hello there", row.getBody());
        assertEquals("", input(chat.get()));
        Await.until(() -> row.getStatus() == ChatMessage.Status.SENT);
        assertEquals("hello there", received(inbox).getMsg());
    }

    @Test
    public void receiveInOpenChat() throws Exception {
        UserInfoResult other = Fixtures.signedInUser(0);
        Fixtures.signedInUser(1);
        XMPPConnection phone = phone(other.getUser_id());
        Fixtures.startXmppService();
        ChatActivity chat = openChat(contactOf(other)).get();

        send(phone, 0, "are you there?", 0);
        Await.until(() -> rows(chat).size() == 1);
        assertEquals("are you there?", rows(chat).get(0).getBody());
        assertEquals(ChatMessage.Direction.RECEIVE, rows(chat).get(0).getDirection());
        // A message from the person whose chat is open is shown in that chat only, and no
        // notification is posted.
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void receiveInBackground() throws Exception {
        UserInfoResult other = Fixtures.signedInUser(0);
        UserInfoResult stranger = Fixtures.signedInUser(1);
        // stranger is created but the app signs in as this later user, so stranger is not a
        // contact yet.
        Fixtures.signedInUser(1);
        Contact contact = contactOf(other);
        XMPPConnection phone = phone(other.getUser_id());
        XMPPConnection strangerPhone = phone(stranger.getUser_id());
        Fixtures.startXmppService();
        // With only MainActivity open, an incoming message must raise a notification and make the
        // unread badge on the chat tab visible, which starts out GONE.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.unread_message_count_chat).getVisibility());

        send(phone, 0, "good morning", 0);
        Await.until(() -> shadowOf(notifications()).size() == 1);
        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals(contact.getDisplayNickname(), shadowOf(shown).getContentTitle().toString());
        assertEquals("good morning", shadowOf(shown).getContentText().toString());
        Await.until(() -> main.findViewById(R.id.unread_message_count_chat).getVisibility() == View.VISIBLE);

        // Not a contact yet: the usr:info extension the server adds, with the sender's profile, makes one.
        send(strangerPhone, 0, "hi from a stranger", 0);
        String strangerJid = Utils.complateUserJid(stranger.getUser_id(), false);
        // The recent-message row shows up first; the contact made from the server's usr:info must
        // then carry the stranger's nickname, avatar and age.
        Await.until(() -> Utils.queryRencentMessage(strangerJid) != null);
        Contact made = ContactDbHelper.DEFAULT_HELPER.query(strangerJid);
        assertEquals(stranger.getNick_name(), made.getDisplayNickname());
        assertEquals(stranger.getUser_img(), made.getAvatar());
        assertEquals(25, made.getAge());
        assertEquals(stranger.getNick_name(), Utils.queryRencentMessage(strangerJid).getNickname());
        Await.until(() -> shadowOf(notifications()).getAllNotifications().stream().anyMatch(
                n -> stranger.getNick_name().equals(String.valueOf(shadowOf(n).getContentTitle()))));

        // The chat tab reacts to a touch-down, not to a click. Opening the list must clear every
        // notification. It holds three rows: the official account first, then the two
        // conversations with one unread each, whose order the test does not fix, so each expected
        // body is chosen by participant.
        touch(main.findViewById(R.id.main_menu_chat_layout), MotionEvent.ACTION_DOWN, 1);
        shadowOf(Looper.getMainLooper()).idle();
        List<RecentMessage> recent = items(main.findViewById(R.id.message_list));
        assertEquals(3, recent.size());
        assertEquals(RecentMessage.OFFICAL_ACCOUNT_ID, recent.get(0).getParticipantId());
        for (RecentMessage row : recent.subList(1, 3)) {
            assertEquals(1, row.getUnReadCount());
            assertEquals(row.getParticipantId().equals(strangerJid) ? "hi from a stranger" : "good morning", row.getBody());
        }
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void sendVoice() throws Exception {
        UserInfoResult other = Fixtures.signedInUser(0);
        Fixtures.signedInUser(1);
        PacketCollector inbox = inbox(other.getUser_id());
        Fixtures.startXmppService();
        ChatActivity chat = openChat(contactOf(other)).get();

        // Bytes that begin with the AMR header text. Held for 2600 ms they give length 2, so the
        // length is whole seconds rounded down.
        byte[] sound = "#!AMR\n voice".getBytes();
        record(chat, sound, 2600);
        ChatMessage row = rows(chat).get(0);
        assertEquals(ChatMessage.ContentType.VOICE, row.getContentType());
        assertEquals(2, row.getLength());
        Await.until(() -> row.getStatus() == ChatMessage.Status.SENT);
        ChatMessage.JsonBody body = received(inbox);
        assertEquals("voice", body.getType());
        assertEquals(2, body.getLength());
        assertTrue(body.getUrl().endsWith(".amr"));
        // The uploaded file must come back byte for byte from the URL the other phone received.
        assertArrayEquals(sound, get(body.getUrl()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // one's own picture is decoded from its file
    public void sendImageFromAlbumAndCamera() throws Exception {
        UserInfoResult other = Fixtures.signedInUser(0);
        Fixtures.signedInUser(1);
        PacketCollector inbox = inbox(other.getUser_id());
        Fixtures.startXmppService();
        ChatActivity chat = openChat(contactOf(other)).get();
        File picture = Fixtures.picture();

        pickFromAlbum(chat, picture);
        ChatMessage fromAlbum = rows(chat).get(0);
        assertEquals(ChatMessage.ContentType.IMAGE, fromAlbum.getContentType());
        // Glide shows the decoded picture, faded in from the placeholder or at once
        Await.until(() -> {
            Drawable shown = ((ImageView) rowView(chat, 0).findViewById(R.id.chatting_content_iv)).getDrawable();
            return shown instanceof TransitionDrawable || shown instanceof GlideBitmapDrawable;
        });
        Await.until(() -> fromAlbum.getStatus() == ChatMessage.Status.SENT);
        // The PROGRESS extension must read "100" once the upload has finished and the row is SENT.
        assertEquals("100", fromAlbum.getExtension(ChatMessage.Extension.PROGRESS));
        ChatMessage.JsonBody body = received(inbox);
        assertTrue(body.getUrl().endsWith(".jpg"));
        assertTrue(get(body.getUrl()).length > 0);

        // chat_take_shot starts ACTION_IMAGE_CAPTURE with an EXTRA_OUTPUT Uri. The camera's part
        // is played by registering the picture's bytes for that Uri with the shadow content
        // resolver and answering RESULT_OK with no data, so the app has to read the shot from the
        // output Uri.
        chat.findViewById(R.id.chat_take_shot).performClick();
        Intent shot = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] taken = Files.readAllBytes(picture.toPath());
        shadowOf(chat.getContentResolver()).registerInputStreamSupplier(output, () -> new ByteArrayInputStream(taken));
        shadowOf(chat).receiveResult(shot, Activity.RESULT_OK, null);
        ChatMessage fromCamera = rows(chat).get(1);
        Await.until(() -> fromCamera.getStatus() == ChatMessage.Status.SENT);
        assertEquals("jpg", received(inbox).getType());
    }

    @Test
    public void playVoiceDownloadedFirst() throws Exception {
        UserInfoResult other = Fixtures.signedInUser(0);
        Fixtures.signedInUser(1);
        XMPPConnection phone = phone(other.getUser_id());
        PacketCollector inbox = phone.createPacketCollector(new PacketTypeFilter(Message.class));
        Fixtures.startXmppService();
        // Every media source reports a duration of 3000 ms and no preparation delay, so playback
        // can start without a real player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ChatActivity chat = openChat(contactOf(other)).get();
        byte[] sound = "#!AMR\n hello".getBytes();
        record(chat, sound, 3000);

        // The other phone sends the recording back: it is not on this device yet.
        send(phone, ChatMessage.ContentType.VOICE, received(inbox).getUrl(), 3);
        Await.until(() -> rows(chat).size() == 2);
        ChatMessage row = rows(chat).get(1);
        assertEquals(View.VISIBLE, rowView(chat, 1).findViewById(R.id.unread_message_mark).getVisibility());
        // Clicking the voice row must store HEARD at once. After that the download fills in the
        // local path, the file must hold the recorded bytes, and the "isPlaying" extension must be
        // set.
        rowView(chat, 1).findViewById(R.id.recording_layout).performClick();
        assertEquals(ChatMessage.Status.HEARD, MessageDbHelper.DEFAULT_HELPER.query(row.getId()).getStatus());
        Await.until(() -> row.getLocalPath() != null);
        assertArrayEquals(sound, Files.readAllBytes(new File(row.getLocalPath()).toPath()));
        assertNotNull(row.getExtension("isPlaying"));
    }

    @Test
    public void emoticonsGoIntoTheInput() throws Exception {
        UserInfoResult other = Fixtures.signedInUser(0);
        Fixtures.signedInUser(1);
        Fixtures.startXmppService();
        ChatActivity chat = openChat(contactOf(other)).get();
        type(chat, "hi");

        chat.findViewById(R.id.emo_btn).performClick();
        // The emoticon grid has no ID; it is the first child of root's second child, the panel
        // that emo_btn has just opened.
        GridView grid = (GridView) ((ViewGroup) ((ViewGroup) chat.findViewById(R.id.root)).getChildAt(1)).getChildAt(0);
        // Clicking positions 2 and then 0 appends those emoticon codes at the cursor after "hi".
        grid.performItemClick(null, 2, 2);
        grid.performItemClick(null, 0, 0);
        assertEquals("hi" + EmoticonInfo.EMOTICONS[2].getCode() + EmoticonInfo.EMOTICONS[0].getCode(), input(chat));
        // The cell at position EMOTICONS.length, one past the last emoticon, deletes: it removes
        // the whole code of the last emoticon, not a single character.
        grid.performItemClick(null, EmoticonInfo.EMOTICONS.length, 0);
        assertEquals("hi" + EmoticonInfo.EMOTICONS[2].getCode(), input(chat));
    }

    @Test
    public void pullDownLoadsOlderMessages() throws Exception {
        UserInfoResult other = Fixtures.signedInUser(0);
        Fixtures.signedInUser(1);
        PacketCollector inbox = inbox(other.getUser_id());
        Fixtures.startXmppService();
        Contact contact = contactOf(other);
        ActivityController<ChatActivity> first = openChat(contact);
        // Thirteen messages, each delivered to the other phone before the looper clock moves on
        // one second, so every message has its own send time.
        for (int i = 1; i <= 13; i++) {
            sendText(first, "message " + i);
            received(inbox);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        first.pause().stop().destroy();

        ChatActivity chat = openChat(contact).get();
        // On reopening, only the latest 11 show, message 3 to message 13.
        assertEquals(11, rows(chat).size());
        assertEquals("message 3", rows(chat).get(0).getBody());
        ChattingListView list = chat.findViewById(R.id.chat_listView);
        // Twenty scrolls of 200 px up bring the list to its top, where a drag down becomes a
        // pull-down. The drag is then fed straight to onTouchEvent, from y 0 to 2000, and
        // released; that loads the two older messages above the rest, giving 13 in order.
        for (int i = 0; i < 20; i++) {
            list.scrollListBy(-200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        for (float y : new float[]{0, 10, 2000}) {
            list.onTouchEvent(MotionEvent.obtain(0, 0, y == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 2000, 0));
        Await.until(() -> rows(chat).size() == 13);
        assertEquals("message 1", rows(chat).get(0).getBody());
        assertEquals("message 13", rows(chat).get(12).getBody());
    }

    @Test
    public void copyTextAndOpenImage() throws Exception {
        UserInfoResult other = Fixtures.signedInUser(0);
        Fixtures.signedInUser(1);
        XMPPConnection phone = phone(other.getUser_id());
        Fixtures.startXmppService();
        ChatActivity chat = openChat(contactOf(other)).get();
        send(phone, 0, "copy me", 0);
        Await.until(() -> rows(chat).size() == 1);
        send(phone, ChatMessage.ContentType.IMAGE, other.getUser_img(), 0);
        Await.until(() -> rows(chat).size() == 2);

        // A long click opens a dialog whose pop_view copies the text to the clipboard.
        rowView(chat, 0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_view).performClick();
        assertEquals("copy me", ((ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        // Clicking the image opens PhotoPagerActivity. The URL at the given position in photo_urls
        // must be the one that was sent.
        rowView(chat, 1).findViewById(R.id.chatting_content_iv).performClick();
        Intent viewer = Fixtures.nextIntent(chat, PhotoPagerActivity.class);
        assertEquals(other.getUser_img(), viewer.getStringArrayListExtra("photo_urls").get(viewer.getIntExtra("position", -1)));
    }

    @Test
    public void draftComesBack() throws Exception {
        UserInfoResult other = Fixtures.signedInUser(0);
        Fixtures.signedInUser(1);
        Fixtures.startXmppService();
        ActivityController<ChatActivity> first = openChat(contactOf(other));
        type(first.get(), "half a thought");
        // Destroying the chat stores the draft. After destruction no observer may still be
        // registered on the downloads table URI.
        first.pause().stop().destroy();
        assertTrue(shadowOf(first.get().getContentResolver()).getContentObservers(DownloadProvider.DownloadTableMetaData.CONTENT_URI).isEmpty());

        assertEquals("half a thought", input(openChat(contactOf(other)).get()));
    }

    @Test
    public void recentConversations() throws Exception {
        UserInfoResult older = Fixtures.signedInUser(0);
        UserInfoResult newer = Fixtures.signedInUser(0);
        Fixtures.signedInUser(1);
        PacketCollector olderInbox = inbox(older.getUser_id());
        PacketCollector newerInbox = inbox(newer.getUser_id());
        Fixtures.startXmppService();
        for (UserInfoResult other : new UserInfoResult[]{older, newer}) {
            ActivityController<ChatActivity> chat = openChat(contactOf(other));
            sendText(chat, "hi");
            received(other == older ? olderInbox : newerInbox);
            chat.pause().stop().destroy();
            // Two seconds of looper time between the chats give them different times, so the newer
            // conversation sorts above the older one.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        MainActivity main = Fixtures.main(2);
        ListView list = main.findViewById(R.id.message_list);
        List<RecentMessage> recent = items(list);
        assertEquals(3, recent.size());
        assertEquals(RecentMessage.OFFICAL_ACCOUNT_ID, recent.get(0).getParticipantId());
        assertEquals(Utils.complateUserJid(newer.getUser_id(), false), recent.get(1).getParticipantId());
        assertEquals(Utils.complateUserJid(older.getUser_id(), false), recent.get(2).getParticipantId());

        list.layout(0, 0, 1080, 1920);
        // Child 2 is the older conversation, after the official row and the newer one. After the
        // swipe, the row's second child holds the delete action as its first child.
        ViewGroup row = (ViewGroup) list.getChildAt(2);
        swipe(list, row.getTop() + 10);
        TextView delete = (TextView) ((ViewGroup) row.getChildAt(1)).getChildAt(0);
        assertEquals("删除", delete.getText().toString());
        delete.performClick();
        // Deleting removes the row from the list and its recent-message record from the database.
        assertEquals(2, items(list).size());
        assertNull(Utils.queryRencentMessage(Utils.complateUserJid(older.getUser_id(), false)));

        // Position 1 is now the newer conversation. Clicking it opens ChatActivity with that
        // contact under "chat_contact".
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent opened = Fixtures.nextIntent(main, ChatActivity.class);
        assertEquals(recent.get(1).getParticipantId(), ((Contact) opened.getSerializableExtra("chat_contact")).getUserJid());
    }

    @Test
    public void reportTheContact() throws Exception {
        UserInfoResult other = Fixtures.signedInUser(0);
        Fixtures.signedInUser(1);
        Fixtures.startXmppService();
        ChatActivity chat = openChat(contactOf(other)).get();

        // The action bar's right view opens a bottom menu; item 1 reports the contact, and the
        // test waits for the success toast.
        chat.getSupportedActionBar().getRightView().performClick();
        Fixtures.bottomItem(1);
        Await.toast("举报成功");
    }

    /** Hands AppRegister a WeChat API that notes the registration. */
    @Implements(WXAPIFactory.class)
    public static class RecordingWXAPIFactory {
        /**
         * Static, so the test reads what the shadow recorded. It holds the first argument of every
         * call made on the returned proxy, whatever the method; the test clears it first.
         */
        static final List<Object> registered = new ArrayList<>();

        @Implementation
        public static IWXAPI createWXAPI(Context context, String appId) {
            // A dynamic proxy implements IWXAPI. Its handler returns the boolean from List.add for
            // each call.
            return (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                    (proxy, method, args) -> registered.add(args[0]));
        }
    }

    @Test
    @Config(shadows = RecordingWXAPIFactory.class, instrumentedPackages = "com.tencent.mm.sdk.openapi")
    public void appRegisterRegistersWithWeChat() {
        RecordingWXAPIFactory.registered.clear();
        DateApplication.getInstance().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, RecordingWXAPIFactory.registered.size());
    }
}
