/*
 * Shows a group's avatar, name and a generated code image in a full-screen popup over a dimmed
 * background. The save and share actions go to one click listener supplied by the caller. The
 * constructor inflates the layout, wires that listener and sizes the code image from the screen
 * width. setupWindow then configures the window and tap-to-dismiss. Callers fill the card through
 * loadAvatar, setGroupName, showQrCode and setQrVisible. Passing false to setQrVisible swaps in a
 * placeholder and hides the actions, which also shrinks the area that keeps the popup open.
 */
package com.albetia.youguang.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.zxing.WriterException;
import com.albetia.youguang.R;
import com.albetia.youguang.util.DensityUtils;
import com.albetia.youguang.util.ScreenUtil;
import com.albetia.youguang.view.roundedimageview.RoundedImageView;

public class GroupQrCodePopup extends PopupWindow {
    private View contentView;
    private RoundedImageView avatarImage;
    private TextView groupNameText, disallowedUseText, codeHintText, shareText, saveText;
    private ImageView qrCodeImage;
    private Context context;
    private LinearLayout topLayout;
    /**
     * Set only by a successful showQrCode call; it keeps the last generated bitmap even after
     * setQrVisible(false) replaces the image.
     */
    private Bitmap qrBitmap;
    /**
     * Side length in pixels passed to the generator: the screen width minus 60dp. For example, if
     * 60dp converts to 180px on a 1080px-wide screen, qrSize is 900.
     */
    private int qrSize;

    public GroupQrCodePopup(Context context, View.OnClickListener listener) {
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.group_qr_code_layout, null);
        avatarImage = contentView.findViewById(R.id.iv_group_avatar);
        groupNameText = contentView.findViewById(R.id.tv_group_name);
        qrCodeImage = contentView.findViewById(R.id.iv_qr_code);
        codeHintText = contentView.findViewById(R.id.tv_code_hint);
        disallowedUseText = contentView.findViewById(R.id.tv_disallowed_use);
        saveText = contentView.findViewById(R.id.tv_save);
        shareText = contentView.findViewById(R.id.tv_share);
        topLayout = contentView.findViewById(R.id.ll_top);
        // Save and share use the same listener, so the caller must tell them apart by view id.
        saveText.setOnClickListener(listener);
        shareText.setOnClickListener(listener);

        int screenWidth = ScreenUtil.getScreenWidth(context);
        qrSize = screenWidth - DensityUtils.dpToPx(context, 60);
        // Runs after the views are looked up, because the touch handler reads topLayout and
        // saveText.
        setupWindow();
    }

    private void setupWindow() {
        setOutsideTouchable(true);
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Touches between the top of the card and this bottom edge keep the popup open.
                // When save is not visible the bottom action bar is excluded, so a tap on it
                // dismisses.
                int topLayoutTop = topLayout.getTop();
                int bottom;
                if (saveText.getVisibility() != View.VISIBLE) {
                    bottom = topLayout.getBottom();
                } else {
                    bottom = contentView.findViewById(R.id.ll_bottom).getBottom();
                }
                int eventY = (int) motionEvent.getY();
                // Dismissal waits for ACTION_UP. Returning true for every event, including
                // ACTION_DOWN, is what lets the view receive the later UP of the same gesture.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (eventY < topLayoutTop || eventY > bottom) {
                        dismiss();
                    }
                }
                return true;
            }
        });
        setContentView(contentView);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // A focusable popup takes key input, so the back key dismisses it.
        setFocusable(true);
        // Translucent black fills the full-screen window and acts as the dim behind the card.
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#50000000"));
        setBackgroundDrawable(dw);
        setAnimationStyle(R.style.take_photo_anim);
    }

    public void loadAvatar(String url) {
        // A null or empty url leaves the avatar view unchanged.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Glide.with(context).load(url).into(avatarImage);
    }

    public void showQrCode(String qrContent) {
        if (TextUtils.isEmpty(qrContent)) {
            // Without content, a color resource is shown instead of a code, and qrBitmap keeps its
            // previous value.
            qrCodeImage.setImageResource(R.color.activity_mian);
        } else {
            try {
                // Any exception thrown here is only printed, so the image view keeps whatever it
                // showed before.
                qrBitmap = com.uuzuche.lib_zxing.d.a_2.a(qrContent, qrSize);
                qrCodeImage.setImageBitmap(qrBitmap);
            } catch (WriterException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setQrVisible(boolean visible) {
        // Passing true restores alpha and visibility only. The placeholder set by a false call
        // stays until showQrCode runs again.
        if (visible) {
            qrCodeImage.setAlpha(1.0f);
            disallowedUseText.setVisibility(View.GONE);
            codeHintText.setVisibility(View.VISIBLE);
            shareText.setVisibility(View.VISIBLE);
            saveText.setVisibility(View.VISIBLE);
        } else {
            qrCodeImage.setAlpha((float) 0.1);
            qrCodeImage.setImageResource(R.drawable.ic_group_qr_code);
            disallowedUseText.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the space of these views, so the card keeps its
            // size.
            codeHintText.setVisibility(View.INVISIBLE);
            shareText.setVisibility(View.INVISIBLE);
            saveText.setVisibility(View.INVISIBLE);
        }
    }

    public void setGroupName(String groupName) {
        groupNameText.setText(groupName);
    }

    public View getTopLayout() {
        return topLayout;
    }
}
