/*
 * Static helpers that build JSON request bodies for the evaluation endpoints and call them through
 * PingKeService with the current user's token. Each response passes through
 * ResponseTransformer.handleResult and then the schedulers from SchedulerProvider before reaching
 * the callback. On error no callback fires: an ApiException is shown as a toast, and any other
 * error is dropped. Each call returns its Disposable so the caller can keep or cancel the request.
 */
package com.torronex.gthkt.activity.pingke;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torronex.gthkt.activity.pingke.network.PingKeClassIndicator;
import com.torronex.gthkt.activity.pingke.network.PingKeService;
import com.torronex.gthkt.network.ApiException;
import com.torronex.gthkt.network.ResponseTransformer;
import com.torronex.gthkt.network.RetrofitServiceManager;
import com.torronex.gthkt.network.SchedulerProvider;
import com.torronex.gthkt.network.user.CurrentUserInfo;
import com.torronex.gthkt.util.ToastUtil;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * 评课板块，与网络访问有关的辅助类
 * 负责获取对应的数据，或是提交结果，并传递到对应的回调
 */
public class EvaluationNetworkHelper {

  /**
   * 获取某一项评课的所有指标
   */
  public static Disposable loadClassIndicator(int classId, int indicatorId, OnLoadResponse onLoadResponse) {
    // Request body: {"id": classId, "indicatorId": indicatorId}.
    JsonObject jsonObjectRequest = new JsonObject();
    jsonObjectRequest.addProperty("id", classId);
    jsonObjectRequest.addProperty("indicatorId", indicatorId);
    return RetrofitServiceManager.getInstance().create(PingKeService.class)
        .getPingKeClassIndicatorList(CurrentUserInfo.get().token, jsonObjectRequest)
        .compose(ResponseTransformer.handleResult())
        .compose(SchedulerProvider.getInstance().applySchedulers())
        .subscribe(response -> {
          onLoadResponse.onSuccess(response);
        }, error -> {
          if (error instanceof ApiException) {
            ToastUtil.apiException(((ApiException) error));
          }
        });
  }

  public interface OnLoadResponse {
    void onSuccess(PingKeClassIndicator pingKeClassIndicator);
  }

  /**
   * 提交某一项评课的结果
   */
  public static Disposable submit(int classId, int indicatorId, List<Integer> optionList, String content, PingKeClassIndicator pingKeClassIndicator, OnSubmitResponse onSubmitResponse) {
    // TextUtils.isEmpty is true for both null and "", so a missing comment sends nothing, fires no
    // callback and returns null; callers must allow a null result.
    if (TextUtils.isEmpty(content)) {
      return null;
    }

    List<PingKeClassIndicator.IndicatorResult> indicatorResultList = new ArrayList<>();

    // optionList runs parallel to pingKeClassIndicator.indicators, and -1 marks an unanswered
    // indicator that is skipped. For example, [3, -1, 5] yields two scores: 3 for indicator 0 and
    // 5 for indicator 2. When any entry is not -1, the indicator data must be non-null, so the
    // load must have succeeded first.
    for (int i = 0; i < optionList.size(); i++) {
      if (optionList.get(i) != -1) {
        PingKeClassIndicator.Indicator indicator = pingKeClassIndicator.indicators.get(i);
        PingKeClassIndicator.IndicatorResult result = new PingKeClassIndicator.IndicatorResult();
        result.indicatorScaleId = indicator.indicatorScaleId;
        result.score = optionList.get(i);
        indicatorResultList.add(result);
      }
    }
    // 组装json
    JsonObject jsonObject = new JsonObject();
    // The body has the form {"id", "indicatorId", "feel": comment, "scores": [{"indicatorScaleId",
    // "score"}, ...]}. scores is an empty array when every option is -1.
    jsonObject.addProperty("id", classId);
    jsonObject.addProperty("indicatorId", indicatorId);
    jsonObject.addProperty("feel", content);

    JsonArray arrayScores = new JsonArray();
    for (int i = 0; i < indicatorResultList.size(); i++) {
      JsonObject objectScore = new JsonObject();
      objectScore.addProperty("indicatorScaleId", indicatorResultList.get(i).indicatorScaleId);
      objectScore.addProperty("score", indicatorResultList.get(i).score);
      arrayScores.add(objectScore);
    }
    jsonObject.add("scores", arrayScores);
    return RetrofitServiceManager.getInstance()
        .create(PingKeService.class)
        .submitPingKeClassIndicatorResult(CurrentUserInfo.get().token, jsonObject)
        .compose(ResponseTransformer.handleResult())
        .compose(SchedulerProvider.getInstance().applySchedulers())
        .subscribe(response -> {
          // The callback is optional; a null one still sends the request.
          if (onSubmitResponse != null) {
            onSubmitResponse.onSuccess();
          }
        }, error -> {
          if (error instanceof ApiException) {
            ToastUtil.apiException((ApiException) error);
          }
        });
  }

  public interface OnSubmitResponse {
    void onSuccess();
  }
}
