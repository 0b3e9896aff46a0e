/*
 * Shows one numbered episode choice and reports taps through the default EventBus. bindData stores
 * the number and its selected state. The click listener is set once in the constructor and reads
 * the stored number when tapped, so a recycled holder posts the number it was last bound to.
 */
package com.torronex.gthkt.classcontentui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torronex.gthkt.R;

import org.greenrobot.eventbus.EventBus;

public class ClassContentVideoSectionViewHolder extends RecyclerView.ViewHolder {
    private View mRootView;
    private int mSequence;
    private TextView mTextViewSectionSequence;

    public static ClassContentVideoSectionViewHolder createViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_class_content_video_section, viewGroup, false);
        ClassContentVideoSectionViewHolder viewHolder = new ClassContentVideoSectionViewHolder(view);
        return viewHolder;
    }

    public ClassContentVideoSectionViewHolder(@NonNull View itemView) {
        super(itemView);
        mRootView = itemView;
        mTextViewSectionSequence = itemView.findViewById(R.id.textview_sequence);
        mTextViewSectionSequence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoSectionChooseEvent event = new VideoSectionChooseEvent();
                event.index = mSequence;
                EventBus.getDefault().post(event);
            }
        });
    }

    public void bindData(int sequence, boolean isSelect) {
        mSequence = sequence;
        // Joining with an empty string makes the int into text. Passing the int alone to setText
        // would treat it as a resource id. setSelected drives any selected-state drawables or
        // colors in the layout.
        mTextViewSectionSequence.setText("" + sequence);
        mTextViewSectionSequence.setSelected(isSelect);
    }
}
