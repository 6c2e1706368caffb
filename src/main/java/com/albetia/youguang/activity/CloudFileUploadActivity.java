/*
 * Guides a two-step upload from a desktop client: first scan a QR code, then confirm once the
 * files have been uploaded on the computer. The step field drives the single bottom button. In the
 * scan step it asks for camera permission and opens the scanner, and one second later the screen
 * switches to the second step. In the finish step it shows a loading dialog, posts
 * UPDATE_CLOUD_FILE_LIST on EventBus after two seconds and closes. Scan results come back through
 * onActivityResult and are handed to ScanResultHandler.
 */
package com.albetia.youguang.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.albetia.youguang.R;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.util.ScanResultHandler;
import com.albetia.youguang.util.ToastUtils;
import com.albetia.youguang.zxing.ScanQrCodeActivity;

/**
 * 云盘文件上传界面
 */
public class CloudFileUploadActivity extends BaseActivity {

    private ImageButton backButton;
    private TextView titleText;
    private TextView finishButton;
    private ImageView logoImage;
    private TextView topPrompt;
    private TextView bottomPrompt;

    /**
     * Starts at the scan step and only moves forward; showFinishStep sets STEP_FINISH and nothing
     * resets it.
     */
    private UploadStep step = UploadStep.STEP_SCAN_CODE;

    private enum UploadStep{
        STEP_SCAN_CODE,
        STEP_FINISH
    }

    private void initEvent() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One button serves both steps, and what it does follows step rather than its
                // label.
                if(step == UploadStep.STEP_SCAN_CODE){
                    startScan();
                }else{
                    refreshAndFinish();
                }
            }
        });
    }

    private void initToolBar(){
        titleText.setText("文件上传");
    }

    /**
     * @param context 上下文
     */
    public static void launch(Context context){
        Intent intent = new Intent(context,CloudFileUploadActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarColor(R.color.text_link);
        immersionBar.fitsSystemWindows(true);
        immersionBar.init();
        setContentView(R.layout.activity_cloud_file_upload);
        initView();
        initEvent();
    }

    private void initView() {
        titleText = findViewById(R.id.head_text);
        backButton = findViewById(R.id.head_back_action);
        logoImage = findViewById(R.id.iv_logo);
        topPrompt = findViewById(R.id.tv_top_prompt);
        bottomPrompt = findViewById(R.id.tv_bottom_prompt);
        finishButton = findViewById(R.id.tv_finish);
        initToolBar();
    }

    @Override
    protected void handEventBus(EventBusData data) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 112 is the request code used by startScan; the result data is passed on whatever the
        // resultCode, including a cancelled scan.
        if(requestCode == 112){//扫码
            ScanResultHandler.handleScanResult(mActivity,data);
        }
    }

    /** 刷新并结束 */
    private void refreshAndFinish(){
        setLoadingDialogTip("正在刷新数据");
        showLoadingDialog();
        // The lists reload on UPDATE_CLOUD_FILE_LIST; the dialog covers the two seconds before finish.
        finishButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The event carries no data; receivers only learn that the cloud file list should
                // be refreshed.
                de.greenrobot.event.EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.UPDATE_CLOUD_FILE_LIST, null));
                dismissLoadingDialog();
                finish();
            }
        },2000);
    }

    /** 显示完成界面 */
    private void showFinishStep(){
        // Switches to the second step one second after the scanner is launched, while the scanner
        // is still on top, so the change neither waits for nor depends on the scan result.
        finishButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                logoImage.setImageResource(R.drawable.ic_pc_upload_logo);
                topPrompt.setText("第二步\n请在电脑客户端上上传文件，\n完成后点击按钮同步数据到APP");
                bottomPrompt.setVisibility(View.GONE);
                finishButton.setText("完成");
                // From here on the button calls refreshAndFinish instead of scanning.
                step = UploadStep.STEP_FINISH;
            }
        },1000);
    }

    private void startScan(){
        // The scanner opens only after the camera permission is granted; a denial shows a toast
        // and leaves the screen at the scan step.
        com.qw.soul.permission.SoulPermission.getInstance().checkAndRequestPermission(Manifest.permission.CAMERA, new com.qw.soul.permission.callbcak.CheckRequestPermissionListener() {
            @Override
            public void onPermissionOk(com.qw.soul.permission.bean.Permission permission) {
                Intent intent = new Intent(mActivity, ScanQrCodeActivity.class);
                // Started for a result so that onActivityResult receives the scan under request
                // code 112.
                startActivityForResult(intent, 112);
                showFinishStep();
            }
            @Override
            public void onPermissionDenied(com.qw.soul.permission.bean.Permission permission) {
                ToastUtils.showShortToast(mContext,"拍照权限被禁止,将无法使用扫码功能");
            }
        });
    }
}
