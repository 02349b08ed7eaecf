/*
 * Runs a chat screen for the contact carried in the launching intent, backed by an XMPP chat
 * session, a stored draft and a recent-message record. Views and history are built only once the
 * XMPP client exists and a user is logged in, and clicks are ignored until then. Text goes
 * straight through the chat session. Voice clips and photos first appear as pending rows, are
 * uploaded over HTTP, and are then sent with the returned server path. The message list is shared
 * with the adapter, a parallel list of image URIs feeds the photo pager, and a bottom panel area
 * switches between emoticons, photo options and a voice recorder.
 */
package com.lanravio.sevenlover.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.HttpError;
import com.android.volley.ResponseListener;
import com.lanravio.framework.utils.Logger;
import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.framework.widget.LinearRippleView;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RippleButton;
import com.lanravio.sevenlover.ChatConstants;
import com.lanravio.sevenlover.DateApplication;
import com.lanravio.sevenlover.R;
import com.lanravio.sevenlover.SessionInfo;
import com.lanravio.sevenlover.User;
import com.lanravio.sevenlover.adapter.ChattingAdapter;
import com.lanravio.sevenlover.api.entity.FileItem;
import com.lanravio.sevenlover.api.request.Request;
import com.lanravio.sevenlover.api.request.RequestForUpload;
import com.lanravio.sevenlover.api.request.RequestHeader;
import com.lanravio.sevenlover.api.request.TipOffRequest;
import com.lanravio.sevenlover.api.request.UploadFileList;
import com.lanravio.sevenlover.api.response.Response;
import com.lanravio.sevenlover.api.response.UploadFiles;
import com.lanravio.sevenlover.db.DaoFactory;
import com.lanravio.sevenlover.db.Draft;
import com.lanravio.sevenlover.db.entity.RecentMessage;
import com.lanravio.sevenlover.db.greendao.GDDraft;
import com.lanravio.sevenlover.db.greendao.GDRecentMessage;
import com.lanravio.sevenlover.db.provider.ChatMessage;
import com.lanravio.sevenlover.db.provider.Contact;
import com.lanravio.sevenlover.db.provider.MessageDbHelper;
import com.lanravio.sevenlover.emoticview.EmoticonInfo;
import com.lanravio.sevenlover.emoticview.EmoticonMainPanel;
import com.lanravio.sevenlover.media.RecordEngine;
import com.lanravio.sevenlover.utils.Utils;
import com.lanravio.sevenlover.utils.txt.FansTextBuilder;
import com.lanravio.sevenlover.widget.BottomStyleDialog;
import com.lanravio.sevenlover.widget.ChatButton;
import com.lanravio.sevenlover.widget.ChattingListView;
import com.lanravio.sevenlover.widget.RecordButton;
import com.lanravio.sevenlover.widget.XPanelContainer;
import com.lanravio.sevenlover.xmpp.ChatSession;
import com.lanravio.sevenlover.xmpp.MessageListener;
import com.lanravio.sevenlover.xmpp.PersistenceChatSession;
import com.lanravio.sevenlover.xmpp.XmppClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.fans.http.frame.PojoRequest;
import org.fans.http.frame.packet.ApiResponse;
import org.fans.http.frame.toolbox.HttpTaskExecutor;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Implements the callback interfaces itself, so the activity registers itself as the listener for
 * buttons, text edits, panel changes, emoticons, incoming messages, send results, pull-to-refresh,
 * authentication and the keyboard's send action.
 */
