/*
 * Tests the field task screens against stub tasks added in each test, with the Screens rule
 * opening each activity. The test instance registers itself on the default EventBus for every test
 * and records each EventBusData it receives, which is how the picker's choice is read back. List
 * screens are idled for 300 ms after opening, past the delay before their first load, and rows are
 * read by collecting the reason text of each laid-out child. The detail tests delete through the
 * header menu and a confirm dialog. The relate test first posts a sign-in straight through
 * VolleyManager to get a sign id.
 */
package com.albetia.youguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albetia.youguang.AppTestSupport;
import com.albetia.youguang.R;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.OutsideTaskEntity;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.net.VolleyManager;
import com.albetia.youguang.stubserver.Stubs;
import com.android.volley.VolleyError;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * Field tasks: the picker's list and filter, a task's detail with edit and delete (only while unsigned), and
 * relating a sign-in to a task.
 */
@RunWith(RobolectricTestRunner.class)
public class OutsideTaskJobsTest {
    @Rule
    public final AppTestSupport.Screens screens = new AppTestSupport.Screens();

    /**
     * Filled on the main thread by onEventMainThread; the last entry is always the most recent
     * event.
     */
    private final List<EventBusData> events = new ArrayList<>();

    @Before
    public void logIn() {
        AppTestSupport.loggedInWithToken(Stubs.login(Stubs.MOBILE));
        // This greenrobot EventBus finds handler methods by their onEvent name prefix, so
        // onEventMainThread below must stay public under that name.
        EventBus.getDefault().register(this);
    }

    @After
    public void stopListening() {
        // Unregistering stops the default bus, which outlives the test instance, from keeping this
        // instance and calling it during later tests.
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(EventBusData data) {
        events.add(data);
    }

    /** The lists ask for their first page 200 ms after they open. */
    private static void idleAfterOpening() {
        // 300 ms clears that delay with 100 ms to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Children without the reason view are skipped, and only laid-out children are read, so the
     * list must have drawn its rows first.
     */
    private static List<String> reasons(RecyclerView list, int reasonId) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView reason = list.getChildAt(i).findViewById(reasonId);
            if (reason != null) out.add(reason.getText().toString());
        }
        return out;
    }

    private DetailOutsideTaskActivity openDetail(String id) {
        OutsideTaskEntity task = new OutsideTaskEntity();
        task.setId(id);
        // The detail screen takes its task under the UserInfoEntity key with only the id set, and
        // the waits below show the rest arriving later.
        Intent intent = new Intent().putExtra("UserInfoEntity", task);
        return screens.open(DetailOutsideTaskActivity.class, intent);
    }

