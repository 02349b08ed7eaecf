/*
 * Wraps a Smack XMPP connection for an Android chat client: it connects and logs in, registers
 * accounts, queues outgoing packets, manages one-to-one chat sessions and group rooms, and edits a
 * server-side privacy list. Blocking work runs on dedicated threads (connect, reconnect, login and
 * register tasks, room operations, the packet sender) or on a cached thread pool. Results go back
 * to the Android main thread through one Handler, which also finishes a login by starting the
 * packet sender and notifying listeners. A single ReentrantLock serialises every task that
 * replaces, connects or authenticates the shared connection. The send queue outlives reconnects,
 * so packets queued while offline go out once authentication succeeds.
 */
package com.lanravio.sevenlover.xmpp;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanravio.framework.utils.Logger;
import com.lanravio.sevenlover.Constants;
import com.lanravio.sevenlover.db.provider.ChatMessage;
import com.lanravio.sevenlover.db.provider.Contact;
import com.lanravio.sevenlover.db.provider.ContactDbHelper;
import com.lanravio.sevenlover.db.provider.MessageDbHelper;
import com.lanravio.sevenlover.utils.Utils;
import com.lanravio.sevenlover.xmpp.packet.JoinRoom;
import com.lanravio.sevenlover.xmpp.packet.LeaveRoom;
import com.lanravio.sevenlover.xmpp.packet.MemberRoomQuery;
import com.lanravio.sevenlover.xmpp.packet.Ping;
import com.lanravio.sevenlover.xmpp.packet.RegisterExtend;
import com.lanravio.sevenlover.xmpp.provider.ArticleExtensionProvider;
import com.lanravio.sevenlover.xmpp.provider.FollowExtensionProvider;
import com.lanravio.sevenlover.xmpp.provider.MessageSenderExtensionProvider;
import com.lanravio.sevenlover.xmpp.provider.PostReplyExtensionProvider;
import com.lanravio.sevenlover.xmpp.provider.RegisterExtendProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.PrivacyList;
import org.jivesoftware.smack.PrivacyListManager;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PrivacyItem;
import org.jivesoftware.smack.packet.Registration;
import org.jivesoftware.smack.provider.PrivacyProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.PrivateDataManager;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.ChatStateExtension;
import org.jivesoftware.smackx.packet.OfflineMessageInfo;
import org.jivesoftware.smackx.packet.OfflineMessageRequest;
import org.jivesoftware.smackx.provider.AdHocCommandDataProvider;
import org.jivesoftware.smackx.bytestreams.socks5.provider.BytestreamsProvider;
import org.jivesoftware.smackx.provider.DataFormProvider;
import org.jivesoftware.smackx.provider.DiscoverInfoProvider;
import org.jivesoftware.smackx.provider.DiscoverItemsProvider;
import org.jivesoftware.smackx.bytestreams.ibb.provider.CloseIQProvider;
import org.jivesoftware.smackx.bytestreams.ibb.provider.DataPacketProvider;
import org.jivesoftware.smackx.bytestreams.ibb.provider.OpenIQProvider;
import org.jivesoftware.smackx.provider.MUCAdminProvider;
import org.jivesoftware.smackx.provider.MUCOwnerProvider;
import org.jivesoftware.smackx.provider.MUCUserProvider;
import org.jivesoftware.smackx.provider.StreamInitiationProvider;
import org.jivesoftware.smackx.provider.VCardProvider;
import org.jivesoftware.smackx.provider.XHTMLExtensionProvider;
import org.jivesoftware.smackx.search.UserSearch;

/**
 * Owns the single live XMPPConnection and every thread that touches it; callers get results
 * through XmppTaskHandler callbacks run on the main thread, never as return values.
 */
public class XmppClient {

    /**
     * Name of the one privacy list this class reads and writes; every privacy method looks entries
     * up only in the list with this name.
     */
    private static final String PRIVACY_LIST = "ROSE_PRIVACY_LIST";


    /**
     * Built once in the constructor and attached to each authenticated connection by
     * addMessageSendListener; it moves stored chat messages to SENT when Smack hands them to the
     * writer.
     */
    private PacketListener packetSendListener;


    /**
     * Fired on the main thread after ReconnectTask has swapped in a brand-new connection object,
     * so holders of the old one can re-attach.
     */
    public interface ConnectionResetListener {
        void onConnectionReset(XMPPConnection xmppConnection);
    }

    public interface ConnectionConnectedListener {
        void onConnectionConnected(XMPPConnection xmppConnection);
    }


    public interface AuthenticatedListener {
        void onAuthenticated(XMPPConnection xmppConnection);
    }

    public interface OnConnectionDisconnectedListener {
        void onConnectionDisconnected(XMPPConnection xmppConnection);
    }

