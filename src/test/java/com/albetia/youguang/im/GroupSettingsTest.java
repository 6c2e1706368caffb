/*
 * Tests group 301's settings screen, reached as the owner from the group chat's title. settings()
 * opens the chat, taps the title button and waits until the group name has loaded. Each test then
 * drives one setting and checks the stub server's data dump, the screen, or both. The QR tests run
 * ZXing's reader over the shown bitmap through decode(), so they assert the encoded text itself.
 * The invitation test listens for the room invitation on a second XMPP connection.
 */
package com.albetia.youguang.im;

import static com.albetia.youguang.im.ImTestSupport.await;
import static com.albetia.youguang.im.ImTestSupport.hasText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.albetia.youguang.AppTestSupport;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.activity.ChatGroupDetailsActivityNew;
import com.albetia.youguang.activity.ChatGroupViewAllActivity;
import com.albetia.youguang.activity.EditTextActivityNew;
import com.albetia.youguang.activity.ImchoiceActivity;
import com.albetia.youguang.activity.PersonMaillistActivity;
import com.albetia.youguang.im.ui.ChatActivity;
import com.albetia.youguang.im.ui.circle.SendShuoshuoActivity;
import com.albetia.youguang.model.ChatgroupDetailEntity;
import com.albetia.youguang.model.ShareContentEntity;
import com.albetia.youguang.stubserver.Stubs;
import com.albetia.youguang.view.commonview.ClearEditTextNew;
import com.albetia.youguang.view.commonview.CustomGroupItemView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URLEncoder;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The group settings reached from the group chat's title: description, avatar, QR code, inviting members. */
@RunWith(RobolectricTestRunner.class)
public class GroupSettingsTest {
    @Rule
    public final ImTestSupport.LoggedIn session = new ImTestSupport.LoggedIn();

    /**
     * Reparses the stub data on every call, so waits see the latest server state.
     */
    private static JSONObject group301() {
        return JSON.parseObject(Stubs.dataJson()).getJSONObject("groups").getJSONObject("301");
    }

    /** The owner's group chat (as the group list opens it), then its title button; waits for the loaded detail. */
    private ChatGroupDetailsActivityNew settings() throws InterruptedException {
        ChatActivity chat = session.open(ChatActivity.class, new Intent(BaseApplication.getInstance(), ChatActivity.class)
                .putExtra("chatType", 2).putExtra("im_userId", "g301").putExtra("toChatName", "研发群").putExtra("group_id", "301"));
        chat.findViewById(R.id.head_confirm_action).performClick();
        ChatGroupDetailsActivityNew details = session.next(ChatGroupDetailsActivityNew.class);
        await("the detail", 10000, () -> hasText(details.findViewById(R.id.item_group_name), "研发群"));
        return details;
    }

    @Test
    public void ownerEditsTheDescriptionWithinTwoHundredCharacters() throws Exception {
        ChatGroupDetailsActivityNew details = settings();
        ViewGroup items = details.findViewById(R.id.item_group_wrapper);
        CustomGroupItemView intro = null;
        // The description item is found by its label among the wrapper's children. intro stays
        // null if no child carries that label, and the test then fails at the click.
        for (int i = 0; i < items.getChildCount(); i++) {
            View v = items.getChildAt(i);
            if (v instanceof CustomGroupItemView && "群介绍".equals(((CustomGroupItemView) v).getItemName())) intro = (CustomGroupItemView) v;
        }
        intro.performClick();
        EditTextActivityNew edit = session.next(EditTextActivityNew.class);
        ClearEditTextNew field = edit.findViewById(R.id.cleanedit);
        View save = edit.findViewById(R.id.head_right_view);

        // new char[201] holds 201 zero chars, and each one is replaced, giving 201 characters.
        // That is one over the 200 limit, so saving must be refused.
        field.setText(new String(new char[201]).replace('\0', '研'));
        save.performClick();
        assertFalse(edit.isFinishing());
        field.setText("负责新产品的研发");
        save.performClick();
        assertTrue(edit.isFinishing());
        await("saved on the server", 10000, () -> "负责新产品的研发".equals(group301().getString("groupDesc")));
        assertEquals("负责新产品的研发", intro.getItemContent());
    }