    /**
     * The helper opens the header menu, taps delete in the latest popup and confirms the dialog;
     * the outcome depends on whether the task is signed.
     */
    private static void confirmDeleteFromMenu(DetailOutsideTaskActivity detail) {
        detail.findViewById(R.id.head_confirm_action).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_ui_name_confirm_btn).performClick();
    }

    @Test
    public void pickerFiltersTasksAndHandsThePickedOneBack() throws Exception {
        // The two tasks differ in the fifth argument, and the filter below keeps only the first of
        // them.
        Stubs.addTask(Stubs.MOBILE, "拜访客户", "2030-01-02 09:00", "2030-01-02 18:00", "0", false);
        Stubs.addTask(Stubs.MOBILE, "技术指导", "2030-01-03 09:00", "2030-01-03 18:00", "1", false);
        SelectOutsideTaskActivityNew picker = screens.open(SelectOutsideTaskActivityNew.class, null);
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        idleAfterOpening();
        assertTrue(AppTestSupport.waitFor(() -> reasons(list, R.id.reason_tv).size() == 2));

        picker.findViewById(R.id.head_text_wrapper).performClick();
        // The filter entry is found by its tag; picking it reloads the list, which waits for its
        // delay again.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewWithTag("1").performClick();   // 审批中
        idleAfterOpening();
        assertTrue(AppTestSupport.waitFor(() -> reasons(list, R.id.reason_tv).equals(List.of("拜访客户"))));

        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(picker.isFinishing());
        // The picked task reaches the caller only as an event, with the SELECTOUTSIDETASK action
        // and the task as its message.
        EventBusData picked = events.get(events.size() - 1);
        assertEquals(EventBusData.EventAction.SELECTOUTSIDETASK, picked.getAction());
        assertEquals("拜访客户", ((OutsideTaskEntity) picked.getMsg()).getReason());
    }

    @Test
    public void detailShowsTheTaskOpensItsEditAndDeletesItWhileUnsigned() throws Exception {
        String id = Stubs.addTask(Stubs.MOBILE, "拜访客户", "2030-01-02 09:00", "2030-01-02 18:00", "1", false);
        DetailOutsideTaskActivity detail = openDetail(id);
        TextView reason = detail.findViewById(R.id.reason_tv);
        assertTrue(AppTestSupport.waitFor(() -> "拜访客户".contentEquals(reason.getText())));
        assertEquals("未签到", ((TextView) detail.findViewById(R.id.signtype_tv)).getText().toString());

        detail.findViewById(R.id.head_confirm_action).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_edit).performClick();
        Intent edit = shadowOf(detail).getNextStartedActivity();
        assertEquals(CreateOutsideTaskActivity.class.getName(), edit.getComponent().getClassName());
        // The edit form is opened from the detail's intent and must already show the task's
        // reason.
        CreateOutsideTaskActivity form = screens.open(CreateOutsideTaskActivity.class, edit);
        assertEquals("拜访客户", ((TextView) form.findViewById(R.id.reason)).getText().toString());

        // Deleting an unsigned task finishes the detail screen and removes the task from the stub
        // data.
        confirmDeleteFromMenu(detail);

        assertTrue(AppTestSupport.waitFor(detail::isFinishing));
        assertFalse(Stubs.dataJson().contains("拜访客户"));
    }

    @Test
    public void signedTaskIsNotDeleted() throws Exception {
        // The last argument true adds the task as already signed.
        String id = Stubs.addTask(Stubs.MOBILE, "拜访客户", "2030-01-02 09:00", "2030-01-02 18:00", "1", true);
        DetailOutsideTaskActivity detail = openDetail(id);
        TextView signType = detail.findViewById(R.id.signtype_tv);
        assertTrue(AppTestSupport.waitFor(() -> "已签到".contentEquals(signType.getText())));

        confirmDeleteFromMenu(detail);
        // A full second is idled so the delete reply and its toast have arrived before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("此任务已签到，不可删除", ShadowToast.getTextOfLatestToast());
        assertTrue(Stubs.dataJson().contains("拜访客户"));
        // The refusal leaves both the stored task and the open screen in place.
        assertFalse(detail.isFinishing());
    }

    @Test
    public void signInIsRelatedToTheChosenTask() throws Exception {
        Stubs.addTask(Stubs.MOBILE, "拜访客户", "2030-01-02 09:00", "2030-01-02 18:00", "1", false);
        // a sign-in made without a task, as the field sign-in screen sends it
        Map<String, String> sign = new HashMap<>();
        // The empty id sends the sign-in with no task, which is the state that relating then
        // changes.
        sign.put("id", "");
        sign.put("address", "广东省深圳市福田区福中三路");
        sign.put("lon", "114.0579");
        sign.put("lat", "22.5431");
        String[] signed = new String[1];
        // The reply lands in signed; on failure it stays null, and the wait below times out.
        VolleyManager.getInstance().post("https://apps.service.example/member/v3/outsign/sign", sign, "TEST_SIGN", new ResponseCallback<String>() {
            @Override
            public void onSucceed(String result) {
                signed[0] = result;
            }

            @Override
            public void onFailure(VolleyError error) {
            }
        });
        assertTrue(AppTestSupport.waitFor(() -> signed[0] != null));
        // The sign id is taken from the b field of the raw reply, quoted or not; a reply holding
        // "b":"42" gives 42.
        String signId = signed[0].replaceAll(".*\"b\":\"?([0-9]+).*", "$1");

        RelateOutsideTaskActivityNew relate = screens.open(RelateOutsideTaskActivityNew.class, new Intent().putExtra("SIGNID", signId));
        RecyclerView list = relate.findViewById(R.id.relate_recyclerView);
        idleAfterOpening();
        assertTrue(AppTestSupport.waitFor(() -> reasons(list, R.id.relate_reason_tv).equals(List.of("拜访客户"))));

        list.getChildAt(0).performClick();
        relate.findViewById(R.id.relate_confirm_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_ui_name_confirm_btn).performClick();

        assertTrue(AppTestSupport.waitFor(relate::isFinishing));
        // Relating stores signType 1 in the stub data and starts the check map page for the same
        // sign id.
        assertTrue(Stubs.dataJson().contains("\"signType\":\"1\""));
        Intent checkmap = shadowOf(relate).getNextStartedActivity();
        assertTrue(checkmap.getStringExtra("url").endsWith("#/checkmap?id=" + signId));
    }
}
