/*
 * Shows the privacy terms as a dialog-style screen and reports the user's choice through the
 * result code: 1701 when the terms are accepted, 1702 when they are refused twice. A first refusal
 * does not close the screen; it switches the same views to a second prompt. The back key is
 * ignored, so the screen closes only through one of the two buttons. Links inside the tips text
 * open in an outside viewer.
 */
package com.pelriren.moojiang.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pelriren.moojiang.R;
import com.galbemex.common.util.LogUtils;

public class PrivacyDlgActivity extends Activity {
    private static final String TAG = "PrivacyDlgActivity";
    private TextView mTvPrivacyTitle;
    private View mSvPrivacyTips;
    private TextView mTvPrivacyTips;
    private TextView mTvPrivacyTips1;
    private TextView mTvPrivacyAgree;
    private TextView mTvPrivacyReject;
    /**
     * True while the second prompt is shown; both button listeners branch on it.
     */
    private boolean mIsRecheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_dlg);

        mIsRecheck = false;

        // initView must run first, because initEvent uses the views it finds.
        initView();
        initEvent();
    }

    private void initView() {
        mTvPrivacyTitle = findViewById(R.id.tv_privacy_title);
        mSvPrivacyTips = findViewById(R.id.sv_privacy_tips);
        mTvPrivacyTips = findViewById(R.id.tv_privacy_tips);
        mTvPrivacyTips1 = findViewById(R.id.tv_privacy_tips1);
        mTvPrivacyAgree = findViewById(R.id.tv_privacy_agree);
        mTvPrivacyReject = findViewById(R.id.tv_privacy_reject);

    }

    private void initEvent() {
        mTvPrivacyTips.setText(getClickableHtml(getString(R.string.privacy_tips)));
        mTvPrivacyTips.setMovementMethod(LinkMovementMethod.getInstance());

        mTvPrivacyAgree.setOnClickListener(view -> {
            // On the second prompt this button reads as review, and it restores the first prompt
            // instead of accepting.
            if(mIsRecheck) {
                mIsRecheck = false;
                mTvPrivacyTitle.setText(R.string.privacy_title);
                mSvPrivacyTips.setVisibility(View.VISIBLE);
                mTvPrivacyTips1.setVisibility(View.GONE);
                mTvPrivacyReject.setText(R.string.privacy_reject);
                mTvPrivacyAgree.setText(R.string.privacy_agree);
            } else {
                // Accepting from the first prompt closes the screen with 1701.
                setResult(1701);
                finish();
            }
        });
        mTvPrivacyReject.setOnClickListener(view -> {
            // Refusing from the second prompt is final and closes the screen with 1702.
            if(mIsRecheck) {
                setResult(1702);
                finish();
            } else {
                // A first refusal swaps the texts and the tips view to the second prompt instead
                // of closing.
                mIsRecheck = true;
                mTvPrivacyTitle.setText(R.string.privacy_title1);
                mSvPrivacyTips.setVisibility(View.GONE);
                mTvPrivacyTips1.setVisibility(View.VISIBLE);
                mTvPrivacyReject.setText(R.string.exit);
                mTvPrivacyAgree.setText(R.string.privacy_review);
            }
        });
    }

    /**
     * Parses the HTML and adds a ClickableSpan over each URLSpan, with the same start, end and
     * flags, so that LinkMovementMethod acts on taps on the links.
     */
    private CharSequence getClickableHtml(String html) {
        Spanned spannedHtml = Html.fromHtml(html);
        SpannableStringBuilder clickableHtmlBuilder = new SpannableStringBuilder(spannedHtml);
        URLSpan[] urls = clickableHtmlBuilder.getSpans(0, spannedHtml.length(), URLSpan.class);
        for (final URLSpan span : urls) {
            setLinkClickable(clickableHtmlBuilder, span);
        }
        return clickableHtmlBuilder;
    }

    private void setLinkClickable(SpannableStringBuilder clickableHtmlBuilder, final URLSpan urlSpan) {
        int start = clickableHtmlBuilder.getSpanStart(urlSpan);
        int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
        int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);
        ClickableSpan clickableSpan = new ClickableSpan() {
            // Opens the link's URL with ACTION_VIEW, which leaves the choice of app to the system.
            public void onClick(View view) {
                LogUtils.LOGD(TAG, "URL-click: " + urlSpan.getURL());
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);    //action:动作为View显示
                intent.setData(Uri.parse(urlSpan.getURL()));
                //设置数据为指定路径
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app on the phone views this link: the policy text stays as it is.
                    e.printStackTrace();
                }
            }
        };
        clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Swallowing back keeps the user from leaving without giving an answer.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
