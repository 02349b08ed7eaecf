/*
 * Renders a chat conversation with two row layouts, one for messages the owner sent and one for
 * received messages. Each row shows an image, a voice clip, a flower count or text. Only one voice
 * clip plays at a time: soundPlayer and currentPlayed track it, and the IS_PLAYING extension on
 * the message drives the row's animation. updateItem re-renders single visible rows in place. A
 * clip with no local file is remembered in prepared and downloaded. A ContentObserver on the
 * download table plays it when the download succeeds. The host must call releasePlayer to stop
 * audio and unregister that observer.
 */
package com.lanravio.sevenlover.adapter;

import android.content.Context;
import android.database.ContentObserver;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanravio.framework.Session;
import com.lanravio.framework.adapter.ListAdapter;
import com.lanravio.framework.download.DownloadInfo;
import com.lanravio.framework.download.DownloadProvider;
import com.lanravio.framework.download.Helper;
import com.lanravio.framework.image.RoundImageProcessor;
import com.lanravio.framework.image.RoundSquareImageProcessor;
import com.lanravio.framework.utils.ViewUtils;
import com.lanravio.framework.widget.RemoteImageView;
import com.lanravio.sevenlover.R;
import com.lanravio.sevenlover.db.entity.RecentMessage;
import com.lanravio.sevenlover.db.provider.ChatMessage;
import com.lanravio.sevenlover.db.provider.MessageDbHelper;
import com.lanravio.sevenlover.media.SoundPlayer;
import com.lanravio.sevenlover.utils.DateUtil;
import com.lanravio.sevenlover.utils.Utils;
import com.lanravio.sevenlover.utils.txt.FansText;
import com.lanravio.sevenlover.widget.MessageDialog;

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

public class ChattingAdapter extends ListAdapter<ChatMessage> {

	/**
	 * The key of the message extension that marks a clip as playing. Rendering checks only whether
	 * the key is present, not its value.
	 */
	protected static final String IS_PLAYING = "isPlaying";

	/**
	 * View type for messages where isFromOnwer() is true, which use the layout with the sending
	 * bar and status icon.
	 */
	private static final int MESSAGE_TO = 0;

	/**
	 * View type for received messages, whose layout carries the unread voice mark.
	 */
	private static final int MESSAGE_FROM = 1;

	private OnItemClickListener onItemClickListener;

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * Created at field initialisation, so it exists before the constructor registers it.
	 */
	private DownloadManagerContentObserver mObserver = new DownloadManagerContentObserver();

	public ChattingAdapter(Context context) {
		super(context);
		// With notifyForDescendants true, changes to any row under the download table URI trigger
		// onChange.
		mContext.getContentResolver().registerContentObserver(
				DownloadProvider.DownloadTableMetaData.CONTENT_URI, true, mObserver);
	}

	@Override
	public int getItemViewType(int position) {
		ChatMessage message = mList.get(position);
		return message.isFromOnwer() ? MESSAGE_TO : MESSAGE_FROM;
	}

	@Override
	public int getViewTypeCount() {
		return 5;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMessage message = mList.get(position);
		int type = getItemViewType(position);

		// A recycled view is reused as is, which is sound only because getItemViewType keeps each
		// layout within its own type.
		if (convertView == null) {
			switch (type) {
			case MESSAGE_TO:
				convertView = inflatView(R.layout.item_chatting_to);
				break;
			case MESSAGE_FROM:
				convertView = inflatView(R.layout.item_chatting_from);
				break;
			}
		}

		render(convertView, message, type);

		return convertView;
	}

	private void render(final View convertView, final ChatMessage message,
			int type) {
		switch (type) {
		case MESSAGE_TO:
		case MESSAGE_FROM:
			renderChat(convertView, message, type);
			break;
		}
	}