    @Test
    public void ownerChangesTheAvatarFromTheGallery() throws Exception {
        // Read permission is granted up front so that a permission request does not block the
        // gallery pick.
        shadowOf(BaseApplication.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        String before = group301().getString("profileImg");
        ChatGroupDetailsActivityNew details = settings();
        details.findViewById(R.id.item_group_image).performClick();
        AppTestSupport.pickPhoto(details, "team.png", 16);
        // The wait passes only on a non-empty value that differs from the one read before, so the
        // initial avatar can never satisfy it.
        await("uploaded and saved to the group", 20000, () -> {
            String now = group301().getString("profileImg");
            return now != null && !now.isEmpty() && !now.equals(before);
        });
        assertTrue(group301().getString("profileImg").endsWith(".jpg"));
    }

    @Test
    public void qrCodeCarriesTheGroupAndIsSavedAndShared() throws Exception {
        // External storage is marked as mounted so that the save button can write to the public
        // pictures folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ChatGroupDetailsActivityNew details = settings();
        details.findViewById(R.id.item_group_qr_code).performClick();
        PopupWindow popup = shadowOf(BaseApplication.getInstance()).getLatestPopupWindow();
        String text = decode(((ImageView) popup.getContentView().findViewById(R.id.iv_qr_code)).getDrawable());
        assertTrue(text, text.startsWith("https://apps.company.example/app-https/5.4.5/#/addgroup?"));
        // The JSON after the first ? carries type 2, the group id and the room jid. indexOf finds
        // the first ?, so the prefix must not contain one.
        JSONObject bean = JSON.parseObject(text.substring(text.indexOf('?') + 1));
        assertEquals(2, bean.getIntValue("type"));
        assertEquals("301", bean.getString("groupId"));
        assertEquals("g301", bean.getString("jid"));

        shadowOf(android.os.Looper.getMainLooper()).idle();     // the popup shown and laid out
        popup.getContentView().findViewById(R.id.tv_save).performClick();
        // The saved file is expected under the pictures folder, named by the group id, and
        // decoding it must give the same text as the popup.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "youguan/301.png");
        assertTrue(saved.exists());
        assertEquals(text, decode(new BitmapDrawable(details.getResources(), BitmapFactory.decodeFile(saved.getPath()))));

        // shared to the company circle: the post screen opens with the code's picture
        popup.getContentView().findViewById(R.id.tv_share).performClick();
        GridView platforms = shadowOf(BaseApplication.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.gridview);
        // Position 0 of the sharing grid opens the post screen. Its extra must carry share type 2
        // and an image path whose picture decodes to the same text.
        platforms.performItemClick(null, 0, 0);
        ShareContentEntity shared = (ShareContentEntity) ImTestSupport.started(SendShuoshuoActivity.class).getSerializableExtra("ShareContentEntity");
        assertEquals(2, shared.getShareType());
        assertEquals(text, decode(new BitmapDrawable(details.getResources(), BitmapFactory.decodeFile(shared.getImagePath()))));
    }

    @Test
    public void qrCodeIsHiddenWhenJoiningNeedsTheOwnersApproval() throws Exception {
        ImTestSupport.post("https://apps.epipe.cn/member/v3/skim/user/group/save", BaseApplication.getLogin().getToken(),
                "groupId=301&adminAuditFlag=true");
        ChatGroupDetailsActivityNew details = settings();
        details.findViewById(R.id.item_group_qr_code).performClick();
        View content = shadowOf(BaseApplication.getInstance()).getLatestPopupWindow().getContentView();
        // With approval required, the picture must not decode. Any exception from decode counts as
        // unreadable, whether the drawable is not a bitmap or holds no code.
        boolean readable;
        try {
            decode(((ImageView) content.findViewById(R.id.iv_qr_code)).getDrawable());
            readable = true;
        } catch (Exception e) {
            readable = false;
        }
        assertFalse(readable);
        assertEquals(View.VISIBLE, content.findViewById(R.id.tv_disallowed_use).getVisibility());
        assertEquals(View.INVISIBLE, content.findViewById(R.id.tv_save).getVisibility());
    }

    @Test
    public void invitedMemberJoinsAndGetsTheRoomInvitation() throws Exception {
        ImTestSupport.Peer peer = session.peer(Stubs.MOBILE_SMS_CHECK);
        // Invitations arrive on the peer connection's thread, so a thread-safe queue carries them
        // to the test thread.
        BlockingQueue<String> invitations = new LinkedBlockingQueue<>();
        MultiUserChatManager.getInstanceFor(peer.connection).addInvitationListener(
                (conn, room, inviter, reason, password, message, invitation) -> invitations.add(room.getRoom() + " " + reason));
        ChatGroupDetailsActivityNew details = settings();
        GridView grid = details.findViewById(R.id.myGridView);
        assertEquals(3, grid.getAdapter().getCount());          // 张三, 李四 and the add tile
        // Position 2 is the add tile, which opens the contact chooser.
        grid.performItemClick(null, 2, 2);
        ImchoiceActivity chooser = session.next(ImchoiceActivity.class);
        WebView web = ReflectionHelpers.getField(chooser, "webView");
        String chosen = "[{\"userId\":\"\",\"imUserId\":\"" + peer.imUserId + "\",\"name\":\"王五\"}]";
        // The chooser's web page is bypassed: the test calls the web view client with the callback
        // url the page would load, with the chosen list URL-encoded into data.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "epipe://?mark=imchoices&data=" + URLEncoder.encode(chosen, "UTF-8"));

        await("a member on the server", 10000, () -> group301().getJSONObject("members").containsValue("王五"));
        // the grid and count redrawn at once
        await("the new member in the grid", 10000, () -> hasText(grid, "王五") && hasText(details.findViewById(R.id.item_group_count), "(3/200)"));
        String invitation = null;
        // Polls the queue for up to 15 seconds, idling the main looper between polls so that
        // main-thread work which sends the invitation can run.
        for (long end = System.currentTimeMillis() + 15000; invitation == null && System.currentTimeMillis() < end; ) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            invitation = invitations.poll(100, TimeUnit.MILLISECONDS);
        }
        assertNotNull("no room invitation", invitation);
        assertTrue(invitation, invitation.startsWith("g301@"));
        // The invitation's reason, after the first space, is JSON whose id is the group id.
        assertEquals("301", JSON.parseObject(invitation.substring(invitation.indexOf(' ') + 1)).getString("id"));
    }

