/*
 * Opens the gallery the way an office page does. A DailyPaperActivity's web view client receives
 * an imgdetail epipe link carrying the photo URL and a size, and the started intent builds
 * ImageGalleryActivity. What the photo view shows is read back from its private uri field and
 * identified by its leading bytes: JPEG for the preview, PNG for the original. Glide is torn down
 * after each test so requests from one test cannot land in the next.
 */
package com.albetia.youguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.albetia.youguang.AppTestSupport;
import com.albetia.youguang.R;
import com.albetia.youguang.util.FileSizeUtils;
import com.bumptech.glide.Glide;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * A photo an office page shows full screen: a large one first comes as a light JPEG preview with a
 * "view original" button that loads the original; a long press saves the photo to the pictures folder.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePreviewTest {
    @Rule
    public final AppTestSupport.LoggedIn loggedIn = new AppTestSupport.LoggedIn();

    /**
     * The original is a PNG, which is how the checks below tell it from the JPEG preview.
     */
    private static final String PHOTO = "https://cloud.example/file/ad/banner1.png";

    @After
    public void dropRequests() {
        Glide.tearDown();
    }

    /** The page's photo link (imgdetail) opens the gallery on that photo. */
    private static ImageGalleryActivity openFromPage(int size) {
        // The page is built only to reach its web view client.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DailyPaperActivity.class)
                .putExtra("url", "https://apps.portal.example/app-https/5.4.5/#/journal").putExtra("mark", "journal")
                .putExtra("title", "工作汇报").putExtra("data", "");
        DailyPaperActivity page = Robolectric.buildActivity(DailyPaperActivity.class, intent).setup().get();
        // Empty loop body: each call pops one intent the page's setup started. Once the loop ends,
        // the next started intent can only be the gallery.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        // The url parameter is a JSON object. data lists the photos, and size is the original's
        // byte count as a string, for example 307200 for 300 * 1024.
        assertTrue(shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView,
                "epipe://?mark=imgdetail&url={\"data\":[\"" + PHOTO + "\"],\"size\":\"" + size + "\"}"));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(ImageGalleryActivity.class, opened).setup().get();
    }

    /** The first bytes of the file the photo view shows, or null before it shows one. */
    private static byte[] shown(SubsamplingScaleImageView photo) {
        // uri is private to SubsamplingScaleImageView and stays null until a file is set. A read
        // failure also yields null, which the waits treat as not shown yet.
        Uri uri = ReflectionHelpers.getField(photo, "uri");
        try {
            return uri == null ? null : Files.readAllBytes(new File(uri.getPath()).toPath());
        } catch (IOException e) {
            return null;
        }
    }

    private static boolean isJpeg(byte[] b) {
        // JPEG files start with 0xFF 0xD8. Masking with 0xff turns the signed Java byte into
        // 0..255 for the comparison.
        return b != null && b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8;
    }

    private static boolean isPng(byte[] b) {
        // PNG files start with 0x89 followed by the ASCII letters PNG. The letters compare
        // directly because they are below 128.
        return b != null && b.length > 4 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
    }

    @Test
    public void largePhotoShowsAPreviewThenTheOriginal() throws Exception {
        // At 300 * 1024 bytes the gallery first shows the JPEG preview, whereas the 20 * 1024
        // photo in the other test is shown directly as the PNG.
        ImageGalleryActivity gallery = openFromPage(300 * 1024);
        SubsamplingScaleImageView photo = gallery.findViewById(R.id.photoview);
        TextView original = gallery.findViewById(R.id.tv_original_image);

        assertTrue(AppTestSupport.waitFor(() -> isJpeg(shown(photo))));
        assertEquals(View.VISIBLE, original.getVisibility());
        // The label embeds the size as FileSizeUtils formats it, so the expectation is built with
        // the same call rather than a fixed string.
        assertEquals("查看原图(" + FileSizeUtils.formatFileSize(300 * 1024) + ")", original.getText().toString());

        original.performClick();

        // The button hides at once on click, while the original loads asynchronously and is polled
        // for.
        assertEquals(View.GONE, original.getVisibility());
        assertTrue(AppTestSupport.waitFor(() -> isPng(shown(photo))));
    }

    @Test
    public void longPressSavesThePhotoToPictures() throws Exception {
        // The storage permission is granted before the page opens, so saving to the public
        // pictures folder can proceed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ImageGalleryActivity gallery = openFromPage(20 * 1024);
        SubsamplingScaleImageView photo = gallery.findViewById(R.id.photoview);
        assertTrue(AppTestSupport.waitFor(() -> isPng(shown(photo))));

        // The long-click listener is read from the view's private field and called directly, which
        // skips the touch handling a real long press needs.
        ReflectionHelpers.<View.OnLongClickListener>getField(photo, "onLongClickListener").onLongClick(photo);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.btn_save_photo).performClick();

        // Saved photos go to a youguang folder under the public pictures directory. Exactly one
        // file must be there, and it must be the PNG original.
        File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "youguang");
        assertTrue(AppTestSupport.waitFor(() -> "已保存到图库".equals(ShadowToast.getTextOfLatestToast())));
        File[] saved = pictures.listFiles();
        assertEquals(1, saved.length);
        assertTrue(isPng(Files.readAllBytes(saved[0].toPath())));
        // Saving also dismisses the menu.
        assertFalse(menu.isShowing());
    }
}
