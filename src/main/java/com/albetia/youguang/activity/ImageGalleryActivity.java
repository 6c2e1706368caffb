/*
 * Shows a list of images as swipeable pages or a single document in an embedded file viewer,
 * chosen by the extension of the first entry in the list read from the launch intent. handleIntent
 * fills the shared state (urls, remote, type, fileSize, collectBean), and initContentView then
 * builds the views, the pager pages and the delete dialog in that order. In file mode a storage
 * permission check leads to downloadAndShowFile, which reuses or fills a cache file under external
 * storage and hands it to displayFile. The toolbar's right button acts as delete, favourite toggle
 * or open-with menu, depending on menuEnum.
 */
package com.albetia.youguang.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.api.UrlFetcher;
import com.albetia.youguang.fragments.ImagePreviewFragment;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.GetValcode;
import com.albetia.youguang.model.ImMessageBean;
import com.albetia.youguang.model.ImageDetailEntity;
import com.albetia.youguang.model.SharePlatformEntity;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.net.VolleyManager;
import com.albetia.youguang.popup.OpenWayPopup;
import com.albetia.youguang.popup.SharePopup;
import com.albetia.youguang.util.FileUtils;
import com.albetia.youguang.util.FileUtils2;
import com.albetia.youguang.util.LogUtils;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.util.ToastUtils;
import com.albetia.youguang.util.WpsDocumentOpener;
import com.albetia.youguang.view.commonview.ViewPagerFixed;
import com.albetia.youguang.view.dialog.CommonAlertDialog;
import com.albetia.youguang.view.x5webview.SuperFileView2;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import pub.devrel.easypermissions.EasyPermissions;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives storage-permission results through EasyPermissions and implements
 * WpsDocumentOpener.WpsCallback for the document helper created in displayFile.
 */
