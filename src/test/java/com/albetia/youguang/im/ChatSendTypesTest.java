/*
 * Robolectric tests that send a gif, a held voice note, a picked place, a colleague card and a
 * camera photo from a single chat's input bar, then check the JSON message the peer receives and
 * the row the chat shows. The SingleChat rule gives each test its user, peer, open chat and views,
 * and nextFromApp hands over what the peer got. Screens the chat starts are opened through open(),
 * which keeps their controllers in opened so tearDown can take them down. tearDown also clears the
 * static MediaPlayer create listener the voice test installs.
 */
package com.albetia.youguang.im;

import static com.albetia.youguang.im.ImTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;

import com.alibaba.fastjson.JSONObject;
import com.albetia.youguang.AppTestSupport;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.activity.SearchLocationActivity;
import com.albetia.youguang.im.db.dao.ChatMessageDao;
import com.albetia.youguang.im.model.message.ChatMessage;
import com.albetia.youguang.im.ui.SelectContactsActivity;
import com.baidu.mapapi.search.core.PoiInfo;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/** Gif, voice, location, contact card and photo sent from a single chat's input, as the peer gets them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatSendTypesTest {
    /**
     * Each test gets a fresh chat from this rule; its nextFromApp result is asserted non-null as
     * proof the peer received something within the given milliseconds.
     */
    @Rule
    public final ImTestSupport.SingleChat single = new ImTestSupport.SingleChat();
    /**
     * Controllers of screens opened by open(), so tearDown can pause, stop and destroy each one.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void tearDown() {
        // Walks each opened screen back down its lifecycle so none stays resumed after its test.
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        // The listener is static, so leaving it set would keep writing later tests' players into
        // the voice test's array.
        ShadowMediaPlayer.setCreateListener(null);
    }

    /**
     * Takes the next activity the app asked to start, so it must be called after the click that
     * starts it; with nothing started the intent is null and getComponent() throws.
     */
    private <T extends Activity> T open(Class<T> screen) {
        // Reading the intent from the application's shadow rather than the chat's means a start
        // from any context is seen.
        Intent intent = shadowOf(BaseApplication.getInstance()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building with the app's own intent passes its extras on; setup() runs create, start and
        // resume.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /**
     * The item buttons only appear once the "+" panel is open, so both clicks are needed in this
     * order.
     */
    private void more(String item) {
        ImTestSupport.find(single.input(), Button.class, "+").performClick();
        ImTestSupport.find(single.input(), Button.class, item).performClick();
        // Runs work posted to the main thread, such as starting the screen the item opens.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the whole body served at an uploaded file's address, so it can be compared with what
     * the test wrote.
     */
    private static byte[] fetch(String url) throws Exception {
        return new URL(url).openConnection().getInputStream().readAllBytes();
    }

    /**
     * Looks at the first 20 stored messages of this chat (offset 0) and returns the first of the
     * given type, or null if none.
     */
    private ChatMessage saved(int type) {
        for (ChatMessage m : ChatMessageDao.getInstance().getSingleChatMessages(single.me, single.peer.imUserId, 0, 20)) {
            if (m.getType() == type) {
                return m;
            }
        }
        return null;
    }

    private static boolean shows(View root, String text) {
        // contentEquals compares the text as a CharSequence, so a styled TextView text matches as
        // well as a plain one.
        return ImTestSupport.find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText())) != null;
    }

    @Test
    public void gifIsSentByItsNameAndShownAsItsPicture() throws Exception {
        ImTestSupport.find(single.input(), Button.class, "+").performClick();
        // The gif is picked by its content description "thumb"; that same name is what the message
        // carries.
        ImTestSupport.find(single.input(), v -> v instanceof ImageButton && "thumb".contentEquals(v.getContentDescription())).performClick();

        JSONObject sent = single.nextFromApp(15000);
        assertNotNull("the peer got no gif", sent);
        // Type 5 is the gif; its content is the gif's name rather than its picture.
        assertEquals(5, sent.getIntValue("type"));
        assertEquals("thumb", sent.getString("content"));
        // The row counts only once its GifImageView has a drawable, that is once the picture has
        // loaded.
        await("the gif row", 5000, () -> ImTestSupport.find(single.content(), v -> v instanceof GifImageView
                && ((GifImageView) v).getDrawable() != null) != null);
    }

    @Test
    public void heldVoiceIsRecordedUploadedSentAndPlayed() throws Exception {
        // Switches the input to voice mode, which shows the hold-to-talk button.
        ImTestSupport.find(single.input(), Button.class, "语音").performClick();
        Button hold = ImTestSupport.find(single.input(), Button.class, "按住 说话");
        long down = SystemClock.uptimeMillis();
        // Pressing down starts recording, which creates the voice_ file in the chat's cache
        // directory.
        hold.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // the microphone: what it records goes into the recorder's output file
        File[] recording = single.chat.get().getCacheDir().listFiles((d, name) -> name.startsWith("voice_"));
        // Exactly one voice_ file is expected, so recording[0] is the file being recorded.
        assertEquals(1, recording.length);
        // Known bytes written into the recording let the upload be compared byte for byte.
        byte[] voice = "#!AMR\n voice".getBytes("UTF-8");
        Files.write(recording[0].toPath(), voice);
        // Real time must pass: a 1200 ms hold is what the app reports as a timeLen of 1 second.
        Thread.sleep(1200);
        // The up event keeps the down time and is stamped 1200 ms later, ending the recording and
        // starting the send.
        hold.dispatchTouchEvent(MotionEvent.obtain(down, down + 1200, MotionEvent.ACTION_UP, 10, 10, 0));

        JSONObject sent = single.nextFromApp(15000);
        assertNotNull("the peer got no voice", sent);
        // Type 3 is voice; its content is the uploaded file's address, fetched below.
        assertEquals(3, sent.getIntValue("type"));
        assertEquals(1, sent.getIntValue("timeLen"));
        assertArrayEquals(voice, fetch(sent.getString("content")));

        // the row shows its length; a tap plays the recording
        await("the voice row", 5000, () -> shows(single.content(), "1s"));
        // A one-element array lets the lambda hand out the shadow of the player the app creates.
        final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = shadow);
        // The shadow player needs media info for a data source before it accepts it; here 1000 ms
        // long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording[0].getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ImTestSupport.tap(ImTestSupport.find(single.content(), v -> v instanceof TextView && "1s".contentEquals(((TextView) v).getText())));
        assertNotNull("nothing played", player[0]);
        // Playback uses the local recording, not the uploaded address.
        assertEquals(DataSource.toDataSource(recording[0].getAbsolutePath()), player[0].getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
    }

    @Test
    public void chosenPlaceIsSentWithItsMapSnapshot() throws Exception {
        // Picking the location item starts SearchLocationActivity, which open() then builds.
        more("位置");
        SearchLocationActivity search = open(SearchLocationActivity.class);
        ListView near = search.findViewById(R.id.near_listview);
        // Waits up to 10 s for the list of nearby places to fill.
        await("the places near the located centre", 10000, () -> near.getAdapter() != null && near.getAdapter().getCount() > 0);
        PoiInfo place = (PoiInfo) near.getAdapter().getItem(0);
        // Clicking row 0 picks the same place read from the adapter above.
        near.performItemClick(null, 0, 0);

        JSONObject sent = single.nextFromApp(15000);
        assertNotNull("the peer got no location", sent);
        // The search screen finishes itself once a place is picked.
        assertTrue(search.isFinishing());
        // Type 4 is location: latitude goes in location_x and longitude in location_y, both as
        // their String.valueOf text.
        assertEquals(4, sent.getIntValue("type"));
        assertEquals(place.address, sent.getString("content"));
        assertEquals(String.valueOf(place.location.latitude), sent.getString("location_x"));
        assertEquals(String.valueOf(place.location.longitude), sent.getString("location_y"));
        // the map snapshot was uploaded: its address serves the picture
        byte[] snapshot = fetch(sent.getString("filePath"));
        assertNotNull(BitmapFactory.decodeByteArray(snapshot, 0, snapshot.length));
        await("the location row", 5000, () -> shows(single.content(), place.address));
    }

    @Test
    public void pickedColleagueIsSentAsCard() throws Exception {
        // Picking the card item opens the contact picker, built through open().
        more("名片");
        SelectContactsActivity select = open(SelectContactsActivity.class);
        ListView tree = select.findViewById(R.id.zuzhi_tree_lv);
        // The tree is ready when the organisation is its first row.
        await("the organisation", 10000, () -> tree.getAdapter() != null && AppTestSupport.treeRow(tree, "示例科技有限公司") == 0);
        // Each row is looked up only after the click before it, once the node it sits under has
        // been opened.
        tree.performItemClick(null, 0, 0);
        tree.performItemClick(null, AppTestSupport.treeRow(tree, "总经办"), 0);
        tree.performItemClick(null, AppTestSupport.treeRow(tree, "研发部"), 0);
        tree.performItemClick(null, AppTestSupport.treeRow(tree, "张三"), 0);

        JSONObject sent = single.nextFromApp(15000);
        assertNotNull("the peer got no card", sent);
        // Type 8 is a card, whose content is the person's name.
        assertEquals(8, sent.getIntValue("type"));
        assertEquals("张三", sent.getString("content"));
        // 张三 is the user himself: the card names his app user id and his IM id
        assertEquals(sent.getString("fromUserInfoId"), sent.getString("objectId"));
        // The IM id rides in location_x and equals the logged-in user's IM id.
        assertEquals(single.me, sent.getString("location_x"));
        await("the card row", 5000, () -> shows(single.content(), "张三"));
    }

    @Test
    public void cameraPhotoIsTurnedUprightCompressedAndSent() throws Exception {
        // Camera permission is granted before the item is picked, so the capture intent is
        // expected straight away.
        shadowOf(BaseApplication.getInstance()).grantPermissions(Manifest.permission.CAMERA);
        more("拍摄");
        // The capture is started for a result, so the chat activity's shadow holds it along with
        // the output Uri.
        Intent camera = shadowOf(single.chat.get()).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera: a 60x30 picture taken with the phone turned, as its EXIF orientation says
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(single.chat.get().getFilesDir(), "shot.jpg");
        try (OutputStream out = new FileOutputStream(photo)) {
            // The picture is 60 wide by 30 high; with the EXIF rotation below, the upright photo
            // is 30 by 60.
            Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        try (OutputStream out = single.chat.get().getContentResolver().openOutputStream(output)) {   // through the Uri it is given
            out.write(Files.readAllBytes(photo.toPath()));
        }
        // The result carries no data, so the app must read the photo from the Uri it passed.
        shadowOf(single.chat.get()).receiveResult(camera, Activity.RESULT_OK, null);

        JSONObject sent = single.nextFromApp(15000);
        assertNotNull("the peer got no photo", sent);
        assertEquals(2, sent.getIntValue("type"));
        assertEquals("30", sent.getString("location_x"));       // width and height, upright
        assertEquals("60", sent.getString("location_y"));
        // The uploaded file itself is rotated upright, not just its reported size.
        byte[] uploaded = fetch(sent.getString("content"));
        Bitmap got = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        assertEquals(30, got.getWidth());
        assertEquals(60, got.getHeight());
        // Waits until the stored photo message is marked as uploaded.
        await("marked uploaded in the history", 5000, () -> saved(2) != null && saved(2).isUpload());
        // The photo row is an ImageView other than the avatar whose parent reacts to clicks.
        assertNotNull("no photo row", ImTestSupport.find(single.content(), v -> v instanceof ImageView && v.getId() != R.id.chat_head_iv
                && ((View) v.getParent()).hasOnClickListeners()));
    }
}
