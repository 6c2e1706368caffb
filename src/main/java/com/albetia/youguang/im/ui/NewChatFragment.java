/*
 * Runs one chat conversation on screen, either one-to-one (chatType 1) or a group room (chatType
 * 2). onCreateView reads the arguments, builds the views, loads the latest page of stored
 * messages, registers for incoming messages and room events, and binds to CoreService, which
 * carries out the actual sending. Each send method builds a ChatMessage, appends it to
 * mChatMessages and hands it to sendMessage, which stamps ids and sender data, persists it, and
 * then sends it directly or uploads it first. Listener callbacks, a broadcast receiver and
 * EventBus events all change the same mChatMessages list that ChatContentView displays. onDestroy
 * undoes the registrations and the binding.
 */
package com.albetia.youguang.im.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.activity.ChatGroupDetailsActivityNew;
import com.albetia.youguang.activity.ChatSingleDetailsActivity;
import com.albetia.youguang.activity.CloudDiskActivity;
import com.albetia.youguang.activity.MyCollectActivity;
import com.albetia.youguang.activity.PersonMaillistActivity;
import com.albetia.youguang.activity.SearchLocationActivity;
import com.albetia.youguang.db.UserInfoDao;
import com.albetia.youguang.fragments.BaseFragment;
import com.albetia.youguang.helper.ShareHelper;
import com.albetia.youguang.im.ait.AitManager;
import com.albetia.youguang.im.broadcast.MsgBroadcast;
import com.albetia.youguang.im.db.dao.ChatMessageDao;
import com.albetia.youguang.im.db.dao.FriendDao;
import com.albetia.youguang.im.downloader.Downloader;
import com.albetia.youguang.im.helper.FileDataHelper;
import com.albetia.youguang.im.helper.UploadEngine;
import com.albetia.youguang.im.listener.MessageEventListener;
import com.albetia.youguang.im.model.Friend;
import com.albetia.youguang.im.model.UploadFileParamBean;
import com.albetia.youguang.im.model.message.ChatMessage;
import com.albetia.youguang.im.model.message.ReplyMessage;
import com.albetia.youguang.im.service.CoreService;
import com.albetia.youguang.im.util.CameraUtil;
import com.albetia.youguang.im.util.FileUtil;
import com.albetia.youguang.im.util.HtmlUtils;
import com.albetia.youguang.im.util.PreferenceUtils;
import com.albetia.youguang.im.util.StringUtils;
import com.albetia.youguang.im.util.TanX;
import com.albetia.youguang.im.util.TimeUtils;
import com.albetia.youguang.im.view.ChatBottomView;
import com.albetia.youguang.im.view.ChatContentView;
import com.albetia.youguang.im.view.ImCallPopWinow;
import com.albetia.youguang.im.view.PullDownListView;
import com.albetia.youguang.im.xmpp.ListenerManager;
import com.albetia.youguang.im.xmpp.listener.ChatMessageListener;
import com.albetia.youguang.im.xmpp.listener.MucListener;
import com.albetia.youguang.model.ChatgroupsEntity;
import com.albetia.youguang.model.CloudFileBean;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.GetValcode;
import com.albetia.youguang.model.MaillistPersonsEntity;
import com.albetia.youguang.model.SearchResultEntity;
import com.albetia.youguang.model.ShareContentEntity;
import com.albetia.youguang.model.SharePlatformEntity;
import com.albetia.youguang.model.UserInfoBean;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.popup.SharePopup;
import com.albetia.youguang.util.AppCommonUtil;
import com.albetia.youguang.util.AppConstants;
import com.albetia.youguang.util.BitmapUtils;
import com.albetia.youguang.util.FileUtils;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.util.SpUtil;
import com.albetia.youguang.util.ToastUtils;
import com.albetia.youguang.util.LogUtils.Logger;
import com.albetia.youguang.view.dialog.CommonAlertDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qw.soul.permission.SoulPermission;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callbcak.CheckRequestPermissionListener;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;
import com.selrobex.demo.demo.videomeeting.VideoMeetingListActivity;
import com.selrobex.demo.demo.voip.VoipActivity;
import com.selrobex.demo.demo.voip.VoipAudioActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.gson.Gson;
import de.greenrobot.event.EventBus;
import me.kareluo.ui.OptionMenu;
import me.kareluo.ui.OptionMenuView;
import me.kareluo.ui.PopupMenuView;

/**
 * Acts as the callback target for four sources. ChatContentView reports message clicks,
 * long-presses and resend requests through MessageEventListener, and ChatBottomView reports
 * input-bar actions through ChatBottomListener. ChatMessageListener and MucListener are registered
 * with ListenerManager in initChart and removed in onDestroy.
 */
