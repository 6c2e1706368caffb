/*
 * Shows the details of one cloud file passed in through the intent, and lets the user open it or,
 * when allowed, save it to the cloud drive. handleIntent reads the CloudFileBean and the
 * supportUploadToCloud flag. initContentView then binds the views, wires the clicks, fills in
 * name, size and icon, and creates the CloudFileHelper only when upload is supported. The file's
 * suffix decides both the icon and whether the open button stays enabled. Opening prefers an
 * existing local copy and falls back to the remote URL.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.albetia.youguang.R;
import com.albetia.youguang.helper.CloudFileHelper;
import com.albetia.youguang.im.util.FileOpenWays;
import com.albetia.youguang.model.CloudFileBean;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.util.FileSizeUtils;
import com.albetia.youguang.util.FileUtils;

import java.io.File;

/**
 * 文件详情界面
 */
public class CloudFileDetailActivity extends BaseActivity {

    private ImageButton backButton;
    private TextView titleText;
    private TextView openButton;//打开按钮
    private TextView uploadButton;//上传到云盘按钮
    private ImageView fileIcon;
    private TextView nameText;
    private TextView sizeText;
    /**
     * Stays null unless supportUploadToCloud is true, and the upload click checks for that.
     */
    private CloudFileHelper downloader;
    private CloudFileBean fileBean;
    /**
     * Defaults to false, so a launch through the two-argument launch hides the upload button and
     * never creates the helper.
     */
    private boolean supportUploadToCloud = false;

