/*
 * Shows a feed of circle posts: the signed-in user's own circle when mType is 0, otherwise one
 * user's personal space. requestData picks the list endpoint, and each success handler fills
 * mMessages, the list that PublicMessageAdapter also renders. Adapter callbacks route praise,
 * comment, load-more and delete actions to Volley requests. Their success handlers then patch the
 * local PublicMessage objects and refresh the list. Replies are staged in mCommentReplyCache by
 * showCommentEnterView and sent from the bottom input's sendText. Changes made on the detail
 * screen come back through handEventBus and are applied to selectMessage, the post last opened
 * from the list.
 */
package com.albetia.youguang.im.ui.circle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.gyf.barlibrary.ImmersionBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.activity.BaseActivity;
import com.albetia.youguang.activity.PersonMaillistActivity;
import com.albetia.youguang.db.UserInfoDao;
import com.albetia.youguang.im.adapter.PublicMessageAdapter;
import com.albetia.youguang.im.db.dao.CircleMessageDao;
import com.albetia.youguang.im.model.circle.BusinessCircleBean;
import com.albetia.youguang.im.model.circle.Comment;
import com.albetia.youguang.im.model.circle.CommentBaseBean;
import com.albetia.youguang.im.model.circle.CommentListBean;
import com.albetia.youguang.im.model.circle.Praise;
import com.albetia.youguang.im.model.circle.PublicMessage;
import com.albetia.youguang.im.view.PMsgBottomView;
import com.albetia.youguang.im.view.ResizeLayout;
import com.albetia.youguang.im.view.SelectPicPopupWindow;
import com.albetia.youguang.model.BaseBean;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.UserInfoBean;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.util.LogUtils;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.util.SpUtil;
import com.albetia.youguang.util.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Setup is driven by the BaseActivity hooks handleIntent, initContentView and handEventBus;
 * mVolleyManager, mContext and mActivity are inherited from that base.
 */
public class BusinessCircleActivity extends BaseActivity {
    /**
     * Request code for the publish screen; onActivityResult matches it to decide whether to reload
     * the feed.
     */
    private static final int PUBLISH_BUSINESS_CIRCLE_CODE = 111;
    /**
     * Counts pages of the own-circle list that returned at least one post; only doGetMyBusiness
     * increments it.
     */
    private int mPageIndex = 0;
    private ImageView mAvatarImg, mCoverImg;
    private TextView mCoverName;
    private SelectPicPopupWindow menuWindow;
    private ViewGroup rl_head;
    private LinearLayout llTopLayout, llHead;
    private ImageButton head_back_action;
    private ImageButton head_confirm_action;
    private TextView head_text;
    private ImageButton headBackAction,headAddAction;
    private TextView tvHeadTitle;
    /**
     * view控件
     */
    private PMsgBottomView mPMsgBottomView;
    /**
     * model相关
     */
    private PublicMessage selectMessage;
    /**
     * data相关
     */
    private List<PublicMessage> mMessages;
    /**
     * Adapter相关
     */
    private PublicMessageAdapter mAdapter;
    /**
     * 圈子类型
     */
    private int mType;
    /**
     * Cursor for loading older posts: set to the msgId of the last loaded post just before
     * requestData(false), and sent as messageId so the list continues after that post.
     */
    private String lastMessageId;
    private String mAvatarUrl;
    private String mNickName;
    /**
     * Set from the logged-in user in initData; it is the author of new comments and praise
     * entries, and is used to find the user's own praise when unpraising.
     */
    private String mLoginUserId;
    private String mLoginNickName;
    /**
     * Whose posts are listed: read from the intent extra "userId", overwritten from stored user
     * info for the own circle, and falling back to the login id in initContentView.
     */
    private String imUserId;
    /**
     * Set only by loadAvatarImg for the own circle; passed together with imUserId when the avatar
     * is tapped.
     */
    private String mUserAPPId;
    private View mMyCoverView;
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * 评论动态缓存
     */
    CommentReplyCache mCommentReplyCache = new CommentReplyCache();
    private ResizeLayout mResizeLayout;
    /**
     * Y position of the last touch that stayed within the slop; onTouch measures later moves
     * against it.
     */
    private float mLastY;
    /**
     * Scaled touch slop from ViewConfiguration; a move farther than this while the keyboard is up
     * resets the bottom input.
     */
    private int mTouchSlop;
    /**
     * True when ResizeLayout last reported a height that did not grow; it gates the list's touch
     * handler.
     */
    private boolean mKeyboardShowed = false;
    /**
     * Identity hash in hex plus "@", e.g. hash 0x1b6d3586 gives "1b6d3586@".
     */
    private String HASHCODE;

