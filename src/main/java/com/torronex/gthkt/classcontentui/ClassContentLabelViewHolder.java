/*
 * Shows one line of label text as a list row; the xunke adapter binds it to a fixed heading above
 * the comments. The text view is found once in the constructor, and binding only sets its text.
 */
package com.torronex.gthkt.classcontentui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torronex.gthkt.R;

public class ClassContentLabelViewHolder extends RecyclerView.ViewHolder {
    private View mRootView;
    private TextView mTextViewLabel;

    public static ClassContentLabelViewHolder createViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_class_content_label, viewGroup, false);
        ClassContentLabelViewHolder viewHolder = new ClassContentLabelViewHolder(view);
        return viewHolder;
    }

    public ClassContentLabelViewHolder(@NonNull View itemView) {
        super(itemView);
        mRootView = itemView;
        mTextViewLabel = itemView.findViewById(R.id.textview_label);
    }

    /**
     * This runs on every bind, so a recycled row always shows the latest label.
     */
    public void bindClassContent(String label) {
        mTextViewLabel.setText(label);
    }
}
