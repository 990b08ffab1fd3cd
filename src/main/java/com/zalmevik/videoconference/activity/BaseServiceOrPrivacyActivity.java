/*
 * Base for screens that show a single "service agreement and privacy policy" line. It builds the
 * line from three string resources, colors both names blue without underline, and makes each one
 * clickable. A tap opens ServiceOrPrivacyActivity with the boolean extra "serviceOrPrivacy": true
 * for the agreement, false for the privacy policy. Subclass layouts must contain
 * tv_service_privacy.
 */
package com.zalmevik.videoconference.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalmevik.conference.engine.utils.StringUtils;
import com.zalmevik.videoconference.R;

public abstract class BaseServiceOrPrivacyActivity extends BaseActivity{
    private TextView mTvServiceOrPrivacy;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up before doServiceOrPrivacy runs, because that method writes to this view.
        mTvServiceOrPrivacy = findViewById(R.id.tv_service_privacy);
        // 协议和政策
        doServiceOrPrivacy();
    }

    private void doServiceOrPrivacy(){
        String content = StringUtils.jointString(
                getString(R.string.service_agreement),getString(R.string.and),getString(R.string.privacy_policy));

        String name = getString(R.string.service_agreement);
        String privacyName = getString(R.string.privacy_policy);
        // indexOf gives the first match. The span ranges are [start, start + length) of each name
        // inside the joined text.
        int startIndex = content.indexOf(name);
        int endIndex = startIndex + name.length();

        int startPIndex = content.indexOf(privacyName);
        int endPIndex = startPIndex + privacyName.length();

        SpannableString spannableString = new SpannableString(content);

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#2A6FF4"));
        // A single span object can cover only one range of a Spannable, so the second setSpan
        // moves this color span to the privacy range. Both names are still drawn blue, because the
        // clickable spans set that color in updateDrawState.
        spannableString.setSpan(colorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(colorSpan, startPIndex, endPIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                toActivity(ServiceOrPrivacyActivity.class, "serviceOrPrivacy", true);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#2A6FF4"));
                // The link is blue without the default underline.
                ds.setUnderlineText(false);
            }
        }, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                toActivity(ServiceOrPrivacyActivity.class, "serviceOrPrivacy", false);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#2A6FF4"));
                ds.setUnderlineText(false);
            }
        }, startPIndex,endPIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvServiceOrPrivacy.setText(spannableString);
        // Clickable spans receive taps only with LinkMovementMethod set.
        mTvServiceOrPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
