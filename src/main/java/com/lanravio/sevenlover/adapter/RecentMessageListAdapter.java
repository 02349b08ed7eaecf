/*
 * Shows the recent-conversation list. At construction every stored Contact is loaded into a map
 * keyed by user JID. render uses that map to colour official accounts and to build a fallback name
 * when a message has no nickname. render is shared by getView and updateItem, so one visible row
 * can be redrawn in place without a full data-set refresh.
 */
package com.lanravio.sevenlover.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravio.framework.adapter.ListAdapter;
import com.lanravio.framework.image.RoundImageProcessor;
import com.lanravio.framework.widget.RemoteImageView;
import com.lanravio.sevenlover.R;
import com.lanravio.sevenlover.db.entity.RecentMessage;
import com.lanravio.sevenlover.db.provider.Contact;
import com.lanravio.sevenlover.db.provider.ContactDbHelper;
import com.lanravio.sevenlover.db.provider.MessageFilter;
import com.lanravio.sevenlover.utils.DateUtil;
import com.lanravio.sevenlover.utils.txt.FansText;
import com.lanravio.sevenlover.utils.txt.FansTextBuilder;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class RecentMessageListAdapter extends ListAdapter<RecentMessage> {

    /**
     * A snapshot taken in the constructor. Contacts stored later are not seen by this adapter
     * instance.
     */
    private HashMap<String, Contact> contacts = new HashMap<>();

    public RecentMessageListAdapter(Context context) {
        super(context);
        List<Contact> contactList = ContactDbHelper.DEFAULT_HELPER.query();
        for (int i = 0; i < contactList.size(); i++) {
            Contact contact = contactList.get(i);
            contacts.put(contact.getUserJid(), contact);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecentMessage item = mList.get(position);
        if (convertView == null) {
            convertView = inflatView(R.layout.item_recent_message);
        }

        render(convertView, item);

        return convertView;
    }

    private void render(View convertView, RecentMessage item) {
        final RemoteImageView avatarIv = ViewHolder.get(convertView, R.id.contact_avatar);
        final TextView messageNumberTv = ViewHolder.get(convertView, R.id.unread_message_count);
        final TextView contactNameTv = ViewHolder.get(convertView, R.id.contact_name);
        final ImageView vipMarkIv = ViewHolder.get(convertView, R.id.vip_mark);
        final TextView messageContentTv = ViewHolder.get(convertView, R.id.content);
        final TextView lastUpdateTimeTv = ViewHolder.get(convertView, R.id.contact_time);
        avatarIv.setBitmapTransformation(new RoundImageProcessor(mContext));
        // Ordinary participants get their remote avatar with a default placeholder. For the
        // official account, the remote URI is reset to null before the built-in icon is set,
        // because the view may be recycled from a row that had a remote avatar.
        if (!RecentMessage.OFFICAL_ACCOUNT_ID.equals(item.getParticipantId())) {
            if (item.getGender() == 0) {
            }
            avatarIv.setImageUri(R.mipmap.icon_avatar, item.getAvatar());
        } else {
            avatarIv.setImageUri(null);
            avatarIv.setImageResource(R.mipmap.icon_avatar_official);
        }

        Contact contact = contacts.get(item.getParticipantId());
        // The VIP mark is hidden for every row.
        vipMarkIv.setVisibility(View.GONE);
        // The unread badge is shown only for a count above 0; zero and negative counts hide it.
        if (item.getUnReadCount() <= 0) {
            messageNumberTv.setVisibility(View.GONE);
        } else {
            messageNumberTv.setVisibility(View.VISIBLE);
        }
        // The name colour is chosen on every render, so a recycled view never keeps the official
        // colour for a normal contact.
        if (contact != null && contact.isOfficalAccount()) {
            contactNameTv.setTextColor(Color.parseColor("#e5549a"));
        } else {
            contactNameTv.setTextColor(mContext.getResources().getColor(R.color.white));
        }
        String nickName = item.getNickname();
        // An empty nickname falls back to a fixed prefix plus the contact's id (id 12 gives the
        // prefix followed by "12"), or to the prefix alone when the participant has no stored
        // contact.
        if (TextUtils.isEmpty(nickName)) {
            if (contact != null) {
                nickName = "缘友" + contact.getId();
            } else {
                nickName = "缘友";
            }
        }
        contactNameTv.setText(nickName);
        // A send time of 0 clears the time text. Formatting errors are swallowed so the rest of the
        // row still renders.
        try {
            if (item.getSendTime() != 0) {
                lastUpdateTimeTv.setText(DateUtil.parseTimeForRecentList(new Date(item.getSendTime())));
            } else {
                lastUpdateTimeTv.setText("");
            }
        } catch (Exception e) {
        }
        if (item.getBody() != null) {
            // The body is first filtered by message type and direction, then emoticon and link
            // markup is flattened to plain text. Text containing "/" has every slash removed and
            // is wrapped in square brackets, so "a/b" becomes "[ab]".
            String text = MessageFilter.SESSION_FILTER.filter(item.getTypeWithDirection(), item.getBody());
            String plainText = getPalinText(text);
            if (plainText.contains("/")) {
                messageContentTv.setText("[" + plainText.replace("/", "") + "]");
            } else {
                messageContentTv.setText(plainText);
            }
        } else {
            messageContentTv.setText("");
        }
    }

    private String getPalinText(String text) {
        FansTextBuilder builder = new FansTextBuilder(text, FansText.EMOTICON | FansText.LINK);
        return builder.toPlainText();
    }

    /**
     * Finds the item by equals() and converts its list index to a child index by subtracting the
     * first visible position. An item that is off screen or not in the list yields no child view,
     * so nothing is redrawn. Any exception is printed and not rethrown.
     */
    public void updateItem(RecentMessage recentMessage) {
        try {
            int index = mList.indexOf(recentMessage);
            int first = mListView.getFirstVisiblePosition();
            View childView = mListView.getChildAt(index - first);
            if (childView != null) {
                render(childView, recentMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
