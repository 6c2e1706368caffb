/*
 * Checks a remote endpoint for a newer app build and, when one exists, stores it and offers it in
 * an update dialog that can lead to a download. checkUpdate sends the request. The response must
 * parse, carry header code 200 and name a server version above the installed version code. Only
 * then does it mark the update as forced if needed, save the entity through UpgradeDao, read how
 * often the dialog for that version was dismissed, and call showUpdateDialog. Dismissing the
 * dialog raises the stored count, and confirming calls startDownload, which starts DownloadService
 * at once on Wi-Fi or asks first otherwise. An updateInstall value of 2 marks a forced update
 * throughout, and cancelling a forced update posts FINISHACTIVITY on EventBus.
 */
package com.albetia.youguang.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.db.UpgradeDao;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.UpgradeBean;
import com.albetia.youguang.model.UpgradeEntity;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.net.VolleyManager;
import com.albetia.youguang.service.DownloadService;
import com.albetia.youguang.util.LogUtils;
import com.albetia.youguang.util.NetworkUtils;
import com.albetia.youguang.util.SpUtil;
import com.albetia.youguang.view.dialog.CheckUpdateDialog;
import com.albetia.youguang.view.dialog.CommonAlertDialog;

import de.greenrobot.event.EventBus;

/**
 * 检测升级
 */

public class UpdateChecker {
    /**
     * Passed to the dialog builders, AppInfo, NetworkUtils and DownloadService.
     */
    private Context context;
    private CheckUpdateDialog updateDialog;
    private CommonAlertDialog alertDialog;
    /**
     * Created lazily by the click-count helpers and replaced on each save; every instance is built
     * on the application context rather than on context.
     */
    private UpgradeDao upgradeDao;

    public UpdateChecker(Context context) {
        this.context = context;
    }

    /**
     * 增加升级弹框消失的次数，超过3次后不再弹出升级弹框
     *
     * @param entity 更新实体
     */
    private void incrementClickCount(UpgradeEntity entity){
        if (null==entity){
            return;
        }
        if (null == upgradeDao) {
            upgradeDao = new UpgradeDao(BaseApplication.getAppContext());
        }
        // Counts are kept per version: the row for this version is looked up and its count raised
        // by one. If no row exists for that version nothing is written, so the count only grows
        // after saveUpgradeInfo has stored the entity.
        UpgradeEntity oldUpgrade = upgradeDao.queryByVersion(entity.getVersion());
        if (oldUpgrade != null){
            oldUpgrade.setClickCount(oldUpgrade.getClickCount() + 1);
            upgradeDao.updateUpgrade(oldUpgrade);
        }
    }

    /**
     * Returns the stored dismissal count for the entity's version, or 0 when entity is null or no
     * row exists for that version.
     */
    private int getClickCount(UpgradeEntity entity){
        if (null == entity) {
            return 0;
        }
        if (null == upgradeDao) {
            upgradeDao = new UpgradeDao(BaseApplication.getAppContext());
        }
        UpgradeEntity oldUpgrade = upgradeDao.queryByVersion(entity.getVersion());
        if (oldUpgrade == null) {
            return 0;
        }
        return oldUpgrade.getClickCount();
    }

    /**
     * 显示升级提示信息
     *
     * @param upgradeEntity 更新实体
     */

