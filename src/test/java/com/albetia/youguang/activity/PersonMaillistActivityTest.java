/*
 * Checks the contact card screen against the stub server. Each test first reads a user's id (and,
 * for the chat test, their IM id) out of the stub data JSON by their mobile number. It then starts
 * PersonMaillistActivity with that id, hands it a real CoreService binder, and waits for the name
 * to load asynchronously. The second test goes on to check that the message button opens that
 * person's chat and closes the card.
 */
package com.albetia.youguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import android.content.Intent;
import android.widget.TextView;

import com.albetia.youguang.AppTestSupport;
import com.albetia.youguang.R;
import com.albetia.youguang.im.service.CoreService;
import com.albetia.youguang.im.ui.ChatActivity;
import com.albetia.youguang.stubserver.Stubs;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The contact card loads the person by user id (user/info/byId) and shows the name.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonMaillistActivityTest {

    /**
     * The stub server is started once for the whole class.
     */
    @BeforeClass
    public static void startStubs() {
        Stubs.start();
    }

    @Before
    public void logIn() {
        // The stub data is reset before every test, so nothing one test changes is seen by the
        // next; the login must come after it.
        Stubs.reset();
        // Logs the stub user in and installs the returned token, so the card's byId request is
        // authorised.
        AppTestSupport.loggedInWithToken(Stubs.login(Stubs.MOBILE));
    }

    @Test
    public void cardShowsThePersonLoadedById() throws Exception {
        // (?s) lets .* span line breaks, so the whole JSON collapses to the captured id of the
        // user whose mobile is 13800000002. If nothing matches, replaceAll returns the JSON
        // unchanged and the test fails later, not here.
        String lisi = Stubs.dataJson().replaceAll("(?s).*\"id\":\"(\\d+)\",\"mobile\":\"13800000002\".*", "$1");
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric hands a bound service's binder over only when told which one
        CoreService core = Robolectric.buildService(CoreService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core.onBind(null));
        Intent intent = new Intent(app, PersonMaillistActivity.class).putExtra("UserID", lisi);
        PersonMaillistActivity card = Robolectric.buildActivity(PersonMaillistActivity.class, intent).setup().get();

        TextView name = card.findViewById(R.id.portrait_name);
        // The load is asynchronous, so the test polls; contentEquals is used because getText
        // returns a CharSequence, not a String.
        assertTrue(AppTestSupport.waitFor(() -> "李四".contentEquals(name.getText())));
    }

    @Test
    public void sendMessageOpensTheChat() throws Exception {
        String data = Stubs.dataJson();
        String lisi = data.replaceAll("(?s).*\"id\":\"(\\d+)\",\"mobile\":\"13800000002\".*", "$1");
        // [^}]*? keeps the match inside the same JSON object as the mobile, so the imUserId read
        // belongs to that user and not to a later one.
        String lisiIm = data.replaceAll("(?s).*\"mobile\":\"13800000002\"[^}]*?\"imUserId\":\"([^\"]+)\".*", "$1");
        Application app = RuntimeEnvironment.getApplication();
        CoreService core = Robolectric.buildService(CoreService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core.onBind(null));
        Intent intent = new Intent(app, PersonMaillistActivity.class).putExtra("UserID", lisi);
        PersonMaillistActivity card = Robolectric.buildActivity(PersonMaillistActivity.class, intent).setup().get();
        TextView name = card.findViewById(R.id.portrait_name);
        assertTrue(AppTestSupport.waitFor(() -> "李四".contentEquals(name.getText())));

        // Clicking the message row must start ChatActivity addressed by the IM id, not the user
        // id, carry the display name, and finish the card.
        card.findViewById(R.id.take_msg_wrapper).performClick();
        Intent chat = shadowOf(card).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(lisiIm, chat.getStringExtra("im_userId"));
        assertEquals("李四", chat.getStringExtra("toChatName"));
        assertTrue(card.isFinishing());
    }
}
