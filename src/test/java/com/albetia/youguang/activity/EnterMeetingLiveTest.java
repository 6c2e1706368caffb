/*
 * Drives the meeting page's enterMeeting link end to end under Robolectric. The test grants the
 * page's permissions and feeds the link to the web view client. It waits for the next started
 * activity, then checks the RTC token and the meeting's started mark in the data Stubs.dataJson()
 * returns. Finally it builds LiveActivity from the captured intent. Two recursive view-tree
 * walkers, hasSurface and findButton, search the live room's content view for the local camera
 * SurfaceView and for the Button to press.
 */
package com.albetia.youguang.activity;

import static com.albetia.youguang.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.albetia.youguang.AppTestSupport;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.live.ac.LiveActivity;
import com.albetia.youguang.live.ac.RtcBaseActivity;
import com.albetia.youguang.stubserver.Stubs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * A meeting page's enterMeeting link on DailyPaperActivity: the host marks the meeting
 * started, the app fetches the room's RTC token and, once the user grants the permissions it
 * asks, opens the live room as broadcaster with the local camera view.
 */
@RunWith(RobolectricTestRunner.class)
public class EnterMeetingLiveTest {
    /**
     * The test reads BaseApplication.getLogin().getUserId() with no null check, so it depends on
     * this rule having set a login before the test body runs.
     */
    @Rule
    public final AppTestSupport.LoggedIn loggedIn = new AppTestSupport.LoggedIn();

    /**
     * Depth-first search of the view tree. It returns true as soon as v or any descendant is a
     * SurfaceView, and false for a leaf that is neither.
     */
    private static boolean hasSurface(View v) {
        if (v instanceof SurfaceView) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasSurface(((ViewGroup) v).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void hostEntersTheMeetingRoomAsBroadcaster() throws Exception {
        String me = BaseApplication.getLogin().getUserId();
        // The page opens on the meetingDetails route of meeting m7 with an empty data extra. m7
        // must match the meetingId in the link below and the key checked in the meetings JSON.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DailyPaperActivity.class)
                .putExtra("url", "https://apps.oa-portal.example/app-https/5.4.5/#/meetingDetails?id=m7")
                .putExtra("mark", "meetingDetails").putExtra("title", "会议详情").putExtra("data", "");
        DailyPaperActivity page = Robolectric.buildActivity(DailyPaperActivity.class, intent).setup().get();

        // the permissions the room needs, as the page names them (their names are blanked in this build): granted before
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                (String[]) org.robolectric.util.ReflectionHelpers.getField(page, "permissions"));
        // shouldOverrideUrlLoading returning true shows that the client consumed the epipe link
        // rather than letting the web view load it.
        assertTrue(shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView,
                "epipe://?mark=enterMeeting&data=room42&_id=" + me + "&meetingId=m7"));

        ShadowActivity screen = shadowOf(page);
        // A one-element array lets the lambda, which can only capture effectively final locals,
        // hand back the intent. getNextStartedActivity pops the intent, so it must be kept on the
        // first non-null poll.
        Intent[] started = new Intent[1];
        assertTrue("the live room was not opened", waitFor(() -> (started[0] = screen.getNextStartedActivity()) != null));
        // The expected token joins the room id and the user id, so room42 and a user u1 give
        // rtc-room42-u1. This ties the fetched token to both this room and this user.
        assertEquals("rtc-room42-" + me, RtcBaseActivity.getToken());
        // The mark is written asynchronously, so it is polled until meetings.m7 in the data JSON
        // is the string "1".
        assertTrue("the meeting not marked started", waitFor(
                () -> "1".equals(JSON.parseObject(Stubs.dataJson()).getJSONObject("meetings").getString("m7"))));

        Intent live = started[0];
        assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("room42", live.getStringExtra("roomId"));
        assertEquals("m7", live.getStringExtra("meetingID"));

        // Building the room from the captured intent carries roomId and meetingID exactly as the
        // page sent them.
        LiveActivity room = Robolectric.buildActivity(LiveActivity.class, live).setup().get();
        View content = room.findViewById(android.R.id.content);
        assertTrue("the local camera view is not shown", hasSurface(content));
        // findButton returns the first Button in depth-first order, so the leave button must be
        // the first Button in the layout. A null result fails here with a NullPointerException.
        Button leave = findButton(content);
        leave.performClick();
        assertTrue(room.isFinishing());
    }

    /**
     * Same depth-first walk as hasSurface, but returns the first Button found, or null when the
     * tree has none.
     */
    private static Button findButton(View v) {
        if (v instanceof Button) {
            return (Button) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = findButton(((ViewGroup) v).getChildAt(i));
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
