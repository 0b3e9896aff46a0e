/*
 * Inflates a spacer layout used as a gap row between list sections. It holds no views and has no
 * bind method, so the xunke adapter skips it when binding and the layout alone sets its look.
 */
package com.torronex.gthkt.classcontentui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torronex.gthkt.R;

public class ClassContentSpaceViewHolder extends RecyclerView.ViewHolder {

    public static ClassContentSpaceViewHolder createViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_class_content_space, viewGroup, false);
        ClassContentSpaceViewHolder viewHolder = new ClassContentSpaceViewHolder(view);
        return viewHolder;
    }

    public ClassContentSpaceViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
