/*
 * Modal loading indicator with a spinning image and a tip text that the user cannot dismiss by
 * back key or outside touch. The constructor inflates the view and loads the rotate animation
 * once. show starts the animation on the image and dismiss cancels it, and both calls return early
 * when the dialog is already in the requested state. Both methods swallow IllegalArgumentException
 * from the window and log it instead of crashing.
 */
package com.albetia.youguang.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.util.LogUtils;

/**
 * 加载提示对话框
 * 
 */
public class LoadingDialog extends Dialog {

	private Animation rotateAnimation = null;

	private ImageView loadingImage = null;

	private TextView tipView = null;

	public LoadingDialog(Context context) {
		// Uses Custom_Dialog_Style when no theme is given.
		this(context, R.style.Custom_Dialog_Style);
	}

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);

		View dialogView = inflater.inflate(R.layout.view_loading_dialog, null);

		loadingImage = (ImageView) dialogView.findViewById(R.id.loading_dialog_loading_img);

		tipView = (TextView) dialogView.findViewById(R.id.tipTextView);

		// Loaded once and reused for every show call.
		rotateAnimation = AnimationUtils.loadAnimation(BaseApplication.getInstance(), R.anim.rotate_anim);

		addContentView(dialogView, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));

		setContentView(dialogView);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}

	public void setTip(String tip) {
		tipView.setText(tip);
	}

	@Override
	public void dismiss() {
		// Repeated dismiss calls are no-ops, so callers need not track visibility.
		if (!isShowing()) {
			return;
		}

		try {
			super.dismiss();
			rotateAnimation.cancel();
		} catch (IllegalArgumentException e) {
			LogUtils.debug("LoadDialog", new Object[]{e.getMessage()});
		}
	}

	@Override
	public void show() {
		// Prevents restarting the animation when show is called twice.
		if (isShowing()) {
			return;
		}

		try {
			super.show();
			loadingImage.startAnimation(rotateAnimation);
		} catch (IllegalArgumentException e) {
			LogUtils.error("LoadDialog", new Object[]{e.getMessage()});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