	/**
	 * The sending bar and status icon exist only in the outgoing layout, and the unread mark only
	 * in the incoming one. Each stays null for the other type and is used only in branches where
	 * isFromOnwer() matches.
	 */
	private void renderChat(final View convertView,
			final ChatMessage message, int type) {
		RemoteImageView avatar = null;
		ImageView flowersMark = null;
		TextView content = null;
		RemoteImageView contentImage = null;
		TextView sendTime = null;
		ProgressBar progress = null;
		ImageView statuImageView = null;
		TextView recordingDuration = null;
		ImageView playRecording = null;
		LinearLayout recordingLayout = null;
		FrameLayout commonLayout = null;
		View unreadMessageMark = null;

		switch (type) {
		case MESSAGE_TO:
			avatar = ViewHolder.get(convertView, R.id.chat_avatar);
			content = ViewHolder.get(convertView, R.id.chatting_content_itv);
			contentImage = ViewHolder.get(convertView, R.id.chatting_content_iv);
			flowersMark = ViewHolder.get(convertView, R.id.flower_iv);
			sendTime = ViewHolder.get(convertView, R.id.show_time_tv);
			progress = ViewHolder.get(convertView, R.id.sending_bar);
			statuImageView = ViewHolder.get(convertView, R.id.reply_send);
			recordingDuration = ViewHolder
					.get(convertView, R.id.recording_duration);
			playRecording = ViewHolder.get(convertView, R.id.play_recording);
			recordingLayout = ViewHolder.get(convertView, R.id.recording_layout);
			commonLayout = ViewHolder.get(convertView, R.id.common_layout);
			break;
		case MESSAGE_FROM:
			avatar = ViewHolder.get(convertView, R.id.chat_avatar);
			content = ViewHolder.get(convertView, R.id.chatting_content_itv);
			contentImage = ViewHolder.get(convertView, R.id.chatting_content_iv);
			flowersMark = ViewHolder.get(convertView, R.id.flower_iv);
			sendTime = ViewHolder.get(convertView, R.id.show_time_tv);
			recordingDuration = ViewHolder
					.get(convertView, R.id.recording_duration);
			playRecording = ViewHolder.get(convertView, R.id.play_recording);
			recordingLayout = ViewHolder.get(convertView, R.id.recording_layout);
			commonLayout = ViewHolder.get(convertView, R.id.common_layout);
			unreadMessageMark = ViewHolder.get(convertView, R.id.unread_message_mark);
			break;

		}
		// Hidden on every bind because rows are recycled; only the flower branch below shows it
		// again.
		flowersMark.setVisibility(View.GONE);

		avatar.setBitmapTransformation(new RoundImageProcessor(mContext));

		// content type 1: image
		if (message.getContentType() == 1) {
			commonLayout.setVisibility(View.VISIBLE);
			content.setVisibility(View.GONE);
			contentImage.setVisibility(View.VISIBLE);
			recordingLayout.setVisibility(View.GONE);

			final String uri = Utils.getImageUri(message);

			// The upload percentage is stored as a string extension. For example, "45" shows
			// "45%", while null or "100" clears the text.
			String percent = (String) message.getExtension("progress");
			if (percent != null && !"100".equals(percent)) {
				content.setText(percent + "%");
			} else {
				content.setText("");
			}

			contentImage.setBitmapTransformation(new RoundSquareImageProcessor(
					mContext, ViewUtils.getDimenPx(R.dimen.w15)));
			contentImage.setImageUri(R.drawable.img_empty, uri);
			contentImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onImageClick(uri);
					}
				}
			});

		// content type 2: voice record
		} else if (message.getContentType() == 2) {
			commonLayout.setVisibility(View.GONE);
			recordingLayout.setVisibility(View.VISIBLE);

			recordingDuration.setText(message.getLength() + "\"");
			int len;
			// The bubble grows with the clip's length, capped at 20. An 8-second clip gets w20 +
			// 8*w6 of padding, and a 30-second one gets w20 + 20*w6. The padding goes on the left
			// for the owner's clips and on the right for received ones.
			if (message.getLength() > 20) {
				len = 20;
			} else {
				len = message.getLength();
			}
			int padding = ViewUtils.getDimenPx(R.dimen.w20)
					+ ViewUtils.getDimenPx(R.dimen.w6) * len;
			if (message.isFromOnwer()) {
				playRecording.setPadding(padding, 0, ViewUtils.getDimenPx(R.dimen.w20),
						0);
			} else {
				playRecording.setPadding(ViewUtils.getDimenPx(R.dimen.w20), 0,
						padding, 0);
			}

			// The play icon's drawable must be an AnimationDrawable. When the clip is idle, frame
			// 2 is shown as the resting image.
			AnimationDrawable drawable = (AnimationDrawable) playRecording
					.getDrawable();
			if (message.getExtension(IS_PLAYING) != null) {
				drawable.start();

			} else {
				drawable.stop();
				drawable.selectDrawable(2);
			}

			recordingLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the clip that is playing stops it: the player is released and the
					// flag is cleared. The row is redrawn before currentPlayed is cleared, because
					// updateItem needs the message.
					if (message == currentPlayed) {
						if (soundPlayer != null) {
							soundPlayer.release();
						}
						if (currentPlayed != null) {
							currentPlayed.removeExtension(IS_PLAYING);
							updateItem(currentPlayed);
							currentPlayed = null;
						}
					} else {
						
						// status 5: played
						if(message.getStatus() != 5) {
							// Marking the clip played (status 5) is saved before playback starts.
							// The unread mark then clears on the next render, even while a
							// download is still pending.
							message.setStatus(5);
							MessageDbHelper.DEFAULT_HELPER.update(message);
						}
						
						String localPath = message.getLocalPath();
						if (TextUtils.isEmpty(localPath)
								|| !new File(localPath).exists()) {
							// With no usable local file, the message is remembered for the
							// download observer. If downloadRecord already returns a path, it
							// plays at once. Otherwise prepared stays set until onChange sees the
							// finished download.
							prepared = message;
							String saveFile = Utils.downloadRecord(message);
							if (saveFile != null) {
								message.setLocalPath(saveFile);
								play(message);
								MessageDbHelper.DEFAULT_HELPER.update(message);
							}
						} else {
							play(message);
						}
					}
				}
			});

		} else {
			commonLayout.setVisibility(View.VISIBLE);
			content.setVisibility(View.VISIBLE);
			contentImage.setVisibility(View.GONE);
			recordingLayout.setVisibility(View.GONE);

			// content type 4: flowers gift
			if (message.getContentType() == 4) {
				flowersMark.setVisibility(View.VISIBLE);
				// For flowers, the body holds the count; for example, a body of "3" shows "x3朵".
				content.setText("x" + message.getBody() + "朵");
			} else {
				if (message.getBody() != null) {
					// Other content goes through FansText with emoticon and link handling, using
					// the display content, not the raw body.
					content.setText(new FansText(message.getDisplyContent(), FansText.EMOTICON | FansText.LINK));
				}
			}
		}

		// A time label appears only when the message is flagged to show one, has a positive send
		// time, and formats to a non-empty string.
		if (message.isShowSendTime() && message.getSendTime() > 0) {
			String formattedTime = DateUtil
					.parseTimeForCurrentChat(new Date(message
							.getSendTime()));
			if (!TextUtils.isEmpty(formattedTime)) {
				sendTime.setVisibility(View.VISIBLE);
				sendTime.setText(formattedTime);
			} else {
				sendTime.setVisibility(View.GONE);
			}
		} else {
			sendTime.setVisibility(View.GONE);
		}

		// Received messages from the official account id get the fixed official avatar. All others
		// load the "avatar" extension URI over a default image.
		if (!message.isFromOnwer()
				&& message.getParticipantId() != null
				&& message.getParticipantId().equals(
						RecentMessage.OFFICAL_ACCOUNT_ID)) {
			avatar.setImageResource(R.mipmap.icon_avatar_official);
		} else {
			Integer gender = (Integer) message
					.getExtension("gender");
			avatar.setImageUri(
					((gender != null && gender == 0) ? R.mipmap.icon_avatar
							: R.mipmap.icon_avatar),
					(String) message.getExtension("avatar"));

		}

		if (message.isFromOnwer()) {
			// status 4: failed, 0: sending, 1 or 3: sent
			if (message.getStatus() == 4) {
				statuImageView.setVisibility(View.VISIBLE);
				progress.setVisibility(View.GONE);
			} else if (message.getStatus() == 0) {
				statuImageView.setVisibility(View.GONE);
				progress.setVisibility(View.VISIBLE);
			} else if(message.getStatus() == 1 || message.getStatus() == 3) {
				statuImageView.setVisibility(View.GONE);
				progress.setVisibility(View.GONE);
			}
			// Cleared explicitly because a recycled row may still hold an earlier click listener.
			avatar.setOnClickListener(null);
		} else {
			// A received voice clip counts as unread until its status becomes 5, which the tap
			// handler sets.
			if(message.isVoice() && message.getStatus() != 5) {
				unreadMessageMark.setVisibility(View.VISIBLE);
			} else {
				unreadMessageMark.setVisibility(View.GONE);
			}
			avatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onAvatarClick();
					}
				}
			});
		}

		if(message.isText()) {
			final View shown = commonLayout;
			convertView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					boolean isTop = true;
					int[] location = new int[2];
					mListView.getLocationOnScreen(location);
					int listTop = location[1];
					shown.getLocationOnScreen(location);
					int messageViewTop = location[1];
					// Compares the bubble's screen top with the list's screen top. For example, a
					// list top of 200 and a bubble top of 150 give false, because the bubble
					// starts above the list's visible area. The result is passed to MessageDialog.
					isTop = messageViewTop >= listTop;
					MessageDialog dialog = new MessageDialog(mContext, isTop);
					dialog.setOnPopViewClickedListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							ClipboardManager clip = (android.text.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
							// Copies the raw body, not the emoticon-rendered display text.
							clip.setText(message.getBody());
						}
					});
					dialog.show(shown);
					return true;
				}
			});
		} else {
			// Non-text rows drop any long-click listener left from a recycled text row.
			convertView.setOnLongClickListener(null);
		}

	}

	/**
	 * There is one player per adapter, and it is released before each new clip starts.
	 */
	private SoundPlayer soundPlayer;
	private ChatMessage currentPlayed;

	/**
	 * Does nothing for an empty path. Otherwise it stops the previous clip and clears that
	 * message's flag, so only the newest message keeps IS_PLAYING. The re-render then starts the
	 * new row's animation.
	 */
	private void play(final ChatMessage message) {
		String path = message.getLocalPath();
		if (!TextUtils.isEmpty(path)) {
			if (soundPlayer != null) {
				soundPlayer.release();
			}
			if (currentPlayed != null) {
				currentPlayed.removeExtension(IS_PLAYING);
				updateItem(currentPlayed);
			}
			currentPlayed = message;
			currentPlayed.addExtension(IS_PLAYING, "true");

			soundPlayer = new SoundPlayer(path);
			soundPlayer.play();
			soundPlayer.setOnPlayEndListener(new SoundPlayer.OnPlayEndListener() {

				@Override
				public void onPlayEnd() {
					currentPlayed.removeExtension(IS_PLAYING);
					updateItem(currentPlayed);
					currentPlayed = null;
				}

			});
			updateItem(message);

		}
	}

	/**
	 * Redraws one visible row without notifyDataSetChanged, mapping the list index to a child as
	 * index + 1 - first. For example, index 10 with first visible 8 selects child 3. Any exception
	 * while finding or rendering the row is printed and ignored.
	 */
	public void updateItem(ChatMessage message) {
		try {
			int index = mList.indexOf(message);
			int first = mListView.getFirstVisiblePosition();
			View view = mListView.getChildAt(index + 1 - first);
			render(view, message, getItemViewType(index));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * For the host to call when leaving the chat, so audio does not keep playing and downloads are
	 * no longer watched.
	 */
	public void releasePlayer() {
		// Releasing the player alone would leave the observer registered; both steps are needed
		// when leaving the chat.
		if (soundPlayer != null) {
			soundPlayer.release();
		}
		mContext.getContentResolver().unregisterContentObserver(mObserver);
	}

	public interface OnItemClickListener {
		public void onImageClick(String uri);

		public void onAvatarClick();
	}

	/**
	 * The voice message waiting for its download to finish. onChange plays it and sets it back to
	 * null.
	 */
	private ChatMessage prepared;

	private class DownloadManagerContentObserver extends ContentObserver {

		public DownloadManagerContentObserver() {
			// A Handler made here binds to the looper of the thread that builds the adapter, so
			// onChange runs on that thread.
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			if (prepared != null) {
				HashMap<String, DownloadInfo> downloadingAmr = Session
						.getInstance().getDownloadManager().getDownloadingAmr();
				Collection<DownloadInfo> values = downloadingAmr.values();
				for (DownloadInfo each : values) {
					boolean isSuccess = DownloadProvider.DownloadTableMetaData
							.isStatusSuccess(each.mStatus);
					if (isSuccess) {
						if (("record_" + prepared.getId() + ".amr")
								.equals(each.mPackageName)) {
							int destination = 0;
							String mimeType = "audio/amr";
							int sourceType = 0;
							try {
								String saveFile = Helper.generateSaveFile(
										prepared.getId() + ".amr", mimeType,
										destination, 0L, sourceType);
								prepared.setLocalPath(saveFile);
								play(prepared);
								MessageDbHelper.DEFAULT_HELPER.update(prepared);
								prepared = null;
								return;
							} catch (Helper.GenerateSaveFileError e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}

	}

}
