/*
 * Drives the home tab of a logged-in member against the stub server. MainActivity is built, its
 * MyHomeFragment found, and the nested HomeLoggedInFragment looked up by tag; the list adapter,
 * banner pager and badge are then read, some through reflection on private fields. The first test
 * waits for the opening loads, then checks the first rows, the to-do badge and an ad's click. The
 * second drops pending requests, stores a new chat and adds an approval, then pulls the list with
 * real touch events so that only the pull reads again. Last, it deletes the chat through its
 * long-press menu.
 */
package com.albetia.youguang.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.albetia.youguang.AppTestSupport;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.activity.CommonWebViewActivity;
import com.albetia.youguang.activity.MainActivity;
import com.albetia.youguang.adapter.MessageCenterAdapter;
import com.albetia.youguang.im.db.dao.ChatMessageDao;
import com.albetia.youguang.im.db.dao.FriendDao;
import com.albetia.youguang.im.model.Friend;
import com.albetia.youguang.im.model.message.ChatMessage;
import com.albetia.youguang.stubserver.Stubs;
import com.albetia.youguang.view.listview.RecyclerRefreshLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The home tab of a logged-in member: the banner shows the server's ads and a tap opens the ad's
 * article, the to-do entry carries the open to-do count, and the message list shows the company
 * message heads, the work notices first, with the recent chats; a pull reloads them from the server,
 * and a chat's long-press menu removes it.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeLoggedInFragmentTest {
    @Rule
    public final AppTestSupport.LoggedIn loggedIn = new AppTestSupport.LoggedIn();

    @Test
    public void showsAdsToDoCountAndMessageHeads() throws Exception {
        // setup() takes the activity through create, start, resume and visible, so the fragments
        // are attached when they are searched.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyHomeFragment home = (MyHomeFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MyHomeFragment).findFirst().get();
        // The logged-in content is a child fragment of MyHomeFragment, held by its child fragment
        // manager under this tag.
        Fragment nested = home.getChildFragmentManager().findFragmentByTag("nested_fragment_tag");
        assertTrue(nested instanceof HomeLoggedInFragment);
        RecyclerView list = nested.getView().findViewById(R.id.recyclerView);
        MessageCenterAdapter adapter = (MessageCenterAdapter) list.getAdapter();
        // The private banner field is a ViewGroup whose first child is the ViewPager holding the
        // ad pages.
        ViewPager banner = (ViewPager) ReflectionHelpers.<ViewGroup>getField(nested, "banner").getChildAt(0);

        // The list is merged with the recent chats 200 ms after they are read (a delayed post).
        assertTrue(AppTestSupport.waitFor(() -> {
            // Each poll runs the main looper 250 ms ahead, past the delayed post, so the merge
            // runs once the chats have been read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return adapter.getItem(2) != null && banner.getAdapter() != null && banner.getAdapter().getCount() == 2;
        }));
        // Row 0 is type 1, the pinned work notice, here carrying one pending approval.
        assertEquals(1, adapter.getItem(0).getType());
        assertEquals("李四提交的请假申请待您审批", adapter.getItem(0).getMessage());
        assertEquals(1, adapter.getItem(0).getCount());
        // The badge's private number is polled separately because it is set by a load of its own.
        assertTrue(AppTestSupport.waitFor(() -> ReflectionHelpers.<Integer>getField(
                ReflectionHelpers.getField(nested, "badgeView"), "number") == 2));

        // Row 1 is a type 3 company head, which sits below the work notice.
        assertEquals(3, adapter.getItem(1).getType());

        // The empty loop drains every intent started so far, so the next one read belongs to the
        // banner click.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        ((View) banner.getAdapter().instantiateItem(banner, 1)).performClick();

        // The second ad page, at position 1, opens CommonWebViewActivity with the ad's url and
        // title as extras.
        Intent article = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("https://apps.service.example/app-https/5.4.5/#/weeknews", article.getStringExtra("url"));
        assertEquals("产品发布", article.getStringExtra("title"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pullReloadsFromTheServerAndTheMenuRemovesAChat() throws Exception {
        // views drawn as on a phone: the pull's spinner ends its animation in a draw, and only then asks for the refresh
        ShadowView.setUseRealDrawTraversals(true);
        MainActivity activity = loggedIn.open(MainActivity.class, null);
        MyHomeFragment home = (MyHomeFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MyHomeFragment).findFirst().get();
        Fragment nested = home.getChildFragmentManager().findFragmentByTag("nested_fragment_tag");
        RecyclerRefreshLayout refresh = nested.getView().findViewById(R.id.refreshLayout);
        RecyclerView list = nested.getView().findViewById(R.id.recyclerView);
        MessageCenterAdapter adapter = (MessageCenterAdapter) list.getAdapter();
        // Waits for the opening rows and for the login user's id, which the friend and chat rows
        // below are stored under.
        assertTrue(AppTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return adapter.getItem(2) != null && BaseApplication.getInstance().mLoginUser.getUserId() != null;
        }));
        // the opening's later loads dropped (and a chat read already begun let merge), so that only the pull reads again
        AppTestSupport.dropPendingRequests();
        // 300 ms of wall time lets a read already running on another thread post its merge, and
        // the 250 ms idle then runs that merge.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));

        // 李四 writes to the user, stored as XChatManager stores a received chat message; an application waits for approval
        String me = BaseApplication.getInstance().mLoginUser.getUserId(), peer = "20102";
        // The friend and the message are stored under the same owner and peer pair, so the list
        // shows them as one chat.
        Friend friend = new Friend();
        friend.setOwnerId(me);
        friend.setUserId(peer);
        friend.setNickName("李四");
        friend.setRoomFlag(0);
        friend.setStatus(2);
        FriendDao.getInstance().createOrUpdateFriend(friend);
        // timeSend is the current time in seconds, which makes this chat newer than any from the
        // opening.
        ChatMessage message = new ChatMessage("{\"type\":1,\"content\":\"下午三点开会\",\"fromUserName\":\"李四\",\"timeSend\":"
                + System.currentTimeMillis() / 1000 + "}");
        message.setFromUserId(peer);
        message.setPacketId("m-home-1");
        ChatMessageDao.getInstance().saveNewSingleChatMessage(me, peer, message);
        // The new approval on the stub server is what the pull must fetch: it raises the first
        // row's count to 2 and the badge to 3.
        Stubs.addApproval(Stubs.MOBILE, "赵六的报销申请", "赵六提交的报销申请待您审批");

        // pulled down from the top of the list, as a finger does
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 50 and moves in 50 px steps to 650, 50 ms apart: a 600 px pull
        // before the up event.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 50; y <= 650; y += 50) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 650, 0));
        // isRefreshing is already true right after the up, before the spinner's draw asks for the
        // reload.
        assertTrue(refresh.isRefreshing());
        // The pull is done once the first row shows the new approval's text and the spinner has
        // stopped.
        assertTrue(AppTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return "赵六提交的报销申请待您审批".equals(adapter.getItem(0).getMessage()) && !refresh.isRefreshing();
        }));
        assertEquals(2, adapter.getItem(0).getCount());
        assertEquals(3, (int) ReflectionHelpers.<Integer>getField(ReflectionHelpers.getField(nested, "badgeView"), "number"));
        // Scans for the first type 4 row, which is the chat.
        int chat = 0;
        while (adapter.getItem(chat).getType() != 4) {
            chat++;
        }
        assertEquals(1, chat);                  // the newest, under the pinned work notices, above older company heads
        assertEquals("下午三点开会", adapter.getItem(chat).getFriend().getContent());
        assertEquals(1, adapter.getItem(chat).getFriend().getUnReadNum());

        // the chat row long-pressed, and 删除 chosen in the context menu the system shows
        list.scrollToPosition(chat + 1);
        // Idling lays out the scrolled list, so the holder at that position exists.
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(chat + 1).itemView.performLongClick();
        // The long-press shows an AlertDialog whose first list item is the delete entry.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("删除", menu.getListView().getAdapter().getItem(0).toString());
        shadowOf(menu).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();

        // the company heads stay; the chat leaves the list and its stored last message and unread count are cleared
        assertNull(adapter.getItem(3));
        for (int i = 0; i < 3; i++) {
            assertTrue(adapter.getItem(i).getType() != 4);
        }
        // The friend row itself stays stored; only its last content and unread count are reset.
        Friend stored = FriendDao.getInstance().getFriend(me, peer);
        assertNull(stored.getContent());
        assertEquals(0, stored.getUnReadNum());
    }
}