    @Test
    public void viewAllListsEveryMemberBeyondTheGridAndOpensTheirCard() throws Exception {
        // Sixteen added members make eighteen with the two already in the group. The returned ids
        // are comma-separated, so the last one is at index 15.
        String[] added = Stubs.addGroupMembers("301", 16).split(",");
        ChatGroupDetailsActivityNew details = settings();
        GridView grid = details.findViewById(R.id.myGridView);
        assertEquals(15, grid.getAdapter().getCount());         // 14 of the 18 members and the add tile
        View all = details.findViewById(R.id.check_allgroup);
        assertEquals(View.VISIBLE, all.getVisibility());
        all.performClick();

        ChatGroupViewAllActivity viewAll = session.next(ChatGroupViewAllActivity.class);
        GridView members = viewAll.findViewById(R.id.myGridView);
        assertEquals(19, members.getAdapter().getCount());      // all 18 and the add tile
        assertTrue(hasText(viewAll.findViewById(R.id.item_group_count), "(18/200)"));
        String last = added[15];
        // Adapter position 17 is the eighteenth member, which the test expects to be the last one
        // added, and its nickname must match the server's.
        assertEquals(group301().getJSONObject("members").getString(last), ((ChatgroupDetailEntity) members.getAdapter().getItem(17)).getNickName());
        members.performItemClick(null, 17, 17);
        Intent card = ImTestSupport.started(PersonMaillistActivity.class);
        assertEquals(last, card.getStringExtra("UserID"));
        // The card's im user id must be the numeric user id plus 20000; for example, user 17 gives
        // 20017.
        assertEquals(String.valueOf(20000 + Integer.parseInt(last)), card.getStringExtra("imUserId"));
    }

    /**
     * Reads the bitmap's ARGB pixels into an array and runs ZXing's QR reader over them. It throws
     * if the drawable is not a BitmapDrawable or no code is found.
     */
    private static String decode(Drawable drawable) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }
}