public class ChatActivity extends PhotoPickingActivity implements View.OnClickListener, OnRippleCompleteListener,
		TextWatcher, ChatConstants, XPanelContainer.PanelCallback, EmoticonMainPanel.CallBack, MessageListener,
		XmppClient.MessageSendListener, ChattingListView.OnRefreshListener, XmppClient.AuthenticatedListener,
		TextView.OnEditorActionListener{
	
	/**
	 * 在当前界面选择背景
	 */
	protected static final int CHANG_BG = 1;
	/**
	 * 选取图片后发送
	 */
	protected static final int SEND_IMAGE = 0;
	@SuppressWarnings("unused")
	private static final int REQUEST_FOR_BUY_FLOWERS = 0X101;

	/**
	 * Created lazily in onCreatePanel for panel 2 and destroyed and cleared in onDestroy.
	 */
	private EmoticonMainPanel mEmoPanel;
	

	
	/**
	 * Its curType is handed to the emoticon panel when that panel is inflated.
	 */
	protected SessionInfo sessionInfo = new SessionInfo();
	
	private ChattingListView listView;
	private ChattingAdapter adapter;
	
	private EditText input;
	private RippleButton mExtPlusBtn;
	private RippleButton mEmoBtn;
	private ChatButton mFunBtn;
	
	/**
	 * Replaced by messageSqlListener whenever a database update carries a row with the same owner
	 * and participant IDs.
	 */
	private RecentMessage recentMessage;
	/**
	 * Its text is restored into the input in initView and written back in onStop.
	 */
	private GDDraft draft;
	private Contact contact;
	private boolean isOfficialAccount;
	
	private XPanelContainer root;
	private TextView recordTimeTv;
	private RecordButton recordStartBtn;
	private ImageView recordDeleteLine;
	
	/**
	 * Set in initData with integer division; the voice-cancel swipe threshold uses half of this
	 * value.
	 */
	private int harlfScreentWidth;
	private boolean inPrivacyList = false;
		
	/**
	 * The same list object is handed to the adapter, so code elsewhere edits it through
	 * adapter.getList() and then notifies or updates the adapter.
	 */
	private List<ChatMessage> msgList;
	/**
	 * Keeps image URIs in the same order as the image messages in the chat list. New images are
	 * appended and older history images are prepended, so the indexOf lookup in onImageClick
	 * matches the pager order.
	 */
	private ArrayList<String> previewImages;
	private PersistenceChatSession chatSession;
	/**
	 * Set to SEND_IMAGE before an album pick or a camera shot; onPhotoTaked sends only when it
	 * still holds that value.
	 */
	private int pickedType;
	/**
	 * Gates onClick: true once a logged-in user is seen at startup or onAuthenticated fires.
	 */
	private boolean authed;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		// Must run first, because initFromDB and the later steps all read the contact it sets.
		handleIntent();
		initFromDB();
		// Registered here and removed in onDestroy, so recentMessage follows database updates
		// while the screen exists.
		DaoFactory.addListener(GDRecentMessage.class, messageSqlListener);
		loginXmpp();
		DateApplication.getInstance().asynGetXmppClient(new DateApplication.XmppClientCreatedListener() {
			
			@Override
			public void onXmppClientCreated(XmppClient xmppClient) {
				// With no logged-in user the views and history are not built here; the activity
				// only subscribes for authentication.
				if(User.get().isNull()) {
					authed = false;
					xmppClient.addAuthenticatedListener(ChatActivity.this);
				} else {
					authed = true;
					initView();
					initData();
				}
				
			}
		});
	}

	/**
	 * Looks up the stored recent-message row and draft by the contact's JID and falls back to new
	 * objects built from the contact, so neither field is null afterwards.
	 */
	private void initFromDB() {
		GDRecentMessage message = Utils.queryRencentMessage(contact.getUserJid());
		if(message != null) {
			recentMessage = new RecentMessage(message);
		} else {
			recentMessage = new RecentMessage(contact);
		}
		draft = Utils.queryDraft(contact.getUserJid());
		if(draft == null) {
			draft = new Draft(contact.getUserJid());
		}
	}

	private void handleIntent() {
		Intent intent = getIntent();
		contact = (Contact) intent.getSerializableExtra("chat_contact");
		// Compares against one fixed JID; the flag hides the report action and blocks the report
		// dialog.
		isOfficialAccount = "100000@redrose".equals(contact.getUserJid());
	}

	private void initView() {
		input = (EditText) findViewById(R.id.input);
		input.setEditableFactory(FansTextBuilder.EMOCTATION_FACORY);
		input.requestFocus();
		input.addTextChangedListener(this);
		input.setOnEditorActionListener(this);
		mExtPlusBtn = (RippleButton) findViewById(R.id.ext_plus_btn);
		mExtPlusBtn.setOnClickListener(this);
		mFunBtn = (ChatButton) findViewById(R.id.fun_btn);
		mFunBtn.setOnClickListener(this);
		mEmoBtn = (RippleButton)findViewById(R.id.emo_btn);
		mEmoBtn.setOnClickListener(this);		
		// Puts the saved draft back and places the cursor after its last character.
		if(!TextUtils.isEmpty(draft.getContent())) {
			input.setText(draft.getContent());
			input.setSelection(draft.getContent().length());
		}
		
		root = (XPanelContainer)findViewById(R.id.root);
		root.setOnPanelChangeListener(this);
		root.bindInputer(input);
		
		listView = (ChattingListView) findViewById(R.id.chat_listView);
		msgList = new ArrayList<ChatMessage>();
		adapter = new ChattingAdapter(this);
		adapter.setListView(listView);
		adapter.setList(msgList);
		adapter.setOnItemClickListener(new ChattingAdapter.OnItemClickListener() {
			
			@Override
			public void onImageClick(String uri) {
				// If the tapped URI is not in the preview list yet, it is prepended and the pager
				// opens at index 0.
				int position = previewImages.indexOf(uri);
				if(position == -1) {
					previewImages.add(0, uri);
					position = 0;
				}
				PhotoPagerActivity.launch(ChatActivity.this, previewImages, previewImages, position);
			}
			
			@Override
			public void onAvatarClick() {
				String userId = StringUtils.parseName(contact.getUserJid());
				if(!contact.isOfficalAccount() && !userId.equals(getCurrentUser().getId())) {
				}
				
			}
		});
		listView.setOnRefreshListener(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Starting a finger drag on the list closes any open bottom panel, which frees
				// room for the messages.
				if(scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					if(root.getPanelState() > XPanelContainer.NONE) {
						root.hideAllPanel();
					}
				}
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		listView.setAdapter(adapter);
	}

	private void initData() {
		harlfScreentWidth = getScreenWidth() / 2; 
		if(!isOfficialAccount) {
			setRightActionText(R.string.tip_off);
		}
		// Subscribes for authentication only while the client is not yet authenticated;
		// onAuthenticated removes the subscription again.
		if (!DateApplication.getInstance().getXmppClient().isAuthenticated()) {
			DateApplication.getInstance().getXmppClient().addAuthenticatedListener(this);
		}
		setTitle(contact.getDisplayNickname());
		previewImages = new ArrayList<String>();
		// Cast to the persistent session type, which offers the history loading and paging used
		// here and in onRefresh.
		chatSession = (PersistenceChatSession) DateApplication.getInstance().getXmppClient().openChat(contact.getUserJid());
		chatSession.addMessageListener(this);
		List<ChatMessage> messages = chatSession.getHistoryMessages();
		List<ChatMessage> newMsgs = new ArrayList<ChatMessage>();
		// Copies history in its stored order and collects the URI of each image message, so
		// previewImages starts in the same order as the list.
		for (int i = 0; i < messages.size(); i++) {
			ChatMessage msg = messages.get(i);
			if (msg.getContentType() == ChatMessage.ContentType.IMAGE) {
				previewImages.add(Utils.getImageUri(msg));
			}
			newMsgs.add(msg);
		}
		// Avatar and gender extensions are attached before the rows are shown, chosen per message
		// by its direction.
		addAvatarExtension(newMsgs);
		adapter.getList().addAll(newMsgs);
		// Jumps to the newest row; any exception from the selection call is swallowed.
		try {
			listView.setSelection(adapter.getCount() - 1);
		} catch (Exception e) {
		}
		// Send results from the client then update the status of rows already in the list.
		DateApplication.getInstance().getXmppClient().addMessagewSendListener(this);
	}

	@Override
	protected void onActionBarItemClick(View view, int position) {
		super.onActionBarItemClick(view, position);
		// Position 1 opens the report dialog, and only for non-official contacts, matching the
		// action text set in initData.
		if(position == 1 && !isOfficialAccount) {
			final String[] tipOffItems = {"广告推销","骗子酒托","传播色情信息"};
			BottomStyleDialog dialog = new BottomStyleDialog(this, tipOffItems);
			dialog.setOnItemClickListener(new BottomStyleDialog.OnItemClickListener() {
				@Override
				public void onItemClick(int position) {
					TipOffRequest tipOffRequest = new TipOffRequest();
					tipOffRequest.setOther_id(contact.getId());
					// The chosen dialog index picks the remark text from the same array that
					// labels the dialog rows.
					tipOffRequest.setRemark(tipOffItems[position]);
					HttpTaskExecutor.getInstance().execute(new Request(RequestHeader.create("date030"), tipOffRequest),
							new ResponseListener<ApiResponse<?>>() {
								@Override
								public void onResponse(ApiResponse<?> response) {
									ToastMaster.popToast(ChatActivity.this, "举报成功");
								}

								@Override
								public void onError(HttpError error) {
									ToastMaster.popToast(ChatActivity.this, error.getCauseMessage());
								}
							});
				}
			});
			dialog.show();
		}
	}

	/**
	 * When no client exists yet this only starts the service and makes no login attempt. An
	 * automatic login is tried only on an existing client that is not authenticated.
	 */
	private void loginXmpp() {
		XmppClient client = DateApplication.getInstance().getXmppClient();
		if(client == null) {
			DateApplication.getInstance().startXmppService();
		}
		
		if(client != null && !client.isAuthenticated()) {
			client.loginAutomatically();
		}
	}
	
	@Override
	public void onClick(View view) {
		// Every click is ignored until authed is true, even though the buttons may already be on
		// screen.
		if(authed) {
			switch(view.getId()) {
			case R.id.emo_btn: {
				// Pressing the emoticon button while panel 2 is open returns to the soft keyboard;
				// otherwise it opens panel 2. The plus button toggles panel 3 the same way.
				if(root.getCurrentPanel() == 2) {
					root.showExternalPanel(XPanelContainer.SOFT_INPUT_PANEL);
				} else {
					root.showExternalPanel(2);
				}
				break;
			}
			case R.id.ext_plus_btn: {
				if(root.getCurrentPanel() == 3) {
					root.showExternalPanel(XPanelContainer.SOFT_INPUT_PANEL);
				} else {
					root.showExternalPanel(3);
				}
				break;
			}
			case R.id.fun_btn: {
				// The function button does two jobs: in the send state it sends the typed text;
				// otherwise it toggles the voice panel 4 and shows the keyboard icon while that
				// panel is open.
				if(mFunBtn.getDisplayState() == ChatButton.STATE_SEND) {
					onSendClicked();
				} else {
					if(root.getCurrentPanel() == 4) {
						root.showExternalPanel(XPanelContainer.SOFT_INPUT_PANEL);
					} else {
						root.showExternalPanel(4);
						mFunBtn.setDisplayState(ChatButton.STATE_KEYBORD);
					}
				}
				break;
			}
			default: break;
			}
		}
	}

	private void onSendClicked() {
		sendText();
	}

	private void showRecordState() {
		recordStartBtn.displayState(RecordButton.RECORD);
	}
	
	private void hideRecordState() {
		recordTimeTv.setText("00:00");
		recordStartBtn.displayState(RecordButton.NORMAL);
	}

	@Override
	public void onComplete(View view) {
		// Ripple completions are routed through onClick, so they obey the same authed gate and
		// button IDs.
		onClick(view);
	}

	@Override
	public void onRefresh() {
		// Every branch, including failure and the case with no older history, ends with
		// onRefreshComplete so the pull indicator is always reset.
		if(chatSession.hasMoveHistoryMessages()) {
			chatSession.asynFetchMoreHistoryMessages(new XmppClient.XmppTaskHandler<List<ChatMessage>>() {
				@Override
				public void onTaskSuccessed(List<ChatMessage> msgs) {
					if(msgs.size() > 0) {
						addAvatarExtension(msgs);
						// Each fetched message is inserted at index 0 in turn, so the last element
						// of msgs ends up at the top of the list. Image URIs are prepended the
						// same way to keep previewImages aligned.
						for(int i = 0; i < msgs.size(); i++) {
							ChatMessage msg = msgs.get(i);
							if(msg.getContentType() == ChatMessage.ContentType.IMAGE) {
								previewImages.add(0, Utils.getImageUri(msg));
							}
							adapter.getList().add(0, msg);
						}
					}
					listView.onRefreshComplete();
					// Selecting index msgs.size() keeps the row that was on top before the fetch
					// in view. For example, after 20 rows are prepended, selection 20 is the
					// former first row.
					listView.setSelection(msgs.size());
				}
				
				@Override
				public void onTaskFailed(Exception e) {
					listView.onRefreshComplete();
				}
			});
		} else {
			listView.onRefreshComplete();
		}
	}

	@Override
	public void onMessageSendSuccessful(ChatMessage chatMessage) {
		if(chatMessage != null) {
			// indexOf uses ChatMessage's equals to find the row that matches the client's message.
			// Only the status of the row already held in the list is changed and redrawn.
			int pos = adapter.getList().indexOf(chatMessage);
			if(pos > -1) {
				ChatMessage msg = adapter.getList().get(pos);
				msg.setStatus(ChatMessage.Status.SENT);
				adapter.updateItem(msg);
			}
		}
	}

	@Override
	public void onMessageSendFailed(ChatMessage chatMessage) {
		if(chatMessage != null) {
			int pos = adapter.getList().indexOf(chatMessage);
			if(pos > -1) {
				ChatMessage msg = adapter.getList().get(pos);
				msg.setStatus(ChatMessage.Status.FAILED);
				adapter.updateItem(msg);
			}
		}
	}

	@Override
	public void processMessage(ChatSession chat, ChatMessage message) {
		// Incoming messages carry the contact's avatar and gender, and image messages also extend
		// the preview list before the list scrolls to the end.
		addContactExt(message);
		if(message.getContentType() == ChatMessage.ContentType.IMAGE) {
			previewImages.add(Utils.getImageUri(message));
		}
		adapter.getList().add(message);
		adapter.notifyDataSetChanged();
		try {
			listView.setSelection(adapter.getCount() - 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * The extension keys used here and in addContactExt are the same, so each row reads "avatar"
	 * and "gender" whichever side sent the message.
	 */
	private void addUserExt(ChatMessage message) {
		message.addExtension("avatar", getCurrentUser().getAvatar());
		message.addExtension("gender", getCurrentUser().getGender());
	}
	
	private void addContactExt(ChatMessage message) {
		message.addExtension("avatar", contact.getAvatar());
		message.addExtension("gender", contact.getGender());
	}

	@Override
	public void send(EmoticonInfo info) {
		info.send(this, input);
	}

	@Override
	public void delete() {
		com.lanravio.sevenlover.utils.txt.TextUtils.backspace(input);
	}

	@Override
	public boolean onLongClick(EmoticonInfo info) {
		return false;
	}

	@Override
	public void onShowPopup(EmoticonInfo oldInfo, EmoticonInfo newInfo,
			Drawable d) {
		
	}

	@Override
	public void onHidePopup(EmoticonInfo info) {
		
	}

	@Override
	public void onPanelChanged(int oldPanel, int newPanel) {
		// Opening the voice panel forces the keyboard icon. Any other panel change sets send or
		// record from the current input text.
		if(newPanel != 4) {
			changFunBtnStateByInput();
		} else {
			mFunBtn.setDisplayState(ChatButton.STATE_KEYBORD);
		}
		
	}
	
	private void changFunBtnStateByInput() {
		// input is null until initView runs, and in that case this falls through to the record
		// state.
		if(input != null && input.length() > 0) {
			mFunBtn.setDisplayState(ChatButton.STATE_SEND);
		} else {
			mFunBtn.setDisplayState(ChatButton.STATE_RECORD);
		}
	}
	
	@Override
	public View onCreatePanel(int panelId) {
		View panel = null;
		// Panel 2 is the emoticon panel, 3 holds the album and camera options, and 4 is the voice
		// recorder. Any other ID yields null.
		if(panelId == 2) {
			mEmoPanel = (EmoticonMainPanel)getLayoutInflater().inflate(R.layout.emoticon_aio_panel, null);
			mEmoPanel.setCallBack(this);
			mEmoPanel.init(sessionInfo.curType, this);
			panel = mEmoPanel;
		} else if(panelId == 3) {
			panel = getLayoutInflater().inflate(R.layout.chat_panel_plus, null);
			LinearRippleView selectdFromAlbum = (LinearRippleView)panel.findViewById(R.id.chat_take_picture);
			selectdFromAlbum.setOnRippleCompleteListener(new OnRippleCompleteListener() {
				
				@Override
				public void onComplete(View view) {
					pickedType = SEND_IMAGE;
					selectFromAlbum();
				}
			});
			LinearRippleView takePhoto = (LinearRippleView)panel.findViewById(R.id.chat_take_shot);
			takePhoto.setOnRippleCompleteListener(new OnRippleCompleteListener() {
				
				@Override
				public void onComplete(View v) {
					pickedType = SEND_IMAGE;
					takePhoto();
				}
			});
		} else if(panelId == 4) {
			panel = getLayoutInflater().inflate(R.layout.chat_voice_panel_plus, null);
			recordTimeTv = (TextView) panel.findViewById(R.id.record_time);
			recordStartBtn = (RecordButton) panel.findViewById(R.id.record_start_btn);
			recordDeleteLine = (ImageView)panel.findViewById(R.id.record_delete_line);
			// The record views are found before initRecord, because its listeners use them.
			initRecord();
		}
		return panel;
	}
	
	@SuppressLint("ClickableViewAccessibility")
	private void initRecord() {
		recordStartBtn.setOnRecordEndListener(new RecordEngine.OnRecordEndListener() {
			
			@Override
			public void onRecordEnd(String path, long time) {
				// Clips of 500 ms or less are rejected. Longer ones round down to whole seconds,
				// with at least 1: for example, 800 ms gives max(1, 0) = 1 and 2700 ms gives 2.
				if(time > 500) {
					sendVoice(path, Math.max(1, (int)(time / 1000)));
				} else {
					ToastMaster.popCenterTips(ChatActivity.this, 0, "录音时间太短");
				}
			}
		});
		recordStartBtn.setOnRecordProgress(new RecordButton.OnRecordProgress() {
			@Override
			public void onRecordProgress(long currentTime) {
				String textTime = generateText(currentTime);
				recordTimeTv.setText(textTime);
			}
		});
		// The listener returns false, so it does not consume the touch and the RecordButton's own
		// touch handling still gets each event.
		recordStartBtn.setOnTouchListener(new View.OnTouchListener() {

            private void onRecordTouched(MotionEvent event){
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        recordStartBtn.startRecord();
                        recordTimeTv.setText("00:00");
                        showRecordState();
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        Logger.i("chat_touch","pointer_down");
                        break;
                    case MotionEvent.ACTION_MOVE:
                        Logger.i("chat_touch","move");
                        int recordLineWidth = recordDeleteLine.getWidth();
                        // Moving right past a quarter of the screen width plus the delete line's
                        // width cancels the recording. For example, on a 1080 px screen with a 100
                        // px line the threshold is 270 + 100 = 370 px.
                        if(event.getX() > (harlfScreentWidth / 2 + recordLineWidth)){
                            //如果划到取消区域了
                            recordStartBtn.cancleRecord();
                        }

                        Logger.i("chat_touch","action_move:" + event.getY());
                        break;
                    case MotionEvent.ACTION_UP:
                        recordStartBtn.stopRecord();
                        // A cancel from an earlier move is only reported here, after stopRecord,
                        // when the finger lifts.
                        if (recordStartBtn.isCancle()) {
                            ToastMaster.popCenterTips(ChatActivity.this, "取消录音");
                        }
                        hideRecordState();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        Logger.i("chat_touch","action_cancle");
                        recordStartBtn.cancleRecord();
                        hideRecordState();
                        break;
                }
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onRecordTouched(event);
                return false;
            }
        });
	}

	private void sendText() {
		if(input.getText().length() > 0) {
			String msgStr = input.getText().toString();

			// Texts longer than 3478 characters are refused with a toast, and the input keeps its
			// text.
			if(msgStr != null && msgStr.length() > 3478) {
				ToastMaster.shortToast(R.string.send_string_out_of_length);
			} else {
				// The session returns the message it sent, and that object becomes the new row, so
				// later send callbacks can find it with indexOf.
				ChatMessage msg = chatSession.sendMessage(input.getText().toString());
				addUserExt(msg);
				if(msg.getContentType() == ChatMessage.ContentType.IMAGE) {
					previewImages.add(Utils.getImageUri(msg));
				}
				adapter.getList().add(msg);
				adapter.notifyDataSetChanged();
				try {
					listView.setSelection(adapter.getCount() - 1);
				} catch (Exception e) {
				}
				// Clearing the input also triggers afterTextChanged. The record state is then set
				// explicitly as well.
				input.getEditableText().clear();
				mFunBtn.setDisplayState(ChatButton.STATE_RECORD);
			}
		}
	}
	
	private void sendVoice(final String path, int time) {
		UploadFileList uploadList = new UploadFileList();
		FileItem item = new FileItem();
		item.setFix("amr");
		item.setPath(path);
		uploadList.addFile(item);
		// Uploads the file first; the chat message goes out only after the server returns its
		// path.
		RequestForUpload apiRequest = new RequestForUpload(new RequestHeader("date025_4", getCurrentUser().getId()), uploadList);
		
		final ChatMessage message = new ChatMessage();
		message.setDirection(ChatMessage.Direction.SEND);
		message.setBody(path);
		message.setLocalPath(path);
		message.setLength(time);
		message.setContentType(ChatMessage.ContentType.VOICE);
		// The row is shown at once in the PREPARE state, before the upload finishes.
		message.setStatus(ChatMessage.Status.PREPARE);
		addUserExt(message);
		message.setSendTime(System.currentTimeMillis());
		// Whether the send time is shown depends on the last row. An empty list always shows it.
		if(adapter.getList().size() > 0) {
			message.setShowSendTimeByPrevious(adapter.getList().get(adapter.getList().size() - 1));
		} else {
			message.setShowSendTime(true);
		}
		adapter.getList().add(message);
		adapter.notifyDataSetChanged();
		listView.setSelection(adapter.getCount() - 1);
		HttpTaskExecutor.getInstance().execute(apiRequest, new ResponseListener<ApiResponse<?>>() {

			@Override
			public void onResponse(ApiResponse<?> result) {
				try {
					Response<UploadFiles> resp = (Response<UploadFiles>) result;
					message.setBody(resp.getData().getFile_path());
					message.setLocalPath(path);
					// The same message object is passed on, so its row keeps matching when send
					// results arrive.
					chatSession.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					message.setStatus(ChatMessage.Status.FAILED);
					MessageDbHelper.DEFAULT_HELPER.update(message);
					adapter.updateItem(message);
				}
			}

			@Override
			public void onError(HttpError httpError) {
				message.setStatus(ChatMessage.Status.FAILED);
				MessageDbHelper.DEFAULT_HELPER.update(message);
				adapter.updateItem(message);
			}
		});
	}
	
	private void sendImage(final String picturePath) {
		UploadFileList uploadList = new UploadFileList();
		FileItem item = new FileItem();
		item.setFix("jpg");
		item.setPath(picturePath);
		uploadList.addFile(item);
		RequestForUpload apiRequest = new RequestForUpload(new RequestHeader("date025_4", getCurrentUser().getId()), uploadList);
		
		final ChatMessage message = new ChatMessage();
		message.setDirection(ChatMessage.Direction.SEND);
		message.setBody(picturePath);
		message.setLocalPath(picturePath);
		message.setContentType(ChatMessage.ContentType.IMAGE);
		message.setStatus(ChatMessage.Status.PREPARE);
		message.setSendTime(System.currentTimeMillis());
		// Progress is kept as a string extension that starts at "0" and is updated by the upload
		// listener below.
		message.addExtension("progress", String.valueOf(0));
		addUserExt(message);
		// The local image is added to the preview list before the upload, so it can be opened
		// while still pending.
		previewImages.add(Utils.getImageUri(message));
		if(adapter.getList().size() > 0) {
			message.setShowSendTimeByPrevious(adapter.getList().get(adapter.getList().size() - 1));
		} else {
			message.setShowSendTime(true);
		}
		adapter.getList().add(message);
		adapter.notifyDataSetChanged();
		listView.setSelection(adapter.getCount() - 1);
		PojoRequest<?> request = 
				HttpTaskExecutor.getInstance().execute(apiRequest, new ResponseListener<ApiResponse<?>>() {

					@Override
					public void onError(HttpError error) {
						message.setStatus(ChatMessage.Status.FAILED);
						MessageDbHelper.DEFAULT_HELPER.update(message);
						adapter.updateItem(message);
					}

					@Override
					public void onResponse(ApiResponse<?> result) {
						try {
							Response<UploadFiles> resp = (Response<UploadFiles>) result;
							message.setBody(resp.getData().getFile_path());
							message.setLocalPath(picturePath);
							chatSession.sendMessage(message);
						} catch (Exception e) {
							e.printStackTrace();
							message.setStatus(ChatMessage.Status.FAILED);
							MessageDbHelper.DEFAULT_HELPER.update(message);
							adapter.updateItem(message);
						}
					}
		});
		request.setFormFileUploadingListener(new com.android.volley.Request.FormFileUploadingListener() {
			
			@Override
			public void onUploading(final long total,final long current) {
				// Upload progress is posted to the UI thread before the list item is changed.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// For example, 512 of 2048 bytes gives 25. The row is redrawn only when
						// the whole percent changes, not on every callback.
						int percent = (int)(100 * current / total);
						if(!String.valueOf(percent).equals(message.getExtension("progress"))) {
							message.addExtension("progress", String.valueOf(percent));
							adapter.updateItem(message);
						}
					}
				});
			}
		});
	}
	
	/**
	 * The draft is saved on every stop once the input is set up, including empty text, so the
	 * input is restored when the chat is reopened.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if(input == null) return;
		draft.setContent(input.getText().toString());
		Utils.updateDraft(draft);
	}



	/**
	 * For example, 65400 ms rounds to 65000, which gives minute 1 and second 5, shown as "01:05".
	 */
	private String generateText(long recordingTime) {
		int minute = thousandsRound(recordingTime) / 1000 / 60;
		int second = thousandsRound(recordingTime) / 1000 % 60;
		return "0" + minute + ":" + (second < 10 ? ("0" + second) : second);
	}
	
	/**
	 * Rounds to the nearest whole second in milliseconds: 1499 gives 1000 and 1500 gives 2000.
	 */
	private int thousandsRound(long recordingTime) {
		return (int) (Math.round((double)recordingTime / 1000) * 1000);
	}

	@Override
	protected void onPhotoTaked(String picturePath) {
		super.onPhotoTaked(picturePath);
		// Only pictures picked for sending are uploaded; a null path or another pickedType is
		// ignored here.
		if(picturePath != null && pickedType == SEND_IMAGE) {
			sendImage(picturePath);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Keeps the function button in step with the input: send when there is text, record when
		// it is empty.
		changFunBtnStateByInput();
	}

	@Override
	public void onAuthenticated(XMPPConnection connection) {
		// Removes itself so the callback runs once, then opens the click gate.
		DateApplication.getInstance().getXmppClient().removeAuthenticatedListener(this);
		authed = true;
	}
	
	private void addAvatarExtension(List<ChatMessage> msgs) {
		if(msgs.size() > 0) {
			for(ChatMessage msg : msgs) {
				// The message direction decides whether the current user's or the contact's avatar
				// and gender are attached.
				if(msg.isFromOnwer()) {
					addUserExt(msg);
				} else {
					addContactExt(msg);
				}
			}
		}
	}
	
	public static void launch(Context context, Contact contact) {
		Intent intent = new Intent(context, ChatActivity.class);
		// Stores the contact under the same key that handleIntent reads back.
		intent.putExtra("chat_contact", contact);
		context.startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each release is null-checked because views and the session may never have been set up if
		// no logged-in user appeared.
		if(mEmoPanel != null) {
			mEmoPanel.destory();
			mEmoPanel = null;
		}
		if(chatSession != null) {
			// The message listener is removed before the session is closed, so no further incoming
			// messages reach this activity.
			chatSession.removeMessageListener(this);
			chatSession.close();
		}
		if(adapter != null) {
			adapter.releasePlayer();
		}
		if(DateApplication.getInstance().getXmppClient() != null)
			DateApplication.getInstance().getXmppClient().removeMessageSendListner(this);
		DaoFactory.removeListener(GDRecentMessage.class, messageSqlListener);
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open bottom panel; only with no panel open does it leave the
		// screen.
		if(root != null && root.getCurrentPanel() != XPanelContainer.NONE) {
			root.hideAllPanel();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		switch(actionId) {
		case EditorInfo.IME_ACTION_SEND: {
			onSendClicked();
			break;
		}
		}
		// Returns true for every editor action, not only for send, so each action counts as
		// handled.
		return true;
	}
	
	DaoFactory.DBListener messageSqlListener = new DaoFactory.DBListener()
	{
		@Override
		public void onDataChanged(int event, List<?> entities)
		{
			// Visitor users ignore database changes, so recentMessage stays as it was loaded.
			if (User.get().isVisitor())
				return;
			GDRecentMessage recentMsg;
			switch (event)
			{
			case DaoFactory.EVENT_UPDATE:
			{
				Iterator<?> iter = entities.iterator();
				while (iter.hasNext())
				{
					recentMsg = (GDRecentMessage) iter.next();
					// Only the first updated row with the same owner and participant IDs replaces
					// recentMessage; other rows and event types are ignored.
					if ((recentMessage.getOwerId()
									.equals(recentMsg.getOwerId()))
							&& (recentMessage.getParticipantId()
									.equals(recentMsg.getParticipantId())))
					{
						recentMessage = new RecentMessage(recentMsg);
						break;
					}
				}
				break;
			}
			default:
				break;
			}
		}
	};
}
