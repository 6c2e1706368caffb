/*
 * Shows one circle post, taken from the launching intent, as a single-item list and lets the user
 * comment, reply, praise or un-praise, delete comments, delete the post and page in more comments.
 * Adapter callbacks registered in initEvent route each action to a do* method that sends a request
 * through mVolleyManager. Each success handler parses the JSON reply and treats code 200 as
 * success, code 10 as a reason to log out and any other code as a message to toast. On success the
 * local PublicMessage is changed in place, the adapter is refreshed and an
 * UPDATE_BUSINESS_CIRCLE_MESSAGE event is posted on the default EventBus. Comment input goes
 * through the shared mCommentReplyCache: a comment tap fills in the target, and the bottom view's
 * send adds the text and submits it.
 */
package com.albetia.youguang.im.ui.circle;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.gyf.barlibrary.ImmersionBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.activity.BaseActivity;
import com.albetia.youguang.im.adapter.PublicMessageAdapter;
import com.albetia.youguang.im.model.circle.BusinessCircleBean;
import com.albetia.youguang.im.model.circle.Comment;
import com.albetia.youguang.im.model.circle.CommentBaseBean;
import com.albetia.youguang.im.model.circle.CommentListBean;
import com.albetia.youguang.im.model.circle.Praise;
import com.albetia.youguang.im.model.circle.PublicMessage;
import com.albetia.youguang.im.view.PMsgBottomView;
import com.albetia.youguang.im.view.ResizeLayout;
import com.albetia.youguang.model.BaseBean;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.util.LogUtils;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * mMessages holds at most the one intent message, and the message positions the adapter reports
 * back index into it.
 */
public class PMsgDetailActivity extends BaseActivity {

    private PullToRefreshListView mPullToRefreshListView;
    private PublicMessageAdapter  mAdapter;
    private List<PublicMessage> mMessages;
    private PublicMessage mPublicMessage;
    private ResizeLayout mResizeLayout;
    private PMsgBottomView mPMsgBottomView;
    private int mTouchSlop;
    /**
     * Set by the resize listener: true when the resize layout's height did not grow (oldh >= h);
     * it gates the list touch listener.
     */
    private boolean mKeyboardShowed = false;
    /**
     * Y of the last touch event the list touch listener recorded, used as the origin for measuring
     * drag distance.
     */
    private float mLastY;
    private String mLoginUserId;
    private String mLoginNickName;
    private ViewGroup rl_head;
    private ImageButton head_back_action;
    private TextView head_text;
    /**
     * How far the visible frame bottom last overshot the screen height; it is kept across layout
     * passes and added to the keyboard padding.
     */
    int heightError = 0;


    @Override
    protected void handleIntent(Intent intent) {
        if (null != intent) {
            // Without this extra mPublicMessage stays null, the list starts empty and comment
            // paging returns early.
            mPublicMessage = (PublicMessage) intent.getSerializableExtra("public_message");
        }
    }

    @Override
    protected void handEventBus(EventBusData eventBusData) {

    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // Order matters: initData builds mMessages before initAdapter hands it to the adapter, and
        // initView finds the views that initEvent attaches listeners to.
        setContentView(R.layout.activity_pmsg_detail);
        initData();
        initView();
        initAdapter();
        initEvent();
    }

    private void initData(){
        // The login user's id and nickname are read once; they stamp new comments and praises and
        // pick out the user's own praise to remove on cancel.
        mLoginUserId = BaseApplication.getInstance().mLoginUser.getUserId();
        mLoginNickName = BaseApplication.getInstance().mLoginUser.getNickName();
        mMessages = new ArrayList<>();
        if (null != mPublicMessage){
            // The single message sits at position 0, the index doAddComment later reads back from
            // mMessages.
            mMessages.add(mPublicMessage);
        }
    }

    private void initToolBar() {
        ImmersionBar.with(this).statusBarColor(R.color.green).fitsSystemWindows(true).init();
        head_back_action = (ImageButton) findViewById(R.id.head_back_action);
        head_text = (TextView) findViewById(R.id.head_text);
        rl_head = (ViewGroup) findViewById(R.id.rl_head);
        rl_head.setBackgroundResource(R.color.green);
        head_text.setText("动态详情");
    }

