/*
 * Consent dialog shown on first start. It displays the agreement text from the startup config,
 * plus a sentence with two clickable links that open the privacy policy and service agreement URLs
 * from that config in WebViewActivity. OK and Cancel report to the listener and then dismiss. It
 * reads StartupConfigHolder.sInstance, so it must be shown only after the config is loaded.
 */
package com.torronex.gthkt.activity.splash;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torronex.gthkt.R;
import com.torronex.gthkt.network.startup.StartupConfigHolder;
import com.torronex.gthkt.view.BaseDialog;
import com.torronex.gthkt.webview.WebViewActivity;

public class StartAgreeDialog extends BaseDialog {

    public interface ClickListener {
        void onClickOK();

        void onClickCancel();
    }

    /**
     * Set only by the listener constructor, since the buttons call it without a null check.
     */
    private ClickListener mListener;

    /**
     * For the system, which re-creates a dialog that was showing; BaseDialog then closes it.
     */
    public StartAgreeDialog() {
    }

    public StartAgreeDialog(ClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView contentView = view.findViewById(R.id.textview_content);
        TextView protocolView = view.findViewById(R.id.textview_protocol);
        contentView.setText(StartupConfigHolder.sInstance.pact.popText);
        SpannableStringBuilder protocolBuilder = new SpannableStringBuilder();
        // The span offsets below depend on these exact strings: 9 chars, then 12, then 1, then 10.
        // Changing any text before the second link means recomputing both spans.
        protocolBuilder.append("您还可以查看完整版"). //0-8
                append(" <<用户隐私政策>> "). //9-20
                append("和"). //21
                append(" <<服务协议>> "). //22-31
                append("，请务必审核阅读、充 分理解其中各条款。");
        // End 21 is exclusive, so this span covers indices 9 to 20, the whole padded
        // privacy-policy text including its spaces.
        protocolBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebViewActivity.jump(getActivity(), StartupConfigHolder.sInstance.pact.privacyPolicy, "用户隐私政策", false);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // The stroke plus FILL_AND_STROKE draws the link text slightly bold, in the link
                // colour and without the default underline.
                ds.setStrokeWidth(0.9f);
                ds.setStyle(Paint.Style.FILL_AND_STROKE);
                ds.setColor(getResources().getColor(R.color.color_0073FB));
                ds.setUnderlineText(false);
            }
        }, 9, 21, 0);

        // Start 22 comes right after the "和" at 21, and end 32 is exclusive, so indices 22 to 31
        // cover the padded service-agreement text.
        protocolBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebViewActivity.jump(getActivity(), StartupConfigHolder.sInstance.pact.userAgreement, "服务协议", false);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setStrokeWidth(0.9f);
                ds.setStyle(Paint.Style.FILL_AND_STROKE);
                ds.setColor(getResources().getColor(R.color.color_0073FB));
                ds.setUnderlineText(false);
            }
        }, 22, 32, 0);

        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans.
        protocolView.setMovementMethod(LinkMovementMethod.getInstance());
        protocolView.setText(protocolBuilder, TextView.BufferType.SPANNABLE);

        view.findViewById(R.id.textview_ok).setOnClickListener(v -> {
            mListener.onClickOK();
            dismiss();
        });
        view.findViewById(R.id.textview_cancel).setOnClickListener(v -> {
            mListener.onClickCancel();
            dismiss();
        });
        // Back and outside taps cannot close it, so the user must pick one of the two buttons.
        setCancelable(false);
    }

    @Override
    protected int dialogLayout() {
        return R.layout.dialog_start_agree;
    }

    @Override
    protected int gravity() {
        return Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
    }

}
