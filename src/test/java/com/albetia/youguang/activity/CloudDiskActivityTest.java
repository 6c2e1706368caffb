/*
 * Tests uploading a local file to the cloud disk and the per-file actions that follow: rename,
 * delete, and opening its detail and viewer. Each test builds CloudDiskActivity and writes a small
 * file into the app's files directory. It then hands that file to the screen through pick, which
 * calls onActivityResult the way the system file picker would. The recent list's adapter and the
 * stub server's stored data (Stubs.dataJson) are then polled to confirm each step. The stub server
 * is started once per class and reset before each test, so every test begins with an empty disk.
 */
package com.albetia.youguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albetia.youguang.AppTestSupport;
import com.albetia.youguang.R;
import com.albetia.youguang.helper.CloudFileHelper;
import com.albetia.youguang.model.CloudFileBean;
import com.albetia.youguang.model.ImageDetailEntity;
import com.albetia.youguang.stubserver.Stubs;
import com.albetia.youguang.view.commonview.PullToPinnedHeaderRefreshRecyclerView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

/**
 * Uploading a picked local file to the cloud disk: it is stored (Qiniu put, file/upload) and the
 * recent list shows it; a file over 100 MB is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudDiskActivityTest {

    /**
     * The stub server is started once for the whole class; per-test state is cleared in logIn
     * instead.
     */
    @BeforeClass
    public static void startStubs() {
        Stubs.start();
    }

    @Before
    public void logIn() {
        // Resetting before login empties stored files from earlier tests, so the item counts below
        // start from zero.
        Stubs.reset();
        AppTestSupport.loggedInWithToken(Stubs.login(Stubs.MOBILE));
    }

    private static void pick(CloudDiskActivity activity, File file) {
        // Delivers a file Uri under the SELECT_FILE request code with RESULT_OK, the same path a
        // real pick takes.
        activity.onActivityResult(CloudFileHelper.SELECT_FILE, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void pickedFileIsUploadedAndListed() throws Exception {
        CloudDiskActivity activity = Robolectric.buildActivity(CloudDiskActivity.class).setup().get();
        File file = new File(activity.getFilesDir(), "report.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("quarterly report".getBytes("UTF-8"));
        }

        pick(activity, file);

        // the recent tab shows today's group: its title row and the file
        RecyclerView recent = ((PullToPinnedHeaderRefreshRecyclerView) activity.findViewById(R.id.pull_refresh_view1)).getRefreshableView();
        // Two items are today's group title row plus the uploaded file; the adapter can be null
        // until the first load completes.
        assertTrue(AppTestSupport.waitFor(() -> recent.getAdapter() != null && recent.getAdapter().getItemCount() == 2));
        String data = Stubs.dataJson();
        // The stored record carries the picked file's name, and this text file is recorded with
        // fileType "2".
        assertTrue(data.contains("\"fileNames\":\"report.txt\""));
        assertTrue(data.contains("\"fileType\":\"2\""));
    }

    @Test
    public void fileIsRenamedFromItsEditMenu() throws Exception {
        CloudDiskActivity activity = Robolectric.buildActivity(CloudDiskActivity.class).setup().get();
        File file = new File(activity.getFilesDir(), "draft.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("draft".getBytes("UTF-8"));
        }
        pick(activity, file);
        RecyclerView recent = ((PullToPinnedHeaderRefreshRecyclerView) activity.findViewById(R.id.pull_refresh_view1)).getRefreshableView();
        // Both the adapter count and the attached child count are awaited, so getChildAt(1) below
        // returns a laid-out file row.
        assertTrue(AppTestSupport.waitFor(() -> recent.getAdapter() != null && recent.getAdapter().getItemCount() == 2 && recent.getChildCount() == 2));

        // Child 0 is the date title row, so child 1 is the file whose edit button opens the popup
        // menu.
        recent.getChildAt(1).findViewById(R.id.iv_edit).performClick();
        PopupWindow menu = shadowOf(activity.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.btn_rename).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.edt_input)).setText("final.txt");
        rename.findViewById(R.id.btn_confirm).performClick();

        // The rename is confirmed by the stored data showing the new name, since the request
        // completes asynchronously.
        assertTrue(AppTestSupport.waitFor(() -> Stubs.dataJson().contains("\"fileNames\":\"final.txt\"")));
    }

    @Test
    public void fileIsDeletedFromItsEditMenu() throws Exception {
        CloudDiskActivity activity = Robolectric.buildActivity(CloudDiskActivity.class).setup().get();
        File file = new File(activity.getFilesDir(), "old.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("old".getBytes("UTF-8"));
        }
        pick(activity, file);
        RecyclerView recent = ((PullToPinnedHeaderRefreshRecyclerView) activity.findViewById(R.id.pull_refresh_view1)).getRefreshableView();
        assertTrue(AppTestSupport.waitFor(() -> recent.getAdapter() != null && recent.getAdapter().getItemCount() == 2 && recent.getChildCount() == 2));

        recent.getChildAt(1).findViewById(R.id.iv_edit).performClick();
        // Delete goes through the popup menu and then a confirmation dialog; both must be clicked
        // for the request to be sent.
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();

        // After deletion the stored data no longer mentions the file and the list has no items at
        // all, not even the date title.
        assertTrue(AppTestSupport.waitFor(() -> !Stubs.dataJson().contains("old.txt") && recent.getAdapter().getItemCount() == 0));
    }

    @Test
    public void documentOpensItsDetailAndTheFile() throws Exception {
        CloudDiskActivity activity = Robolectric.buildActivity(CloudDiskActivity.class).setup().get();
        File file = new File(activity.getFilesDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("notes".getBytes("UTF-8"));
        }
        pick(activity, file);
        RecyclerView recent = ((PullToPinnedHeaderRefreshRecyclerView) activity.findViewById(R.id.pull_refresh_view1)).getRefreshableView();
        assertTrue(AppTestSupport.waitFor(() -> recent.getAdapter() != null && recent.getAdapter().getItemCount() == 2 && recent.getChildCount() == 2));
        // Drains earlier started intents so the next read returns the one the row tap starts.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the file picker and the like, started before
        }

        recent.getChildAt(1).findViewById(R.id.rl_item).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(CloudFileDetailActivity.class.getName(), open.getComponent().getClassName());
        // The detail screen is built from the intent the row tap produced, so it receives the same
        // CloudFileBean extra.
        CloudFileDetailActivity detail = Robolectric.buildActivity(CloudFileDetailActivity.class, open).setup().get();
        assertEquals("notes.txt", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());

        detail.findViewById(R.id.tv_open).performClick();
        Intent gallery = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImageGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery receives the file through an ImageDetailEntity; its first entry must equal
        // the bean's stored file URL.
        String url = ((ImageDetailEntity) gallery.getSerializableExtra("imagedetailentity")).getData().get(0);
        assertEquals(((CloudFileBean) open.getSerializableExtra("CloudFileBean")).getFileUrls(), url);
        assertTrue(url.startsWith("https://cloud.example/file/"));
    }

    @Test
    public void fileOverHundredMegabytesIsRefused() throws Exception {
        CloudDiskActivity activity = Robolectric.buildActivity(CloudDiskActivity.class).setup().get();
        File file = new File(activity.getFilesDir(), "huge.zip");
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength makes the file 100 × 1024 × 1024 + 1 = 104,857,601 bytes, one byte over
            // the 100 MB limit, without writing any content.
            out.setLength(100L * 1024 * 1024 + 1);
        }

        pick(activity, file);

        // The size check refuses the file with a toast, and the stored data shows no upload was
        // recorded.
        assertEquals("文件不能超过100M", ShadowToast.getTextOfLatestToast());
        assertFalse(Stubs.dataJson().contains("huge.zip"));
    }
}
