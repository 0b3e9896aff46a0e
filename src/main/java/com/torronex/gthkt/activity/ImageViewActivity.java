package com.torronex.gthkt.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.torronex.gthkt.R;

/**
 * 查看大图. Opened with the extra "imageurl"; the image view carries the shared-element name
 * "imageview". A tap or back closes it.
 */
public class ImageViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);

        String imageUrl = getIntent().getStringExtra("imageurl");
        ImageView imageView = findViewById(R.id.imageview);
        Glide.with(this).load(imageUrl).into(imageView);
        imageView.setOnClickListener(v -> supportFinishAfterTransition());
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.black;
    }
}
