/*
 * Hosts a web page through BaseWebViewActivity and acts on the marks the page sends: it closes,
 * starts an Alipay or WeChat payment, opens voice search, or opens a detail screen.
 * initDefaultToolBar picks the status bar colour, header colour and title from the launch mark.
 * For Alipay, openAliPay runs PayTask on a worker thread and posts the result to payHandler on the
 * main thread. payHandler then loads the order-details page using the orderSn and imgPrefix that
 * handleProtocolEntity parsed from the same entity's JSON data.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.albetia.youguang.R;
import com.albetia.youguang.pay.PayResult;
import com.albetia.youguang.model.AliPayEntity;
import com.albetia.youguang.model.PseudoProtocolEntity;
import com.albetia.youguang.util.AppCommonUtil;
import com.albetia.youguang.util.LogUtils;

import java.util.Map;

public class CommonWebViewActivity extends BaseWebViewActivity {

	/**
	 * Filled from the aliPay entity's JSON data and read later by payHandler to build the
	 * order-details address; if an entity has no data they keep their earlier values, or null.
	 */
	private String orderSn,imgPrefix;

	/**
	 * Starts as an empty entity so the log in initDefaultToolBar has an object before any message
	 * from the page arrives; each handleProtocolEntity call replaces it.
	 */
	private PseudoProtocolEntity mProtocolEntity = new PseudoProtocolEntity();

	public static void launch(Context context, String url, String mark) {
		Intent intent = new Intent(context, CommonWebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("mark", mark);
		// FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a non-Activity context such
		// as the application context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void Destroy() {
		super.Destroy();
		ImmersionBar.with(this).destroy();
	}


	@Override
	public void handleProtocolEntity(PseudoProtocolEntity protocolEntity) {
		mProtocolEntity = protocolEntity;
		// TextUtils.equals accepts null, so an entity with a null mark matches no branch and falls
		// through to NewsdetailActivity.
		if (TextUtils.equals("history_back", protocolEntity.getMark())) {
			finish();
		}
		else if (TextUtils.equals("aliPay", protocolEntity.getMark())) {
			// For aliPay, the entity's url field carries the order string that PayTask.payV2
			// receives.
			openAliPay(protocolEntity.getUrl());
			Gson gson = new Gson();
			if (protocolEntity.getData() != null) {
				LogUtils.log("CommonWebViewActivity", "data"+protocolEntity.getData());
				// Gson throws on a malformed JSON string, and nothing here catches it.
				AliPayEntity aliPayEntity = gson.fromJson(protocolEntity.getData(), AliPayEntity.class);
				orderSn = aliPayEntity.getOrderSn();
				imgPrefix = aliPayEntity.getImgPrefix();
				LogUtils.log("CommonWebViewActivity", "orderSn="+orderSn+",imgPrefix="+imgPrefix);
			}
		}
		else if(TextUtils.equals("microphone", mProtocolEntity.getMark())){
			VoiceSearchActivity.launch(this);
		}else if(TextUtils.equals("weChatPay",protocolEntity.getMark())){
			Intent intent = new Intent(this, WebPayActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// For WeChat, the url field is passed unchanged to WebPayActivity under the "payStr"
			// extra.
			intent.putExtra("payStr",protocolEntity.getUrl());
			startActivity(intent);

		}
		else {
			NewsdetailActivity.launch(this, mProtocolEntity);
		}
	}


	@Override
	public void initDefaultToolBar() {
		LogUtils.log("CommonWebViewActivity","mProtocolEntity= "+mProtocolEntity);
		// searchTitleBar is the default colour, and the branches below override it; for example,
		// mark "expert" hides the header, uses expert_color and sets a fixed title, while
		// "homeSearch" and "icloud" keep the default colour and an unknown or null mark gets
		// colorPrimary with the URL-decoded title.
		int colorId = R.color.searchTitleBar;
		String title = "";
		if (!TextUtils.isEmpty(this.title)) {
			title = AppCommonUtil.urlDecode(this.title);
		}
		boolean isExhibition = TextUtils.equals("exhibition", mark);
		if (isExhibition) {
			colorId = R.color.exhibition_color;
			title = "展会";
		}
		else if (TextUtils.equals("supply", mark)) {
			colorId = R.color.supply_color;
			title = "供需";
		}
		else if (TextUtils.equals("tender", mark)) {
			colorId = R.color.tender_color;
			title = "优招标";
		}
		else if (TextUtils.equals("market", mark)) {
			colorId = R.color.market_color;
			title = "行情";
		}
		else if (TextUtils.equals("interview", mark)) {
			colorId = R.color.interview_color;
			title = "访谈";
		}
		else if (TextUtils.equals("expert", mark)) {
			headLayout.setVisibility(View.GONE);
			colorId = R.color.expert_color;
			title = "专家库";
		}
		else if (TextUtils.equals("specialistAgencies", mark)) {
			headLayout.setVisibility(View.GONE);
			colorId = R.color.specialistAgencies_color;
			title = "专业机构";
		}
		else if (TextUtils.equals("mallhome", mark)) {
			colorId = R.color.specialistAgencies_color;
			title = "优商城";
		}
		else if (TextUtils.equals("homeSearch", mark)) {
			headLayout.setVisibility(View.GONE);
		}
		else if (TextUtils.equals("dissertation", mark)) {
			colorId = R.color.expert_color;
			title = "管道百科";
		}
		else if (TextUtils.equals("icloud", mark)) {
			title = "优制云";
		}
		else if(TextUtils.equals("articleDetails",mark)){
			colorId = R.color.daynews_color;
		}
		else {
			colorId = R.color.colorPrimary;
		}
		ImmersionBar immersionBar = ImmersionBar.with(this);
		immersionBar.statusBarColor(colorId);
		immersionBar.fitsSystemWindows(true);
		immersionBar.init();

		// Writes the chosen display title back to the field, so later reads see the text shown in
		// the header.
		this.title = title;
		titleText.setText(title);
		headLayout.setBackgroundResource(colorId);
	}
	@SuppressWarnings("deprecation")
	private void openAliPay(final String url) {
		LogUtils.log("CommonWebViewActivity",url);
		// 必须异步调用
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// payV2 blocks until the Alipay flow returns, which is why it runs on its own
				// thread and not on the UI thread.
				PayTask alipay = new PayTask(CommonWebViewActivity.this);
				Map<String, String> result = alipay.payV2(url, true);
				Message msg = new Message();
				// handleMessage never checks what, so every message sent to payHandler is treated
				// as a pay-result map.
				msg.what = 1;
				msg.obj = result;
				payHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	// 支付宝支付结果回调
	private Handler payHandler = new Handler() {
		@SuppressWarnings("unused")
		@Override
		public void handleMessage(Message msg) {
			// The handler is built with the no-argument constructor on the thread that creates the
			// activity, so this runs on that thread's looper, where webView.loadUrl may be called.
			PayResult payResult = new PayResult((Map<String, String>) msg.obj);
			// The order-details page loads whatever the payment outcome was; the parsed result is
			// only logged.
			webView.loadUrl("https://apps.portal.example/app-https/5.4.5/#/orderdetails?orderSn="+orderSn+"&imgPrefix="+imgPrefix);
			LogUtils.log("CommonWebViewActivity****", payResult.getResult());
		}
	};
}
