/*
 * Full-screen version of the evaluation flow in EvaluationDialog. It reads the class id, indicator
 * id and class name from the intent extras "id", "indicatorid" and "classname". It then loads the
 * indicators and submits the scores and comment through EvaluationNetworkHelper. The loading
 * overlay covers the list until the indicators arrive. After the server confirms a submission, the
 * list is hidden and the finish container is shown.
 */
package com.torronex.gthkt.activity.pingke;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torronex.gthkt.R;
import com.torronex.gthkt.activity.BaseActivity;
import com.torronex.gthkt.activity.pingke.network.PingKeClassIndicator;
import com.torronex.gthkt.util.UiUtils;
import com.torronex.gthkt.view.LoadingCircleView;

import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * 听课中的评课界面
 */
public class InClassPingKeActivity extends BaseActivity {

  private RecyclerView mRecyclerView;
  private FrameLayout mLoadingView;
  private PingKeQuestionRecyclerViewAdapter mAdapter;
  private ViewGroup mContainerFinish;

  private int mClassId;
  private int mIndicatorId;
  private String mClassName;

  private PingKeClassIndicator mPingKeClassIndicator;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Missing extras fall back to 0 for the two ids and null for the class name.
    mClassId = getIntent().getIntExtra("id", 0);
    mIndicatorId = getIntent().getIntExtra("indicatorid", 0);
    mClassName = getIntent().getStringExtra("classname");
    setContentView(R.layout.activity_inclass_pingke);
    mRecyclerView = findViewById(R.id.recyclerview);
    mRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    // The callback reads mPingKeClassIndicator and mContainerFinish only at submit time, after
    // both have been set.
    mAdapter = new PingKeQuestionRecyclerViewAdapter(this, new PingKeQuestionResultCallBack<List<Integer>, String>() {
      @Override
      public void onSubmit(List<Integer> optionList, String comment) {
        EditText editText = mAdapter.getEditText();
        if (editText != null) {
          UiUtils.hideKeyboard(InClassPingKeActivity.this, editText.getWindowToken());
        }
        // The finish view is shown only after the server confirms the submission.
        EvaluationNetworkHelper.submit(mClassId, mIndicatorId, optionList, comment, mPingKeClassIndicator, () -> {
          mRecyclerView.setVisibility(View.GONE);
          mContainerFinish.setVisibility(View.VISIBLE);
        });
      }
    });
    mRecyclerView.setAdapter(mAdapter);
    TextView textViewClassName = findViewById(R.id.textview_class_name);
    textViewClassName.setText(mClassName);
    mContainerFinish = findViewById(R.id.container_finish);
    // The finish container starts hidden and appears only from the submit success callback.
    mContainerFinish.setVisibility(View.GONE);

    mLoadingView = findViewById(R.id.layout_loadingview);

    findViewById(R.id.imageview_back).setOnClickListener(v -> {
      finish();
    });

    showClearLoading();

    Disposable disposable = EvaluationNetworkHelper.loadClassIndicator(mClassId, mIndicatorId, new EvaluationNetworkHelper.OnLoadResponse() {
      @Override
      public void onSuccess(PingKeClassIndicator pingKeClassIndicator) {
        hideLoading();
        mPingKeClassIndicator = pingKeClassIndicator;
        mAdapter.updateData(pingKeClassIndicator);
      }
    });
    // loadClassIndicator always returns the subscription's Disposable, so a non-null value is
    // added here.
    mDisposable.add(disposable);
  }

  @Override
  public void showClearLoading() {
    mLoadingView.setVisibility(View.VISIBLE);
    LoadingCircleView loadingCircleView = mLoadingView.findViewById(R.id.loadingview);
    loadingCircleView.startAnim();
  }

  @Override
  public void hideLoading() {
    mLoadingView.setVisibility(View.GONE);
    LoadingCircleView loadingCircleView = mLoadingView.findViewById(R.id.loadingview);
    loadingCircleView.stopAnim();
  }

  @Override
  protected int getStatusBarColor() {
    return R.color.white;
  }
}
