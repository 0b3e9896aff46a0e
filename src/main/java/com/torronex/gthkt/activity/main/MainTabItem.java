/*
 * Bottom-tab view that inflates view_main_tab into itself and shows an icon over a label. setData
 * must be called before select or unselect, because it stores the two drawable ids they switch
 * between; until then both ids are 0. setData and unselect give the unselected look with
 * color_616168 text, and select swaps in the selected drawable with color_0073FB text.
 */
package com.torronex.gthkt.activity.main;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.torronex.gthkt.R;

public class MainTabItem extends FrameLayout {

  private ImageView mImageViewTabImage;
  private TextView mTextViewTabName;

  private int mSelectImageId;
  private int mUnSelectImageId;


  /**
   * Each of the four constructors calls init, so the child views exist however the view is
   * created.
   */
  public MainTabItem(@NonNull Context context) {
    super(context);
    init(context);
  }

  public MainTabItem(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public MainTabItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  public MainTabItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init(context);
  }

  private void init(Context context) {
    // With attachToRoot set to true, the layout's views become children of this FrameLayout, so
    // the findViewById calls below find them.
    LayoutInflater.from(context).inflate(R.layout.view_main_tab, this, true);
    mImageViewTabImage = findViewById(R.id.imageview_tab_image);
    mTextViewTabName = findViewById(R.id.textview_tab_name);
  }

  public void setData(String text, int selectImageId, int unselectImageId) {
    mTextViewTabName.setText(text);
    mSelectImageId = selectImageId;
    mUnSelectImageId = unselectImageId;
    mImageViewTabImage.setImageResource(unselectImageId);
    mTextViewTabName.setTextColor(ContextCompat.getColor(getContext(), R.color.color_616168));
  }

  public void select() {
    mImageViewTabImage.setImageResource(mSelectImageId);
    mTextViewTabName.setTextColor(ContextCompat.getColor(getContext(), R.color.color_0073FB));
  }

  public void unselect() {
    mImageViewTabImage.setImageResource(mUnSelectImageId);
    mTextViewTabName.setTextColor(ContextCompat.getColor(getContext(), R.color.color_616168));
  }
}
