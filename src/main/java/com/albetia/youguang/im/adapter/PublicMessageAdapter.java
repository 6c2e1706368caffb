/*
 * Builds each circle post's row in code on every getView call, with no view reuse: author, text, a
 * three-column thumbnail grid, time, action buttons, praise names and comments. User actions are
 * not handled here but handed to four optional listeners set by the owner, and a listener left
 * null makes its control do nothing. Ownership checks compare the logged-in user's id from me()
 * with the post's or comment's user id. Comments are drawn by the inner CommentAdapter straight
 * into the row, and its notifyDataSetChanged also redraws the whole list, so a listener that
 * removes a comment from the shared list refreshes the screen.
 */
package com.albetia.youguang.im.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.im.model.circle.Comment;
import com.albetia.youguang.im.model.circle.Praise;
import com.albetia.youguang.im.model.circle.PublicMessage;
import com.albetia.youguang.im.ui.MultiImagePreviewActivity;
import com.albetia.youguang.im.ui.circle.CommentClickListener;
import com.albetia.youguang.im.ui.circle.DeleteCircleMessageListener;
import com.albetia.youguang.im.ui.circle.DeleteCommentListener;
import com.albetia.youguang.im.ui.circle.PMsgDetailActivity;
import com.albetia.youguang.im.ui.circle.PraiseClickListener;
import com.albetia.youguang.im.util.TimeUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Business-circle posts: author, text, pictures, time, praises and comments. Praise toggles the own praise; comment
 * starts a comment, a tap on a comment answers it, a long press on an own comment deletes it; the own post can be
 * deleted; the text opens the post's detail screen, a picture the preview of the post's pictures.
 */
