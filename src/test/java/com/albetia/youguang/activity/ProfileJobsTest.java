/*
 * Exercises the profile screens of the My tab against the stub server, building each activity from
 * the intent the previous screen started. The mobile and sign tests check that a change shows on
 * the screen that started the edit and lands in the stub server's data JSON. The My tab test waits
 * for the name loaded from the server. The portrait test plays both photo picker and cropper,
 * writing the cropped JPEG itself. It then listens on the default EventBus for the EDITUSERINFO
 * event that carries the saved UserInfoBean.
 */
package com.albetia.youguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.albetia.youguang.AppTestSupport;
import com.albetia.youguang.R;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.UserInfoBean;
import com.albetia.youguang.view.commonview.ClearEditTextNew;
import com.albetia.youguang.stubserver.Stubs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.OutputStream;
import java.time.Duration;

import de.greenrobot.event.EventBus;

/**
 * The My tab's profile, changing the mobile (MobileActivity -> BindMobileActivity) and editing the
 * profile (UserInfoActivity saving what EditUserNameActivity and PersonProtraitActivity edit) against the replacement
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    @Rule
    public final AppTestSupport.LoggedIn loggedIn = new AppTestSupport.LoggedIn();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void changedMobileIsShownAndSaved() throws Exception {
        // MobileActivity is opened with the current number from Stubs.MOBILE as its extra.
        Intent showMobile = new Intent(app, MobileActivity.class).putExtra("mobile", Stubs.MOBILE);
        MobileActivity mobile = Robolectric.buildActivity(MobileActivity.class, showMobile).setup().get();
        mobile.findViewById(R.id.bindmoblie_btn).performClick();
        // The bind screen is built from the intent that the MobileActivity button started, so
        // whatever extras that screen passes are kept.
        Intent bindIntent = shadowOf(app).getNextStartedActivity();
        BindMobileActivity bind = Robolectric.buildActivity(BindMobileActivity.class, bindIntent).setup().get();

        ((EditText) bind.findViewById(R.id.editText_phone)).setText("13700002222");
        bind.findViewById(R.id.btn_getCode).performClick();
        EditText code = bind.findViewById(R.id.editText_code);
        // The code field is filled without typing once the code request returns, so the commit
        // waits for it.
        assertTrue(AppTestSupport.waitFor(() -> code.getText().length() > 0));
        bind.findViewById(R.id.commit_btn).performClick();

        // The new number has to appear on MobileActivity, the screen that started the bind, and on
        // the server.
        TextView number = mobile.findViewById(R.id.phone_has_number);
        assertTrue(AppTestSupport.waitFor(() -> "13700002222".equals(number.getText().toString())));
        assertTrue(Stubs.dataJson().contains("13700002222"));
    }

    @Test
    public void myTabShowsTheProfileFromTheServer() throws Exception {
        // Index 3 opens MainActivity on the tab that shows portrait_name; the name appears only
        // after the server answers, hence the wait.
        Intent intent = new Intent(app, MainActivity.class).putExtra("index", 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        TextView name = main.findViewById(R.id.portrait_name);
        assertTrue(AppTestSupport.waitFor(() -> "张三".equals(name.getText().toString())));
    }

    @Test
    public void editedSignIsSavedOnTheServer() throws Exception {
        // Only the name is set on the bean that UserInfoActivity opens with; the sign starts
        // empty.
        UserInfoBean user = new UserInfoBean();
        user.setName("张三");
        Intent open = new Intent(app, UserInfoActivity.class).putExtra("UserInfoBean", user);
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class, open).setup().get();

        activity.findViewById(R.id.item_sign).performClick();
        Intent editIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(EditUserNameActivity.class.getName(), editIntent.getComponent().getClassName());
        EditUserNameActivity edit = Robolectric.buildActivity(EditUserNameActivity.class, editIntent).setup().get();
        ((ClearEditTextNew) edit.findViewById(R.id.cleanedit)).setText("今天也要加油");
        // head_right_view saves in EditUserNameActivity; the new sign must then show on
        // UserInfoActivity and be stored on the stub server.
        edit.findViewById(R.id.head_right_view).performClick();

        TextView sign = activity.findViewById(R.id.sign);
        assertTrue(AppTestSupport.waitFor(() -> "今天也要加油".equals(sign.getText().toString())));
        assertTrue(Stubs.dataJson().contains("今天也要加油"));
    }

    @Test
    public void croppedPortraitIsUploadedAndSavedOnTheServer() throws Exception {
        // This test enters through the My tab, waiting for the server's name before opening the
        // profile, so the portrait screen is reached the way the app reaches it.
        MainActivity main = loggedIn.open(MainActivity.class, new Intent(app, MainActivity.class).putExtra("index", 3));
        TextView name = main.findViewById(R.id.portrait_name);
        assertTrue(AppTestSupport.waitFor(() -> "张三".equals(name.getText().toString())));
        main.findViewById(R.id.item_person).performClick();
        UserInfoActivity profile = loggedIn.open(UserInfoActivity.class, shadowOf(app).getNextStartedActivity());
        profile.findViewById(R.id.item_portrait).performClick();
        PersonProtraitActivity portrait = loggedIn.open(PersonProtraitActivity.class, shadowOf(app).getNextStartedActivity());
        // Permissions are granted before the confirm click so that the photo flow is not held up
        // by a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        portrait.findViewById(R.id.head_confirm_action).performClick();
        File picked = AppTestSupport.pickPhoto(portrait, "picked.png", 32);
        ShadowActivity.IntentForResult crop = shadowOf(portrait).getNextStartedActivityForResult();
        // The crop request must carry the picked file's own Uri as its data.
        assertEquals(Uri.fromFile(picked), crop.intent.getData());
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app.getContentResolver().openOutputStream(cropped)) {
            // The test writes a 450 by 450 JPEG at the crop's output Uri, as a cropping app would.
            Bitmap.createBitmap(450, 450, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        AppTestSupport.Events saved = new AppTestSupport.Events(EventBusData.EventAction.EDITUSERINFO);
        // The listener is registered before the result is delivered so the event cannot be missed,
        // and the finally block unregisters it even when the wait fails.
        EventBus.getDefault().register(saved);
        try {
            shadowOf(portrait).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
            // Advancing the looper's clock inside the condition lets the delayed upload run; a
            // plain idle would not reach work posted for later.
            assertTrue(AppTestSupport.waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));     // the upload starts 200 ms after the crop is shown
                return !saved.got.isEmpty();
            }));
        } finally {
            EventBus.getDefault().unregister(saved);
        }
        String url = ((UserInfoBean) saved.got.get(0)).getProfileImg();
        // The URL is passed as the message so a failure shows it; it must be a cloud file whose
        // name starts with u and ends in .jpg.
        assertTrue(url, url.startsWith("https://cloud.example/file/u") && url.endsWith(".jpg"));
        // The same URL must be stored as profileImg on the stub server.
        assertTrue(Stubs.dataJson().contains("\"profileImg\":\"" + url + "\""));
        // The portrait screen finishes once the save is done.
        assertTrue(portrait.isFinishing());
    }
}
