/*
 * Shared plumbing for the IM tests under Robolectric. loginApp performs the back end's password
 * login and saves it, starts MainActivity, then builds by hand the CoreService it asked for and
 * waits until that service is logged in to the XMPP server. The LoggedIn rule wraps this for each
 * test and owns the Peer connections a test opens, closing peers, then screens, then the app;
 * SingleChat adds an open ChatActivity with one peer. Peer is a second user on its own Smack TCP
 * connection with automatic delivery receipts. await, which keeps the main looper running while
 * polling, is how every helper and test waits for asynchronous work.
 */
package com.albetia.youguang.im;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.albetia.youguang.AppTestSupport;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.activity.MainActivity;
import com.albetia.youguang.im.service.CoreService;
import com.albetia.youguang.model.Login;
import com.albetia.youguang.stubserver.Stubs;
import com.albetia.youguang.util.LoginUtil;
import com.google.gson.Gson;
import com.alibaba.fastjson.JSONObject;
import com.albetia.youguang.im.model.message.ChatMessage;
import com.albetia.youguang.R;
import com.albetia.youguang.im.db.dao.ChatMessageDao;
import com.albetia.youguang.im.ui.ChatActivity;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Localpart;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import com.albetia.youguang.util.KeepLiveManager;
import com.selrobex.demo.demo.service.KeepLiveServiceHelper;
import com.selrobex.stubs.ShadowStarSocket;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.BooleanSupplier;

/** Helpers for the IM tests: waiting while the main looper runs, and a second IM user on its own XMPP connection. */
final class ImTestSupport {
    /**
     * Used both as the domain of every JID built here and as the host name resolved for the TCP
     * connection.
     */
    static final String DOMAIN = "im.company.example";

    private ImTestSupport() {
    }

    /** The app logged in: MainActivity and the CoreService it started, logged in to prosody. */
    static final class App implements AutoCloseable {
        ActivityController<MainActivity> main;
        ServiceController<CoreService> service;
        CoreService core;

