/*
 * Runs the company circle list (BusinessCircleActivity, circle_type 0) against the posts held by
 * Stubs. One test publishes a one-picture post through the send screen and picker, previews the
 * picture there and from the list, then deletes the post. The other comments on the seeded post
 * from its detail screen, sees the comment in the list and deletes it there. Each step checks both
 * the views and the server's posts array, so screen and server must agree. The view helpers walk
 * the whole view tree depth first from a root and throw an AssertionError when nothing matches.
 */
package com.albetia.youguang.im;

import static com.albetia.youguang.im.ImTestSupport.await;
import static com.albetia.youguang.im.ImTestSupport.hasText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.im.ui.MultiImagePreviewActivity;
import com.albetia.youguang.im.ui.circle.BusinessCircleActivity;
import com.albetia.youguang.im.ui.circle.PMsgDetailActivity;
import com.albetia.youguang.im.ui.circle.SendShuoshuoActivity;
import com.albetia.youguang.stubserver.Stubs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** A picture post in the company circle (its picture previewed), and comments made on a post's detail screen. */
@RunWith(RobolectricTestRunner.class)
public class CirclePostTest {
    @Rule
    public final ImTestSupport.LoggedIn session = new ImTestSupport.LoggedIn();

    @Before
    public void setUp() {
        // a finger on the screen, as on a phone: out of touch mode (left so by an earlier test's key events) the circle's
        // list selects rows, and its row-selected handler re-sets the adapter without end
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    /**
     * Opens the circle and waits up to 10 seconds for the seeded post's text, so callers start
     * from a loaded list.
     */
    private BusinessCircleActivity circle() throws InterruptedException {
        Intent intent = new Intent(BaseApplication.getInstance(), BusinessCircleActivity.class).putExtra("circle_type", 0);
        BusinessCircleActivity circle = session.open(BusinessCircleActivity.class, intent);
        await("the seeded post listed", 10000, () -> hasText(circle.getWindow().getDecorView(), "今天的市场活动很成功！"));
        return circle;
    }

    /**
     * Parses a fresh dump of the server data on each call, so repeated calls see changes.
     */
    private static JSONArray posts() {
        return JSON.parseObject(Stubs.dataJson()).getJSONArray("posts");
    }

    @Test
    public void picturePostIsUploadedPublishedAndDeleted() throws Exception {
        BusinessCircleActivity circle = circle();
        // The header action opens a popup whose picture button starts the send screen for a
        // result.
        circle.findViewById(R.id.head_confirm_action).performClick();
        shadowOf(BaseApplication.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_send_picture).performClick();
        // The request is kept so its result can later be delivered back to the circle.
        ShadowActivity.IntentForResult publish = shadowOf(circle).getNextStartedActivityForResult();
        SendShuoshuoActivity send = session.open(SendShuoshuoActivity.class, publish.intent);

        GridView grid = send.findViewById(R.id.grid_view);
        // Cell 0 is built straight from the adapter rather than taken from a laid-out grid.
        grid.getAdapter().getView(0, null, grid).performClick();          // the add cell opens the picker
        ShadowActivity.IntentForResult picker = shadowOf(send).getNextStartedActivityForResult();
        // An 8x8 PNG in the app's files dir; its file name is expected later at the end of the
        // uploaded address.
        File photo = new File(send.getFilesDir(), "launch.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(photo.getAbsolutePath());
        // The picker hands back chosen paths as a string list under "selectItems".
        shadowOf(send).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectItems", chosen));
        // a tap on the chosen picture previews it, full screen
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_photo).performClick();
        Intent preview = shadowOf(send).getNextStartedActivity();
        assertEquals(MultiImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        MultiImagePreviewActivity shown = session.open(MultiImagePreviewActivity.class, preview);
        // The preview's content view is a ViewPager with one page per picture, so one chosen
        // picture gives a count of 1.
        ViewPager pages = (ViewPager) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, pages.getAdapter().getCount());
        assertTrue(pages.getChildAt(0) instanceof ImageView);
        // Tapping the page closes the preview.
        pages.getChildAt(0).performClick();
        assertTrue(shown.isFinishing());
        ((EditText) send.findViewById(R.id.text_edit)).setText("新品发布会现场");
        send.findViewById(R.id.head_right_view).performClick();
        await("published", 15000, send::isFinishing);

        // The new post is the last in the server's array; its images field is a JSON string whose
        // first entry's oUrl ends in the local file name.
        JSONObject post = posts().getJSONObject(posts().size() - 1);
        assertEquals("新品发布会现场", post.getString("text"));
        assertEquals(2, post.getIntValue("type"));
        String image = JSON.parseArray(post.getString("images")).getJSONObject(0).getString("oUrl");
        assertTrue(image, image.endsWith("launch.png"));

        // Hands the circle the publish result it asked for, after which the new post must appear
        // in its list.
        shadowOf(circle).receiveResult(publish.intent, Activity.RESULT_OK, null);
        View root = circle.getWindow().getDecorView();
        await("the new post listed", 10000, () -> hasText(root, "新品发布会现场"));
        // its picture shown in the row; a tap previews it
        ListView list = find(root, ListView.class);
        // Only the row showing the new post is tapped, on the first ImageView found in it.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), "新品发布会现场")) find(list.getChildAt(i), ImageView.class).performClick();
        }
        assertEquals(image, ImTestSupport.started(MultiImagePreviewActivity.class).getStringArrayListExtra("images").get(0));
        rowButton(find(root, ListView.class), "新品发布会现场", "删除").performClick();
        // Deleting leaves only the seeded post, so the server array is back to one.
        await("deleted", 10000, () -> !hasText(root, "新品发布会现场"));
        assertEquals(1, posts().size());
    }

