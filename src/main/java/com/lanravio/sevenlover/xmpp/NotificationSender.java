/*
 * Builds and posts status-bar notifications for user chats, server messages and general app
 * events, and plays one shared message sound. Each send method looks up the system notification
 * service the first time it needs it, wraps an Intent to an activity in a PendingIntent, and posts
 * the notification under a fixed ID. A newer notification with the same ID therefore replaces the
 * one already shown. The sound goes through playVoiceThrottled, whose timestamp is static, so
 * across all instances it plays at most once in any 10-second window and only when the user has
 * sound turned on.
 */
package com.lanravio.sevenlover.xmpp;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanravio.sevenlover.DateApplication;
import com.lanravio.sevenlover.R;
import com.lanravio.sevenlover.User;
import com.lanravio.sevenlover.activity.ChooseGenderActivity;
import com.lanravio.sevenlover.activity.MainActivity;
import com.lanravio.sevenlover.db.entity.RecentMessage;
import com.lanravio.sevenlover.db.provider.ChatMessage;
import com.lanravio.sevenlover.db.provider.Contact;
import com.lanravio.sevenlover.db.provider.MessageFilter;
import com.lanravio.sevenlover.utils.txt.FansTextBuilder;

public class NotificationSender {
    private static final boolean VERBER_SURRPORTED = false;
    /**
     * Shared by all instances. It starts at 0, so the first throttled call after the process
     * starts always passes the time check.
     */
    private static long lastNotifyTime;

    private Context context = DateApplication.getInstance();

    private android.app.NotificationManager mNotificationManager;

    /**
     * One player is shared by all instances, since an instance is created for each message.
     * MediaPlayer.create returns null on failure, which is why playVoice checks for it.
     */
    static MediaPlayer mMediaPlayer = MediaPlayer.create(DateApplication.getInstance(), R.raw.messsage);

    /**
     * The notification ID depends on the content type: text uses 2, image 3, voice 4 and every
     * other type 0. A new text message replaces the previous text notification but not an image
     * one, and type 0 shares its slot with the server, default and article notifications.
     */
    public void sendMessageReceived(Contact from, ChatMessage msg) {
        playVoiceThrottled();
        if (mNotificationManager == null) {
            mNotificationManager = (android.app.NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Intent result;
        // A user who is neither updated nor a visitor is sent to gender selection instead of the
        // main screen.
        if (!User.get().isUpdate() && !User.get().isVisitor()) {
            result = new Intent(context, ChooseGenderActivity.class);
        } else {
            result = new Intent(context, MainActivity.class);
        }
        result.putExtra("check_position", 2);
        result.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With flags 0 an existing matching PendingIntent is returned as it is, so its extras are
        // not replaced. The extra set here is the same on every call.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, result, 0);
        CharSequence body;
        int id = 0;
        switch(msg.getContentType()) {
        case ChatMessage.ContentType.TEXT:
            id = 2;
            body = getPalinText(msg.getBody());
            break;
        case ChatMessage.ContentType.IMAGE:
            id = 3;
            body = "发过来一张图片";
            break;
        case ChatMessage.ContentType.VOICE:
            id = 4;
            body = "发过来一段语音"; 
            break;
        default:
            // Types other than text, image and voice get their body from the session filter, keyed
            // by a type that combines content type and direction.
            int type = RecentMessage.makeType(msg.getContentType(), msg.getDirection());
            body = MessageFilter.SESSION_FILTER.filter(type, msg.getBody());
            break;
        }
        Notification notification = new Notification(R.mipmap.logo,
                body, System.currentTimeMillis());
        notification.setLatestEventInfo(context, from.getDisplayNickname(),
                body, pIntent);
        // Assigning the flag replaces any earlier flags, so the notification is dismissed when
        // tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(id, notification);
    }

    private String getPalinText(String body) {
        FansTextBuilder builder = new FansTextBuilder(body, 3);
        return builder.toPlainText();
    }

    /**
     * Always uses a fixed title and ID 0, so it replaces any other ID-0 notification that is
     * showing.
     */
    public void sendServerMessage(ChatMessage message) {
        playVoiceThrottled();
        if (mNotificationManager == null) {
            mNotificationManager = (android.app.NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Intent result;
        if (!User.get().isUpdate() && !User.get().isVisitor()) {
            result = new Intent(context, ChooseGenderActivity.class);
        } else {
            result = new Intent(context, MainActivity.class);
        }
        result.putExtra("check_position", 2);
        result.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, result, 0);
        int id = 0;
        CharSequence body = message.getBody();
       
        Notification notification = new Notification(R.mipmap.logo,
                body, System.currentTimeMillis());
        notification.setLatestEventInfo(context, "系统", body, pIntent);
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(id, notification);
    }

    /**
     * An empty or null title falls back to the app name, which is used for both the ticker and the
     * title.
     */
    public void sendDefaultFormatted(String title, String body,
            Class<?> activity, Bundle bundle, boolean playVoice) {
        if (playVoice) {
            playVoiceThrottled();
        }
        if (mNotificationManager == null) {
            mNotificationManager = (android.app.NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Intent result = new Intent(context, activity);
        result.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (bundle != null)
            result.putExtras(bundle);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent with the
        // new bundle, so a tap opens the latest data.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, result, PendingIntent.FLAG_UPDATE_CURRENT);
        String shownTitle = TextUtils.isEmpty(title) ? context.getString(R.string.app_name) : title;

        Notification notification = new Notification(R.mipmap.logo,
                shownTitle, System.currentTimeMillis());
        notification.setLatestEventInfo(context, shownTitle, body, pIntent);
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(0, notification);
    }

    /**
     * Works like sendDefaultFormatted, but the title is always the app name.
     */
    public void sendArticleFormatted(String body,
            Class<?> activity, Bundle bundle, boolean playVoice) {
        if (playVoice) {
            playVoiceThrottled();
        }
        if (mNotificationManager == null) {
            mNotificationManager = (android.app.NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Intent result = new Intent(context, activity);
        result.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (bundle != null)
            result.putExtras(bundle);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, result, PendingIntent.FLAG_UPDATE_CURRENT);
        String shownTitle = context.getString(R.string.app_name);

        Notification notification = new Notification(R.mipmap.logo,
                shownTitle, System.currentTimeMillis());
        notification.setLatestEventInfo(context, shownTitle, body, pIntent);
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(0, notification);
    }

    /**
     * Throttles the sound to once every 10 seconds. Example: calls at 100 s, 105 s and 111 s play
     * at 100 and 111 only, because 105 − 100 = 5 and 111 − 100 = 11. The time is stamped even when
     * sound is off, so turning sound on does not allow a play within that window.
     */
    private void playVoiceThrottled() {
        if((System.currentTimeMillis() - lastNotifyTime) > 10000L ){
            lastNotifyTime = System.currentTimeMillis();
            if (User.get().isVoiceOn()) {
                playVoice();
            }
        }
    }

    /**
     * The sound is skipped when the player could not be created or is already playing; this call
     * itself is not throttled.
     */
    public void playVoice() {
        if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
        }
    }
}