public class NewChatFragment extends BaseFragment implements
        MessageEventListener,
        ChatBottomView.ChatBottomListener,
        ChatMessageListener, MucListener {

    private final String TAG = "NewChatFragment";

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. They must
     * stay distinct from each other and from the literal 16, which onActivityResult forwards to
     * aitManager.
     */
    private static final int REQUEST_CODE_CAPTURE_PHOTO = 1;
    private static final int REQUEST_CODE_PICK_PHOTO = 2;
    private static final int REQUEST_CODE_SELECT_FILE = 11;
    private static final int REQUEST_CODE_SELECT_LOCATE = 5;
    private static final int INSTANT_MESSAGE_REQUEST_CODE = 12;
    private static final int REQUEST_CODE_SELECT_VIDE0 = 13;

    private TextView mAuthStateTipTv;
    private AudioManager mAudioManager = null;
    private ChatContentView mChatContentView;
    private ChatBottomView mChatBottomView;
    private Friend mFriend;
    private UserInfoDao userInfoDaoHelper;
    /**
     * Holds the messages in display order, with older pages inserted at the front by loadData and
     * new messages appended at the end. The same list object is handed to ChatContentView in
     * initView, so every change here appears only after a notifyDataSetInvalidated call.
     */
    private List<ChatMessage> mChatMessages;
    private String mLoginUserId;
    private String mLoginNickName;
    /**
     * chatType is 1 for one-to-one and 2 for a group, read from the arguments with 1 as the
     * default. selectPosition is the list index of the last long-pressed message, and
     * deleteLocalMessage uses it to remove the entry from mChatMessages.
     */
    private int chatType, selectPosition;
    /**
     * IM id of the peer, or the room id in a group chat. It keys every DAO call for this
     * conversation and is what onNewMessage and the room callbacks compare against.
     */
    private String toChatIMId;
    private String toChatName, groupId;
    private String toChatAPPId;
    private String toProfileImg;
    protected AitManager aitManager;
    private Handler mHandler = new Handler();
    private PopupMenuView menuView;
    private List<OptionMenu> optionMenus;
    /**
     * Message chosen by the last long-press. The option menu, the delete dialog, the reply flow
     * and the share popup all read it when they run, not when they are created.
     */
    private ChatMessage contextMenuMessage;
    private CommonAlertDialog deleteMessageDialog;
    private Uri mNewPhotoUri;
    /**
     * Stays null until onServiceConnected runs. sendMessage and onSendAgain return early while it
     * is null. send() does no check of its own, so it depends on its callers.
     */
    private CoreService mService;
    /**
     * Set by sendMessage so that doBack broadcasts a message-list UI update only when this screen
     * actually sent something.
     */
    private boolean mHasSend = false;
    /**
     * Forwarded message taken from the "forward_message" argument. instantChatMessage sends it
     * once and then sets this field back to null.
     */
    private ChatMessage instantMessage;
    /**
     * Read from the saved state or the activity extras for group chats. Only whether it is
     * non-null matters: sendNoticeJoinNewFriend sends one fixed notice and then clears it.
     */
    private String[] noticeFriendList;

    private View view;
    private String appUserId;

    /**
     * Created together with the fragment. It is registered in onCreateView through
     * registerReceiver and unregistered in onDestroy.
     */
    private RefreshBroadcastReceiver receiver = new RefreshBroadcastReceiver();
    //head
    private ImageButton head_rtc_action;
    private TextView head_text;
    private ImageButton iv_back;
    private ImageButton title_right_btn;

    private SharePopup sharePopWin;

    /**
     * Binding is asynchronous, so this callback runs some time after initChart calls bindService.
     * In a group chat it joins the room and passes the stored friend's timeSend as lastSeconds.
     * When initData had to create the friend row, mFriend stays null and 0 is passed. The
     * notification for this conversation is cleared in both chat types.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            mService = ((CoreService.CoreServiceBinder) service)
                    .getService();
            if (mService != null && chatType == 2) {
                int lastSeconds = 0;
                if (mFriend != null) {
                    lastSeconds = mFriend.getTimeSend();
                }
                Logger.debug(TAG, "--------joinMucChat: toChatIMId=" + toChatIMId + ",mLoginNickName=" + mLoginNickName + ",lastSeconds=" + lastSeconds);
                mService.joinMucChat(toChatIMId, mLoginNickName, lastSeconds);
            }

            if (mService != null) {
                mService.removeNotification(toChatIMId);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Clearing the reference makes sendMessage and onSendAgain stop sending until the
            // service is bound again.
            mService = null;
        }

    };

    // 是否还有更早的聊天记录可加载
    private boolean mHasMoreData = true;

    /**
     * Created on the first call-button tap, either from the header or from the input bar, and
     * reused after that.
     */
    private ImCallPopWinow mImCallPopWindow;

    /**
     * 音视频回调监听
     */
    private View.OnClickListener rtcListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Log.e("ChatDebug", "111 toChatAPPId:" + toChatAPPId);
            // The ids come from the call popup layout. btn_pick_photo starts an audio call,
            // btn_save_photo starts a video call, and btn_take_photo only dismisses the popup.
            switch (v.getId()) {
                case R.id.btn_pick_photo:   //语音通话
                    Map<String, String> map = new HashMap<>();
                    map.put("callType", "0");
                    map.put("content", BaseApplication.getLogin().getUsername() + "邀请您进行通话");
                    map.put("imUserId", toChatIMId);

                    mImCallPopWindow.dismiss();
                    Intent videoCall = new Intent(mContext, VoipAudioActivity.class);
                    // The call target joins the IM id and the display name with a hyphen. For
                    // example, id "u42" and name "Lin" give "u42-Lin".
                    videoCall.putExtra("targetId", toChatIMId + "-" + toChatName);
                    videoCall.putExtra("isCaller", true);
                    videoCall.putExtra(VoipActivity.ACTION, VoipAudioActivity.CALLING);
                    startActivity(videoCall);
                    break;
                case R.id.btn_take_photo:
                    mImCallPopWindow.dismiss();
                    break;
                case R.id.btn_save_photo:   //视频通话
                    mImCallPopWindow.dismiss();
                    Intent voipCall = new Intent(mContext, VoipActivity.class);
                    voipCall.putExtra("targetId", toChatIMId + "-" + toChatName);
                    voipCall.putExtra("isCaller", true);
                    voipCall.putExtra(VoipActivity.ACTION, VoipActivity.CALLING);
                    startActivity(voipCall);
                    break;

            }
        }
    };

    /**
     * Both storage permissions must be granted before the picker opens. The picked image comes
     * back in onActivityResult under REQUEST_CODE_PICK_PHOTO. If either permission is refused, the
     * user only sees a toast.
     */
    private void checkFilePermission() {
        SoulPermission.getInstance().checkAndRequestPermissions(
                Permissions.build(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                new CheckRequestPermissionsListener() {
                    @Override
                    public void onAllPermissionOk(Permission[] allPermissions) {
                        CameraUtil.pickImageSimple(NewChatFragment.this, REQUEST_CODE_PICK_PHOTO);
                    }

                    @Override
                    public void onPermissionDenied(Permission[] refusedPermissions) {
                        ToastUtils.showShortToast(mContext, "读取相册权限被禁止了");
                    }
                });

    }

    /**
     * Captures into mNewPhotoUri, which clickCamera sets before calling this method.
     * onActivityResult later reads the same field to find the photo.
     */
    private void checkCameraPermission() {

        SoulPermission.getInstance().checkAndRequestPermission(Manifest.permission.CAMERA,
                new CheckRequestPermissionListener() {
                    @Override
                    public void onPermissionOk(Permission permission) {
                        CameraUtil.captureImage(NewChatFragment.this, mNewPhotoUri, REQUEST_CODE_CAPTURE_PHOTO);
                    }

                    @Override
                    public void onPermissionDenied(Permission permission) {
                        ToastUtils.showShortToast(mContext, "拍照权限被禁止了");
                    }
                });
    }

    /**
     * 压缩保存图片并且发送
     */
    private void compressImage(final String fileName) {
        // The rotation is read from the original file before decoding so the decoded bitmap can be
        // rotated upright. The rotated bitmap is then compressed into a new file, and that new
        // file is sent as an image message.
        int degree = CameraUtil.readPictureDegree(fileName);
        Bitmap bitmap = BitmapUtils.decodeFile(fileName);

        Bitmap newMap = CameraUtil.rotaingImageView(degree, bitmap);
        File file = BitmapUtils.compressAndSave(newMap);
        sendImage(file);
    }

    /**
     * 删除一条指定信息(本地)
     */
    private void deleteLocalMessage(ChatMessage chatMessage) {
        // The row is deleted from the database using the message itself, but the list entry is
        // removed by selectPosition. This only works when the last long-press set that index for
        // this same message. The bounds check skips removal when the index is past the end, for
        // example index 7 in a list of 5, but the view is still refreshed and the update broadcast
        // still sent.
        if (chatMessage != null) {
            Log.d("ChatFile", " del message getPacketId :" + chatMessage.getPacketId());
            boolean isDeleteSuccess = ChatMessageDao.getInstance().deleteSingleChatMessage(mLoginUserId, toChatIMId, chatMessage);
            if (isDeleteSuccess) {
                if (selectPosition < mChatMessages.size()) {
                    mChatMessages.remove(selectPosition);
                }
                mChatContentView.notifyDataSetInvalidated(true);
                //删除成功，刷新
                MsgBroadcast.broadcastMsgUiUpdate(mContext);
            } else {
                ToastUtils.showShortToast(mContext, "删除失败");
            }
        }
    }

    /**
     * 消息 收藏
     */
    private void doCollectMessage(ChatMessage chatMessage) {
        Map<String, String> params = new HashMap<>();
        params.put("handleType", "1");
        params.put("soureType", "1");

        // Maps the IM message type to the server's collect type: 1 gives 6, 2 gives 2, 3 gives 5,
        // 4 gives 7 and 6 gives 2. A type 9 file gives 2 when its extension is jpg, png, jpeg or
        // mp4, and 3 otherwise, so "report.pdf" sends "3". Any other type sends an empty
        // collectType.
        String collectType = "";
        int collectMsgType = chatMessage.getType();
        switch (collectMsgType) {
            case 1:
                collectType = "6";
                break;
            case 2:
                collectType = "2";
                break;
            case 3:
                collectType = "5";
                break;
            case 4:
                collectType = "7";
                break;
            case 6:
                collectType = "2";
                break;
            case 9:
                String extension = FileUtils.getExtension(chatMessage.getContent());
                if ("jpg".equals(extension) || "png".equals(extension) || "jpeg".equals(extension) || "mp4".equals(extension)) {
                    collectType = "2";
                } else {
                    collectType = "3";
                }
                break;
            default:
                break;
        }

        // An empty jId marks a one-to-one message, so the source is just the sender's name. A
        // group message sends "group name,sender name".
        if (chatMessage.getjId() == null || chatMessage.getjId().isEmpty()) {
            params.put("source", "" + chatMessage.getFromUserName());
        } else {
            // 传给服务器的source 应该是：群聊类型的， chatMessage.getGroupName()+ “，” + 发送人
            params.put("source", chatMessage.getGroupName() + "," + chatMessage.getFromUserName());
        }
        params.put("imMessageId", "" + chatMessage.getPacketId());
        params.put("collectType", "" + collectType);

        params.put("title", "" + chatMessage.getContent());// title作用存放回显示的信息
        params.put("collectUrl", "" + chatMessage.getContent());// collectUrl存放路径
        // Only location messages send lon and lat: location_x is the latitude, location_y the longitude.
        if (chatMessage.getType() == 4) {
            params.put("lon", chatMessage.getLocation_y());
            params.put("lat", chatMessage.getLocation_x());
        }
        params.put("mediaTime", "" + chatMessage.getTimeLen());

        // The reply is parsed for a header code. 200 shows a confirmation, 10 logs the user out,
        // and any other code shows the server's message. A parse failure, such as a non-numeric
        // code or a missing header, is only printed, so the user sees nothing.
        mVolleyManager.post("https://apps.service.example/member/v3/user/collect/save", params, "Collect", new ResponseCallback<String>() {
            @Override
            public void onFailure(VolleyError e) {
                Toast.makeText(getActivity(), "无法连接到服务器", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSucceed(String json) {
                try {
                    Gson gson = new Gson();
                    GetValcode bean = gson.fromJson(json, GetValcode.class);
                    int code = Integer.parseInt(bean.getHeadEntity().getCode());
                    switch (code) {
                        case 200:// 收藏成功
                            ToastUtils.showCenterToast(getActivity(), "已收藏");
                            break;
                        case 10:
                            LoginUtil.logout(getActivity());
                            break;
                        default:// 失败
                            Toast.makeText(getActivity(), bean.getHeadEntity().getMsg(), Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 通知服务器撤回消息
     */
    private void doRetractMessage(String messageId) {
        // Tells the server about a retraction of one message, sending type "2" for groups and "1"
        // otherwise. Results are only logged. By the time this runs, retractMessage has already
        // removed the message locally, and a failure here does not restore it.
        Map<String, String> params = new HashMap<>();
        params.put("messageId", messageId);
        params.put("type", (chatType == 2) ? "2" : "1");//单群类型1单聊2群聊
        params.put("delete", "2");//1本人删除 2撤回

        mVolleyManager.post("https://apps.service.example/member/v3/skim/user/msg/delete", params, "Collect", new ResponseCallback<String>() {
            @Override
            public void onFailure(VolleyError e) {
                Logger.verbose("tag", "doRetractMessage 无法连接到服务器");
            }

            @Override
            public void onSucceed(String json) {
                Logger.debug("tag", "-------------doRetractMessage() response=" + json);
                try {
                    Gson gson = new Gson();
                    GetValcode bean = gson.fromJson(json, GetValcode.class);
                    int code = Integer.parseInt(bean.getHeadEntity().getCode());
                    switch (code) {
                        case 200://IM消息撤回成功
                            Logger.info("tag", "---------消息撤回成功 messageId=" + messageId);
                            break;
                        case 10:
                            LoginUtil.logout(getActivity());
                            break;
                        default:// 失败
                            Logger.info(TAG, bean.getHeadEntity().getMsg());
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Joins the mentioned member ids with commas and no trailing comma, so ["a","b","c"] gives
     * "a,b,c". A null or empty list gives "". Both callers check that aitManager is non-null
     * first, because it exists only in group chats.
     */
    private String getAitTeamMemberIds() {
        List<String> memberIds = aitManager.getAitTeamMember();
        if (memberIds != null && memberIds.size() > 0) {
            StringBuffer sbf = new StringBuffer();
            int index = 0;
            for (String id : memberIds) {
                if (index < memberIds.size() - 1) {
                    sbf.append(id + ",");
                } else {
                    sbf.append(id);
                }
                index++;
            }
            return sbf.toString();
        } else {
            return "";
        }
    }

    /**
     * Fills in the sender avatar from the logged-in user's info. When no login object is present,
     * it falls back to a database lookup by the stored app_user_id. If neither source yields a
     * bean, the avatar field is left unchanged. The same message object is returned.
     */
    private ChatMessage getAvatarMessage(ChatMessage message) {
        if (userInfoDaoHelper == null) {
            userInfoDaoHelper = new UserInfoDao(BaseApplication.getAppContext());
        }
        UserInfoBean bean = null;
        if (BaseApplication.getLogin() != null) {
            bean = BaseApplication.getLogin().getInfoBean();
        } else {
            String app_user_id = (String) SpUtil.get(BaseApplication.getAppContext(), "app_user_id", "");
            if (!TextUtils.isEmpty(app_user_id)) {
                bean = userInfoDaoHelper.getUserInfo(app_user_id);
            }
        }

        if (bean != null) {
            message.setFromProfileImg(bean.getProfileImg());
        }
        return message;
    }

    /**
     * Types 29 and 30 are the call records built by sendRtcMessage; they offer only retract (own
     * messages only) and delete. Every other type offers copy, reply, forward, retract for own
     * messages, collect and delete. MyMenuClickListener matches entries by their title text, so
     * each title added here needs a matching branch there.
     */
    private List<OptionMenu> getMenus(ChatMessage chatMessage) {
        List<OptionMenu> menus = new ArrayList<>();
        if (chatMessage.getType() == 29 || chatMessage.getType() == 30) {
            if (chatMessage.isMySend()) {
                //消息撤回
                menus.add(new OptionMenu(mContext.getString(R.string.im_option_menu_retract)));
            }
            menus.add(new OptionMenu(mContext.getString(R.string.im_option_menu_delete)));
        } else {
            //复制
            menus.add(new OptionMenu(mContext.getString(R.string.im_option_menu_copy)));
            //回复
            menus.add(new OptionMenu(mContext.getString(R.string.im_option_menu_reply)));
            //转发
            menus.add(new OptionMenu(mContext.getString(R.string.im_option_menu_forward)));
            if (chatMessage.isMySend()) {
                //消息撤回
                menus.add(new OptionMenu(mContext.getString(R.string.im_option_menu_retract)));
            }
            //收藏
            menus.add(new OptionMenu(mContext.getString(R.string.im_option_menu_collect)));
            //删除
            menus.add(new OptionMenu(mContext.getString(R.string.im_option_menu_delete)));

        }
        return menus;
    }

    /**
     * Returns null unless a message has been long-pressed and the given message is text (type 1).
     * Title and text are both taken from contextMenuMessage rather than from the argument.
     * showSharePop passes contextMenuMessage, so the two are the same object.
     */
    private ShareContentEntity getShareContentEntity(ChatMessage chatMessage) {
        ShareContentEntity shareContentEntity = null;
        if (contextMenuMessage == null) {
            return shareContentEntity;
        }

        if (chatMessage.getType() == 1) {
            shareContentEntity = new ShareContentEntity();
            shareContentEntity.setShareType(1);
            shareContentEntity.setTitle(contextMenuMessage.getContent());
            shareContentEntity.setText(contextMenuMessage.getContent());
        }
        return shareContentEntity;
    }

    /**
     * 获取视频时长(毫秒)
     */
    private int getVideoDuration(String filePath) {
        // MediaMetadataRetriever reports the duration in milliseconds as a string. Any failure,
        // such as an unreadable file or missing metadata that makes the number parse fail, returns
        // 0. sendFile calls this for arbitrary files, so a non-media file records a length of 0.
        try {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(filePath);
            return Integer.valueOf(mmr
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Only group chats get mention support. This must run after initView, because it attaches the
     * manager's text watcher to mChatBottomView.
     */
    private void initAitManager() {
        if (chatType == 2) {
            aitManager = new AitManager(mContext, groupId, false);
            mChatBottomView.addAitTextWatcher(aitManager);
        }
    }

    /**
     * The audio manager is what onKeyDown adjusts. Downloads go under a folder for this user
     * inside the app directory. Marking the conversation read and calling loadData(true) fill the
     * screen before the listeners are registered. bindService returns before the service is
     * connected, so mService is null until onServiceConnected runs.
     */
    private void initChart() {
        mAudioManager =
                (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        Downloader.getInstance().init(BaseApplication.getInstance().mAppDir
                + File.separator + mLoginUserId
                + File.separator + Environment.DIRECTORY_MUSIC);
        FriendDao.getInstance().markUserMessageRead(mLoginUserId, toChatIMId);
        loadData(true);
        ListenerManager.getInstance().addChatMessageListener(this);
        ListenerManager.getInstance().addMucListener(this);
        Intent intent = CoreService.getIntent();
        mActivity.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        if (userInfoDaoHelper == null) {
            userInfoDaoHelper = new UserInfoDao(BaseApplication.getAppContext());
        }
    }

    /**
     * Reads the login state and the fragment arguments. getArguments() must be non-null, because
     * its values are read without a check. The nickname is the application's userName or, when
     * that is empty, the stored "imUserName". In a group, a non-empty room nickname saved on the
     * friend row replaces it.
     */
    private void initData(Bundle saveBundle) {
        mChatMessages = new ArrayList<ChatMessage>();
        mLoginUserId = BaseApplication.getInstance().mLoginUser.getUserId();
        String imUserName = BaseApplication.getInstance().userName;
        mLoginNickName = TextUtils.isEmpty(imUserName) ? (String) SpUtil.get(BaseApplication.getAppContext(), "imUserName", "") : imUserName;
        Bundle bundle = getArguments();
        chatType = bundle.getInt("chatType", 1);
        toChatIMId = bundle.getString("im_userId");
        toChatName = bundle.getString("toChatName");
        groupId = bundle.getString("group_id");
        toChatAPPId = bundle.getString("to_chat_app_id");
        toProfileImg = bundle.getString("toProfileImg");
        instantMessage = bundle.getParcelable("forward_message");
        Logger.verbose("ChatDebug", "对方的userid toChatAPPId :" + toChatAPPId + " toChatIMId:" + toChatIMId);
        if (chatType == 2) {
            // The join-notice list comes from the saved instance state. It falls back to the
            // hosting activity's extras when there is no saved state, which is the case on first
            // creation.
            if (saveBundle == null && mActivity.getIntent() != null) {
                saveBundle = mActivity.getIntent().getExtras();
            }
            if (saveBundle != null) {
                noticeFriendList = saveBundle.getStringArray(AppConstants.GROUP_JOIN_NOTICE_KEY);
            }
            mFriend = FriendDao.getInstance().getFriend(mLoginUserId, toChatIMId);
            // A missing group friend row is created here with a time of 0, but mFriend is not
            // re-read. It stays null for this fragment, so the code that reads mFriend treats this
            // case as having no record.
            if (mFriend == null) {
                FriendDao.getInstance().createMucChatFriend(mLoginUserId,
                        toChatIMId, toChatName, "", groupId, "", toProfileImg, 0);
            } else {
                String savedNickName = mFriend.getRoomMyNickName();
                if (!TextUtils.isEmpty(savedNickName)) {
                    mLoginNickName = savedNickName;
                }
            }
        }


    }

    /**
     * Wires the three header buttons. Back resets the input bar before leaving through doBack. The
     * right button opens the single-chat details, or group details built from groupId, toChatName
     * and toChatIMId. The call button shows the call popup in a one-to-one chat and opens the
     * meeting list otherwise.
     */
    private void initEvent() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mChatBottomView.reset();
                doBack();
            }
        });
        title_right_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (chatType == 1) {
                    ChatSingleDetailsActivity.launch(mContext, mLoginUserId, toChatIMId, toChatAPPId);
                } else {
                    ChatgroupsEntity mChatgroupsEntity = new ChatgroupsEntity();
                    mChatgroupsEntity.setGroupId(groupId);
                    mChatgroupsEntity.setGroupName(toChatName);
                    mChatgroupsEntity.setjId(toChatIMId);
                    ChatGroupDetailsActivityNew.launch(mContext, mChatgroupsEntity);
                }
            }
        });

        head_rtc_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatType == 1) {
                    if (mImCallPopWindow == null) {
                        mImCallPopWindow = new ImCallPopWinow(mContext, rtcListener);
                    }
                    mImCallPopWindow.showAtLocation(mChatBottomView, Gravity.CENTER, 0, 0);
                } else {
                    Intent intent = new Intent(getContext(), VideoMeetingListActivity.class);
                    startActivity(intent);

                }
            }
        });
    }

    /**
     * The title falls back to the IM id when no display name was passed. In a group, the call
     * button is hidden and the right button shows the group-details icon.
     */
    private void initHeaderView(View view) {
        head_text = (TextView) view.findViewById(R.id.head_text);
        iv_back = (ImageButton) view.findViewById(R.id.head_back_action);
        title_right_btn = (ImageButton) view.findViewById(R.id.head_confirm_action);
        head_rtc_action = (ImageButton) view.findViewById(R.id.head_rtc_action);
        head_rtc_action.setVisibility(View.VISIBLE);
        title_right_btn.setVisibility(View.VISIBLE);
        view.findViewById(R.id.rl_head).setBackgroundResource(R.color.green);
        if (!TextUtils.isEmpty(toChatName)) {
            head_text.setText(toChatName);
        } else {
            head_text.setText(toChatIMId);
        }
        if (chatType == 1) {
            head_rtc_action.setVisibility(View.VISIBLE);
        } else if (chatType == 2) {
            head_rtc_action.setVisibility(View.GONE);
            title_right_btn.setImageResource(R.drawable.ease_to_group_details);
        }
    }

    /**
     * Runs one second after creation, the same delay used by sendNoticeJoinNewFriend, which gives
     * the service binding time to finish before sendMessage checks mService. setUpload(true) only
     * affects the types sent as the same object: 10 and 111, and 4 through sendLocate, where it
     * makes sendMessage skip the upload. Image, voice, video and file types are rebuilt as new
     * messages. Types not listed are dropped, and the field is cleared in every case.
     */
    private void instantChatMessage() {
        if (instantMessage != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    instantMessage.setUpload(true);
                    int type = instantMessage.getType();
                    if (type == 1) {
                        sendText(instantMessage.getContent());
                    } else if (type == 2) {
                        // A forwarded image that did not come from the current user is re-sent
                        // from the image loader's disk cache entry for its URL. If that entry is
                        // not cached yet, only a toast is shown. The user's own image is re-sent
                        // from its local filePath.
                        if (TextUtils.isEmpty(instantMessage.getFromUserId()) || !instantMessage.getFromUserId().equals(mLoginUserId)) {
                            File file = ImageLoader.getInstance().getDiskCache().get(instantMessage.getContent());
                            if (file != null && file.exists()) {
                                sendImage(file);
                            } else {
                                ToastUtils.showShortToast(mContext, "图片还没有下载,稍等一会哦");
                            }
                        } else {
                            sendImage(new File(instantMessage.getFilePath()));
                        }
                    } else if (type == 3) {
                        sendVoice(instantMessage.getFilePath(), instantMessage.getTimeLen());
                    } else if (type == 4) {
                        sendLocate(instantMessage);
                    } else if (type == 6) {
                        sendVideo(new File(instantMessage.getFilePath()));
                    } else if (type == 9) {
                        // A forwarded type 9 message passes its content as the remote path and its
                        // filePath as the file name, which matches the way sendCloudFile stores
                        // those two fields.
                        sendCloudFile(instantMessage.getContent(), instantMessage.getFileSize(), instantMessage.getFilePath());
                    } else if (type == 10) {
                        mChatMessages.add(instantMessage);
                        mChatContentView.notifyDataSetInvalidated(true);
                        sendMessage(instantMessage);
                    } else if (type == 111) {
                        sendReplyMessage(instantMessage);
                    }
                    instantMessage = null;
                }
            }, 1000);
        }
    }

    /**
     * Must run after initData, because it hands mChatMessages and toChatIMId to the content view.
     * Pulling down the list calls loadData(false) to load the next older page.
     */
    private void initView(View view) {
        initHeaderView(view);
        mAuthStateTipTv = (TextView) view.findViewById(R.id.auth_state_tip);

        mChatContentView = (ChatContentView) view.findViewById(R.id.chat_content_view);
        mChatContentView.setActivity(mActivity);
        mChatContentView.setToUserId(toChatIMId);
        mChatContentView.setData(mChatMessages);
        mChatContentView.setMessageEventListener(this);
        mChatContentView.setRefreshListener(new PullDownListView.RefreshingListener() {
            @Override
            public void onHeaderRefreshing() {
                loadData(false);
            }
        });

        mChatContentView.setRoomNickName(mLoginNickName);

        if (chatType == 1) {
            mChatContentView.setIsGroup(false);
        }else{
            mChatContentView.setIsGroup(true);
        }

        mChatBottomView = (ChatBottomView) view.findViewById(R.id.chat_bottom_view);
        mChatBottomView.setChatBottomListener(this);

        optionMenus = new ArrayList<>();
        menuView = new PopupMenuView(mContext);
        menuView.setOnMenuClickListener(new MyMenuClickListener());
        initDeleteMessageDialog();
    }

    /**
     * Pages through local storage by database id. The DAO gets the first displayed message's _id,
     * or 0 when the list is empty, and a page size of 20. Each returned message is inserted at
     * index 0, so the page ends up before the existing items in reverse of the DAO's order. An
     * empty page sets mHasMoreData to false, which turns off pull-to-refresh for the rest of the
     * screen's life.
     */
    private void loadData(final boolean isFirstLoad) {
        int startMessageId = 0;
        if (mChatMessages.size() > 0) {
            startMessageId = mChatMessages.get(0).get_id();
        }
        List<ChatMessage> tempList = ChatMessageDao.getInstance().getSingleChatMessages(mLoginUserId, toChatIMId, startMessageId, 20);
        if (tempList != null && tempList.size() > 0) {
            long m_time = System.currentTimeMillis() / 1000;
            for (ChatMessage chatMessage : tempList) {
                // An own message still in state 0 (sending) that is more than 20 seconds old is
                // marked failed (state 2) in both the database and memory. The comparison is in
                // seconds: with a current time of 1000 and a timeSend of 975, the age is 25, which
                // is over 20, so the message is marked failed.
                if (chatMessage.isMySend() && chatMessage.getMessageState() == 0) {//发送中的消息
                    if (m_time - chatMessage.getTimeSend() > 20) {// 超过20秒仍在发送中，标记为发送失败
                        ChatMessageDao.getInstance().updateMessageSendState(mLoginUserId, toChatIMId, chatMessage.get_id(), 2);
                        chatMessage.setMessageState(2);
                    }
                }
                mChatMessages.add(0, chatMessage);
            }
        } else {
            mHasMoreData = false;
        }

        // The view refresh is posted 50 ms later on mHandler. Before refreshing, it completes the
        // pull-down header and disables further pulls when the last page was empty.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mChatContentView.notifyDataSetInvalidated(isFirstLoad);
                mChatContentView.headerRefreshingCompleted();
                if (!mHasMoreData) {
                    mChatContentView.setNeedRefresh(false);
                }
            }
        }, 50);
    }

    /**
     * Stores false under IS_NOTIFICATION_KEY every time a chat screen is created.
     */
    private void noNotification() {
        PreferenceUtils.putBoolean(mContext, AppConstants.IS_NOTIFICATION_KEY, false);
    }

    /**
     * The actions are app-internal strings. The receiver is registered as not exported (below API
     * 33 ContextCompat does it through its signature permission), which keeps outside apps from
     * delivering them.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("IsRead");
        filter.addAction("Refresh");
        filter.addAction("deleteMessage");
        // The three actions match the three branches of RefreshBroadcastReceiver.onReceive.
        ContextCompat.registerReceiver(mActivity, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * 消息 撤回
     */
    private void retractMessage(ChatMessage chatMessage) {
        // The steps run in this order. The local copy is deleted by selectPosition, then the
        // server is told using the original packet id. Then a type 110 placeholder is appended
        // that points at that packet id through objectId, and it is sent like any other message.
        // The placeholder gets its own new packet id inside sendMessage.
        deleteLocalMessage(chatMessage);
        doRetractMessage(chatMessage.getPacketId());

        ChatMessage retractMessage = new ChatMessage();
        retractMessage.setType(110);
        retractMessage.setContent("撤回了一条消息");
        retractMessage.setObjectId(chatMessage.getPacketId());

        mChatMessages.add(retractMessage);
        mChatContentView.notifyDataSetInvalidated(true);
        sendMessage(retractMessage);
    }

    /**
     * Routes by chat type: group messages go to the room, others to the peer. It dereferences
     * mService without a check, so it is reached only through sendMessage, onSendAgain and the
     * upload success callback.
     */
    private void send(ChatMessage chatMessage) {
        if (chatType == 2) {
            mService.sendMucChatMessage(toChatIMId, chatMessage);
            Log.e("ChatSend", "发送群聊消息");
        } else {
            mService.sendChatMessage(toChatIMId, chatMessage);
            Log.e("ChatSend", "发送单聊消息");
        }

    }

    /**
     * A cloud file is already on a server, so the message is marked uploaded and never goes
     * through UploadEngine. content holds the remote path and filePath holds the file name. jpg,
     * png and jpeg become images (type 2) and mp4 becomes video (type 6). Any other file becomes
     * type 9, but only up to 10 * 1024 * 1024 = 10485760 bytes; a 12000000-byte file is rejected
     * with a toast and nothing is added.
     */
    private void sendCloudFile(String path, long mFileSize, String mFileName) {

        String filePath = path;
        long fileSize = mFileSize;
        String extension = FileUtils.getExtension(filePath);
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setFileSize((int) fileSize);
        chatMessage.setUpload(true);
        chatMessage.setContent(filePath);
        chatMessage.setFilePath(mFileName);
        if (!"jpg".equals(extension) && !"png".equals(extension) && !"jpeg".equals(extension)) {
            if ("mp4".equals(extension)) {
                chatMessage.setType(6);
                chatMessage.setTimeSend(TimeUtils.sk_time_current_time());
                chatMessage.setTimeLen(0);
            } else {
                if (fileSize > 10 * 1024 * 1024) {
                    ToastUtils.showShortToast(mContext, "文件太大");
                    return;
                }
                chatMessage.setType(9);
                chatMessage.setTimeLen(0);
            }

        } else {
            chatMessage.setType(2);
        }
        mChatMessages.add(chatMessage);
        mChatContentView.notifyDataSetInvalidated(true);
        sendMessage(chatMessage);
    }

    /**
     * Every outgoing path ends here. If the service is not bound it returns before anything is
     * stored, even though the caller has already added the message to the list. Otherwise it
     * stamps the sender, time, packet id, names, target and avatar, makes sure a conversation row
     * exists, saves the message, and then chooses between sending now and uploading first.
     */
    private void sendMessage(ChatMessage message) {
        if (mService == null) {
            return;
        }
        message.setFromUserId(mLoginUserId);
        message.setFromUserInfoId(appUserId);
        message.setTimeSend(TimeUtils.sk_time_current_time());
        TanX.Log(message.toJsonString(false));
        mHasSend = true;
        Log.d("ChatDebug", "开始发送消息,ChatBottomView的回调 sendmessage :");

        // A random UUID with its hyphens removed gives a 32-character hex packet id. It is
        // generated on every call, so messages routed through here never keep an earlier id;
        // onSendAgain skips this method and keeps the old one.
        message.setPacketId(UUID.randomUUID()
                .toString().replaceAll("-", ""));
        message.setFromUserName(mLoginNickName);
        message.setToProfileImg(toProfileImg);

        boolean isGroup = (chatType == 2);
        if (isGroup) {
            // For a group, the target info id is the group id and the room id and group name are
            // attached. The name comes from toChatName at the moment of sending, which the rename
            // branch of onEventMainThread relies on.
            message.setToUserInfoId(groupId);
            message.setjId(toChatIMId);
            message.setGroupName(toChatName);
        } else {
            message.setToUserInfoId(toChatAPPId);
        }

        message = getAvatarMessage(message);

        // Looks up the friend row on every send and creates it the first time, as a group row or
        // as a one-to-one row seeded with this message's content, so that later FriendDao lookups
        // for this conversation find a record.
        if (FriendDao.getInstance().getFriend(mLoginUserId, toChatIMId) == null) {
            if (chatType == 2) {
                FriendDao.getInstance().createMucChatFriend(mLoginUserId,
                        toChatIMId, toChatName, "", groupId, "",
                        message.getToProfileImg(),
                        0);
            } else {
                FriendDao.getInstance().createChatFriend(mLoginUserId,
                        toChatIMId, toChatAPPId, toChatName, message.getContent(),
                        message.getToProfileImg(),
                        0);
            }
        }
        // Saves the message before any network step, so a failed upload or send still leaves a
        // stored row that the failure callback and loadData can mark as failed.
        ChatMessageDao.getInstance().saveNewSingleChatMessage(mLoginUserId, toChatIMId, message, isGroup);

        // Types 2, 3, 4, 6 and 9 carry files. One already marked uploaded is sent at once.
        // Otherwise images, videos and files (2, 6, 9) go through uploadFile, while voice and
        // location (3, 4) go through uploadImFile. In both cases mUploadResponse sends the message
        // or marks it failed. All other types are sent directly.
        if (message.getType() == 3 || message.getType() == 2 || message.getType() == 6 || message.getType() == 9 || message.getType() == 4) {
            if (message.isUpload()) {
                send(message);
            } else {
                Log.d("ChatFile", "去更新服务器的数据");
                if (message.getType() == 9 || message.getType() == 2 || message.getType() == 6) {
                    UploadEngine.uploadFile(mContext, new UploadFileParamBean(message, toChatName, toChatIMId, toChatIMId, isGroup), mUploadResponse);
                } else {
                    UploadEngine.uploadImFile(toChatIMId, message, mUploadResponse);
                }
            }
        } else {
            send(message);
        }
    }

    /**
     * Sends a type 10 notice. An empty body is ignored, so no entry is added to the list.
     */
    private void sendNotice(final String body) {
        if (TextUtils.isEmpty(body)) {
            return;
        }
        ChatMessage notice = new ChatMessage();
        notice.setType(10);
        notice.setContent(body);
        mChatMessages.add(notice);
        mChatContentView.notifyDataSetInvalidated(true);
        sendMessage(notice);
    }

    /**
     * Only the presence of noticeFriendList matters; the notice text is fixed. The list is cleared
     * after the one delayed send, so the notice goes out once per screen creation.
     */
    private void sendNoticeJoinNewFriend() {
        if (noticeFriendList != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendNotice("新加入的小伙伴们,快来聊天吧!");
                    noticeFriendList = null;
                }
            }, 1000);
        }
    }

    /**
     * In a group, objectId is overwritten with the comma-joined mention ids and the pending
     * mentions are cleared, so the next message starts with none.
     */
    private void sendReplyMessage(ChatMessage chatMessage) {
        if (aitManager != null) {
            chatMessage.setObjectId(getAitTeamMemberIds());
            aitManager.reset();
        }
        mChatMessages.add(chatMessage);
        mChatContentView.notifyDataSetInvalidated(true);
        sendMessage(chatMessage);
    }

    /**
     * rtc_type 1 records a type 29 call message and any other value records type 30, with the room
     * number as content. getMenus limits what these messages offer, and RTC_VIDEO_CALLING_AGAIN
     * maps 29 back to a video call and 30 to an audio call.
     */
    private void sendRtcMessage(String roomNo,int rtc_type) {
        int msgType = rtc_type == 1 ? 29 : 30;
        ChatMessage message = new ChatMessage();
        message.setType(msgType);
        message.setContent(roomNo);
        mChatMessages.add(message);
        mChatContentView.notifyDataSetInvalidated(true);
        sendMessage(message);
    }

    /**
     * Like sendNotice but with an optional objectId tag, and with no check for an empty body. The
     * rename flow tags its message "902", and onNewMessage watches for that tag on incoming type
     * 10 messages.
     */
    private void sendSystemMessage(String body, String objectId) {
        ChatMessage notice = new ChatMessage();
        notice.setType(10);
        notice.setContent(body);
        if (!TextUtils.isEmpty(objectId)) {
            notice.setObjectId(objectId);
        }
        mChatMessages.add(notice);
        mChatContentView.notifyDataSetInvalidated(true);
        sendMessage(notice);
    }

    /**
     * In a group, replying to someone else's message adds that sender as a mention. That way the
     * reply's objectId, filled in by sendReplyMessage, carries the sender's id.
     */
    private void showReplyMessageView(ChatMessage message) {
        mChatBottomView.showReplyMessageView(message);
        if (chatType == 2 && aitManager != null && !message.isMySend()) {
            aitManager.insertAitMemberInner(message.getFromUserId(), message.getFromUserName(), 2, 0, true);
        }
    }


    // ChatBottomListener回调
    @Override
    public void clickCamera() {
        Log.d("ChatFile", "clickCamera");
        // The output URI is created before the permission request, because both the capture call
        // and the later onActivityResult read mNewPhotoUri.
        mNewPhotoUri = CameraUtil.getOutputMediaFileUri(mActivity, 1);
        mChatBottomView.reset();
        checkCameraPermission();
    }

    @Override
    public void clickCard() {
        SelectContactsActivity.launch(mContext);
    }

    @Override
    public void clickCloudFile() {
        CloudDiskActivity.launch(mContext, true);
    }

    @Override
    public void clickCollect() {
        MyCollectActivity.launch(mContext, "https://apps.service.example/app-https/5.4.5/#/myCollection", "myCollection", "我的收藏");
    }

    @Override
    public void clickFile() {
        // A chooser wraps the content intent. If no activity can handle it, the exception is only
        // printed, and nothing else happens.
        Intent target = FileUtil.createGetContentIntent();
        Intent intent = Intent.createChooser(target,
                "选择发送文件");
        try {
            startActivityForResult(intent, REQUEST_CODE_SELECT_FILE);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clickLocalVideo() {
        // The picker answers with a "file_path" extra, which onActivityResult reads under
        // REQUEST_CODE_SELECT_VIDE0.
        startActivityForResult(new Intent(mContext, LocalVideoActivity.class).putExtra("action", 1), REQUEST_CODE_SELECT_VIDE0);
    }

    @Override
    public void clickLocation() {
        // Starts the search without a request code, so no result comes back here. Location
        // messages are sent when a SELECTDESTINATION event carrying a ChatMessage reaches
        // onEventMainThread.
        Intent searchLocationIntent = new Intent(mContext, SearchLocationActivity.class);
        searchLocationIntent.putExtra(AppConstants.SEARCH_LOCATION_MARK_KEY, AppConstants.IM_SEARCH_LOCATION_KEY);
        startActivity(searchLocationIntent);
    }

    @Override
    public void clickPhoto() {
        Log.d("ChatFile", "clickphoto");
        mChatBottomView.reset();
        checkFilePermission();
    }

    @Override
    public void clickVideo() {
        // Calls are refused in groups with a toast. In a one-to-one chat the shared call popup is
        // shown, centred over the input bar.
        boolean isMoreMember = chatType == 2;
        if (isMoreMember) {
            Toast.makeText(mContext, "群组暂不支持音视频通话", Toast.LENGTH_SHORT).show();
        } else {
            if (mImCallPopWindow == null) {
                mImCallPopWindow = new ImCallPopWinow(mContext, rtcListener);
            }
            mImCallPopWindow.showAtLocation(mChatBottomView, Gravity.CENTER, 0, 0);

        }

    }


    /**
     * 返回
     */
    public void doBack() {
        // Broadcasts a UI update only if something was sent during this visit, and then closes the
        // hosting activity.
        if (mHasSend) {
            MsgBroadcast.broadcastMsgUiUpdate(mContext);//聊天消息UI。刷新
        }
        mActivity.finish();
    }

    /**
     * Built once from initView. The confirm button deletes whatever contextMenuMessage holds when
     * it is pressed, through deleteLocalMessage and its selectPosition-based removal.
     */
    public void initDeleteMessageDialog() {
        CommonAlertDialog.AlertBuilder builder = new CommonAlertDialog.AlertBuilder(mContext);
        builder.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteLocalMessage(contextMenuMessage);
            }
        });

        builder.setTitle("确认删除？");
        deleteMessageDialog = builder.create();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("ChatFile", "进入到activityResult...");
        // The camera writes to the URI chosen in clickCamera. Its path is compressed and sent, and
        // a null URI or a cancelled capture does nothing.
        if (requestCode == REQUEST_CODE_CAPTURE_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d("ChatFile", "拍照返回...");
                if (mNewPhotoUri != null) {
                    String fileName = mNewPhotoUri.getPath();
                    compressImage(fileName);
                }
            }
        } else if (requestCode == REQUEST_CODE_PICK_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {// 发送照片
                Log.d("ChatFile", "选择了一张图片...");
                // A picked image without a data URI counts as a failed selection and shows a
                // toast.
                if (data != null && data.getData() != null) {
                    Uri selectedImage = data.getData();
                    String filePath = CameraUtil.getImagePathFromUri(mContext, selectedImage);
                    compressImage(filePath);
                } else {
                    ToastUtils.showShortToast(mContext, "选择失败");
                }

            }
        } else if (requestCode == REQUEST_CODE_SELECT_FILE) {
            if (resultCode == Activity.RESULT_OK) {// 发送文件
                String filePath = null;
                // A null URI makes uri.toString() throw, and that is caught like any other
                // resolution error. filePath then stays null and the empty check below shows the
                // failure toast.
                if (data != null) {
                    Uri uri = data.getData();
                    try {
                        Log.i(TAG, "Uri = " + uri.toString());
                        filePath = FileUtil.getPath(mContext, uri);
                    } catch (Exception e) {
                        Log.e("ChatFile", "File select error", e);
                    }
                }
                if (TextUtils.isEmpty(filePath)) {
                    ToastUtils.showShortToastRes(mContext, R.string.select_failed);
                    return;
                }
                // Routes by extension. jpg, png and jpeg are compressed and sent as images, and
                // mp4 is sent as video. Everything else goes to sendFile, which adds the 10 MiB
                // limit. For example, "clip.mp4" becomes a video and "notes.txt" becomes a file
                // message.
                String extension = FileUtils.getExtension(filePath);
                if ("jpg".equals(extension) || "png".equals(extension) || "jpeg".equals(extension)) {
                    compressImage(filePath);
                } else if ("mp4".equals(extension)) {
                    File mFile = new File(filePath);
                    if (!mFile.exists()) {
                        ToastUtils.showShortToastRes(mContext, R.string.select_failed);
                        return;
                    }
                    sendVideo(mFile);
                } else {
                    File mFile = new File(filePath);
                    Log.d("ChatFile", mFile.getAbsolutePath());
                    if (!mFile.exists()) {
                        ToastUtils.showShortToastRes(mContext, R.string.select_failed);
                        return;
                    }
                    sendFile(mFile);
                }
            }
        } else if (requestCode == INSTANT_MESSAGE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // A successful forward from this chat's long-press menu closes the whole chat
                // screen.
                mActivity.finish();
            }
        } else if (requestCode == REQUEST_CODE_SELECT_VIDE0) {
            if (resultCode == Activity.RESULT_OK) {// 发送小视频
                if (data == null) {
                    return;
                }
                String path = data.getStringExtra("file_path");
                if (TextUtils.isEmpty(path)) {
                    ToastUtils.showShortToastRes(mContext, R.string.select_failed);
                    return;
                }

                File mFile = new File(path);
                if (!mFile.exists()) {
                    ToastUtils.showShortToastRes(mContext, R.string.select_failed);
                    return;
                }
                sendVideo(mFile);
            }
        } else if (requestCode == 16) {
            if (resultCode == Activity.RESULT_OK) {
                // Request code 16 is passed on to the mention manager, and only when the result is
                // OK and the chat is a group.
                if (aitManager != null) {
                    aitManager.onActivityResult(requestCode, resultCode, data);
                }
            }
        }

    }

    /**
     * 重发信息,用于发送失败的消息
     */
    @Override
    public void onSendAgain(ChatMessage chatMessage) {
        // Resends a stored message as it is, keeping its packet id, because it skips sendMessage.
        // Image, voice, video and file messages not yet uploaded all go through uploadFile, voice
        // included, unlike sendMessage. Location (type 4) is in the direct-send group here.
        if (mService == null) {
            return;
        }
        if (chatMessage.getType() == 2
                || chatMessage.getType() == 3
                || chatMessage.getType() == 6
                || chatMessage.getType() == 9) {
            if (chatMessage.isUpload()) {
                send(chatMessage);
            } else {
                boolean isGroup = (chatType == 2);
                UploadEngine.uploadFile(mContext, new UploadFileParamBean(chatMessage, toChatName, toChatIMId, toChatIMId, isGroup), mUploadResponse);
            }
        } else {
            send(chatMessage);
        }
    }

    /**
     * The upload callback is shared by every upload started from this fragment. On failure, it
     * finds the first list entry with the same local _id and marks it failed (state 2) in memory
     * and the database; a null message changes nothing. On success, it sends the message over IM.
     */
    private UploadEngine.ImFileUploadResponse mUploadResponse = new UploadEngine.ImFileUploadResponse() {

        @Override
        public void onFailure(String url, ChatMessage chatMessage) {
            for (ChatMessage msg : mChatMessages) {
                if (chatMessage != null && chatMessage.get_id() == msg.get_id()) {
                    msg.setMessageState(2);
                    ChatMessageDao.getInstance().updateMessageSendState(mLoginUserId, toChatIMId, chatMessage.get_id(), 2);
                    mChatContentView.notifyDataSetInvalidated(false);
                    break;
                }
            }
        }

        @Override
        public void onSuccess(String url, ChatMessage chatMessage) {
            send(chatMessage);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored app user id is stamped on outgoing messages as fromUserInfoId and used when
        // the user taps their own avatar.
        appUserId = (String) SpUtil.get(BaseApplication.getAppContext(), "app_user_id", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_new_chat, container, false);
        // The calls run in a required order. initData fills the fields that initView hands to the
        // views, and initView creates the input bar that initAitManager attaches to. initChart
        // then loads history and starts binding. The receiver, listeners and EventBus are
        // registered before the two delayed sends are scheduled.
        initData(savedInstanceState);
        initView(view);
        initAitManager();
        initChart();
        registerReceiver();
        initEvent();
        EventBus.getDefault().register(this);
        noNotification();
        instantChatMessage();
        sendNoticeJoinNewFriend();
        return view;
    }

    @Override
    public void onDeleteMucRoom(String roomId) {
        // Closes the chat when the deleted room is the one shown here. Other rooms are ignored.
        if (roomId != null && roomId.equals(toChatIMId)) {
            ToastUtils.showShortToast(mContext, "房间 " + toChatName + " 已被删除");
            mActivity.finish();
        }
    }

    /**
     * Undoes what onCreateView set up: the listeners, the service binding, the receiver and the
     * EventBus registration.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mChatBottomView.recordCancel();
        ListenerManager.getInstance().removeChatMessageListener(this);
        ListenerManager.getInstance().removeMucListener(this);
        // Releases the binding and the receiver taken in onCreateView, so the fragment's own
        // callbacks stop once it is gone.
        mActivity.unbindService(mConnection);
        mActivity.unregisterReceiver(receiver);
        EventBus.getDefault().unregister(this);

        if (aitManager != null) {
            aitManager.reset();
        }
    }

    @Override
    public void onEmptyTouch() {
        mChatBottomView.reset();
    }

    /**
     * EventBus calls this on the main thread because of its onEventMainThread name, which is the
     * convention this EventBus version uses. Each branch handles one action posted elsewhere in
     * the app.
     */
    public void onEventMainThread(EventBusData message) {

        if (message.getAction() == EventBusData.EventAction.CONVERSATIONCLEAN) {//清空群聊消息
            // Clearing the conversation empties only the in-memory list and refreshes the view.
            mChatMessages.clear();
            mChatContentView.notifyDataSetChanged();//清空
        } else if (message.getAction() == EventBusData.EventAction.GROUPLEAVESUCCESS) {//退群成功，删除本地通讯录群
            // After the user leaves the group, the stored messages and the friend row are removed
            // and the unread counts reset. Then the UI-update broadcast and a DELETE_FRIEND event
            // go out, and the screen closes.
            ChatMessageDao.getInstance().deleteMessageTable(mLoginUserId, toChatIMId);
            FriendDao.getInstance().deleteFriend(mLoginUserId, toChatIMId);
            ChatMessageDao.getInstance().deleteMessageTable(mLoginUserId, toChatIMId);
            MsgBroadcast.broadcastMsgNumReset(getActivity());
            MsgBroadcast.broadcastMsgUiUpdate(getActivity());
            EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.DELETE_FRIEND, toChatIMId));

            getActivity().finish();
        } else if (message.getAction() == EventBusData.EventAction.UPDATE_GROUP_NAME) {//更改本地通讯录群名称后，同步聊天界面群名称
            if (message.getMsg() == null) {
                return;
            }
            if (message.getMsg() instanceof String) {
                String s = (String) message.getMsg();
                // toChatName is updated before sendSystemMessage, so sendMessage stamps the new
                // name into groupName. Receivers running onNewMessage then see type 10 with
                // objectId "902" and rename their header to that name.
                toChatName = s;
                head_text.setText(s);
                sendSystemMessage(mLoginNickName + "修改群名称为：" + toChatName, String.valueOf(902));
            }
        } else if (message.getAction() == EventBusData.EventAction.SELECT_CONTACTS) {
            if (message.getMsg() == null) {
                return;
            }
            if (message.getMsg() instanceof MaillistPersonsEntity) {
                MaillistPersonsEntity bean = (MaillistPersonsEntity) message.getMsg();
                if (bean != null) {
                    sendCard(bean.getUserId(), bean.getImUserId(), bean.getName(), bean.getProfileImg());
                }
            } else if (message.getMsg() instanceof SearchResultEntity.AddressbookBean) {
                SearchResultEntity.AddressbookBean bean = (SearchResultEntity.AddressbookBean) message.getMsg();
                if (bean != null) {
                    sendCard(bean.getUserId(), bean.getImUserId(), bean.getUserName(), bean.getProfileImg());
                }
            }
        } else if (message.getAction() == EventBusData.EventAction.SELECTDESTINATION) {
            if (message.getMsg() == null) {
                return;
            }
            if (message.getMsg() instanceof ChatMessage) {
                ChatMessage bean = (ChatMessage) message.getMsg();
                if (bean != null) {
                    sendLocate(bean);
                }
            }
        } else if (message.getAction() == EventBusData.EventAction.GET_SELECT_CLOUD_FILE) {
            // Each selected cloud file is sent as its own message. mFileSize is declared outside
            // the loop, so a file whose size does not parse is sent with the previous file's size,
            // or 0 for the first file: sizes "2048" then "x" send 2048 twice.
            List<CloudFileBean> list = (List<CloudFileBean>) message.getMsg();
            if (list != null && list.size() > 0) {
                long mFileSize = 0l;
                for (CloudFileBean bean : list) {
                    try {
                        mFileSize = Long.valueOf(bean.getFileSizes());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    sendCloudFile(bean.getFileUrls(), mFileSize, bean.getFileNames());
                }
            }
        } else if (message.getAction() == EventBusData.EventAction.RTC_VIDEO_CALLING_HANDUP) {
            Log.e("ChatDebug", "SelrobexServiceImpl callingHangupVideo 222");
            if (message.getMsg() == null) return;
            if (message.getMsg() instanceof String) {
                String roomNo = (String) message.getMsg();
                // The call type travels in the event's list field and is cast to int. Group chats
                // ignore hang-up events, and one-to-one chats record the call through
                // sendRtcMessage.
                int rtc_type = (int) message.getMsgList();
                boolean imMoreMember = (chatType == 2);
                if (imMoreMember) {
                    return;
                }
                sendRtcMessage(roomNo,rtc_type);
            }
        } else if (message.getAction() == EventBusData.EventAction.RTC_VIDEO_CALLING_AGAIN) {
            Log.e("ChatDebug", "SelrobexServiceImpl callingHangupVideo 222");
            Intent videoCall = null;
            if (message.getMsg() == null) return;
            if (message.getMsg() instanceof Integer) {
                // 29 starts a video call and 30 an audio call, both as caller and with the same IM
                // id and name target used by rtcListener.
                int rtc_type = (int) message.getMsg();
                if (rtc_type == 29) {
                    videoCall = new Intent(mContext, VoipActivity.class);
                } else if (rtc_type == 30) {
                    videoCall = new Intent(mContext, VoipAudioActivity.class);

                }
                videoCall.putExtra("targetId", toChatIMId + "-" + toChatName);
                videoCall.putExtra("isCaller", true);
                videoCall.putExtra(VoipActivity.ACTION, VoipAudioActivity.CALLING);
                startActivity(videoCall);

            }
        }
    }

    @Override
    public void onFriendAvatarClick(String imId, String fromUserId, String from) {
        // In a group, the tapped sender's profile opens only when a fromUserId is present. In a
        // one-to-one chat the peer's profile always opens, and the arguments are ignored.
        int chatType = this.chatType;
        if (chatType == 2) {
            if (!TextUtils.isEmpty(fromUserId)) {
                PersonMaillistActivity.launch(getActivity(), fromUserId, imId, "NewChatFragment");
            }
        } else {
            PersonMaillistActivity.launch(getActivity(), toChatAPPId, toChatIMId, "NewChatFragment");
        }
    }

    @Override
    protected void lazyLoad() {

    }

    /**
     * Not an override, so the hosting activity must forward key presses here. The volume keys
     * adjust the music stream with sound and the system volume UI and are consumed; all other keys
     * return false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_SHOW_UI);
                return true;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onMessageClick(ChatMessage message) {

    }

    @Override
    public void onMessageLongClick(View view, ChatMessage chatMessage, int position) {
        // Records the message and its list index before the menu opens, because every later menu
        // action reads these two fields.
        contextMenuMessage = chatMessage;
        selectPosition = position;
        optionMenus = getMenus(chatMessage);

        if (optionMenus != null && optionMenus.size() > 0) {
            menuView.setMenuItems(optionMenus);
            menuView.show(view);
        }
    }

    @Override
    public void onMessageSendStateChange(int messageState, int msg_id) {
        Logger.verbose("tag", "-------------NewChatFragment onMessageSendStateChange() msg_id=" + msg_id);
        // Matches by local database _id and updates only the first match. A state change for a
        // message that is not loaded on screen is ignored.
        for (ChatMessage msg : mChatMessages) {
            if (msg_id == msg.get_id()) {
                msg.setMessageState(messageState);
                mChatContentView.notifyDataSetInvalidated(false);
                break;
            }
        }
    }

    @Override
    public void onMyAvatarClick() {
        // Opens the current user's own profile using the stored app user id and the login IM id.
        PersonMaillistActivity.launch(getActivity(), appUserId, mLoginUserId, "NewChatFragment");
    }

    @Override
    public void onMyBeDelete(String roomId) {
        // Closes the chat when the user is removed from the room shown here.
        if (roomId != null && roomId.equals(toChatIMId)) {
            ToastUtils.showShortToast(mContext, "你被踢出了房间：" + toChatName);
            mActivity.finish();
        }
    }

    @Override
    public void onMyVoiceBanned(String roomId, int expire) {
        // The ban expiry is recorded only on an existing friend row. mFriend is null for a row
        // that initData created, and then nothing is recorded.
        if (roomId != null && roomId.equals(toChatIMId)) {
            if (mFriend != null) {
                mFriend.setRoomTalkTime(expire);
            }
        }
    }


    @Override
    public boolean onNewMessage(String fromUserId, ChatMessage message, boolean isGroupMsg) {
        Logger.verbose("tag", "-------------NewChatFragment onNewMessage() isGroupMsg=" + isGroupMsg);
        // One-to-one screens drop group messages. A message is shown only when fromUserId matches
        // toChatIMId, ignoring case, so group messages must arrive with the room id as fromUserId.
        // The method returns true exactly when the message was appended here.
        if (isGroupMsg && chatType == 1) {
            return false;
        }
        if (!TextUtils.isEmpty(toChatIMId) && toChatIMId.compareToIgnoreCase(fromUserId) == 0) {
            // An incoming type 10 message tagged "902" with a group name is the rename notice sent
            // by the UPDATE_GROUP_NAME branch, so the header takes the new name.
            if (message.getType() == 10 && TextUtils.equals(message.getObjectId(), String.valueOf(902)) && !TextUtils.isEmpty(message.getGroupName())) {
                toChatName = message.getGroupName();
                head_text.setText(toChatName);//收到更改群聊，扭转群聊名称
            }
            mChatMessages.add(message);
            mChatContentView.notifyDataSetInvalidated(true);
            return true;
        } else {
            return false;
        }
    }


    /**
     * On a nickname change in this room, the nickname used for outgoing messages is updated when
     * the change is the user's own. The history is then reloaded from scratch.
     */
    @Override
    public void onNickNameChange(String roomId, String userId, String nickName) {
        Logger.verbose("tag", "-----群聊界面onNickNameChange(),changedName=" + nickName);
        if (roomId != null && roomId.equals(toChatIMId)) {
            if (userId.equals(mLoginUserId)) {
                if (mFriend != null) {
                    mFriend.setRoomMyNickName(nickName);
                }
                mChatContentView.setRoomNickName(nickName);
                mLoginNickName = nickName;
            }
            // After clearing, loadData starts from id 0 and loads the newest page again, so
            // messages from before the change show the current nickname data.
            mChatMessages.clear();
            loadData(true);
        }
    }

    @Override
    public void onPause() {
        // Resets the content view before the fragment pauses.
        mChatContentView.reset();
        super.onPause();
    }

    /**
     * 发送自定义表情
     *
     * @param url
     */
    @Override
    public void sendGif(String url) {
        // A sticker is a type 5 message whose content is the image URL. It is not a file type, so
        // sendMessage sends it without uploading.
        Log.d("ChatGif", "sendgif");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setType(5);
        chatMessage.setContent(url);
        mChatMessages.add(chatMessage);
        mChatContentView.notifyDataSetInvalidated(true);
        sendMessage(chatMessage);
    }

    @Override
    public void sendText(String body) {
        Log.d("ChatDebug", "sendText");
        if (TextUtils.isEmpty(body)) {
            return;
        }
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setType(1);
        chatMessage.setContent(body);
        if (aitManager != null) {
            chatMessage.setObjectId(getAitTeamMemberIds());
            aitManager.reset();
        }
        mChatMessages.add(chatMessage);
        mChatContentView.notifyDataSetInvalidated(true);
        sendMessage(chatMessage);
    }

    public void sendCard(String toUserId, String toUserNImId, String toName, String toProfileImg) {
        // A contact card is a type 8 message that packs the contact into existing fields. It is
        // not a file type, so it is sent at once without an upload.
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setType(8);
        chatMessage.setContent(toName);
        chatMessage.setFilePath(toProfileImg);//头像
        chatMessage.setObjectId(toUserId);// Id
        chatMessage.setLocation_x(toUserNImId);//im id
        mChatMessages.add(chatMessage);
        mChatContentView.notifyDataSetInvalidated(true);
        sendMessage(chatMessage);
    }

    public void sendFile(File file) {
        // Rejects missing files and files over 10 * 1024 * 1024 bytes, each with its own toast. A
        // 10485761-byte file is refused, while 10485760 bytes passes.
        if (!file.exists()) {
            ToastUtils.showShortToast(mContext, "文件不存在");
            return;
        }
        long fileSize = file.length();
        if (fileSize > 10 * 1024 * 1024) {
            ToastUtils.showShortToast(mContext, "文件太大");
            return;
        }
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setType(9);
        chatMessage.setContent("");
        String filePath = file.getAbsolutePath();
        chatMessage.setFilePath(filePath);
        chatMessage.setFileSize((int) fileSize);
        // The duration probe runs on any file. A non-media file records 0.
        int timeLen = getVideoDuration(filePath);
        chatMessage.setTimeLen(timeLen);
        mChatMessages.add(chatMessage);
        mChatContentView.notifyDataSetInvalidated(true);
        Log.d("ChatFile", "开始发送文件");
        sendMessage(chatMessage);
    }


    public void sendImage(File file) {
        // A missing file returns with no message, unlike sendFile, which shows a toast.
        if (!file.exists()) {
            return;
        }
        long fileSize = file.length();
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setType(2);
        chatMessage.setContent("");
        String filePath = file.getAbsolutePath();
        chatMessage.setFilePath(filePath);
        chatMessage.setFileSize((int) fileSize);

        // Width and height are copied into location_x and location_y only when the helper returns
        // at least two values. Otherwise those fields stay unset.
        int[] arrayInts = FileDataHelper.getImageParamByIntsFile(filePath);
        if (arrayInts != null && arrayInts.length > 1) {
            chatMessage.setLocation_x(String.valueOf(arrayInts[0])); //为图片的宽度
            chatMessage.setLocation_y(String.valueOf(arrayInts[1])); //为图片的高度
        }
        mChatMessages.add(chatMessage);
        mChatContentView.notifyDataSetInvalidated(true);
        sendMessage(chatMessage);
    }

    /**
     * Stores longitude in location_x, latitude in location_y and the address as content. As type 4
     * without the upload flag, it goes through uploadImFile in sendMessage.
     */
    public void sendLocate(double longitude, double latitude, String address) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setType(4);
        chatMessage.setLocation_x("" + longitude);
        chatMessage.setLocation_y("" + latitude);
        chatMessage.setContent(address);
        mChatMessages.add(chatMessage);
        mChatContentView.notifyDataSetInvalidated(true);
        sendMessage(chatMessage);
    }

    public void sendVideo(File file) {
        if (!file.exists()) {
            return;
        }
        long fileSize = file.length();

        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setType(6);
        chatMessage.setContent("");
        chatMessage.setTimeSend(TimeUtils.sk_time_current_time());
        String filePath = file.getAbsolutePath();
        chatMessage.setFilePath(filePath);
        chatMessage.setFileSize((int) fileSize);
        // Duration in milliseconds from getVideoDuration, or 0 when the file cannot be read. The
        // timeSend set above is replaced by sendMessage.
        int timeLen = getVideoDuration(filePath);
        chatMessage.setTimeLen(timeLen);
        mChatMessages.add(chatMessage);
        mChatContentView.notifyDataSetInvalidated(true);

        sendMessage(chatMessage);
    }

    @Override
    public void sendVoice(String filePath, int time) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        long fileSize = file.length();

        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setType(3);
        chatMessage.setContent("");
        chatMessage.setFilePath(filePath);
        chatMessage.setFileSize((int) fileSize);
        chatMessage.setTimeLen(time);

        mChatMessages.add(chatMessage);
        mChatContentView.notifyDataSetInvalidated(true);
        sendMessage(chatMessage);
    }

    /**
     * Sends a prepared location message, either from a SELECTDESTINATION event or from a forward,
     * keeping its fields. sendMessage stamps the ids and sender.
     */
    public void sendLocate(ChatMessage chatMessage) {
        mChatMessages.add(chatMessage);
        mChatContentView.notifyDataSetInvalidated(true);
        sendMessage(chatMessage);
    }

    /**
     * The popup is created once. Each tap attaches the share content of whatever
     * contextMenuMessage holds at that moment, which is null unless it is a text message.
     */
    public void showSharePop(View view) {
        if (sharePopWin == null) {
            sharePopWin = new SharePopup(mContext);
            sharePopWin.setItemClickListener(new SharePopup.ShareItemClickListener() {
                @Override
                public void itemClick(SharePlatformEntity platformEntity) {
                    sharePopWin.dismiss();
                    platformEntity.setShareContentEntity(getShareContentEntity(contextMenuMessage));
                    Logger.info(TAG, "platformEntity=" + platformEntity);
                    ShareHelper.getInstance().share2(platformEntity);
                }
            });
        }
        sharePopWin.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    @Override
    public void stopVoicePlay() {
        mChatContentView.stopPlayVoice();
    }

    @Override
    public void replyMessage(String body, boolean isNormalMessage) {
        if (!isNormalMessage) {
            replyMessage(body, contextMenuMessage);
        }
    }

    /**
     * A reply quotes the message it answers. When that message is itself a reply (type 111), the
     * quote is rebuilt as a plain text copy holding only the inner reply text, so quotes do not
     * nest. A reply to a reply to A therefore quotes the middle reply's words, not A.
     */
    private void replyMessage(String body, final ChatMessage chatMessage) {
        if (chatMessage == null) return;
        ChatMessage message = new ChatMessage();
        message.setType(111);

        String content;
        if (chatMessage.getType() == 111) {
            ChatMessage tempMessage = new ChatMessage();
            tempMessage.setType(1);
            tempMessage.setFromUserName(chatMessage.getFromUserName());
            tempMessage.setFromUserId(chatMessage.getFromUserId());
            tempMessage.setPacketId(chatMessage.getPacketId());
            tempMessage.setFilePath(chatMessage.getFilePath());
            tempMessage.setObjectId(chatMessage.getObjectId());

            ReplyMessage replyMessage = AppCommonUtil.parseReplyMessage(chatMessage.getContent());
            if (replyMessage != null) {
                tempMessage.setContent(replyMessage.getReply());
            }
            content = AppCommonUtil.buildReplyJson(body, tempMessage);
        } else {
            content = AppCommonUtil.buildReplyJson(body, chatMessage);
        }

        Logger.info(TAG, "---------------------消息回复=" + content);

        message.setContent(content);

        sendReplyMessage(message);

    }

    /**
     * Registered without a handler, so onReceive runs on the main thread and can change
     * mChatMessages directly. Broadcasts without extras are ignored.
     */
    public class RefreshBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();
            if (bundle == null) return;
            if ("IsRead".equals(action)) {
                Log.e("ChatSend", "接收  IsRead 广播");

                // Marks the first message with the given packet id as read and refreshes the view.
                // An unknown id changes nothing.
                String id = bundle.getString("packetId");

                for (ChatMessage m : mChatMessages) {
                    if (!TextUtils.isEmpty(m.getPacketId()) && m.getPacketId().equals(id)) {
                        m.set_Read(true);
                        mChatContentView.notifyDataSetInvalidated(true);
                        break;
                    }
                }

            } else if ("Refresh".equals(action)) {
                String friendPacketId = bundle.getString("packetId");
                String fromUserId = bundle.getString("fromId");
                Log.e("ChatDebug", "接收  Refresh 广播" + friendPacketId + "   " + fromUserId);
                // Picks the first message that has no packet id and is neither a retraction (110)
                // nor a notice (10). It gives that message the broadcast packet id and the peer as
                // sender and marks it unread. With [A with id "p1", B with empty id and type 1],
                // only B is updated.
                for (ChatMessage m : mChatMessages) {
                    if (!TextUtils.isEmpty(m.getPacketId())) {
                        continue;
                    }
                    if (m.getType() == 110 || m.getType() == 10) {
                        continue;
                    }
                    Logger.verbose("ChatDebug", "---------NewChatFragment接收广播更新消息 packetId=" + friendPacketId + ",message type=" + m.getType());
                    m.set_Read(false);
                    m.setFromUserId(toChatIMId);
                    m.setPacketId(friendPacketId);
                    break;
                }

                Log.e("ChatDebug", "111 接收  Refresh 广播" + friendPacketId + "   " + fromUserId);
                mChatContentView.notifyDataSetInvalidated(true);
            } else if ("deleteMessage".equals(action)) {
                String messageId = bundle.getString("messageId");
                Logger.verbose("tag", "********收到撤回消息通知，准备从聊天内容中删除撤回的消息messageId=" + messageId);
                // Removes the first message with the retracted packet id. The break right after
                // the removal ends the for-each before its iterator touches the changed list
                // again.
                for (ChatMessage message : mChatMessages) {
                    if (TextUtils.equals(messageId, message.getPacketId())) {
                        mChatMessages.remove(message);
                        break;
                    }
                }
                mChatContentView.notifyDataSetInvalidated(true);
            }
        }
    }

    /**
     * Dispatches on the clicked entry's title text compared with the same string resources
     * getMenus used. It always returns true, and does nothing when no message has been
     * long-pressed.
     */
    private class MyMenuClickListener implements OptionMenuView.OnOptionMenuClickListener {

        @Override
        public boolean onOptionMenuClick(int position, OptionMenu menu) {
            if (contextMenuMessage == null) {
                return true;
            }
            if (TextUtils.equals(mContext.getString(R.string.im_option_menu_copy), menu.getTitle())) {
                // Replaces special characters, turns each "\n" into "\r\n", and converts the text
                // to a span before putting it on the clipboard.
                String string = StringUtils.replaceSpecialChar(contextMenuMessage.getContent()).replaceAll("\n", "\r\n");
                CharSequence span = HtmlUtils.transform200SpanString(string, true);
                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(span);
                ToastUtils.showShortToast(mContext, "已复制");
            } else if (TextUtils.equals(mContext.getString(R.string.im_option_menu_share), menu.getTitle())) {
                showSharePop(view);
            } else if (TextUtils.equals(mContext.getString(R.string.im_option_menu_collect), menu.getTitle())) {// 收藏
                Logger.info("contextMenuMessage", contextMenuMessage.toString() + ",messageId" + contextMenuMessage.getPacketId());
                doCollectMessage(contextMenuMessage);
            } else if (TextUtils.equals(mContext.getString(R.string.im_option_menu_delete), menu.getTitle())) {//删除
                deleteMessageDialog.show();
            } else if (TextUtils.equals(mContext.getString(R.string.im_option_menu_forward), menu.getTitle())) {//转发
                // Opens the forward picker with the whole message. An OK result comes back as
                // INSTANT_MESSAGE_REQUEST_CODE and closes this chat.
                Intent intent = new Intent(mContext, InstantMessageActivity.class);
                intent.putExtra(AppConstants.INSTANT_MESSAGE_KEY, contextMenuMessage);
                startActivityForResult(intent, INSTANT_MESSAGE_REQUEST_CODE);
            } else if (TextUtils.equals(mContext.getString(R.string.im_option_menu_retract), menu.getTitle())) {// 消息撤回
                // Retracts through retractMessage, which deletes by selectPosition, notifies the
                // server and sends the type 110 placeholder.
                retractMessage(contextMenuMessage);
            } else if (TextUtils.equals(mContext.getString(R.string.im_option_menu_reply), menu.getTitle())) {//回复
                showReplyMessageView(contextMenuMessage);
            }
            return true;
        }
    }

}