    private void showUpdateDialog(final UpgradeEntity upgradeEntity) {
        if (null == upgradeEntity) {
            return;
        }
        // A value of 2 means forced: the dialog is built as must-update, and its cancel button
        // then closes the app as well.
        final int isForce = upgradeEntity.getUpdateInstall();
        String message = upgradeEntity.getRemark();
        String verName = upgradeEntity.getVerName();
        int appSize  = upgradeEntity.getAppSize();
        CheckUpdateDialog.UpdateBuilder builder = new CheckUpdateDialog.UpdateBuilder(context);
        builder.setMustUpdate(isForce == 2);
        builder.setVersionName(verName);
        builder.setAppSize(appSize);
        builder.setMessage(message);
        builder.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                //强制升级－－点击取消直接关闭应用
                if (isForce == 2) {
                    EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.FINISHACTIVITY, ""));
                }
            }
        });
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startDownload(upgradeEntity);
            }
        });
        // Runs on every dismissal, including the dismiss() calls in both button handlers, so
        // choosing to update also counts toward the three-dismissal limit checked in checkUpdate.
        builder.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                incrementClickCount(upgradeEntity);
            }
        });
        updateDialog = builder.create();
        updateDialog.show();
    }

    /**
     * 保存更新应用界面信息
     * @param upgradeEntity 更新实体
     */
    private void saveUpgradeInfo(UpgradeEntity upgradeEntity) {
        if (null == upgradeEntity) {
            return;
        }
        // A new DAO is assigned on every save, replacing any lazily created one, so the
        // click-count helpers that follow use this instance.
        upgradeDao = new UpgradeDao(BaseApplication.getAppContext());
        upgradeDao.saveUpgrade(upgradeEntity);
        LogUtils.Logger.debug("CheckUpdateManager", "daoHelper loadall=" + upgradeDao.loadAll().toString());
    }

    public void checkUpdate() {
        // Clears the newversion flag before the request; nothing in this class sets it back to
        // true.
        SpUtil.put(BaseApplication.getAppContext(), "newversion", false);
        // Request tagged GET_APPINFO; both callbacks arrive asynchronously, so checkUpdate returns
        // before any dialog can appear.
        VolleyManager.getInstance().get("https://apps.update-server.example/member/v3/appinfo/upgrade/get", null, "GET_APPINFO", new ResponseCallback<String>() {
            @Override
            public void onFailure(VolleyError error) {
                LogUtils.Logger.debug("CheckUpdateManager", "GET_APPINFO 无法版本信息，请检查网络");
            }

            @Override
            public void onSucceed(String response) {
                Log.d("CheckUpdateManager", "GET_APPINFO 发送成功 response~" + response);
                UpgradeBean bean;
                try {
                    bean = new Gson().fromJson(response, UpgradeBean.class);
                } catch (JsonParseException e) {
                    LogUtils.Logger.debug("CheckUpdateManager", "GET_APPINFO 版本信息解析失败");
                    return;
                }
                // A response that parses to nothing or lacks the header object ends the check
                // silently.
                if (bean == null || bean.getH() == null) {
                    return;
                }
                if(Integer.parseInt(bean.getH().getCode()) != 200)
                {
                    LogUtils.Logger.debug("CheckUpdateManager", "upgradeBean getMsg" + bean.getH().getMsg());
                }else {
                    int curVersionCode = AppInfo.getVersionCode(context);
                    Log.d("CheckUpdateManager", "GET_APPINFO 发送成功 curVersionCode ~" + curVersionCode);
                    // No update when the installed version code is equal or newer, e.g. installed
                    // 12 and server 12.
                    if (curVersionCode >= bean.getB().getVersion()) {
                        return;
                    }
                    /*
                     * 比较服务器版本号，获取最新版本
                     */
                    EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.FINDNEWVERSION, ""));
                    // Forced when the installed code is at or below updateVersion. With installed
                    // 10, server version 12 and updateVersion 10, updateInstall becomes 2; with
                    // updateVersion 9 the update stays optional. The flag is set before saving, so
                    // the stored entity carries it.
                    if (curVersionCode <= bean.getB().getUpdateVersion()) {
                        //强制更新
                        bean.getB().setUpdateInstall(2);
                    }
                    //保存数据库
                    saveUpgradeInfo(bean.getB());
                    //获取升级弹框出现的次数，超过3次后不再弹出升级弹框（强制升级除外）
                    int count = getClickCount(bean.getB());
                    LogUtils.Logger.debug("CheckUpdateManager", "count=" + count);
                    // Optional updates stop prompting once the stored count reaches 3, while
                    // forced ones always show. The count is read after the save above, so it
                    // reflects whatever row that save leaves for this version.
                    if (count >= 3 && bean.getB().getUpdateInstall() != 2) {
                        return;
                    }
                    showUpdateDialog(bean.getB());
                }
            }
        });
    }

    /**
     * 非wifi环境提醒下载
     *
     * @param isFinish 是否需要关闭应用
     */
    private void showWifiDialog(final String downLoadUrl, final boolean isFinish) {
        // Cancel closes only this prompt unless isFinish is set, in which case FINISHACTIVITY is
        // posted just as in the forced update dialog; confirm starts DownloadService with the URL
        // startDownload received.
        CommonAlertDialog.AlertBuilder builder = new CommonAlertDialog.AlertBuilder(context);
        builder.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (isFinish) {
                    EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.FINISHACTIVITY, ""));
                }
            }
        });
        builder.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DownloadService.start(context, downLoadUrl);
            }
        });
        builder.setTitle("当前非wifi环境，是否下载?");
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * 开启下载任务
     *
     * @param upgradeEntity 更新实体
     */
    public void startDownload(UpgradeEntity upgradeEntity) {
        if (null == upgradeEntity) {
            return;
        }
        // On Wi-Fi the download starts immediately; otherwise the prompt decides, and a forced
        // update passes isFinish so that declining there also closes the app.
        if (NetworkUtils.isWifiConnected(context)) {
            DownloadService.start(context, upgradeEntity.getDownloadUrl());
        } else {
            showWifiDialog(upgradeEntity.getDownloadUrl(), upgradeEntity.getUpdateInstall() == 2);
        }
    }
}
