/*
 * Lets the user take a snapshot of a video surface in landscape, preview it in a panel, and go on
 * to write a comment with it. show must be called first, to hand over the TextureView that the
 * snapshot button reads from. Pressing the snapshot button grabs a bitmap, shows it and opens the
 * panel. Pressing the comment button closes the panel and passes the stored bitmap to the
 * listener, which setListener must have set.
 */
package com.torronex.gthkt.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torronex.gthkt.R;

/**
 * 横屏时，截图，发布评论
 */
public class PlayerTakeSnapshotLandscapeView extends FrameLayout {
    /**
     * Receives the snapshot when the user chooses to write a comment.
     */
    private ClickInputCommentListener listener;

    public interface ClickInputCommentListener {
        void onClick(Bitmap bitmap);
    }

    public PlayerTakeSnapshotLandscapeView(@NonNull Context context) {
        super(context);
        init();
    }

    public PlayerTakeSnapshotLandscapeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlayerTakeSnapshotLandscapeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PlayerTakeSnapshotLandscapeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private ViewGroup mPanel;
    private ImageView mImageViewSnapshot;
    private TextureView mTextureView;
    /**
     * Holds the most recent snapshot; it stays null until the snapshot button has been pressed
     * once.
     */
    private Bitmap mBitmap;

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_player_take_snapshot_landscape, this, true);
        // The lambda reads mPanel only when clicked, so assigning the field just below is still in
        // time.
        findViewById(R.id.viewgroup_close).setOnClickListener(view -> mPanel.setVisibility(View.GONE));

        mPanel = findViewById(R.id.viewgroup_snapshot);
        mImageViewSnapshot = findViewById(R.id.imageview_snapshot);

        //截图。。。
        findViewById(R.id.imageview_take_snapshot_button).setOnClickListener(view -> {
            // Copies what the TextureView shows at the moment of the click.
            mBitmap = mTextureView.getBitmap();
            mImageViewSnapshot.setImageBitmap(mBitmap);
            mPanel.setVisibility(View.VISIBLE);
        });

        //去发表评论
        findViewById(R.id.textview_input_comment).setOnClickListener(view -> {
            mPanel.setVisibility(GONE);
            // Passes the stored snapshot, or null if none has been taken yet.
            listener.onClick(mBitmap);
        });
    }

    public void show(TextureView textureView) {
        mTextureView = textureView;
        // Starts with the panel hidden, so no old preview shows for a new surface.
        mPanel.setVisibility(GONE);
    }

    public void setListener(ClickInputCommentListener listener) {
        this.listener = listener;
    }
}
