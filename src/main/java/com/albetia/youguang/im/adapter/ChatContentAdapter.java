/*
 * Binds a list of chat messages to list rows, picking one of many row layouts from each message's
 * numeric type and from whether its sender id matches the logged-in user. getView maps a position
 * to a view type, inflates or reuses a row whose typed holder sits in the view's tags, then fills
 * time, avatar, nickname, send state and the type-specific body, and wires click and long-press
 * handlers. Media that is not on the device is downloaded while rows bind, and download listeners
 * write the saved path back to the message and through ChatMessageDao. One VoicePlayer, together
 * with mPlayVoiceId and mPlayVoiceViewHolder, tracks which voice row is playing as rows are
 * recycled. Binding a received row in a one-to-one chat can broadcast a read receipt. The setters
 * are read during binding, so they apply to rows bound after they are called.
 */
package com.albetia.youguang.im.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.activity.CloudFileDetailActivity;
import com.albetia.youguang.activity.NewsdetailActivity;
import com.albetia.youguang.activity.PersonMaillistActivity;
import com.albetia.youguang.db.UserInfoDao;
import com.albetia.youguang.util.LogUtils;
import com.albetia.youguang.util.AppCommonUtil;
import com.albetia.youguang.util.FileSizeUtils;
import com.albetia.youguang.util.FileUtils;
import com.albetia.youguang.util.SpUtil;
import com.albetia.youguang.im.audio.VoicePlayer;
import com.albetia.youguang.im.db.dao.ChatMessageDao;
import com.albetia.youguang.im.downloader.DownloadListener;
import com.albetia.youguang.im.downloader.Downloader;
import com.albetia.youguang.im.downloader.FailReason;
import com.albetia.youguang.im.listener.MessageEventListener;
import com.albetia.youguang.im.listener.OnLinkClickListener;
import com.albetia.youguang.im.model.message.ChatMessage;
import com.albetia.youguang.im.model.message.ImageTextBean;
import com.albetia.youguang.im.model.message.ReplyMessage;
import com.albetia.youguang.im.ui.EaseBaiduMapActivity;
import com.albetia.youguang.im.ui.SingleImagePreviewActivity;
import com.albetia.youguang.im.ui.VideoPlayActivity;
import com.albetia.youguang.im.util.DisplayUtil;
import com.albetia.youguang.im.util.DownloadTask;
import com.albetia.youguang.im.util.EaseImageUtils;
import com.albetia.youguang.im.util.HtmlUtils;
import com.albetia.youguang.im.util.SmileyParser;
import com.albetia.youguang.im.util.StringUtils;
import com.albetia.youguang.im.util.TanX;
import com.albetia.youguang.im.util.TimeUtils;
import com.albetia.youguang.model.CloudFileBean;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.PseudoProtocolEntity;
import com.albetia.youguang.model.ShareContentEntity;
import com.albetia.youguang.model.UserInfoBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class ChatContentAdapter extends BaseAdapter {
    /**
     * View-type ids returned by getItemViewType. Sent rows use 1 to 10 plus 21 and 23, and
     * received rows use 11 to 20 plus 22 and 24. updateUserAvatar tells sent rows from received
     * ones by the 1 to 10 range and the two sent RTC ids, so a new sent type must fall in that
     * range or be added to that check.
     */
    private static final int VIEW_RETRACT = -1;// 消息撤回
    private static final int VIEW_SYSTEM = 0;
    private static final int VIEW_FROM_ME_TEXT = 1;
    private static final int VIEW_FROM_ME_IMAGE = 2;
    private static final int VIEW_FROM_ME_VOICE = 3;
    private static final int VIEW_FROM_ME_LOCATION = 4;
    private static final int VIEW_FROM_ME_GIF = 5;
    private static final int VIEW_FROM_ME_FILE = 6;
    private static final int VIEW_FROM_ME_CARD = 7;
    private static final int VIEW_FROM_ME_VIDEO = 8;
    private static final int VIEW_FROM_ME_REPLY = 9;
    private static final int VIEW_FROM_ME_IMAGE_TEXT = 10;
    private static final int VIEW_FROM_ME_RTC_VIDEO=21;
    private static final int VIEW_FROM_ME_RTC_VOICE=23;
    private static final int VIEW_TO_ME_TEXT = 11;
    private static final int VIEW_TO_ME_IMAGE = 12;
    private static final int VIEW_TO_ME_REPLY = 19;
    private static final int VIEW_TO_ME_VOICE = 13;
    private static final int VIEW_TO_ME_LOCATION = 14;
    private static final int VIEW_TO_ME_GIF = 15;
    private static final int VIEW_TO_ME_FILE = 16;
    private static final int VIEW_TO_ME_CARD = 17;
    private static final int VIEW_TO_ME_VIDEO = 18;
    private static final int VIEW_TO_ME_IMAGE_TEXT = 20;
    private static final int VIEW_TO_ME_RTC_VIDEO=22;
    private static final int VIEW_TO_ME_RTC_VOICE=24;
    private Context mContext;
    private LayoutInflater mInflater;
    private List<ChatMessage> mChatMessages;
    /**
     * True in group chats. It hides the read icon on sent rows, stops setMessageReadState from
     * sending receipts, and makes the retraction notice name the sender. It is set through
     * setIsGroup.
     */
    private boolean is_group = false;
    /**
     * The login id and nickname come from BaseApplication in initData. mRoomNickName, when
     * non-empty, replaces the nickname on sent rows. mToUserId is passed to every ChatMessageDao
     * update, and appUserId is read from preferences to find the own avatar.
     */
    private String mLoginUserId, mLoginNickName, mRoomNickName, mProfileImg,mToUserId,appUserId;
    private VoicePlayer mVoicePlayer;
    /**
     * Holder whose play animation is showing. The player callbacks reset its icons, and
     * updateVoiceView repoints it when a recycled row binds the playing message.
     */
    private VoiceViewHolder mPlayVoiceViewHolder;
    /**
     * _id of the voice message now playing, or -1 when none is; play uses it to choose between
     * starting, stopping and switching.
     */
    private long mPlayVoiceId = -1;
    /**
     * Platform short animation duration, read once in initVoicePlayer.
     */
    private int mDelayTime = 0;
    /**
     * Receives long presses, avatar clicks and resend requests; every call site checks it for
     * null, so rows still bind without one.
     */
    private MessageEventListener mMessageEventListener;
    /**
     * Needed for the shared-element transition when an image is opened; when it is null, the
     * preview starts with no transition options.
     */
    private Activity mActivity;

    /**
     * Extensions whose icon is a drawable resource of the same name, looked up in updateFileView.
     * The match uses TextUtils.equals, so it is exact and case-sensitive.
     */
    private String[] fileTypes = new String[]{
            "doc",
            "docx",
            "pdf",
            "ppt",
            "pptx",
            "xls",
            "xlsx",
            "zip"
    };
    /**
     * The same three image extensions that updateFileView checks inline when it chooses a Glide
     * thumbnail.
     */
    private String[] imageTypes = {
            "jpg",
            "png",
            "jpeg"
    };

    /**
     * Keeps the caller's list by reference, so the caller changes that list and then calls
     * notifyDataSetChanged. initData reads BaseApplication's login user directly, so a user must
     * already be logged in.
     */
    public ChatContentAdapter(Context context, List<ChatMessage> chatMessages) {
        mContext = context;
        mChatMessages = chatMessages;
        mInflater = LayoutInflater.from(context);
        initData();
    }

    /**
     * Opens a quoted message from a reply row, using the same type codes as onClickView. A null
     * message is ignored, voice (3) does nothing, and unlisted types fall through with no action.
     */
    private void clickMessage(ChatMessage chatMessage) {
        if (chatMessage == null) {
            return;
        }
        switch (chatMessage.getType()) {
            case 3: { // 语音
                break;
            }
            // No anchor view is passed, so the image opens without a shared-element transition.
            case 2: { // 图片
                startPictureActivity(chatMessage.getContent(), null);
                break;
            }
            case 4: { // 位置
                intentMapActivity(chatMessage);
                break;
            }

            case 9: { // 文件
                filePreview(chatMessage);
                break;
            }
            case 8: { // 名片
                previewPersonalInfo(chatMessage);
                break;
            }
            case 6: { // 视频
                playVideo(chatMessage);
                break;
            }
            case 80: { // 图文
                openWebUrl(chatMessage);
            }
        }
    }
    /**
     * 文件预览
     *
     * @param chatMessage
     */
    private void filePreview(ChatMessage chatMessage) {
        // Opening a received file counts as reading it: the flag is set on the object and in the
        // database, and the receipt is broadcast, which setMessageReadState otherwise holds back
        // for files.
        if (!chatMessage.isMySend() && !chatMessage.isRead()) {
            chatMessage.setRead(true);
            ChatMessageDao.getInstance().updateMessageReadState(mLoginUserId, mToUserId, chatMessage.get_id(), true);
            Read(chatMessage);
        }
        CloudFileBean cloudFileBean = new CloudFileBean();
        // The display name prefers objectId and otherwise uses the last segment of filePath.
        if (!TextUtils.isEmpty(chatMessage.getObjectId())) {
            cloudFileBean.setFileNames(chatMessage.getObjectId());
        } else {
            cloudFileBean.setFileNames(FileUtils.getFileName(chatMessage.getFilePath()));
        }
        cloudFileBean.setFileSizes(String.valueOf(chatMessage.getFileSize()));
        // For received files the preview gets the remote URL from content. It gets a local path
        // only if a copy exists under sk on external storage, looked up by filePath's last segment
        // in lower case.
        if (!chatMessage.isMySend()) {
            String filePath = chatMessage.getFilePath();
            // A received file with no path cannot be located, so nothing opens.
            if (TextUtils.isEmpty(filePath)) return;
            String fileName = filePath.substring(filePath.lastIndexOf("/") + 1).toLowerCase();
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/sk/" + fileName);
            cloudFileBean.setFileUrls(chatMessage.getContent());
            if (file.exists()) {
                cloudFileBean.setFilePath(file.getAbsolutePath());
            }
        } else {
            // Sent files pass both the remote URL and the sender's own local path, with no
            // existence check.
            cloudFileBean.setFileUrls(chatMessage.getContent());
            cloudFileBean.setFilePath(chatMessage.getFilePath());
        }
        CloudFileDetailActivity.launch(mContext, cloudFileBean, true);
    }


    /**
     * Reads the login user's id and nickname and prepares the voice player. It then resolves the
     * own avatar URL from the in-memory login info, or else from the local user table keyed by the
     * app_user_id preference; if neither gives a bean, mProfileImg stays null.
     */
    private void initData() {
        mLoginUserId = BaseApplication.getInstance().mLoginUser.getUserId();
        mLoginNickName = BaseApplication.getInstance().mLoginUser.getNickName();
        initVoicePlayer();
        appUserId = (String) SpUtil.get(BaseApplication.getAppContext(), "app_user_id", "");
        UserInfoBean userInfoBean = null;
        if (BaseApplication.getLogin() != null) {
            userInfoBean = BaseApplication.getLogin().getInfoBean();
        } else {
            UserInfoDao userInfoDao = new UserInfoDao(BaseApplication.getAppContext());
            if (!TextUtils.isEmpty(appUserId)) {
                userInfoBean = userInfoDao.getUserInfo(appUserId);
            }
        }
        if (userInfoBean != null) {
            mProfileImg = userInfoBean.getProfileImg();
        }
    }

    /**
     * The finish and error callbacks reset playback state the same way. A clip that fails
     * therefore returns its row to the idle icon, and the next tap starts it fresh.
     */
    private void initVoicePlayer() {
        mDelayTime = mContext.getResources().getInteger(android.R.integer.config_shortAnimTime);
        mVoicePlayer = new VoicePlayer();
        mVoicePlayer.setOnMediaStateChangeListener(new VoicePlayer.OnMediaStateChange() {

            @Override
            public void onSecondsChange(int currentSecond) {
            }

            @Override
            public void onFinishPlay(MediaPlayer player) {
                mPlayVoiceId = -1;

                // The holder can already be null here, and it is cleared afterwards so no stale
                // holder survives into the next play.
                if (mPlayVoiceViewHolder != null) {
                    mPlayVoiceViewHolder.chat_voice_anim.setVisibility(View.GONE);
                    mPlayVoiceViewHolder.chat_voice_icon.setVisibility(View.VISIBLE);
                }
                mPlayVoiceViewHolder = null;
            }

            @Override
            public void onErrorPlay() {
                mPlayVoiceId = -1;

                if (mPlayVoiceViewHolder != null) {
                    mPlayVoiceViewHolder.chat_voice_anim.setVisibility(View.GONE);
                    mPlayVoiceViewHolder.chat_voice_icon.setVisibility(View.VISIBLE);
                }
                mPlayVoiceViewHolder = null;
            }
        });
    }

    /**
     * 查看地图
     */
    private void intentMapActivity(ChatMessage chatMessage) {
        // location_x is sent as latitude and location_y as longitude; the sender's name labels the
        // point on the map.
        Intent intent = new Intent(mContext, EaseBaiduMapActivity.class);
        intent.putExtra("latitude", Double.valueOf(chatMessage.getLocation_x()));
        intent.putExtra("longitude", Double.valueOf(chatMessage.getLocation_y()));
        intent.putExtra("userName", chatMessage.getFromUserName());
        mContext.startActivity(intent);
    }

    /**
     * Only sent messages try the local file in filePath. Received messages, and sent ones whose
     * file is gone, load the remote URL in content. For example, a sent image at a deleted path
     * takes the URL branch, and if content is null no load is requested at all.
     */
    private void loadImage(ImageView imageView, ProgressBar imageProgress, ChatMessage chatMessage) {
        String path = null;
        File file = null;
        boolean isExists = false;
        if (chatMessage.isMySend()) {
            path = chatMessage.getFilePath();
            if (!TextUtils.isEmpty(path)) {
                file = new File(path);
                isExists = file.exists();
            }
        }
        if (isExists) {
            String uri = Uri.fromFile(file).toString();
            // If the local file fails to load, ImageLoadingFromPathListener retries with the
            // content URL.
            ImageLoader.getInstance().displayImage(uri, imageView, BaseApplication.mAvatarRoundImageOptions, new ImageLoadingFromPathListener(chatMessage.getContent(), imageProgress));
        } else {
            if (chatMessage.getContent() != null)
                ImageLoader.getInstance().displayImage(chatMessage.getContent(), imageView, BaseApplication.mAvatarRoundImageOptions, new ImageLoadingFromUrlListener(imageProgress));
        }
    }

    /**
     * 点击listview的每一项
     *
     * @param holder
     * @param chatMessage
     */
    private void onClickView(ContentViewHolder holder,
                             final ChatMessage chatMessage) {
        // Dispatch is on the message type code, and each branch casts the holder to the class
        // getView built for that type. Text and GIF rows get no click handler here, only the long
        // press.
        int viewType = chatMessage.getType();
        if (viewType == 3) {
            final VoiceViewHolder voiceHolder = (VoiceViewHolder) holder;
            voiceHolder.chat_warp_view.setOnClickListener(null);
            voiceHolder.chat_warp_view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVoice(voiceHolder, chatMessage);
                }
            });
        } else if (viewType == 2) {
            final ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            imageViewHolder.chat_warp_view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Passing the row's frame as the anchor enables the shared-element transition
                    // in startPictureActivity.
                    startPictureActivity(chatMessage.getContent(), imageViewHolder.chat_warp_view);
                }
            });
        } else if (viewType == 4) {
            LocationViewHolder locationViewHolder = (LocationViewHolder) holder;
            locationViewHolder.chat_location.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    intentMapActivity(chatMessage);
                }
            });
        } else if (viewType == 9) {
            final FileViewHolder fileHolder = (FileViewHolder) holder;
            fileHolder.relativeLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    filePreview(chatMessage);
                }
            });
        } else if (viewType == 8) {
            final CardViewHolder cardViewHolder = (CardViewHolder) holder;
            cardViewHolder.relativeLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    previewPersonalInfo(chatMessage);
                }
            });

        } else if (viewType == 6) {
            final VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
            videoViewHolder.chat_warp_view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    playVideo(chatMessage);
                }
            });
        } else if (viewType == 80) {
            final ImageTextViewHolder imageTextViewHolder = (ImageTextViewHolder) holder;
            imageTextViewHolder.relativeLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    openWebUrl(chatMessage);
                }
            });
        } else if (viewType == 111) {
            final ReplyViewHolder replyViewHolder = (ReplyViewHolder) holder;
            replyViewHolder.ll_top.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the quote parses the reply JSON again and opens the quoted message
                    // as if it had been tapped directly.
                    final ReplyMessage replyMessage = AppCommonUtil.parseReplyMessage(chatMessage.getContent());
                    if (replyMessage != null) {
                        clickMessage(replyMessage.getOldMessage());
                    }
                }
            });
        } else if (viewType == 29) {
            final RTCVIEWHolder rtcViewHolder=(RTCVIEWHolder)holder;
            rtcViewHolder.chat_text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The label and the icon post the same event, which carries the message type
                    // so the receiver can tell 29 from 30.
                    EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.RTC_VIDEO_CALLING_AGAIN,chatMessage.getType()));
                }
            });
            rtcViewHolder.chat_image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.RTC_VIDEO_CALLING_AGAIN,chatMessage.getType()));
                }
            });
        } else if (viewType == 30){
            final RTCVIEWHolder rtcViewHolder=(RTCVIEWHolder)holder;
            rtcViewHolder.chat_text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.RTC_VIDEO_CALLING_AGAIN,chatMessage.getType()));
                }
            });
            rtcViewHolder.chat_image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.RTC_VIDEO_CALLING_AGAIN,chatMessage.getType()));
                }
            });
        }
    }

    /**
     * Opens a link from a text message inside the app. The URL serves as the page, the share link
     * and the title, and the IM_URL tag is passed on to NewsdetailActivity.
     */
    private void openUrl(String content) {
        ShareContentEntity shareContentEntity = new ShareContentEntity();
        shareContentEntity.setUrl(content);
        shareContentEntity.setTitleUrl(content);
        shareContentEntity.setTitle(content);
        NewsdetailActivity.launch(mContext, content, "IM_URL", "", shareContentEntity);
    }

    /**
     * content holds an ImageTextBean as JSON, and its title and url open the news detail page with
     * an empty mark. Malformed JSON is caught and only logged, so the tap then does nothing.
     */
    private void openWebUrl(ChatMessage chatMessage) {
        try {
            Gson gson = new Gson();
            ImageTextBean imageTextBean = gson.fromJson(chatMessage.getContent(), ImageTextBean.class);
            if (imageTextBean != null) {
                PseudoProtocolEntity pseudoProtocolEntity = new PseudoProtocolEntity();
                pseudoProtocolEntity.setTitle(imageTextBean.getTitle());
                pseudoProtocolEntity.setUrl(imageTextBean.getUrl());
                pseudoProtocolEntity.setMark("");
                NewsdetailActivity.launch(mContext, pseudoProtocolEntity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Three cases on mPlayVoiceId: when nothing is playing, this message starts; when it is this
     * message, playback stops; otherwise the current clip ends with keepStop, its row resets, and
     * this one starts. Example: while id 5 plays, tapping 5 stops it and sets -1; tapping 7 resets
     * row 5, plays 7 and makes its holder current.
     */
    private void play(VoiceViewHolder holder, ChatMessage chatMessage) {
        if (mPlayVoiceId == -1) {
            String filePath = chatMessage.getFilePath();
            try {
                mVoicePlayer.play(filePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mPlayVoiceId = chatMessage.get_id();

            holder.chat_voice_anim.setVisibility(View.VISIBLE);
            holder.chat_voice_icon.setVisibility(View.GONE);
            mPlayVoiceViewHolder = holder;
        } else if (mPlayVoiceId == chatMessage.get_id()) {
            mVoicePlayer.stop();
            mPlayVoiceId = -1;

            holder.chat_voice_anim.setVisibility(View.GONE);
            holder.chat_voice_icon.setVisibility(View.VISIBLE);
            mPlayVoiceViewHolder = null;
        } else {
            mVoicePlayer.keepStop();
            mPlayVoiceId = -1;

            if (mPlayVoiceViewHolder != null) {
                mPlayVoiceViewHolder.chat_voice_anim.setVisibility(View.GONE);
                mPlayVoiceViewHolder.chat_voice_icon.setVisibility(View.VISIBLE);
            }
            String filePath = chatMessage.getFilePath();
            try {
                mVoicePlayer.play(filePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mPlayVoiceId = chatMessage.get_id();

            holder.chat_voice_anim.setVisibility(View.VISIBLE);
            holder.chat_voice_icon.setVisibility(View.GONE);
            mPlayVoiceViewHolder = holder;
        }
    }

    /**
     * Marks a received video as read and sends the receipt. It then plays the local file in
     * VideoPlayActivity when that file exists, or otherwise hands filePath, possibly empty, to
     * FileUtils.openVideo.
     */
    private void playVideo(ChatMessage chatMessage) {
        if (!chatMessage.isMySend() && !chatMessage.isRead()) {
            chatMessage.setRead(true);
            ChatMessageDao.getInstance().updateMessageReadState(mLoginUserId, mToUserId, chatMessage.get_id(), true);
            Read(chatMessage);
        }

        Intent intent = new Intent(mContext, VideoPlayActivity.class);
        String filePath = chatMessage.getFilePath();
        boolean isDownload = true;
        if (!TextUtils.isEmpty(filePath)) {
            isDownload = false;
            File file = new File(filePath);
            if (!file.exists()) {
                isDownload = true;
            }
        }
        if (isDownload) {
            FileUtils.openVideo(filePath);
        } else {
            intent.putExtra("file_path", filePath);
            mContext.startActivity(intent);
        }
    }

    /**
     * Opening a card also sends its read receipt. objectId and location_x are passed unchanged to
     * PersonMaillistActivity with the NewChatFragment source tag.
     */
    private void previewPersonalInfo(ChatMessage chatMessage) {
        if (!chatMessage.isMySend() && !chatMessage.isRead()) {
            chatMessage.setRead(true);
            ChatMessageDao.getInstance().updateMessageReadState(mLoginUserId, mToUserId, chatMessage.get_id(), true);
            Read(chatMessage);
        }
        PersonMaillistActivity.launch(mContext, chatMessage.getObjectId(), chatMessage.getLocation_x(), "NewChatFragment");
    }

    /**
     * Plays only when filePath names an existing file, so until updateVoiceView's download stores
     * a path, a tap does nothing. A received clip is marked read only when it actually plays.
     */
    private void playVoice(VoiceViewHolder holder, ChatMessage chatMessage) {
        boolean isDownload = true;
        String filePath = chatMessage.getFilePath();
        if (!TextUtils.isEmpty(filePath)) {
            isDownload = false;
            File file = new File(filePath);
            if (!file.exists()) {
                isDownload = true;
            }
        }
        if (!isDownload) {
            if (!chatMessage.isMySend() && !chatMessage.isRead()) {
                chatMessage.setRead(true);
                ChatMessageDao.getInstance().updateMessageReadState(mLoginUserId, mToUserId, chatMessage.get_id(), true);
                Read(chatMessage);
            }
            play(holder, chatMessage);
        }
    }

    /**
     * 自己消息重发
     *
     * @param chatMessage
     */
    private void resendMessage(ChatMessage chatMessage) {
        // State 0 means sending. Refreshing first swaps the failed icon for the progress bar, and
        // then the listener resends.
        chatMessage.setMessageState(0);
        notifyDataSetChanged();
        if (mMessageEventListener != null) {
            mMessageEventListener.onSendAgain(chatMessage);
        }
    }

    /**
     * Returning true consumes the long press, so a click listener on the same view does not
     * also fire when the finger is released.
     */
    private void setLongClickInterface(final ChatMessage chatMessage, final View contentView, final int pos) {
        // The listener is replaced on every bind, so a recycled view reports the message and
        // position it shows now.
        contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mMessageEventListener != null) {
                    mMessageEventListener.onMessageLongClick(v, chatMessage, pos);
                }
                return true;
            }
        });
    }

    /**
     * Runs for every bound row and sends receipts only in one-to-one chats, for received messages
     * not yet marked HasRead. Voice, video, file and card (3, 6, 9, 8) wait until opening them has
     * set isRead. Tips (10) and retractions (110) never send one, and every other type is
     * acknowledged as soon as its row is shown.
     */
    private void setMessageReadState(ChatMessage chatMessage) {
        if (!is_group && !chatMessage.isMySend()) {
            if (!chatMessage.HasRead()) {
                int type = chatMessage.getType();
                // 语音,视频，文件，名片，只有在其它能解析之后才回执已读
                if (type == 3 || type == 6 || type == 9 || type == 8) {
                    if (chatMessage.isRead()) {
                        Read(chatMessage);
                    }
                } else if (type == 10 || type == 110) {
                    // 提示和撤回消息不回执已读
                } else {
                    LogUtils.log("tag", "--------聊天界面 已读message.getType()=" + chatMessage.getType());
                    Read(chatMessage);
                }

            }
        }
    }

    /**
     * A null or recycled bitmap clears the thumbnail instead of being drawn, since the platform
     * cannot draw a recycled bitmap.
     */
    private void setVideoThumbnail(Bitmap bitmap, VideoViewHolder videoViewHolder) {
        if (bitmap != null && !bitmap.isRecycled()) {
            videoViewHolder.chat_thumb.setImageBitmap(bitmap);
        } else {
            videoViewHolder.chat_thumb.setImageBitmap(null);
        }
    }

    /**
     * Shows the quoted message inside a reply row. Only images use chat_image, loaded as an image
     * row would be; each other listed type becomes a bracketed text label. A quoted reply (111)
     * goes back through updateReplyView, and unlisted types leave both views as they were.
     */
    private void showReplyTargetMessageView(ReplyViewHolder holder, ChatMessage message) {
        switch (message.getType()) {
            case 1: { // 文本
                holder.chat_text.setVisibility(View.VISIBLE);
                holder.chat_image.setVisibility(View.GONE);
                holder.chat_text.setText(message.getContent());
                break;
            }
            case 2: { // 图片
                holder.chat_text.setVisibility(View.GONE);
                holder.chat_image.setVisibility(View.VISIBLE);
                loadImage(holder.chat_image, holder.progress, message);
                break;
            }
            case 3: { // 语音
                holder.chat_text.setVisibility(View.VISIBLE);
                holder.chat_image.setVisibility(View.GONE);
                holder.chat_text.setText("[语音]");
                break;
            }
            case 4: { // 地图
                holder.chat_text.setVisibility(View.VISIBLE);
                holder.chat_image.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(message.getContent())) {
                    holder.chat_text.setText("[位置] " + message.getContent());
                } else {
                    holder.chat_text.setText("[位置]");
                }
                break;
            }
            case 6: { // 视频
                holder.chat_text.setVisibility(View.VISIBLE);
                holder.chat_image.setVisibility(View.GONE);
                holder.chat_text.setText("[视频]");
                break;
            }
            case 9: { // 文件
                holder.chat_text.setVisibility(View.VISIBLE);
                holder.chat_image.setVisibility(View.GONE);
                String filename = "";
                if (!TextUtils.isEmpty(message.getObjectId())) {
                    filename = message.getObjectId();
                } else {
                    filename = FileUtils.getFileName(message.getFilePath());
                }
                holder.chat_text.setText("[文件] " + filename);
                break;
            }
            case 8: { // 名片
                holder.chat_text.setVisibility(View.VISIBLE);
                holder.chat_image.setVisibility(View.GONE);
                holder.chat_text.setText("[名片] " + message.getContent());
                break;
            }
            case 80: { // 图文类型
                holder.chat_text.setVisibility(View.VISIBLE);
                holder.chat_image.setVisibility(View.GONE);
                holder.chat_text.setText("[图文]");
                break;
            }
            case 5: {
                holder.chat_text.setVisibility(View.VISIBLE);
                holder.chat_image.setVisibility(View.GONE);
                holder.chat_text.setText("[GIF]");
                break;
            }
            case 111: { // 回复类型消息
                updateReplyView(holder, message);
                break;
            }
        }
    }

    /**
     * With an anchor view and mActivity set, the preview opens with a shared-element transition
     * from that view. If the options throw IllegalArgumentException, it falls back to a plain
     * start with the transition animation turned off, which requires mContext to be an Activity.
     * With a null view it opens plainly.
     */
    private void startPictureActivity(String imageUrl, View view) {
        Intent intent = new Intent(mContext, SingleImagePreviewActivity.class);
        intent.putExtra("image_uri", imageUrl);
        if (view != null) {
            try {
                if (mActivity != null) {
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(mActivity, view, SingleImagePreviewActivity.TRANSIT_PIC);
                    ContextCompat.startActivity(mContext, intent, options.toBundle());
                } else {
                    ContextCompat.startActivity(mContext, intent, null);
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                mContext.startActivity(intent);
                ((Activity) mContext).overridePendingTransition(0, 0);
            }
        } else {
            mContext.startActivity(intent);
        }
    }

    /**
     * Fills the type-specific part of a content row and returns the view that should take the long
     * press. It returns null for a type with no case here, and getView then attaches no long-press
     * listener.
     */
    private View updateContentView(ChatMessage chatMessage, ContentViewHolder holder) {
        View contentView = null;
        switch (chatMessage.getType()) {
            case 1: {
                updateTextView(holder, chatMessage);
                contentView = ((TextViewHolder) holder).chat_text;
                break;
            }
            case 2: {
                updateImageView(holder, chatMessage);
                contentView = ((ImageViewHolder) holder).chat_warp_view;
                break;
            }
            case 3: {
                VoiceViewHolder voiceHolder = (VoiceViewHolder) holder;
                updateVoiceView(voiceHolder, chatMessage);
                contentView = voiceHolder.chat_warp_view;

                break;
            }
            case 4: {
                LocationViewHolder locationViewHolder = (LocationViewHolder) holder;
                // content is the address text; empty content shows a plain label instead.
                if (!TextUtils.isEmpty(chatMessage.getContent())) {
                    locationViewHolder.chat_address.setText(chatMessage.getContent());
                } else {
                    locationViewHolder.chat_address.setText("位置");
                }
                // With no snapshot path no Glide load is made; when a load fails, the default map
                // background shows.
                if (!TextUtils.isEmpty(chatMessage.getFilePath())) {
                    RequestManager requestManager = Glide.with(mContext);
                    requestManager.setDefaultRequestOptions(new RequestOptions().error(R.drawable.chat_map_bg));
                    requestManager.load(chatMessage.getFilePath()).into(locationViewHolder.chat_location);
                }
                contentView = locationViewHolder.chat_location;
                break;
            }
            case 5: {
                GifViewHolder gifViewHolder = (GifViewHolder) holder;
                // textMapId gives -1 for GIF text it does not know. Known GIFs get 20dp side
                // margins and their resource, and unknown ones clear the image.
                int resId = SmileyParser.Gifs.textMapId(chatMessage.getContent());
                if (resId != -1) {
                    int margin = DisplayUtil.dip2px(mContext, 20);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) gifViewHolder.chat_gif_view.getLayoutParams();
                    lp.setMargins(margin, 0, margin, 0);
                    gifViewHolder.chat_gif_view.setImageResource(resId);
                } else {
                    gifViewHolder.chat_gif_view.setImageBitmap(null);
                }
                contentView = gifViewHolder.chat_gif_view;
                break;
            }
            case 9: {
                FileViewHolder fileHolder = (FileViewHolder) holder;
                updateFileView(fileHolder, chatMessage);
                contentView = fileHolder.relativeLayout;
                break;
            }
            case 8: {
                CardViewHolder cardViewHolder = (CardViewHolder) holder;
                // The card's avatar URL is in filePath and the name is in content. thumbnail(0.2f)
                // first shows a version at one fifth of the size while the full image loads.
                RequestManager requestManager = Glide.with(mContext);
                requestManager.setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.avatar_normal)
                        .error(R.drawable.avatar_normal));
                RequestBuilder<Drawable> builder = requestManager.load(chatMessage.getFilePath());
                builder.thumbnail(0.2f);
                builder.into(cardViewHolder.chat_warp_head);
                cardViewHolder.chat_head_iv.setVisibility(View.VISIBLE);
                cardViewHolder.chat_person_name.setText(chatMessage.getContent());
                if (!chatMessage.isMySend()) {
                    // Received cards hide their progress bar; sent cards leave it as the layout
                    // set it.
                    cardViewHolder.card_progress.setVisibility(View.GONE);
                }
                contentView = cardViewHolder.relativeLayout;
                break;
            }
            case 29:{
                RTCVIEWHolder rtcViewHolder=(RTCVIEWHolder)holder;
                rtcViewHolder.chat_text.setText(chatMessage.getContent());
                // Types 29 and 30 share a layout, and only the icon set here tells them apart.
                rtcViewHolder.chat_image.setBackgroundResource(R.drawable.icon_video_call);
                contentView = rtcViewHolder.chat_text;
                break;
            }
            case 30:{
                RTCVIEWHolder rtcViewHolder=(RTCVIEWHolder)holder;
                rtcViewHolder.chat_text.setText(chatMessage.getContent());
                rtcViewHolder.chat_image.setBackgroundResource(R.drawable.icon_voice_call);
                contentView = rtcViewHolder.chat_text;
                break;
            }
            case 6: {
                VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
                updateVideoView(videoViewHolder, chatMessage);
                contentView = videoViewHolder.chat_warp_view;
                break;
            }
            case 80: {
                ImageTextViewHolder imageTextViewHolder = (ImageTextViewHolder) holder;
                updateImageTextView(imageTextViewHolder, chatMessage);
                contentView = imageTextViewHolder.relativeLayout;
                break;
            }
            case 111: {
                ReplyViewHolder replyViewHolder = (ReplyViewHolder) holder;
                updateReplyView(replyViewHolder, chatMessage);
                contentView = replyViewHolder.ll_top;
                break;
            }
        }
        return contentView;
    }

    /**
     * Shows a file row's name, size and thumbnail or icon, and starts a download for a received
     * file not yet saved under sk on external storage.
     */
    private void updateFileView(FileViewHolder fileHolder,
                                ChatMessage chatMessage) {
        // Received rows hide the file progress bar; the download started below is given no
        // progress view.
        if (!chatMessage.isMySend()) {
            if (fileHolder.file_progress != null) {
                fileHolder.file_progress.setVisibility(View.GONE);
            }
        }
        // The extension comes from filePath, while the check for a saved copy uses the display
        // name, which may come from objectId.
        String path = chatMessage.getFilePath();
        boolean isDownload = true;
        int fileSize= chatMessage.getFileSize();
        fileHolder.tv_file_size.setText(FileSizeUtils.formatFileSize(fileSize));

        String filename = "";
        if (!TextUtils.isEmpty(chatMessage.getObjectId())) {
            filename = chatMessage.getObjectId();
        } else {
            filename = FileUtils.getFileName(path);
        }
        fileHolder.chat_file_name.setText(filename);
        Log.d("alder", "filename::" + filename);
        // A copy under sk means no download. Sent files are never downloaded, and received files
        // without a copy are.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/sk/" + filename);
        if (file.exists()) {
            isDownload = false;
        } else {
            if (chatMessage.isMySend()) {
                isDownload = false;
            } else {
                isDownload = true;
            }
        }
        // Thumbnails load from the remote URL while a download is pending, and from filePath
        // otherwise.
        String tempFilePath;
        if (isDownload) {
            tempFilePath = chatMessage.getContent();
        } else {
            tempFilePath = chatMessage.getFilePath();
        }
        String extension = FileUtils.getExtension(path);
        if ("jpg".equals(extension) || "png".equals(extension) || "jpeg".equals(extension)) {
            RequestManager requestManager = Glide.with(mContext);
            requestManager.setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.defaultpic)
                    .error(R.drawable.defaultpic));
            RequestBuilder<Drawable> builder = requestManager.load(tempFilePath);
            builder.thumbnail(0.2f);
            builder.into(fileHolder.chat_warp_file);
            fileHolder.iv_video_play.setVisibility(View.GONE);
        } else if ("mp4".equals(extension)) {
            RequestManager requestManager = Glide.with(mContext);
            // frame(1000000L) asks Glide for the frame at one second, given in microseconds, to
            // use as the video's cover.
            requestManager.setDefaultRequestOptions(new RequestOptions().frame(1000000L).placeholder(R.drawable.defaultpic).error(R.drawable.defaultpic).centerCrop());
            requestManager.load(tempFilePath).into(fileHolder.chat_warp_file);
            fileHolder.iv_video_play.setVisibility(View.VISIBLE);
        } else {
            // Other extensions show the drawable named after the extension when it is in
            // fileTypes. An exception during the lookup falls back to the generic file icon.
            for (String temp : fileTypes) {
                if (TextUtils.equals(extension, temp)) {
                    fileHolder.iv_video_play.setVisibility(View.GONE);
                    int resId = 0;
                    try {
                        resId = mContext.getResources().getIdentifier(extension,"drawable",mContext.getPackageName());
                        fileHolder.chat_warp_file.setImageResource(resId);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        fileHolder.chat_warp_file.setImageResource(R.drawable.file);
                    }
                    break;
                }
            }
        }

        // The download starts on each bind while no copy exists and saves to sk under the display
        // name. DownloadFileToSD refuses names that resolve outside that folder.
        if (isDownload) {
            if (!TextUtils.isEmpty(chatMessage.getContent())) {
                TanX.Log("下载前获取到的message的content：" + chatMessage.getContent());
                DownloadFileToSD(chatMessage.getContent(), filename);
            }
        }
    }

    /**
     * Parses content as ImageTextBean JSON and shows its title, its note (hidden when empty) and
     * the cover from img with a default image. Empty content leaves the row untouched, and parse
     * errors are only logged.
     */
    private void updateImageTextView(ImageTextViewHolder imageTextViewHolder, ChatMessage chatMessage) {
        String content = chatMessage.getContent();
        if (!TextUtils.isEmpty(content)) {
            try {
                Gson gson = new Gson();
                ImageTextBean imageTextBean = gson.fromJson(content, ImageTextBean.class);
                if (imageTextBean != null) {
                    imageTextViewHolder.tv_web_title.setText(imageTextBean.getTitle());
                    String note = imageTextBean.getNote();
                    if (!TextUtils.isEmpty(note)) {
                        imageTextViewHolder.tv_message_note.setVisibility(View.VISIBLE);
                        imageTextViewHolder.tv_message_note.setText(note);
                    } else {
                        imageTextViewHolder.tv_message_note.setVisibility(View.GONE);
                    }
                    String url = imageTextBean.getImg();
                    RequestManager requestManager = Glide.with(mContext);
                    requestManager.setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.ease_default_image)
                            .error(R.drawable.ease_default_image));
                    RequestBuilder<Drawable> builder = requestManager.load(url);
                    builder.into(imageTextViewHolder.iv_web_cover);
                } else {
                    imageTextViewHolder.tv_message_note.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void updateImageView(ContentViewHolder contentViewHolder, ChatMessage chatMessage) {
        ImageViewHolder imageView = (ImageViewHolder) contentViewHolder;
        loadImage(imageView.chat_image, imageView.img_progress, chatMessage);
    }

    /**
     * 发送消息时更新UI
     *
     * @param parent
     * @param holder
     * @param chatMessage
     */
    private void updateMySendMessageState(View parent, ContentViewHolder holder, ChatMessage chatMessage) {
        // State codes: 0 (sending) shows the spinner, 1 (sent) shows the read icon, and 2 (failed)
        // shows the failed icon that updateUserAvatar wires to resend. Any other value changes
        // nothing.
        int messageState = chatMessage.getMessageState();
        switch (messageState) {
            case 0: { // 发送中
                holder.progress.setVisibility(View.VISIBLE);
                holder.failed_img_view.setVisibility(View.GONE);
                holder.imageview_read.setVisibility(View.GONE);
                break;
            }
            case 1: { // 已发送
                holder.progress.setVisibility(View.GONE);
                holder.failed_img_view.setVisibility(View.GONE);
                // The read icon is looked up again from the row each time. In group chats it is
                // hidden; otherwise it shows is_read or send_to depending on HasRead.
                holder.imageview_read = (ImageView) parent.findViewById(R.id.imageview_read);
                holder.imageview_read.setVisibility(View.VISIBLE);
                if (!is_group) {
                    if (chatMessage.HasRead()) {
                        holder.imageview_read.setBackgroundResource(R.drawable.is_read);
                    } else {
                        holder.imageview_read.setBackgroundResource(R.drawable.send_to);
                    }
                } else {
                    holder.imageview_read.setVisibility(View.GONE);
                }
                break;
            }
            case 2: { // 发送失败
                holder.progress.setVisibility(View.GONE);
                holder.failed_img_view.setVisibility(View.VISIBLE);
                holder.imageview_read.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * content holds reply JSON. The reply text goes to chat_reply, and the quoted message's sender
     * and body come from getOldMessage. Content that does not parse leaves the row as it was last
     * bound.
     */
    private void updateReplyView(ReplyViewHolder replyViewHolder, ChatMessage chatMessage) {
        final ReplyMessage replyMessage = AppCommonUtil.parseReplyMessage(chatMessage.getContent());
        if (replyMessage != null) {
            replyViewHolder.chat_reply.setText(replyMessage.getReply());
            final ChatMessage oldMessage = replyMessage.getOldMessage();
            if (oldMessage != null) {
                replyViewHolder.chat_nickname.setText(oldMessage.getFromUserName());
                showReplyTargetMessageView(replyViewHolder, oldMessage);
            }
        }
    }

    /**
     * Converts special characters, turns each \n into \r\n and runs the HTML span transform before
     * display. It then swaps every URLSpan for a CustomClickUrlSpan, so tapping a link opens it in
     * the app through openUrl.
     */
    private void updateTextView(ContentViewHolder contentViewHolder, ChatMessage chatMessage) {
        String message = chatMessage.getContent();
        CharSequence spannableString = StringUtils.replaceSpecialChar(message);
        spannableString = spannableString.toString().replaceAll("\n", "\r\n");
        spannableString = HtmlUtils
                .transform200SpanString(spannableString, true);
        TextView chat_text = ((TextViewHolder) contentViewHolder).chat_text;
        chat_text.setText(spannableString);
        // LinkMovementMethod is what lets spans in the text receive taps at all.
        chat_text.setMovementMethod(LinkMovementMethod.getInstance());
        // 把链接替换成在应用内打开的可点击链接
        CharSequence text = chat_text.getText();
        if (text instanceof Spannable) {
            try {
                int end = text.length();
                Spannable spannable = (Spannable) chat_text.getText();
                URLSpan[] urls = spannable.getSpans(0, end, URLSpan.class);
                // When the text has no links, it stays exactly as set above.
                if (urls == null || urls.length == 0) {
                    return;
                }
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                // clearSpans drops every span copied from the text, not only the links. The loop
                // then puts the in-app link spans back over the same start and end offsets.
                style.clearSpans();
                for (final URLSpan url : urls) {
                    style.setSpan(new CustomClickUrlSpan(url.getURL(), new OnLinkClickListener() {
                        @Override
                        public void onLinkClick(View view) {
                            openUrl(url.getURL());
                        }
                    }), spannable.getSpanStart(url), spannable.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                chat_text.setText(style);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sent rows have view type 1 to 10 or one of the two sent RTC types. They show the login
     * user's avatar, report own-avatar clicks, draw the send state and let the failed icon resend.
     * Every other type is drawn as received, with the sender's avatar and the friend callback. A
     * user id of "10000", own or sender's, shows the notice icon instead of a loaded avatar.
     */
    private void updateUserAvatar(int viewType, ContentViewHolder holder, View parent, ChatMessage chatMessage) {
        if ((viewType >= VIEW_FROM_ME_TEXT && viewType <= VIEW_FROM_ME_IMAGE_TEXT) || viewType == VIEW_FROM_ME_RTC_VIDEO || viewType == VIEW_FROM_ME_RTC_VOICE) {//自己发出
            if ("10000".equals(mLoginUserId)) {
                holder.chat_head_iv.setImageResource(R.drawable.im_notice);
            } else {
                RequestOptions options = RequestOptions.bitmapTransform(new CircleCrop());
                RequestManager requestManager = Glide.with(mContext);
                requestManager.setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.portrait_default_face)
                        .error(R.drawable.portrait_default_face));
                RequestBuilder<Drawable> builder = requestManager.load(mProfileImg);
                builder.apply(options);
                builder.into(holder.chat_head_iv);
            }
            // Listeners are replaced on each bind, so a recycled row calls back for the message it
            // now shows.
            holder.chat_head_iv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mMessageEventListener != null) {
                        mMessageEventListener.onMyAvatarClick();
                    }
                }
            });
            updateMySendMessageState(parent, holder, chatMessage);
            holder.failed_img_view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The failed icon is always clickable, but the resend happens only while the
                    // state is 2, checked at click time.
                    if (chatMessage.getMessageState() == 2) {
                        resendMessage(chatMessage);
                    }
                }
            });
        } else {
            final String senderId = chatMessage.getFromUserId();
            if ("10000".equals(senderId)) {
                holder.chat_head_iv.setImageResource(R.drawable.im_notice);
            } else {
                RequestOptions options = RequestOptions.bitmapTransform(new CircleCrop());
                RequestManager requestManager = Glide.with(mContext);
                requestManager.setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.portrait_default_face)
                        .error(R.drawable.portrait_default_face));
                RequestBuilder<Drawable> builder = requestManager.load(chatMessage.getFromProfileImg());
                builder.apply(options);
                builder.into(holder.chat_head_iv);
            }
            holder.chat_head_iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMessageEventListener != null) {
                        // Reports the sender id together with the message's from and to info ids.
                        mMessageEventListener.onFriendAvatarClick(senderId, chatMessage.getFromUserInfoId(), chatMessage.getToUserInfoId());
                    }
                }
            });
        }
    }

    /**
     * 显示视频缩略图
     *
     * @param chatMessage
     * @param videoViewHolder
     */
    private void updateVideoView(VideoViewHolder videoViewHolder, ChatMessage chatMessage) {
        // Received rows hide the progress bar first, and the download below hands that same bar to
        // Downloader.
        if (!chatMessage.isMySend()) {
            if (videoViewHolder.video_progress != null) {
                videoViewHolder.video_progress.setVisibility(View.GONE);
            }
        }
        boolean isDownload = true;
        String filePath = chatMessage.getFilePath();
        if (!TextUtils.isEmpty(filePath)) {
            isDownload = false;
            File file = new File(filePath);
            if (!file.exists()) {
                isDownload = true;
            }
        }
        if (isDownload) { // 当下载不存在时，先下载
            // The thumb is tagged with the message _id, so VideoDownloadListener draws into it
            // only if the row still shows this message when the download ends.
            videoViewHolder.chat_thumb.setTag(chatMessage.get_id());
            Downloader.getInstance().addDownload(chatMessage.getContent(), videoViewHolder.video_progress, new VideoDownloadListener(chatMessage, videoViewHolder.chat_thumb));
        } else { // 当已经存在下载好的
            // Thumbnails are cached in ImageLoader's memory cache under the file path, so binding
            // the row again does not decode the video again.
            Bitmap bitmap = ImageLoader.getInstance().getMemoryCache().get(filePath);
            if (bitmap != null && !bitmap.isRecycled()) {
                setVideoThumbnail(bitmap, videoViewHolder);
            } else {
                // The loader calls back with the path and bitmap, which are cached and then drawn
                // into this holder.
                EaseImageUtils.getVideoThumbnail(filePath, new EaseImageUtils.OnLoadVideoThumbnailListener() {
                    @Override
                    public void onLoadVideoThumbnail(String filePath, Bitmap bitmap) {
                        ImageLoader.getInstance().getMemoryCache().put(filePath, bitmap);
                        setVideoThumbnail(bitmap, videoViewHolder);
                    }
                });
            }
        }
    }

    /**
     * Sizes the bubble from the clip length and shows the length in seconds; a 7 second clip shows
     * "7s". The play animation follows mPlayVoiceId, and the playing row's holder replaces
     * mPlayVoiceViewHolder, so finish callbacks reset the row that is actually on screen.
     */
    private void updateVoiceView(VoiceViewHolder voiceViewHolder, ChatMessage chatMessage) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) voiceViewHolder.chat_voice.getLayoutParams();
        lp.width = DisplayUtil.getVoiceViewWidth(mContext, chatMessage.getTimeLen());
        voiceViewHolder.chat_voice.requestLayout();
        voiceViewHolder.chat_voice_length.setText(chatMessage.getTimeLen() + "s");

        if (mPlayVoiceId != -1) {
            if (mPlayVoiceId == chatMessage.get_id()) {
                voiceViewHolder.chat_voice_anim.setVisibility(View.VISIBLE);
                voiceViewHolder.chat_voice_icon.setVisibility(View.GONE);
                mPlayVoiceViewHolder = voiceViewHolder;
            } else {
                voiceViewHolder.chat_voice_anim.setVisibility(View.GONE);
                voiceViewHolder.chat_voice_icon.setVisibility(View.VISIBLE);
            }
        } else {
            voiceViewHolder.chat_voice_anim.setVisibility(View.GONE);
            voiceViewHolder.chat_voice_icon.setVisibility(View.VISIBLE);
        }

        boolean isDownload = true;
        // Received rows hide voice_progress, and the download below reports to the holder's
        // progress field instead.
        if (!chatMessage.isMySend()) {
            voiceViewHolder.voice_progress.setVisibility(View.GONE);
        }
        String filePath = chatMessage.getFilePath();
        if (!TextUtils.isEmpty(filePath)) {
            isDownload = false;
            File file = new File(filePath);
            if (!file.exists()) {
                isDownload = true;
            }
        }
        // An empty path or a missing file queues a download of the content URL, and
        // VoiceDownloadListener stores the resulting path.
        if (isDownload) { // 当本地文件不存在
            Downloader.getInstance().addDownload(chatMessage.getContent(), voiceViewHolder.progress, new VoiceDownloadListener(chatMessage));
        }
    }

    /**
     * 下载文件到SD卡的sk目录
     *
     * @param filePath 文件地址
     * @param _id      保存的文件名
     */
    public void DownloadFileToSD(String filePath, String _id) {
        // Creates the sk folder on external storage when it is absent, then downloads to sk plus
        // _id.
        String path1 = Environment.getExternalStorageDirectory() + "/sk/";
        File dir = new File(path1);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String path = path1 + _id;
        // Stops before downloading when the name resolves outside the folder; see isInsideDir.
        if (!isInsideDir(dir, new File(path))) {
            return;
        }
        DownloadTask dd = new DownloadTask(filePath, 2, path);
        dd.start();
    }

    /**
     * Compares canonical paths after adding a separator to the folder, so a name climbing out with
     * ".." and a sibling folder such as sk2 both fail the prefix test. Example: folder /storage/sk
     * with name ../a.txt gives /storage/a.txt, which does not start with /storage/sk/. Any
     * IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 发送已读回执的Broadcast
     */
    public void Read(ChatMessage message) {
        // Logs the content and packet id, then broadcasts the Read action with the packet id and
        // the sender id as friendId. Afterwards it records the receipt on the message with
        // set_Read.
        Log.e("birch", "********聊天界面回执已读消息  内容= " + message.getContent() + ",packetId=" + message.getPacketId());
        Intent in = new Intent();
        in.setAction("Read");
        Bundle bl = new Bundle();
        bl.putString("packetId", message.getPacketId());
        bl.putString("friendId", message.getFromUserId());
        in.putExtras(bl);
        mContext.sendBroadcast(in);

        message.set_Read(true);
    }

    @Override
    public int getCount() {
        return mChatMessages.size();
    }

    @Override
    public int getViewTypeCount() {
        // Tells the ListView how many recycling pools to keep; the ids come from the VIEW_
        // constants.
        return 26;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the message, so callers read messages from their own
        // list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Tips (10) and retractions (110) map to their own views whatever the sender. Otherwise a row
     * counts as sent when fromUserId equals the login id ignoring case; type 9 from me gives 6,
     * and from anyone else gives 16. Unknown types fall back to the system tip view.
     */
    @Override
    public int getItemViewType(int position) {
        int type = mChatMessages.get(position).getType();
        if (type == 10) {
            return VIEW_SYSTEM;
        } else if (type == 110) { //消息撤回
            return VIEW_RETRACT;
        }
        String fromUserId = mChatMessages.get(position).getFromUserId();
        if (!TextUtils.isEmpty(fromUserId) && fromUserId.compareToIgnoreCase(mLoginUserId) == 0) { // 发出的消息
            if (type == 1) {
                return VIEW_FROM_ME_TEXT;
            } else if (type == 2) {
                return VIEW_FROM_ME_IMAGE;
            } else if (type == 3) {
                return VIEW_FROM_ME_VOICE;
            } else if (type == 4) {
                return VIEW_FROM_ME_LOCATION;
            } else if (type == 5) {
                return VIEW_FROM_ME_GIF;
            } else if (type == 6) {
                return VIEW_FROM_ME_VIDEO;
            } else if (type == 9) {
                return VIEW_FROM_ME_FILE;
            } else if (type == 8) {
                return VIEW_FROM_ME_CARD;
            } else if (type == 80) {

                return VIEW_FROM_ME_IMAGE_TEXT;
            } else if (type == 111) {
                return VIEW_FROM_ME_REPLY;
            } else if (type == 29){
                return VIEW_FROM_ME_RTC_VIDEO;
            } else if (type==30){
                return VIEW_FROM_ME_RTC_VOICE;
            }

        } else {// 接收到的消息
            if (type == 1) {
                return VIEW_TO_ME_TEXT;
            } else if (type == 2) {
                return VIEW_TO_ME_IMAGE;
            } else if (type == 3) {
                return VIEW_TO_ME_VOICE;
            } else if (type == 4) {
                return VIEW_TO_ME_LOCATION;
            } else if (type == 5) {
                return VIEW_TO_ME_GIF;
            } else if (type == 6) {
                return VIEW_TO_ME_VIDEO;
            } else if (type == 9) {
                return VIEW_TO_ME_FILE;
            } else if (type == 8) {
                return VIEW_TO_ME_CARD;
            } else if (type == 80) {

                return VIEW_TO_ME_IMAGE_TEXT;
            } else if (type == 111) {
                return VIEW_TO_ME_REPLY;
            } else if (type == 29){
                return VIEW_TO_ME_RTC_VIDEO;
            } else if (type==30){
                return VIEW_TO_ME_RTC_VOICE;
            }
        }
        return VIEW_SYSTEM;
    }

    /**
     * Reuses convertView only when its stored view type matches, and otherwise inflates the layout
     * for the type and builds its holder. The holder caches view lookups under
     * tag_key_list_item_view, and the type is stored under tag_key_list_item_type.
     */
    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View contentView = null;
        final int viewType = getItemViewType(position);
        SystemViewHolder systemHolder = null;
        ContentViewHolder contentHolder = null;
        RetractViewHolder retractHolder = null;
        if (convertView == null
                || ((Integer) convertView.getTag(R.id.tag_key_list_item_type) != viewType)) {
            if (viewType == VIEW_SYSTEM) {
                contentView = mInflater.inflate(R.layout.chat_item_system, parent, false);
                systemHolder = new SystemViewHolder();
                systemHolder.chat_time_tv = (TextView) contentView.findViewById(R.id.chat_time_tv);
                systemHolder.chat_content_tv = (TextView) contentView.findViewById(R.id.chat_content_tv);
            } else if (viewType == VIEW_RETRACT) {
                contentView = mInflater.inflate(R.layout.chat_item_retract, parent, false);
                retractHolder = new RetractViewHolder();
                retractHolder.chat_time_tv = (TextView) contentView.findViewById(R.id.chat_time_tv);
                retractHolder.chat_content_tv = (TextView) contentView.findViewById(R.id.chat_content_tv);
            } else if (viewType == VIEW_FROM_ME_TEXT) {
                contentView = mInflater.inflate(R.layout.chat_from_item_text, parent, false);
                TextViewHolder chatFromTextHolder = new TextViewHolder();
                contentHolder = chatFromTextHolder;
                chatFromTextHolder.chat_text = (TextView) contentView.findViewById(R.id.chat_from_text);
                // Only sent layouts fill progress, failed_img_view and imageview_read. Received
                // holders leave them null, and only sent rows reach updateMySendMessageState.
                contentHolder.progress = (ProgressBar) contentView.findViewById(R.id.progress);
                contentHolder.failed_img_view = (ImageView) contentView.findViewById(R.id.failed_img_view);
                contentHolder.imageview_read = (ImageView) contentView.findViewById(R.id.imageview_read);
            } else if (viewType == VIEW_FROM_ME_IMAGE) {
                contentView = mInflater.inflate(R.layout.chat_from_item_image, parent, false);
                ImageViewHolder holder = new ImageViewHolder();
                contentHolder = holder;
                holder.chat_warp_view = (FrameLayout) contentView.findViewById(R.id.chat_from_warp_view);
                holder.chat_image = (ImageView) contentView.findViewById(R.id.chat_from_image);
                // setTransitionName exists from API 21. The name pairs the image with the
                // shared-element transition started in startPictureActivity.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                    holder.chat_image.setTransitionName("sharedView");
                }
                holder.img_progress = (ProgressBar) contentView.findViewById(R.id.img_progress);
                contentHolder.progress = (ProgressBar) contentView.findViewById(R.id.progress);
                contentHolder.failed_img_view = (ImageView) contentView.findViewById(R.id.failed_img_view);
                contentHolder.imageview_read = (ImageView) contentView.findViewById(R.id.imageview_read);
            } else if (viewType == VIEW_FROM_ME_VOICE) {
                contentView = mInflater.inflate(R.layout.chat_from_item_voice, parent, false);
                VoiceViewHolder voiceHolder = new VoiceViewHolder();
                contentHolder = voiceHolder;
                voiceHolder.chat_warp_view = (LinearLayout) contentView.findViewById(R.id.chat_from_warp_view);
                voiceHolder.chat_voice = (LinearLayout) contentView.findViewById(R.id.chat_from_voice);
                voiceHolder.chat_voice_icon = (ImageView) contentView.findViewById(R.id.chat_from_voice_icon);
                voiceHolder.chat_voice_anim = (ImageView) contentView.findViewById(R.id.chat_from_voice_anim);
                voiceHolder.chat_voice_length = (TextView) contentView.findViewById(R.id.chat_from_voice_length);
                contentHolder.progress = (ProgressBar) contentView.findViewById(R.id.progress);
                contentHolder.failed_img_view = (ImageView) contentView.findViewById(R.id.failed_img_view);
                contentHolder.imageview_read = (ImageView) contentView.findViewById(R.id.imageview_read);
            } else if (viewType == VIEW_FROM_ME_LOCATION) {
                contentView = mInflater.inflate(R.layout.chat_from_item_location,
                        parent, false);
                LocationViewHolder locationViewHolder = new LocationViewHolder();
                contentHolder = locationViewHolder;
                locationViewHolder.chat_location = (ImageView) contentView.findViewById(R.id.chat_from_location);
                locationViewHolder.chat_address = (TextView) contentView.findViewById(R.id.chat_from_address);
                contentHolder.progress = (ProgressBar) contentView.findViewById(R.id.progress);
                contentHolder.failed_img_view = (ImageView) contentView.findViewById(R.id.failed_img_view);
                contentHolder.imageview_read = (ImageView) contentView.findViewById(R.id.imageview_read);
            } else if (viewType == VIEW_FROM_ME_GIF) {
                contentView = mInflater.inflate(R.layout.chat_from_item_gif, parent, false);
                GifViewHolder gifHolder = new GifViewHolder();
                contentHolder = gifHolder;
                gifHolder.chat_gif_view = (GifImageView) contentView.findViewById(R.id.chat_from_gif_view);
                contentHolder.progress = (ProgressBar) contentView.findViewById(R.id.progress);
                contentHolder.failed_img_view = (ImageView) contentView.findViewById(R.id.failed_img_view);
                contentHolder.imageview_read = (ImageView) contentView.findViewById(R.id.imageview_read);
            } else if (viewType == VIEW_FROM_ME_VIDEO) {
                contentView = mInflater.inflate(R.layout.chat_from_item_video, parent, false);
                VideoViewHolder videoHolder = new VideoViewHolder();
                contentHolder = videoHolder;
                videoHolder.chat_warp_view = (FrameLayout) contentView.findViewById(R.id.chat_from_warp_view);
                videoHolder.chat_thumb = (ImageView) contentView.findViewById(R.id.chat_from_thumb);
                contentHolder.progress = (ProgressBar) contentView.findViewById(R.id.progress);
                contentHolder.failed_img_view = (ImageView) contentView.findViewById(R.id.failed_img_view);
                contentHolder.imageview_read = (ImageView) contentView.findViewById(R.id.imageview_read);
            } else if (viewType == VIEW_FROM_ME_FILE) {
                contentView = mInflater.inflate(R.layout.chat_from_item_file, parent, false);
                FileViewHolder fileViewHolder = new FileViewHolder();
                contentHolder = fileViewHolder;
                fileViewHolder.chat_warp_file = (ImageView) contentView.findViewById(R.id.chat_from_file);
                fileViewHolder.chat_file_name = (TextView) contentView.findViewById(R.id.file_name);
                fileViewHolder.relativeLayout = (RelativeLayout) contentView.findViewById(R.id.chat_from_warp_view);
                contentHolder.progress = (ProgressBar) contentView.findViewById(R.id.progress);
                contentHolder.failed_img_view = (ImageView) contentView.findViewById(R.id.failed_img_view);
                contentHolder.imageview_read = (ImageView) contentView.findViewById(R.id.imageview_read);
                fileViewHolder.iv_video_play = contentView.findViewById(R.id.iv_video_play);

                fileViewHolder.tv_file_size = contentView.findViewById(R.id.tv_file_size);
            } else if (viewType == VIEW_FROM_ME_CARD) {
                contentView = mInflater.inflate(R.layout.chat_from_item_card, parent, false);
                CardViewHolder cardViewHolder = new CardViewHolder();
                contentHolder = cardViewHolder;
                cardViewHolder.chat_warp_head = (ImageView) contentView.findViewById(R.id.chat_from_head);
                cardViewHolder.chat_person_name = (TextView) contentView.findViewById(R.id.person_name);
                cardViewHolder.chat_person_sex = (TextView) contentView.findViewById(R.id.person_sex);
                cardViewHolder.relativeLayout = (RelativeLayout) contentView.findViewById(R.id.chat_from_warp_view);
                contentHolder.progress = (ProgressBar) contentView.findViewById(R.id.progress);
                contentHolder.failed_img_view = (ImageView) contentView.findViewById(R.id.failed_img_view);
                contentHolder.imageview_read = (ImageView) contentView.findViewById(R.id.imageview_read);
            } else if (viewType == VIEW_FROM_ME_IMAGE_TEXT) {
                contentView = mInflater.inflate(R.layout.chat_from_item_image_text, parent, false);
                ImageTextViewHolder imageTextViewHolder = new ImageTextViewHolder();
                contentHolder = imageTextViewHolder;
                imageTextViewHolder.relativeLayout = (RelativeLayout) contentView.findViewById(R.id.chat_from_warp_view);
                contentHolder.progress = (ProgressBar) contentView.findViewById(R.id.progress);
                imageTextViewHolder.tv_message_note = (TextView) contentView.findViewById(R.id.tv_message_note);
                imageTextViewHolder.iv_web_cover = (ImageView) contentView.findViewById(R.id.iv_web_cover);
                imageTextViewHolder.tv_web_title = (TextView) contentView.findViewById(R.id.tv_web_title);
                contentHolder.failed_img_view = (ImageView) contentView.findViewById(R.id.failed_img_view);
                contentHolder.imageview_read = (ImageView) contentView.findViewById(R.id.imageview_read);
            } else if (viewType == VIEW_FROM_ME_REPLY) {
                contentView = mInflater.inflate(R.layout.chat_from_item_reply, parent, false);
                ReplyViewHolder replyViewHolder = new ReplyViewHolder();
                contentHolder = replyViewHolder;
                replyViewHolder.chat_text = (TextView) contentView.findViewById(R.id.chat_from_text);
                contentHolder.progress = (ProgressBar) contentView.findViewById(R.id.progress);
                contentHolder.failed_img_view = (ImageView) contentView.findViewById(R.id.failed_img_view);
                contentHolder.imageview_read = (ImageView) contentView.findViewById(R.id.imageview_read);
                replyViewHolder.chat_nickname = (TextView) contentView.findViewById(R.id.tv_nickname);
                replyViewHolder.chat_image = (ImageView) contentView.findViewById(R.id.iv_common_cover);
                replyViewHolder.chat_reply = (TextView) contentView.findViewById(R.id.chat_reply_text);
                replyViewHolder.ll_top = (LinearLayout) contentView.findViewById(R.id.chat_from_warp_view);
            } else if(viewType==VIEW_FROM_ME_RTC_VIDEO){
                contentView=mInflater.inflate(R.layout.chat_from_item_rtc_video,parent,false);
                RTCVIEWHolder rtcviewHolder=new RTCVIEWHolder();
                contentHolder=rtcviewHolder;
                rtcviewHolder.chat_image=(ImageView)contentView.findViewById(R.id.img_rtc_video);
                rtcviewHolder.chat_text=(TextView)contentView.findViewById(R.id.chat_from_text);
                contentHolder.progress = (ProgressBar) contentView.findViewById(R.id.progress);
                contentHolder.failed_img_view = (ImageView) contentView.findViewById(R.id.failed_img_view);
                contentHolder.imageview_read = (ImageView) contentView.findViewById(R.id.imageview_read);
            } else if(viewType==VIEW_FROM_ME_RTC_VOICE){
                // Voice call rows reuse the video call layout, and updateContentView gives them a
                // different icon.
                contentView=mInflater.inflate(R.layout.chat_from_item_rtc_video,parent,false);
                RTCVIEWHolder rtcviewHolder=new RTCVIEWHolder();
                contentHolder=rtcviewHolder;
                rtcviewHolder.chat_image=(ImageView)contentView.findViewById(R.id.img_rtc_video);
                rtcviewHolder.chat_text=(TextView)contentView.findViewById(R.id.chat_from_text);
                contentHolder.progress = (ProgressBar) contentView.findViewById(R.id.progress);
                contentHolder.failed_img_view = (ImageView) contentView.findViewById(R.id.failed_img_view);
                contentHolder.imageview_read = (ImageView) contentView.findViewById(R.id.imageview_read);
            } else if (viewType == VIEW_TO_ME_TEXT) {
                contentView = mInflater.inflate(R.layout.chat_to_item_text, parent, false);
                TextViewHolder textViewHolder = new TextViewHolder();
                contentHolder = textViewHolder;
                textViewHolder.chat_text = (TextView) contentView.findViewById(R.id.chat_to_text);
            } else if (viewType == VIEW_TO_ME_IMAGE) {
                contentView = mInflater.inflate(R.layout.chat_to_item_image, parent, false);
                ImageViewHolder imageViewHolder = new ImageViewHolder();
                contentHolder = imageViewHolder;
                imageViewHolder.chat_warp_view = (FrameLayout) contentView.findViewById(R.id.chat_to_warp_view);
                imageViewHolder.chat_image = (ImageView) contentView.findViewById(R.id.chat_to_image);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                    imageViewHolder.chat_image.setTransitionName("sharedView");
                }
                imageViewHolder.img_progress = (ProgressBar) contentView.findViewById(R.id.img_progress);
            } else if (viewType == VIEW_TO_ME_VOICE) {
                contentView = mInflater.inflate(R.layout.chat_to_item_voice, parent, false);
                VoiceViewHolder voiceHolder = new VoiceViewHolder();
                contentHolder = voiceHolder;
                voiceHolder.chat_warp_view = (LinearLayout) contentView.findViewById(R.id.chat_to_warp_view);
                voiceHolder.chat_voice = (LinearLayout) contentView.findViewById(R.id.chat_to_voice);
                voiceHolder.chat_voice_icon = (ImageView) contentView.findViewById(R.id.chat_to_voice_icon);
                voiceHolder.chat_voice_anim = (ImageView) contentView.findViewById(R.id.chat_to_voice_anim);
                voiceHolder.chat_voice_length = (TextView) contentView.findViewById(R.id.chat_to_voice_length);
                // Received voice rows have their own download bar and unread marker, separate from
                // the shared progress field.
                voiceHolder.voice_progress = (ProgressBar) contentView.findViewById(R.id.voice_progress);
                voiceHolder.unread_img_view = (ImageView) contentView.findViewById(R.id.unread_img_view);
            } else if (viewType == VIEW_TO_ME_LOCATION) {
                contentView = mInflater.inflate(R.layout.chat_to_item_location, parent, false);
                LocationViewHolder locationViewHolder = new LocationViewHolder();
                contentHolder = locationViewHolder;
                locationViewHolder.chat_location = (ImageView) contentView.findViewById(R.id.chat_to_location);
                locationViewHolder.chat_address = (TextView) contentView.findViewById(R.id.chat_to_address);
            } else if (viewType == VIEW_TO_ME_GIF) {
                contentView = mInflater.inflate(R.layout.chat_to_item_gif, parent, false);
                GifViewHolder gifViewHolder = new GifViewHolder();
                contentHolder = gifViewHolder;
                gifViewHolder.chat_gif_view = (GifImageView) contentView.findViewById(R.id.chat_to_gif_view);
            } else if (viewType == VIEW_TO_ME_VIDEO) {
                contentView = mInflater.inflate(R.layout.chat_to_item_video, parent, false);
                VideoViewHolder videoHolder = new VideoViewHolder();
                contentHolder = videoHolder;
                videoHolder.chat_warp_view = (FrameLayout) contentView.findViewById(R.id.chat_to_warp_view);
                videoHolder.chat_thumb = (ImageView) contentView.findViewById(R.id.chat_to_thumb);
                videoHolder.video_progress = (ProgressBar) contentView.findViewById(R.id.video_progress);
                videoHolder.unread_img_view = (ImageView) contentView.findViewById(R.id.unread_img_view);
            } else if (viewType == VIEW_TO_ME_FILE) {
                contentView = mInflater.inflate(R.layout.chat_to_item_file, parent, false);
                FileViewHolder fileViewHolder = new FileViewHolder();
                contentHolder = fileViewHolder;
                fileViewHolder.chat_warp_file = (ImageView) contentView.findViewById(R.id.chat_to_file);
                fileViewHolder.chat_file_name = (TextView) contentView.findViewById(R.id.file_name);
                fileViewHolder.relativeLayout = (RelativeLayout) contentView.findViewById(R.id.chat_to_warp_view);
                fileViewHolder.file_progress = (ProgressBar) contentView.findViewById(R.id.file_progress);
                fileViewHolder.unread_img_view = (ImageView) contentView.findViewById(R.id.unread_img_view);
                fileViewHolder.iv_video_play = contentView.findViewById(R.id.iv_video_play);

                fileViewHolder.tv_file_size = contentView.findViewById(R.id.tv_file_size);
            } else if (viewType == VIEW_TO_ME_CARD) {
                contentView = mInflater.inflate(R.layout.chat_to_item_card, parent, false);
                CardViewHolder cardViewHolder = new CardViewHolder();
                contentHolder = cardViewHolder;
                cardViewHolder.chat_warp_head = (ImageView) contentView.findViewById(R.id.chat_to_head);
                cardViewHolder.chat_person_name = (TextView) contentView.findViewById(R.id.person_name);
                cardViewHolder.chat_person_sex = (TextView) contentView.findViewById(R.id.person_sex);
                cardViewHolder.relativeLayout = (RelativeLayout) contentView.findViewById(R.id.chat_to_warp_view);
                cardViewHolder.card_progress = (ProgressBar) contentView.findViewById(R.id.card_progress);
                cardViewHolder.unread_img_view = (ImageView) contentView.findViewById(R.id.unread_img_view);
            } else if (viewType == VIEW_TO_ME_IMAGE_TEXT) {
                contentView = mInflater.inflate(R.layout.chat_to_item_image_text, parent, false);
                ImageTextViewHolder imageTextViewHolder = new ImageTextViewHolder();
                contentHolder = imageTextViewHolder;
                imageTextViewHolder.relativeLayout = (RelativeLayout) contentView.findViewById(R.id.chat_to_warp_view);
                imageTextViewHolder.tv_message_note = (TextView) contentView.findViewById(R.id.tv_message_note);
                imageTextViewHolder.iv_web_cover = (ImageView) contentView.findViewById(R.id.iv_web_cover);
                imageTextViewHolder.tv_web_title = (TextView) contentView.findViewById(R.id.tv_web_title);
            } else if (viewType == VIEW_TO_ME_REPLY) {
                contentView = mInflater.inflate(R.layout.chat_to_item_reply, parent, false);
                ReplyViewHolder replyViewHolder = new ReplyViewHolder();
                contentHolder = replyViewHolder;
                replyViewHolder.chat_text = (TextView) contentView.findViewById(R.id.chat_to_text);
                replyViewHolder.chat_nickname = (TextView) contentView.findViewById(R.id.tv_nickname);
                replyViewHolder.chat_image = (ImageView) contentView.findViewById(R.id.iv_common_cover);
                replyViewHolder.chat_reply = (TextView) contentView.findViewById(R.id.chat_reply_text);
                replyViewHolder.ll_top = (LinearLayout) contentView.findViewById(R.id.chat_to_warp_view);
            } else if (viewType == VIEW_TO_ME_RTC_VIDEO){
                contentView=mInflater.inflate(R.layout.chat_to_item_rtc_video,parent,false);
                RTCVIEWHolder rtcViewHolder=new RTCVIEWHolder();
                contentHolder=rtcViewHolder;
                rtcViewHolder.chat_image=(ImageView)contentView.findViewById(R.id.img_rtc_video);
                rtcViewHolder.chat_text=(TextView)contentView.findViewById(R.id.chat_to_text);
            } else if (viewType==VIEW_TO_ME_RTC_VOICE){
                contentView=mInflater.inflate(R.layout.chat_to_item_rtc_video,parent,false);
                RTCVIEWHolder rtcViewHolder=new RTCVIEWHolder();
                contentHolder=rtcViewHolder;
                rtcViewHolder.chat_image=(ImageView)contentView.findViewById(R.id.img_rtc_video);
                rtcViewHolder.chat_text=(TextView)contentView.findViewById(R.id.chat_to_text);
            }

            if (contentView != null) {
                // The type tag is what the reuse check compares, and the holder tag is read back
                // when the view is reused.
                contentView.setTag(R.id.tag_key_list_item_type, viewType);
                if (systemHolder != null) {
                    contentView.setTag(R.id.tag_key_list_item_view, systemHolder);
                } else if (retractHolder != null) {
                    contentView.setTag(R.id.tag_key_list_item_view, retractHolder);
                } else if (contentHolder != null) {
                    // Time, avatar and nickname use the same ids in every content layout, so they
                    // are looked up once here.
                    contentHolder.time_tv = (TextView) contentView.findViewById(R.id.time_tv);
                    contentHolder.chat_head_iv = (ImageView) contentView.findViewById(R.id.chat_head_iv);
                    contentHolder.nick_name = (TextView) contentView.findViewById(R.id.nick_name);
                    contentView.setTag(R.id.tag_key_list_item_view, contentHolder);
                }
            }
        } else {
            // On reuse only the holder is fetched; all content is bound again below.
            if (viewType == VIEW_SYSTEM) {
                systemHolder = (SystemViewHolder) convertView.getTag(R.id.tag_key_list_item_view);
            } else if (viewType == VIEW_RETRACT) {
                retractHolder = (RetractViewHolder) convertView.getTag(R.id.tag_key_list_item_view);
            } else {
                contentHolder = (ContentViewHolder) convertView.getTag(R.id.tag_key_list_item_view);
            }
            contentView = convertView;
        }
        final ChatMessage chatMessage = mChatMessages.get(position);
        LogUtils.log("cedar","getview 刚开始准备发送"+ JSON.toJSONString(chatMessage));
        // Binding a row can itself send a read receipt; see setMessageReadState.
        setMessageReadState(chatMessage);
        if (viewType == VIEW_SYSTEM) {
            systemHolder.chat_time_tv.setText(TimeUtils.sk_time_s_long_2_str(chatMessage.getTimeSend()));
            // Tip text is formatted using the login id and the message's objectId.
            String content = AppCommonUtil.formatTipContent(chatMessage.getContent(), mLoginUserId, chatMessage.getObjectId());
            systemHolder.chat_content_tv.setText(content);
        } else if (viewType == VIEW_RETRACT) { //消息撤回
            retractHolder.chat_time_tv.setText(TimeUtils.sk_time_s_long_2_str(chatMessage.getTimeSend()));
            // Own retractions are phrased as "you". In groups other people's retractions name the
            // sender, or use a generic word when the name is empty, and in one-to-one chats they
            // always use the generic word.
            if (chatMessage.isMySend()) {
                retractHolder.chat_content_tv.setText("你撤回了一条消息");
            } else {
                if (is_group) {
                    String name = TextUtils.isEmpty(chatMessage.getFromUserName()) ? "对方" : chatMessage.getFromUserName();
                    retractHolder.chat_content_tv.setText(name + "撤回了一条消息");
                } else {
                    retractHolder.chat_content_tv.setText("对方撤回了一条消息");
                }
            }
        } else {
            boolean isShowTime = false;
            // 如果上一条消息时间与现在时间差小于15分钟，隐藏消息时间戳
            if (position >= 1) {
                // Send times are in seconds. A row shows its time when it is the first row, or
                // when it is at least 900 s (15 minutes) after the previous one. Example: previous
                // 1000 and current 1800 give 800, so the time is hidden; current 1950 gives 950,
                // so it is shown.
                int time = mChatMessages.get(position - 1).getTimeSend();
                if (chatMessage.getTimeSend() - time < 900) {
                    isShowTime = false;
                } else {
                    isShowTime = true;
                }
            } else {
                isShowTime = true;
            }
            // Stops binding if a reused view carries no content holder.
            if (contentHolder == null) {
                return contentView;
            }
            if (isShowTime) {
                contentHolder.time_tv.setVisibility(View.VISIBLE);
                contentHolder.time_tv.setText(TimeUtils.sk_time_long_to_chat_time_str(chatMessage.getTimeSend()));
            } else {
                contentHolder.time_tv.setVisibility(View.GONE);
            }
            updateUserAvatar(viewType, contentHolder, contentView, chatMessage);
            // Sent rows show the room nickname when it is set, and the login nickname otherwise.
            if (!TextUtils.isEmpty(chatMessage.getFromUserId()) && chatMessage.getFromUserId().equals(mLoginUserId)) {
                if (TextUtils.isEmpty(mRoomNickName)) {
                    contentHolder.nick_name.setText(mLoginNickName);
                } else {
                    contentHolder.nick_name.setText(mRoomNickName);
                }
            } else {
                contentHolder.nick_name.setText(chatMessage.getFromUserName());
            }
            // Content is filled before the click listeners are wired. The long press goes to
            // whichever view updateContentView returns.
            View view = updateContentView(chatMessage, contentHolder);
            if (view != null) {
                setLongClickInterface(chatMessage, view, position);
            }
            onClickView(contentHolder, chatMessage);
        }
        return contentView;
    }

    /**
     * 销毁使用
     */
    public void reset() {
        // Stops the voice player; call it when the screen goes away so playback does not outlive
        // it.
        if (mVoicePlayer != null) {
            mVoicePlayer.stop();
        }
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Read while binding, so rows already on screen change only after the next
     * notifyDataSetChanged.
     */
    public void setIsGroup(boolean on) {
        is_group = on;
    }

    public void setMessageEventListener(MessageEventListener messageEventListener) {
        mMessageEventListener = messageEventListener;
    }

    public void setRoomNickName(String name) {
        mRoomNickName = name;
    }

    /**
     * Passed with the login id to every ChatMessageDao read and download update.
     */
    public void setToUserId(String toUserId) {
        this.mToUserId = toUserId;
    }

    /**
     * 停止播放语音
     */
    public void stopPlayVoice() {
        if (mVoicePlayer != null) {
            mVoicePlayer.stop();
        }
    }

    /**
     * Fields every content row shares. progress, failed_img_view and imageview_read are filled
     * only for sent layouts.
     */
    abstract class ContentViewHolder {
        TextView nick_name;
        TextView time_tv;
        ImageView chat_head_iv;
        ImageView imageview_read;
        ImageView failed_img_view;
        ProgressBar progress;
    }

    class GifViewHolder extends ContentViewHolder {
        GifImageView chat_gif_view;
    }

    class TextViewHolder extends ContentViewHolder {
        TextView chat_text;
    }

    /**
     * chat_text and chat_image show the quoted message, chat_reply shows the new text and
     * chat_nickname shows the quoted sender; ll_top is the bubble that takes clicks.
     */
    class ReplyViewHolder extends ContentViewHolder {
        TextView chat_text;
        LinearLayout ll_top;
        TextView chat_nickname;
        TextView chat_reply;
        ImageView chat_image;
    }

    class ImageViewHolder extends ContentViewHolder {
        FrameLayout chat_warp_view;
        ImageView chat_image;
        ProgressBar img_progress;
    }

    class LocationViewHolder extends ContentViewHolder {
        ImageView chat_location;
        TextView chat_address;
    }

    /**
     * chat_voice is resized from the clip length, and chat_voice_icon and chat_voice_anim are
     * toggled against each other to show idle or playing.
     */
    class VoiceViewHolder extends ContentViewHolder {
        LinearLayout chat_warp_view;
        LinearLayout chat_voice;
        ImageView chat_voice_icon;
        ImageView chat_voice_anim;
        TextView chat_voice_length;
        ProgressBar voice_progress;
        ImageView unread_img_view;
    }

    class VideoViewHolder extends ContentViewHolder {
        FrameLayout chat_warp_view;
        ImageView chat_thumb;
        ProgressBar video_progress;
        ImageView unread_img_view;
    }

    class FileViewHolder extends ContentViewHolder {
        RelativeLayout relativeLayout;
        ImageView chat_warp_file;
        TextView chat_file_name;
        ProgressBar file_progress;
        ImageView unread_img_view;
        ImageView iv_video_play;
        TextView tv_file_size;
    }

    class SystemViewHolder {
        TextView chat_time_tv;
        TextView chat_content_tv;
    }

    class RetractViewHolder {
        TextView chat_time_tv;
        TextView chat_content_tv;
    }

    class CardViewHolder extends ContentViewHolder {
        RelativeLayout relativeLayout;
        ImageView chat_warp_head;
        TextView chat_person_name;
        TextView chat_person_sex;
        ProgressBar card_progress;
        ImageView unread_img_view;
    }

    class RedViewHolder extends ContentViewHolder {
        FrameLayout relativeLayout;
        ImageView chat_warp_head;
        TextView chat_text;
    }

    class ImageTextViewHolder extends ContentViewHolder {
        RelativeLayout relativeLayout;
        TextView tv_message_note;
        ImageView iv_web_cover;
        TextView tv_web_title;
    }
    /**
     * Shared by video call (29) and voice call (30) rows.
     */
    class RTCVIEWHolder extends ContentViewHolder{
        ImageView chat_image;
        TextView chat_text;
}
    /**
     * Shows the progress bar while loading and hides it when loading completes or fails; a failure
     * shows the download-failed icon. The view it gets is cast to ImageView.
     */
    class ImageLoadingFromUrlListener implements
            ImageLoadingListener {
        private ProgressBar progressBar;

        public ImageLoadingFromUrlListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (view != null && loadedImage != null && !loadedImage.isRecycled()) {
                ((ImageView) view).setImageBitmap(loadedImage);
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if (view != null) {
                ((ImageView) view).setImageResource(R.drawable.image_download_fail_icon);
            }
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * 下载成功或失败时的进度条显示和隐藏
     */
    private class VoiceDownloadListener implements DownloadListener {
        private ChatMessage message;

        public VoiceDownloadListener(ChatMessage chatMessage) {
            this.message = chatMessage;
        }

        /**
         * On success the local path is stored on the message and in the database, so the next bind
         * finds the file and a tap can play it.
         */
        @Override
        public void onComplete(String imageUri, String filePath, View view) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            message.setFilePath(filePath);
            ChatMessageDao.getInstance().updateMessageDownloadState(mLoginUserId, mToUserId, message.get_id(), true, filePath);
        }

        @Override
        public void onFailed(String imageUri, FailReason failReason, View view) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }

        @Override
        public void onStarted(String imageUri, View view) {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onCancelled(String imageUri, View view) {

        }
    }

    /**
     * Hides the progress view when the download completes or fails. On success it stores the
     * downloaded path on the message and through ChatMessageDao.
     */
    private class FileDownloadListener implements DownloadListener {
        private ChatMessage message;

        public FileDownloadListener(ChatMessage chatMessage) {
            this.message = chatMessage;
        }

        @Override
        public void onComplete(String imageUri, String filePath, View view) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            message.setFilePath(filePath);
            ChatMessageDao.getInstance().updateMessageDownloadState(mLoginUserId, mToUserId, message.get_id(), true, filePath);
        }

        @Override
        public void onFailed(String imageUri, FailReason failReason, View view) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }

        @Override
        public void onStarted(String imageUri, View view) {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onCancelled(String imageUri, View view) {

        }
    }

    /**
     * Used for a sent image's local file. Success draws the bitmap, and failure retries from url,
     * the remote content address, when it is not empty. The retry passes no display options, so it
     * uses the loader's default options rather than the rounded ones.
     */
    class ImageLoadingFromPathListener implements
            ImageLoadingListener {
        private String url;
        private ProgressBar progressBar;

        public ImageLoadingFromPathListener(String url, ProgressBar progressBar) {
            this.url = url;
            this.progressBar = progressBar;
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (view != null && loadedImage != null && !loadedImage.isRecycled()) {
                ((ImageView) view).setImageBitmap(loadedImage);
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
            if (view != null) {
                if (!TextUtils.isEmpty(url)) {
                    ImageLoader.getInstance().displayImage(url, (ImageView) view,
                            new ImageLoadingFromUrlListener(progressBar));
                }
            }
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }
    }

    /**
     * 下载完视频之后刷新
     */
    private class VideoDownloadListener implements DownloadListener {
        private ChatMessage message;
        private ImageView imageView;

        public VideoDownloadListener(ChatMessage chatMessage, ImageView imageView) {
            this.message = chatMessage;
            this.imageView = imageView;
        }

        @SuppressLint("NewApi")
        @Override
        public void onComplete(String imageUri, String filePath, View view) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            message.setFilePath(filePath);
            ChatMessageDao.getInstance().updateMessageDownloadState(mLoginUserId, mToUserId, message.get_id(), true, filePath);
            // Draws only if the ImageView's tag still equals this message's _id, because a
            // recycled row may now show another message. The thumbnail comes from the memory
            // cache, or is made with ThumbnailUtils at MINI_KIND size and cached under the path.
            if (imageView != null && ((Integer) imageView.getTag()).intValue() == message.get_id()) {
                Bitmap bitmap = ImageLoader.getInstance().getMemoryCache().get(filePath);
                if (bitmap == null || bitmap.isRecycled()) {
                    bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
                    ImageLoader.getInstance().getMemoryCache().put(filePath, bitmap);
                }
                if (bitmap != null && !bitmap.isRecycled()) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    imageView.setImageBitmap(null);
                }
            }
        }

        @Override
        public void onFailed(String imageUri, FailReason failReason, View view) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }

        @Override
        public void onStarted(String imageUri, View view) {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onCancelled(String imageUri, View view) {

        }
    }

    /**
     * 监听链接的自定义UrlSpan类
     */
    public class CustomClickUrlSpan extends ClickableSpan {
        private String url;
        private OnLinkClickListener mListener;

        public CustomClickUrlSpan(String url, OnLinkClickListener l) {
            this.url = url;
            mListener = l;
        }

        @Override
        public void onClick(View widget) {
            // The click goes to the listener, which in updateTextView opens the link captured
            // there; with a null listener the span does nothing.
            if (mListener != null) {
                mListener.onLinkClick(widget);
            }
        }
    }
}
