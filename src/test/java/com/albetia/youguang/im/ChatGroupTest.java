/*
 * Walks the group screens reached from contacts, with the LoggedIn rule providing the session,
 * peers and started-activity tracking. groupList opens AddressActivity, moves its pager to the
 * groups tab, waits for the seeded group, then follows the header button to
 * ChatgroupListActivityNew. Creating a group goes from that list's popup menu to
 * CreateChatGroupActivity: an avatar is uploaded and the agreement box is checked before
 * submitting, which ends in a group ChatActivity. The stub server, the local friend table and the
 * XMPP server's room list are then checked for the same jId.
 */
package com.albetia.youguang.im;

import static com.albetia.youguang.im.ImTestSupport.await;
import static com.albetia.youguang.im.ImTestSupport.hasText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.activity.AddressActivity;
import com.albetia.youguang.activity.ChatgroupListActivityNew;
import com.albetia.youguang.activity.CreateChatGroupActivity;
import com.albetia.youguang.im.db.dao.FriendDao;
import com.albetia.youguang.im.ui.ChatActivity;
import com.albetia.youguang.stubserver.Stubs;

import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** The group lists reached from the contacts screen, and creating a group from there. */
@RunWith(RobolectricTestRunner.class)
public class ChatGroupTest {
    @Rule
    public final ImTestSupport.LoggedIn session = new ImTestSupport.LoggedIn();

    /** The contacts screen (通讯录) from the home page: its 群组 tab and its 群组 button both list the user's groups. */
    private ChatgroupListActivityNew groupList() throws InterruptedException {
        AddressActivity address = session.open(AddressActivity.class, new Intent(BaseApplication.getInstance(), AddressActivity.class));
        ((ViewPager) address.findViewById(R.id.viewpager)).setCurrentItem(1);
        View root = address.getWindow().getDecorView();
        await("the group tab lists the seeded group", 10000, () -> hasText(root, "我创建的") && hasText(root, "研发群"));
        // The header button starts the group list, and session.next yields the
        // ChatgroupListActivityNew it started.
        address.findViewById(R.id.head_right_view).performClick();
        return session.next(ChatgroupListActivityNew.class);
    }

    @Test
    public void groupListsShowTheUsersGroups() throws Exception {
        ChatgroupListActivityNew list = groupList();
        View root = list.getWindow().getDecorView();
        await("the group list", 10000, () -> hasText(root, "我创建的") && hasText(root, "研发群") && hasText(root, "(2)"));
    }

    @Test
    public void createdGroupOpensItsRoom() throws Exception {
        String me = BaseApplication.getInstance().mLoginUser.getUserId();
        // A second user, whose XMPP connection is used later to look up the new room from outside
        // the app.
        ImTestSupport.Peer peer = session.peer("13800000002");
        ChatgroupListActivityNew list = groupList();
        list.findViewById(R.id.head_confirm_action).performClick();
        PopupWindow menu = shadowOf(BaseApplication.getInstance()).getLatestPopupWindow();
        ((ListView) menu.getContentView().findViewById(R.id.listview)).performItemClick(null, 0, 0);   // 创建群组
        CreateChatGroupActivity create = session.next(CreateChatGroupActivity.class);

        File avatar = new File(create.getFilesDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(avatar)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        }
        // The avatar result is handed straight to the activity, with no picker involved; its Uri
        // points at the file just written.
        shadowOf(create).callOnActivityResult(30, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(avatar)));
        ((EditText) create.findViewById(R.id.editText_groupname)).setText("新项目群");
        View submit = create.findViewById(R.id.submit_btn);
        // The avatar uploads asynchronously; the screen shows 修改群组头像 once the upload is done, and
        // only then is the submit button checked.
        await("avatar uploaded", 10000, () -> hasText(create.getWindow().getDecorView(), "修改群组头像"));
        assertTrue(!submit.isEnabled());    // the agreement is required
        ((CheckBox) create.findViewById(R.id.checkbox)).setChecked(true);
        // Checking the agreement is what enables submit.
        assertTrue(submit.isEnabled());
        submit.performClick();

        // Submitting creates the group on the server and opens its chat.
        ChatActivity chat = session.next(ChatActivity.class);
        JSONObject group = null;
        // Finds the new group by name in the stub data, the last match winning; if none matches,
        // group stays null and the test fails on the next line.
        for (Object g : JSON.parseObject(Stubs.dataJson()).getJSONObject("groups").values()) {
            if ("新项目群".equals(((JSONObject) g).getString("groupName"))) group = (JSONObject) g;
        }
        String jId = group.getString("jId");
        assertEquals(jId, chat.getIntent().getStringExtra("im_userId"));
        // The chat opens as a group: chatType 2 with the group's jId as the IM id, and the local
        // friend row is flagged as a room.
        assertEquals(2, chat.getIntent().getIntExtra("chatType", 0));
        assertEquals(1, FriendDao.getInstance().getFriend(me, jId).getRoomFlag());
        // The room must also exist on the XMPP server under the MUC domain. A lookup that throws
        // counts as not there yet, so the poll keeps retrying until 15 seconds have passed.
        await("the room created on prosody", 15000, () -> {
            try {
                return MultiUserChatManager.getInstanceFor(peer.connection)
                        .getRoomInfo(JidCreate.entityBareFrom(jId + "@" + Stubs.XMPP_MUC)) != null;
            } catch (Exception e) {
                return false;
            }
        });
    }
}
