/*
 * Opens the settings screen of the single chat between the logged-in user and a second user logged
 * in on Stubs. One test checks that clearing empties the stored history after a confirm dialog.
 * The other checks that choosing people starts a two-member group on the server and opens its
 * chat. setUp waits for the screen's grid to show its two tiles; tearDown destroys the screen,
 * drops this chat's message table and closes both sessions, each only if setUp got that far.
 */
package com.albetia.youguang.im;

import static com.albetia.youguang.im.ImTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.activity.ChatSingleDetailsActivity;
import com.albetia.youguang.activity.ImchoiceActivity;
import com.albetia.youguang.im.db.dao.ChatMessageDao;
import com.albetia.youguang.im.ui.ChatActivity;
import com.albetia.youguang.stubserver.Stubs;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;

/** A single chat's settings screen clears the history and starts a group with chosen people. */
@RunWith(RobolectricTestRunner.class)
public class ChatSingleDetailsTest {
    private ImTestSupport.App app;
    private ImTestSupport.Peer peer;
    private ActivityController<ChatSingleDetailsActivity> details;
    private String me;

    @BeforeClass
    public static void startStubs() {
        // The Stubs server is started once for the class, and each test resets its data in setUp
        // instead.
        Stubs.start();
    }

    @Before
    public void setUp() throws Exception {
        // Resetting before the login gives every test the same server data.
        Stubs.reset();
        app = ImTestSupport.loginApp();
        me = BaseApplication.getInstance().mLoginUser.getUserId();
        peer = new ImTestSupport.Peer(Stubs.login("13800000002"));
        Intent intent = new Intent(BaseApplication.getInstance(), ChatSingleDetailsActivity.class);
        // The screen is told both IM ids, the user's own and the peer's.
        intent.putExtra("my_im_user_id", me);
        intent.putExtra("to_chat_im_user_id", peer.imUserId);
        details = Robolectric.buildActivity(ChatSingleDetailsActivity.class, intent).setup();
        GridView grid = details.get().findViewById(R.id.myGridView);
        // Two tiles are expected: the peer, and the add tile at position 1 that the group test
        // clicks.
        await("the peer and the add tile", 10000, () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
    }

    @After
    public void tearDown() {
        // Each step is guarded because setUp may have failed before assigning that field.
        if (details != null) {
            details.pause().stop().destroy();
        }
        if (peer != null) {
            ChatMessageDao.getInstance().deleteMessageTable(me, peer.imUserId);    // leaves the shared database as found
            peer.close();
        }
        if (app != null) {
            app.close();
        }
    }

    @Test
    public void historyIsCleared() throws Exception {
        // A type 1 text from the peer; the await makes sure it is stored before clearing, so the
        // empty check at the end proves something.
        peer.send(me, 1, "旧消息");
        await("the message saved", 10000,
                () -> !ChatMessageDao.getInstance().getSingleChatMessages(me, peer.imUserId, 0, 20).isEmpty());

        details.get().findViewById(R.id.item_group_clean).performClick();
        // The clean item only asks; clearing happens on the dialog's confirm button.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_ui_name_confirm_btn).performClick();

        assertEquals("已清除", ShadowToast.getTextOfLatestToast());
        // The history is queried again after the toast, so the check reads the store rather than
        // the screen.
        assertTrue(ChatMessageDao.getInstance().getSingleChatMessages(me, peer.imUserId, 0, 20).isEmpty());
    }

    @Test
    public void groupIsStartedWithTheChosenPeople() throws Exception {
        GridView grid = details.get().findViewById(R.id.myGridView);
        grid.performItemClick(null, 1, 1);      // the add tile
        Intent choose = shadowOf(details.get()).getNextStartedActivity();
        assertEquals(ImchoiceActivity.class.getName(), choose.getComponent().getClassName());

        // the people page hands back the chosen ones through its epipe:// link
        ImchoiceActivity chooser = Robolectric.buildActivity(ImchoiceActivity.class, choose).setup().get();
        // webView is a private field of the chooser, so it is read by reflection; its
        // WebViewClient handles the page's links.
        WebView web = ReflectionHelpers.getField(chooser, "webView");
        // A JSON array with one chosen person, the peer, with an empty userId; the group is
        // expected to end up with 2 members.
        String chosen = "[{\"userId\":\"\",\"imUserId\":\"" + peer.imUserId + "\",\"name\":\"李四\"}]";
        // The data is URL-encoded so its brackets and quotes survive as a query parameter.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "epipe://?mark=imchoices&data=" + URLEncoder.encode(chosen, "UTF-8"));

        Intent[] opened = new Intent[1];
        // Drains started intents until one opens ChatActivity, skipping any other screen started
        // on the way.
        await("the new group's chat opened", 10000, () -> {
            Intent next = shadowOf(details.get()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && ChatActivity.class.getName().equals(next.getComponent().getClassName())) {
                opened[0] = next;
            }
            return opened[0] != null;
        });
        JSONObject group = null;
        // The group is found by name in the server's data; if several match, the last one wins.
        for (Object g : JSON.parseObject(Stubs.dataJson()).getJSONObject("groups").values()) {
            if ("新群聊".equals(((JSONObject) g).getString("groupName"))) {
                group = (JSONObject) g;
            }
        }
        assertNotNull("no group on the server", group);
        assertEquals(2, group.getJSONObject("members").size());
        // Once the group chat is opened, the settings screen must be closing.
        assertTrue(details.get().isFinishing());
    }
}