    private void initView(){
        initToolBar();
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mPMsgBottomView = (PMsgBottomView) findViewById(R.id.bottom_view);
        mResizeLayout = (ResizeLayout) findViewById(R.id.resize_layout);
        final View decorView = getWindow().getDecorView();
        final View contentView = mResizeLayout;
        // Runs on every global layout pass of the window to adjust the resize layout's bottom
        // padding for the keyboard.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(getGlobalLayoutListener(decorView, contentView));
    }

    /**
     * Builds the comment from the login user plus the cached reply target and text; for a plain
     * comment the target fields are empty, and doAddComment then leaves them out of the request.
     */
    private void addComment(CommentReplyCache cache) {
        Comment comment = new Comment();
        comment.setUserId(mLoginUserId);
        comment.setNickName(mLoginNickName);
        comment.setToUserId(cache.toUserId);
        comment.setToNickname(cache.toNickname);
        comment.setBody(cache.text);
        doAddComment(cache.messagePosition, comment);
    }

    private void initAdapter() {
        mAdapter = new PublicMessageAdapter(mContext, mMessages);
        mAdapter.showDividerLine(false);
        // The adapter goes on the inner ListView that PullToRefreshListView wraps.
        ListView listView = mPullToRefreshListView.getRefreshableView();
        listView.setAdapter(mAdapter);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initEvent() {
        head_back_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Each adapter callback only forwards to the matching request method below; the network
        // call and the local updates happen there.
        mAdapter.setDeleteCircleMessageListener(new DeleteCircleMessageListener() {
            @Override
            public void deleteCircleMessage(PublicMessage message) {
                doDeleteBusinessCircle(message);
            }
        });
        mAdapter.setCommentClickListener(new CommentClickListener() {
            @Override
            public void commentClick(int messagePosition, String toUserId, String toNickname, String replyName) {
                showCommentEnterView(messagePosition, toUserId, toNickname, replyName);
            }

            @Override
            public void loadMore(PublicMessage message) {

            }
        });
        mAdapter.setPraiseClickListener(new PraiseClickListener() {
            @Override
            public void praiseOperation(PublicMessage message, boolean state) {
                doPraiseOrCancel(message, state);
            }
        });
        mAdapter.setDeleteCommentListener(new DeleteCommentListener() {
            @Override
            public void deleteComment(String messageId, String commentId, List<Comment> comments, int commentPosition, PublicMessageAdapter.CommentAdapter mAdapter) {
                doDeleteComment(messageId, commentId, comments, commentPosition, mAdapter);
            }
        });
        mPMsgBottomView.setPMsgBottomListener(new PMsgBottomView.PMsgBottomListener() {
            @Override
            public void sendText(String text) {
                // showCommentEnterView already put the reply target in the cache; the typed text
                // joins it there before addComment builds the request, and the bottom view is
                // hidden right away, before the server answers.
                if (null != mCommentReplyCache) {
                    mCommentReplyCache.text = text;
                    addComment(mCommentReplyCache);
                    mPMsgBottomView.hide();
                }
            }

        });
        mResizeLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                // A shrinking or unchanged height is taken as the keyboard being up; a taller
                // layout clears the flag.
                mKeyboardShowed = oldh >= h;
            }
        });
        ListView listView = mPullToRefreshListView.getRefreshableView();
        // While the keyboard is up, a vertical drag on the list calls reset on the bottom view;
        // the listener returns false every time, so the ListView still gets and scrolls with every
        // event.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!mKeyboardShowed) {
                    return false;
                }
                // For non-down events, travel beyond mTouchSlop from the last recorded Y resets
                // the bottom view and skips updating mLastY, while ACTION_DOWN and small moves
                // only record the new Y. For example, with mLastY 400 and a slop of 8, a move to
                // 410 resets, while 405 just moves mLastY to 405.
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    if (Math.abs(event.getY() - mLastY) > mTouchSlop) {
                        mPMsgBottomView.reset();
                        return false;
                    }
                }
                mLastY = event.getY();
                return false;
            }
        });
        // Pull-down does nothing; pull-up pages in more comments for the intent message.
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (null == mPublicMessage){
                    return;
                }
                // The id of the last comment currently held is the paging cursor; with no comments
                // it stays null and the request goes out without a commentId.
                String lastCommentId = null;
                List<Comment> comments = mPublicMessage.getComments();
                if (null != comments && comments.size() > 0){
                    lastCommentId = comments.get(comments.size() - 1).getCommentId();
                }
                doGetCommentList(lastCommentId);
            }
        });
    }

    // Pads the content view by the height the soft keyboard covers
    private ViewTreeObserver.OnGlobalLayoutListener getGlobalLayoutListener(final View decorView, final View contentView) {
        // The listener captures decorView and contentView and writes the activity's heightError
        // field, so that value carries over between layout passes.
        return new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                // Screen height minus the bottom of the visible frame: 1920 minus 1100 gives 820
                // pixels taken by the keyboard, while a frame bottom of 1980 gives -60, which
                // stores heightError 60 and clears the padding.
                int heightDiff = decorView.getContext().getResources().getDisplayMetrics().heightPixels - rect.bottom;
                if (heightDiff < 0) heightError = Math.abs(heightDiff);
                if (heightDiff > 0) {
                    // Padding is written only when the current bottom padding differs from
                    // heightDiff; the applied value adds the stored heightError, so 820 with an
                    // error of 60 becomes 880.
                    if (contentView.getPaddingBottom() != heightDiff) {
                        contentView.setPadding(0, 0, 0, heightDiff + heightError);
                    }
                } else {
                    // With no gap the padding drops back to 0, and the call is skipped when it is
                    // already 0.
                    if (contentView.getPaddingBottom() != 0) {
                        contentView.setPadding(0, 0, 0, 0);
                    }
                }
            }
        };
    }

    /**
     * Shared by showCommentEnterView, which fills the message position and reply target, and the
     * send handler, which adds the text; one instance is reused, so each new comment tap
     * overwrites the previous target.
     */
    CommentReplyCache mCommentReplyCache = new CommentReplyCache();

    /**
     * The reply hint appears only when target id, target nickname and reply name are all
     * non-empty; otherwise the hint is blank, which is the plain comment case.
     */
    public void showCommentEnterView(int messagePosition, String toUserId, String toNickname, String replyName) {
        mCommentReplyCache.messagePosition = messagePosition;
        mCommentReplyCache.toUserId = toUserId;
        mCommentReplyCache.toNickname = toNickname;
        if (TextUtils.isEmpty(toUserId) || TextUtils.isEmpty(toNickname) || TextUtils.isEmpty(replyName)) {
            mPMsgBottomView.setHintText("");
        } else {
            mPMsgBottomView.setHintText(getString(R.string.replay_text, replyName));
        }
        mPMsgBottomView.show();
    }

    /**
     * Mutable holder for one pending comment: the index into mMessages, the optional reply target
     * and the typed body.
     */
    class CommentReplyCache {
        int messagePosition;
        String toUserId;
        String toNickname;
        String text;
    }

    /**
     * Nothing is added locally before the server confirms; on code 200 the value returned in b
     * becomes the comment id, and a failed or unparsable reply leaves the comment list untouched.
     */
    private void doAddComment(final int messagePosition, final Comment comment) {
        Map<String, String> params = new HashMap<>();
        // The message is looked up once here and captured by the callback, which changes that
        // object in place.
        final PublicMessage message = mMessages.get(messagePosition);
        params.put("messageId", message.getMsgId());
        // Reply target fields are sent only when non-empty, so a plain comment posts just
        // messageId and body.
        if (!TextUtils.isEmpty(comment.getToUserId())){
            params.put("toUserId", comment.getToUserId());
        }
        if (!TextUtils.isEmpty(comment.getToNickname())){
            params.put("toNickname", comment.getToNickname());
        }
        params.put("body", comment.getBody());
        mVolleyManager.post("https://api.circle.example/member/v3/skim/circle/msg/comment/add", params, "add_comment", new ResponseCallback<String>() {
            @Override
            public void onFailure(VolleyError error) {
                // A network failure only shows a fixed toast and changes no local state; the other
                // request methods handle failure the same way.
                ToastUtils.showShortToast(getApplicationContext(), "无法连接到服务器");
            }

            @Override
            public void onSucceed(String response) {
                LogUtils.Logger.d("tag", "--------------doPublishBusinessCircle response=" + response);
                try {
                    CommentBaseBean baseBean = new Gson().fromJson(response, CommentBaseBean.class);
                    // The header code arrives as a string; a missing header or a non-numeric code
                    // throws, and the catch blocks below only print the stack trace, so the user
                    // sees nothing.
                    switch (Integer.parseInt(baseBean.getH().getCode())) {
                        case 200:
                            List<Comment> comments = message.getComments();
                            // A message with no comment list yet gets a new one attached before
                            // the insert.
                            if (null == comments){
                                comments = new ArrayList<>();
                                message.setComments(comments);
                            }
                            comment.setCommentId(baseBean.getB());
                            // The newest comment goes first, while paged comments are appended at
                            // the end.
                            comments.add(0, comment);
                            mAdapter.notifyDataSetChanged();
                            // Posts an update event tagged 5 that carries the new Comment object.
                            EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.UPDATE_BUSINESS_CIRCLE_MESSAGE, 5, comment));
                            break;
                        case 10:
                            LoginUtil.logout(getApplicationContext());
                            break;
                        default:
                            ToastUtils.showShortToast(getApplicationContext(), baseBean.getH().getMsg());
                            break;
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Deletes the whole post; on code 200 it posts an update event tagged 1 with no payload and
     * closes this screen.
     */
    private void doDeleteBusinessCircle(final PublicMessage message){
        Map<String, String> params = new HashMap<>();
        params.put("messageId", message.getMsgId());
        mVolleyManager.post("https://api.circle.example/member/v3/skim/circle/msg/delete", params, "delete_business_circle", new ResponseCallback<String>() {
            @Override
            public void onFailure(VolleyError error) {
                ToastUtils.showShortToast(getApplicationContext(), "无法连接到服务器");
            }

            @Override
            public void onSucceed(String response) {
                try {
                    BusinessCircleBean baseBean = new Gson().fromJson(response, BusinessCircleBean.class);
                    switch (Integer.parseInt(baseBean.getH().getCode())) {
                        case 200:
                            EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.UPDATE_BUSINESS_CIRCLE_MESSAGE, 1));
                            finish();
                            break;
                        case 10:
                            LoginUtil.logout(getApplicationContext());
                            break;
                        default:
                            ToastUtils.showShortToast(getApplicationContext(), baseBean.getH().getMsg());
                            break;
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches one page of comments after lastCommentId and appends them to mPublicMessage's list;
     * an empty or null page changes nothing.
     */
    private void doGetCommentList(String lastCommentId){
        if (null == mPublicMessage){
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("messageId", mPublicMessage.getMsgId());
        if (!TextUtils.isEmpty(lastCommentId)){
            params.put("commentId", lastCommentId);
        }
        mVolleyManager.get("https://api.circle.example/member/v3/skim/circle/msg/comment/list", params, "get_comment_list", new ResponseCallback<String>() {
            @Override
            public void onFailure(VolleyError error) {
                mPullToRefreshListView.h();
                ToastUtils.showShortToast(getApplicationContext(), "无法连接到服务器");
            }

            @Override
            public void onSucceed(String response) {
                mPullToRefreshListView.h();
                LogUtils.Logger.d("tag", "--------------get_comment_list response=" + response);
                try {
                    CommentListBean commentListBean = new Gson().fromJson(response, CommentListBean.class);
                    switch (Integer.parseInt(commentListBean.getH().getCode())) {
                        case 200:
                            List<Comment> list = commentListBean.getB();
                            if (null != list && list.size() > 0){
                                List<Comment> comments = mPublicMessage.getComments();
                                if (null == comments){
                                    comments = new ArrayList<>();
                                    mPublicMessage.setComments(comments);
                                }
                                // Appending keeps order, so the next pull-up uses the last of
                                // these as its cursor.
                                comments.addAll(list);
                                mAdapter.notifyDataSetChanged();
                            }
                            break;
                        case 10:
                            LoginUtil.logout(getApplicationContext());
                            break;
                        default:
                            ToastUtils.showShortToast(getApplicationContext(), commentListBean.getH().getMsg());
                            break;
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * state true sends the praise-add request and false the praise-delete request; the local
     * praise list and count change only after code 200.
     */
    private void doPraiseOrCancel(final PublicMessage message, final boolean state){
        if (null == message){
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("messageId", message.getMsgId());
        String url;
        if (state){
            url = "https://api.circle.example/member/v3/skim/circle/msg/praise/add";
        } else {
            url = "https://api.circle.example/member/v3/skim/circle/msg/praise/delete";
        }
        mVolleyManager.post(url, params, "operation_praise", new ResponseCallback<String>() {
            @Override
            public void onFailure(VolleyError error) {
                ToastUtils.showShortToast(getApplicationContext(), "无法连接到服务器");
            }

            @Override
            public void onSucceed(String response) {
                LogUtils.Logger.d("tag", "--------------doPublishBusinessCircle response=" + response);
                try {
                    BaseBean baseBean = new Gson().fromJson(response, BaseBean.class);
                    switch (Integer.parseInt(baseBean.getH().getCode())) {
                        case 200:
                            updatePraiseView(message, state);
                            // Add and remove post different event tags, 2 and 3, neither with a
                            // payload.
                            if (state){
                                EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.UPDATE_BUSINESS_CIRCLE_MESSAGE, 2));
                            } else {
                                EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.UPDATE_BUSINESS_CIRCLE_MESSAGE, 3));
                            }
                            break;
                        case 10:
                            LoginUtil.logout(getApplicationContext());
                            break;
                        default:
                            ToastUtils.showShortToast(getApplicationContext(), baseBean.getH().getMsg());
                            break;
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Mirrors a confirmed praise change locally: sets the isPraise flag to 1 or 0, creates the
     * praise list if null, then adjusts the list and count.
     */
    private void updatePraiseView(PublicMessage message, boolean state) {
        message.setIsPraise(state ? 1 : 0);
        int praise = message.getPraise();
        List<Praise> praises = message.getPraises();
        if (null == praises) {
            praises = new ArrayList<>();
            message.setPraises(praises);
        }
        if (!state) {//取消点赞
            // Removes only the first praise whose user id matches the login user and decrements
            // the count, e.g. 5 to 4; with no match both list and count stay as they were.
            for (int i = 0; i < praises.size(); i++) {
                if (TextUtils.equals(mLoginUserId, praises.get(i).getUserId())) {
                    praises.remove(i);
                    message.setPraise(--praise);
                    break;
                }
            }
        } else {//点赞
            // Adds the login user's praise at the head of the list and increments the count, e.g.
            // 3 to 4, without checking for an existing entry.
            Praise praisePlus = new Praise();
            praisePlus.setUserId(mLoginUserId);
            praisePlus.setNickname(mLoginNickName);
            praises.add(0, praisePlus);
            message.setPraise(++praise);
        }
        // The outer adapter is refreshed in both cases so the praise row redraws.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Deletes a comment on the server and, on code 200, removes it from the list handed over by
     * the adapter and refreshes only that inner CommentAdapter.
     */
    private void doDeleteComment(String messageId, final String commentId, final List<Comment> comments, final int commentPosition, final PublicMessageAdapter.CommentAdapter commentAdapter){
        Map<String, String> params = new HashMap<>();
        params.put("messageId", messageId);
        params.put("commentId", commentId);
        mVolleyManager.post("https://api.circle.example/member/v3/skim/circle/msg/comment/delete", params, "delete_comment", new ResponseCallback<String>() {
            @Override
            public void onFailure(VolleyError error) {
                ToastUtils.showShortToast(getApplicationContext(), "无法连接到服务器");
            }

            @Override
            public void onSucceed(String response) {
                LogUtils.Logger.d("tag", "--------------delete_comment response=" + response);
                try {
                    BaseBean baseBean = new Gson().fromJson(response, BaseBean.class);
                    switch (Integer.parseInt(baseBean.getH().getCode())) {
                        case 200:
                            // Removal goes by the position captured at tap time, so the list must
                            // not shift between the tap and the reply.
                            comments.remove(commentPosition);
                            commentAdapter.notifyDataSetChanged();
                            // The event tagged 4 carries the removed position, not the comment id.
                            EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.UPDATE_BUSINESS_CIRCLE_MESSAGE, 4, commentPosition));
                            break;
                        case 10:
                            LoginUtil.logout(getApplicationContext());
                            break;
                        default:
                            ToastUtils.showShortToast(getApplicationContext(), baseBean.getH().getMsg());
                            break;
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

}
