/*
 * Binds one patrol-record row: its text, creation time, rounded snapshot thumbnail and separator.
 * It turns the row's buttons into actions. Tapping the thumbnail opens it full size, edit opens an
 * input dialog, and delete asks for confirmation. Edits and deletes are not sent to the server
 * here; they are posted as EventBus events carrying the row index or the record id, and the
 * subscribing screen acts on them.
 */
package com.torronex.gthkt.activity.xunke;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.torronex.gthkt.R;
import com.torronex.gthkt.activity.ImageViewActivity;
import com.torronex.gthkt.activity.xunke.network.XunKeCommentList;
import com.torronex.gthkt.view.InputCommentDialog;

import org.greenrobot.eventbus.EventBus;

public class XunKeVideoClassCommentViewHolder extends RecyclerView.ViewHolder {
    private TextView mTextViewComment;
    private TextView mTextViewRecordDay;
    private TextView mTextViewEdit;
    private TextView mTextViewDelete;
    private View mSeparatorView;
    private ImageView mImageViewSnapShot;
    private View mRootView;
    private FragmentActivity mActivity;
    private XunKeCommentList.XunKeComment mXunKeComment;
    private String mSubjectName;
    /**
     * Position of this record in the list, sent with update events; the subscriber checks that it
     * is still in range.
     */
    private int mCommentIndex;

    public static XunKeVideoClassCommentViewHolder createViewHolder(ViewGroup parent, FragmentActivity activity) {
        return new XunKeVideoClassCommentViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_xunke_video_class_comment, parent, false), activity);
    }

    public XunKeVideoClassCommentViewHolder(View itemView, FragmentActivity activity) {
        super(itemView);

        mRootView = itemView;
        mActivity = activity;
        mTextViewRecordDay = itemView.findViewById(R.id.textview_record_day);
        mTextViewComment = mRootView.findViewById(R.id.textview_comment);
        mTextViewEdit = mRootView.findViewById(R.id.textview_edit);
        mTextViewDelete = mRootView.findViewById(R.id.textview_delete);
        mSeparatorView = mRootView.findViewById(R.id.view_separator);
        mImageViewSnapShot = mRootView.findViewById(R.id.imageview_snapshot);

        //截屏大图
        mImageViewSnapShot.setOnClickListener(v -> {
            // The listeners read mXunKeComment when tapped, not when created, so a recycled holder
            // always acts on the record bound last.
            Intent intent = new Intent(activity, ImageViewActivity.class);
            intent.putExtra("imageurl",mXunKeComment.screenshot);
            activity.startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                    mImageViewSnapShot, "imageview").toBundle());
        });

        //编辑
        mTextViewEdit.setOnClickListener(v -> {
            // The dialog opens with the subject name and the current text prefilled.
            InputCommentDialog inputCommentDialog = new InputCommentDialog(mSubjectName, mXunKeComment.comment, new InputCommentDialog.ClickListener() {
                @Override
                public void onSaveInput(String input) {
                    // A cancelled dialog (null) or unchanged text posts nothing, so no server
                    // request is made for a no-op edit.
                    if (input == null || input.equals(mXunKeComment.comment)) {
                        return;
                    }

                    XunKeCommentUpdateEvent event = new XunKeCommentUpdateEvent();
                    event.newComment = input;
                    // Edits are identified by position, while deletes carry the record id instead.
                    event.commentIndex = mCommentIndex;
                    EventBus.getDefault().post(event);
                }
            });

            inputCommentDialog.showDialog(activity.getSupportFragmentManager());
        });

        //删除
        mTextViewDelete.setOnClickListener(v -> {
            AlertDialog alertDialog = new AlertDialog.Builder(mActivity).setTitle("提示")
                    .setMessage("确认删除该巡课记录？")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            XunKeCommentDeleteEvent event = new XunKeCommentDeleteEvent();
                            // The id is posted only after the user confirms; cancelling does
                            // nothing.
                            event.commentId = mXunKeComment.id;
                            EventBus.getDefault().post(event);
                        }
                    }).setNegativeButton("取消", (dialog, which) -> {

                    }).show();
            // getButton is used after show() because the dialog's buttons are only created once it
            // is shown.
            Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setTextColor(activity.getResources().getColor(R.color.white));
            Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            negativeButton.setTextColor(activity.getResources().getColor(R.color.white));
        });

    }

    /**
     * Called for each bind; hasSeparator lets the caller hide the divider, usually under the last
     * row.
     */
    public void bindClassContent(XunKeCommentList.XunKeComment comment, int commentIndex, String subjectName, boolean hasSeparator) {
        mXunKeComment = comment;
        mSubjectName = subjectName;
        mCommentIndex = commentIndex;
        mTextViewComment.setText(comment.comment);
        mTextViewRecordDay.setText(mXunKeComment.createTime);

        if (hasSeparator) {
            mSeparatorView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the divider's space, so rows keep the same height.
            mSeparatorView.setVisibility(View.INVISIBLE);
        }

        //图片加载圆角
        int radius = Math.round(mActivity.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT * 8.0F);
        Glide.with(mActivity).load(comment.screenshot)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(radius))).placeholder(R.drawable.shape_d8d8d8_8)
                .into(mImageViewSnapShot);
    }

}