    private void initEvent() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled for suffixes that cannot be previewed, so this runs only
                // for the listed formats; a null bean does nothing.
                if(fileBean == null) return;
                // A non-empty path that points to an existing file is opened locally through
                // FileOpenWays; a missing path or a deleted file falls through to the remote URL.
                if(!TextUtils.isEmpty(fileBean.getFilePath())){
                    File file = new File(fileBean.getFilePath());
                    if(file.exists()){
                        new FileOpenWays(mContext).openFiles(file.getAbsolutePath());
                        return;
                    }
                }
                FileUtils.openRemoteImage(mContext,fileBean.getFileUrls());
            }
        });
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // downloader is only created when supportUploadToCloud is true, the same flag that
                // makes this button visible.
                if(downloader != null) {
                    downloader.setFileType("2");
                    // The helper's file type and progress dialog are set up before the save
                    // starts. The size string must parse as a long, so "1024" becomes 1024L, while
                    // a non-numeric string makes Long.valueOf throw NumberFormatException.
                    downloader.showProgressDialog();
                    // An empty size counts as 0, as in updateViews.
                    downloader.saveCloudFile(fileBean.getFileUrls(), Long.valueOf(TextUtils.isEmpty(fileBean.getFileSizes()) ? "0" : fileBean.getFileSizes()), fileBean.getFileNames(), true);
                }
            }
        });
    }

    private void initToolBar(){
        titleText.setText("文件详情");
    }

    /**
     * @param context 上下文
     * @param fileBean 文件信息
     */
    public static void launch(Context context,CloudFileBean fileBean){
        // Starts the screen without the upload flag, so the upload button stays hidden.
        Intent intent = new Intent(context,CloudFileDetailActivity.class);
        // The bean travels as a Serializable extra under the same key that handleIntent reads
        // back.
        intent.putExtra("CloudFileBean",fileBean);
        context.startActivity(intent);
    }

    @Override
    protected void handleIntent(Intent intent) {
        if(intent != null){
            // Both extras are read here, before initContentView uses them; a missing bean leaves
            // fileBean null and updateViews then leaves the views unfilled.
            fileBean = (CloudFileBean) intent.getSerializableExtra("CloudFileBean");
            supportUploadToCloud = intent.getBooleanExtra("supportUploadToCloud",false);
        }
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarColor(R.color.text_link);
        immersionBar.fitsSystemWindows(true);
        immersionBar.init();
        setContentView(R.layout.activity_cloud_file_detail);
        // initView reads supportUploadToCloud to show or hide the upload button, so the intent
        // must already be handled. Views are bound before initEvent attaches listeners and before
        // updateViews fills them.
        initView();
        initEvent();
        updateViews();
        // The helper is built last, and only when upload is allowed.
        if(supportUploadToCloud)initDownloader();
    }

    private void initView() {
        titleText = findViewById(R.id.head_text);
        backButton = findViewById(R.id.head_back_action);
        openButton = findViewById(R.id.tv_open);
        nameText = findViewById(R.id.tv_name);
        sizeText = findViewById(R.id.tv_size);
        fileIcon = findViewById(R.id.iv_file);
        uploadButton = findViewById(R.id.tv_upload);
        initToolBar();
        uploadButton.setVisibility(supportUploadToCloud ? View.VISIBLE : View.GONE);
    }

    /**
     * Picks the icon from the URL's suffix; anything other than Word, Excel, PowerPoint or PDF
     * gets the unknown icon, so a txt file shows that icon even though it can be previewed.
     */
    private void setFileIcon(ImageView imageView, String fileUrl) {
        String suffix = FileUtils.getFileSuffix(fileUrl);
        if (TextUtils.equals("doc", suffix) || TextUtils.equals("docx", suffix)) {//Word文档
            imageView.setImageResource(R.drawable.ic_file_detail_doc);
        } else if (TextUtils.equals("xlsx", suffix) || TextUtils.equals("xls", suffix)) {//Excel
            imageView.setImageResource(R.drawable.ic_cloud_excel);
        } else if (TextUtils.equals("ppt", suffix) || TextUtils.equals("pptx", suffix)) {//PPT
            imageView.setImageResource(R.drawable.ic_cloud_ppt);
        } else if (TextUtils.equals("pdf",suffix)) {
            imageView.setImageResource(R.drawable.ic_cloud_pdf);
        } else {
            imageView.setImageResource(R.drawable.ic_cloud_unknown);
        }
    }

    private void updateViews() {
        if(fileBean != null){
            nameText.setText(fileBean.getFileNames());
            String size = fileBean.getFileSizes();
            if(TextUtils.isEmpty(size)) size = "0";
            // An empty size is treated as 0 so Double.valueOf does not fail; for example "2048" is
            // formatted from 2048.0.
            sizeText.setText(FileSizeUtils.formatFileSize(Double.valueOf(size)));
            setFileIcon(fileIcon,fileBean.getFileUrls());
            //以下格式支持预览
            String fileSuffix = FileUtils.getFileSuffix(fileBean.getFileUrls());
            // Only these suffixes keep the open button enabled; any other suffix disables it and
            // swaps its background, so the open click handler never runs for them.
            if (TextUtils.equals("doc", fileSuffix)
                    || TextUtils.equals("docx", fileSuffix)
                    || TextUtils.equals("exls", fileSuffix)
                    || TextUtils.equals("exl", fileSuffix)
                    || TextUtils.equals("ppt", fileSuffix)
                    || TextUtils.equals("pptx", fileSuffix)
                    || TextUtils.equals("txt",fileSuffix)//txt
                    || TextUtils.equals("xlsx", fileSuffix)
                    || TextUtils.equals("xls", fileSuffix)
                    || TextUtils.equals("pdf", fileSuffix)) {
                openButton.setText("打开");
            } else {//其余格式显示"暂不支持预览此类文件"，按钮不可用
                openButton.setText("暂不支持预览此类文件");
                openButton.setEnabled(false);
                openButton.setBackgroundResource(R.drawable.shape_upload_cloud_file_disable_button);//改变背景色
            }

        }
    }

    @Override
    protected void handEventBus(EventBusData data) {

    }

    /**
     * @param context 上下文
     * @param fileBean 文件信息
     */
    public static void launch(Context context, CloudFileBean fileBean, boolean supportUploadToCloud){
        // Same as the two-argument launch, but also passes supportUploadToCloud, which shows the
        // upload button and creates the save helper.
        Intent intent = new Intent(context,CloudFileDetailActivity.class);
        intent.putExtra("CloudFileBean",fileBean);
        intent.putExtra("supportUploadToCloud",supportUploadToCloud);
        context.startActivity(intent);
    }

    /** 初始化文件上传下载工具类 */
    private void initDownloader(){
        // Built with a null second argument and used only by the upload click.
        downloader = new CloudFileHelper(mContext,null);
    }
}