    static {
        // Loading PrivacyListManager by name forces its static initializer to run before any
        // connection is created, so that PrivacyListManager.getInstanceFor can find a manager for
        // later connections.
        try {
            Class.forName("org.jivesoftware.smack.PrivacyListManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Held by LoginTask, ConnectTask, ReconnectTask and the disconnect thread for their whole run,
     * so only one of them at a time creates, connects, logs in or closes the connection field.
     */
    private Lock connectionLock = new ReentrantLock();
    /**
     * Monitor that PacketSendTask waits on while the connection is not authenticated;
     * resumeSendMessageTask calls notifyAll on it after each successful login.
     */
    private Object messageLock = new Object();
    /**
     * Shared by all instances; only numbers the chat-room pool threads, e.g. the third thread
     * created is named Xmpp-ChatRoom-3.
     */
    private static final AtomicInteger THEAD_CONTER = new AtomicInteger(0);
    /**
     * The what code of the Handler message posted after a login attempt succeeds; handleMessage in
     * init reacts to no other code.
     */
    private static final int LOGIN_SUCCESS = 1;
    private String username;
    private String password;
    private String host = Constants.XMPP_HOST;
    /**
     * Standard XMPP client port; used for both the main connection and the short-lived
     * registration connection.
     */
    private int port = 5222;
    /**
     * Rooms keyed by the room name passed to the room operations; an entry is added only after a
     * create, manage or join call succeeds.
     */
    private ConcurrentHashMap<String, ChatRoom> chatRooms = new ConcurrentHashMap<String, ChatRoom>();
    /**
     * Sessions keyed by the participant JID after complateUserJid has added a resource.
     */
    private ConcurrentHashMap<String, ChatSession> chatSessions = new ConcurrentHashMap<String, ChatSession>();
    private CopyOnWriteArraySet<ConnectionResetListener> connectionResetListeners;
    private CopyOnWriteArraySet<ConnectionConnectedListener> connectionConnectedListeners;
    private CopyOnWriteArraySet<AuthenticatedListener> authenticatedListeners;

    private CopyOnWriteArraySet<MessageSendListener> messageSendListeners = new CopyOnWriteArraySet<MessageSendListener>();

    private PersistentConnectionListener connectionListener;
    private XMPPConnection connection;
    private Handler mainThreadHandler;
    private KeepAliveThread keepAliveThread;
    /**
     * Bounded at 5000 packets; when full, sendMessage and sendIq drop the oldest packet rather
     * than block the caller.
     */
    private LinkedBlockingDeque<Packet> queue = new LinkedBlockingDeque<Packet>(5000);
    private ReconnectionThread reconnectionThread;


    /**
     * Pool threads are daemons, so pending room, privacy or leave-room work never keeps the
     * process alive.
     */
    private ThreadFactory threadFactory = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread th = new Thread(r, "Xmpp-ChatRoom-" + THEAD_CONTER.incrementAndGet());
            th.setDaemon(true);
            return th;
        }
    };

    /**
     * True from the start of disconnect() until the background close thread has cleared the
     * connection; read by other classes through isDisconnecting.
     */
    private volatile boolean disconnecting;
    /**
     * Cached pool: runs joinAvaiableRooms, leaveRoomPersistently and the privacy-list requests,
     * each on a reused or new daemon thread.
     */
    private Executor executor = Executors.newCachedThreadPool(threadFactory);
    private ConnectTask connectTask;
    private ReconnectTask reconnectTask;

    private LoginTask loginTask;

    private RegisterTask registerTask;

    /**
     * Registers parsers with the process-wide ProviderManager by element name and namespace, so
     * incoming XML is turned into the packet and extension classes the rest of the code casts to
     * or filters on.
     */
    private static void configure(ProviderManager pm) {

        // Replies in this namespace are parsed into RegisterExtend, which is the only result type
        // RegisterTask accepts as success.
        pm.addIQProvider("query", "im:extend:register", new RegisterExtendProvider());
        pm.addIQProvider("ping", "urn:xmpp:ping", new Ping.Provider());
        pm.addIQProvider("query", "http://jabber.org/protocol/disco#items", new DiscoverItemsProvider());
        pm.addIQProvider("query", "http://jabber.org/protocol/disco#info", new DiscoverInfoProvider());

        pm.addIQProvider("query", "http://jabber.org/protocol/disco#items", new DiscoverItemsProvider());
        pm.addIQProvider("query", "http://jabber.org/protocol/disco#info", new DiscoverInfoProvider());

        // Private Data Storage
        pm.addIQProvider("query", "jabber:iq:private", new PrivateDataManager.PrivateDataIQProvider());

        // User Search
        pm.addIQProvider("query", "jabber:iq:search", new UserSearch.Provider());

        // Privacy
        pm.addIQProvider("query", "jabber:iq:privacy", new PrivacyProvider());

        // Offline Message Requests
        pm.addIQProvider("offline", "http://jabber.org/protocol/offline", new OfflineMessageRequest.Provider());
        // Offline Message Indicator
        pm.addExtensionProvider("offline", "http://jabber.org/protocol/offline", new OfflineMessageInfo.Provider());

        // vCard
        pm.addIQProvider("vCard", "vcard-temp", new VCardProvider());

        // Stream initiation
        pm.addIQProvider("si", "http://jabber.org/protocol/si", new StreamInitiationProvider());

        // Bytestreams
        pm.addIQProvider("query", "http://jabber.org/protocol/bytestreams", new BytestreamsProvider());

        // IBB
        pm.addIQProvider("open", "http://jabber.org/protocol/ibb", new OpenIQProvider());
        pm.addIQProvider("close", "http://jabber.org/protocol/ibb", new CloseIQProvider());
        pm.addExtensionProvider("data", "http://jabber.org/protocol/ibb", new DataPacketProvider());

        // FormField
        pm.addExtensionProvider("x", "jabber:x:data", new DataFormProvider());

        pm.addExtensionProvider("html", "http://jabber.org/protocol/xhtml-im", new XHTMLExtensionProvider());

        // Ad-Hoc Command
        pm.addIQProvider("command", "http://jabber.org/protocol/commands", new AdHocCommandDataProvider());

        // chat status
        ChatStateExtension.Provider provider = new ChatStateExtension.Provider();
        // One ChatStateExtension provider instance serves all five chat-state elements; the
        // element name tells them apart.
        pm.addExtensionProvider("active", "http://jabber.org/protocol/chatstates", provider);
        pm.addExtensionProvider("composing", "http://jabber.org/protocol/chatstates", provider);
        pm.addExtensionProvider("paused", "http://jabber.org/protocol/chatstates", provider);
        pm.addExtensionProvider("inactive", "http://jabber.org/protocol/chatstates", provider);
        pm.addExtensionProvider("gone", "http://jabber.org/protocol/chatstates", provider);

        pm.addExtensionProvider("x", "http://jabber.org/protocol/muc#user", new MUCUserProvider());

        pm.addExtensionProvider("usr", "usr:info", new MessageSenderExtensionProvider());

        pm.addIQProvider("query", "http://jabber.org/protocol/muc#admin", new MUCAdminProvider());

        pm.addIQProvider("query", "http://jabber.org/protocol/muc#owner", new MUCOwnerProvider());

        // The join, leave and member-room query IQs use private namespaces; leaveRoomPersistently
        // relies on the LeaveRoom provider to filter its reply by class.
        pm.addIQProvider("query", "join:room", new JoinRoom.Provider());

        pm.addIQProvider("query", "leave:room", new LeaveRoom.Provider());

        pm.addIQProvider("query", "query:mem:rooms", new MemberRoomQuery.Provider());

        // Three different extensions share the element name query and differ only by namespace,
        // which is what the provider lookup keys on.
        pm.addExtensionProvider("query", "baby:attention", new FollowExtensionProvider());

        pm.addExtensionProvider("query", "baby:post_to", new PostReplyExtensionProvider());

        pm.addExtensionProvider("query", "baby:article", new ArticleExtensionProvider());

    }


    public XmppClient() {
        // Providers are registered before init creates the first connection, so packets arriving
        // on that connection are already parsed into the right classes.
        configure(ProviderManager.getInstance());
        // Sets the global reply timeout to 10000 ms; every nextResult wait in this class
        // (register, leave room) uses this value.
        SmackConfiguration.setPacketReplyTimeout(10000);

        // Smack 3.2.1 calls a sending listener once the packet is queued for the socket writer.
        packetSendListener = new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                Logger.i("packet send successful :" + packet.toXML());
                // The cast holds because addMessageSendListener registers this listener with a
                // Message-only type filter.
                Message msg = (Message) packet;
                // The packet ID is the key of the stored ChatMessage row, so a message must be
                // saved before it is queued for its status to change.
                ChatMessage message = MessageDbHelper.DEFAULT_HELPER.query(msg.getPacketID());
                if (message != null) {
                    message.setStatus(ChatMessage.Status.SENT);
                    MessageDbHelper.DEFAULT_HELPER.update(message);
                } else if (msg.getType() != Message.Type.groupchat) {
                    Logger.e("error,query message is null . message:" + msg.toXML());
                }
                // Listeners are notified even when no row was found, in which case they receive
                // null.
                notifyMessageSendSuccessful(message);
            }

            // Smack 3.2.1 has no failure callback, so nothing calls this.
            public void onPacketSendFailed(Packet packet) {
                Logger.i("packet send failed :" + packet.toXML());
                Message msg = (Message) packet;
                ChatMessage message = MessageDbHelper.DEFAULT_HELPER.query(msg.getPacketID());
                if (message != null) {
                    message.setStatus(ChatMessage.Status.FAILED);
                    MessageDbHelper.DEFAULT_HELPER.update(message);
                } else if (msg.getType() != Message.Type.groupchat) {
                    Logger.e("error,query message is null . message:" + msg.toXML());
                }
                notifyMessageSendFailed(message);
            }

        };