public class PublicMessageAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<PublicMessage> mMessages;
    private DeleteCircleMessageListener mDeleteCircleMessageListener;
    private CommentClickListener mCommentClickListener;
    private PraiseClickListener mPraiseClickListener;
    private DeleteCommentListener mDeleteCommentListener;
    /**
     * When true, each post gets extra bottom padding to set it apart.
     */
    private boolean mShowDividerLine = true;

    public PublicMessageAdapter(Context context, List<PublicMessage> messages) {
        mContext = context;
        mMessages = messages;
    }

    public void setDeleteCircleMessageListener(DeleteCircleMessageListener listener) {
        mDeleteCircleMessageListener = listener;
    }

    public void setCommentClickListener(CommentClickListener listener) {
        mCommentClickListener = listener;
    }

    public void setPraiseClickListener(PraiseClickListener listener) {
        mPraiseClickListener = listener;
    }

    public void setDeleteCommentListener(DeleteCommentListener listener) {
        mDeleteCommentListener = listener;
    }

    public void showDividerLine(boolean show) {
        mShowDividerLine = show;
    }

    private static String me() {
        // Null when no one is logged in; that hides the delete button and blocks comment deletion.
        return BaseApplication.getInstance().mLoginUser == null ? null : BaseApplication.getInstance().mLoginUser.getUserId();
    }

    @Override
    public int getCount() {
        return mMessages == null ? 0 : mMessages.size();
    }

    @Override
    public PublicMessage getItem(int position) {
        return mMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PublicMessage message = getItem(position);
        // A fresh row every time, with convertView ignored, so a row never shows a previous post's
        // views.
        LinearLayout row = new LinearLayout(mContext);
        row.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (8 * mContext.getResources().getDisplayMetrics().density);
        // With the divider the bottom padding doubles; e.g. 8dp at density 2 gives 16 px on the
        // sides and top and 32 px at the bottom.
        row.setPadding(pad, pad, pad, mShowDividerLine ? pad * 2 : pad);

        TextView author = new TextView(mContext);
        author.setText(message.getNickname());
        row.addView(author);
        TextView text = new TextView(mContext);
        // The title, when set, goes on a second line below the text.
        text.setText(TextUtils.isEmpty(message.getTitle()) ? message.getText() : message.getText() + "\n" + message.getTitle());
        text.setOnClickListener(v -> {
            if (parent instanceof ListView) {   // the list's screen opens the detail and keeps which post it is
                ListView list = (ListView) parent;
                // ListView counts header rows in its positions, so the header count is added; e.g.
                // one header and post 0 report position 1.
                list.performItemClick(row, position + list.getHeaderViewsCount(), position);
            } else {
                Intent intent = new Intent(mContext, PMsgDetailActivity.class);
                intent.putExtra("public_message", message);
                mContext.startActivity(intent);
            }
        });
        row.addView(text);
        JSONArray images = JSON.parseArray(message.getImages());
        if (images != null && !images.isEmpty()) {      // [{oUrl, tUrl}]: thumbnails; a tap previews the originals
            // All originals are collected in order so that a tap on picture i opens the preview at
            // index i with the full list; the list is only read on a tap, by which time the loop
            // has filled it.
            final ArrayList<String> originals = new ArrayList<>();
            GridLayout pictures = new GridLayout(mContext);
            pictures.setColumnCount(3);
            for (int i = 0; i < images.size(); i++) {
                final int index = i;
                originals.add(images.getJSONObject(i).getString("oUrl"));
                String thumbnail = images.getJSONObject(i).getString("tUrl");
                ImageView picture = new ImageView(mContext);
                picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
                picture.setBackgroundColor(Color.LTGRAY);
                // A picture without a thumbnail URL loads its original instead.
                Glide.with(mContext).load(TextUtils.isEmpty(thumbnail) ? originals.get(i) : thumbnail).into(picture);
                picture.setOnClickListener(v -> mContext.startActivity(new Intent(mContext, MultiImagePreviewActivity.class)
                        .putStringArrayListExtra("images", originals).putExtra("position", index)));
                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                // Each cell is ten times the padding (80dp) square, with half-padding margins on
                // the top and right.
                params.width = params.height = pad * 10;
                params.setMargins(0, pad / 2, pad / 2, 0);
                pictures.addView(picture, params);
            }
            row.addView(pictures);
        }
        TextView time = new TextView(mContext);
        time.setText(TimeUtils.sk_time_long_to_chat_time_str((int) message.getTime()));
        row.addView(time);

        LinearLayout actions = new LinearLayout(mContext);
        // isPraise 1 means the logged-in user has already praised; the button label and the value
        // sent both follow from it.
        final boolean praised = message.getIsPraise() == 1;
        Button praise = new Button(mContext);
        praise.setText((praised ? "取消赞" : "赞") + " " + message.getPraise());
        praise.setOnClickListener(v -> {
            if (mPraiseClickListener != null) {
                // Sends the opposite of the current state, so a praised post is un-praised and any
                // other post praised; label and count change only once the list is refreshed.
                mPraiseClickListener.praiseOperation(message, !praised);
            }
        });
        actions.addView(praise);
        Button comment = new Button(mContext);
        comment.setText("评论");
        comment.setOnClickListener(v -> {
            if (mCommentClickListener != null) {
                // Null user id and names mean a comment on the post itself rather than a reply.
                mCommentClickListener.commentClick(position, null, null, null);
            }
        });
        actions.addView(comment);
        // Delete appears only on the logged-in user's own posts.
        if (!TextUtils.isEmpty(me()) && me().equals(message.getUserId())) {
            Button delete = new Button(mContext);
            delete.setText("删除");
            delete.setOnClickListener(v -> {
                if (mDeleteCircleMessageListener != null) {
                    mDeleteCircleMessageListener.deleteCircleMessage(message);
                }
            });
            actions.addView(delete);
        }
        row.addView(actions);

        List<Praise> praises = message.getPraises();
        if (praises != null && !praises.isEmpty()) {
            // The names follow a heart, joined with a full-width comma.
            StringBuilder names = new StringBuilder("♥ ");
            for (int i = 0; i < praises.size(); i++) {
                names.append(i > 0 ? "，" : "").append(praises.get(i).getNickname());
            }
            TextView praiseNames = new TextView(mContext);
            praiseNames.setText(names);
            row.addView(praiseNames);
        }

        List<Comment> comments = message.getComments();
        if (comments != null && !comments.isEmpty()) {
            // A new CommentAdapter on every call, whose views are added straight into the row
            // rather than into a list view.
            CommentAdapter commentAdapter = new CommentAdapter(position, message);
            for (int i = 0; i < commentAdapter.getCount(); i++) {
                row.addView(commentAdapter.getView(i, null, row));
            }
            TextView more = new TextView(mContext);
            more.setText("更多评论");
            more.setOnClickListener(v -> {
                if (mCommentClickListener != null) {
                    mCommentClickListener.loadMore(message);
                }
            });
            // The more-comments link appears whenever there is at least one comment; loading is
            // left to the listener.
            row.addView(more);
        }
        return row;
    }

    /** The comments of one post: "name: text" or "name 回复 name: text". */
    public class CommentAdapter extends BaseAdapter {
        private final int mMessagePosition;
        private final PublicMessage mMessage;

        CommentAdapter(int messagePosition, PublicMessage message) {
            mMessagePosition = messagePosition;
            mMessage = message;
        }

        @Override
        public int getCount() {
            // Reads the post's list on every call, so a removed comment is reflected right away.
            return mMessage.getComments() == null ? 0 : mMessage.getComments().size();
        }

        @Override
        public Comment getItem(int position) {
            return mMessage.getComments().get(position);
        }

        /** The comments are drawn in the post's row: a change redraws the rows. */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // The comment views live inside the post rows, so only redrawing the outer list shows
            // a change.
            PublicMessageAdapter.this.notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Comment comment = getItem(position);
            TextView view = new TextView(mContext);
            view.setText(comment.getNickName() + (TextUtils.isEmpty(comment.getToNickname()) ? "" : " 回复 " + comment.getToNickname())
                    + "：" + comment.getBody());
            view.setOnClickListener(v -> {
                if (mCommentClickListener != null) {
                    // A tap on a comment starts a reply to its author on the post at
                    // mMessagePosition.
                    mCommentClickListener.commentClick(mMessagePosition, comment.getUserId(), comment.getNickName(),
                            comment.getNickName());
                }
            });
            view.setOnLongClickListener(v -> {
                // Only the logged-in user's own comments can be deleted; otherwise false lets the
                // long press go on as an unhandled press.
                if (mDeleteCommentListener != null && !TextUtils.isEmpty(me()) && me().equals(comment.getUserId())) {
                    mDeleteCommentListener.deleteComment(mMessage.getMsgId(), comment.getCommentId(), mMessage.getComments(),
                            position, CommentAdapter.this);
                    return true;
                }
                return false;
            });
            return view;
        }
    }
}
