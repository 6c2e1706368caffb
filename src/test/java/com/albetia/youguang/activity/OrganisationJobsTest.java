/*
 * Covers the contact and organisation screens against the stub server; each test logs in for
 * itself, because the setup only resets the stub data. The forward test starts the contact picker
 * as a forward, walks the organisation tree down to a person, confirms the dialog and checks that
 * the chat intent carries the message. profile opens the main screen on tab 3, waits for the
 * user's name, then follows the person entry to the profile, which the organisation info and
 * company entry tests start from. The last test picks the second company in the attendance
 * statistics dialog and waits for its figures.
 */
package com.albetia.youguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albetia.youguang.AppTestSupport;
import com.albetia.youguang.R;
import com.albetia.youguang.im.model.message.ChatMessage;
import com.albetia.youguang.im.ui.ChatActivity;
import com.albetia.youguang.im.ui.SelectContactsActivity;
import com.albetia.youguang.stubserver.Stubs;
import com.albetia.youguang.util.AppConstants;
import com.albetia.youguang.view.commonview.ClearEditTextNew;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Organisation and contacts: forwarding a chat message to a contact picked in the tree, the profile's
 * organisation info and company entry, whose fields are edited and saved on the server, and choosing a company.
 */
@RunWith(RobolectricTestRunner.class)
public class OrganisationJobsTest {

    /**
     * The application is used to build intents and to read started activities through its shadow.
     */
    private Application app;

    @BeforeClass
    public static void startStubs() {
        Stubs.start();
    }

