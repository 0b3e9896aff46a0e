/*
 * Bottom-anchored dialog that loads one evaluation item's indicators, lets the user score them and
 * submits the result. onCreateView builds the list and adapter, shows the loading overlay and
 * starts loadClassIndicator. On success it hides the overlay, keeps the indicator data and hands
 * it to the adapter. When the adapter reports a submission, the keyboard is hidden and
 * EvaluationNetworkHelper.submit sends the scores with that stored data; after the server
 * confirms, the list is replaced by the finish view. Back presses and outside taps cannot dismiss
 * the dialog, only the close icon can.
 */
package com.torronex.gthkt.activity.pingke;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torronex.gthkt.R;
import com.torronex.gthkt.activity.pingke.network.PingKeClassIndicator;
import com.torronex.gthkt.util.UiUtils;
import com.torronex.gthkt.view.BaseDialog;
import com.torronex.gthkt.view.LoadingCircleView;

import java.util.List;

/**
 * 某一项评课下的各个评课指标
 */
public class EvaluationDialog extends BaseDialog {

  private int mDialogHeight;
  private View mDialogView;
  private FrameLayout mLoadingView;
  private RecyclerView mRecyclerView;
  private PingKeQuestionRecyclerViewAdapter mAdapter;
  private ViewGroup mFinishViewGroup;


  private int mClassId;
  private int mIndicatorId;
  private String mClassName;
  private PingKeClassIndicator mPingKeClassIndicator;

  /**
   * For the system, which re-creates a dialog that was showing; BaseDialog then closes it.
   */
  public EvaluationDialog() {
  }

  /**
   * dialogHeight becomes the window height in pixels in onResume. The other three values feed the
   * title and both network calls.
   */
  public EvaluationDialog(int dialogHeight, int classId, int indicatorId, String className) {
    this.mDialogHeight = dialogHeight;
    this.mClassId = classId;
    this.mIndicatorId = indicatorId;
    this.mClassName = className;
  }

  @Override
  protected int dialogLayout() {
    return R.layout.dialog_evaluation;
  }

  @Override
  protected int gravity() {
    return Gravity.BOTTOM;
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    mDialogView = super.onCreateView(inflater, container, savedInstanceState);

    TextView textViewClassTitle = mDialogView.findViewById(R.id.textview_class_title);
    textViewClassTitle.setText(mClassName);

    mRecyclerView = mDialogView.findViewById(R.id.recyclerview);
    mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

    // The callback reads mAdapter and mFinishViewGroup only when the user submits, and both fields
    // are assigned by then: mAdapter just below and mFinishViewGroup in onViewCreated.
    mAdapter = new PingKeQuestionRecyclerViewAdapter(getActivity(), new PingKeQuestionResultCallBack<List<Integer>, String>() {
      @Override
      public void onSubmit(List<Integer> optionList, String comment) {
        EditText editText = mAdapter.getEditText();
        if (editText != null) {
          UiUtils.hideKeyboard(getContext(), editText.getWindowToken());
        }

        // submit sends nothing and returns null when the comment is empty, so in that case the
        // list simply stays on screen.
        EvaluationNetworkHelper.submit(mClassId, mIndicatorId, optionList, comment, mPingKeClassIndicator, new EvaluationNetworkHelper.OnSubmitResponse() {
          @Override
          public void onSuccess() {
            mRecyclerView.setVisibility(View.GONE);
            mFinishViewGroup.setVisibility(View.VISIBLE);
          }
        });
      }
    });
    mRecyclerView.setAdapter(mAdapter);


    mLoadingView = mDialogView.findViewById(R.id.layout_loadingview);
    // The overlay covers the list until the indicators arrive. If the load fails, only an
    // ApiException toast appears and the overlay stays.
    showClearLoading();

    EvaluationNetworkHelper.loadClassIndicator(mClassId, mIndicatorId, new EvaluationNetworkHelper.OnLoadResponse() {
      @Override
      public void onSuccess(PingKeClassIndicator pingKeClassIndicator) {
        hideLoading();
        // This data is stored so that submit can map each answered position to its
        // indicatorScaleId.
        mPingKeClassIndicator = pingKeClassIndicator;
        mAdapter.updateData(pingKeClassIndicator);
      }
    });

    // With cancel disabled, the close icon in onViewCreated is the only way to leave the dialog.
    setCancelable(false);

    return mDialogView;
  }

  @Override
  public void onResume() {
    super.onResume();
    ViewGroup.LayoutParams layoutParams = mDialogView.getLayoutParams();
    // The dialog window exists by onResume. The width comes from the root view's layout params,
    // and the height is forced to the value given at construction.
    getDialog().getWindow().setLayout(layoutParams.width, mDialogHeight);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    view.findViewById(R.id.imageview_close).setOnClickListener(v -> {
      // The keyboard is hidden before dismiss while the EditText still has a window token.
      EditText editText = mAdapter.getEditText();
      if (editText != null) {
        UiUtils.hideKeyboard(getContext(), editText.getWindowToken());
      }
      dismiss();
    });
    // onViewCreated runs right after onCreateView returns, before any submission can succeed.
    mFinishViewGroup = view.findViewById(R.id.container_finish);
  }

  public void showClearLoading() {
    mLoadingView.setVisibility(View.VISIBLE);
    LoadingCircleView loadingCircleView = mLoadingView.findViewById(R.id.loadingview);
    loadingCircleView.startAnim();
  }

  public void hideLoading() {
    mLoadingView.setVisibility(View.GONE);
    LoadingCircleView loadingCircleView = mLoadingView.findViewById(R.id.loadingview);
    loadingCircleView.stopAnim();
  }
}