        @Override
        public void close() {
            // The service is closed first, then the activity; each is skipped when loginApp failed
            // before setting it.
            if (service != null) {
                service.destroy();
                // CoreService disconnects on its pool: let that end before the next test logs the same user in,
                // or prosody's resource conflict would kick the next session
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag, so the caller still sees the interruption after
                    // the sleep is cut short.
                    Thread.currentThread().interrupt();
                }
            }
            if (main != null) {
                main.pause().stop().destroy();
            }
        }
    }

    /**
     * The app's login (saved as the login screen saves it), then MainActivity's IM login (LoginHelper), then the
     * CoreService it starts logs in to prosody. Robolectric doesn't run started services: the test creates it.
     */
    static App loginApp() throws Exception {
        BaseApplication application = BaseApplication.getInstance();
        // The back end's envelope body is converted with Gson into the app's own Login type, so
        // LoginUtil stores it exactly as a real login would.
        JSONObject body = post("https://apps.service.example/member/v3/user/login/password", null,
                "account=" + Stubs.MOBILE + "&password=" + Stubs.PASSWORD);
        Login login = new Login();
        login.setBody(new Gson().fromJson(body.toJSONString(), Login.BodyEntity.class));
        LoginUtil.saveLogin(login);

        App app = new App();
        // setup() takes the activity through create, start, resume and visible; its IM login then
        // asks for CoreService.
        app.main = Robolectric.buildActivity(MainActivity.class).setup();
        // One-element array so the lambda below can record the intent it finds.
        final Intent[] started = new Intent[1];
        await("CoreService started after the IM login", 20000, () -> {
            // Each getNextStartedService call removes one intent from the shadow's queue, so other
            // services are drained and dropped until CoreService shows up; the await repeats this
            // every round until then, or until 20 seconds pass.
            for (Intent i = shadowOf(application).getNextStartedService(); i != null && started[0] == null;
                 i = shadowOf(application).getNextStartedService()) {
                if (i.getComponent() != null && CoreService.class.getName().equals(i.getComponent().getClassName())) {
                    started[0] = i;
                }
            }
            return started[0] != null;
        });
        // Fails the login early if no access token is held once CoreService was requested.
        assertNotNull(application.mAccessToken);
        // The service is created with the very intent MainActivity sent, then started with flags 0
        // and start id 1.
        app.service = Robolectric.buildService(CoreService.class, started[0]).create().startCommand(0, 1);
        app.core = app.service.get();
        // isMucEnable turning true is taken as the sign that the XMPP login has finished.
        await("XMPP login", 20000, app.core::isMucEnable);
        // what the system does for the chat screens' bindService
        shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName(application, CoreService.class),
                app.core.onBind(started[0]));
        return app;
    }

    /** A test rule: the stand-ins started, the app logged in, and the screens the test opens closed after it. */
    static class LoggedIn extends AppTestSupport.Screens {
        /**
         * Set in before(); after() checks it for null, in case login failed.
         */
        App app;
        /**
         * The app user's id, used as the local part of the app's JID when peers address it.
         */
        String me;
        /**
         * Set through withRtc before the rule runs; decides the RTC reset and the RTC wait in
         * before().
         */
        private boolean rtc;
        /**
         * Every peer made by peer(), so after() can disconnect each one.
         */
        private final List<Peer> peers = new ArrayList<>();

        /** Also waits for the RTC service that the login starts to be online on the RTC server. */
        LoggedIn withRtc() {
            rtc = true;
            return this;
        }

        @Override
        protected void before() throws Exception {
            super.before();
            if (rtc) {
                // the RTC service's singletons keep the Application of the test that made them, and each test has a new
                // one: start them again on this test's Application, as on a phone, where there is one
                ReflectionHelpers.setStaticField(KeepLiveServiceHelper.class, "mInstance", null);
                ReflectionHelpers.setStaticField(KeepLiveManager.class, "instance", null);
                ShadowStarSocket.reset();     // and the RTC server starts empty, as its meeting lists would carry over
                // an incoming call plays the ring tone: the media player shadow is told the sound's length
                ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
            }
            // Login comes after the RTC reset, because the login is what starts the RTC service.
            app = loginApp();
            me = BaseApplication.getInstance().mLoginUser.getUserId();
            if (rtc) {
                await("logged in on the RTC server", 10000, () -> ShadowStarSocket.onlineUsers().contains(me));
            }
        }

        /** Opens the next activity started of this class; other started activities before it are passed over. */
        <T extends Activity> T next(Class<T> type) throws InterruptedException {
            // started() consumes started intents until one of this type, and the activity is then
            // opened with that intent.
            return open(type, started(type));
        }

        /** The account of this mobile on the XMPP server as a second user, closed after the test. */
        Peer peer(String mobile) throws Exception {
            // The string from Stubs.login is used by the Peer constructor as the auth token for
            // the back end's IM login.
            Peer peer = new Peer(Stubs.login(mobile));
            peers.add(peer);
            return peer;
        }

        @Override
        protected void after() {
            // Peers disconnect first, then the parent closes the test's screens, and the app's
            // service and activity close last, after their 2 second wait.
            for (Peer peer : peers) {
                peer.close();
            }
            super.after();
            if (app != null) {
                app.close();
            }
        }
    }

    /**
     * A test rule: the stand-ins started, the app logged in, 李四 (13800000002) as the peer, and their single chat open
     * with an empty history.
     */
    static final class SingleChat extends LoggedIn {
        /**
         * Made in before() after login; its conversation table is cleared both before and after
         * the test.
         */
        Peer peer;
        /**
         * The open chat screen, closed in after().
         */
        ActivityController<ChatActivity> chat;
        /**
         * Runs on the chat intent after the fixed extras are put, so it can add to them or
         * override them.
         */
        private final Consumer<Intent> extras;

        SingleChat() {
            // With nothing extra, the intent keeps only the peer id, the name and chat type 1.
            this(intent -> { });
        }

        /** With these extras on the intent that opens the chat. */
        SingleChat(Consumer<Intent> extras) {
            this.extras = extras;
        }

        @Override
        SingleChat withRtc() {
            // Overridden only so that withRtc returns SingleChat and chaining keeps this rule's
            // type.
            super.withRtc();
            return this;
        }

        @Override
        protected void before() throws Exception {
            // Login, plus RTC when asked, happens first, since the peer and the chat need the
            // logged-in user id.
            super.before();
            peer = peer("13800000002");
            // the app's database outlives a test (its DAOs are singletons): start the conversation empty, as after 清空聊天记录
            ChatMessageDao.getInstance().deleteMessageTable(me, peer.imUserId);
            Intent intent = new Intent(BaseApplication.getInstance(), ChatActivity.class);
            // Extras for ChatActivity: the peer's IM id, a display name and chat type 1.
            intent.putExtra("im_userId", peer.imUserId);
            intent.putExtra("toChatName", "李四");
            intent.putExtra("chatType", 1);
            extras.accept(intent);
            // setup() takes the chat screen through create and resume to visible.
            chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
            // 100 ms of looper time lets work that the screen posted while opening run before the
            // test acts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        View content() {
            return chat.get().findViewById(R.id.chat_content_view);
        }

        View input() {
            return chat.get().findViewById(R.id.chat_bottom_view);
        }

        /** The next chat message the peer gets, skipping read receipts (26), while the app's main looper runs. */
        JSONObject nextFromApp(long timeoutMs) throws Exception {
            // Same time-boxed loop as await, but the 50 ms inbox poll is the wait, so there is no
            // extra sleep.
            long end = System.currentTimeMillis() + timeoutMs;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Message got = peer.inbox.poll(50, TimeUnit.MILLISECONDS);
                // Type 26 stanzas are dropped rather than put back; a matching body is parsed
                // again for the returned object.
                if (got != null && JSON.parseObject(got.getBody()).getIntValue("type") != 26) {
                    return JSON.parseObject(got.getBody());
                }
            }
            // Returns null rather than throwing when time runs out, so callers make their own
            // assertion.
            return null;
        }

        /** The peer sends this message to the app, built as the app builds one. */
        void peerSends(ChatMessage m) throws Exception {
            // Sender fields, send time and a fresh packet id overwrite anything the caller set in
            // those fields; type and content stay the caller's.
            m.setFromUserId(peer.imUserId);
            m.setFromUserName("李四");
            // Seconds since the epoch, the same unit Peer.send uses.
            m.setTimeSend((int) (System.currentTimeMillis() / 1000));
            m.setPacketId(UUID.randomUUID().toString().replace("-", ""));
            // Addressed to the app user's bare JID; unlike Peer.send, it asks for no delivery
            // receipt.
            Message stanza = new Message(JidCreate.entityBareFrom(me + "@" + DOMAIN), Message.Type.chat);
            stanza.setBody(m.toJsonString(false));
            stanza.setStanzaId(m.getPacketId());
            peer.connection.sendStanza(stanza);
        }

        @Override
        protected void after() {
            if (chat != null) {
                // Closes the chat screen before the parent closes the peers and the app.
                chat.pause().stop().destroy();
            }
            if (peer != null) {
                ChatMessageDao.getInstance().deleteMessageTable(me, peer.imUserId);    // leaves the shared database as found
            }
            super.after();
        }
    }

    /** The intent of the next activity started of this class; other started activities before it are passed over. */
    static Intent started(Class<?> type) throws InterruptedException {
        Intent[] found = new Intent[1];
        // Each round takes one intent off the shadow queue, so intents of other classes are
        // consumed and a later call can't find them.
        await(type.getSimpleName() + " started", 10000, () -> {
            Intent i = shadowOf(BaseApplication.getInstance()).getNextStartedActivity();
            if (i != null && i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    /** The first shown view under root that matches. */
    static View find(View root, Predicate<View> match) {
        // Depth-first and pre-order: the root is tested before its children, and the first match
        // in child order wins. isShown also requires every ancestor to be visible.
        if (match.test(root) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first shown view of this type under root, holding exactly this text. */
    static <T extends TextView> T find(View root, Class<T> type, String text) {
        // contentEquals compares with the CharSequence the TextView holds; type.cast passes null
        // through when nothing matches.
        return type.cast(find(root, v -> type.isInstance(v) && text.contentEquals(((TextView) v).getText())));
    }

    /** Runs the main looper (its clock kept with real time) until the condition holds, at most timeoutMs. */
    static void await(String what, long timeoutMs, BooleanSupplier condition) throws InterruptedException {
        // Works against a wall-clock deadline. Each round runs 50 ms of looper time, checks, then
        // sleeps 50 ms of real time, so the looper's clock keeps pace with real time; a 10000 ms
        // timeout gives at most about 100 checks.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The condition is checked only after idling, so work the looper already holds runs
            // before the first check.
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        // The error names what was awaited, so the test fails with that text.
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Taps the nearest clickable view holding v, as a finger on it does. */
    static void tap(View v) {
        // Walks up from v to the first view with a click listener, such as the row around a label;
        // reaching the top, where the parent isn't a View, fails the assert.
        while (!v.hasOnClickListeners()) {
            ViewParent parent = v.getParent();
            assertTrue("nothing to tap", parent instanceof View);
            v = (View) parent;
        }
        v.performClick();
        // Runs what the click posted to the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the screen's button with this text, as the user does. */
    static void click(android.app.Activity activity, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the given text, ignoring case,
        // and the first hit is clicked; when there is none, get(0) throws.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** Whether a shown TextView under root holds exactly this text. */
    static boolean hasText(View root, String text) {
        // Only VISIBLE counts, so an INVISIBLE or GONE view hides its whole subtree from this
        // search.
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** POSTs form parameters to the back end with the user's auth token; returns the answer's body "b". */
    static JSONObject post(String url, String token, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setConnectTimeout(10000);
        // Connecting may take up to 10 seconds and reading the answer up to 20.
        c.setReadTimeout(20000);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // A null token sends no auth_token header, as for the password login.
        if (token != null) {
            c.setRequestProperty("auth_token", token);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // getInputStream throws for HTTP error statuses, so only a successful answer reaches the
        // parsing below.
        try (InputStream in = c.getInputStream()) {
            in.transferTo(body);
        }
        JSONObject json = JSON.parseObject(body.toString("UTF-8"));
        // The answer is an envelope with header h and body b; any code other than the string 200
        // fails the test with the whole answer in the message.
        if (!"200".equals(json.getJSONObject("h").getString("code"))) {
            throw new AssertionError(url + " answered " + json);
        }
        return json.getJSONObject("b");
    }

    /** Another IM user, logged in through the back end's IM login and then to prosody, answering receipts. */
    static final class Peer implements AutoCloseable {
        /**
         * The local part of this user's JID; the tests compare the app's stored ids against it.
         */
        final String imUserId;
        final XMPPTCPConnection connection;
        /**
         * Chat messages that arrived live on this connection, filled by the listener registered in
         * the constructor.
         */
        final BlockingQueue<Message> inbox = new LinkedBlockingQueue<>();

        /** An app user: the back end's IM login gives the account. */
        Peer(String token) throws Exception {
            this(post("https://apps.service.example/member/v3/im/user/login", token, ""));
        }

        private Peer(JSONObject im) throws Exception {
            // The IM login's imUserId and imToken become the XMPP user and password, with no
            // registration.
            this(im.getString("imUserId"), im.getString("imToken"), false);
        }

        /** An account of its own, registered in-band when asked (the system account 10005). */
        Peer(String user, String password, boolean register) throws Exception {
            imUserId = user;
            if (register) {
                // A separate connection used only for in-band registration; it is disconnected
                // before the connection the peer keeps is made.
                XMPPTCPConnection c = connection(user, password);
                c.connect();
                AccountManager accounts = AccountManager.getInstance(c);
                // Needed because the security mode is disabled; otherwise Smack refuses to send
                // the password over an unencrypted connection.
                accounts.sensitiveOperationOverInsecureConnection(true);
                try {
                    accounts.createAccount(Localpart.from(user), password);
                } catch (XMPPException.XMPPErrorException e) {
                    // already registered by an earlier test: same password
                }
                c.disconnect();
            }
            connection = connection(user, password);
            // Always answering receipt requests is what lets the app mark its sent messages in the
            // tests.
            DeliveryReceiptManager.getInstanceFor(connection).setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
            // what prosody kept for this account while it was offline (earlier tests' messages, stamped with a delay) is passed over
            ChatManager.getInstanceFor(connection).addIncomingListener((from, message, chat) -> {
                if (DelayInformation.from(message) == null) {
                    inbox.add(message);
                }
            });
            // Connect and login come after the receipt mode and listener are in place, so nothing
            // delivered right at login arrives before them.
            connection.connect().login();
        }

        private static XMPPTCPConnection connection(String user, String password) throws Exception {
            // Plain TCP on port 5222 with TLS disabled, the host found by resolving the domain
            // name; the fixed resource peer means two Peers of one account would collide.
            return new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                    .setUsernameAndPassword(user, password)
                    .setXmppDomain(DOMAIN)
                    .setHostAddress(InetAddress.getByName(DOMAIN))
                    .setPort(5222)
                    .setResource("peer")
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                    .build());
        }

        /** Sends a body as it is (a notice of the system account). */
        void sendBody(String toImUserId, String body) throws Exception {
            // The body goes out as given, with a random stanza id and no receipt request.
            Message stanza = new Message(JidCreate.entityBareFrom(toImUserId + "@" + DOMAIN), Message.Type.chat);
            stanza.setBody(body);
            stanza.setStanzaId(UUID.randomUUID().toString().replace("-", ""));
            connection.sendStanza(stanza);
        }

        /** Sends a message the way the app builds one (ChatMessage body, packet id as stanza id, receipt asked). */
        String send(String toImUserId, int type, String content) throws Exception {
            ChatMessage m = new ChatMessage();
            m.setType(type);
            m.setContent(content);
            m.setFromUserId(imUserId);
            m.setFromUserName("peer " + imUserId);
            m.setTimeSend((int) (System.currentTimeMillis() / 1000));
            // A dashless random UUID, 32 hex characters, doubles as the stanza id, so the returned
            // value can be matched against the app's stored packet id.
            m.setPacketId(UUID.randomUUID().toString().replace("-", ""));
            Message stanza = new Message(JidCreate.entityBareFrom(toImUserId + "@" + DOMAIN), Message.Type.chat);
            stanza.setBody(m.toJsonString(false));
            stanza.setStanzaId(m.getPacketId());
            // Asks the receiving client for a delivery receipt.
            DeliveryReceiptManager.addDeliveryReceiptRequest(stanza);
            connection.sendStanza(stanza);
            return m.getPacketId();
        }

        /** Enters the group room <room>@conference.DOMAIN once its creator has opened it; its messages go to roomInbox. */
        MultiUserChat joinRoom(String room, long timeoutMs) throws Exception {
            MultiUserChatManager manager = MultiUserChatManager.getInstanceFor(connection);
            MultiUserChat muc = manager.getMultiUserChat(JidCreate.entityBareFrom(room + "@conference." + DOMAIN));
            // The listener is added before joining, so nothing the room sends at or after the join
            // is missed.
            muc.addMessageListener(roomInbox::add);
            long end = System.currentTimeMillis() + timeoutMs;
            // Retries every 100 ms until timeoutMs has passed, then rethrows the last error from
            // the room lookup or the join.
            while (true) {
                try {
                    // only once the app has made the room: a join before would create it, locked, for this member
                    manager.getRoomInfo(muc.getRoom());
                    // The peer's nickname in the room is its IM user id.
                    muc.join(Resourcepart.from(imUserId));
                    return muc;
                } catch (XMPPException.XMPPErrorException e) {
                    if (System.currentTimeMillis() > end) {
                        throw e;
                    }
                    Thread.sleep(100);
                }
            }
        }

        /**
         * All groupchat messages of the joined room, unlike inbox with no delay filter; the room's
         * echo of the peer's own sends lands here too.
         */
        final BlockingQueue<Message> roomInbox = new LinkedBlockingQueue<>();

        /** Sends a text into the room the way the app builds one. */
        String sendToRoom(MultiUserChat muc, String room, String content) throws Exception {
            ChatMessage m = new ChatMessage();
            m.setType(1);
            m.setContent(content);
            m.setFromUserId(imUserId);
            m.setFromUserName("peer " + imUserId);
            m.setTimeSend((int) (System.currentTimeMillis() / 1000));
            m.setPacketId(UUID.randomUUID().toString().replace("-", ""));
            // The room name is also carried in the body as jId.
            m.setjId(room);
            // createMessage addresses the stanza to the room as groupchat.
            Message stanza = muc.createMessage();
            stanza.setBody(m.toJsonString(false));
            stanza.setStanzaId(m.getPacketId());
            muc.sendMessage(stanza);
            return m.getPacketId();
        }

        @Override
        public void close() {
            // Ends this peer's session; both queues keep what they already hold.
            connection.disconnect();
        }
    }
}