    @Test
    public void commentOnTheDetailScreenShowsInTheListAndIsDeletedThere() throws Exception {
        BusinessCircleActivity circle = circle();
        View root = circle.getWindow().getDecorView();
        findText(root, "今天的市场活动很成功！").performClick();
        Intent[] started = new Intent[1];
        // Other screens may start first, so intents are drained until the detail screen's appears.
        await("the detail screen started", 5000, () -> {
            Intent i = shadowOf(BaseApplication.getInstance()).getNextStartedActivity();
            if (i != null && i.getComponent() != null && PMsgDetailActivity.class.getName().equals(i.getComponent().getClassName())) started[0] = i;
            return started[0] != null;
        });
        // the system hands the detail screen its own copy of the post, as Android parcels extras between activities
        Parcel parcel = Parcel.obtain();
        // Writing and re-reading the intent gives the detail screen its own post object, so a
        // comment added there cannot reach the list's post by reference.
        started[0].writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        PMsgDetailActivity detail = session.open(PMsgDetailActivity.class, Intent.CREATOR.createFromParcel(parcel));
        parcel.recycle();

        View detailRoot = detail.getWindow().getDecorView();
        // The comment button in the detail screen's row for the seeded post.
        rowButton(find(detailRoot, ListView.class), "今天的市场活动很成功！", "评论").performClick();
        EditText input = find(detail.findViewById(R.id.bottom_view), EditText.class);
        input.setText("祝贺！");
        // The bottom bar holds the input and its send button, the first Button found there.
        find(detail.findViewById(R.id.bottom_view), Button.class).performClick();

        // A comment is shown as the nickname, a full-width colon, then the body.
        String me = BaseApplication.getInstance().mLoginUser.getNickName();
        // This checks the circle list's root, not the detail screen's.
        await("the comment mirrored in the list", 10000, () -> hasText(root, me + "：祝贺！"));
        // The seeded post is first in the server array, and this is its first comment.
        assertEquals("祝贺！", posts().getJSONObject(0).getJSONArray("comments").getJSONObject(0).getString("body"));

        // A long press on the comment line in the list deletes it; the server's comments must
        // empty first, then the line must go.
        findText(root, me + "：祝贺！").performLongClick();
        await("comment deleted", 10000, () -> posts().getJSONObject(0).getJSONArray("comments").isEmpty());
        await("and gone from the list", 10000, () -> !hasText(root, me + "：祝贺！"));
    }

    /** The button with this text in the list row that shows the post text. */
    private static View rowButton(ListView list, String postText, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), postText)) {
                for (View b : all(list.getChildAt(i))) {
                    // startsWith lets the label match a button whose text carries more after it.
                    if (b instanceof Button && ((Button) b).getText().toString().startsWith(label)) return b;
                }
            }
        }
        throw new AssertionError("no " + label + " for " + postText);
    }

    private static View findText(View root, String text) {
        for (View v : all(root)) {
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        }
        throw new AssertionError("no " + text);
    }

    private static <T> T find(View root, Class<T> type) {
        for (View v : all(root)) {
            if (type.isInstance(v)) return type.cast(v);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Lists v and all its descendants in pre-order; a view that is not a ViewGroup yields only
     * itself.
     */
    private static List<View> all(View v) {
        List<View> out = new ArrayList<>();
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}