    /**
     * 添加评论
     *
     * @param cache 评论回复缓存
     */
    private void addComment(CommentReplyCache cache) {
        // The login user is the author; toUserId and toNickname stay empty for a top-level
        // comment, so doAddComment leaves them out of the request.
        Comment comment = new Comment();
        comment.setUserId(mLoginUserId);
        comment.setNickName(mLoginNickName);
        comment.setToUserId(cache.toUserId);
        comment.setToNickname(cache.toNickname);
        comment.setBody(cache.text);
        doAddComment(cache.messagePosition, comment);
    }

    /**
     * 删除本地评论
     *
     * @param position
     */
    private void deleteComment(int position) {
        // selectMessage is the post last opened from the list; without it there is no post to
        // remove the comment from.
        if (selectMessage == null) {
            return;
        }

        List<Comment> comments = selectMessage.getComments();
        // An out-of-range position is ignored, e.g. with 3 comments, position 3 returns without
        // change.
        if (comments == null || comments.size() <= position) {
            return;
        }

        comments.remove(position);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 删除本地的企业圈
     *
     * @param message
     */
    private void deleteLocalBusinessCircle(PublicMessage message) {
        if (message == null) {
            return;
        }

        // The post is removed from the local database by msgId and then from the in-memory list;
        // List.remove(Object) drops the first element equal to message and leaves the list
        // unchanged if there is none.
        CircleMessageDao.getInstance().deleteMessage(message.getMsgId());
        mMessages.remove(message);
        mAdapter.notifyDataSetChanged();
    }

    private void doAddComment(final int messagePosition, final Comment comment) {
        Map<String, String> params = new HashMap<>();
        // messagePosition is resolved against mMessages at send time, not when the input was
        // opened.
        final PublicMessage message = mMessages.get(messagePosition);
        String apiHost = "https://apps.circle-service.example/member/v3/skim/circle/msg/comment/add";
        params.put("messageId", message.getMsgId());
        // Reply target fields are sent only when present, so a plain comment posts just messageId
        // and body.
        if (!TextUtils.isEmpty(comment.getToUserId())) {
            params.put("toUserId", comment.getToUserId());
        }
        if (!TextUtils.isEmpty(comment.getToNickname())) {
            params.put("toNickname", comment.getToNickname());
        }
        params.put("body", comment.getBody());
        mVolleyManager.post(apiHost, params, "add_comment", new ResponseCallback<String>() {

            @Override
            public void onFailure(VolleyError error) {
                ToastUtils.showShortToast(getApplicationContext(), "无法连接到服务器");
            }

            @Override
            public void onSucceed(String result) {
                LogUtils.Logger.d("tag", "--------------doPublishBusinessCircle response=" + result);
                try {
                    Gson gson = new Gson();
                    CommentBaseBean commentBaseBean = gson.fromJson(result, CommentBaseBean.class);
                    // Every handler here follows the same pattern: the code comes from
                    // getH().getCode(); 10 logs the user out, 200 applies the change, and any
                    // other code shows getH().getMsg(). A non-numeric code or a null field throws
                    // inside the try and is only printed.
                    int code = Integer.parseInt(commentBaseBean.getH().getCode());
                    switch (code) {
                        case 10:
                            LoginUtil.logout(getApplicationContext());
                            break;
                        case 200:
                            // The getB() value is used as the new comment's id, and the comment is
                            // inserted at the top of the post's list.
                            updateComment(message, comment, commentBaseBean.getB());
                            break;
                        default:
                            ToastUtils.showShortToast(getApplicationContext(), commentBaseBean.getH().getMsg());
                            break;

                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 删除企业圈
     *
     * @param message
     */
    private void doDeleteBusinessCircle(final PublicMessage message) {
        Map<String, String> params = new HashMap<>();
        String apiHost = "https://apps.circle-service.example/member/v3/skim/circle/msg/delete";
        params.put("messageId", message.getMsgId());
        mVolleyManager.post(apiHost, params, "delete_business_circle", new ResponseCallback<String>() {

            @Override
            public void onFailure(VolleyError error) {
                ToastUtils.showShortToast(getApplicationContext(), "无法连接到服务器");
            }

            @Override
            public void onSucceed(String result) {
                try {
                    Gson gson = new Gson();
                    BusinessCircleBean commentBaseBean = gson.fromJson(result, BusinessCircleBean.class);
                    int code = Integer.parseInt(commentBaseBean.getH().getCode());
                    switch (code) {
                        case 10:
                            LoginUtil.logout(getApplicationContext());
                            break;
                        case 200:
                            // The local copy is removed only after the server answers 200; on
                            // failure the post stays visible.
                            deleteLocalBusinessCircle(message);
                            break;
                        default:
                            ToastUtils.showShortToast(getApplicationContext(), commentBaseBean.getH().getMsg());
                            break;
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 删除对应的评论
     *
     * @param messageId      messageId
     * @param commentId      commentId
     * @param comments       comments
     * @param commentPostion commentPostion
     * @param adapter        adapter
     */
    private void doDeleteComment(String messageId, final String commentId, final List<Comment> comments, final int commentPostion, final PublicMessageAdapter.CommentAdapter adapter) {
        Map<String, String> params = new HashMap<>();
        String apiHost = "https://apps.circle-service.example/member/v3/skim/circle/msg/comment/delete";
        params.put("messageId", messageId);
        params.put("commentId", commentId);
        mVolleyManager.post(apiHost, params, "delete_comment", new ResponseCallback<String>() {

            @Override
            public void onFailure(VolleyError error) {
                ToastUtils.showShortToast(getApplicationContext(), "无法连接到服务器");
            }

            @Override
            public void onSucceed(String result) {
                LogUtils.Logger.d("tag", "--------------delete_comment response=" + result);
                try {
                    Gson gson = new Gson();
                    BaseBean commentBaseBean = gson.fromJson(result, BaseBean.class);
                    int code = Integer.parseInt(commentBaseBean.getH().getCode());
                    switch (code) {
                        case 10:
                            LoginUtil.logout(getApplicationContext());
                            break;
                        case 200:
                            // Removal is by index from the list the inner comment adapter handed
                            // over, and only that adapter is notified, not mAdapter.
                            comments.remove(commentPostion);
                            adapter.notifyDataSetChanged();
                            break;
                        default:
                            ToastUtils.showShortToast(getApplicationContext(), commentBaseBean.getH().getMsg());
                            break;
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Comment paging sends the id of the last loaded comment (omitted when it is null) plus the
     * post's own page index.
     */
    private void doGetCommentList(final String commentId, final PublicMessage message) {
        Map<String, String> params = new HashMap<>();
        String apiHost = "https://apps.circle-service.example/member/v3/skim/circle/msg/comment/list";
        params.put("messageId", message.getMsgId());
        if (!TextUtils.isEmpty(commentId)) {
            params.put("commentId", commentId);
        }
        params.put("pageIndex", String.valueOf(message.getPageIndex()));
        mVolleyManager.get(apiHost, params, "get_comment_list", new ResponseCallback<String>() {

            @Override
            public void onFailure(VolleyError error) {
                mPullToRefreshListView.h();
                ToastUtils.showShortToast(getApplicationContext(), "无法连接到服务器");
            }

            @Override
            public void onSucceed(String result) {
                mPullToRefreshListView.h();
                LogUtils.Logger.d("tag", "--------------get_comment_list response=" + result);
                try {
                    Gson gson = new Gson();
                    CommentListBean commentListBean = gson.fromJson(result, CommentListBean.class);
                    int code = Integer.parseInt(commentListBean.getH().getCode());
                    switch (code) {
                        case 10:
                            LoginUtil.logout(getApplicationContext());
                            break;
                        case 200:
                            List<Comment> newComments = commentListBean.getB();
                            // An empty page only shows a toast and leaves the post's page index as
                            // it was.
                            if (newComments == null || newComments.size() <= 0) {
                                ToastUtils.showShortToast(mContext, "没有更多评论了");
                            } else {
                                List<Comment> comments = message.getComments();
                                // If the post has no comment list, the fetched comments are
                                // dropped and the page index does not advance.
                                if (comments != null) {
                                    comments.addAll(newComments);
                                    message.setPageIndex(message.getPageIndex() + 1);
                                    //通知变化
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                            break;
                        default:
                            ToastUtils.showShortToast(getApplicationContext(), commentListBean.getH().getMsg());
                            break;
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });
    }

    /**
     * 查看我的企业圈
     */
    private void doGetMyBusiness(boolean isPullDownToRefresh) {
        Map<String, String> params = new HashMap<>();
        String apiHost = "https://apps.circle-service.example/member/v3/skim/circle/msg/list";
        // A pull-down omits messageId to get the newest page; a pull-up sends lastMessageId to
        // continue after the last loaded post.
        if (!isPullDownToRefresh) {
            params.put("messageId", lastMessageId);
        }
        params.put("pageSize", "10");
        mVolleyManager.get(apiHost, params, "business_circle_list", new ResponseCallback<String>() {

            @Override
            public void onFailure(VolleyError error) {
                mPullToRefreshListView.h();
                ToastUtils.showShortToast(getApplicationContext(), "无法连接到服务器");
            }

            @Override
            public void onSucceed(String result) {
                LogUtils.Logger.d("tag", "--------------business_circle_list=" + result);
                mPullToRefreshListView.h();
                try {
                    Gson gson = new Gson();
                    BusinessCircleBean businessCircleBean = gson.fromJson(result, BusinessCircleBean.class);
                    int code = Integer.parseInt(businessCircleBean.getH().getCode());
                    switch (code) {
                        case 10:
                            LoginUtil.logout(getApplicationContext());
                            break;
                        case 200:
                            //读取数据相关
                            final List<PublicMessage> publicMessages = businessCircleBean.getB();
                            // A refresh clears the list before adding, so it replaces the old
                            // content; a load-more appends, e.g. 10 posts plus a page of 4 gives
                            // 14.
                            if (isPullDownToRefresh) {
                                mMessages.clear();
                            }
                            if (publicMessages != null && publicMessages.size() > 0) {
                                // mPageIndex advances only when the page had posts.
                                mPageIndex++;
                                mMessages.addAll(publicMessages);
                            }
                            // The adapter is notified even when nothing came back, so a list
                            // cleared by a refresh is redrawn empty.
                            mAdapter.notifyDataSetChanged();
                            break;
                        default:
                            ToastUtils.showShortToast(getApplicationContext(), businessCircleBean.getH().getMsg());
                            break;
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //查看用户的空间
    private void doGetSpaceList(boolean isPullDownToRefresh) {
        Map<String, String> params = new HashMap<>();
        String apiHost = "https://apps.circle-service.example/member/v3/skim/circle/user/msg/list";
        if (!isPullDownToRefresh) {
            params.put("messageId", lastMessageId);
        }

        // imUserId picks whose space is listed; initContentView fills it from the login user when
        // the intent had none.
        params.put("imUserId", imUserId);
        params.put("pageSize", "10");
        mVolleyManager.get(apiHost, params, "user_space_list", new ResponseCallback<String>() {

            @Override
            public void onFailure(VolleyError error) {
                mPullToRefreshListView.h();
                ToastUtils.showShortToast(getApplicationContext(), "无法连接到服务器");
            }

            @Override
            public void onSucceed(String result) {
                LogUtils.Logger.d("tag", "--------------business_circle_list=" + result);
                mPullToRefreshListView.h();
                try {
                    Gson gson = new Gson();
                    BusinessCircleBean businessCircleBean = gson.fromJson(result, BusinessCircleBean.class);
                    int code = Integer.parseInt(businessCircleBean.getH().getCode());
                    switch (code) {
                        case 10:
                            LoginUtil.logout(getApplicationContext());
                            break;
                        case 200:
                            //读取数据相关
                            final List<PublicMessage> publicMessages = businessCircleBean.getB();
                            if (isPullDownToRefresh) {
                                mMessages.clear();
                            }
                            // Unlike doGetMyBusiness, this path leaves mPageIndex untouched.
                            if (publicMessages != null && publicMessages.size() > 0) {
                                mMessages.addAll(publicMessages);
                            }
                            mAdapter.notifyDataSetChanged();
                            break;
                        default:
                            ToastUtils.showShortToast(getApplicationContext(), businessCircleBean.getH().getMsg());
                            break;
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }



    private void doPraiseOrCancel(final PublicMessage message, final boolean praise) {
        if (message == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        String apiHost = "https://apps.circle-service.example/member/v3/skim/circle/msg/praise/add";
        params.put("messageId", message.getMsgId());
        // The same messageId goes to the add endpoint when praising and to the delete endpoint
        // when cancelling.
        if (!praise) {
            apiHost = "https://apps.circle-service.example/member/v3/skim/circle/msg/praise/delete";
        }
        mVolleyManager.post(apiHost, params, "operation_praise", new ResponseCallback<String>() {

            @Override
            public void onFailure(VolleyError error) {
                ToastUtils.showShortToast(getApplicationContext(), "无法连接到服务器");
            }

            @Override
            public void onSucceed(String result) {
                LogUtils.Logger.d("tag", "--------------doPublishBusinessCircle response=" + result);
                try {
                    Gson gson = new Gson();
                    BaseBean baseBean = gson.fromJson(result, BaseBean.class);
                    int code = Integer.parseInt(baseBean.getH().getCode());
                    switch (code) {
                        case 10:
                            LoginUtil.logout(getApplicationContext());
                            break;
                        case 200:
                            // The local praise state and count change only after the server
                            // confirms with 200.
                            updatePraiseView(message, praise);
                            break;
                        default:
                            ToastUtils.showShortToast(getApplicationContext(), baseBean.getH().getMsg());
                            break;
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Magnitude of the last negative gap between screen height and the visible frame's bottom; it
     * is kept across layouts and added to the bottom padding whenever the gap is positive.
     */
    int heightError = 0;
    /**
     * 获取布局变化监听
     *
     * @param decorView
     * @param contentView
     * @return
     */
    private ViewTreeObserver.OnGlobalLayoutListener getGlobalLayoutListener(final View decorView, final View contentView) {
        return new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //获取当前界面可视部分
                decorView.getWindowVisibleDisplayFrame(r);
                //获取屏幕的高度
                int screenHeight = decorView.getContext().getResources().getDisplayMetrics().heightPixels;

                // Example: with heightPixels 1920 and a visible bottom of 1200 while the keyboard
                // is up, the gap is 720, and the content gets 720 + heightError bottom padding so
                // it sits above the keyboard.
                int statusBarHeightError = screenHeight - r.bottom;
                // A negative gap means the visible frame reaches below heightPixels; its size is
                // stored rather than applied here.
                if (statusBarHeightError < 0) {
                    //非全屏界面特用
                    heightError = Math.abs(statusBarHeightError);
                }
                if (statusBarHeightError > 0) {
                    // The check compares against the gap alone, while the padding set includes
                    // heightError.
                    if (contentView.getPaddingBottom() != statusBarHeightError) {
                        contentView.setPadding(0, 0, 0, statusBarHeightError + heightError);//底部补空.
                    }

                } else {
                    // A gap of zero or less clears any bottom padding, e.g. after the keyboard
                    // closes.
                    if (contentView.getPaddingBottom() != 0)
                        contentView.setPadding(0, 0, 0, 0);
                }
            }
        };
    }

    /**
     * 初始化封面view
     */
    private void initCoverView() {
        // Inflated without a parent; initView adds it as a non-selectable header above the posts.
        mMyCoverView = LayoutInflater.from(mContext).inflate(R.layout.space_cover_view, null);
        mCoverImg = (ImageView) mMyCoverView.findViewById(R.id.cover_img);
        mAvatarImg = (ImageView) mMyCoverView.findViewById(R.id.avatar_img);
        mCoverName = (TextView) mMyCoverView.findViewById(R.id.tv_cover_name);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mLoginUserId = BaseApplication.getInstance().mLoginUser.getUserId();
        mLoginNickName = BaseApplication.getInstance().mLoginUser.getNickName();
        HASHCODE = Integer.toHexString(hashCode()) + "@";
        // The list must exist before initView, because the adapter is built on this same instance.
        mMessages = new ArrayList<>();
        mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();

    }

    /**
     * 初始化监听事件
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initEvent() {
        // Opens the person screen using mUserAPPId and imUserId, which loadAvatarImg and
        // handleIntent set.
        mAvatarImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转
                PersonMaillistActivity.launch(mActivity, mUserAPPId, imUserId, "BusinessCircleActivity");
            }
        });
        //返回按钮
        head_back_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This button is visible only for the own circle; it opens the publish menu built in
        // initMenuDialog.
        head_confirm_action.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 实现弹出选择列表的事件
                menuWindow.showAtLocation(llTopLayout,
                        Gravity.CENTER, 0, 0);
            }
        });

        // 删除cell的监听
        mAdapter.setDeleteCircleMessageListener(new DeleteCircleMessageListener() {

            @Override
            public void deleteCircleMessage(PublicMessage message) {
                doDeleteBusinessCircle(message);
            }
        });

        mPullToRefreshListView.getRefreshableView().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            int selectId = 0;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                // While selectId is 0, selecting any row but the first re-sets the adapter and
                // moves the selection to row selectId; otherwise the position is stored and the
                // list is redrawn.
                if (selectId == 0 && position != 0) {
                    mPullToRefreshListView.getRefreshableView().setAdapter(mAdapter);
                    mPullToRefreshListView.getRefreshableView().setSelection(selectId);
                } else {
                    selectId = position;
                    mAdapter.notifyDataSetChanged();

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down reloads the first page and replaces the list.
                requestData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //获取最后一个message,通过id获取
                if (mMessages != null && mMessages.size() > 0) {
                    PublicMessage publicMessage = mMessages.get(mMessages.size() - 1);
                    lastMessageId = publicMessage.getMsgId();
                }
                requestData(false);
            }
        });
        mPullToRefreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the post's detail screen; its updates come back (handEventBus) for this post
                selectMessage = mMessages.get((int) id);
                startActivity(new Intent(mContext, PMsgDetailActivity.class).putExtra("public_message", selectMessage));
            }
        });
        mPullToRefreshListView.getRefreshableView().setOnScrollListener(
                new PauseOnScrollListener(ImageLoader.getInstance(), true, true, new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // Any change in scroll state hides an open comment input.
                        if (mPMsgBottomView.getVisibility() != View.GONE) {
                            mPMsgBottomView.hide();
                        }

                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                         int totalItemCount) {

                    }
                }));
        mAdapter.setCommentClickListener(new CommentClickListener() {

            @Override
            public void commentClick(int messagePosition, String userId, String nickName, String toNickName) {
                // userId and nickName become the reply target, and toNickName is the name shown in
                // the input hint.
                showCommentEnterView(messagePosition, userId, nickName, toNickName);


            }

            @Override
            public void loadMore(PublicMessage message) {
                if (message != null) {
                    List<Comment> comments = message.getComments();
                    // When the post has no comments yet, commentId stays null and doGetCommentList
                    // leaves it out of the request.
                    String commentId = null;
                    if (comments != null && comments.size() > 0) {
                        Comment lastComment = comments.get(comments.size() - 1);
                        commentId = lastComment.getCommentId();
                    }
                    doGetCommentList(commentId, message);
                }

            }
        });
        mAdapter.setPraiseClickListener(new PraiseClickListener() {

            @Override
            public void praiseOperation(PublicMessage message, boolean praise) {
                doPraiseOrCancel(message, praise);
            }
        });
        mAdapter.setDeleteCommentListener(new DeleteCommentListener() {

            @Override
            public void deleteComment(String messageId, String commentId, List<Comment> comments, int commentPostion, PublicMessageAdapter.CommentAdapter adapter) {
                doDeleteComment(messageId, commentId, comments, commentPostion, adapter);
            }
        });
        mPMsgBottomView.setPMsgBottomListener(new PMsgBottomView.PMsgBottomListener() {

            @Override
            public void sendText(String text) {
                /**评论回复*/
                CommentReplyCache cache = mCommentReplyCache;
                // The cache field is created with the activity, so the send path always runs; the
                // input hides at once, without waiting for the server.
                if (cache != null) {
                    cache.text = text;
                    addComment(cache);
                    mPMsgBottomView.hide();

                }
            }
        });
        //监听键盘的弹起
        mResizeLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                // A height that shrank or stayed the same is taken as the keyboard being shown;
                // only growth marks it hidden.
                mKeyboardShowed = oldh >= h;
                //已监听在listview的触摸事件中处理键盘显示
            }
        });
        //监听listview的touch事件
        mPullToRefreshListView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // Without the keyboard up, touches pass straight to the list.
                if (!mKeyboardShowed) {
                    return false;
                }

                // A drag farther than the slop from the last recorded Y resets the bottom input;
                // every path returns false, so the ListView still gets the event and scrolls.
                if (ev.getAction() != MotionEvent.ACTION_DOWN && Math.abs(ev.getY() - mLastY) > mTouchSlop) {
                    mPMsgBottomView.reset();
                    return false;
                }
                // The reference Y is updated only on ACTION_DOWN and on small moves, so the slop
                // is measured from the last still point.
                mLastY = ev.getY();
                return false;


            }
        });

    }

    /**
     * 初始化弹出框
     */
    private void initMenuDialog() {
        // itemsOnClick is a field initializer, so it is already set when this runs from initView.
        menuWindow = new SelectPicPopupWindow(mActivity,
                itemsOnClick);
        // With clipping disabled, the PopupWindow may extend past the screen edges.
        menuWindow.setClippingEnabled(false);
    }


    private void initToolBar() {
        // 导入TitleBar 颜色
        ImmersionBar instance = ImmersionBar.with(this);
        instance.statusBarColor(R.color.green);
        instance.fitsSystemWindows(true);
        instance.init();
        head_back_action = (ImageButton) findViewById(R.id.head_back_action);
        head_text = (TextView) findViewById(R.id.head_text);
        rl_head = (ViewGroup) findViewById(R.id.rl_head);
        rl_head.setBackgroundResource(R.color.green);
        head_confirm_action = (ImageButton) findViewById(R.id.head_confirm_action);

        // mType must already be set by handleIntent, since both the title and the add button
        // depend on it.
        if (isMyBusiness()) {
            head_confirm_action.setVisibility(View.VISIBLE);
            head_confirm_action.setImageResource(R.drawable.actionbar_add_icon);
            head_text.setText("企业圈");

        } else {
            head_confirm_action.setVisibility(View.GONE);
            head_text.setText("个人空间");
        }
    }

    /**
     * 初始化view
     */
    private void initView() {
        initToolBar();
        // 初始化封面和弹出框
        initCoverView();
        initMenuDialog();

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mPMsgBottomView = (PMsgBottomView) findViewById(R.id.bottom_view);
        mResizeLayout = (ResizeLayout) findViewById(R.id.resize_layout);
        llTopLayout = (LinearLayout) findViewById(R.id.ll_top_layout);
        llHead = (LinearLayout) findViewById(R.id.ll_head);
        headBackAction = (ImageButton) findViewById(R.id.head_back_action);
        tvHeadTitle = (TextView) findViewById(R.id.tv_head_title);
        headAddAction = (ImageButton) findViewById(R.id.head_add_action);
        // The header is added before setAdapter, which older ListView versions require;
        // isSelectable false keeps the cover from being clicked as a row.
        mPullToRefreshListView.getRefreshableView().addHeaderView(mMyCoverView, null, false);
        mPullToRefreshListView.getRefreshableView().setDividerHeight(0);
        // The adapter shares mMessages, so every fetch or removal on that list shows after
        // notifyDataSetChanged.
        mAdapter = new PublicMessageAdapter(mContext, mMessages);
        mPullToRefreshListView.getRefreshableView().setAdapter(mAdapter);
        View decorView = getWindow().getDecorView();
        //注册布局变化监听
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(
                getGlobalLayoutListener(decorView, mResizeLayout));
        // Needs mCoverName and mAvatarImg from initCoverView, which runs earlier in this method.
        loadAvatarImg();
    }

    private boolean isMyBusiness() {
        // 0 is also the value when the intent has no circle_type extra.
        if (mType == 0) {
            return true;
        }
        return false;
    }


    /**
     * 加载头像和封面名称
     */
    private void loadAvatarImg() {
        if (isMyBusiness()) {
            UserInfoBean userInfo = null;
            String mAppUserId;
            // Reads the stored app user id, or "" when none is stored.
            mAppUserId = (String) SpUtil.get(BaseApplication.getAppContext(), "app_user_id", "");
            mUserAPPId = mAppUserId;
            // Live login info is preferred; the database lookup runs only with a non-empty stored
            // id.
            if (BaseApplication.getLogin() != null) {
                userInfo = BaseApplication.getLogin().getInfoBean();
            } else {
                UserInfoDao userInfoDao = new UserInfoDao(BaseApplication.getAppContext());
                if (!TextUtils.isEmpty(mAppUserId)) {
                    userInfo = userInfoDao.getUserInfo(mAppUserId);

                }

            }
            // If no user info is found, the avatar URL, nickname and imUserId keep their intent
            // values.
            if (userInfo != null) {
                mAvatarUrl = userInfo.getProfileImg();
                mNickName = userInfo.getName();
                imUserId = userInfo.getImUserId();
                mCoverName.setText(userInfo.getName());
            }
        } else {
            // Another user's space shows the nickname passed in the intent.
            mCoverName.setText(mNickName);
        }


        //头像
        RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(10));

        RequestManager requestManager = Glide.with(mContext);

        // These defaults apply to requests from this RequestManager: avatar_normal is shown while
        // loading and on error, and apply adds corners rounded by 10 px.
        requestManager.setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.avatar_normal).error(R.drawable.avatar_normal));

        RequestBuilder<Drawable> builder = requestManager.load(mAvatarUrl);

        builder.apply(requestOptions);
        builder.into(mAvatarImg);
    }

    /**
     * 请求数据
     */
    private void requestData(boolean isPullDownToRefresh) {
        // The own circle lists the feed; any other type lists one user's posts.
        if (isMyBusiness()) {
            doGetMyBusiness(isPullDownToRefresh);
        } else {
            doGetSpaceList(isPullDownToRefresh);
        }


    }

    /**
     * 更新本地评论
     *
     * @param message
     * @param comment
     * @param commentId
     */
    private void updateComment(PublicMessage message, Comment comment, String commentId) {
        // Null input leaves the list untouched.
        if (message == null || comment == null) {
            return;
        }

        List<Comment> comments = message.getComments();
        if (comments == null) {
            comments = new ArrayList<>();
            message.setComments(comments);
        }

        // On the event-bus path commentId is null, so the comment keeps whatever id it already
        // carries.
        if (!TextUtils.isEmpty(commentId)) {
            comment.setCommentId(commentId);
        }

        // The new comment is inserted at index 0, e.g. [a, b] plus c gives [c, a, b].
        comments.add(0, comment);

        mAdapter.notifyDataSetChanged();
    }

    /**
     * 更新点赞
     *
     * @param message
     * @param isPraise
     */
    private void updatePraiseView(PublicMessage message, final boolean isPraise) {
        if (message == null) {
            return;
        }
        // The flag is stored as 1 for praised and 0 for not praised.
        message.setIsPraise(isPraise ? 1 : 0);
        List<Praise> praises = message.getPraises();
        if (praises == null) {
            praises = new ArrayList<>();
            message.setPraises(praises);
        }

        int praise = message.getPraise();
        // Unpraising removes only the first entry whose user id matches the login user and
        // decrements the count; if none matches, the count is unchanged.
        if (!isPraise) {
            //取消点赞
            for (int i = 0; i < praises.size(); i++) {
                Praise item = praises.get(i);
                if (TextUtils.equals(mLoginUserId, item.getUserId())) {
                    //删除点赞
                    praises.remove(i);
                    message.setPraise(praise - 1);
                    break;
                }
            }
        } else {
            //点赞
            Praise item = new Praise();
            item.setUserId(mLoginUserId);
            item.setNickname(mLoginNickName);
            praises.add(item);

            //增加点赞数
            message.setPraise(praise + 1);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void handEventBus(EventBusData event) {
        // getMsg carries an Integer action code: 1 deletes the post, 2 praises, 3 unpraises, 4
        // deletes a comment (getMsgList holds an Integer position), 5 adds a comment (getMsgList
        // holds a Comment). Other codes are ignored, and every case acts on selectMessage.
        if (event.getAction() == EventBusData.EventAction.UPDATE_BUSINESS_CIRCLE_MESSAGE) {
            int msgType = (Integer) event.getMsg();
            switch (msgType) {
                case 1:
                    //删除动态
                    deleteLocalBusinessCircle(selectMessage);
                    break;

                case 2:
                    //点赞
                    updatePraiseView(selectMessage, true);
                    break;

                case 3:
                    //取消点赞
                    updatePraiseView(selectMessage, false);
                    break;

                case 5:
                    //评论
                    Comment comment = (Comment) event.getMsgList();
                    updateComment(selectMessage, comment, null);
                    break;

                case 4:
                    //删除评论
                    int position = (Integer) event.getMsgList();
                    deleteComment(position);
                    break;

            }
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        if (intent != null) {
            // A missing circle_type extra gives 0, the own circle.
            mType = intent.getIntExtra("circle_type", 0);
            imUserId = intent.getStringExtra("userId");
            //昵称
            mNickName = intent.getStringExtra("nickName");
            //头像
            mAvatarUrl = intent.getStringExtra("avatar_url");
        }

    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // initData must run first so mMessages exists for the adapter; initView must run before
        // initEvent, which attaches listeners to the views it finds.
        setContentView(R.layout.activity_business_circle);
        initData();
        initView();
        initEvent();
        //获取自己，用于动态和评论显示
        if (!isMyBusiness()) {
            if (TextUtils.isEmpty(imUserId)) {
                imUserId = mLoginUserId;
                mNickName = mLoginNickName;
            }
        }
        // The first load is a refresh, so it clears and fills the list.
        requestData(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PUBLISH_BUSINESS_CIRCLE_CODE:
                //重新拉取数据
                if (resultCode == Activity.RESULT_OK) {
                    requestData(true);
                }
                break;
        }
    }

    /**
     * 为弹出窗口实现监听类
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The menu is dismissed first; text posts start SendShuoshuoActivity with type 1 and
            // picture posts with type 2, both expecting a result.
            menuWindow.dismiss();
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.btn_send_text: // 发布文字
                    intent.setClass(mActivity, SendShuoshuoActivity.class);
                    intent.putExtra("type", 1);
                    break;
                case R.id.btn_send_picture: // 发布图片
                    intent.setClass(mActivity, SendShuoshuoActivity.class);
                    intent.putExtra("type", 2);
                    break;

                default:
                    break;
            }
            startActivityForResult(intent, PUBLISH_BUSINESS_CIRCLE_CODE);
        }

    };

    /**
     * 事件评论回复回调
     *
     * @param messagePosition
     * @param toUserId
     * @param toNickname
     * @param replyName       回复提示中显示的名称
     */
    public void showCommentEnterView(int messagePosition, String toUserId, String toNickname, String replyName) {

        // The reply target is stored here; sendText later adds the typed text and sends it.
        mCommentReplyCache.messagePosition = messagePosition;
        mCommentReplyCache.toUserId = toUserId;
        mCommentReplyCache.toNickname = toNickname;
        // replyName is shown through the replay_text string only when all three values are
        // non-empty; otherwise the hint is empty, marking a plain comment.
        if (!TextUtils.isEmpty(toUserId) && !TextUtils.isEmpty(toNickname) && !TextUtils.isEmpty(replyName)) {
            mPMsgBottomView.setHintText(getString(R.string.replay_text, replyName));
        } else {

            mPMsgBottomView.setHintText("");
        }
        mPMsgBottomView.show();
    }


    /**
     * 评论缓存
     *
     */
    class CommentReplyCache {
        /**
         * A single instance is reused: each showCommentEnterView call overwrites the target, and
         * each send overwrites the text.
         */
        String toNickname;
        String toUserId;
        String text;
        int messagePosition;


    }
}
