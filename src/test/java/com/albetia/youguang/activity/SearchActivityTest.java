/*
 * Checks SearchActivity as the user types and the paged result screen. A field listener collects
 * SELECT_CONTACTS events for each test. In select_contacts mode, picking a colleague must post one
 * event and close the screen. In browse mode, picking a group opens its chat and posts nothing. On
 * the result screen, every match of a mobile prefix is listed in server order, and a row opens
 * that person's card.
 */
package com.albetia.youguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.albetia.youguang.AppTestSupport;
import com.albetia.youguang.R;
import com.albetia.youguang.im.ui.ChatActivity;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.SearchResultEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Searching the organisation as the user types: a colleague picked for the caller, a group opened,
 * and the full result list of the server's paged people search.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    @Rule
    public final AppTestSupport.LoggedIn loggedIn = new AppTestSupport.LoggedIn();

    /**
     * JUnit makes a new instance for each test, so each test gets a fresh, empty list.
     */
    private final AppTestSupport.Events picks = new AppTestSupport.Events(EventBusData.EventAction.SELECT_CONTACTS);

    @Before
    public void logIn() throws Exception {
        // Registered before each test and unregistered after it, so events from one test never
        // reach another instance's list.
        EventBus.getDefault().register(picks);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(picks);
    }

    @Test
    public void typedNamePicksTheColleague() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("search_action", "select_contacts");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();

        ((EditText) activity.findViewById(R.id.search_edit_content)).setText("李");
        // Typing "李" must find exactly one colleague and show the enterprise section.
        ListView contacts = activity.findViewById(R.id.lv_tongxunlu);
        assertTrue(AppTestSupport.waitFor(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_search_qiye).getVisibility());

        // One pick must post exactly one event, carrying 李四's entry, and finish the screen.
        shadowOf(contacts).performItemClick(0);

        assertEquals(1, picks.got.size());
        assertEquals("李四", ((SearchResultEntity.AddressbookBean) picks.got.get(0)).getUserName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void browsingOpensTheFoundGroup() throws Exception {
        // With no action extra the screen is in browse mode.
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();

        ((EditText) activity.findViewById(R.id.search_edit_content)).setText("研发");
        ListView groups = activity.findViewById(R.id.lv_qunzu);
        assertTrue(AppTestSupport.waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_search_qunzu).getVisibility());

        shadowOf(groups).performItemClick(0);

        // A picked group opens ChatActivity and posts no contact pick.
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue(picks.got.isEmpty());
    }

    @Test
    public void resultListShowsEveryMatchAndOpensTheCard() throws Exception {
        // The result screen is opened through its launch helper. The intent that helper starts is
        // then used to build it.
        SearchResultAcitivity.launch(RuntimeEnvironment.getApplication(), "1380000", null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SearchResultAcitivity activity = Robolectric.buildActivity(SearchResultAcitivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);

        // At least three rows must be laid out before their items are read.
        assertTrue(AppTestSupport.waitFor(() -> list.getChildCount() >= 3));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // The item is read from the adapter rather than the row view; the expected order is
            // the server's.
            names.add(((SearchResultEntity.AddressbookBean) ((com.albetia.youguang.adapter.BaseListAdapter2<?>) list.getAdapter()).getItem(i)).getUserName());
        }
        assertEquals(List.of("张三", "李四", "王五"), names);

        list.getChildAt(1).performClick();

        // The card is handed the whole entry as a serialized extra.
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(PersonMaillistActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("李四", ((SearchResultEntity.AddressbookBean) card.getSerializableExtra("AddressbookBean")).getUserName());
    }
}