public class ImageGalleryActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks,
        WpsDocumentOpener.WpsCallback {

    public static final String OFFICE_SERVICE_ACTION = "cn.wps.moffice.service.OfficeService";

    private ViewPagerFixed viewPager;
    private TextView tvOpenFile;
    private SuperFileView2 mSuperFileView2;

    private List<String> urls = new ArrayList<>();
    private int currentIndex = 0;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private TextView titleText;
    private ImageButton confirmButton;
    private ImageButton backButton;
    private LinearLayout ll_parent;
    private ImagePagerAdapter mPagerAdapter;

    /**
     * True when the entries are remote URLs: thumbnail parameters are appended to each page's
     * source, and deleting an entry keeps any local file.
     */
    private boolean remote = false;

    /**
     * Copied from the entity; 1 makes the toolbar's right button visible in image mode.
     */
    private int type = 0;
    private CommonAlertDialog deleteAlertDialog;
    private ImageDetailEntity mImageDetailEntity;

    /**
     * Parsed from the entity's size string and passed to every preview fragment; stays 0 if
     * parsing fails.
     */
    private int fileSize;

    private WpsDocumentOpener mWpsHelper;

    private String filePath;

    private File cacheFile;

    /**
     * Starts true, so the first favourite tap sends handle type "2"; it flips only after the
     * server answers with code 200.
     */
    private boolean isCollect = true;
    private ImMessageBean collectBean;

    public enum ToolBarRightMenuEnum {
        DELETE_MENU, MORE_MENU, COLLECT_MENU
    }

    /**
     * Chooses what the right toolbar button does; initToolBar sets DELETE_MENU and file mode
     * replaces it with COLLECT_MENU or MORE_MENU.
     */
    private ToolBarRightMenuEnum menuEnum;

    /**
     * Pieces of the first entry split on dots; the last piece is the extension that initViews and
     * initData both test, so initViews must run first.
     */
    private String[] split;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        setContentView(R.layout.activity_image_gallery_layout);
        ImmersionBar mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarDarkFont(true, 0.2f);
        mImmersionBar.statusBarColor(R.color.white);
        mImmersionBar.fitsSystemWindows(true);
        mImmersionBar.init();

        // initViews calls initToolBar before anything else, and it also computes split and sets
        // titleText; initData needs both of them.
        initViews();
        initData();
        initDeleteDialog();
    }

    private void initViews() {
        initToolBar();
        viewPager = findViewById(R.id.view_pager);
        tvOpenFile = findViewById(R.id.tv_open_file);
        mSuperFileView2 = findViewById(R.id.sacn_fileView);
        ll_parent = findViewById(R.id.ll_parent);
        // If urls is empty, get(0) throws, the catch only logs it, split stays null and the
        // layout's default visibility remains; initListener still runs afterwards.
        try {
            split = urls.get(0).split("\\.");
            // The test is case-sensitive and uses the text after the last dot, so "a.png" opens as
            // images while "a.PNG" or "a.png?x=1" opens as a file.
            if (split[split.length - 1].equals("jpg") || split[split.length - 1].equals("png") || split[split.length - 1].equals("jpeg")) {
                viewPager.setVisibility(View.VISIBLE);
                tvOpenFile.setVisibility(View.GONE);
                mSuperFileView2.setVisibility(View.GONE);
            } else {
                viewPager.setVisibility(View.GONE);
                tvOpenFile.setVisibility(View.GONE);
                mSuperFileView2.setVisibility(View.VISIBLE);
                titleText.setText("文件预览");
                // A collect bean arrives only through the three-argument launch overload; it turns
                // the right button into a favourite toggle instead of the open-with menu.
                if (collectBean != null) {
                    menuEnum = ToolBarRightMenuEnum.COLLECT_MENU;
                    confirmButton.setVisibility(View.VISIBLE);
                    confirmButton.setImageResource(R.drawable.news_collect);
                } else {
                    menuEnum = ToolBarRightMenuEnum.MORE_MENU;
                    confirmButton.setVisibility(View.VISIBLE);
                    confirmButton.setImageResource(R.drawable.ic_preview_more);
                }
                // Only the first entry is previewed in file mode; request code 11 makes the
                // download start either now or after the permission is granted.
                filePath = urls.get(0);
                requestStoragePermission(11);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        initListener();
    }


    /**
     * Builds one preview fragment per URL in image mode and leaves the pager empty in file mode,
     * because the extension test here repeats the one in initViews.
     */
    private void initData() {

        try {
            if (urls == null || urls.size() == 0) {
                return;
            }
            if (split[split.length - 1].equals("jpg") || split[split.length - 1].equals("png") || split[split.length - 1].equals("jpeg")) {
                for (int i = 0; i < urls.size(); i++) {
                    String temp = urls.get(i);
                    // Only the fragment source gets the suffix; urls keeps the plain entries,
                    // which the delete flow later removes and reports.
                    if (remote) {
                        //加载缩略图,最大宽度为500px，质量50，format/webp是图片格式
                        temp = temp + "?imageMogr2/thumbnail/500x/strip/quality/50/format/webp";
                    }
                    ImagePreviewFragment fragment = ImagePreviewFragment.newInstance(temp, fileSize);
                    fragments.add(fragment);
                }
                titleText.setText("1/" + urls.size());
                mPagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), fragments);
                viewPager.setAdapter(mPagerAdapter);
                // Example: index_num 2 with 5 URLs opens the third page, and the page-change
                // listener, already attached by initViews, updates the title to "3/5"; an index of
                // 5 or more keeps page one.
                if (mImageDetailEntity != null && mImageDetailEntity.getIndex_num() < urls.size()) {
                    currentIndex = mImageDetailEntity.getIndex_num();
                    viewPager.setCurrentItem(currentIndex);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void doRequest(String what) {

    }

    /**
     * Visibility depends on type, which handleIntent has already set; menuEnum defaults to delete,
     * and initViews may override both for a file.
     */
    private void initToolBar() {
        backButton = (ImageButton) findViewById(R.id.head_back_action);
        confirmButton = findViewById(R.id.head_confirm_action);
        titleText = (TextView) findViewById(R.id.head_text);
        titleText.setText("");
        confirmButton.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        menuEnum = ToolBarRightMenuEnum.DELETE_MENU;
    }

    @Override
    protected void Destroy() {
        super.Destroy();
        ImmersionBar.with(this).destroy();
        mSuperFileView2.release();
        // The helper exists only after displayFile has shown a non-archive file, so before that
        // there is no receiver to unregister.
        if (null != mWpsHelper && null != mWpsHelper.getReceiver()) {
            mActivity.unregisterReceiver(mWpsHelper.getReceiver());
        }
    }

    @Override
    public void doFinish() {
        finish();
    }

    @Override
    protected void handleIntent(Intent intent) {
        if (null != intent) {
            mImageDetailEntity = (ImageDetailEntity) intent.getSerializableExtra("imagedetailentity");
            collectBean = (ImMessageBean)intent.getSerializableExtra("collect_bean");
            // The first launch overload never sets the extra, so without an entity nothing more
            // is read.
            if (mImageDetailEntity == null) {
                return;
            }
            urls = mImageDetailEntity.getData();
            remote = mImageDetailEntity.isRemote();
            type = mImageDetailEntity.getType();
            try {
                // A null or non-numeric size throws here; it is caught and fileSize stays 0.
                fileSize = Integer.valueOf(mImageDetailEntity.getSize());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void handEventBus(EventBusData data) {

    }

    /**
     * Puts no extras, so handleIntent stops at the null entity and urls stays empty.
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the screen.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, ImageGalleryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Passing a null entity gives the same result as the extra-free overload.
     */
    public static void launch(Context context, ImageDetailEntity mImageDetailEntity) {
        Intent intent = new Intent(context, ImageGalleryActivity.class);
        if (null != mImageDetailEntity) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("imagedetailentity", mImageDetailEntity);
            intent.putExtras(bundle);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void launch(Context context, ImageDetailEntity mImageDetailEntity, ImMessageBean collectBean) {
        Intent intent = new Intent(context, ImageGalleryActivity.class);
        if (null != mImageDetailEntity) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("imagedetailentity", mImageDetailEntity);
            // The collect bean goes into the bundle only together with a non-null entity;
            // otherwise the intent carries neither extra.
            bundle.putSerializable("collect_bean", collectBean);
            intent.putExtras(bundle);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Wires the back, right-toolbar and open-file buttons and the page-change listener; it runs
     * from initViews once the views are found.
     */
    private void initListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageGalleryActivity.this.finish();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The handle type sent to the server is "2" while the item counts as collected and
                // "1" otherwise; the icon and flag change only after a successful reply.
                if (menuEnum == ToolBarRightMenuEnum.COLLECT_MENU){
                    if (isCollect) {
                        updateCollect("2");
                    } else {
                        updateCollect("1");
                    }
                } else if (menuEnum == ToolBarRightMenuEnum.MORE_MENU){
                    showMoreMenu();
                } else {
                    deleteAlertDialog.show();
                }

            }
        });

        PageChangeListener mListener = new PageChangeListener();
        viewPager.addOnPageChangeListener(mListener);

        tvOpenFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Downloads or reuses the first entry, the same entry the permission path opens.
                downloadAndShowFile(urls.get(0), mSuperFileView2);
            }
        });

    }

    /**
     * Shows the open-with popup centred over the root layout; it works only after displayFile has
     * stored cacheFile.
     */
    private void showMoreMenu() {
        OpenWayPopup popup = new OpenWayPopup(mContext);
        popup.setItemClickListener(new SharePopup.ShareItemClickListener() {
            @Override
            public void itemClick(SharePlatformEntity entity) {
                if (null != entity) {
                    // Only the "other_open" item is handled; other item types do nothing.
                    if (TextUtils.equals("other_open", entity.getType())) {
                        if (null != cacheFile) {
                            FileUtils.openFile(ImageGalleryActivity.this, cacheFile);
                        } else {
                            ToastUtils.showShortToast(mContext, "文件打开失败");
                        }
                    }
                }
            }
        });
        popup.showAtLocation(ll_parent, Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
    }

    //动态申请存储读写权限
    private void requestStoragePermission(int things) {
        String[] mStorage = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        // With both permissions held and request code 11 the download starts at once; otherwise
        // EasyPermissions asks, and the result comes back through onPermissionsGranted or
        // onPermissionsDenied with the same code.
        if (EasyPermissions.hasPermissions(ImageGalleryActivity.this,mStorage)) {
            if (things == 11){
                downloadAndShowFile(filePath, mSuperFileView2);
            }
        } else {
            EasyPermissions.requestPermissions(ImageGalleryActivity.this, "请授权sd卡读写权限",things,mStorage);
        }

    }

    /**
     * Code 11 is the only request code used here, and it resumes the file download that
     * requestStoragePermission put off.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == 11){
            downloadAndShowFile(filePath, mSuperFileView2);
        }
    }

    /**
     * A denial is only logged, so the file viewer stays empty and no message is shown to the user.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        LogUtils.Logger.d("ImageGalleryActivity", "请授权sd卡读写权限"+perms);
    }

    /**
     * Returns a fixed folder under external storage whatever url is passed; it must match the
     * folder that getCacheFile builds paths in.
     */
    private File getCacheDirectory(String url) {
        File cacheDir =    new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Browser/youguan/");
        return cacheDir;
    }

    /**
     * The cache name is the URL's base name from FileUtils, so a later call for the same URL finds
     * the file already stored and skips the download.
     */
    private File getCacheFile(String url) {
        File cacheFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Browser/youguan/" + FileUtils.getBaseName(url));

        LogUtils.Logger.log("ImageGalleryActivity", "缓存文件 = " + cacheFile.toString());
        return cacheFile;
    }

    /**
     * 展示获取的的文件
     */
    private void displayFile(String url, File cacheFile, SuperFileView2 mSuperFileView2) {
        // Stored so the open-with popup can pass the same file to an outside viewer.
        this.cacheFile = cacheFile;
        String fileType = FileUtils.getExtension(url);
        // Archives are handed straight to FileUtils.openFile; every other extension is drawn in
        // the embedded viewer, which gets a new document helper each time.
        if (TextUtils.equals("zip", fileType) || TextUtils.equals("rar", fileType)) {
            FileUtils.openFile(this, cacheFile);
        } else {
            mSuperFileView2.init(mContext, cacheFile.getPath());
            mWpsHelper = new WpsDocumentOpener(ImageGalleryActivity.this,
                    FileUtils.getBaseName(cacheFile.getPath()),
                    cacheFile.getPath(), false, mActivity);
            mSuperFileView2.setWpsUtil(mWpsHelper);
            mSuperFileView2.displayFile(cacheFile);
        }
    }

    /**
     * Entry point for both the permission path and the open-file button; a non-empty cached file
     * is shown at once, and otherwise the body is streamed into the cache.
     */
    private void downloadAndShowFile(String urls, SuperFileView2 mSuperFileView2) {
        ToastUtils.showShortToast(mContext, "文件加载中...");
        LogUtils.Logger.log("ImageGalleryActivity", "下载文件的路径" + urls);
        File localFile = getCacheFile(urls);
        // An empty cached file is deleted and nothing is shown this time; the next call finds no
        // file and downloads it again.
        if (localFile.exists()) {
            if (localFile.length() <= 0) {
                LogUtils.Logger.log("ImageGalleryActivity", "删除空文件！！");
                localFile.delete();
                return;
            }
            displayFile(urls, localFile, mSuperFileView2);
            return;
        } else {
            String url = urls;
            // On a reply the body is written into the cache file and then displayed; on failure
            // any partial cache file is removed.
            UrlFetcher.fetch(url, new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    LogUtils.Logger.log("ImageGalleryActivity", "下载文件-->onResponse");
                    InputStream is = null;
                    byte[] buf = new byte[2048];
                    int len = 0;
                    FileOutputStream fos = null;
                    try {
                        ResponseBody body = response.body();
                        is = body.byteStream();
                        long total = body.contentLength();
                        // The cache folder is created on demand because mkdirs is needed before
                        // createNewFile can succeed in a missing directory.
                        File fileDir = getCacheDirectory(url);
                        if (!fileDir.exists()) {
                            fileDir.mkdirs();
                            LogUtils.Logger.log("ImageGalleryActivity", "创建缓存目录：" + " " + fileDir.toString());
                        }
                        File file = getCacheFile(url);
                        LogUtils.Logger.log("ImageGalleryActivity", "创建缓存文件：" + " " + file.toString());
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        fos = new FileOutputStream(file);
                        long sum = 0;
                        // Copies in 2048-byte chunks; FileOutputStream truncates any older content
                        // first.
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            sum += len;
                            // Percent of contentLength written so far, for logging only: e.g. 1024
                            // of 4096 bytes gives 25.
                            int progress = (int) (sum * 1.0f / total * 100);
                            LogUtils.Logger.log("ImageGalleryActivity", "写入缓存文件" + file.getName() + "进度: " + progress);
                        }
                        fos.flush();
                        LogUtils.Logger.log("ImageGalleryActivity", "文件下载成功,准备展示文件。");
                        displayFile(url, file, mSuperFileView2);
                    } catch (Exception e) {
                        // A download that breaks off leaves a partly written file, which is removed
                        // from the cache.
                        LogUtils.Logger.log("ImageGalleryActivity", "文件下载异常 = " + e.toString());
                        File failedFile = getCacheFile(url);
                        if (e instanceof IOException && failedFile.exists()) {
                            failedFile.delete();
                        }
                        ToastUtils.showShortToast(mContext, "文件打开失败");
                    } finally {
                        // Both streams are closed on every path, and errors while closing are
                        // ignored so one close cannot skip the other.
                        try {
                            if (is != null)
                                is.close();
                        } catch (IOException e) {
                        }
                        try {
                            if (fos != null)
                                fos.close();
                        } catch (IOException e) {
                        }

                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    LogUtils.Logger.log("ImageGalleryActivity", "文件下载失败");
                    // The failure callback shows no toast; it only logs and clears the cache path.
                    File file = getCacheFile(url);
                    // A partly written file left by the failure is deleted.
                    if (file.exists()) {
                        LogUtils.Logger.log("ImageGalleryActivity", "删除下载失败文件");
                        file.delete();
                    }
                }
            });
        }

    }

    /**
     * Keeps currentIndex in step with the visible page, and the delete dialog uses that index to
     * choose what to remove.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            LogUtils.Logger.log("ImageGalleryActivity", "position=" + position);
            if (fragments == null || fragments.size() <= 0) {
                return;
            }
            currentIndex = position;
            // The title is one-based: position 0 of 4 pages shows "1/4".
            titleText.setText(currentIndex + 1 + "/" + fragments.size());
        }
    }

    /**
     * Receives the same list object the activity fills and deletes from, so the activity's edits
     * change the adapter's data directly.
     */
    public class ImagePagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        private FragmentManager fragmentManager;
        private ArrayList<Fragment> fragments = null;

        public ImagePagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fragmentManager = fm;
            this.fragments = fragments;
        }

        /**
         * Removes the old fragments from the manager and executes at once, so that
         * notifyDataSetChanged asks getItem for fresh pages instead of reattaching the cached
         * ones.
         */
        public void updateFragments(ArrayList<Fragment> fragments) {
            if (this.fragments != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                for (Fragment f : this.fragments) {
                    transaction.remove(f);
                }
                transaction.commit();
                fragmentManager.executePendingTransactions();
            }
            // In the delete flow this is the same list as before, already shortened by the caller.
            this.fragments = fragments;
            notifyDataSetChanged();
        }

        /**
         * POSITION_NONE marks every page as changed, so each notifyDataSetChanged rebuilds all
         * pages instead of keeping the old ones.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    /***
     * 更新收藏信息
     */
    private void updateCollect(final String handle_type) {
        // Requires collectBean to be set, which holds only in COLLECT_MENU mode, where this is the
        // only caller.
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("collectId", collectBean.getCollectId());
        mParams.put("handleType", handle_type);
        mParams.put("collectType", collectBean.getResType());
        VolleyManager.getInstance().post("https://apps.collect-api.example/member/v3/user/collect/save", mParams, "Collect", new ResponseCallback<String>() {
            @Override
            public void onFailure(VolleyError e) {
                Toast.makeText(getApplicationContext(), "无法连接到服务器", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSucceed(String obj) {
                Gson mGson = new Gson();
                GetValcode mGetValcode = mGson.fromJson(obj, GetValcode.class);
                // The header code string must parse as an integer; 200 flips the favourite state,
                // 10 logs the user out, and any other code shows the server's message.
                int code = Integer.parseInt(mGetValcode.getHeadEntity().getCode());
                switch (code) {
                    case 200:
                        // The flag records the state before the request, so true here means the
                        // item was just removed from favourites.
                        if (isCollect) {
                            ToastUtils.showCenterToast(getApplicationContext(), "取消收藏");
                            confirmButton.setImageResource(R.drawable.news_dis_collect);
                            isCollect = false;
                        } else {
                            ToastUtils.showCenterToast(getApplicationContext(), "已收藏");
                            confirmButton.setImageResource(R.drawable.news_collect);
                            isCollect = true;
                        }
                        break;
                    case 10:
                        LoginUtil.logout(getApplicationContext());
                        break;
                    default:
                        Toast.makeText(getApplicationContext(), mGetValcode.getHeadEntity().getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    /**
     * Builds the confirmation shown by the right toolbar button in DELETE_MENU mode; its positive
     * button removes the current page.
     */
    private void initDeleteDialog() {
        CommonAlertDialog.AlertBuilder deleteBuilder = new CommonAlertDialog.AlertBuilder(this);
        deleteBuilder.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        deleteBuilder.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                String temp = "";
                // The URL and fragment lists hold one entry per page in the same order, so
                // currentIndex picks the matching entry in both.
                if (fragments != null && fragments.size() > 0) {
                    if (urls != null && urls.size() > 0 && currentIndex < urls.size()) {
                        temp = urls.get(currentIndex);
                        LogUtils.Logger.log("ImageGalleryActivity", "urls=" + urls + "currentindex=" + currentIndex + " temp=" + temp);
                        urls.remove(currentIndex);
                        // Listeners receive the removed index so they can drop the same entry from
                        // their own list.
                        EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.DELPHOTO, currentIndex));
                        ToastUtils.showSingleToast(BaseApplication.getAppContext(), "删除成功");
                        // Only local paths are deleted from disk; remote entries are just removed
                        // from the list.
                        if (!remote)
                            FileUtils2.deleteFile(temp);
                    }
                    // Example: deleting page 0 of 3 leaves two fragments, the pager is rebuilt and
                    // the title reads "1/2".
                    fragments.remove(currentIndex);
                    mPagerAdapter.updateFragments(fragments);
                    titleText.setText(currentIndex + 1 + "/" + fragments.size());
                    // Deleting the last page closes the screen.
                    if (fragments.size() == 0) {
                        finish();
                    }
                }
            }
        });
        deleteBuilder.setTitle("您确定要删除此张照片吗?(删除后不可恢复)");
        deleteAlertDialog = deleteBuilder.create();
    }

}
