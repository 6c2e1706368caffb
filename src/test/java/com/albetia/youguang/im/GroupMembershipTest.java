/*
 * Covers a group's life as the logged-in user sees it on the stub server: searching for and
 * joining an open group, applying to one that needs approval, the owner approving, the forwarding
 * picker, renaming, a member leaving, and the owner kicking a member and disbanding. Another
 * account's groups are created through the server API with its login token, and screens are opened
 * through the session rule. Every outcome is checked in the stub server's data dump, not only on
 * screen. Shared helpers wait for the bottom button and for confirm dialogs, because both appear
 * only after asynchronous loads.
 */
package com.albetia.youguang.im;

import static com.albetia.youguang.im.ImTestSupport.await;
import static com.albetia.youguang.im.ImTestSupport.hasText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.activity.ChatGroupDetailsActivityNew;
import com.albetia.youguang.activity.ChatGroupMaterialActivity;
import com.albetia.youguang.activity.ChatgroupListActivityNew;
import com.albetia.youguang.activity.EditTextActivityNew;
import com.albetia.youguang.activity.SearchChatGroupActivity;
import com.albetia.youguang.im.ui.ChatActivity;
import com.albetia.youguang.im.ui.SelectGroupActivity;
import com.albetia.youguang.model.ChatgroupsAnalyzeEntity;
import com.albetia.youguang.model.ChatgroupsEntity;
import com.albetia.youguang.stubserver.Stubs;
import com.albetia.youguang.view.commonview.ClearEditTextNew;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** Finding and joining a group (with and without the owner's approval), and the group settings screen. */
@RunWith(RobolectricTestRunner.class)
public class GroupMembershipTest {
    private static final String GROUPS = "https://apps.epipe.cn/member/v3/skim/user/group/";
    @Rule
    public final ImTestSupport.LoggedIn session = new ImTestSupport.LoggedIn();

    /**
     * Parses the stub server's full data on every call, so a value read later reflects the latest
     * state. Keeping one parsed copy would miss later changes.
     */
    private static JSONObject data() {
        return JSON.parseObject(Stubs.dataJson());
    }

    /**
     * Maps a phone number to its stub user id by scanning every user. An unknown number fails the
     * test with an AssertionError instead of returning null.
     */
    private static String userId(String mobile) {
        for (Object u : data().getJSONObject("users").values()) {
            if (mobile.equals(((JSONObject) u).getString("mobile"))) return ((JSONObject) u).getString("id");
        }
        throw new AssertionError("no user " + mobile);
    }

    /**
     * Returns null once the group is deleted, so callers that chain getJSONObject on it get an
     * exception rather than false. The disband check uses containsKey for that reason.
     */
    private static JSONObject group(String groupId) {
        return data().getJSONObject("groups").getJSONObject(groupId);
    }

    /** 李四's group, made on the server as his phone would. */
    private static JSONObject othersGroup(String name, boolean audit) throws Exception {
        // The other account logs in by its phone number. adminAuditFlag decides whether joining
        // waits for approval, and memberInviteFlag is true for every group made here.
        return ImTestSupport.post(GROUPS + "save", Stubs.login("13800000002"),
                "groupName=" + name + "&chkagreement=true&adminAuditFlag=" + audit + "&memberInviteFlag=true");
    }

    /** The group list's "+" menu, 搜索群组, then the keyword typed and the one result tapped. */
    private ChatGroupMaterialActivity searchAndOpen(String keyword, String name) throws InterruptedException {
        ChatgroupListActivityNew list = session.open(ChatgroupListActivityNew.class, new Intent(BaseApplication.getInstance(), ChatgroupListActivityNew.class));
        // The title's right button opens a popup menu, whose list item at position 1 is the search
        // entry.
        list.findViewById(R.id.head_confirm_action).performClick();
        PopupWindow menu = shadowOf(BaseApplication.getInstance()).getLatestPopupWindow();
        ((ListView) menu.getContentView().findViewById(R.id.listview)).performItemClick(null, 1, 1);    // 搜索群组
        SearchChatGroupActivity search = session.next(SearchChatGroupActivity.class);
        ((EditText) search.findViewById(R.id.search_edit)).setText(keyword);
        ListView results = search.findViewById(R.id.listview);
        await("the group found", 10000, () -> hasText(results, name));
        results.performItemClick(null, 1, 0);       // row 0 is the list's header
        return session.next(ChatGroupMaterialActivity.class);
    }

    /**
     * The submit button is added to the wrapper only after the screen's data loads, so it is
     * looked up inside the wait rather than once.
     */
    private static View bottomButton(Activity screen) throws InterruptedException {
        ViewGroup wrapper = screen.findViewById(R.id.btn_wrapper);
        await("the bottom button", 10000, () -> wrapper.findViewById(R.id.submit_btn) != null);
        return wrapper.findViewById(R.id.submit_btn);
    }

    private static void confirmDialog() throws InterruptedException {
        // Waits until the latest dialog is showing, then taps its confirm button. A dialog left
        // over from an earlier step would also pass as long as it is still showing.
        await("a confirm dialog", 5000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.common_ui_name_confirm_btn).performClick();
    }

    @Test
    public void searchedOpenGroupIsJoinedAndItsChatOpens() throws Exception {
        JSONObject g = othersGroup("市场交流群", false);
        // For an open group, tapping the bottom button joins at once. It must start the chat with
        // the group's room id and chat type 2, add the user to the members and close the profile
        // screen.
        ChatGroupMaterialActivity material = searchAndOpen("市场", "市场交流群");
        await("members shown", 10000, () -> hasText(material.findViewById(R.id.myGridView), "李四"));
        bottomButton(material).performClick();

        Intent chat = ImTestSupport.started(ChatActivity.class);
        assertEquals(g.getString("jId"), chat.getStringExtra("im_userId"));
        assertEquals(2, chat.getIntExtra("chatType", 0));
        assertTrue(group(g.getString("groupId")).getJSONObject("members").containsKey(userId(Stubs.MOBILE)));
        assertTrue(material.isFinishing());
    }

    @Test
    public void tappingTheHeaderOfAnEmptySearchOpensNothing() {
        // With nothing searched, the list holds only its header, and tapping the header must leave
        // the screen open.
        SearchChatGroupActivity search = session.open(SearchChatGroupActivity.class, new Intent(BaseApplication.getInstance(), SearchChatGroupActivity.class));
        ((ListView) search.findViewById(R.id.listview)).performItemClick(null, 0, 0);     // row 0 is the list's header
        assertFalse(search.isFinishing());
    }

    @Test
    public void applicationToAnAuditedGroupWaitsForTheOwner() throws Exception {
        JSONObject g = othersGroup("市场审核群", true);
        ChatGroupMaterialActivity material = searchAndOpen("审核", "市场审核群");
        bottomButton(material).performClick();
        await("applied", 10000, material::isFinishing);

        // With approval required, the bottom button sends an application. The user must appear
        // among the applicants but not the members, and the loop drains every started intent to
        // prove no chat screen was started.
        JSONObject stored = group(g.getString("groupId"));
        assertFalse(stored.getJSONObject("members").containsKey(userId(Stubs.MOBILE)));
        assertTrue(stored.getJSONArray("applicants").contains(userId(Stubs.MOBILE)));
        for (Intent i = shadowOf(BaseApplication.getInstance()).getNextStartedActivity(); i != null;
             i = shadowOf(BaseApplication.getInstance()).getNextStartedActivity()) {
            assertFalse(i.getComponent() != null && ChatActivity.class.getName().equals(i.getComponent().getClassName()));
        }
    }

    @Test
    public void ownerApprovesAnApplication() throws Exception {
        String token = BaseApplication.getLogin().getToken();
        // The logged-in user owns group 301. Switching approval on and letting another account
        // apply leaves a pending application message in the stub data.
        ImTestSupport.post(GROUPS + "save", token, "groupId=301&adminAuditFlag=true");
        ImTestSupport.post(GROUPS + "apply", Stubs.login(Stubs.MOBILE_SMS_CHECK), "groupId=301");
        String sendId = null;
        // Takes the sendId from a type 3 message whose auditStatus is "0". If several match, the
        // last one wins; if none match, sendId stays null.
        for (Object m : data().getJSONArray("messages")) {
            if (((JSONObject) m).getIntValue("type") == 3 && "0".equals(((JSONObject) m).getString("auditStatus"))) {
                sendId = ((JSONObject) m).getString("sendId");
            }
        }
        // what the group notice screen opens for a pending application
        ChatgroupsAnalyzeEntity notice = new ChatgroupsAnalyzeEntity("301", "研发群", sendId);
        // The notice is built as the notice screen would build it, with its audit status set to
        // true, and passed as a serializable extra.
        notice.setAuditStatus(true);
        ChatGroupMaterialActivity material = session.open(ChatGroupMaterialActivity.class,
                new Intent(BaseApplication.getInstance(), ChatGroupMaterialActivity.class).putExtra("ChatgroupsAnalyzeEntity", notice));
        bottomButton(material).performClick();

        await("approved", 10000, () -> group("301").getJSONObject("members").containsKey(userId(Stubs.MOBILE_SMS_CHECK)));
        await("the screen closed", 10000, material::isFinishing);
    }

    @Test
    public void forwardingGroupPickerListsTheGroups() throws Exception {
        SelectGroupActivity picker = session.open(SelectGroupActivity.class, new Intent(BaseApplication.getInstance(), SelectGroupActivity.class));
        // The picker loads the user's groups asynchronously, and the wait passes once group 301's
        // name shows in the container.
        await("the user's groups", 10000, () -> hasText(picker.findViewById(R.id.container), "研发群"));
    }

    /**
     * Opens the group settings with only the group id and the room id set on the entity. The
     * screen fetches the rest itself.
     */
    private ChatGroupDetailsActivityNew settings(String groupId, String jId) {
        ChatgroupsEntity entity = new ChatgroupsEntity();
        entity.setGroupId(groupId);
        entity.setjId(jId);
        Intent intent = new Intent(BaseApplication.getInstance(), ChatGroupDetailsActivityNew.class);
        intent.putExtra("ChatgroupsEntity", entity);
        return session.open(ChatGroupDetailsActivityNew.class, intent);
    }

    @Test
    public void ownerRenamesTheGroupWithinTwoToTenCharacters() throws Exception {
        ChatGroupDetailsActivityNew details = settings("301", "g301");
        View name = details.findViewById(R.id.item_group_name);
        await("the detail", 10000, () -> hasText(name, "研发群"));
        name.performClick();
        EditTextActivityNew edit = session.next(EditTextActivityNew.class);
        ClearEditTextNew field = edit.findViewById(R.id.cleanedit);
        TextView save = edit.findViewById(R.id.head_right_view);

        // One character must be refused, so the editor stays open. Ten characters must be
        // accepted, so it finishes. These are the two bounds in the test's name.
        field.setText("研");
        save.performClick();
        assertFalse(edit.isFinishing());
        field.setText("研发部一二三四五六七");
        save.performClick();
        assertTrue(edit.isFinishing());
        await("renamed on the server", 10000, () -> "研发部一二三四五六七".equals(group("301").getString("groupName")));
        // the group's QR code carries the new name without reopening the screen
        await("the QR code under the new name", 10000, () -> {
            // The QR popup is reopened on each poll, so every poll checks a freshly built popup
            // for the new name.
            details.findViewById(R.id.item_group_qr_code).performClick();
            return hasText(shadowOf(BaseApplication.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_group_name),
                    "研发部一二三四五六七");
        });
    }

    @Test
    public void memberCanNotKickButLeavesTheGroup() throws Exception {
        JSONObject g = othersGroup("市场部", false);
        // The other account invites the logged-in user directly, which makes them a plain member
        // of a group they do not own.
        ImTestSupport.post(GROUPS + "invite", Stubs.login("13800000002"), "groupId=" + g.getString("groupId") + "&userIds=" + userId(Stubs.MOBILE));
        ChatGroupDetailsActivityNew details = settings(g.getString("groupId"), g.getString("jId"));
        View members = details.findViewById(R.id.myGridView);
        View exit = bottomButton(details);
        await("members shown", 10000, () -> hasText(members, "李四"));
        // The exit button is awaited before the members, so the detail and its button have both
        // loaded by this check.
        assertFalse(hasText(members, "×"));          // no delete mark: kicking is the managers'

        exit.performClick();
        confirmDialog();
        await("left", 10000, () -> !group(g.getString("groupId")).getJSONObject("members").containsKey(userId(Stubs.MOBILE)));
        await("the screen closed", 10000, details::isFinishing);
    }

    @Test
    public void ownerKicksAMemberAndDisbandsTheGroup() throws Exception {
        ChatGroupDetailsActivityNew details = settings("301", "g301");
        ViewGroup members = details.findViewById(R.id.myGridView);
        await("delete marks", 10000, () -> hasText(members, "×"));
        // The owner sees delete marks. The loop takes the × inside the cell that shows the other
        // member's name. If no cell matches, kick stays null and the test fails at the click.
        View kick = null;
        for (int i = 0; i < members.getChildCount(); i++) {
            if (hasText(members.getChildAt(i), "李四")) kick = find(members.getChildAt(i), "×");
        }
        kick.performClick();
        confirmDialog();
        await("kicked", 10000, () -> !group("301").getJSONObject("members").containsKey(userId("13800000002")));
        // Once the server has removed the member, the grid must reload and drop the name.
        await("the list reloaded", 10000, () -> !hasText(members, "李四"));

        // For the owner the same bottom button disbands the group, and confirming removes group
        // 301 from the stub data entirely.
        bottomButton(details).performClick();
        confirmDialog();
        await("disbanded", 10000, () -> !data().getJSONObject("groups").containsKey("301"));
        await("the screen closed", 10000, details::isFinishing);
    }

    /**
     * Depth-first search for the first TextView whose text equals the given text exactly, where
     * hasText needs only containment. Returns null when nothing matches.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
