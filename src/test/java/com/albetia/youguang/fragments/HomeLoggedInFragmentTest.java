package com.albetia.youguang.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.albetia.youguang.AppTestSupport;
import com.albetia.youguang.R;
import com.albetia.youguang.activity.CommonWebViewActivity;
import com.albetia.youguang.activity.MainActivity;
import com.albetia.youguang.adapter.MessageCenterAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The home tab of a logged-in member: the banner shows the server's ads and a tap opens the ad's
 * article, the to-do entry carries the open to-do count, and the message list shows the company
 * message heads, the work notices first.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeLoggedInFragmentTest {
    @Rule
    public final AppTestSupport.LoggedIn loggedIn = new AppTestSupport.LoggedIn();

    @Test
    public void showsAdsToDoCountAndMessageHeads() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyHomeFragment home = (MyHomeFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MyHomeFragment).findFirst().get();
        Fragment nested = home.getChildFragmentManager().findFragmentByTag("nested_fragment_tag");
        assertTrue(nested instanceof HomeLoggedInFragment);
        RecyclerView list = nested.getView().findViewById(R.id.recyclerView);
        MessageCenterAdapter adapter = (MessageCenterAdapter) list.getAdapter();
        ViewPager banner = (ViewPager) ReflectionHelpers.<ViewGroup>getField(nested, "banner").getChildAt(0);

        // The list is merged with the recent chats 200 ms after they are read (a delayed post).
        assertTrue(AppTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return adapter.getItem(2) != null && banner.getAdapter() != null && banner.getAdapter().getCount() == 2;
        }));
        assertEquals(1, adapter.getItem(0).getType());
        assertEquals("李四提交的请假申请待您审批", adapter.getItem(0).getMessage());
        assertEquals(1, adapter.getItem(0).getCount());
        assertTrue(AppTestSupport.waitFor(() -> ReflectionHelpers.<Integer>getField(
                ReflectionHelpers.getField(nested, "badgeView"), "number") == 2));

        assertEquals(3, adapter.getItem(1).getType());

        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        ((View) banner.getAdapter().instantiateItem(banner, 1)).performClick();

        Intent article = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("https://apps.service.example/app-https/5.4.5/#/weeknews", article.getStringExtra("url"));
        assertEquals("产品发布", article.getStringExtra("title"));
    }
}