    @Before
    public void logIn() {
        Stubs.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** The own profile, opened from the My tab. */
    private UserInfoActivity profile() throws Exception {
        // The login happens inside the helper, so tests that use it need no login of their own.
        AppTestSupport.logIn(Stubs.MOBILE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("index", 3)).setup().get();
        TextView name = main.findViewById(R.id.portrait_name);
        // Waiting for the name shows that the profile data has loaded before the person entry is
        // tapped.
        assertTrue(AppTestSupport.waitFor(() -> "张三".equals(name.getText().toString())));
        // Drains the intents started while the main screen opened, so the next one read is the
        // profile's.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens started before
        }
        main.findViewById(R.id.item_person).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), open.getComponent().getClassName());
        // The started intent is replayed through a controller because Robolectric does not run
        // started activities by itself.
        return Robolectric.buildActivity(UserInfoActivity.class, open).setup().get();
    }

    @Test
    public void forwardedMessageOpensTheConfirmedContactsChat() throws Exception {
        AppTestSupport.loggedInWithToken(Stubs.login(Stubs.MOBILE));
        ChatMessage message = new ChatMessage();
        message.setType(1);
        message.setContent("明天九点开会");
        Intent forward = new Intent(app, SelectContactsActivity.class)                 // as InstantMessageActivity starts it
                .putExtra(AppConstants.INSTANT_MESSAGE_KEY, message).putExtra("action", "forward");
        SelectContactsActivity activity = Robolectric.buildActivity(SelectContactsActivity.class, forward).setup().get();
        ListView tree = activity.findViewById(R.id.zuzhi_tree_lv);
        // At first the tree shows one root row, and each click expands a row, so a deeper name can
        // only be found after its parent has been clicked.
        assertTrue(AppTestSupport.waitFor(() -> tree.getAdapter() != null && tree.getAdapter().getCount() == 1));
        tree.performItemClick(null, 0, 0);
        tree.performItemClick(null, AppTestSupport.treeRow(tree, "总经办"), 0);

        tree.performItemClick(null, AppTestSupport.treeRow(tree, "王五"), 0);
        // Picking a person opens a confirm dialog that shows their name, and the chat starts once
        // it is confirmed.
        assertEquals("王五", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_chat_name)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();

        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("王五", chat.getStringExtra("toChatName"));
        assertEquals("明天九点开会", ((ChatMessage) chat.getParcelableExtra("forward_message")).getContent());
        // After the hand-off the picker ends itself with RESULT_OK.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void profileShowsTheOrganisationInfo() throws Exception {
        UserInfoActivity profile = profile();

        profile.findViewById(R.id.item_organization).performClick();
        Intent open = shadowOf(profile).getNextStartedActivity();
        assertEquals(OrganizationInfoActivity.class.getName(), open.getComponent().getClassName());
        OrganizationInfoActivity info = Robolectric.buildActivity(OrganizationInfoActivity.class, open).setup().get();

        assertEquals("示例科技有限公司", ((TextView) info.findViewById(R.id.head_text)).getText().toString());
        assertEquals("研发部", ((TextView) info.findViewById(R.id.department)).getText().toString());
        // For the stub user, item_wrapper holds five rows.
        assertEquals(5, ((ViewGroup) info.findViewById(R.id.item_wrapper)).getChildCount());
    }

    @Test
    public void companyEntryFieldIsEditedAndSaved() throws Exception {
        UserInfoActivity profile = profile();
        ViewGroup companies = profile.findViewById(R.id.company_wrapper);
        // The stub user belongs to one company, so the wrapper holds a single entry.
        assertEquals(1, companies.getChildCount());

        companies.getChildAt(0).performClick();
        Intent open = shadowOf(profile).getNextStartedActivity();
        assertEquals(OrganizeInfoActivity.class.getName(), open.getComponent().getClassName());
        OrganizeInfoActivity entry = Robolectric.buildActivity(OrganizeInfoActivity.class, open).setup().get();
        entry.findViewById(R.id.item_organization_userposition).performClick();
        Intent editIntent = shadowOf(entry).getNextStartedActivity();
        EditUserNameActivity edit = Robolectric.buildActivity(EditUserNameActivity.class, editIntent).setup().get();
        ((ClearEditTextNew) edit.findViewById(R.id.cleanedit)).setText("技术总监");
        edit.findViewById(R.id.head_right_view).performClick();
        assertTrue(edit.isFinishing());
        // The edit screen's result is delivered to the entry screen by hand, since Robolectric
        // does not route results between activities; without this step the position field would
        // keep its old text.
        shadowOf(entry).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        assertEquals("技术总监", ((TextView) entry.findViewById(R.id.user_position)).getText().toString());
        // The save reaches the server asynchronously, so the stub data is polled for the new
        // value.
        assertTrue(AppTestSupport.waitFor(() -> Stubs.dataJson().contains("技术总监")));
    }

    @Test
    public void companyChosenInTheDialogIsShownWithItsStatistics() throws Exception {
        AppTestSupport.loggedInWithToken(Stubs.login(Stubs.MOBILE_SMS_CHECK));            // 王五 oversees two companies
        AttendanceStatisticsActivity activity = Robolectric.buildActivity(AttendanceStatisticsActivity.class).setup().get();
        TextView missing = activity.findViewById(R.id.tv_card_shortage);
        assertTrue(AppTestSupport.waitFor(() -> activity.findViewById(R.id.ll_group).isEnabled()));

        activity.findViewById(R.id.ll_group).performClick();
        RecyclerView companies = ShadowDialog.getLatestDialog().findViewById(R.id.rv_list);
        // The dialog's list is measured and laid out at a fixed 1080 by 960 so that its rows are
        // created as children; without the layout, getChildCount would be zero.
        companies.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY));
        companies.layout(0, 0, 1080, 960);
        assertEquals(2, companies.getChildCount());
        companies.getChildAt(1).performClick();

        assertEquals("示例贸易有限公司", ((TextView) activity.findViewById(R.id.tv_group)).getText().toString());
        // The missing-card count for the chosen company arrives later than the name, hence the
        // wait.
        assertTrue(AppTestSupport.waitFor(() -> "1".contentEquals(missing.getText())));                // 孙八, not clocked
    }
}
