/*
 * Shows recent conversations in a swipeable list and keeps the list current from two sources. On
 * inflation it loads rows from the local store and adds a placeholder row for the official account
 * when the store has none. It also registers a database listener that merges inserted, updated and
 * deleted rows into the adapter's list. As an observer of User, a change reloads the list, or,
 * while the fragment is not added, sets a flag so onResume reloads it instead. Tapping a row opens
 * a chat with the matching contact, or the login screen for a visitor; swiping a row reveals a
 * delete action.
 */
package com.lanravio.sevenlover.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lanravio.framework.utils.ViewUtils;
import com.lanravio.sevenlover.R;
import com.lanravio.sevenlover.User;
import com.lanravio.sevenlover.activity.ChatActivity;
import com.lanravio.sevenlover.activity.LoginActivity;
import com.lanravio.sevenlover.adapter.RecentMessageListAdapter;
import com.lanravio.sevenlover.db.DaoFactory;
import com.lanravio.sevenlover.db.entity.RecentMessage;
import com.lanravio.sevenlover.db.greendao.GDRecentMessage;
import com.lanravio.sevenlover.db.provider.Contact;
import com.lanravio.sevenlover.db.provider.ContactDbHelper;
import com.lanravio.sevenlover.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class RecentMessagesFragment extends NetworkFragment implements AdapterView.OnItemClickListener, Observer {
	/**
	 * Set by update() when the fragment is not added; onResume reloads the list and clears it.
	 */
	private boolean needRefresh = false;
	private SwipeMenuListView mListView;
	private RecentMessageListAdapter recentMessageListAdapter;
	private ContactDbHelper contactDbHelper;
	/**
	 * Registered in initData and removed in onDestroy; it receives an event code with the changed
	 * rows and ignores every event while the user is a visitor.
	 */
	DaoFactory.DBListener messageSqlListener = new DaoFactory.DBListener() {
		@Override
		public void onDataChanged(int event, List<?> rows) {
			if (User.get().isVisitor()) {
				return;
			}
			// Only GDRecentMessage rows whose message type is not 2 become list entries; any other
			// row is skipped.
			List<RecentMessage> list = new ArrayList<RecentMessage>();
			for (Object row : rows) {
				if (row instanceof GDRecentMessage) {
					if (((GDRecentMessage) row).getMsgType() != 2)
						list.add(new RecentMessage((GDRecentMessage) row));
				}
			}
			// Events 1 and 2 merge rows into the list, 3 removes them and 4 clears the list.
			// Other codes are ignored.
			switch (event) {
			case DaoFactory.EVENT_INSERT:
			case DaoFactory.EVENT_UPDATE:
				if (recentMessageListAdapter != null && recentMessageListAdapter.getList() != null) {
					// If any incoming row is missing, all incoming rows are removed and appended
					// again, so no duplicates remain. For example, [A, B] with incoming [B', C]
					// becomes [A, B', C] before sorting. Otherwise each row is replaced at its own
					// index, and the list is sorted again.
					if (!recentMessageListAdapter.getList().containsAll(list)) {
						recentMessageListAdapter.getList().removeAll(list);
						recentMessageListAdapter.getList().addAll(list);
						Collections.sort(recentMessageListAdapter.getList());
						updateMessageListInUIThread();
					} else {
						for (RecentMessage recentMessage : list) {
							// indexOf cannot return -1 here because containsAll held. Swapping in
							// the new object makes the adapter show its updated fields.
							int position = recentMessageListAdapter.getList().indexOf(recentMessage);
							recentMessageListAdapter.getList().remove(position);
							recentMessageListAdapter.getList().add(position, recentMessage);
						}
						Collections.sort(recentMessageListAdapter.getList());
						updateMessageListInUIThread();
					}
				}
				break;
			case DaoFactory.EVENT_DELETE:
				for (RecentMessage recentMessage : list) {
					// The official account row is never removed by a delete event.
					if (!recentMessage.getParticipantId().equals("100000@redrose")
							&& recentMessageListAdapter != null && recentMessageListAdapter.getList() != null) {
						recentMessageListAdapter.getList().remove(recentMessage);
					}
				}
				updateMessageListInUIThread();
				break;
			case 4:
				if (recentMessageListAdapter != null && recentMessageListAdapter.getList() != null) {
					recentMessageListAdapter.getList().clear();
					updateMessageListInUIThread();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with deleteObserver in onDestroy.
		User.get().addObserver(this);
	}

	@Override
	public void onInflateView(View contentView) {
		super.onInflateView(contentView);
		initView(contentView);
		// initView must run first because initData uses mListView.
		initData();
	}

	private void initData() {
		getSupportedActionBar().getLeftView().setVisibility(View.GONE);
		setTitle("信息");
		NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(
				Context.NOTIFICATION_SERVICE);
		// Opening the list clears every notification this app has posted.
		notificationManager.cancelAll();
		// The listener is registered before the adapter exists; its null checks cover events that
		// arrive in between.
		DaoFactory.addListener(GDRecentMessage.class, this.messageSqlListener);
		contactDbHelper = new ContactDbHelper(getActivity().getContentResolver());
		recentMessageListAdapter = new RecentMessageListAdapter(getActivity());
		List<RecentMessage> data = queryRecentMessages();
		recentMessageListAdapter.setList(data);
		// Position 0 cannot be swiped, so the first row never shows the delete menu.
		mListView.setDisableSwipePositions(0);
		mListView.setAdapter(recentMessageListAdapter);
		recentMessageListAdapter.setListView(mListView);
		mListView.setOnItemClickListener(this);
	}

	/**
	 * Returns the stored rows sorted, or an empty list when the query yields null. When the store
	 * has no official-account row, one is built, saved and put at index 0 ahead of the sorted
	 * rows; later calls find it stored and sort it with the rest.
	 */
	private List<RecentMessage> queryRecentMessages() {
		List<RecentMessage> data = Utils.convertToRecentMessages(Utils.queryRecentChatMessages());
		if (data == null) {
			data = new ArrayList<RecentMessage>();
		} else {
			Collections.sort(data);
		}

		GDRecentMessage serverMessage = Utils.queryRencentMessage("100000@redrose");
		if (serverMessage == null) {
			serverMessage = new RecentMessage();
			serverMessage.setParticipantId("100000@redrose");
			serverMessage.setNickname("官方小秘书");
			serverMessage.setBody(getString(R.string.offical_account_hint));
			serverMessage.setOwerId(User.get().getId());
			Utils.insertOrUpdateRecentMessage(serverMessage);
			data.add(0, new RecentMessage(serverMessage));
		}
		return data;
	}

	@Override
	protected int getContentViewId() {
		return R.layout.fragment_recent_message;
	}

	private void initView(View contentView) {
		mListView = (SwipeMenuListView) contentView.findViewById(R.id.message_list);

		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(int position, SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.parseColor("#f72a93")));
				// set item width
				deleteItem.setWidth(ViewUtils.dip2px(90));
				// set item title
				deleteItem.setTitle("删除");
				// set item title fontsize
				deleteItem.setTitleSize(18);
				// set item title font color
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		mListView.setMenuCreator(creator);
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// position indexes the adapter's list directly.
				RecentMessage item = recentMessageListAdapter.getList().get(position);
				switch (index) {
				case 0:
					// delete
					delete(item);
					break;
				}
				// false : close the menu; true : not close the menu
				return false;
			}

			// Removes the row from the store and from the adapter's list, then redraws.
			private void delete(RecentMessage item) {
				// delete
				Utils.delete(item);
				recentMessageListAdapter.getList().remove(item);
				recentMessageListAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (User.get().isVisitor()) {
			LoginActivity.launch(getActivity(), false);
		} else {
			RecentMessage message = recentMessageListAdapter.getList().get(position);
			// When no contact matches and the message is with the server, an official contact is
			// created and stored so the chat can open. For any other unmatched row, nothing opens.
			Contact contact = contactDbHelper.query(message.getParticipantId());
			if (contact == null) {
				if (RecentMessage.contactedWithServer(message)) {
					contact = new Contact();
					contact.setNickname("官方小秘书");
					contact.setUserJid("100000@redrose");
					contactDbHelper.insertOrUpdate(contact);
				}
			}
			if (contact != null) {
				ChatActivity.launch(getActivity(), contact);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs the reload that update() deferred while the fragment was not added.
		if (needRefresh) {
			List<RecentMessage> list = queryRecentMessages();
			recentMessageListAdapter.setList(list);
			needRefresh = false;
		}
	}

	/**
	 * Notifies the adapter on the caller's thread; each merge in the listener calls it after
	 * changing the list.
	 */
	private void updateMessageListInUIThread() {
		recentMessageListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the registrations made in initData and onCreate.
		DaoFactory.removeListener(GDRecentMessage.class, messageSqlListener);
		User.get().deleteObserver(this);
	}

	@Override
	public void update(Observable observable, Object data) {
		try {
			// A reload needs the fragment to be added; otherwise it waits for onResume. Any
			// exception during the reload is caught and ignored.
			if (isAdded()) {
				List<RecentMessage> list = queryRecentMessages();
				recentMessageListAdapter.setList(list);
			} else {
				needRefresh = true;
			}
		} catch (Exception e) {

		}
	}
}
