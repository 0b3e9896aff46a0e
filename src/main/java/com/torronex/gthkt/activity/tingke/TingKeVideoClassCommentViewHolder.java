/*
 * Shows one listening-record comment as a RecyclerView row: its text, creation time, an optional
 * mm:ss mark time and a separator line. Edit and delete taps do not change any data here. They
 * open a dialog, and on confirmation post an update or delete event on the default EventBus. The
 * click listeners are attached once in the constructor and read the fields at click time. So
 * bindClassContent must run before the buttons are used, and each rebind of a recycled holder
 * points the buttons at the newly bound comment.
 */
package com.torronex.gthkt.activity.tingke;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.torronex.gthkt.R;
import com.torronex.gthkt.activity.tingke.network.TingKeCommentList;
import com.torronex.gthkt.view.InputCommentDialog;

import org.greenrobot.eventbus.EventBus;

public class TingKeVideoClassCommentViewHolder extends RecyclerView.ViewHolder {
    private View mRootView;
    private FragmentActivity mActivity;
    private TextView mTextViewRecordTime;
    private TextView mTextViewRecordText;
    private TextView mTextViewRecordDay;
    private TextView mTextViewComment;
    private TextView mTextViewEdit;
    private TextView mTextViewDelete;
    private View mSeparatorView;
    /**
     * Server id of the bound comment; only the delete event carries it.
     */
    private int mCommentId;
    /**
     * Position of the bound comment in the adapter's comment list; only the update event carries
     * it.
     */
    private int mCommentIndex;
    private String mSubjectName;
    /**
     * Comment text at bind time, used to prefill the edit dialog and to detect a save that changed
     * nothing.
     */
    private String mComment;

    /**
     * Inflates with attachToRoot false because RecyclerView attaches item views itself.
     */
    public static TingKeVideoClassCommentViewHolder createViewHolder(ViewGroup parent, FragmentActivity activity) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_tingke_video_class_comment, parent, false);
        return new TingKeVideoClassCommentViewHolder(itemView, activity);
    }

    public TingKeVideoClassCommentViewHolder(@NonNull View itemView, FragmentActivity activity) {
        super(itemView);
        mRootView = itemView;
        mActivity = activity;

        mTextViewRecordTime = itemView.findViewById(R.id.textview_record_time);
        mTextViewRecordText = mRootView.findViewById(R.id.textview_record_text);
        mTextViewRecordDay = mRootView.findViewById(R.id.textview_record_day);
        mTextViewComment = mRootView.findViewById(R.id.textview_comment);
        mTextViewEdit = mRootView.findViewById(R.id.textview_edit);
        mTextViewDelete = mRootView.findViewById(R.id.textview_delete);
        mSeparatorView = mRootView.findViewById(R.id.view_separator);

        // The dialog is prefilled with the subject name and the current comment, both read when
        // the tap happens rather than when the listener is created.
        mTextViewEdit.setOnClickListener((view) -> {
            new InputCommentDialog(mSubjectName, mComment, new InputCommentDialog.ClickListener() {
                @Override
                public void onSaveInput(String inputComment) {
                    // Null input or text identical to the bound comment posts nothing, so an
                    // unchanged save sends no update.
                    if (inputComment == null || inputComment.equals(mComment)) {
                        return;
                    }

                    // The update is identified by list index, not by comment id, so the receiver
                    // must apply it to the same list order the adapter binds from.
                    TingKeCommentUpdateEvent event = new TingKeCommentUpdateEvent();
                    event.newComment = inputComment;
                    event.commentIndex = mCommentIndex;
                    EventBus.getDefault().post(event);
                }
            }).showDialog(mActivity.getSupportFragmentManager());
        });

        mTextViewDelete.setOnClickListener((view) -> {
            // Only the positive button posts the delete event; the negative button's empty handler
            // just lets the dialog dismiss.
            AlertDialog dialog = new AlertDialog.Builder(mActivity)
                    .setTitle("提示")
                    .setMessage("确认删除该听课记录？")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            TingKeCommentDeleteEvent deleteEvent = new TingKeCommentDeleteEvent();
                            deleteEvent.commentId = mCommentId;

                            EventBus.getDefault().post(deleteEvent);
                        }
                    })
                    .setNegativeButton("取消", (dialogInterface, i) -> {

                    })
                    .show();

            // getButton only returns the buttons once the dialog has been shown, so the colouring
            // has to come after show().
            Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            btnPositive.setTextColor(mActivity.getResources().getColor(R.color.white));
            btnNegative.setTextColor(mActivity.getResources().getColor(R.color.white));
        });
    }

    /**
     * Copies the comment's id, index, text and the subject name into fields that the click
     * listeners read later, then fills the views.
     */
    public void bindClassContent(TingKeCommentList.TingKeComment tingkeComment, int commentIndex, String subjectName, boolean showSeparatorView) {
        mSubjectName = subjectName;
        mComment = tingkeComment.comment;
        mCommentIndex = commentIndex;
        mCommentId = tingkeComment.id;

        mTextViewComment.setText(tingkeComment.comment);
        mTextViewRecordDay.setText(tingkeComment.createTime);

        // INVISIBLE rather than GONE keeps the row height the same whether or not the separator is
        // drawn.
        if (showSeparatorView) {
            mSeparatorView.setVisibility(View.VISIBLE);
        } else {
            mSeparatorView.setVisibility(View.INVISIBLE);
        }

        // An empty or "0" mark time hides both the time value and its label; INVISIBLE keeps their
        // space in the layout.
        if (TextUtils.isEmpty(tingkeComment.markTime) || tingkeComment.markTime.equals("0")) {
            mTextViewRecordTime.setVisibility(View.INVISIBLE);
            mTextViewRecordText.setVisibility(View.INVISIBLE);
        } else {
            try {
                // markTime is given in seconds; shown as mm:ss
                int secondDuration = Integer.parseInt(tingkeComment.markTime);
                // Example: 125 seconds gives 2 minutes and 5 seconds, shown as "02:05". Minutes
                // are not capped, so 3725 seconds shows as "62:05".
                int minuteDuration = secondDuration / 60;
                int seconds = secondDuration - minuteDuration * 60;

                String minutePart = minuteDuration + "";
                String secondPart = seconds + "";

                if (minuteDuration < 10) {
                    minutePart = "0" + minuteDuration;
                }
                if (seconds < 10) {
                    secondPart = "0" + seconds;
                }

                mTextViewRecordTime.setText(minutePart + ":" + secondPart);
                mTextViewRecordTime.setVisibility(View.VISIBLE);
                mTextViewRecordText.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                mTextViewRecordTime.setVisibility(View.INVISIBLE);
                mTextViewRecordText.setVisibility(View.INVISIBLE);
            }
        }
    }
}
