/*
 * Keeps pending JPush tag and alias requests in a SparseArray keyed by sequence number, issues
 * them through JPushInterface, and handles the results that arrive later in onTagResult and
 * onAliasResult. operate records each request, then chooses the JPush call from the bean's alias
 * flag and action code. A successful result removes the stored request. A failed one is retried
 * one minute later under a fresh sequence number, but only when the network is available and the
 * error is one of two codes; the retry goes through a Handler. The shared instance also keeps the
 * application context that those delayed retries need.
 */
package com.albetia.youguang.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.model.TagAliasBean;
import com.albetia.youguang.util.LogUtils;
import com.albetia.youguang.util.NetworkUtils;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * JPush打了tag 后，获取此次操作的结果的辅助类
 *
 */
public class TagAliasOperatorHelper {

    /**
     * Counter for retry sequence numbers. It starts at 1 and only the Handler increments it;
     * setAlias and setCompanyTag use the fixed numbers 100 and 101 instead.
     */
    public static int sequence=1;
    /**
     * Maps each sequence number to the request sent with it, so a result carrying only the
     * sequence can be matched back to its bean.
     */
    private SparseArray<TagAliasBean> tagAliasBeans;

    /**
     * Application context kept for retries, which run without a caller-supplied context.
     */
    private Context context;

    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that first creates the instance. Message 1 carries a bean to resend.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    if(msg.obj==null||!(msg.obj instanceof TagAliasBean)){
                        return;
                    }
                    LogUtils.Logger.info("TagAliasOperatorHelper","on delay time");
                    // Each retry takes the next number, e.g. the first retry is sent as 2 and the
                    // second as 3.
                    sequence++;
                    TagAliasBean entity= (TagAliasBean) msg.obj;
                    // operate stores the bean under this sequence as well, so this put only
                    // repeats it.
                    tagAliasBeans.put(sequence,entity);
                    if (null != context ) {
                        operate(context,sequence,entity);
                    }else{
                        LogUtils.Logger.warn("TagAliasOperatorHelper","#unexcepted - context was null");
                    }
                    break;
            }
        }
    };

    private TagAliasOperatorHelper() {
        tagAliasBeans = new SparseArray<>();
    }

    private static TagAliasOperatorHelper instance = null;

    public static TagAliasOperatorHelper getInstance() {
        if (null == instance) {
            synchronized (TagAliasOperatorHelper.class) {
                if (null == instance) {
                    instance = new TagAliasOperatorHelper();
                }
            }
        }
        return instance;
    }

    public void putTagAlias(int sequence, TagAliasBean model) {
        tagAliasBeans.put(sequence, model);
    }

    public TagAliasBean getTagAlias(int sequence){
        return tagAliasBeans.get(sequence);
    }

    /**
     * Drops a finished operation.
     */
    public void peekTagAlias(int sequence){
        tagAliasBeans.remove(sequence);
    }

    /**
     * Only the application context is kept, and a null argument leaves the stored one in place.
     */
    public void setContext(final Context context) {
        if (null != context) {
            this.context = context.getApplicationContext();
        }
    }

    /**
     * Builds a set-alias request (action 2 with the alias flag) and sends it under fixed sequence
     * 100; an empty alias is ignored.
     */
    public void setAlias(String alias){
        if(TextUtils.isEmpty(alias))return;
        TagAliasBean entity=new TagAliasBean();
        entity.setAlias(alias);
        entity.setAction(2);
        entity.setAliasAction(true);

        operate(BaseApplication.getAppContext(),100,entity);
    }

    /**
     * Action codes, from the switches: for aliases 2 sets, 3 deletes and 5 queries; for tags 1
     * adds, 2 sets, 3 deletes, 4 clears and 5 queries all tags. Any other code only logs, and the
     * bean stays stored under its sequence.
     */
    public void operate(Context context,int sequence,TagAliasBean entity){
        this.setContext(context);
        if(entity==null){
            LogUtils.Logger.info("TagAliasOperatorHelper","tagAliasBean was null");
            return;
        }
        // Stored before the JPush call, so the result callback can find the bean by its sequence.
        this.putTagAlias(sequence,entity);
        if(entity.isAliasAction()) {
            switch (entity.getAction()) {
                case 5:
                    JPushInterface.getAlias(context, sequence);
                    break;
                case 2:
                    JPushInterface.setAlias(context, sequence, entity.getAlias());
                    break;
                case 3:
                    JPushInterface.deleteAlias(context, sequence);
                    break;
                default:
                    LogUtils.Logger.info("TagAliasOperatorHelper", "unsupport alias action type");
            }
        }else{
            switch (entity.getAction()) {
                case 1:
                    JPushInterface.addTags(context, sequence, entity.getTags());
                    break;
                case 2:
                    JPushInterface.setTags(context, sequence, entity.getTags());
                    break;
                case 3:
                    JPushInterface.deleteTags(context, sequence, entity.getTags());
                    break;
                case 5:
                    JPushInterface.getAllTags(context, sequence);
                    break;
                case 4:
                    JPushInterface.cleanTags(context, sequence);
                    break;
                default:
                    LogUtils.Logger.info("TagAliasOperatorHelper", "unsupport tag action type");
            }
        }
    }

    /**
     * 设置公司标签
     */
    public void setCompanyTag(String compayName) {
        // Tags the device with "company_" plus the name, e.g. name "X" gives "company_X". Action 2
        // replaces the existing tags, and the request is sent under fixed sequence 101.
        if(TextUtils.isEmpty(compayName))return;
        TagAliasBean entity=new TagAliasBean();
        Set<String> tags=new LinkedHashSet<>();
        tags.add("company_"+compayName);
        entity.setTags(tags);
        entity.setAction(2);
        entity.setAliasAction(false);

        operate(BaseApplication.getAppContext(),101,entity);
    }

    /***
     * 当出错并且网络正常时才重试
     * @param errorCode 返回码
     * @param entity 之前的操作
     */
    private void retryIfNeeded(int errorCode, TagAliasBean entity) {
        // Without network no retry is scheduled, and the bean stays in the map.
        if (!NetworkUtils.isNetworkAvailable()) {
            LogUtils.Logger.info("TagAliasOperatorHelper", "no network");
            return;
        }

        // Only these two error codes are retried; any other failure is only logged by the caller.
        if (errorCode == 6002 || errorCode == 6014) {
            LogUtils.Logger.info("TagAliasOperatorHelper", "need retry");

            if (entity != null) {
                Message message = new Message();
                message.what = 1;
                message.obj=entity;
                // The delay is 1000 * 60 ms, one minute.
                handler.sendMessageDelayed(message, 1000 * 60);
            }
        }
    }

    /**
     * Handles JPush's tag result. A sequence with no stored bean, such as one already removed, is
     * ignored.
     */
    public void onTagResult(Context context, JPushMessage jPushMessage) {
        int sequence = jPushMessage.getSequence();
        LogUtils.Logger.info("TagAliasOperatorHelper", "action - onTagOperatorResult, sequence:" + sequence+",tags:"+jPushMessage.getTags()+" ErrorCode="+jPushMessage.getErrorCode());
        this.setContext(context);
        TagAliasBean entity = getTagAlias(sequence);
        if(entity==null)return;
        // Error code 0 means success.
        if (jPushMessage.getErrorCode() == 0) {
            peekTagAlias(sequence);
            LogUtils.Logger.info("TagAliasOperatorHelper", "action - modify tag Success,sequence:" + sequence);
        } else {
            LogUtils.Logger.info("TagAliasOperatorHelper", "Failed to modify tag " + " sequence:" + sequence);
            retryIfNeeded(jPushMessage.getErrorCode(), entity);
        }
    }

    /**
     * Alias counterpart of onTagResult, with the same lookup, removal and retry rules.
     */
    public void onAliasResult(Context context, JPushMessage jPushMessage) {
        int sequence = jPushMessage.getSequence();
        LogUtils.Logger.info("TagAliasOperatorHelper", "action - onAliasOperatorResult, sequence:" + sequence+",alias:"+jPushMessage.getAlias()+" ErrorCode="+jPushMessage.getErrorCode());
        this.setContext(context);
        TagAliasBean entity = getTagAlias(sequence);
        if(entity==null)return;
        if (jPushMessage.getErrorCode() == 0) {
            peekTagAlias(sequence);
            LogUtils.Logger.info("TagAliasOperatorHelper", "action - modify alias Success,sequence:" + sequence);
        }else{
            LogUtils.Logger.info("TagAliasOperatorHelper", "Failed to modify Alias " + " sequence:" + sequence);
            retryIfNeeded(jPushMessage.getErrorCode(), entity);
        }
    }
}
