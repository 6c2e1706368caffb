/*
 * Drives the owner's group-notice screen against the stub server. Group 301 is switched to need
 * approval, two other accounts apply, and the notice list must show three rows. Refusing one
 * application hides its audit bar, keeps the screen open and leaves the applicant out of the
 * members. Agreeing to the other finishes the screen and starts the group chat. Stubs start once
 * per class and are reset before each test, so every test begins from the stub server's initial
 * data.
 */
package com.albetia.youguang.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.albetia.youguang.AppTestSupport;
import com.albetia.youguang.R;
import com.albetia.youguang.activity.MessageGroupNoticeActivity;
import com.albetia.youguang.im.ui.ChatActivity;
import com.albetia.youguang.stubserver.Stubs;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The owner of a group that reviews applications handles them in the group notices: a rejected
 * application loses its approve / reject bar, an approved one lets the applicant in and opens the
 * group's chat.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupApplicationTest {
    private static final String API = "https://apps.epipe.cn/member/v3/skim/user/group/";

    @BeforeClass
    public static void startStubs() {
        Stubs.start();
    }

    @Before
    public void setUp() {
        Stubs.reset();
    }

    /**
     * Returns the first laid-out list child whose notice text contains the given text, or null.
     * Only children the RecyclerView has already laid out are searched, so callers wait for the
     * rows first.
     */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (((TextView) child.findViewById(R.id.tv_notice_message)).getText().toString().contains(text)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Asks the stub server for group 301's detail as the given token and flattens its data array
     * to one string. Membership is then checked by a plain contains on a name.
     */
    private static String members(String token) throws Exception {
        return ImTestSupport.post(API + "detail", token, "groupId=301").getJSONArray("data").toJavaList(JSONObject.class).toString();
    }

    @Test
    public void ownerRejectsOneApplicationAndApprovesAnother() throws Exception {
        String owner = Stubs.login(Stubs.MOBILE);
        // The audit flag is turned on before the two applications are sent, so they arrive while
        // approval is required.
        ImTestSupport.post(API + "save", owner, "groupId=301&adminAuditFlag=true");
        ImTestSupport.post(API + "apply", Stubs.login(Stubs.MOBILE_SMS_CHECK), "groupId=301");
        ImTestSupport.post(API + "apply", Stubs.login(Stubs.MOBILE_NO_ORG), "groupId=301");
        AppTestSupport.loggedInWithToken(owner);

        ActivityController<MessageGroupNoticeActivity> screen = Robolectric.buildActivity(MessageGroupNoticeActivity.class).setup();
        MessageGroupNoticeActivity activity = screen.get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Three rows are expected: the two new applications and one notice that shows no audit
        // bar.
        assertTrue(AppTestSupport.waitFor(() -> list.getChildCount() == 3));
        assertEquals(View.GONE, row(list, "王五已加入研发群").findViewById(R.id.ll_notice_audit).getVisibility());
        assertEquals(View.VISIBLE, row(list, "赵六申请加入研发群").findViewById(R.id.ll_notice_audit).getVisibility());

        row(list, "赵六申请加入研发群").findViewById(R.id.btn_notice_refuse).performClick();
        // The row is looked up again inside the wait, because the list may rebind its children
        // after the refusal and leave the earlier view stale.
        assertTrue(AppTestSupport.waitFor(() -> row(list, "赵六申请加入研发群") != null
                && row(list, "赵六申请加入研发群").findViewById(R.id.ll_notice_audit).getVisibility() == View.GONE));
        assertFalse(activity.isFinishing());
        assertFalse(members(owner).contains("赵六"));

        row(list, "王五申请加入研发群").findViewById(R.id.btn_notice_agree).performClick();
        // Agreeing closes the notice screen. The chat intent is then taken from the shadow's queue
        // of started activities, and it carries the group's im id and its group id.
        assertTrue(AppTestSupport.waitFor(activity::isFinishing));
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("g301", chat.getStringExtra("im_userId"));
        assertEquals("301", chat.getStringExtra("group_id"));
        assertTrue(members(owner).contains("王五"));
        // Tearing the controller down ends the activity's lifecycle so it does not carry over into
        // the next test.
        screen.pause().stop().destroy();
    }
}
