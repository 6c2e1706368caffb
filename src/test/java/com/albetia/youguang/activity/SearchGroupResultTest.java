/*
 * Checks the group search paging. The test first creates 12 more groups through the group save
 * endpoint, so "研发" matches 13 groups. It then opens the full group results from the search's
 * "more" link. The first page must hold items 0 to 11 and nothing at 12, and scrolling to the end
 * must load item 12. The seeded first group must open its chat by its IM id.
 */
package com.albetia.youguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.albetia.youguang.AppTestSupport;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.adapter.BaseListAdapter2;
import com.albetia.youguang.im.ui.ChatActivity;
import com.albetia.youguang.model.SearchResultEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The search's "more groups" opens the paged group results (skim/group/retrieve, 12 a page); scrolling
 * to the end loads the next page, and a group opens its chat.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchGroupResultTest {
    @Rule
    public final AppTestSupport.LoggedIn loggedIn = new AppTestSupport.LoggedIn();

    /**
     * Posts a form body with chkagreement=true and the group name, using the current login's token
     * as auth_token, so the group belongs to that user. The name is written as raw UTF-8 with no
     * URL encoding. A reply other than 200 fails the test. The reply stream is closed to end the
     * exchange.
     */
    private static void createGroup(String name) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://apps.epipe.cn/member/v3/skim/user/group/save").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("auth_token", BaseApplication.getLogin().getToken());
        try (OutputStream out = c.getOutputStream()) {
            out.write(("chkagreement=true&groupName=" + name).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    @Test
    public void moreGroupsArePagedAndOpenTheChat() throws Exception {
        for (int i = 1; i <= 12; i++) {
            createGroup("研发" + i + "组");          // with the seeded 研发群, 13 matches: a page of 12 and one more
        }
        SearchActivity search = loggedIn.open(SearchActivity.class, new Intent(BaseApplication.getInstance(), SearchActivity.class));
        ((EditText) search.findViewById(R.id.search_edit_content)).setText("研发");
        View more = search.findViewById(R.id.tv_qz_more);
        // The "more" link shows only once the group results have arrived.
        assertTrue(AppTestSupport.waitFor(() -> more.getVisibility() == View.VISIBLE));
        more.performClick();
        Intent started = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchGroupResultAcitivity.class.getName(), started.getComponent().getClassName());

        SearchGroupResultAcitivity results = loggedIn.open(SearchGroupResultAcitivity.class, started);
        RecyclerView list = results.findViewById(R.id.recyclerView);
        @SuppressWarnings("unchecked")
        BaseListAdapter2<SearchResultEntity.GroupsBean> adapter = (BaseListAdapter2<SearchResultEntity.GroupsBean>) list.getAdapter();
        // The first page fills positions 0 to 11; getItem(12) is still null until another page
        // loads.
        assertTrue(AppTestSupport.waitFor(() -> adapter.getItem(11) != null));
        assertEquals(null, adapter.getItem(12));
        // Scrolling far past the end reaches the last row, which makes the list request the next
        // page.
        list.scrollBy(0, 100000);
        assertTrue("the next page", AppTestSupport.waitFor(() -> adapter.getItem(12) != null));

        SearchResultEntity.GroupsBean first = adapter.getItem(0);
        assertEquals("研发群", first.getGroupName());
        // The list is scrolled back so that row 0 is laid out again; otherwise
        // findViewHolderForAdapterPosition(0) would return null.
        list.scrollBy(0, -100000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent chat = shadowOf(results).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("g301", chat.getStringExtra("im_userId"));
        // chatType 2 and the IM id g301 are what the chat screen receives for the seeded 研发群.
        assertEquals(2, chat.getIntExtra("chatType", 0));
    }
}