        init();
    }

    /**
     * Sets up the main-thread Handler, empty listener sets, the connection listener, the
     * notification manager and a fresh unconnected XMPPConnection; it replaces all of these, so
     * calling it again drops listeners registered earlier.
     */
    @SuppressLint("HandlerLeak")
    public void init() {
        // 初始化处理上线请求的Handler
        mainThreadHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

            @Override
            public boolean handleMessage(android.os.Message msg) {
                // Authentication is checked again here on the main thread, because the connection
                // can drop between the background post and this handling.
                if (msg.what == LOGIN_SUCCESS) {
                    if (isAuthenticated()) {
                        Logger.i("xmpp login successfuly");
                        // Without stored credentials the packet sender is neither started nor
                        // resumed, but authenticated listeners are still notified.
                        if (accountExist()) {
                            resumeSendMessageTask();
                            addMessageSendListener();
                        }
                        notifyAuthenticated(connection);
                    }
                }
                return false;
            }
        });

        connectionResetListeners = new CopyOnWriteArraySet<ConnectionResetListener>();
        connectionConnectedListeners = new CopyOnWriteArraySet<ConnectionConnectedListener>();
        authenticatedListeners = new CopyOnWriteArraySet<AuthenticatedListener>();
        // Both listener objects receive this client and are attached to each connection later, in
        // notifyConnctionConnected.
        connectionListener = new PersistentConnectionListener(this);
        notificationManager = new NotificationManager(this);
        // The connection is only created here; nothing connects until connect, login or a
        // reconnect task runs.
        connection = createXmppConnection();
    }

    private NotificationManager notificationManager;

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    /**
     * Moves a failure report onto the main thread; a null handler means the caller asked for no
     * result, so nothing is posted.
     */
    void notifyTaskFailedOnMainThread(final XmppTaskHandler<?> handler, final Exception e) {
        if (handler != null) {
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    handler.onTaskFailed(e);
                }
            });
        }
    }

    /**
     * Success counterpart of notifyTaskFailedOnMainThread; data is passed untyped, so its runtime
     * type must match the handler's type argument.
     */
    void notifyTaskSuccessOnMainThread(final XmppTaskHandler handler, final Object data) {
        if (handler != null) {
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    handler.onTaskSuccessed(data);
                }
            });
        }
    }

    /**
     * Logs in only when the connection is not authenticated yet, so a repeat call on a logged-in
     * connection does nothing and does not throw.
     */
    protected void login(XMPPConnection xmppConnection, String username, String password) throws XMPPException {
        try {
            if (!xmppConnection.isAuthenticated()) {
                //first login
                xmppConnection.login(username, password);
            }
        } catch (XMPPException e) {
            e.printStackTrace();
            //if the server did not respond, reconnect and try again
            if (ifNoResponseFromServer(e)) {
                xmppConnection.disconnect();
                xmppConnection.connect();
                xmppConnection.login(username, password);
            } else {
                throw e;
            }
        }
    }

    /**
     * Checks the client's connection field rather than a connection argument, and compares the
     * exception message as an exact string.
     */
    private boolean ifNoResponseFromServer(XMPPException e) {
        return connection.isConnected() &&  "No response from the server.".equals(e.getMessage());
    }

    /**
     * Base for the register and login threads; it only carries the credentials and the handler
     * that receives the outcome.
     */
    private class AuthThread extends Thread {
        protected String username;
        protected String password;
        protected XmppTaskHandler<Packet> taskResultListener;

        public AuthThread(String username, String password, XmppTaskHandler<Packet> taskResultListener) {
            this.username = username;
            this.password = password;
            this.taskResultListener = taskResultListener;
        }
    }

    /**
     * Registers a new account over a separate, short-lived connection, so it can run while the
     * main connection is down or logged in as someone else.
     */
    public class RegisterTask extends AuthThread {
        public RegisterTask(String username, String password, XmppTaskHandler<Packet> taskResultListener) {
            super(username, password, taskResultListener);
            setDaemon(true);
        }

        @Override
        public void run() {
            super.run();
            XMPPConnection regiesterConnection = null;
            try {
                // SASL is turned off for the registration connection, matching the settings used
                // for the main connection.
                ConnectionConfiguration configuration = new ConnectionConfiguration(host, port, Constants.XMPP_SERVER_NAME);
                configuration.setSASLAuthenticationEnabled(false);
                regiesterConnection = new XMPPConnection(configuration);
                regiesterConnection.connect();
                Registration reg = new Registration();
                reg.setType(IQ.Type.SET);
                reg.setTo(regiesterConnection.getServiceName());
                // The account fields travel as registration attributes; the attribute map must be
                // set before the two put calls below, or getAttributes has nothing to fill.
                reg.setAttributes(new HashMap<String, String>());
                reg.getAttributes().put("username", username);
                reg.getAttributes().put("password", password);
                // The collector is created before the packet is sent and matches only an IQ with
                // the request's packet ID, so the reply cannot be missed or confused with another
                // IQ.
                PacketFilter filter = new AndFilter(new PacketIDFilter(reg.getPacketID()),
                        new PacketTypeFilter(IQ.class));
                PacketCollector collector = regiesterConnection.createPacketCollector(filter);

                Logger.i("req:" + reg.toXML());
                regiesterConnection.sendPacket(reg);
                // Waits at most the global reply timeout (10 s as set in the constructor); a null
                // result means no reply arrived in time.
                IQ result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                collector.cancel();
                if (result == null) {
                    throw new XMPPException("No response from server.");
                } else if (result.getType() == IQ.Type.ERROR) {
                    // An error reply is only turned into a result when its text contains 409; for
                    // example a taken name yields a RegisterExtend with conflict set, the server's
                    // username, the requested username as user id, the union id, and complete set
                    // when is_up is "1".
                    if (result.getError().toString().contains("409")) {
                        Registration registration = (Registration) result;
                        String user = registration.getAttributes().get("username");
                        String unionId = registration.getAttributes().get("union_id");
                        String isUp = registration.getAttributes().get("is_up");
                        RegisterExtend extend = new RegisterExtend();
                        extend.setFrom(registration.getFrom());
                        extend.setTo(registration.getTo());
                        extend.setConflict(true);
                        extend.setUsername(user);
                        extend.setUserId(username);
                        extend.setUnion_id(unionId);
                        // When is_up is absent the complete flag is left at its default.
                        if (isUp != null) {
                            extend.setComplate("1".equals(isUp));
                        }
                        result = extend;
                    } else {
                        throw new XMPPException(result.getError());
                    }
                }
                // Any other reply type, including a plain Registration success that was not parsed
                // as RegisterExtend, is reported as a failure.
                if (result instanceof RegisterExtend) {
                    notifyTaskSuccessOnMainThread(taskResultListener, result);
                } else {
                    Logger.i(" result:" + result.toXML());
                    throw new XMPPException("result type is not correct!");
                }
            } catch (Exception e) {
                e.printStackTrace();
                notifyTaskFailedOnMainThread(taskResultListener, e);
            } finally {
                // The registration connection is always closed, whether registration succeeded,
                // conflicted or threw.
                if (regiesterConnection != null) {
                    regiesterConnection.disconnect();
                }
            }
        }
    }

    /**
     * Connects if needed and logs the main connection in with new credentials, holding
     * connectionLock for the whole attempt.
     */
    private class LoginTask extends AuthThread {


        /**
         * When true, an already authenticated session is closed first so the new credentials are
         * used on a fresh login.
         */
        private boolean relogin = false;

        public LoginTask(String username, String password, XmppTaskHandler<Packet> taskResultListener) {
            super(username, password, taskResultListener);
        }


        public void setRelogin(boolean relogin) {
            this.relogin = relogin;
        }

        @Override
        public void run() {
            // The lock is taken before the interrupt check, so a task interrupted by disconnect or
            // reconnect while waiting for the lock returns without touching the connection.
            connectionLock.lock();
            try {
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                if (connection == null) {
                    connection = createXmppConnection();
                }
                // The existing comment explains the second disconnect; together these steps leave
                // the connection disconnected before it reconnects.
                if (relogin) {
                    //disconnect the exsited connection
                    if (connection.isAuthenticated()) {
                        connection.disconnect();
                    }
                    // Smack 3.2.1: only disconnect() stops connect() from logging in with the old account.
                    if (!connection.isConnected()) connection.disconnect();
                }

                // Connected listeners and the keep-alive thread are set up only when this task
                // itself opened the socket.
                if (!connection.isConnected()) {
                    connection.connect();
                    notifyConnctionConnected(connection);
                }
                login(connection, username, password);
                // Posts LOGIN_SUCCESS so the main-thread Handler resumes the packet sender and
                // notifies authenticated listeners, then reports success to this task's handler.
                mainThreadHandler.obtainMessage(LOGIN_SUCCESS).sendToTarget();
                notifyTaskSuccessOnMainThread(taskResultListener, null);
                Logger.i("xmpp login successfully.");
            } catch (Exception e) {
                Logger.i("xmpp login failed.");
                e.printStackTrace();
                // An interrupted task was stopped on purpose, so only an uninterrupted failure
                // hands over to the reconnection thread; the handler hears of the failure either
                // way.
                if (!Thread.currentThread().isInterrupted()) {
                    startReconnectionThread();
                }
                notifyTaskFailedOnMainThread(taskResultListener, e);
            } finally {
                connectionLock.unlock();
            }
        }
    }

    /**
     * Allows one registration at a time; a second call while the first thread is alive fails at
     * once on the caller's thread.
     */
    public void register(String username, String password, XmppTaskHandler<Packet> listener) {
        if (registerTask != null && registerTask.isAlive()) {
            listener.onTaskFailed(new IllegalStateException("Same task already running."));
        } else {
            registerTask = new RegisterTask(username, password, listener);
            registerTask.start();
        }
    }

    /**
     * Stores the credentials before deciding what to do, so loginAutomatically and every later
     * reconnect use them even when no login task is started.
     */
    public void login(String username, String password, XmppTaskHandler<Packet> listener) {
        // Throws NullPointerException if username or password is null, since equals is called on
        // the arguments.
        boolean userEqual = username.equals(this.username) && password.equals(this.password);
        this.username = username;
        this.password = password;
        // The condition reduces to connected and authenticated; for example same credentials on a
        // connected but unauthenticated connection fall through to a new login task.
        if (userEqual && connection != null && connection.isConnected()&&
                !(connection.isConnected() && !connection.isAuthenticated())) {
            // 若是在连接状态，且不是认证状态，则需要登录
            Logger.i("Already logged in server.");
            if (listener != null) {
                listener.onTaskSuccessed(null);
            }
        } else {
            // Only one login task runs at a time; an overlapping request fails with
            // IllegalStateException on the caller's thread when it has a handler.
            if (loginTask != null && loginTask.isAlive()) {
                if (listener != null)
                    listener.onTaskFailed(new IllegalStateException("Same task already running."));
            } else {
                loginTask = new LoginTask(username, password, listener);
                loginTask.setRelogin(true);
                loginTask.start();
            }
        }
    }

    /**
     * Logs in with the stored credentials and no handler, so the outcome is seen only through the
     * authenticated listeners and the reconnection thread.
     */
    public void loginAutomatically() {
        if (accountExist()) {
            login(username, password, null);
        } else {
            Logger.e("error occur when auto login username=" + username + ",password=" + password);
        }
    }

    /**
     * True once both credentials are stored; loginOut clears them, which stops the connect and
     * reconnect tasks from logging in.
     */
    private boolean accountExist() {
        return username != null && password != null;
    }

    /**
     * Runs listeners on the main thread; the set is copy-on-write, so listeners may add or remove
     * themselves during the loop.
     */
    private void notifyMessageSendSuccessful(final ChatMessage message) {
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                for (MessageSendListener listener : messageSendListeners) {
                    listener.onMessageSendSuccessful(message);
                }
            }
        });
    }

    private void notifyMessageSendFailed(final ChatMessage message) {
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                for (MessageSendListener listener : messageSendListeners) {
                    listener.onMessageSendFailed(message);
                }
            }
        });
    }

    /**
     * Called after every successful login, because a reconnect may have swapped in a new
     * connection that lacks the listener.
     */
    private void addMessageSendListener() {
        try {
            // Only Message packets reach packetSendListener, whose cast depends on this filter.
            connection.addPacketSendingListener(packetSendListener, new PacketTypeFilter(Message.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public registration point for outside listeners of send results; separate from the
     * connection-level packetSendListener.
     */
    public void addMessagewSendListener(MessageSendListener listener) {
        messageSendListeners.add(listener);
    }

    public void removeMessageSendListner(MessageSendListener listener) {
        messageSendListeners.remove(listener);
    }

    /**
     * Wakes a sender that is waiting for authentication, or starts a new daemon sender if none is
     * alive, so at most one sender drains the queue at a time.
     */
    private void resumeSendMessageTask() {
        if (messageSendTask != null && messageSendTask.isAlive()) {
            synchronized (messageLock) {
                Logger.i("resume message send task message because connection is reconnected");
                messageLock.notifyAll();
            }
        } else {
            messageSendTask = new PacketSendTask();
            messageSendTask.setDaemon(true);
            messageSendTask.start();
        }
    }


    private PacketSendTask messageSendTask;

    /**
     * Single consumer of the send queue: it pauses while the connection is down and sends packets
     * in queue order once it is authenticated.
     */
    class PacketSendTask extends Thread {

        @Override
        public void run() {
            while (!isInterrupted()) {
                // The check runs before each take, so the sender stops on the next packet after
                // the connection drops and waits for resumeSendMessageTask.
                if (!isConnected() || !isAuthenticated()) {
                    synchronized (messageLock) {
                        Logger.i(" message send task is paused because connection not authenticated");
                        try {
                            // Woken only by notifyAll from resumeSendMessageTask; after waking the
                            // loop goes straight on to take the next packet.
                            messageLock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // Catching InterruptedException clears the interrupt flag, so
                            // interrupt() sets it again and the check right after always returns,
                            // ending the thread.
                            interrupt();
                            if (isInterrupted()) {
                                return;
                            }
                        }
                    }
                }
                try {
                    // Blocks until a packet is queued; loginOut interrupts this wait to stop the
                    // sender.
                    Packet packet = queue.take();
                    try {
                        connection.sendPacket(packet);
                    } catch (IllegalStateException e) {
                        Logger.e("send failed because not connected to server...");
                        // Smack throws IllegalStateException when the socket is not connected, so
                        // the packet goes back to the head of the queue and keeps its place ahead
                        // of newer packets.
                        queue.offerFirst(packet);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Same re-interrupt as above, so an interrupt during take also ends the loop.
                    interrupt();
                    if (isInterrupted()) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Never blocks: with 5000 packets queued, offer fails, remove drops the oldest packet, and the
     * loop retries until the new message fits.
     */
    public void sendMessage(Message message) {
        while (!queue.offer(message)) {
            queue.remove();
        }
    }

    public void sendIq(IQ iq) {
        while (!queue.offer(iq)) {
            queue.remove();
        }
    }

    /**
     * Uses the queue's equals check, so it finds only packets still waiting to be sent, not ones
     * already handed to the connection.
     */
    public boolean contaionsInMessageQueue(Message message) {
        return queue.contains(message);
    }

    public boolean isConnected() {
        return connection != null && connection.isConnected();
    }

    public boolean isAuthenticated() {
        return connection != null && connection.isAuthenticated();
    }

    /**
     * Returns the one session per participant; the JID gets a resource first, so bare and full
     * forms of the same user map to one key.
     */
    public ChatSession openChat(String participant) {
        participant = complateUserJid(participant, true);
        ChatSession chatSession;
        // The check and put are separate steps, so two threads opening the same participant at
        // once can each create a session; the later put replaces the earlier.
        if (!chatSessions.containsKey(participant)) {
            chatSession = new PersistenceChatSession(this, participant);
            chatSessions.put(participant, chatSession);
        } else {
            chatSession = getExistChat(participant);
        }
        return chatSession;
    }

    private void checkAuthorized() {
        if (!isAuthenticated()) {
            throw new IllegalStateException("user not authorized");
        }
    }

    /**
     * Shared JID completion helper; addResouce decides whether a resource part is appended.
     */
    String complateUserJid(String userJid, boolean addResouce) {
        return Utils.complateUserJid(userJid, addResouce);
    }

    /**
     * Does not complete the JID, so callers must pass the same completed form that openChat
     * stored.
     */
    public ChatSession getExistChat(String participant) {
        return chatSessions.get(participant);
    }

    /**
     * Detaches the session's listener before dropping it from the map, so a closed session stops
     * receiving messages.
     */
    void closeChat(ChatSession chatSession) {
        chatSession.removeMessageListener();
        chatSessions.remove(chatSession.getParticipant());
    }

    /**
     * Every new connection uses the same settings: Smack's own reconnection is off, leaving
     * reconnects to this class's tasks and ReconnectionThread.
     */
    private XMPPConnection createXmppConnection() {
        Logger.e("create new xmpp connection...");
        ConnectionConfiguration configuration = new ConnectionConfiguration(host, port, Constants.XMPP_SERVER_NAME);
        configuration.setReconnectionAllowed(false);
        // Authentication runs without SASL and the stream without TLS; RegisterTask's connection
        // also disables SASL.
        configuration.setSASLAuthenticationEnabled(false);
        configuration.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        return new XMPPConnection(configuration);
    }

    /**
     * Only removes the map entry; the room object's own leave is done by its caller.
     */
    void leaveRoom(ChatRoom chatRoom) {
        Logger.i("chat rooms :" + chatRooms.size());
        chatRooms.remove(chatRoom.getRoomName());
        Logger.i("chat rooms :" + chatRooms.size());
    }

    /**
     * Leaves the room locally at once, then asks the server to drop the membership with a
     * LeaveRoom IQ on the pool, reporting to the handler on the main thread.
     */
    public void leaveRoomPersistently(final String roomJid, final XmppTaskHandler<Void> taskHandler) {
        if (!isAuthenticated()) {
            notifyTaskFailedOnMainThread(taskHandler, new IllegalStateException("Not connected to server."));
        } else {
            try {
                // A failure of the local leave is swallowed, so the server request is still sent.
                if (chatRooms.containsKey(roomJid)) {
                    chatRooms.get(roomJid).leave();
                }

            } catch (Exception e) {
            }
            // The blocking wait for the reply runs on the pool so the caller's thread is never
            // held for the reply timeout.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        //1.创建一个包收集器
                        PacketCollector packetCollector = connection.createPacketCollector(new PacketTypeFilter(LeaveRoom.class));
                        //2.发送请求
                        LeaveRoom leaveRoom = new LeaveRoom();
                        leaveRoom.setName(roomJid);
                        connection.sendPacket(leaveRoom);
                        //3.从收集器中获取返回结果
                        LeaveRoom result = (LeaveRoom) packetCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                        //4.关闭收集器
                        packetCollector.cancel();
                        //5.评估结果
                        if (result != null && roomJid.equals(result.getName())) {
                            notifyTaskSuccessOnMainThread(taskHandler, null);
                        } else {
                            notifyTaskFailedOnMainThread(taskHandler, new XMPPException("No response or error response from server."));
                        }
                    } catch (Exception e) {
                        notifyTaskFailedOnMainThread(taskHandler, e);
                    }
                }
            });
        }
    }


    public String complateRoomJid(String roomName) {
        return roomName == null || roomName.contains("@") ? roomName :
                roomName + "@conference." + getServiceName();
    }

    /**
     * Throws IllegalStateException from checkAuthorized when not logged in; a room already joined
     * or created is returned at once on the caller's thread without a server round trip.
     */
    public void joinRoom(String nickname, String roomJid, XmppTaskHandler<ChatRoom> roomHandler) {
        checkAuthorized();
        try {
            ChatRoom existRoom = chatRooms.get(roomJid);
            if (existRoom != null) {
                // A stored room in any other state is left first and then joined again from
                // scratch.
                if (existRoom.isJoined() || existRoom.isCreated()) {
                    roomHandler.onTaskSuccessed(existRoom);
                    return;
                } else {
                    existRoom.leave();
                }
            }
            // Only one room operation thread runs at a time; while one is alive this call starts
            // nothing and the handler receives no callback.
            if (roomOperationThread == null || !roomOperationThread.isAlive()) {
                roomOperationThread = new RoomOperationThread(nickname, roomJid, null, RoomOperationThread.OP_JOIN, roomHandler);
                roomOperationThread.start();
            }
        } catch (Exception e) {
            roomHandler.onTaskFailed(e);
        }
    }

    /**
     * Like joinRoom, but a stored room counts as ready only when visited, and the join is not
     * recorded persistently.
     */
    public void visitRoom(String nickname, String roomJid, XmppTaskHandler<ChatRoom> roomHandler) {
        checkAuthorized();
        try {
            ChatRoom existRoom = chatRooms.get(roomJid);
            if (existRoom != null) {
                if (existRoom.isVisited()) {
                    roomHandler.onTaskSuccessed(existRoom);
                    return;
                } else {
                    existRoom.leave();
                }
            }
            if (roomOperationThread == null || !roomOperationThread.isAlive()) {
                roomOperationThread = new RoomOperationThread(nickname, roomJid, null, RoomOperationThread.OP_VISIT, roomHandler);
                roomOperationThread.start();
            }
        } catch (Exception e) {
            roomHandler.onTaskFailed(e);
        }
    }

    /**
     * Like joinRoom, but a stored room counts as ready only when managed, and the thread calls
     * manager on the new room.
     */
    public void managerRoom(String nickname, String roomJid, XmppTaskHandler<ChatRoom> roomHandler) {
        checkAuthorized();
        try {
            ChatRoom existRoom = chatRooms.get(roomJid);
            if (existRoom != null) {
                if (existRoom.isManagered()) {
                    roomHandler.onTaskSuccessed(existRoom);
                    return;
                } else {
                    existRoom.leave();
                }
            }
            if (roomOperationThread == null || !roomOperationThread.isAlive()) {
                roomOperationThread = new RoomOperationThread(nickname, roomJid, null, RoomOperationThread.OP_MANAGER, roomHandler);
                roomOperationThread.start();
            }
        } catch (Exception e) {
            roomHandler.onTaskFailed(e);
        }
    }


    /**
     * Creates a room with a description; there is no check for an existing room, and the
     * busy-thread rule of the other room operations applies.
     */
    public void createRoom(String nickname, String roomJid, String roomDescription, XmppTaskHandler<ChatRoom> roomHandler) {
        checkAuthorized();
        if (roomOperationThread == null || !roomOperationThread.isAlive()) {
            roomOperationThread = new RoomOperationThread(nickname, roomJid, roomDescription, RoomOperationThread.OP_CREATE, roomHandler);
            roomOperationThread.start();
        }
    }

    /**
     * Lookup uses the exact name that was passed to the room operation that stored the room.
     */
    public ChatRoom getChatRoom(String roomJid) {
        return chatRooms.get(roomJid);
    }

    public Collection<ChatRoom> getChatRooms() {
        return chatRooms.values();
    }

    private RoomOperationThread roomOperationThread;

    /**
     * Does the blocking work of a single room operation on its own thread, stores the room on
     * success and reports on the main thread.
     */
    private class RoomOperationThread extends Thread {

        /**
         * Operation codes: join and visit share the join path below, and only join also records
         * the membership persistently.
         */
        public static final int OP_JOIN = 0;
        public static final int OP_CREATE = 1;
        public static final int OP_VISIT = 2;
        public static final int OP_MANAGER = 3;
        private String nickname;
        private String roomName;
        private String roomDescription;
        private int operationType;
        private XmppTaskHandler<ChatRoom> roomHandler;

        public RoomOperationThread(String nickname, String roomName, String roomDescription, int operationType, XmppTaskHandler<ChatRoom> roomHandler) {
            this.nickname = nickname;
            this.roomName = roomName;
            this.roomDescription = roomDescription;
            this.operationType = operationType;
            this.roomHandler = roomHandler;
        }

        @Override
        public void run() {
            // Authentication is checked again because the connection may have dropped since the
            // caller checked.
            if (!isAuthenticated()) {
                notifyTaskFailedOnMainThread(roomHandler, new IllegalStateException("user not login"));
            } else {
                // A new ChatRoom is always built, so a room that was left earlier is replaced by a
                // fresh object on success.
                ChatRoom chatRoom = new ChatRoom(XmppClient.this, nickname, roomName);
                if (operationType == OP_CREATE) {
                    try {
                        chatRoom.create(roomDescription);
                        chatRooms.put(roomName, chatRoom);
                        notifyTaskSuccessOnMainThread(roomHandler, chatRoom);
                    } catch (Exception e) {
                        e.printStackTrace();
                        notifyTaskFailedOnMainThread(roomHandler, e);
                    }
                } else if (operationType == OP_MANAGER) {
                    try {
                        chatRoom.manager();
                        chatRooms.put(roomName, chatRoom);
                        notifyTaskSuccessOnMainThread(roomHandler, chatRoom);
                    } catch (XMPPException e) {
                        notifyTaskFailedOnMainThread(roomHandler, e);
                        e.printStackTrace();
                    }
                } else {//join
                    try {
                        chatRoom.join();
                        // A failed persistent join is only logged; the room still counts as joined
                        // and is stored.
                        if (operationType != OP_VISIT) {
                            try {
                                chatRoom.joinedPersistently(roomName);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The room is stored only after join succeeded, so joinAvaiableRooms later
                        // retries only rooms that were joined at least once.
                        chatRooms.put(roomName, chatRoom);
                        notifyTaskSuccessOnMainThread(roomHandler, chatRoom);
                    } catch (Exception e) {
                        notifyTaskFailedOnMainThread(roomHandler, e);
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Result callback for asynchronous operations; methods in this class post both calls to the
     * main thread except where a call fails or succeeds immediately on the caller's thread.
     */
    public interface XmppTaskHandler<T> {

        void onTaskFailed(Exception e);

        void onTaskSuccessed(T data);
    }

    /**
     * Listeners run later on the main thread, but leaveRooms runs right away on the calling
     * thread.
     */
    private void notifyConnectionReseted(final XMPPConnection connection) {
        if (connection != null) {
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (ConnectionResetListener connectionResetListener : connectionResetListeners) {
                        connectionResetListener.onConnectionReset(connection);
                    }
                }
            });
        }
        // Every stored room is left because its state belonged to the replaced connection; the
        // entries stay in the map so joinAvaiableRooms can rejoin them.
        leaveRooms();
    }

    /**
     * Calls leave on every stored room without removing the entries from the map.
     */
    private void leaveRooms() {
        for (ChatRoom chatRoom : chatRooms.values()) {
            chatRoom.leave();
        }
    }

    private void notifyAuthenticated(final XMPPConnection connection) {
        if (connection != null) {
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (AuthenticatedListener authenticatedListener : authenticatedListeners) {
                        authenticatedListener.onAuthenticated(connection);
                    }
                }
            });
        }
    }

    /**
     * Runs after each fresh connect: the posted part starts keep-alive and attaches listeners on
     * the main thread, while rejoining rooms and the invitation listener are set up at once on the
     * calling thread.
     */
    private void notifyConnctionConnected(final XMPPConnection connection) {
        mainThreadHandler.post(new Runnable() {

            @Override
            public void run() {
                // At most one keep-alive thread is kept running across reconnects.
                if (keepAliveThread == null || !keepAliveThread.isAlive()) {
                    keepAliveThread = new KeepAliveThread(XmppClient.this);
                    keepAliveThread.start();
                }
                try {
                    // Both listeners are attached to this connection object only; each new
                    // connection from ReconnectTask gets them again through this method.
                    connection.addConnectionListener(connectionListener);
                    // No filter is given, so the notification manager sees incoming packets of
                    // every type.
                    connection.addPacketListener(notificationManager, null);
                    for (ConnectionConnectedListener connectionConnectedListener : connectionConnectedListeners) {
                        connectionConnectedListener.onConnectionConnected(connection);
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }

            }
        });
        // Rooms are rejoined on the pool as soon as the socket is up, which is before LoginTask or
        // the other tasks have logged in.
        if (isConnected()) {
            joinAvaiableRooms();
        }

        //监听群聊邀请
        try {
            // A new invitation listener is added on every connect; on an invitation the room is
            // only looked up with RoomUtils, and its failure is logged.
            MultiUserChat.addInvitationListener(connection, new InvitationListener() {
                @Override
                public void invitationReceived(Connection conn, String room, String inviter, String reason, String password, Message message) {
                    Logger.i("收到群聊邀请");
                    try {
                        RoomUtils.findRoomById(connection, room);
                    } catch (XMPPException e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }


    /**
     * Each room is joined in turn on one pool thread; a failure on one room is logged and the loop
     * moves on to the next.
     */
    private void joinAvaiableRooms() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (ChatRoom room : chatRooms.values()) {
                    try {
                        room.join();
                    } catch (XMPPException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Attaches directly to the current connection; a listener added here is not moved to a
     * connection that ReconnectTask creates later.
     */
    void addPacketListener(PacketListener packetListener, PacketFilter packetFilter) {
        connection.addPacketListener(packetListener, packetFilter);
    }

    void addConnectionListener(ConnectionListener connectionListener) {
        connection.addConnectionListener(connectionListener);
    }

    /**
     * Returns the current connection object, which can be replaced by ReconnectTask or set to null
     * by disconnect.
     */
    XMPPConnection getConnection() {
        return connection;
    }


    /**
     * Connects and, when credentials are stored, logs in, without touching a connection that is
     * already up.
     */
    private class ConnectTask extends Thread {

        @Override
        public void run() {
            connectionLock.lock();
            try {
                // Already connected means nothing to do; an interrupt from disconnect or reconnect
                // ends the task before it does any work.
                if (isConnected() || Thread.currentThread().isInterrupted()) {
                    return;
                }
                if (connection == null) {
                    connection = createXmppConnection();
                }
                if (!connection.isConnected()) {
                    connection.connect();
                    notifyConnctionConnected(connection);
                }
                // An unauthenticated connection with no stored account stays connected but logged
                // out, and no LOGIN_SUCCESS is posted.
                if (!connection.isAuthenticated()) {
                    if(accountExist()){
                        login(connection, username, password);
                        mainThreadHandler.obtainMessage(LOGIN_SUCCESS).sendToTarget();
                    }
                } else {
                    mainThreadHandler.obtainMessage(LOGIN_SUCCESS).sendToTarget();
                }

            } catch (Exception e) {
                e.printStackTrace();
                if (!Thread.currentThread().isInterrupted()) {
                    startReconnectionThread();
                }
            } finally {
                connectionLock.unlock();
            }
        }

    }


    /**
     * Reconnects under connectionLock; a live connection is replaced by a new object, while a
     * dropped one is reconnected in place.
     */
    private class ReconnectTask extends Thread {

        public ReconnectTask(boolean daemon) {
            // Maximum priority lets reconnection run ahead of other app threads; the daemon
            // argument is not applied here.
            setPriority(MAX_PRIORITY);
        }

        @Override
        public void run() {
            connectionLock.lock();
            try {
                if (connection == null) {
                    return;
                }
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                // Being connected here means the link is thought stale, so a fresh connection
                // object is created instead of reusing it.
                if (isConnected()) {
                    // The field points at the new connection before the old one is closed, so
                    // other threads already see the replacement.
                    final XMPPConnection deprecatedConnection = connection;
                    connection = createXmppConnection();
                    // The old connection is closed on its own thread so a slow disconnect does not
                    // delay the new connect, which still holds the lock.
                    new Thread() {
                        public void run() {
                            try {
                                // The persistent listener is removed first so it does not react to
                                // this intended close of the old connection.
                                deprecatedConnection.removeConnectionListener(connectionListener);
                                deprecatedConnection.disconnect();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                    connection.connect();
                    Logger.e("--------------------------connection reseted--------------------------");
                    notifyConnectionReseted(connection);
                } else if (!connection.isConnected()) {
                    connection.connect();
                }
                // Called in both branches, so keep-alive, listeners, room rejoin and the
                // invitation listener are set up for whatever connection is now current.
                notifyConnctionConnected(connection);

                // Same login rule as ConnectTask: log in only with stored credentials, and post
                // LOGIN_SUCCESS when already authenticated.
                if (!connection.isAuthenticated()) {
                    if(accountExist()){
                        login(connection, username, password);
                        mainThreadHandler.obtainMessage(LOGIN_SUCCESS).sendToTarget();
                    }
                } else {
                    mainThreadHandler.obtainMessage(LOGIN_SUCCESS).sendToTarget();
                }

            } catch (Exception e) {
                e.printStackTrace();
                if (!Thread.currentThread().isInterrupted()) {
                    startReconnectionThread();
                }
            } finally {
                connectionLock.unlock();
            }
        }


    }

    /**
     * Starts a ConnectTask only when the connection is down and neither a login nor a connect task
     * is running, so repeated calls do not pile up threads.
     */
    public void connect() {
        if ((connection == null || !connection.isConnected()) && !isLoginTaskAlive()
                && (connectTask == null || !connectTask.isAlive())) {
            connectTask = new ConnectTask();
            connectTask.start();
        }
    }

    /**
     * Interrupting a waiting connect or login task makes it return as soon as it gets the lock, so
     * the reconnect task takes over the connection.
     */
    public void reconnect() {
        if (isConnectTaskAlive()) {
            connectTask.interrupt();
        }
        if (isLoginTaskAlive()) {
            loginTask.interrupt();
        }

        if (reconnectTask == null || !reconnectTask.isAlive()) {
            reconnectTask = new ReconnectTask(true);
            reconnectTask.start();
        }
    }

    public boolean isDisconnecting() {
        return disconnecting;
    }

    /**
     * Stops every connection thread and closes the socket; the close itself runs on a background
     * thread after the other tasks have finished.
     */
    public void disconnect() {
        // Set before anything is interrupted so other code sees the shutdown from its first step.
        disconnecting = true;
        if (isConnectTaskAlive()) {
            connectTask.interrupt();
        }
        if (isLoginTaskAlive()) {
            loginTask.interrupt();
        }

        if (isReconnectTaskAlive()) {
            reconnectTask.interrupt();
        }
        if (isKeepAliveThreadAlive()) {
            keepAliveThread.interrupt();
        }
        if (isReconnectThreadAlive()) {
            reconnectionThread.interrupt();
        }
        // The close thread starts only when the connection is up; otherwise the connection object
        // is kept.
        if (connection != null && connection.isConnected()) {
            Thread disconnectTask = new Thread() {
                public void run() {
                    super.run();
                    // Each still-running task is joined in turn, so none can reconnect or log in
                    // after the socket is closed.
                    if (isConnectTaskAlive()) {
                        try {
                            Logger.e("connectTask join now. ");
                            connectTask.join();
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }
                    if (isLoginTaskAlive()) {
                        Logger.e("loginTask join now. ");
                        try {
                            loginTask.join();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (isReconnectTaskAlive()) {
                        Logger.e("reconnectTask join now. ");
                        try {
                            reconnectTask.join();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    Logger.e("all threads stopped,close connection now. ");
                    // The lock also keeps a task that starts later from using the connection while
                    // it is being closed and cleared.
                    connectionLock.lock();
                    try {
                        // Disconnect is repeated until the connection reports it is no longer
                        // connected, and errors along the way are ignored.
                        while (connection.isConnected()) {
                            try {
                                connection.disconnect();
                            } catch (Exception e) {
                            }
                        }
                        // Clearing the field makes connect and the tasks build a fresh connection
                        // through createXmppConnection next time.
                        connection = null;
                        Logger.e("disconnect successfully. ");
                        disconnecting = false;
                    } catch (Exception e) {
                    } finally {
                        connectionLock.unlock();
                    }
                }

            };
            disconnectTask.start();
        }
    }

    private boolean isReconnectThreadAlive() {
        return reconnectionThread != null && reconnectionThread.isAlive();
    }

    private boolean isKeepAliveThreadAlive() {
        return keepAliveThread != null && keepAliveThread.isAlive();
    }

    /**
     * The alive helpers log the thread state on each check and treat a null thread as not running.
     */
    private boolean isReconnectTaskAlive() {
        if (reconnectTask != null) {
            Logger.i(" is reconnectTask alive?" + reconnectTask.isAlive());
        }
        return reconnectTask != null && reconnectTask.isAlive();
    }

    private boolean isLoginTaskAlive() {
        if (loginTask != null) {
            Logger.i(" is loginTask alive?" + loginTask.isAlive());
        }
        return loginTask != null && loginTask.isAlive();
    }

    private boolean isConnectTaskAlive() {
        if (connectTask != null) {
            Logger.i(" is connectTask alive?" + connectTask.isAlive());
        }
        return connectTask != null && connectTask.isAlive();
    }


    /**
     * Disconnects, forgets the credentials, stops the packet sender and drops all sessions, rooms
     * and queued packets, so nothing from the old account is sent or rejoined later.
     */
    public void loginOut() {
        disconnect();
        username = null;
        password = null;
        if (messageSendTask != null && messageSendTask.isAlive()) {
            messageSendTask.interrupt();
            messageSendTask = null;
        }
        // The local variable holds a view of the map's values, so clearing it below empties the
        // session map itself.
        Collection<ChatSession> chatSessions = this.chatSessions.values();
        for (ChatSession chatSession : chatSessions) {
            chatSession.close();
        }
        // Clearing a ConcurrentHashMap values view removes the entries from the map.
        chatSessions.clear();
        Collection<ChatRoom> chatRooms = this.chatRooms.values();
        // Rooms are left before the map is emptied so each room gets its leave call.
        leaveRooms();
        chatRooms.clear();
        queue.clear();
    }


    /**
     * Synchronized so concurrent failures in the login, connect and reconnect tasks start at most
     * one reconnection thread.
     */
    public synchronized void startReconnectionThread() {
        if (reconnectionThread != null && reconnectionThread.isAlive()) {
            Logger.i("has reconnect thread already...");
        } else {
            Logger.i("start reconnect thread...");
            reconnectionThread = new ReconnectionThread(this);
            reconnectionThread.setDaemon(true);
            reconnectionThread.setName("Xmpp Reconnection Thread");
            reconnectionThread.start();
        }
    }

    public Handler getHandler() {
        return mainThreadHandler;
    }

    public ConnectionListener getConnectionListener() {
        return connectionListener;
    }

    /**
     * Reset listeners are called only after ReconnectTask has replaced the connection object.
     */
    @Deprecated
    void addConnectionResetListener(ConnectionResetListener connectionResetListener) {
        connectionResetListeners.add(connectionResetListener);
    }

    void removeConnectionResetListener(ConnectionResetListener connectionResetListener) {
        connectionResetListeners.remove(connectionResetListener);
    }

    void addConnectionConnectedListener(ConnectionConnectedListener connectionConnectedListener) {
        connectionConnectedListeners.add(connectionConnectedListener);
    }

    void removeConnectionConnectedListener(ConnectionConnectedListener connectionConnectedListener) {
        connectionConnectedListeners.remove(connectionConnectedListener);
    }

    public void addAuthenticatedListener(AuthenticatedListener authenticatedListener) {
        authenticatedListeners.add(authenticatedListener);
    }

    public void removeAuthenticatedListener(AuthenticatedListener authenticatedListener) {
        authenticatedListeners.remove(authenticatedListener);
    }

    public Executor getExecutor() {
        return executor;
    }

    public String getUsername() {
        return username;
    }

    /**
     * The owner JID is the stored username completed with a resource, or null when logged out.
     */
    public String getOwerJid() {
        return username != null ? complateUserJid(username, true) : null;
    }

    public Collection<ChatSession> getChatSessions() {
        return chatSessions.values();
    }

    public interface MessageSendListener {
        public void onMessageSendSuccessful(ChatMessage message);

        public void onMessageSendFailed(ChatMessage message);
    }

    /**
     * Fixed service name used to complete room JIDs in complateRoomJid.
     */
    String getServiceName() {
        return "redrose";
    }

    /**
     * Adds a deny rule for the user to the named privacy list on a pool thread, replacing any
     * earlier rule for the same user, and makes that list active.
     */
    public void addToPrivacyList(final String id, final XmppTaskHandler<Void> taskHandler) {
        if (!isAuthenticated())
            notifyTaskFailedOnMainThread(taskHandler, new IllegalStateException("Not connected to server."));
        else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {

                        PrivacyListManager privacyManager = PrivacyListManager.getInstanceFor(connection);
                        if (privacyManager == null) {
                            notifyTaskFailedOnMainThread(taskHandler, new IllegalStateException("No PrivacyListManager."));
                        } else {
                            PrivacyList plists[] = privacyManager.getPrivacyLists();
                            // With no lists on the server at all, a new list is created holding
                            // just this user at order 0.
                            if (plists.length == 0) {
                                List<PrivacyItem> items = new ArrayList<PrivacyItem>();
                                // The arguments are type jid, allow false and order, so the item
                                // denies the user; the value is the user's JID without a resource.
                                PrivacyItem newitem = new PrivacyItem("jid", false, 0);
                                newitem.setValue(Utils.complateUserJid(id, false));
                                items.add(newitem);
                                privacyManager.updatePrivacyList(PRIVACY_LIST, items);
                                privacyManager.setActiveListName(PRIVACY_LIST);
                                notifyTaskSuccessOnMainThread(taskHandler, null);
                            } else {
                                // Otherwise only the list with this class's name is edited.
                                PrivacyList plist = privacyManager.getPrivacyList(PRIVACY_LIST);
                                if (plist != null) {
                                    List<PrivacyItem> items = plist.getItems();
                                    // Each value is reduced to its user part before comparing, so
                                    // an id of bob matches bob@host in any letter case.
                                    for (PrivacyItem item : items) {
                                        String from = StringUtils.parseName(item.getValue());
                                        Log.i("", "addToPrivacyList item.getValue=" + item.getValue());

                                        if (from.equalsIgnoreCase(id)) {
                                            items.remove(item);
                                            // The break right after removing keeps the for-each
                                            // loop from reading on through a list it has just
                                            // modified.
                                            break;
                                        }
                                    }
                                    // use the numeric id as the item order, falling back to the list size
                                    int order;
                                    // A numeric id is used as the order, for example "12345" gives
                                    // order 12345; a non-numeric id such as "bob" throws and uses
                                    // the item count after removal, for example 3.
                                    try {
                                        order = Integer.parseInt(id);
                                    } catch (Exception e) {
                                        order = items.size();
                                    }
                                    PrivacyItem newitem = new PrivacyItem("jid", false, order);
                                    newitem.setValue(Utils.complateUserJid(id, false));
                                    items.add(newitem);
                                    Log.i("", "addToPrivacyList item.getValue=" + newitem.toXML());
                                    Log.i("", "deleteFromPrivacyList items size=" + items.size());
                                    // The whole item list is sent back, so the server list becomes
                                    // exactly this list.
                                    privacyManager.updatePrivacyList(PRIVACY_LIST, items);
                                    privacyManager.setActiveListName(PRIVACY_LIST);
                                    notifyTaskSuccessOnMainThread(taskHandler, null);
                                }
                            }
                        }
                    } catch (Exception e) {
                        notifyTaskFailedOnMainThread(taskHandler, e);
                    }
                }
            });
        }
    }


    /**
     * Removes the user's rule from the named privacy list on a pool thread and sends the shortened
     * list back to the server.
     */
    public void deleteFromPrivacyList(final String id, final XmppTaskHandler<Void> taskHandler) {
        if (!isAuthenticated())
            notifyTaskFailedOnMainThread(taskHandler, new IllegalStateException("Not connected to server."));
        else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {

                        PrivacyListManager privacyManager = PrivacyListManager.getInstanceFor(connection);
                        if (privacyManager == null) {
                            notifyTaskFailedOnMainThread(taskHandler, new IllegalStateException("No PrivacyListManager."));
                        } else {
                            // Matching works as in addToPrivacyList: the user part of each value
                            // is compared to the id ignoring case.
                            PrivacyList plist = privacyManager.getPrivacyList(PRIVACY_LIST);
                            boolean removed = false;
                            if (plist != null) {
                                List<PrivacyItem> items = plist.getItems();
                                for (PrivacyItem item : items) {
                                    String from = StringUtils.parseName(item.getValue());
                                    Log.i("", "deleteFromPrivacyList item.getValue=" + item.getValue());
                                    if (from.equalsIgnoreCase(id)) {
                                        Log.i("", "deleteFromPrivacyList find object");
                                        items.remove(item);
                                        removed = true;
                                        break;
                                    }
                                }

                                // The list is written back only when an entry was removed, so a
                                // lookup that finds nothing sends no update.
                                if (removed) {
                                    Log.i("", "deleteFromPrivacyList items size=" + items.size());
                                    privacyManager.updatePrivacyList(PRIVACY_LIST, items);
                                    notifyTaskSuccessOnMainThread(taskHandler, null);
                                }
                            }
                            // An id that is not in the list (or no list) has nothing left to delete.
                            if (!removed) {
                                notifyTaskSuccessOnMainThread(taskHandler, null);
                            }
                        }
                    } catch (Exception e) {
                        notifyTaskFailedOnMainThread(taskHandler, e);
                    }
                }
            });
        }
    }

    /**
     * Reports through the handler whether the named privacy list has a rule whose user part equals
     * the id ignoring case.
     */
    public void isInPrivacyList(final String id, final XmppTaskHandler<Boolean> taskHandler) {
        if (!isAuthenticated())
            notifyTaskFailedOnMainThread(taskHandler, new IllegalStateException("Not connected to server."));
        else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {

                        PrivacyListManager privacyManager = PrivacyListManager.getInstanceFor(connection);
                        if (privacyManager == null) {
                            notifyTaskFailedOnMainThread(taskHandler, new IllegalStateException("No PrivacyListManager."));
                        } else {
                            PrivacyList plist = privacyManager.getPrivacyList(PRIVACY_LIST);
                            boolean found = false;
                            // The result is reported only when the list exists; the local item
                            // list is not sent back to the server.
                            if (plist != null) {
                                List<PrivacyItem> items = plist.getItems();
                                for (PrivacyItem item : items) {
                                    String from = StringUtils.parseName(item.getValue());
                                    if (from.equalsIgnoreCase(id)) {
                                        items.remove(item);
                                        found = true;
                                        break;
                                    }
                                }
                                notifyTaskSuccessOnMainThread(taskHandler, found);
                            }
                        }
                    } catch (Exception e) {
                        notifyTaskFailedOnMainThread(taskHandler, e);
                    }
                }
            });
        }
    }

    /**
     * Turns each rule in the named privacy list into a Contact, using stored contact details when
     * there are any.
     */
    public void loadPrivacyList(final XmppTaskHandler<List<Contact>> taskHandler) {
        if (!isAuthenticated()) {
            notifyTaskFailedOnMainThread(taskHandler, new IllegalStateException("Not connected to server."));
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    PrivacyListManager privacyManager = PrivacyListManager.getInstanceFor(connection);
                    if (privacyManager == null) {
                        notifyTaskFailedOnMainThread(taskHandler, new IllegalStateException("No PrivacyListManager."));
                    } else {
                        PrivacyList plist = privacyManager.getPrivacyList(PRIVACY_LIST);
                        if (plist != null) {
                            List<PrivacyItem> items = plist.getItems();
                            List<Contact> privacyList = new ArrayList<Contact>();
                            for (PrivacyItem item : items) {
                                // Rules are keyed by bare JID, so resources in stored values are
                                // dropped before the contact lookup.
                                String jid = StringUtils.parseBareAddress(item.getValue());
                                Contact contact = ContactDbHelper.DEFAULT_HELPER.query(jid);
                                if (contact == null) {
                                    contact = new Contact();
                                    contact.setUserJid(jid);
                                    // Users without a stored contact get a new Contact whose
                                    // nickname is a fixed prefix followed by the JID.
                                    contact.setNickname("缘友" + jid);
                                }
                                privacyList.add(contact);
                            }
                            notifyTaskSuccessOnMainThread(taskHandler, privacyList);
                        }
                    }
                } catch (Exception e) {
                    notifyTaskFailedOnMainThread(taskHandler, e);
                }
            }
        });
    }
}
